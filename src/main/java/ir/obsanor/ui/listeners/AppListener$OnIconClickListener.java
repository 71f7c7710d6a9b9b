package ir.obsanor.ui.listeners;

/**
 * Callback for a tap on an icon; it carries no position or data.
 */
public interface AppListener$OnIconClickListener {
    void onIconClick();
}
