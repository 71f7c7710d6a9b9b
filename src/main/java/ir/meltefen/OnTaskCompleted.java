package ir.meltefen;

/**
 * Result of MeltefenApiManager: the raw body on HTTP 200, otherwise an error message.
 */
public interface OnTaskCompleted {
    void onSuccess(String response);
    void onError(String error);
}
