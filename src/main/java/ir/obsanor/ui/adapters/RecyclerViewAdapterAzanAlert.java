/*
 * Binds azan alert models into card rows for a RecyclerView and forwards card taps, card long
 * presses and play-button taps to an OnItemClickListener, together with the row's current binding
 * index. Two adapter-held indices, focusPosition and selectedPosition, change only which icons are
 * drawn; their setters refresh both the old and the new row so the marker moves in one step.
 * Downloaded items show the play button and a title drawable and hide the badge, while other items
 * show only the badge. The caller owns the list and the adapter keeps a reference to it rather
 * than a copy.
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
import ir.obsanor.data.model.AzanAlertModel;
import ir.obsanor.theme.ui.customView.ThemedAppCompatImageView;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;

import java.util.ArrayList;

public class RecyclerViewAdapterAzanAlert extends RecyclerView.Adapter<RecyclerViewAdapterAzanAlert.ViewHolder> {
    private final String tag = "RecyclerViewAdapterMuezzin";
    /**
     * Caller-owned list of AzanAlertModel objects, read by index and cast on each bind;
     * getItemCount returns its size.
     */
    private ArrayList items;
    private Activity activity;
    private OnItemClickListener listener;

    /**
     * Row whose play button gets the alternate icon; -1 means no row has it.
     */
    private int focusPosition = -1;
    /**
     * Row whose downloaded item gets the selected title drawable; -1 means none.
     */
    private int selectedPosition = -1;

    public RecyclerViewAdapterAzanAlert(Activity activity, ArrayList items, OnItemClickListener listener) {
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
     * Moves the focus marker. For example, going from 2 to 5 re-binds row 2 with the normal play
     * icon and row 5 with the alternate one, and passing -1 only re-binds the old row.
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
     * Same refresh pattern as setFocusPosition, applied to the selected title drawable; the log
     * lines record both indices.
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
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(2131558453, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows whose holder.getBindingAdapterPosition() index falls outside the list, or whose model is null, keep
        // whatever was bound to the view before.
        if (items != null && holder.getBindingAdapterPosition() >= 0 && holder.getBindingAdapterPosition() < items.size()) {
            // The model is fetched by binding position, while the selected and focus checks below
            // compare against the position argument.
            AzanAlertModel model = (AzanAlertModel) items.get(holder.getBindingAdapterPosition());
            if (model != null) {
                holder.titleText.setText(model.getName());
                // File size and duration are passed as format arguments to string resources held
                // by the activity.
                holder.subtitleText.setText(activity.getString(2131886519, model.getFileSize()));
                holder.detailText.setText(activity.getString(2131886518, model.getDuration()));
                holder.badgeIcon.setVisibility(model.isDownloaded() ? View.GONE : View.VISIBLE);
                if (model.isDownloaded()) {
                    // With selectedPosition 3, a downloaded item at row 3 gets the selected title
                    // drawable and every other downloaded row gets the unselected one; both
                    // branches set the drawable, which matters because views are recycled across
                    // items.
                    int icon = position == selectedPosition ? 2131231253 : 2131231252;
                    holder.titleText.setCustomDrawable(activity, icon, 0);
                } else {
                    holder.titleText.setCustomDrawable(activity, 0, 0);
                }
                // Only the row equal to focusPosition gets the alternate icon; the icon is set
                // even when the button is hidden on the next line.
                holder.playButtonIcon.setImageDrawable(
                        activity,
                        position != focusPosition ? 2131231241 : 2131231239
                );
                holder.playButtonIcon.setVisibility(model.isDownloaded() ? View.VISIBLE : View.GONE);

                // Listeners are reattached on every bind and capture this row's model. The index
                // passed on is read from holder.getBindingAdapterPosition() at click time.
                holder.card.setOnClickListener(view -> handleRowClick(view, holder, model));
                holder.card.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        NLog.print(tag + " onLongClick " + holder.getBindingAdapterPosition());

                        // A long press also requires the item to be downloaded, unlike a plain
                        // card tap.
                        if (listener != null && holder.getBindingAdapterPosition() >= 0 && model.isDownloaded()) {
                            listener.onItemLongClick(model, holder.getBindingAdapterPosition());
                            return true;
                        }

                        // A long press that reached no listener is reported as unhandled, so the
                        // normal click still fires on release.
                        return false;
                    }
                });
                holder.playButtonIcon.setOnClickListener(view -> handlePlayClick(view, holder, model));
            }
        }
    }

    /**
     * Reports a card tap with the model captured at bind time and the index current at tap time,
     * so the index stays right even after rows above have moved.
     */
    private void handleRowClick(View v, ViewHolder holder, AzanAlertModel as) {
        NLog.print(tag + " onClick " + holder.getBindingAdapterPosition());

        // Clicks are dropped when no listener is set or holder.getBindingAdapterPosition() is negative.
        if (listener != null && holder.getBindingAdapterPosition() >= 0) {
            listener.onItemClick(as, holder.getBindingAdapterPosition());
        }
    }

    /**
     * Play taps pass the same listener and index check as card taps and go to onPlayClick.
     */
    private void handlePlayClick(View v, ViewHolder holder, AzanAlertModel as) {
        NLog.print(tag + " onPlayClick " + holder.getBindingAdapterPosition());
        if (listener != null && holder.getBindingAdapterPosition() >= 0) {
            listener.onPlayClick(as, holder.getBindingAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        // Reads the caller's list directly, so additions or removals appear only after the caller
        // notifies the adapter.
        return items.size();
    }

    /**
     * Each callback receives the bound model and the row's binding index; onItemLongClick fires
     * only for downloaded items.
     */
    public interface OnItemClickListener {
        void onItemClick(AzanAlertModel model, int pos);

        void onItemLongClick(AzanAlertModel model, int pos);

        void onPlayClick(AzanAlertModel model, int pos);
    }
}
