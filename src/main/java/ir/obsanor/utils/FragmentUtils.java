package ir.obsanor.utils;

import android.content.Context;

import androidx.fragment.app.Fragment;

public abstract class FragmentUtils {
    /**
     * True only when both arguments are non-null and fragment.isAdded() returns true.
     */
    public static boolean isFragmentReady(Fragment fragment, Context activity) {
        return fragment != null && fragment.isAdded() && activity != null;
    }
}
