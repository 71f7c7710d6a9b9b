/*
 * Shows custom toasts built from one inflated layout. The message goes into a centered TextView,
 * the container gets a background chosen by the kind of toast, and the toast spans the bottom
 * edge. The public methods differ only in text source, duration and the error flag they pass to
 * showToast. showDefaultToast uses fixed resources instead.
 */
package info.bramevik.framework.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public abstract class NToster {

    public static void showDefaultToast(Context context) {
        // Any exception, including a missing resource or a null view, is swallowed, so no toast
        // appears and the caller is not told.
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Layout, view, string, color and drawable are passed as integer literals. An ID that
            // doesn't resolve raises an exception that the catch swallows.
            View layout = inflater.inflate(2131558621, null);

            LinearLayout container = layout.findViewById(2131362383);

            TextView textView = layout.findViewById(2131362910);
            textView.setText(context.getResources().getString(2131886455));
            textView.setTextColor(context.getResources().getColor(2131100882));
            textView.setGravity(Gravity.CENTER);

            container.setBackgroundResource(2131230940);

            Toast t = new Toast(context);
            t.setView(layout);

            t.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            t.setDuration(Toast.LENGTH_SHORT);
            t.show();

        } catch (Exception ex) {

        }
    }

    public static void showErrorToast(Context context, String msg) {

        showToast(context, msg, Toast.LENGTH_SHORT, true);
    }

    public static void showErrorToast(Context context, int msgID) {

        // The string is resolved before showToast's try block, so an unknown msgID throws
        // Resources.NotFoundException to the caller.
        showToast(context, context.getResources().getString(msgID), Toast.LENGTH_SHORT, true);
    }

    public static void showShortToast(Context context, String msg) {

        showToast(context, msg, Toast.LENGTH_SHORT, false);
    }

    public static void showShortToast(Context context, int msgID) {

        showToast(context, context.getResources().getString(msgID), Toast.LENGTH_SHORT, false);
    }

    public static void showLongToast(Context context, String msg) {

        showToast(context, msg, Toast.LENGTH_LONG, false);
    }

    private static void showToast(Context context, String msg, int len, boolean err) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(2131558621, null);

            LinearLayout container = layout.findViewById(2131362383);

            TextView textView = layout.findViewById(2131362910);
            textView.setText(msg);
            textView.setGravity(Gravity.CENTER);

            // err selects the error background, otherwise the normal one; errors and short
            // messages both use LENGTH_SHORT.
            if (err) {
                container.setBackgroundResource(2131230941);
            } else {
                container.setBackgroundResource(2131230942);
            }

            Toast t = new Toast(context);
            t.setView(layout);

            t.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            t.setDuration(len);
            t.show();

        } catch (Exception ex) {

        }
    }

}
