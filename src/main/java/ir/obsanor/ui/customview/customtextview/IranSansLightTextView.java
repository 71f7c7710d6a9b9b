/*
 * A TextView that sets the light typeface from TypefaceCustom in each of its constructors, after
 * the base constructor has applied the XML attributes, so it replaces any typeface set there. The
 * layout preview skips loading, and a failed load passes null to setTypeface.
 */
package ir.obsanor.ui.customview.customtextview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class IranSansLightTextView extends AppCompatTextView
{
    public IranSansLightTextView(Context context)
    {
        super(context);
        if(!isInEditMode()) setupTextView(context);
    }

    private void setupTextView(Context context)
    {
        setTypeface(TypefaceCustom.getLightTypeface(context));
    }

    public IranSansLightTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        if(!isInEditMode()) setupTextView(context);
    }

    public IranSansLightTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        if(!isInEditMode()) setupTextView(context);
    }
}
