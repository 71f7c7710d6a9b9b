/*
 * A MaterialButton that can swap its label and icon for a small indeterminate spinner while it is
 * disabled, then put them back. showLoading saves the current text, icon and background tint,
 * shows the spinner, and calls setDeActive. setActive enables the button, restores and clears
 * whatever was saved, and restores the tint. The spinner colour, disabled colour and disabled-tint
 * switch come from XML attributes, with theme and resource defaults.
 */
package ir.obsanor.ui.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicatorSpec;
import com.google.android.material.progressindicator.IndeterminateDrawable;

import info.bramevik.framework.helper.NHelperString;

import ir.obsanor.R;
import ir.obsanor.theme.utils.ThemeUtils;

public class NButtonWithLoading extends MaterialButton
{
    /**
     * Saved label and icon while loading. Both are null again after setActive restores them.
     */
    private Drawable icon;
    private String text;
    private final int loadingColor;
    private final int disabledColor;
    private final boolean useDisabledTint;
    /**
     * Field initialisers run after the superclass constructor, so this holds the tint from
     * construction until showLoading saves a fresh one.
     */
    private ColorStateList backgroundTint=getBackgroundTintList();

    public  NButtonWithLoading(Context context){
        this(context, null);
    }

    public NButtonWithLoading(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NButtonWithLoading(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The defaults are the theme primary colour, btn_disable_color and true. The finally block
        // recycles the TypedArray even if a read throws.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.NButtonWithLoading, defStyleAttr, 0);
        try
        {
            loadingColor=attributes.getColor(2, ThemeUtils.getThemeColor(context,R.attr.tm_colorPrimary));
            disabledColor=attributes.getColor(1, ContextCompat.getColor(context,R.color.btn_disable_color));
            useDisabledTint=attributes.getBoolean(0,true);
        }
        finally {
            attributes.recycle();
        }
    }
    private void printError(@Nullable Exception ex)
    {
        if(ex!=null)
            ex.printStackTrace();
    }

    public void showLoading(){
        try
        {
            // The original text, icon and tint are saved only while no text is stored. Calling
            // this twice therefore cannot overwrite them with the spinner state. setActive puts
            // them back and clears them, so the next call captures the current label.
            if(NHelperString.isNullOrEmpty(this.text))
            {
                this.text= this.getText().toString();
                this.icon=this.getIcon();
                backgroundTint=getBackgroundTintList();
            }

            // A new spinner drawable is built on every call and tinted with loadingColor through
            // SRC_IN.
            CircularProgressIndicatorSpec spec = new CircularProgressIndicatorSpec(getContext(), null, 0, R.style.Widget_Material3_CircularProgressIndicator_ExtraSmall);

            Drawable icon= IndeterminateDrawable.createCircularDrawable(getContext(), spec);
            icon.setColorFilter(loadingColor, PorterDuff.Mode.SRC_IN);

            // Clearing the text leaves only the spinner icon showing.
            this.setText(null);
            this.setIcon(icon);


            this.setDeActive();
        }catch (Exception e){
            printError(e);
        }
    }

    /**
     * Restores the button after loading. For example, a "Send" label saved by showLoading is put
     * back and the saved fields are cleared. If nothing was saved, only the enabled state and tint
     * are reset.
     */
    public void setActive()
    {
        try
        {
            this.setEnabled(true);
            if(!NHelperString.isNullOrEmpty(this.text) || this.icon!=null)
            {
                this.setText(this.text);
                this.setIcon(this.icon);
                this.text=null;
                this.icon=null;
            }
            this.setBackgroundTintList(backgroundTint);
        }catch (Exception ex){
            printError(ex);
        }
    }
    /**
     * Disables the button. It swaps in the disabled colour only when useDisabledTint is set, and
     * otherwise leaves the current tint in place.
     */
    public void setDeActive()
    {
        try
        {
            this.setEnabled(false);
            if(this.useDisabledTint)
                this.setBackgroundTintList(ColorStateList.valueOf(disabledColor));
        }catch (Exception ex){
            printError(ex);
        }
    }
}
