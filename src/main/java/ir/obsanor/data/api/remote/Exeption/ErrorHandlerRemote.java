/*
 * Turns remote-call failures into text for the user. logException prints a stack trace.
 * getStatusMessage maps an HTTP status code to a string resource and puts the code in front of it.
 * getErrorMessage passes a server message through unless it names a security error or is empty.
 * The class has only static methods and no state, and the two message methods need a Context to
 * read their strings.
 */
package ir.obsanor.data.api.remote.Exeption;

import android.content.Context;

import info.bramevik.framework.helper.NHelperString;

public abstract class ErrorHandlerRemote {

    public static void logException(Exception e) {

        e.printStackTrace();
    }


    /**
     * Each listed code picks one string resource, 409 and 410 share the same one, and any other
     * code gets the default. The result always has the form "code: text", so 404 gives "404: "
     * followed by that resource's text.
     */
    public static String getStatusMessage(Context context, int statusCode) {
        String exception = "";
        switch (statusCode) {
            case 403:
                exception = context.getString(2131886433);
                break;

            case 401:
                exception = context.getString(2131886439);
                break;

            case 404:
                exception = context.getString(2131886423);
                break;

            case 406:
                exception = context.getString(2131886383);
                break;

            case 407:
                exception = context.getString(2131886422);
                break;

            case 410:
                exception = context.getString(2131886421);
                break;

            case 409:
                exception = context.getString(2131886421);
                break;

            case 405:
                exception = context.getString(2131886393);
                break;

            case 412:
                exception = context.getString(2131886398);
                break;

            case 415:
                exception = context.getString(2131886435);
                break;

            case 402:
                exception = context.getString(2131886436);
                break;

            default:
                exception = context.getString(2131886405);
                break;
        }
        return statusCode + ": " + exception;
    }


    public static String getErrorMessage(Context context, String responseMessage) {
        String message = responseMessage;

        // This exact match must come before the prefix test below, because
        // "SecurityErrorSignature" also starts with "SecurityError" and would otherwise get the
        // fallback text.
        if (responseMessage.equals("SecurityErrorSignature"))
            return context.getString(2131886423);

        // The fallback is the same string resource that getStatusMessage uses for unknown codes.
        if (responseMessage.startsWith("SecurityError") || NHelperString.isNullOrEmpty(responseMessage))
            message = context.getString(2131886405);


        return message;
    }
}
