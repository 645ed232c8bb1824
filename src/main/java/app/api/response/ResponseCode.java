/*
 * Maps numeric API status codes to constants carrying a success flag and message; fromCode scans
 * the lazily cached list from getAllCodes and falls back to NOT_FOUND.
 */
package app.api.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum ResponseCode implements Serializable {

    SUCCESS(200, true, "Success"),
    BAD_REQUEST(400, false, "The request could not be understood due to an invalid request parameter or some other error"),
    UNAUTHORIZED(401, false, "The application key is either missing or invalid"),
    NOT_FOUND(404, false, "The specified resource was not found"),
    SERVER_ERROR(500, false, "A service exception or error occurred while processing the request");;

    private static List<ResponseCode> cachedValues = null;

    int code;
    boolean success;
    String message;

    private ResponseCode(int code, boolean success, String message) {
        this.code = code;
        this.success = success;
        this.message = message;
    }

    /**
     * Null, zero, negative or unmatched codes yield NOT_FOUND: 200 gives SUCCESS, while 418 or
     * null gives NOT_FOUND.
     */
    public static ResponseCode fromCode(Integer code) {
        if (code != null && code > 0) {
            for (ResponseCode responseCode : getAllCodes()) {
                // code is unboxed, so values are compared, not Integer identities.
                if (code == responseCode.code) {
                    return responseCode;
                }
            }
        }
        return ResponseCode.NOT_FOUND;
    }

    public static List<ResponseCode> getAllCodes() {
        // Rebuilt when absent or emptied; otherwise every call returns the same list instance.
        if (cachedValues == null || cachedValues.isEmpty()) {
            cachedValues = new ArrayList<ResponseCode>();
            Collections.addAll(cachedValues, ResponseCode.values());
        }
        return cachedValues;
    }


    public boolean isSuccess() {
        return success;
    }
}
