/*
 * Callback that receives a loaded StatusAppModel, or a failure through the inherited fail
 * listener.
 */
package ir.obsanor.ui.listeners;

import ir.obsanor.data.model.StatusAppModel;

public interface StatusAppListener extends AppListener.OnFailListener {
    void onStatusLoaded(StatusAppModel model);
}
