/*
 * Names the five commands PayMag turns into strings for giveOrders.
 */
package sdk.Pay_deprecate;

public enum Command {
    GET_PRODUCTINFO,
    PAY,
    OPEN_SUBSCRIBE_MAG,
    OPEN_SUBSCRIBE_EDIT,
    IS_READY,
    ;
}
