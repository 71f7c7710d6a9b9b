/*
 * Binds MenuModel entries into menu rows. A positive id makes a tappable entry with icon and
 * title, and any other id makes a non-tappable row with a divider and title. Taps report the row's
 * binding index to onItemClick, except that ids 14 and 15 are swallowed while TokenManager holds
 * no token. The title color comes from a theme attribute on every bind, so rows follow the current
 * theme when re-bound.
 */
package ir.obsanor.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.divider.MaterialDivider;

import info.bramevik.framework.helper.NHelperString;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.TokenManager;
import ir.obsanor.data.model.MenuModel;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.listeners.AppListener;

import java.util.ArrayList;

public class RecyclerViewAdapterMenu extends RecyclerView.Adapter<RecyclerViewAdapterMenu.ViewHolder> {
    private ArrayList items;
    private Context context;
    private OnItemClickListener listener;

    public RecyclerViewAdapterMenu(Context context, ArrayList items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llAdapter;
        TextView tvRowTitle;
        ImageView imgRowIcon, imgRowNext;
        MaterialDivider divider;

        /**
         * Every viewType performs the same view lookups, since all rows share one layout.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            llAdapter = itemView.findViewById(R.id.llAdapter);
            tvRowTitle = itemView.findViewById(R.id.tvRowTitle);
            imgRowIcon = itemView.findViewById(R.id.imgRowIcon);
            imgRowNext = itemView.findViewById(R.id.imgRowNext);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(2131558452, parent, false);
        return new ViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An out-of-range holder.getBindingAdapterPosition() or a null model leaves the view as last bound.
        if (items != null && holder.getBindingAdapterPosition() >= 0 && holder.getBindingAdapterPosition() < items.size()) {
            MenuModel model = (MenuModel) items.get(holder.getBindingAdapterPosition());
            if (model != null) {

                // For example, id 3 becomes a tappable entry row, while id 0 or -1 becomes a
                // divider row with no click handler.
                if (model.getId() > 0) {
                    holder.divider.setVisibility(View.GONE);
                    holder.imgRowIcon.setVisibility(View.VISIBLE);
                    holder.imgRowNext.setVisibility(View.GONE);
                    // Title, icon and color are set inside a try so that an exception from the
                    // model getters or theme lookup is printed and binding goes on; the click
                    // handler below is still attached.
                    try {
                        holder.tvRowTitle.setText(!TextUtils.isEmpty(model.getTitle()) ? model.getTitle() : "");
                        // With no icon on the model the image view is left untouched and keeps its
                        // current drawable.
                        if (model.getIcon() != null) {
                            holder.imgRowIcon.setImageDrawable(model.getIcon());
                        }
                        holder.tvRowTitle.setTextColor(ThemeUtils.getThemeColor(context, 2130968845));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.llAdapter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clicks are dropped with no listener or a negative holder.getBindingAdapterPosition().
                            if (listener != null && holder.getBindingAdapterPosition() >= 0) {
                                // Items 14 and 15 are ignored while no token is stored
                                if (NHelperString.isNullOrEmpty(TokenManager.getInstance(context).getToken())) {
                                    if (model.getId() == 14 || model.getId() == 15) {
                                        return;
                                    }
                                }
                                // The token is read at tap time rather than at bind time, so a
                                // token stored after binding enables items 14 and 15 without a
                                // re-bind.
                                listener.onItemClick(holder.getBindingAdapterPosition());
                            }
                        }
                    });
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.imgRowIcon.setVisibility(View.GONE);
                    holder.imgRowNext.setVisibility(View.GONE);

                    holder.tvRowTitle.setText(!TextUtils.isEmpty(model.getTitle()) ? model.getTitle() : "");
                    holder.tvRowTitle.setTextColor(ThemeUtils.getThemeColor(context, 2130968845));
                    // Divider rows drop any handler a recycled view carried over from an entry
                    // row, so tapping them reports nothing.
                    holder.llAdapter.setOnClickListener(null);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Adds no methods; the onItemClick(int) used above comes from AppListener.OnClickListener.
     */
    public interface OnItemClickListener extends AppListener.OnClickListener {

    }
}
