/*
 * Sets an EditText's text and moves the cursor past its last character; a null view is ignored,
 * and null text leaves the selection alone.
 */
package ir.obsanor.utils;

import android.widget.EditText;

public abstract class EditTextUtils {
    public static void setTextWithCursor(EditText editText, String text) {
        if (editText == null) {
            return;
        }
        editText.setText(text);
        if (text != null) {
            editText.setSelection(text.length());
        }
    }
}
