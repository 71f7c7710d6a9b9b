/*
 * Shows a multi-select list of titled rows, optionally with icons, in a centered dialog or a
 * bottom sheet, and hands back one 0/1 flag per row when the positive button is pressed. The
 * caller configures it through chained setters and then calls show. setItems must come before
 * setInitialSelected, because setItems replaces both flag arrays with zero-filled ones. show
 * builds the window and a RecyclerViewDialogAdapter that reads starting flags from initialSelected
 * and writes toggles into selectedItems, and after show both fields refer to the same array. The
 * positive button passes that array to the listener, while the negative button and back key only
 * dismiss.
 */
package ir.obsanor.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NHelperView;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.adapters.SpeedyLinearLayoutManager;

import java.util.ArrayList;
import ir.obsanor.R;

public class NDialogSelectCheckBox {

    // ============================
    //          Global Vars
    // ============================
    private ArrayList items;
    /**
     * Called only from onPositiveClick; while it is null the positive button neither reports nor
     * closes the dialog.
     */
    private OnItemSelectedListener listener;
    /**
     * Rebuilt on every show call, and the click handlers dismiss whichever instance was built
     * last.
     */
    private Dialog dialog;
    private String title;
    private String positiveText = "";
    private String negativeText = "";
    /**
     * Loaded with Typeface.createFromAsset in show; the same face is applied to the title, both
     * buttons and each row title.
     */
    private String fontPath = "fonts/iransans_fa.ttf";
    /**
     * Passed to NUtilities.setTextSizePx for each row title. A value of 0 makes show replace it
     * with a dimension resource, and that replacement stays for later show calls.
     */
    private int textSize = 16;
    private final Activity activity;
    private boolean bottomSheet = false;
    /**
     * One flag per item, 1 for checked and 0 for unchecked, indexed by adapter position; this is
     * the array given to the listener.
     */
    private int[] selectedItems;
    /**
     * Starting flags read during binding. It needs at least items.size() entries: a shorter array
     * throws inside the bind, the exception is only printed, and that row is left with its title
     * and icon set but no checkbox state or click handlers.
     */
    private int[] initialSelected;
    private boolean cancelable = true;
    private boolean showIcons = false;
    /**
     * Icon edge length in dp, converted to pixels with the screen density in onBindViewHolder.
     */
    private int iconSize = 80;
    private boolean showRows = true;

    // ============================
    //       Initialization
    // ============================
    public static class StructureItems {
        public final String title;
        public final Drawable icon;

        public StructureItems(String title, Drawable icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    /**
     * The activity supplies resources, assets and theme, and show does nothing once it is
     * finishing or destroyed.
     */
    public NDialogSelectCheckBox(Activity activity) {
        this.activity = activity;
    }

    // ============================
    //      Dialog Click Events
    // ============================
    private static boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Installed only for a non-cancelable dialog: returning true after dismissing consumes the
        // key, so back still closes a dialog that ignores outside touches.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Hands over the selectedItems field itself; with no listener set, the click does nothing and
     * the dialog stays open.
     */
    private void onPositiveClick(View v) {
        if (listener != null) {
            listener.onItemSelected(selectedItems);
            dialog.dismiss();
        }
    }

    /**
     * Closes without calling the listener; toggles already made stay in the shared flag array and
     * become the starting state on the next show.
     */
    private void onNegativeClick(View v) {
        dialog.dismiss();
    }

    // ============================
    //           Adapter
    // ============================
    public class RecyclerViewDialogAdapter extends RecyclerView.Adapter<RecyclerViewDialogAdapter.ViewHolder> {
        private final Context context;
        private final ArrayList items;
        private final Typeface typeface;

        /**
         * Keeps a reference to the caller's list rather than copying it, so the row count follows
         * that list.
         */
        public RecyclerViewDialogAdapter(Context context, ArrayList items, Typeface typeface) {
            this.items = items;
            this.context = context;
            this.typeface = typeface;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // row layout
            View view = LayoutInflater.from(parent.getContext()).inflate(2131558586, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The same position indexes items, initialSelected and selectedItems, so all three
            // must be at least as long as the list.
            StructureItems items = (StructureItems) this.items.get(position);
            try {
                // Every row is left unbound when showRows is false. A recycled holder then keeps
                // its previous content and listeners.
                if (showRows) {
                    // Row Title
                    if (items.title != null && !items.title.isEmpty() && showRows) {
                        holder.txtRowTitle.setVisibility(View.VISIBLE);
                        holder.txtRowTitle.setText(items.title);
                        NUtilities.setTextSizePx(holder.txtRowTitle, textSize);
                        if (typeface != null) {
                            holder.txtRowTitle.setTypeface(typeface);
                        }
                    } else {
                        holder.txtRowTitle.setVisibility(View.GONE);
                    }
                    // Row Icon
                    if (items.icon != null && showIcons) {
                        holder.imgRowIcon.setImageDrawable(items.icon);
                        holder.imgRowIcon.setVisibility(View.VISIBLE);
                        // Rounds up: density 2.75 with iconSize 80 gives 220 pixels, and density
                        // 1.33 gives 106.4, which becomes 107.
                        int size = (int) Math.ceil(activity.getResources().getDisplayMetrics().density * iconSize);
                        holder.imgRowIcon.getLayoutParams().height = size;
                        holder.imgRowIcon.getLayoutParams().width = size;
                        // Needed because the size was changed on the existing params object rather
                        // than through setLayoutParams, which would trigger layout itself.
                        holder.imgRowIcon.requestLayout();
                    } else {
                        holder.imgRowIcon.setVisibility(View.GONE);
                    }
                    // Row Checkbox
                    holder.cbRow.setChecked(initialSelected[position] == 1);
                    // The position goes into both tags because the click handlers read it back
                    // from the clicked view, so each click uses the position from the most recent
                    // bind.
                    holder.cbRow.setTag(position);
                    // Row Click
                    holder.llSelectRow.setTag(position);
                    // Both listeners are replaced on every bind, so a recycled holder does not
                    // keep handlers pointing at its previous position.
                    holder.cbRow.setOnClickListener(v -> onCheckChanged(holder, v));
                    holder.llSelectRow.setOnClickListener(v -> onRowClick(holder, v));

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void onCheckChanged(@NonNull ViewHolder holder, View v) {
            // A CheckBox toggles itself before its click listener runs, so isChecked already holds
            // the new state; tapping an unchecked box at position 3 stores 1 in selectedItems[3].
            Integer position = (Integer) v.getTag();
            selectedItems[position] = (holder.cbRow.isChecked()) ? 1 : 0;
        }

        private void onRowClick(@NonNull ViewHolder holder, View v) {
            // A tap on the row outside the box flips the box in code. setChecked does not fire the
            // box's click listener, so this handler has to write the flag itself.
            Integer position = (Integer) v.getTag();
            int newStatus = (holder.cbRow.isChecked()) ? 0 : 1;
            holder.cbRow.setChecked((newStatus == 1));
            selectedItems[position] = newStatus;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Finds the four row views once per inflated row, so binding does not repeat the lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView txtRowTitle;
            private final ImageView imgRowIcon;
            private final CheckBox cbRow;
            private final LinearLayout llSelectRow;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                txtRowTitle = itemView.findViewById(R.id.txtRowTitle);
                imgRowIcon = itemView.findViewById(R.id.imgRowIcon);
                cbRow = itemView.findViewById(R.id.cbRow);
                llSelectRow = itemView.findViewById(R.id.llSelectRow);
            }
        }
    }


    // ============================
    //   Listener | Build Methods
    // ============================
    public interface OnItemSelectedListener {
        /**
         * index has one entry per item, holding 1 where the row was checked and 0 elsewhere.
         */
        void onItemSelected(int[] index);
    }

    /**
     * Stores the given array, not a copy, so it must be called after setItems, which would
     * overwrite it with zeros. After show it also serves as selectedItems and changes as rows are
     * toggled.
     */
    public NDialogSelectCheckBox setInitialSelected(int[] initSelected) {
        this.initialSelected = initSelected;
        return this;
    }

    /**
     * false blocks touches outside the dialog; the back key still closes it.
     */
    public NDialogSelectCheckBox setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public NDialogSelectCheckBox setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
        return this;
    }

    /**
     * Allocates fresh zero-filled flag arrays sized to the list, discarding any earlier
     * setInitialSelected; a null list throws here.
     */
    public NDialogSelectCheckBox setItems(ArrayList items) {
        this.items = items;
        this.initialSelected = new int[items.size()];
        this.selectedItems = new int[items.size()];
        return this;
    }

    public NDialogSelectCheckBox setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public NDialogSelectCheckBox setBottomSheet(boolean bottomSheet) {
        this.bottomSheet = bottomSheet;
        return this;
    }

    public NDialogSelectCheckBox setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public NDialogSelectCheckBox setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Depends on setItems having run, since the adapter and both flag arrays come from it.
     */
    public void show() {
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        // Refresh Selected Items
        selectedItems = initialSelected;

        // Create the Dialog
        if (bottomSheet) {
            dialog = new BottomSheetDialog(activity, 2131951926);
        } else {
            dialog = new Dialog(activity, 2131951925);
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // requestFeature has to run before setContentView, because Android rejects window features
        // once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(2131558585);
        // The width is 95% of the screen, so a 1080-pixel screen gives 1026, and the height
        // follows the content.
        dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);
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
        if (textSize == 0)
            textSize = (int) activity.getResources().getDimension(2131166078);

        // Components Data
        txtTitle.setText(title);
        // An empty text keeps the button label defined by the layout.
        if (!NHelperString.isNullOrEmpty(positiveText)) btnPositive.setText(positiveText);
        if (!NHelperString.isNullOrEmpty(negativeText)) btnNegative.setText(negativeText);

        // Font Family
        Typeface typeface = null;
        // The same face is passed to the adapter below, so row titles match the title and buttons.
        if (fontPath != null) {
            typeface = Typeface.createFromAsset(activity.getAssets(), fontPath);
            txtTitle.setTypeface(typeface);
            btnPositive.setTypeface(typeface);
            btnNegative.setTypeface(typeface);
        }

        // Colors
        int primaryColor = ThemeUtils.getThemeColor(activity, 2130968868);
        // The outlined negative button and the filled positive button both take the theme color
        // resolved for this attribute.
        btnNegative.setStrokeColor(ColorStateList.valueOf(primaryColor));
        btnNegative.setTextColor(primaryColor);
        NHelperView.setBackgroundTint(btnPositive, primaryColor);

        // Events
        if (!cancelable) {
            // Needed only when not cancelable, since setCancelable(false) also stops the back key
            // from closing the dialog.
            dialog.setOnKeyListener((NDialogSelectCheckBox::onBackKey));
        }

        // Set RecyclerView Adapter
        RecyclerViewDialogAdapter adapter = new RecyclerViewDialogAdapter(activity, items, typeface);
        recyclerView.setLayoutManager(new SpeedyLinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // Events
        btnPositive.setOnClickListener(this::onPositiveClick);
        btnNegative.setOnClickListener(this::onNegativeClick);

        // Show
        dialog.show();
    }
}
