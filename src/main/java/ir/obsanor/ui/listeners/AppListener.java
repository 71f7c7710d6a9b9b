/*
 * Groups three nested callback interfaces for item clicks by position, failures with error text,
 * and icon clicks.
 */
package ir.obsanor.ui.listeners;

public interface AppListener {

    interface OnClickListener {
        void onItemClick(int position);
    }

    interface OnFailListener {
        void onFail(String error);
    }

    interface OnIconClickListener {
        void onIconClick();
    }
}
