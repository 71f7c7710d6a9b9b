/*
 * Shows ToolsModel entries as shortcut tiles with a title and an icon tinted to the accent color,
 * and sends taps on a tile to the listener with the tapped container view and the tile's binding
 * index. Every row is a shortcut tile: there is no add tile, no id check and no long press.
 */
package ir.obsanor.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.data.model.ToolsModel;
import ir.obsanor.theme.ui.customView.ThemedAppCompatImageView;

import java.util.ArrayList;

public class RecyclerViewAdapterToolsShortcut extends RecyclerView.Adapter<RecyclerViewAdapterToolsShortcut.ViewHolder> {
    private ArrayList items;
    private Activity activity;
    private OnItemClickListener listener;

    public RecyclerViewAdapterToolsShortcut(Activity activity, ArrayList items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.activity = activity;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llShortcut;
        TextView txtShortcutTitle;
        ThemedAppCompatImageView iconImage;

        public ViewHolder(View itemView) {
            super(itemView);
            llShortcut = itemView.findViewById(R.id.llShortcut);
            txtShortcutTitle = itemView.findViewById(R.id.txtShortcutTitle);
            iconImage = itemView.findViewById(R.id.imgShortcutIcon);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(2131558457, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A holder.getBindingAdapterPosition() outside the list or a null model leaves the view as last bound.
        if (items != null && holder.getBindingAdapterPosition() >= 0 && holder.getBindingAdapterPosition() < items.size()) {
            ToolsModel model = (ToolsModel) items.get(holder.getBindingAdapterPosition());
            if (model != null) {
                // The container is made visible on every bind, and nothing in this adapter hides
                // it.
                holder.llShortcut.setVisibility(View.VISIBLE);
                holder.txtShortcutTitle.setText(model.title);
                // Icon and tint are set on each bind, so a recycled tile never shows the previous
                // item's icon.
                holder.iconImage.setImageDrawable(activity, model.icon);
                holder.iconImage.setTintToColorAccent(activity);

                // The handler is reattached on every bind and reads the index from holder.getBindingAdapterPosition() at
                // tap time.
                holder.llShortcut.setOnClickListener(view -> handleShortcutClick(view, holder));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Tile count is the caller's list size, read on each call.
        return items.size();
    }

    public interface OnItemClickListener {
        /**
         * v is the tapped shortcut container and pos is its binding index at tap time.
         */
        void onItemClick(View v, int pos);
    }

    private void handleShortcutClick(View v, ViewHolder holder) {
        NLog.print("llShortcut onClick " + holder.getBindingAdapterPosition());

        // Taps are ignored without a listener or when holder.getBindingAdapterPosition() is negative.
        if (listener != null && holder.getBindingAdapterPosition() >= 0) {
            listener.onItemClick(v, holder.getBindingAdapterPosition());
        }
    }
}
