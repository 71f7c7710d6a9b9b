/*
 * An edit text that can switch to the monospace typeface and install an input filter limiting
 * which characters can be typed. This happens when it is inflated from XML with the monospace flag
 * and the language is not RTL. setMonospaceEnabled applies the same switch at run time. Turning it
 * off, or running in an RTL language, loads the default asset font through setFontByName instead.
 * Views built without attributes skip the XML step entirely.
 */
package ir.obsanor.theme.ui.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.LanguageManager;

public class ThemedAppCompatEditText extends AppCompatEditText {

    public ThemedAppCompatEditText(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public ThemedAppCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private Typeface loadTypeface(Context context, String fontName) {
        try {
            // A null or empty name falls back to the default asset file. Each call reads the asset
            // again, since nothing is cached here.
            String fontPath = "fonts/" + (TextUtils.isEmpty(fontName) ? "iransans_fa.ttf" : fontName);
            return Typeface.createFromAsset(context.getAssets(), fontPath);
        } catch (Exception e) {
            NLog.logError("ThemedAppCompatTextView Error loading typeface: " + e);
            // Returning null lets setFontByName keep the current typeface when the asset is
            // missing or unreadable.
            return null;
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) return;

        TypedArray ta = null;
        try {
            // Attributes are read with the ThemedAppCompatTextView styleable, so this view shares
            // attribute indexes with the text view.
            ta = context.obtainStyledAttributes(attrs, R.styleable.ThemedAppCompatTextView);
            // styleable index 9 turns on the monospace font with the character filter
            boolean customMono = ta.getBoolean(
                    9,
                    false
            );

            if (customMono && !LanguageManager.getInstance(context).isRtl()) {
                setTypeface(Typeface.MONOSPACE);
                // setFilters replaces the whole filter array, so this lambda becomes the only
                // filter on the view.
                setFilters(new InputFilter[]{
                        (source, start, end, dest, dstart, dend) ->
                                filterAllowedChars(source, start, end, dest, dstart, dend)
                });
            }
        } catch (Exception e) {
            NLog.logError("ThemedAppCompatTextView Error: " + e);
        } finally {
            if (ta != null) ta.recycle();
        }
    }

    private boolean isAllowedSymbol(char c) {
        final String ALLOWED_SYMBOLS = "!@#$%^&*()_+-=[]{}|;:'\",.<>?/\\";
        return ALLOWED_SYMBOLS.indexOf(c) != -1;
    }

    /**
     * Keeps each char of source[start, end) that is a Unicode letter or digit, whitespace, or one
     * of the listed ASCII symbols, and drops the rest. Letters of any script pass, not only Latin
     * ones. Example: typing "a→b" yields "ab".
     */
    private CharSequence filterAllowedChars(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source == null) {
            return null;
        }
        StringBuilder filtered = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c) || Character.isWhitespace(c) || isAllowedSymbol(c)) {
                filtered.append(c);
            }
        }
        // A new String is always returned, even when nothing was removed, so the inserted text
        // replaces the source without its spans.
        return filtered.toString();
    }

    private CharSequence filterAllowedCharsAlt(CharSequence input, int start, int end, Spanned dest, int dstart, int dend) {
        if (input == null) return null;

        StringBuilder filtered = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = input.charAt(i);
            if (Character.isLetterOrDigit(c) || Character.isWhitespace(c) || isAllowedSymbol(c)) {
                filtered.append(c);
            }
        }
        return filtered.toString();
    }

    public void setFontByName(Context context, String fontName) {
        Typeface mTypeface = loadTypeface(context, fontName);
        if (mTypeface != null)
            setTypeface(mTypeface);
    }

    public void setMonospaceEnabled(Context context, boolean enabled) {
        // Example: enabling in an RTL language takes the else branch and loads the default font,
        // the same as passing false.
        if (enabled && !LanguageManager.getInstance(context).isRtl()) {
            if (!LanguageManager.getInstance(context).isRtl()) {

                setTypeface(Typeface.MONOSPACE);
                setFilters(new InputFilter[]{
                        (source, start, end, dest, dstart, dend) ->
                                filterAllowedCharsAlt(source, start, end, dest, dstart, dend)
                });

            }
        }
        else {
            setFontByName(context, "");
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }
}
