/*
 * A grid layout manager that always reports a right-to-left layout, whatever the locale or view
 * direction, so columns fill from the right.
 */
package ir.obsanor.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class GridLayoutManagerRtl extends GridLayoutManager {

    public GridLayoutManagerRtl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean isLayoutRTL() {
        return true;
    }
}
