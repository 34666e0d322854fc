/*
 * Turns a numeric response code into a user-facing message taken from the app's string resources.
 * Each code in the table maps to its own resource and ignores the passed message. Any other code
 * is logged and formatted from the passed message with the code appended.
 */
package com.zennetra.picamera.login.model;

import android.content.Context;

import com.sky.clientcommon.Logger;
import com.zennetra.picamera.App;
import com.zennetra.picamera.R;

public class ErrorMessageUtil {
    /**
     * Maps a response code to a localized message; unknown codes fall back to the given message with the code appended.
     */
    public static String getErrorMessage(int code, String serverMsg) {
        String errorMsg;
        // Fallback pattern, message first and then the code in parentheses: for example, serverMsg
        // "Timeout" with code 12345 gives "Timeout(12345)".
        String format = "%s(%d)";
        // Resources come from the application context, so no Activity is needed, but
        // App.getInstance() must already return a context.
        Context context = App.getInstance();
        // Matched on the exact int. Callers pass both HTTP statuses and response-body codes
        // through this one table.
        switch (code) {
            case 400:
                errorMsg = context.getString(R.string.error_400);
                break;
            case 401:
                errorMsg = context.getString(R.string.error_401);
                break;
            case 500:
                errorMsg = context.getString(R.string.error_500);
                break;

            case 11101:
                errorMsg = context.getString(R.string.error_11101);
                break;

            case 11105:
                errorMsg = context.getString(R.string.error_11105);
                break;

            case 11106:
                errorMsg = context.getString(R.string.error_11106);
                break;

            case 11115:
                errorMsg = context.getString(R.string.error_11115);
                break;

            case 11116:
                errorMsg = context.getString(R.string.error_11116);
                break;

            case 11117:
                errorMsg = context.getString(R.string.error_11117);
                break;

            case 11118:
                errorMsg = context.getString(R.string.error_11118);
                break;

            case 11119:
                errorMsg = context.getString(R.string.error_11119);
                break;

            case 11125:
                errorMsg = context.getString(R.string.error_11125);
                break;
            case 11109:
                errorMsg = context.getString(R.string.error_11109);
                break;

            case 13200:
                errorMsg = context.getString(R.string.error_13200);
                break;

            case 16800:
                errorMsg = context.getString(R.string.error_16800);
                break;
            default:
                // Unknown codes return here directly instead of at the shared return below. A null
                // serverMsg is formatted as the text "null".
                Logger.error("ResponseCode", "unhandle message code :" + code);
                return String.format(format, serverMsg, code);
        }
        return errorMsg;
    }
}
