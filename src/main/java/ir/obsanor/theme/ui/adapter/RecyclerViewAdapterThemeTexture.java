/*
 * Shows texture themes as rounded images and forwards taps to the caller. Each bind looks up the
 * model's textureName as a drawable in the app package. Only when the name resolves does the bind
 * load the image, show the check icon on the theme whose id equals ThemeUtils.getSelectedTheme,
 * and route taps through onItemClicked to the OnItemClickListener. The item size comes from the
 * item_theme_texture layout, since this adapter sets none.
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
import ir.obsanor.ui.customview.RoundedAppCompatImageView;

import java.util.ArrayList;

public class RecyclerViewAdapterThemeTexture extends RecyclerView.Adapter<RecyclerViewAdapterThemeTexture.ViewHolder> {

    /**
     * Entries are cast to ThemeModel on bind, so other element types throw ClassCastException, and
     * null entries bind nothing. getItemCount reads the list's size without a check, so it must
     * not be null.
     */
    private ArrayList items;

    private Activity activity;

    static class ViewHolder extends RecyclerView.ViewHolder {
        FrameLayout flThemeTexture;
        RoundedAppCompatImageView image;
        ThemedAppCompatImageView checkIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            flThemeTexture = itemView.findViewById(R.id.fl_theme_texture);
            image = itemView.findViewById(R.id.image);
            checkIcon = itemView.findViewById(R.id.check_icon);
        }
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        /**
         * position is the holder's binding adapter position when tapped, and itemView is the
         * texture frame.
         */
        void onItemClick(View itemView, int position);
    }

    public RecyclerViewAdapterThemeTexture(Activity context, ArrayList items, OnItemClickListener listener) {

        this.items = items;
        this.listener = listener;
        this.activity = context;

    }

    /**
     * The listener is called only when holder.getBindingAdapterPosition() is not negative. Any other click is only logged.
     */
    private void onItemClicked(ViewHolder viewHolder, View v) {
        NLog.print("RecyclerViewAdapterThemeTexture onClick " + viewHolder.getBindingAdapterPosition());
        if (listener != null && viewHolder.getBindingAdapterPosition() >= 0)
            listener.onItemClick(v, viewHolder.getBindingAdapterPosition());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The index comes from holder.getBindingAdapterPosition(). Indexes past the end of items bind nothing.
        if (items != null && holder.getBindingAdapterPosition() >= 0 && holder.getBindingAdapterPosition() < items.size()) {

            ThemeModel item = (ThemeModel) items.get(holder.getBindingAdapterPosition());
            if (item == null) return;

            // A result of 0 means no drawable of that name exists, and the rest of this bind is
            // skipped.
            int imageId = activity.getResources().getIdentifier(item.getTextureName(), "drawable", activity.getPackageName());
            if (imageId != 0) {

                NHelperView.setImageRes(activity, holder.image, imageId);

                // The selection is read on each bind, so the check icon moves only after the items
                // are rebound.
                String selectedTheme = ThemeUtils.getSelectedTheme(activity);
                NLog.print(selectedTheme + " - " + item.getThemeId());

                holder.checkIcon.setVisibility(
                        (item.getThemeId().equals(selectedTheme)) ? View.VISIBLE : View.GONE
                );

                // Capturing the holder lets onItemClicked read the position at tap time instead of
                // a possibly stale bind position.
                holder.flThemeTexture.setOnClickListener(v -> this.onItemClicked(holder, v));

            }

        }

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.item_theme_texture, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
