package ir.obsanor.ui.listeners;

/**
 * Callback for a tap on a list item, given its adapter position.
 */
public interface AppListener$OnClickListener {
    void onItemClick(int position);
}
