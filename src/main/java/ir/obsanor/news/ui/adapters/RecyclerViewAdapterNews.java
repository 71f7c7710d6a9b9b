/*
 * Binds a list of NewsModel items to cards built from the adapter_news layout, one card per item.
 * Each bind fills the title, description, Persian short date, view count and image, shows an
 * unread marker when the item's read flag is false, and may request banners into the card's
 * bannerView. Card taps and share taps go to the OnItemClickListener with the holder's current
 * adapter position, so the caller looks the item up in the same list it passed in.
 */
package ir.obsanor.news.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.card.MaterialCardView;

import info.bramevik.framework.helper.NHelperNetwork;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NLog;

import ir.meltefen.HelperImageLoader;
import ir.meltefen.Meltefen;
import ir.meltefen.MeltefenListener;
import ir.meltefen.RecyclerViewBanner;
import ir.obsanor.R;
import ir.obsanor.data.api.preferences.AccountExpireManager;
import ir.obsanor.data.api.preferences.TokenManager;
import ir.obsanor.news.data.model.NewsModel;
import ir.obsanor.ui.customview.ImageLoaderCustomView;
import ir.obsanor.ui.listeners.AppListener;
import ir.obsanor.utils.device.NeoId;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.ArrayList;

public class RecyclerViewAdapterNews extends RecyclerView.Adapter<RecyclerViewAdapterNews.ViewHolder> {

    /**
     * Stored by reference, not copied, and every element must be a NewsModel because
     * onBindViewHolder casts to it. After changing this list, the caller must notify the adapter.
     */
    private ArrayList items;
    private OnItemClickListener listener;
    private Activity activity;

    /**
     * Nothing here is checked for null: a null listener makes taps do nothing, and a null items
     * list gives zero rows.
     */
    public RecyclerViewAdapterNews(Activity activity, ArrayList items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Adds share taps to the item-click callback; both callbacks receive the adapter position, not
     * the item.
     */
    public interface OnItemClickListener extends AppListener.OnClickListener {
        void onShareClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        MaterialCardView cardView;
        ImageLoaderCustomView imgAdapterNews;
        View vwAdapterNewsUnreaded;
        TextView tvAdapterNewsTitle, tvAdapterNewsDesc, tvAdapterNewsDate, tvAdapterNewsView;
        ImageView imgAdapterNewsShare;
        RecyclerViewBanner bannerView;

        /**
         * Looks up every child view of the adapter_news layout once, so binds reuse these
         * references instead of searching the view tree again.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            cardView = itemView.findViewById(R.id.adapter_news_cardView);
            imgAdapterNews = itemView.findViewById(R.id.adapter_news_imgView);
            vwAdapterNewsUnreaded = itemView.findViewById(R.id.adapter_news_vwUnreded);
            tvAdapterNewsTitle = itemView.findViewById(R.id.adapter_news_tvTitle);
            tvAdapterNewsDesc = itemView.findViewById(R.id.adapter_news_tvDesc);
            imgAdapterNewsShare = itemView.findViewById(R.id.adapter_news_imgView_share);
            tvAdapterNewsDate = itemView.findViewById(R.id.adapter_news_tvDateSt);
            tvAdapterNewsView = itemView.findViewById(R.id.adapter_news_tvView);
            bannerView = itemView.findViewById(R.id.adapter_banner);
        }
    }

    /**
     * Requests banners only when connected, and only when there is no token or the account has
     * expired.
     */
    private void loadBanner(final ViewHolder holder) {
        // Hidden until onSuccess delivers a non-empty list, so a reused holder shows no stale
        // banner while loading or offline.
        holder.bannerView.setVisibility(View.GONE);
        if (!NHelperNetwork.isConnected(activity)) {
            return;
        }

        if (NHelperString.isNullOrEmpty(TokenManager.getInstance(activity).getToken()) ||
                AccountExpireManager.getInstance(activity).isExpired()) {

            // Each qualifying bind builds a new request with the id from NeoId.getId(false);
            // logging follows NLog.enabled, and results arrive through the listener below.
            Meltefen banner = new Meltefen(activity,
                    new NeoId(activity).getId(false)
            );
            banner.setEnabled(NLog.enabled)
                    .setShowDelete(false)
                    .setListener(new MeltefenListener() {

                        @Override
                        public void onSuccess(ArrayList mapBanner) {
                            // A null or empty result keeps the banner hidden, the same as onError.
                            if (mapBanner != null && !mapBanner.isEmpty()) {
                                holder.bannerView.setBanners(mapBanner);
                                holder.bannerView.setVisibility(View.VISIBLE);
                            } else {
                                holder.bannerView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(String message) {
                            NLog.print("Error TYPE_BANNER_B " + message);
                            holder.bannerView.setVisibility(View.GONE);
                        }
                    })
                    .loadAds( 2, 1);
        }

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Checks holder.getBindingAdapterPosition() against the list size before get, so an out-of-range value returns
        // instead of throwing.
        if (items == null || holder.getBindingAdapterPosition() < 0 || holder.getBindingAdapterPosition() >= items.size()) {
            return;
        }
        NewsModel item = (NewsModel) items.get(holder.getBindingAdapterPosition());
        if (item == null) {
            return;
        }
        // Title and description go through ellipsize with limits of 30 and 80.
        holder.tvAdapterNewsTitle.setText(NHelperString.ellipsize(item.getTitle(), 30));
        holder.tvAdapterNewsDesc.setText(NHelperString.ellipsize(item.getDesc(), 80));

        // dateStart is treated as seconds and scaled to milliseconds. The 1000L makes the product
        // a long, since 1,700,000,000 * 1000 would overflow int.
        PersianCalendar c = new PersianCalendar(item.getDateStart() * 1000L);
        holder.tvAdapterNewsDate.setText(c.getPersianShortDate());
        holder.tvAdapterNewsView.setText(activity.getResources().getString(R.string.adapter_news_views,
                String.valueOf(item.getView())));

        // A non-empty image URL is passed to HelperImageLoader with the custom view as its target;
        // otherwise the placeholder drawable is shown.
        if (!NHelperString.isNullOrEmpty(item.getImg())) {
            HelperImageLoader.getInstance().loadImage(activity, item.getImg(), holder.imgAdapterNews);
        } else {
            // A reused row drops the previous item's picture, and a load of it still on its way.
            Glide.with(activity).clear(holder.imgAdapterNews.getImgPicture());
            holder.imgAdapterNews.setImageResource(R.drawable.ic_no_image);
        }
        // Banners are requested only at positions 1, 5 and 12. Other positions hide bannerView,
        // so a holder reused from one of these shows no banner.
        if(position==1||position==5||position==12) {
            loadBanner(holder);
        } else {
            holder.bannerView.setVisibility(View.GONE);
        }
        // Visible exactly when the item's read flag is false, and hidden otherwise, so a recycled
        // card loses a stale marker.
        holder.vwAdapterNewsUnreaded.setVisibility(item.getRead() ? View.GONE : View.VISIBLE);

        // Listeners are set again on every bind and read holder.getBindingAdapterPosition() at click time rather than the
        // bind-time position. A negative value is ignored.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.getBindingAdapterPosition() >= 0) {
                    RecyclerViewAdapterNews.this.listener.onItemClick(holder.getBindingAdapterPosition());
                }
            }
        });
        holder.imgAdapterNewsShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.getBindingAdapterPosition() >= 0) {
                    RecyclerViewAdapterNews.this.listener.onShareClick(holder.getBindingAdapterPosition());
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot must be false: RecyclerView attaches the view itself and throws if the view
        // already has a parent.
        View view = inflater.inflate(R.layout.adapter_news, parent, false);
        return new ViewHolder(view, viewType);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, matching the null guard in onBindViewHolder.
        return items == null ? 0 : items.size();
    }


}
