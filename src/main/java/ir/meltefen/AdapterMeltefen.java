/*
 * Binds StructureMeltefen items to rows from adapter_meltefen, each holding an image and a delete
 * control. On every bind, the image is loaded through HelperImageLoader or hidden when the URL is
 * null or empty, and the delete control follows the static Meltefen.showDelete flag. Each bind
 * also has HandleOnclick.sendView report the item's tracking id, so a row that is bound again
 * reports again. Image taps go to HandleOnclick.onItemClick, and delete taps remove the row from
 * the local list only.
 */
package ir.meltefen;

import ir.obsanor.ui.customview.ImageLoaderCustomView;

import ir.obsanor.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AdapterMeltefen extends RecyclerView.Adapter<AdapterMeltefen.ViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 until setItems; setItems keeps the caller's list object,
     * so deletions here change that list too.
     */
    private ArrayList<StructureMeltefen> items = new ArrayList<>();
    private Context context;

    public AdapterMeltefen(Context context) {
        this.context = context;
    }

    private void onImageClick(StructureMeltefen item, View view) {
        HandleOnclick.onItemClick(context, item, true);
    }

    /**
     * position is the row's current adapter position, read when the delete view is clicked.
     */
    private void onDeleteClick(int position, View view) {
        // NO_POSITION (-1) comes from a holder with no current row, and ArrayList.remove(-1) would
        // throw.
        if (position == RecyclerView.NO_POSITION) return;
        items.remove(position);
        notifyItemRemoved(position);
        // Rebinding the following rows reruns onBindViewHolder for each of them, sendView
        // included.
        notifyItemRangeChanged(position, items.size());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int itemPosition) {
        StructureMeltefen item = items.get(holder.getBindingAdapterPosition());
        if (!HelperUtil.isNullOrEmpty(item.getImageUrl())) {
            holder.imageView.setVisibility(View.VISIBLE);
            HelperImageLoader.getInstance().loadImage(context, item.getImageUrl(), holder.imageView);
        } else
            holder.imageView.setVisibility(View.GONE);

        // Read from Meltefen's static flag, so every adapter follows the most recent setShowDelete
        // call.
        holder.llAdapterMeltefenDelete.setVisibility(Meltefen.showDelete ? View.VISIBLE : View.GONE);
        holder.imageView.setOnClickListener(view -> onImageClick(item, view));
        // The position is read at click time, not captured at bind, so the clicked row is removed
        // even after earlier deletions shifted the list.
        holder.llAdapterMeltefenDelete.setOnClickListener(view -> onDeleteClick(holder.getBindingAdapterPosition(), view));
        HandleOnclick.sendView(context, item.getTrackingId(), true);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_meltefen, parent, false);
        // viewType is handed on but the holder ignores it; every row uses the same layout.
        return new ViewHolder(v, viewType);
    }

    public void setItems(ArrayList<StructureMeltefen> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageLoaderCustomView imageView;
        LinearLayout llAdapterMeltefenDelete;
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgAdapterMeltefen);
            llAdapterMeltefenDelete = itemView.findViewById(R.id.llAdapterMeltefenDelete);
        }
    }
}
