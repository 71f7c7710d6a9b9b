/*
 * Shows a single-choice list of titled rows, optionally with icons, in a centered dialog, a bottom
 * sheet or a narrow window pinned near the top start corner. It reports the chosen index through
 * OnItemSelectedListener. The caller chains setters and then calls show, which resolves the weakly
 * held activity and hands it to buildDialog, logging instead of throwing any failure. buildDialog
 * wires the window, texts, font, colors and a RecyclerViewDialogAdapter over a copy of items. A
 * row tap updates the shared selectedIndex and rebinds every row; with dismissOnSelect the tap
 * reports and closes at once and the button bar is hidden, otherwise the positive button reports
 * selectedIndex.
 */
package ir.obsanor.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import ir.obsanor.R;

public class NDialogSelectOptions {
    /**
     * Holds a copy of the list passed to setItems, so adding to or removing from the caller's list
     * later does not reach the dialog.
     */
    private ArrayList items;
    private OnItemSelectedListener listener;
    /**
     * Rebuilt on each show, and the button and row handlers act on the latest instance.
     */
    private Dialog dialog;
    private Drawable background;
    /**
     * Parsed with Color.parseColor on every row bind; a string it cannot parse falls back to
     * black.
     */
    private String textColor = "#000000";
    private String message;
    private String positiveText = "";
    private String negativeText = "";
    private String fontPath = "fonts/iransans_fa.ttf";
    private int textSize = 16;
    private RecyclerViewDialogAdapter adapter = null;
    /**
     * Held weakly so this builder does not keep the activity alive; once the activity is
     * collected, show and the resource setters do nothing.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Shared by the adapter and the buttons. -1 means nothing has been chosen, and the positive
     * button reports -1 as is if no row was tapped.
     */
    private int selectedIndex = -1;
    private boolean cancelable = true;
    /**
     * Also hides the button bar in buildDialog, so a row tap becomes the only way to report a
     * choice.
     */
    private boolean dismissOnSelect = false;
    private boolean showIcons = false;
    /**
     * Measured in dp; setIconSize ignores values below 1.
     */
    private int iconSize = 80;
    /**
     * When false, rows show no mark of the current choice, though taps still set selectedIndex.
     */
    private boolean showRadio = false;
    /**
     * Row titles are hidden when this is false, and also when the title is blank.
     */
    private boolean showTitle = true;

    /**
     * Selects positionWindow's 60%-wide window near the top start corner instead of the default
     * 95%-wide one.
     */
    private boolean windowAtTopLeft = false;
    private int columns = 1; // set 1 for no grid
    private boolean bottomSheet = false;
    private int colorValue;

    /**
     * Element type the adapter casts each list entry to while binding.
     */
    public static class StructureItems {
        public String title;
        public Drawable icon;

        public StructureItems(String title, Drawable icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    public NDialogSelectOptions(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private void positionWindow(Window window, DisplayMetrics metrics, Activity activity, LinearLayout llDialogInnerWrapper) {
        // Worked example at density 2.0 on a 1080-pixel-wide screen: the width is 648 pixels, and
        // the window sits 130 pixels down and 20 pixels in from the top start corner. The inner
        // wrapper is hidden in this compact mode.
        window.setLayout((int) (metrics.widthPixels * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.TOP | Gravity.START;
        params.y = dpToPx(activity, 65);
        params.x = dpToPx(activity, 10);
        window.setAttributes(params);
        if (llDialogInnerWrapper != null) {
            llDialogInnerWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * Used only when columns exceeds 1; reverse layout is switched on only for a right-to-left
     * configuration.
     */
    private GridLayoutManager createGridLayoutManager(Context context, int columns) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, columns);
        int layoutDirection = context.getResources().getConfiguration().getLayoutDirection();
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            gridLayoutManager.setReverseLayout(true);
        }
        return gridLayoutManager;
    }

    /**
     * Truncates toward zero, so 65 dp at density 1.5 gives 97.5, which becomes 97 pixels.
     */
    private int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * The TypedArray has to be recycled after reading, and getColor returns the default 0 when the
     * attribute holds no color.
     */
    private int getThemeColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{attr});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Runs inside show's try block, so an exception here is logged rather than thrown, and the
     * dialog is not shown if it happens before the final show call.
     */
    private void buildDialog(Activity activity) {
        dialog = bottomSheet
                ? new BottomSheetDialog(activity, 2131951926)
                : new Dialog(activity, 2131951925);
        Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature must come before setContentView, because Android rejects window
            // features once content has been added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.setContentView(2131558587);
        dialog.setCancelable(cancelable);

        // Design Components
        LinearLayout llDialogWrapper = dialog.findViewById(R.id.llDialogWrapper);
        LinearLayout llDialogInnerWrapper = dialog.findViewById(R.id.llDialogInnerWrapper);
        LinearLayout llButtons = dialog.findViewById(R.id.llButtons);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        MaterialButton btnPositive = dialog.findViewById(R.id.btnPositive);
        MaterialButton btnNegative = dialog.findViewById(R.id.btnNegative);
        RecyclerView recyclerView = dialog.findViewById(R.id.rcDialog);

        // Default Text Size
        if (textSize == 0) {
            textSize = (int) activity.getResources().getDimension(2131166078);
        }

        // Window Layout
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (window != null) {
            if (windowAtTopLeft) {
                positionWindow(window, metrics, activity, llDialogInnerWrapper);
            } else {
                // The width is 95% of the screen, for example 1026 pixels on a 1080-pixel screen,
                // and the height follows the content.
                window.setLayout((int) (metrics.widthPixels * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

        // Components Data
        if (background != null) {
            llDialogWrapper.setBackground(background);
        }
        // message fills the dialog's title view, and a null message leaves the layout's text.
        if (txtTitle != null && message != null) {
            txtTitle.setText(message);
        }
        // Blank means null, empty or whitespace only, and in that case the layout's own button
        // label stays.
        if (btnPositive != null && !isBlank(positiveText)) {
            btnPositive.setText(positiveText);
        }
        if (btnNegative != null && !isBlank(negativeText)) {
            btnNegative.setText(negativeText);
        }

        // Font Family
        Typeface typeface = null;
        // A font that fails to load is logged and typeface stays null, so the title, buttons and
        // rows keep their default face.
        try {
            if (fontPath != null) {
                typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);
                if (txtTitle != null) txtTitle.setTypeface(typeface);
                if (btnPositive != null) btnPositive.setTypeface(typeface);
                if (btnNegative != null) btnNegative.setTypeface(typeface);
            }
        } catch (Exception e) {
            NLog.logDebug("NDialogSelectOptions", "Error loading font" + e);
        }

        // Colors
        if (llButtons != null) {
            // With dismissOnSelect the row tap reports the choice, so the buttons are hidden and
            // never tinted.
            if (dismissOnSelect) {
                llButtons.setVisibility(View.GONE);
            } else {
                llButtons.setVisibility(View.VISIBLE);
                int primaryColor = getThemeColor(activity, 2130968868);
                if (btnNegative != null) {
                    btnNegative.setStrokeColor(ColorStateList.valueOf(primaryColor));
                    btnNegative.setTextColor(primaryColor);
                }
                if (btnPositive != null) setButtonTint(btnPositive, primaryColor);
            }
        }

        // Events
        if (!cancelable) {
            // Installed only when not cancelable. setCancelable(false) also blocks back, so this
            // listener dismisses and returns true to consume the key, letting back still close the
            // dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

        // Set RecyclerView Adapter
        if (recyclerView != null && items != null) {
            adapter = new RecyclerViewDialogAdapter(activity, items, typeface);
            if (columns > 1) {
                recyclerView.setLayoutManager(createGridLayoutManager(activity, columns));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            }
            recyclerView.setAdapter(adapter);
        }

        // Events
        if (btnPositive != null) btnPositive.setOnClickListener(this::onPositiveClick);
        if (btnNegative != null) btnNegative.setOnClickListener(this::onNegativeClick);

        // Show
        dialog.show();
    }

    /**
     * Trims before checking, so "  " counts as blank while " OK " does not.
     */
    private boolean isBlank(String positiveText) {
        return positiveText == null || positiveText.trim().isEmpty();
    }

    /**
     * Reports selectedIndex, which is -1 when no row was tapped and setSelectedIndex was not
     * called; with no listener set, the dialog stays open.
     */
    private void onPositiveClick(View v) {
        if (listener != null) {
            listener.onItemSelected(selectedIndex);
            dialog.dismiss();
        }
    }

    private void onNegativeClick(View v) {
        dialog.dismiss();
    }

    public class RecyclerViewDialogAdapter extends RecyclerView.Adapter<RecyclerViewDialogAdapter.ViewHolder> {
        private final Context context;
        private final ArrayList items;
        private final Typeface typeface;

        public RecyclerViewDialogAdapter(Context context, ArrayList items, Typeface typeface) {
            // Copies the list again, so the adapter's rows are fixed at the moment the dialog is
            // built.
            this.items = new ArrayList(items);
            this.context = context;
            this.typeface = typeface;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // row layout
            View view = LayoutInflater.from(parent.getContext()).inflate(2131558588, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int index) {
            // Uses getBindingAdapterPosition rather than the index argument, and binds nothing
            // when that position is NO_POSITION or past the end of the copied list.
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION || position >= items.size()) {
                return;
            }
            StructureItems item = (StructureItems) items.get(position);
            try {
                bindTitle(holder, item);
                bindIcon(holder, item);
                bindRadio(holder, position);

                // Click Events
                holder.llSelectRow.setTag(position);
                holder.llSelectRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if (tag instanceof Integer) {
                            // notifyDataSetChanged rebinds every row so bindRadio unchecks the old
                            // choice and checks the new one; tapping row 2 after row 0 moves the
                            // check from row 0 to row 2.
                            selectedIndex = (int) tag;
                            notifyDataSetChanged();
                            // Without dismissOnSelect the tap only records the index, and the
                            // positive button reports it later.
                            if (dismissOnSelect && listener != null) {
                                listener.onItemSelected(selectedIndex);
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                NLog.logDebug("RecyclerViewDialogAdapter", "Error binding view holder" + e);
            }
        }

        private void bindIcon(@NonNull ViewHolder holder, StructureItems item) {
            // A view absent from the row layout is skipped. The else branch hides the view, so a
            // recycled row never keeps an earlier item's icon.
            if (holder.imgRowIcon == null) return;
            if (item.icon != null && showIcons) {
                holder.imgRowIcon.setVisibility(View.VISIBLE);
                holder.imgRowIcon.setImageDrawable(item.icon);
                ViewGroup.LayoutParams params = holder.imgRowIcon.getLayoutParams();
                if (params != null) {
                    // Width and height both become iconSize in pixels, so 80 dp at density 3.0
                    // gives 240.
                    params.width = params.height = dpToPx(context, iconSize);
                    holder.imgRowIcon.requestLayout();
                }
            } else {
                holder.imgRowIcon.setVisibility(View.GONE);
            }
        }

        private void bindRadio(@NonNull ViewHolder holder, int position) {
            if (holder.rdoRowRadio == null) return;
            if (NDialogSelectOptions.this.showRadio) {
                holder.rdoRowRadio.setVisibility(View.VISIBLE);
                holder.rdoRowRadio.setChecked(position == NDialogSelectOptions.this.selectedIndex);
            } else {
                holder.rdoRowRadio.setVisibility(View.GONE);
            }
        }

        private void bindTitle(@NonNull ViewHolder holder, StructureItems item) {
            if (holder.txtRowTitle == null) return;
            if (!isBlank(item.title) && showTitle) {
                holder.txtRowTitle.setVisibility(View.VISIBLE);
                holder.txtRowTitle.setText(item.title);
                NUtilities.setTextSizePx(holder.txtRowTitle, textSize);
                try {
                    // textColor is stored as a string, so it is parsed again on every bind.
                    holder.txtRowTitle.setTextColor(Color.parseColor(textColor));
                } catch (IllegalArgumentException e) {
                    holder.txtRowTitle.setTextColor(Color.BLACK); // default fallback
                }
                if (typeface != null) holder.txtRowTitle.setTypeface(typeface);
            } else {
                holder.txtRowTitle.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView txtRowTitle;
            ImageView imgRowIcon;
            RadioButton rdoRowRadio;
            LinearLayout llSelectRow;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                txtRowTitle = itemView.findViewById(R.id.txtRowTitle);
                imgRowIcon = itemView.findViewById(R.id.imgRowIcon);
                rdoRowRadio = itemView.findViewById(R.id.rdoRowRadio);
                llSelectRow = itemView.findViewById(R.id.llSelectRow);
            }
        }
    }

    public interface OnItemSelectedListener {
        /**
         * index is the zero-based position in the copied list, or -1 when nothing was chosen.
         */
        void onItemSelected(int index);
    }

    private void setButtonTint(View btn, int color) {
        btn.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public NDialogSelectOptions setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public NDialogSelectOptions setDismissOnSelect(boolean dismissOnSelect) {
        this.dismissOnSelect = dismissOnSelect;
        return this;
    }

    public NDialogSelectOptions setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
        return this;
    }

    public NDialogSelectOptions setShowRadio(boolean show) {
        this.showRadio = show;
        return this;
    }

    public NDialogSelectOptions setIconSize(int size) {
        if (size > 0) this.iconSize = size;
        return this;
    }

    /**
     * A null argument is ignored and keeps the previous list, while a non-null list is copied.
     */
    public NDialogSelectOptions setItems(ArrayList items) {
        if (items != null) this.items = new ArrayList(items);
        return this;
    }

    /**
     * The resource is read as a string for the later Color.parseColor call. Nothing is read while
     * the activity is gone or finishing, and a missing resource is only logged, keeping the
     * earlier color.
     */
    public NDialogSelectOptions setTextColor(int colorResId) {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            try {
                this.textColor = activity.getResources().getString(colorResId);
            } catch (Resources.NotFoundException e) {
                NLog.logDebug("NDialogSelectOptions", "Resource not found" + e);
            }
        }
        return this;
    }

    public NDialogSelectOptions setColorValue(int colorValue) {
        this.colorValue = colorValue;
        return this;
    }

    /**
     * The text is resolved immediately while the activity is alive; a missing resource is logged
     * and the earlier text is kept.
     */
    public NDialogSelectOptions setNegativeText(int textResId) {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            try {
                this.negativeText = activity.getString(textResId);
            } catch (Resources.NotFoundException e) {
                NLog.logDebug("NDialogSelectOptions", "Resource not found" + e);
            }
        }
        return this;
    }

    public NDialogSelectOptions setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Behaves like setNegativeText: it resolves now, skips a gone or finishing activity, and keeps
     * the earlier text on a missing resource.
     */
    public NDialogSelectOptions setPositiveText(int textResId) {
        Activity activity = activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            try {
                this.positiveText = activity.getString(textResId);
            } catch (Resources.NotFoundException e) {
                NLog.logDebug("NDialogSelectOptions", "Resource not found" + e);
            }
        }
        return this;
    }

    public NDialogSelectOptions setBottomSheet(boolean bottomSheet) {
        this.bottomSheet = bottomSheet;
        return this;
    }

    public NDialogSelectOptions setWindowAtTopLeft(boolean atTopLeft) {
        this.windowAtTopLeft = atTopLeft;
        return this;
    }

    public NDialogSelectOptions setTextSize(int size) {
        // Values below 1 are ignored, so the size stays at its previous value, 16 unless set
        // before.
        if (size > 0) this.textSize = size;
        return this;
    }

    public NDialogSelectOptions setMessage(String message) {
        this.message = message;
        return this;
    }

    public void show() {
        Activity activity = activityRef.get();
        // Returns silently when the activity has been collected, is finishing or is destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;
        try {
            buildDialog(activity);
        } catch (Exception e) {
            NLog.logDebug("NDialogSelectOptions", "Error showing dialog" + e);
        }
    }

    /**
     * Preselects a row: bindRadio checks it and the positive button reports it unless a tap
     * changes it. The value is not checked against the item count.
     */
    public NDialogSelectOptions setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        return this;
    }

    /**
     * Applied to the outer wrapper in buildDialog, replacing the layout's own background; null
     * keeps the layout's background.
     */
    public NDialogSelectOptions setBackground(Drawable background) {
        this.background = background;
        return this;
    }
}
