/*
 * Base activity whose getActivity and getContext both return the instance itself, serving code
 * that asks for either.
 */
package ir.obsanor.ui.activity;

import android.app.Activity;
import android.content.Context;

import info.bramevik.framework.activity.NAppCompatActivity;

public class NFragmentActivity extends NAppCompatActivity {


    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }
}
