/*
 * An exception with a numeric code and a mutable map of extra data; onAdLoadFailed adds the
 * request id to that map before passing the error on.
 */
package dortanex.tech.unfiled;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * An SDK error. Codes: 1 internal, 2 server, 3 timeout, 4 no fill, 6/7 invalid configuration,
 * 8 bad request.
 */
public class AdException extends Exception {
    private final int code;
    private final HashMap<String, Object> externalInfo = new HashMap<>();

    public AdException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() { return code; }
    public String getDescription() { return getMessage(); }

    /** Data of the failed request, e.g. "requestID"; never null. */
    public HashMap<String, Object> getExternalInfo() { return externalInfo; }

    /**
     * Writes only code and message, never the extra data; e.g. code 4 with "No fill" gives just
     * those two keys.
     */
    public String toJSONString() {
        HashMap<String, Object> json = new HashMap<>();
        json.put("code", code);
        json.put("message", getMessage());
        return new JSONObject(json).toString();
    }
}
