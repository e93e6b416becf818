package talneza.tp;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One message to the uni-app side: the header names the job (e.g. "accountAuth.login"); an empty
 * errorMsg means success.
 */
public class ResponseFormat {
    public String header;
    public JSONObject data_json = new JSONObject();
    public int errorCode = 0;
    public String errorMsg = "";

    /** The message's JSON text, with data_json under "data". */
    @Override
    public String toString() {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("header", header);
        message.put("data", data_json);
        message.put("errorCode", errorCode);
        message.put("errorMsg", errorMsg);
        return new JSONObject(message).toString();
    }
}
