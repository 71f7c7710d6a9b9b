/*
 * Feeds StructureMeltefen items into rows with an image and a delete control, loading images
 * through HelperImageLoader and reporting each bind to HandleOnclick.sendView. Image taps call
 * HandleOnclick.onItemClick, and delete taps drop the row from the local list. The delete
 * control's visibility comes from the static Meltefen.showDelete. Row width depends on how many
 * items the adapter holds at the moment a row view is created.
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

/**
 * Same as AdapterMeltefen, except that a missing image shows default_img and rows are narrowed when
 * there is more than one.
 */
public class AdapterMeltefenHorizonal extends RecyclerView.Adapter<AdapterMeltefenHorizonal.ViewHolder> {

    private ArrayList<StructureMeltefen> items = new ArrayList<>();
    private Context context;

    public AdapterMeltefenHorizonal(Context c) {
        context = c;
    }

    private void onImageClick(StructureMeltefen item, View view) {
        HandleOnclick.onItemClick(context, item, true);
    }

    /**
     * Receives the position read at click time; NO_POSITION (-1) means the holder has no current
     * row and would make remove throw.
     */
    private void onDeleteClick(int position, View view) {
        if (position == RecyclerView.NO_POSITION)
            return;
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int itemPosition) {
        StructureMeltefen item = items.get(holder.getBindingAdapterPosition());
        if (!HelperUtil.isNullOrEmpty(item.getImageUrl()))
            HelperImageLoader.getInstance().loadImage(context, item.getImageUrl(), holder.imageView);
        else
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_img));

        // Read from Meltefen's static flag, which is shared by all adapters.
        holder.llAdapterMeltefenDelete.setVisibility(Meltefen.showDelete ? View.VISIBLE : View.GONE);
        holder.imageView.setOnClickListener(view -> onImageClick(item, view));
        holder.llAdapterMeltefenDelete.setOnClickListener(view -> onDeleteClick(holder.getBindingAdapterPosition(), view));
        // Runs on every bind, so a row rebound after a delete or a scroll reports the view again.
        HandleOnclick.sendView(context, item.getTrackingId(), true);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_meltefen, parent, false);
        // getItemCount is read only at creation. A holder made while a single item was present
        // keeps the layout's width after more items arrive, because RecyclerView reuses holders.
        // With two or more items on a 1080-pixel-wide screen, the width becomes (int)(1080 * 0.88)
        // = 950.
        if (getItemCount() > 1){
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.88);
            v.setLayoutParams(layoutParams);
        }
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
