/*
 * Binds ToolsModel entries as home shortcut tiles. A model with a positive id shows its title and
 * icon in the shortcut container, while an id of zero or less shows the add container instead.
 * Taps on either container call onItemClick with the row's binding index, and a long press on the
 * shortcut container calls onItemLongClick. The caller supplies the list and listener, and the
 * adapter only reads the list.
 */
package ir.obsanor.ui.adapters;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.bramevik.framework.helper.NHelperTextSize;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.R;
import ir.obsanor.data.model.ToolsModel;
import ir.obsanor.ui.listeners.AppListener;

import java.util.ArrayList;

public class RecyclerViewAdapterHomeShortcut extends RecyclerView.Adapter<RecyclerViewAdapterHomeShortcut.ViewHolder> {
    private ArrayList items;
    private Activity activity;
    private OnItemClickListener listener;

    public RecyclerViewAdapterHomeShortcut(Activity activity, ArrayList items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.activity = activity;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llShortcutAdd, llShortcut;
        TextView txtShortcutTitle;
        ImageView imgShortcutIcon;
        /**
         * Pixel text size captured once per holder at construction, before any bind changes it, so
         * it stays the layout's own size for restoring tiles.
         */
        float defaultTitleSize;

        public ViewHolder(View itemView) {
            super(itemView);
            llShortcutAdd = itemView.findViewById(R.id.llShortcutAdd);
            llShortcut = itemView.findViewById(R.id.llShortcut);
            txtShortcutTitle = itemView.findViewById(R.id.txtShortcutTitle);
            imgShortcutIcon = itemView.findViewById(R.id.imgShortcutIcon);
            defaultTitleSize = txtShortcutTitle.getTextSize();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(2131558451, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows with an out-of-range holder.getBindingAdapterPosition() or a null model keep their previous binding.
        if (items != null && holder.getBindingAdapterPosition() >= 0 && holder.getBindingAdapterPosition() < items.size()) {
            ToolsModel model = (ToolsModel) items.get(holder.getBindingAdapterPosition());
            if (model != null) {

                // Both containers get their visibility on every bind, so a recycled tile shows
                // exactly one of them; for example, id 5 shows the shortcut and id 0 shows the add
                // tile.
                if (model.id > 0) {
                    holder.llShortcut.setVisibility(View.VISIBLE);
                    holder.llShortcutAdd.setVisibility(View.GONE);
                    holder.txtShortcutTitle.setText(model.title);
                    holder.imgShortcutIcon.setImageResource(model.icon);
                    // The title size is set only for id 17, and other rows get the layout's size back.
                    if (model.id == 17) {
                        // The size is looked up through NHelperTextSize.getDimensionOr and applied
                        // in pixels, the same unit the else branch uses.
                        NUtilities.setTextSizePx(holder.txtShortcutTitle, NHelperTextSize.getDimensionOr(activity, 2131166079, 12));
                    } else {
                        holder.txtShortcutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTitleSize);
                    }
                }else {
                    holder.llShortcut.setVisibility(View.GONE);
                    holder.llShortcutAdd.setVisibility(View.VISIBLE);
                }

                // Both tap handlers are attached on every bind whichever container is visible; a
                // GONE container receives no touches, so only the visible one reports, and both
                // report the same onItemClick index.
                holder.llShortcutAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null && holder.getBindingAdapterPosition() >= 0) {
                            listener.onItemClick(holder.getBindingAdapterPosition());
                        }
                    }
                });
                holder.llShortcut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null && holder.getBindingAdapterPosition() >= 0) {
                            listener.onItemClick(holder.getBindingAdapterPosition());
                        }
                    }
                });
                // Only the shortcut container has a long click, reported as onItemLongClick.
                // Returning true consumes the press, so no ordinary click follows on release.
                holder.llShortcut.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // When the check fails, the press is still consumed below, so a long press
                        // with no listener produces no tap either.
                        if (listener != null && holder.getBindingAdapterPosition() >= 0) {
                            listener.onItemLongClick(holder.getBindingAdapterPosition());
                        }
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns the caller's list size, which includes add tiles.
        return items.size();
    }

    /**
     * onItemClick comes from AppListener.OnClickListener, and this interface adds onItemLongClick for
     * long presses.
     */
    public interface OnItemClickListener extends AppListener.OnClickListener {
        /**
         * Receives the binding index of a long-pressed shortcut tile; add tiles never trigger it
         * because only llShortcut has a long-click handler.
         */
        void onItemLongClick(int pos);
    }
}
