package ir.obsanor.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public abstract class FragmentUtils {
    /**
     * True only when both arguments are non-null and fragment.b0() returns true.
     */
    public static boolean isFragmentReady(Fragment fragment, Activity activity) {
        return fragment != null && fragment.b0() && activity != null;
    }
}
