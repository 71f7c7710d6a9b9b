/*
 * Loads an image URL into an ImageLoaderCustomView with Glide and shows the view's loading state
 * until the request ends. displayImage picks GIF decoding when the URL ends in ".gif" in any case,
 * then loadImage builds a single Glide request with an error drawable, center crop and a
 * cross-fade. One lazily created instance serves all callers, and it keeps no per-request state.
 */
package ir.obsanor.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import info.bramevik.framework.helper.NLog;

import ir.obsanor.ui.customview.ImageLoaderCustomView;

public class HelperImageLoader {
    /**
     * Created on the first getInstance call; the synchronized accessor keeps two threads from each
     * creating one.
     */
    private static HelperImageLoader instance;

    private HelperImageLoader() {
    }

    public static synchronized HelperImageLoader getInstance() {
        if (instance == null) {
            instance = new HelperImageLoader();
        }
        return instance;
    }

    public void displayImage(Context context, String imageUrl, ImageLoaderCustomView imageLoaderCustomView) {
        // The loading state starts before the request, and both listener callbacks switch back
        // with showImage, so the view leaves it whether the load succeeds or fails.
        imageLoaderCustomView.showLoading();
        // Only the suffix is checked, so a URL with a query string after ".gif" loads as a plain
        // drawable. A null imageUrl throws NullPointerException here, after showLoading.
        boolean isGif = imageUrl.toLowerCase().endsWith(".gif");

        loadImage(context, imageUrl, imageLoaderCustomView, isGif, new RequestListener<Object>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                imageLoaderCustomView.showImage();
                // Returning false lets Glide go on and place the error drawable on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                imageLoaderCustomView.showImage();
                // Returning false lets Glide set the loaded resource on the target itself.
                return false;
            }
        });

    }

    /**
     * Built fresh for each request. The error resource is shown on failure, and centerCrop fills
     * the view and crops what overflows.
     */
    private BaseRequestOptions createRequestOptions() {
        return new RequestOptions()
                .error(2131231182)
                .centerCrop();
    }

    /**
     * The branches differ only in the builder taken after Glide.with(context). Options, transition,
     * URL, listener and target are the same.
     */
    private void loadImage(Context context, String imageUrl, ImageLoaderCustomView imageLoaderCustomView, boolean isGif, RequestListener requestListener) {
        NLog.print(imageUrl);
        BaseRequestOptions requestOptions = createRequestOptions();
        if (isGif) {
            Glide.with(context)
                    .asGif()
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .load(imageUrl)
                    .listener(requestListener)
                    .into(imageLoaderCustomView.getImgPicture());
        } else {
            Glide.with(context)
                    .asDrawable()
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .load(imageUrl)
                    .listener(requestListener)
                    .into(imageLoaderCustomView.getImgPicture());
        }
    }

}
