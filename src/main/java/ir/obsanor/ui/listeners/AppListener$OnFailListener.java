package ir.obsanor.ui.listeners;

/**
 * Shared failure callback; the listeners below extend it to report errors as text.
 */
public interface AppListener$OnFailListener {
    void onFail(String error);
}
