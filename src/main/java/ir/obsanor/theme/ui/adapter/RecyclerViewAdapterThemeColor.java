/*
 * Shows solid-color themes as swatches, one ThemeModel per entry of items, and reports taps back
 * to the caller. onCreateViewHolder inflates item_theme_color. onBindViewHolder tints the swatch
 * with the model's color and shows the check icon only on the theme whose id equals
 * ThemeUtils.getSelectedTheme. A tap goes through onItemClicked to the OnItemClickListener given
 * at construction.
 */
package ir.obsanor.theme.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import info.bramevik.framework.helper.NHelperView;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.theme.data.model.ThemeModel;
import ir.obsanor.theme.ui.customView.ThemedAppCompatImageView;
import ir.obsanor.theme.utils.ThemeUtils;

import java.util.ArrayList;

public class RecyclerViewAdapterThemeColor extends RecyclerView.Adapter<RecyclerViewAdapterThemeColor.ViewHolder> {

    /**
     * Entries are cast to ThemeModel on bind, so any other element type throws ClassCastException,
     * and null entries bind nothing. The list must not be null, because getItemCount reads its
     * size directly.
     */
    private ArrayList items;

    private Activity activity;

    static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout flThemeColor;
        View vwThemeColor;
        ThemedAppCompatImageView checkIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            flThemeColor = itemView.findViewById(R.id.fl_theme_color);
            vwThemeColor = itemView.findViewById(R.id.vw_theme_color);
            checkIcon = itemView.findViewById(R.id.check_icon);
        }
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        /**
         * position is the holder's binding adapter position at the moment of the tap, and itemView
         * is the tapped swatch frame.
         */
        void onItemClick(View itemView, int position);
    }

    public RecyclerViewAdapterThemeColor(Activity context, ArrayList items, OnItemClickListener listener) {

        this.items = items;
        this.listener = listener;
        this.activity = context;

    }

    /**
     * The listener is called only when holder.getBindingAdapterPosition() is not negative. Any other click is only logged.
     */
    private void onItemClicked(ViewHolder viewHolder, View v) {
        NLog.print("RecyclerViewAdapterThemeColor onClick " + viewHolder.getBindingAdapterPosition());
        if (listener != null && viewHolder.getBindingAdapterPosition() >= 0)
            listener.onItemClick(v, viewHolder.getBindingAdapterPosition());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The index comes from holder.getBindingAdapterPosition(), not the position argument. Indexes past the end of
        // items bind nothing.
        if (items != null && holder.getBindingAdapterPosition() >= 0 && holder.getBindingAdapterPosition() < items.size()) {

            ThemeModel item = (ThemeModel) items.get(holder.getBindingAdapterPosition());
            if (item == null) return;

            NHelperView.setBackgroundTint(holder.vwThemeColor, item.getColor());

            // The selection is read on every bind. After the selected theme changes, the items
            // have to be rebound, for example through notifyDataSetChanged, for the check icon to
            // move.
            String selectedTheme = ThemeUtils.getSelectedTheme(activity);
            holder.checkIcon.setVisibility(
                    (item.getThemeId().equals(selectedTheme)) ? View.VISIBLE : View.GONE
            );

            // The lambda keeps the holder rather than the bind position, so the reported position
            // is the one current at tap time, even after items shift.
            holder.flThemeColor.setOnClickListener(v -> this.onItemClicked(holder, v));

        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.item_theme_color, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
