/*
 * Shows a confirmation dialog that cannot be cancelled over a fullscreen window, and closes itself
 * once the user answers. A confirmed answer first opens a store page for a fixed package name. If
 * building or showing the dialog throws, the exception is printed and the activity finishes at
 * once.
 */
package ir.obsanor.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperMarket;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.ui.customview.NDialogConfirm;

public class TransparentDialogActivity extends NAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make activity fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        showConfirmDialog();
    }

    private void showConfirmDialog() {
        try {

            new NDialogConfirm(getActivity())
                    .setTitle(R.string.common_dlg_sure)
                    .setMessage(R.string.dlg_alert_rate_content)
                    .setCancelable(false)
                    .setListener(this::onDialogResult)
                    .show();

        } catch (Exception e) {
            e.printStackTrace();

            this.finish();
        }
    }

    /**
     * Finishes whether the answer is true or false, so the activity never stays open after the
     * dialog reports a result.
     */
    private void onDialogResult(Boolean confirm) {
        if (confirm)
            NHelperMarket.openStorePage(getContext(), "", "com.negahetazehco.brarano");

        NLog.print("res " + confirm);

        this.finish();
    }

    @Override
    public void onBackPressed() {
        NLog.print("onBackPressed() ");
        super.onBackPressed();
    }
}
