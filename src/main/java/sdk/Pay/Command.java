package sdk.Pay;

/***
 * 华为支付SDK 调用指令
 */

public enum Command {
    /***
     * 获取产品明细
     */
    GET_PRODUCTINFO,
    /***
     * 支付
     **/
    PAY,
    /***
     * 打开订阅商品管理页
     */
    OPEN_SUBSCRIBE_MAG,
    /***
     * 打开订阅商品编辑页
     */
    OPEN_SUBSCRIBE_EDIT,
    /***
     * 检测 支付环境准备情况
     */
    IS_READY
}
