/*
 * Loads an image URL into an ImageLoaderCustomView with Glide, through one shared instance that
 * holds no state and is created on first use. loadImage puts the view into its loading state and
 * picks GIF or ordinary decoding from the URL's ending. Both listeners switch the view back with
 * showImage whether the load succeeds or fails. loadWithGlide applies a default_img placeholder,
 * center crop and a cross-fade.
 */
package ir.meltefen;

import ir.obsanor.ui.customview.ImageLoaderCustomView;

import ir.obsanor.R;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class HelperImageLoader {
    private static HelperImageLoader instance;

    private HelperImageLoader() {
    }

    /**
     * synchronized makes concurrent first calls share one instance instead of each building its
     * own.
     */
    public static synchronized HelperImageLoader getInstance() {
        if (instance == null)
            instance = new HelperImageLoader();
        return instance;
    }

    private BaseRequestOptions getDefaultOptions() {
        RequestOptions defaultOptions = new RequestOptions();

        defaultOptions = (RequestOptions) defaultOptions.placeholder(R.drawable.default_img);

        return defaultOptions.centerCrop();
    }

    public void loadImage(final Context sender, final String url, final ImageLoaderCustomView img) {
        img.showLoading();
        final HelperImageLoader loader = this;
        // The match is case-insensitive on the whole string: "a.GIF" takes the GIF path, but
        // "a.gif?v=2" does not, because of the query. url must be non-null; the adapters check
        // isNullOrEmpty before calling.
        if (!url.toLowerCase().endsWith(".gif")) {
            loader.loadWithGlide(sender, url, img, false, new RequestListener<Object>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                    img.showImage();
                    // Returning false lets Glide go on to set the result into the target; the
                    // listener only adds the showImage call.
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    img.showImage();
                    return false;
                }
            });
            return;
        }
        loader.loadWithGlide(sender, url, img, true, new RequestListener<Object>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                img.showImage();
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                img.showImage();
                return false;
            }
        });
    }

    /**
     * The two branches differ only in the first call after Glide.with, chosen by isGif. Both use the
     * same default options and listener.
     */
    private void loadWithGlide(Context sender, final String url, ImageLoaderCustomView img, boolean isGif, RequestListener listener) {
        BaseRequestOptions options = getDefaultOptions();
        if (isGif) {
            Glide.with(sender)
                    .asGif()
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .load(url)
                    .listener(listener)
                    .into(img.getImgPicture());
        } else {
            Glide.with(sender)
                    .asDrawable()
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .load(url)
                    .listener(listener)
                    .into(img.getImgPicture());
        }
    }

}
