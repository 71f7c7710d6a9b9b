/*
 * Asks the user to rate the app in the app market the build uses, through a dialog or a bottom
 * sheet. show() first checks rateOnlyOnce against the "rateApp" preference and shows nothing once
 * a rating was sent. It then builds the message from a stored "cdd" string or a default resource,
 * and puts the market's display name into it. The OK button records the rating when rateOnlyOnce
 * is set and hands a market index to NHelperMarket. Back and the No button only dismiss.
 */
package ir.obsanor.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import info.bramevik.framework.helper.NHelperMarket;
import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NHelperTextSize;
import info.bramevik.framework.helper.NHelperView;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.R;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.utils.MarketObject;

public class DialogRating
{
    public interface OnResultListener
    {
    }

    private final Activity activity;
    /**
     * When true, the prompt stops appearing once OK sets "rateApp" to 1, and the stored "cdd" text
     * may replace the default description.
     */
    private boolean rateOnlyOnce;
    /**
     * Parsed with Color.parseColor at show time, so it must be a colour string that method
     * accepts.
     */
    private String textColor = "#424242";
    /**
     * Empty keeps the layout's typeface. Otherwise it is an asset path loaded with
     * Typeface.createFromAsset.
     */
    private String fontPath="";
    /**
     * Zero means it is resolved from a dimension on the first show and then kept in this field.
     */
    private int textSize = 0;
    private boolean useBottomSheet = false;

    private Dialog dialog;
    public DialogRating(Activity activity) {
        this.activity=activity;
    }
    public DialogRating setRateOnlyOnce(boolean rateOnlyOnce) {
        this.rateOnlyOnce = rateOnlyOnce;
        return this;
    }
    public DialogRating setUseBottomSheet(boolean useBottomSheet) {
        this.useBottomSheet = useBottomSheet;
        return this;
    }
    public void show()
    {
        if(activity==null)
            return;

        if(activity==null||activity.isFinishing()||activity.isDestroyed())
            return;

        NLog.print("checkPrefrence " + this.rateOnlyOnce);
        NLog.print("rateApp " + NHelperPreference.getInt(activity, "rateApp", 0));
        // Shows every time when rateOnlyOnce is false. When it is true, it shows only while
        // "rateApp" is below 1, so after OK writes 1 later calls do nothing.
        if (!rateOnlyOnce || NHelperPreference.getInt(activity, "rateApp", 0) < 1)
        {
            if (useBottomSheet)
                dialog = new BottomSheetDialog(activity, R.style.BottomSheetTheme);
            else
                dialog = new Dialog(activity, R.style.AppAlertDialog);


            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.custom_view_rating_dialog);
            // Not cancelable, so back would be ignored by default. The key listener set near the
            // end still lets back close the dialog.
            dialog.setCancelable(false);

            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            int dialogWidth = (int) (displayMetrics.widthPixels * 0.95); // 95% of screen width

            int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

            final Window dialogWindow = dialog.getWindow();
            dialogWindow.setLayout(dialogWidth, dialogHeight);

            TextView tv_title = dialog.findViewById(R.id.txt_title);
            TextView tv_description = dialog.findViewById(R.id.txt_description);

            final LinearLayout layoutFooter = dialog.findViewById(R.id.linear_footer);
            final MaterialButton btnNo = dialog.findViewById(R.id.btn_no);
            final MaterialButton btnOk = dialog.findViewById(R.id.btn_ok);


            String strDesc = NHelperPreference.getString(activity, "cdd", "");
            final String market = MarketObject.getMarketName(activity);
            int marketName;
            // Each of the two recognised market names maps to its own string resource. Any other
            // value falls back to the website string.
            switch (market) {
                case "Cafebazaar":
                    marketName = R.string.cafebazaar;
                    break;
                case "Myket":
                    marketName = R.string.myket;
                    break;
                default:
                    marketName = R.string.website;
                    break;
            }

            // The stored text is used only when it is non-empty and rateOnlyOnce is set. Otherwise
            // the default resource is used.
            if (NHelperString.isNullOrEmpty(strDesc) || !this.rateOnlyOnce)
                strDesc = activity.getString(R.string.app_rate_description);
            // String.replace swaps every "market" in the text for the display name. The fixed
            // first line is then put on top, followed by a line break.
            strDesc = strDesc.replace("market", activity.getString(marketName));
            strDesc = activity.getString(R.string.app_rate_certain) + "\n" + strDesc;


            tv_title.setText(activity.getString(R.string.menu_rate_app, activity.getString(marketName)));
            tv_description.setText(strDesc);
            // Resolves the dimension, with 16 as the fallback, only on the first show. The value
            // is then cached in textSize.
            if(textSize==0){
                textSize = NHelperTextSize.getDimensionOr(activity, R.dimen.font_semimedium, 16);
            }
            NUtilities.setTextSizePx(tv_description,textSize);
            tv_description.setTextColor(Color.parseColor(this.textColor));

            if (this.fontPath != null && !"".equals(this.fontPath)) {
                Typeface tf = Typeface.createFromAsset(activity.getAssets(), this.fontPath);
                tv_title.setTypeface(tf);
                tv_description.setTypeface(tf);
            }

            int colorPrimary = ThemeUtils.getThemeColor(activity, R.attr.tm_colorPrimary);
            btnNo.setStrokeColor(ColorStateList.valueOf(colorPrimary));
            btnNo.setTextColor(colorPrimary);
            NHelperView.setBackgroundTint(btnOk,colorPrimary);

            layoutFooter.setVisibility(View.VISIBLE);
            btnOk.setVisibility(View.VISIBLE);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rateOnlyOnce)
                        NHelperPreference.putInt(activity, "rateApp", 1);
                    // Index given to NHelperMarket.rateApp: 0 and 1 for the two recognised
                    // markets, 2 for anything else. The preference is written before the market is
                    // opened.
                    int marketNumber = 2;
                    switch (market) {
                        case "Cafebazaar":
                            marketNumber = 0;
                            break;
                        case "Myket":
                            marketNumber = 1;
                            break;
                    }
                    NHelperMarket.rateApp(activity, marketNumber);
                    dialog.dismiss();
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Needed because setCancelable(false) above would otherwise leave back without any
            // effect.
            dialog.setOnKeyListener((dialog, keyCode, event) ->{return onDialogKey(dialog,keyCode,event);});
            dialog.show();
        }
    }
    /**
     * Back dismisses and is consumed. Every other key returns false for default handling.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
        } else
            return false;
        return true;
    }
}
