/*
 * Base activity that, when created with a persistable state bundle, gives the support action bar a
 * flat background in a resource color and shows its up button.
 */
package ir.obsanor.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import info.bramevik.framework.activity.NAppCompatActivity;

public class EnhancedActivity extends NAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // Failures, such as getSupportActionBar returning null under a theme without an action
        // bar, are printed and the activity carries on.
        try {
            ActionBar actionBar;
            actionBar = getSupportActionBar();
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, 2131099867)));
            actionBar.setElevation(0f);
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
