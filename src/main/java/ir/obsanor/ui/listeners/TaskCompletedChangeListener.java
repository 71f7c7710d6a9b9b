/*
 * Callback fired when a task completes, with failures reported through the inherited fail
 * listener.
 */
package ir.obsanor.ui.listeners;

public interface TaskCompletedChangeListener extends AppListener.OnFailListener {
    void onTaskCompleted();
}
