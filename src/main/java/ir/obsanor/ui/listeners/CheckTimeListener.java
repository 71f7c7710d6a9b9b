/*
 * Callback that receives an array of time strings, with failures reported through the inherited
 * AppListener.OnFailListener.
 */
package ir.obsanor.ui.listeners;

public interface CheckTimeListener extends AppListener.OnFailListener {
    void onTimesChecked(String[] times);
}
