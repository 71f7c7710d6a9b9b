/*
 * Shows the back-arrow drawable in an AppCompat image view. Each constructor runs the base
 * constructor and then initView, which sets the drawable; the attribute set is passed along but
 * never read.
 */
package ir.obsanor.ui.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import ir.obsanor.R;

@SuppressLint("AppCompatCustomView")
public class ArrowView extends AppCompatImageView {

    public ArrowView(Context context) {
        super(context);
        initView(context, null);
    }

    private void initView(Context context, AttributeSet attrs)
    {
        // Any exception from loading the drawable is printed and swallowed, so creating the view
        // does not fail on it.
        try {
            setImageResource(R.drawable.ic_arrow_back_black_24dp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
}
