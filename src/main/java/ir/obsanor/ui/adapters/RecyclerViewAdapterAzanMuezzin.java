/*
 * Binds muezzin models into card rows and passes card taps, card long presses and play-button taps
 * to an OnItemClickListener with the row's current binding index. focusPosition picks the row
 * whose play button is drawn in its alternate state, and selectedPosition picks the downloaded row
 * whose title shows the selected drawable; each setter re-binds the old and the new row. A
 * downloaded model shows the play button and title drawable, while any other model shows the badge
 * only. The list stays owned by the caller and is read through the stored reference.
 */
package ir.obsanor.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.data.model.AzanMuezzinModel;
import ir.obsanor.theme.ui.customView.ThemedAppCompatImageView;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;

import java.util.ArrayList;

public class RecyclerViewAdapterAzanMuezzin extends RecyclerView.Adapter<RecyclerViewAdapterAzanMuezzin.ViewHolder> {
    private final String tag = "RecyclerViewAdapterMuezzin";
    /**
     * List of AzanMuezzinModel objects supplied by the caller; each bind casts the element at the
     * binding index.
     */
    private ArrayList items;
    private Activity activity;
    private OnItemClickListener listener;

    /**
     * Index of the row whose play button uses the alternate icon, or -1 for none.
     */
    private int focusPosition = -1;
    /**
     * Index of the row that gets the selected title drawable when its item is downloaded, or -1
     * for none.
     */
    private int selectedPosition = -1;

    public RecyclerViewAdapterAzanMuezzin(Activity activity, ArrayList items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.activity = activity;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView card;
        ThemedAppCompatImageView badgeIcon;
        ThemedAppCompatTextView titleText, detailText;
        ThemedAppCompatTextView subtitleText;
        ThemedAppCompatImageView playButtonIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.card);
            badgeIcon = itemView.findViewById(R.id.badgeIcon);
            titleText = itemView.findViewById(R.id.titleText);
            subtitleText = itemView.findViewById(R.id.subtitleText);
            detailText = itemView.findViewById(R.id.detailText);
            playButtonIcon = itemView.findViewById(R.id.playButtonIcon);
        }
    }

    /**
     * Refreshes the previous and the new focus row. Going from 4 to -1, for example, re-binds row
     * 4 only, restoring its normal play icon.
     */
    public void setFocusPosition(int position) {
        int oldPos = focusPosition;
        focusPosition = position;
        if (oldPos != -1) {
            notifyItemChanged(oldPos);
        }
        if (focusPosition != -1) {
            notifyItemChanged(focusPosition);
        }
    }

    /**
     * Moves the selected marker the same way setFocusPosition moves focus, logging the old and new
     * index.
     */
    public void setSelectedPosition(int position) {
        int oldPos = selectedPosition;
        selectedPosition = position;
        if (oldPos != -1) {
            NLog.print("oldPos " + oldPos);
            notifyItemChanged(oldPos);
        }
        if (selectedPosition != -1) {
            NLog.print("selectedPosition " + selectedPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single layout is used for all rows; attachToRoot is false since RecyclerView attaches
        // the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(2131558453, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An out-of-range holder.getBindingAdapterPosition() or a null model leaves the view as it was last bound.
        if (items != null && holder.getBindingAdapterPosition() >= 0 && holder.getBindingAdapterPosition() < items.size()) {
            // The model comes from the binding position, whereas the icon choices below compare
            // the position argument.
            AzanMuezzinModel model = (AzanMuezzinModel) items.get(holder.getBindingAdapterPosition());
            if (model != null) {
                holder.titleText.setText(model.getName());
                // Size and duration are formatted into string resources through the activity.
                holder.subtitleText.setText(activity.getString(2131886519, model.getFileSize()));
                holder.detailText.setText(activity.getString(2131886518, model.getDuration()));
                holder.badgeIcon.setVisibility(model.isDownloaded() ? View.GONE : View.VISIBLE);
                if (model.isDownloaded()) {
                    // If selectedPosition is 0, a downloaded model bound at row 0 shows the
                    // selected title drawable and downloaded models on other rows show the
                    // unselected one; not-downloaded models pass 0, so every bind sets this
                    // drawable on recycled views.
                    int icon = position == selectedPosition ? 2131231253 : 2131231252;
                    holder.titleText.setCustomDrawable(activity, icon, 0);
                } else {
                    holder.titleText.setCustomDrawable(activity, 0, 0);
                }
                // The alternate play icon goes only to the row matching focusPosition, and it is
                // set whether or not the button ends up visible.
                holder.playButtonIcon.setImageDrawable(
                        activity,
                        position != focusPosition ? 2131231241 : 2131231239
                );
                holder.playButtonIcon.setVisibility(model.isDownloaded() ? View.VISIBLE : View.GONE);

                // Handlers are rebound on each bind with this row's model. The index they report
                // is read from holder.getBindingAdapterPosition() when tapped.
                holder.card.setOnClickListener(view -> handleRowClick(view, holder, model));
                holder.card.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        NLog.print(tag + " onLongClick " + holder.getBindingAdapterPosition());

                        // Besides a listener and a valid index, the long press needs a downloaded
                        // model.
                        if (listener != null && holder.getBindingAdapterPosition() >= 0 && model.isDownloaded()) {
                            listener.onItemLongClick(model, holder.getBindingAdapterPosition());
                            return true;
                        }

                        // Only a long press that reached the listener is consumed; otherwise the
                        // regular click follows.
                        return false;
                    }
                });
                holder.playButtonIcon.setOnClickListener(view -> handlePlayClick(view, holder, model));
            }
        }
    }

    /**
     * Sends the model captured at bind time with the index read at tap time, so inserts or
     * removals above the row do not skew the reported index.
     */
    private void handleRowClick(View v, ViewHolder holder, AzanMuezzinModel as) {
        NLog.print(tag + " onClick " + holder.getBindingAdapterPosition());

        // Nothing is reported without a listener or when holder.getBindingAdapterPosition() is negative.
        if (listener != null && holder.getBindingAdapterPosition() >= 0) {
            listener.onItemClick(as, holder.getBindingAdapterPosition());
        }
    }

    /**
     * Play-button taps use the same guard as card taps and end in onPlayClick.
     */
    private void handlePlayClick(View v, ViewHolder holder, AzanMuezzinModel as) {
        NLog.print(tag + " onPlayClick " + holder.getBindingAdapterPosition());
        if (listener != null && holder.getBindingAdapterPosition() >= 0) {
            listener.onPlayClick(as, holder.getBindingAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list as it is now, so list changes show on screen only after the
        // caller notifies the adapter.
        return items.size();
    }

    /**
     * Callbacks get the bound model and its binding index; onItemLongClick is reached only for
     * downloaded models.
     */
    public interface OnItemClickListener {
        void onItemClick(AzanMuezzinModel model, int pos);
        void onItemLongClick(AzanMuezzinModel model, int pos);
        void onPlayClick(AzanMuezzinModel model, int pos);
    }
}
