/*
 * Lets the user switch the app language between Persian and English through a dialog or a bottom
 * sheet. Tapping a language stores it through LanguageManager and reports onLanguageChanged, but
 * only when it differs from the stored language. The cancel icon, and the back key when the dialog
 * is not cancelable, report onCancelled. Each path dismisses the dialog. setUseBottomSheet and
 * setOnResultListener must be called before show(), because show() reads them when it builds the
 * dialog.
 */
package ir.obsanor.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import info.bramevik.framework.helper.NHelperView;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.LanguageManager;
import ir.obsanor.theme.utils.ThemeUtils;

public class DialogLanguage
{
    /**
     * onLanguageChanged fires only when the stored language really changes. Picking the language
     * already in use closes the dialog with no callback.
     */
    public interface OnResultListener
    {
        public void onCancelled();
        public void onLanguageChanged();
    }
    private OnResultListener resultListener;

    private final Activity activity;

    private boolean cancelable=true;
    /**
     * Read only in show(), where it picks between BottomSheetDialog and a plain Dialog.
     */
    private boolean useBottomSheet=false;

    private Dialog dialog;
    public DialogLanguage(Activity activity) {
        this.activity=activity;
    }

    public DialogLanguage setOnResultListener(OnResultListener listener){
        this.resultListener=listener;
        return this;
    }
    public DialogLanguage setUseBottomSheet(boolean useBottomSheet) {
        this.useBottomSheet = useBottomSheet;
        return this;
    }

    /**
     * Does nothing when there is no activity or the activity is finishing or destroyed. Otherwise
     * it builds a new dialog on every call.
     */
    public void show()
    {
        if(activity==null)
            return;

        if(activity.isFinishing()||activity.isDestroyed())
            return;

        if (useBottomSheet)
            dialog = new BottomSheetDialog(activity, R.style.BottomSheetTheme);
        else
            dialog = new Dialog(activity, R.style.AppAlertDialog);


        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.custom_view_language);
        dialog.setCancelable(cancelable);

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.95); // 95% of screen width

        int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        final Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(dialogWidth, dialogHeight);

        TextView persian=dialog.findViewById(R.id.txt_language_fa);
        TextView english=dialog.findViewById(R.id.txt_language_en);
        ImageView cancel=dialog.findViewById(R.id.view_cancel);


        int colorPrimary = ThemeUtils.getThemeColor(activity, R.attr.tm_colorAccent);
        int colorOnPrimary = ThemeUtils.getThemeColor(activity, R.attr.tm_colorOnAccent);

        persian.setTextColor(colorOnPrimary);
        NHelperView.setBackgroundTint(persian,colorPrimary);
        english.setTextColor(colorOnPrimary);
        NHelperView.setBackgroundTint(english,colorPrimary);

        // With the dialog not cancelable, back goes through onDialogKey so it still reports a
        // cancel. When it is cancelable, the system's own back-cancel closes it without calling
        // onCancelled.
        if(!cancelable)
            dialog.setOnKeyListener((dialog, keyCode, event) ->{
                return onDialogKey(dialog,keyCode,event);});
        cancel.setOnClickListener(view -> {
                    onCancelClick(view);
                });

        // Read once here and passed to both handlers, which compare its current language before
        // they write.
        LanguageManager manager=LanguageManager.getInstance(activity);
        persian.setOnClickListener(view -> {onPersianClick(manager,view);});
        english.setOnClickListener(view -> {onEnglishClick(manager,view);});

        dialog.show();
    }

    /**
     * Consumes back by reporting a cancel and dismissing. It returns false for any other key so
     * the dialog handles it as usual.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            notifyCancelled();
            dialog.dismiss();
        } else
            return false;
        return true;
    }
    private void onCancelClick(View view)
    {
        notifyCancelled();
        dialog.dismiss();
    }
    /**
     * With "en" stored, it saves "fa", notifies, then dismisses. With "fa" already stored, it only
     * dismisses.
     */
    private void onPersianClick(LanguageManager manager,View view)
    {
        if(!"fa".equals(manager.getLanguage()))
        {
            LanguageManager.getInstance(activity).setLanguage("fa");
            notifyLanguageChanged();
        }
        dialog.dismiss();
    }
    private void onEnglishClick(LanguageManager manager,View view)
    {
        if(!"en".equals(manager.getLanguage()))
        {
            LanguageManager.getInstance(activity).setLanguage("en");
            notifyLanguageChanged();
        }
        dialog.dismiss();
    }
    /**
     * Null-safe, so leaving out a listener just skips the callback.
     */
    private void notifyCancelled()
    {
        if(resultListener!=null)
            resultListener.onCancelled();
    }
    private void notifyLanguageChanged()
    {
        if(resultListener!=null)
            resultListener.onLanguageChanged();
    }
}
