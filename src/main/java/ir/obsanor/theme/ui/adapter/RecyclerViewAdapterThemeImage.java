/*
 * Shows image themes as tall thumbnails and forwards taps to the caller. The constructor sizes
 * every thumbnail once from the display width, and each bind applies that size to the frame. Each
 * bind then looks up the model's imageName as a drawable in the app package. When it is found, the
 * bind loads it, shows the check icon on the theme whose id matches ThemeUtils.getSelectedTheme,
 * and wires the tap to onItemClicked, which calls the OnItemClickListener.
 */
package ir.obsanor.theme.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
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
import ir.obsanor.ui.customview.RoundedAppCompatImageView;

import java.util.ArrayList;

public class RecyclerViewAdapterThemeImage extends RecyclerView.Adapter<RecyclerViewAdapterThemeImage.ViewHolder> {

    private ArrayList items;

    /**
     * Side length in pixels shared by every item: a third of the display width minus 20. It is
     * measured once in the constructor, so later width changes, such as rotation, are not picked
     * up by this adapter instance.
     */
    private int thumbnailSize;
    private Activity activity;

    static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout flThemeImage;
        RoundedAppCompatImageView image;
        ThemedAppCompatImageView checkIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            this.flThemeImage = itemView.findViewById(R.id.fl_theme_image);
            this.image = itemView.findViewById(R.id.image);
            this.checkIcon = itemView.findViewById(R.id.check_icon);
        }
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public RecyclerViewAdapterThemeImage(Activity context, ArrayList items, OnItemClickListener listener) {

        this.items = items;
        this.listener = listener;
        this.activity = context;

        Display display = activity.getWindowManager().getDefaultDisplay();
        // Example: a display 1080 pixels wide gives 1080 / 3 - 20 = 340, so each frame is 340 wide
        // and 680 tall.
        thumbnailSize = (int) display.getWidth() / 3 - 20;

    }

    private void onItemClicked(ViewHolder viewHolder, View v) {
        NLog.print("RecyclerViewAdapterThemeTexture onClick " + viewHolder.getBindingAdapterPosition());
        // Only a non-negative binding position reaches the listener. RecyclerView reports
        // NO_POSITION (-1) for a holder whose item was removed or is waiting for an update.
        if (listener != null && viewHolder.getBindingAdapterPosition() >= 0)
            listener.onItemClick(v, viewHolder.getBindingAdapterPosition());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The index comes from holder.getBindingAdapterPosition(). Indexes past the end of items bind nothing.
        if (items != null && holder.getBindingAdapterPosition() >= 0 && holder.getBindingAdapterPosition() < items.size()) {

            ThemeModel item = (ThemeModel) items.get(holder.getBindingAdapterPosition());
            if (item == null) return;

            ViewGroup.LayoutParams layoutParams = holder.flThemeImage.getLayoutParams();
            layoutParams.width = thumbnailSize;
            // Height is always twice the width, giving each thumbnail a 1:2 shape.
            layoutParams.height = thumbnailSize * 2;
            holder.flThemeImage.setLayoutParams(layoutParams);

            // getIdentifier returns 0 when no drawable has that name. In that case the image,
            // check icon and click listener of this holder are not set in this bind.
            int imageId = activity.getResources().getIdentifier(item.getImageName(), "drawable", activity.getPackageName());
            if (imageId != 0) {

                NHelperView.setImageRes(activity, holder.image, imageId);

                String selectedTheme = ThemeUtils.getSelectedTheme(activity);
                holder.checkIcon.setVisibility(
                        (item.getThemeId().equals(selectedTheme)) ? View.VISIBLE : View.GONE
                );

                holder.flThemeImage.setOnClickListener(v -> this.onItemClicked(holder, v));

            }

        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.item_theme_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
