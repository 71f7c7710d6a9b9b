/*
 * A frame that holds one image view and a loading spinner, inflated once, and switches between a
 * loading state and an image state. showLoading hides the image and shows the spinner. showImage
 * and the setImage methods do the opposite. XML attributes can give a starting drawable and the
 * spinner colour. Each state method catches and prints exceptions instead of throwing.
 */
package ir.obsanor.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.ybq.android.spinkit.SpinKitView;

import ir.obsanor.R;

public class ImageLoaderCustomView extends FrameLayout
{
    private final Context context;
    private final int loadingColor;
    private View root;

    private ImageView imgPicture;
    private SpinKitView loader;
    /**
     * Chains to the three-argument constructor, which already inflates. The root == null guard
     * turns this second initView call into a no-op.
     */
    public ImageLoaderCustomView(@NonNull Context context) {
        this(context, null);
        initView(context);
    }

    public ImageLoaderCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        initView(context);
    }
    private void initView(Context context)
    {
        // Keeps repeated calls from the chained constructors from adding a second copy of the
        // layout.
        if(root==null)
        {
            // With a null parent the attach flag has no effect, so the inflated view is added by
            // addView below.
            root = LayoutInflater.from(context).inflate(R.layout.view_image_loader, null, true);
            //Inflate the layout of your view here

            imgPicture=root.findViewById(R.id.img_picture);
            loader = root.findViewById(R.id.loader);

            this.addView(root);
        }
    }


    public ImageLoaderCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        initView(context);

        // Reads the styleable by index. A missing drawable leaves the image that the layout
        // defines.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ImageLoader,defStyleAttr, 0);
        try{
            Drawable drawable = attributes.getDrawable(1);
            if (drawable != null)
                imgPicture.setImageDrawable(drawable);
        }catch (Exception e){
        }
        // With no colour attribute, the spinner uses msclr_s500.
        loadingColor=attributes.getColor(0,context.getResources().getColor(R.color.msclr_s500));
        loader.setColor(loadingColor);

        // Recycled only after both reads, because the TypedArray must not be used once recycled.
        attributes.recycle();
    }

    public void showImage()
    {
        try
        {
            loader.setVisibility(GONE);
            imgPicture.setVisibility(VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Uses INVISIBLE so the image keeps its space. It also resets the image to the placeholder so
     * an old picture does not show when the image becomes visible again.
     */
    public void showLoading(){
        try
        {
            imgPicture.setVisibility(INVISIBLE);
            imgPicture.setImageResource(R.drawable.ic_no_image);
            loader.setVisibility(VISIBLE);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    public ImageView getImgPicture(){
        return imgPicture;
    }
    /**
     * Hides the spinner and shows the image before setting it, so loading a picture also ends the
     * loading state.
     */
    public void setImageDrawable(Drawable drawable)
    {
        try
        {
            loader.setVisibility(GONE);
            imgPicture.setVisibility(VISIBLE);
            imgPicture.setImageDrawable(drawable);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void setImageResource(int resId)
    {
        try
        {
            loader.setVisibility(GONE);
            imgPicture.setVisibility(VISIBLE);
            imgPicture.setImageResource(resId);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Writes the sizes straight into the image view's current layout params, in pixels. If it has
     * no params, the exception is caught and printed.
     */
    public void setPictureSize(int width, int height){
        try{
            this.imgPicture.getLayoutParams().width = width;
            this.imgPicture.getLayoutParams().height = height;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
