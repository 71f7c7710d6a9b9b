/*
 * Inflates a layout that shows a price next to its unit, then applies optional XML attributes.
 * Every constructor goes through initViews, which attaches the layout to this LinearLayout, looks
 * up both TextViews and reads the styleable values. The public setters later change the same two
 * TextViews and return silently if a lookup gave null.
 */
package ir.obsanor.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.bramevik.framework.helper.NHelperNumber;

import ir.obsanor.R;

public class CViewPriceUnit extends LinearLayout {

    private TextView tvPrice;
    private TextView tvPriceUnit;

    public CViewPriceUnit(Context context) {
        super(context);
        initViews(context, null);
    }

    public CViewPriceUnit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CViewPriceUnit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.c_view_price_unit, this, true);
        tvPrice = findViewById(R.id.tv_price);
        tvPriceUnit = findViewById(R.id.tv_price_unit);

        if (attrs != null) {
            // Attributes are read by index into the ViewPriceUnit styleable array: 0 is price
            // text, 1 color, 2 price size and 3 unit text. The TypedArray is recycled in finally
            // even if a read throws.
            final TypedArray attributeValues = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewPriceUnit, 0, 0);
            try {
                final String value = attributeValues.getString(0);
                final String unit = attributeValues.getString(3);

                if (value != null)
                    setText(value);

                if (unit != null)
                    setUnitText(unit);

                // Unlike the two texts, size and color are always applied; without the attribute,
                // the textSize16 dimension and appMainTextColor are used.
                setPriceSize(attributeValues.getDimension(2, getResources().getDimension(R.dimen.textSize16)));
                setTextColor(attributeValues.getColor(1, getResources().getColor(R.color.appMainTextColor)));

            } finally {
                attributeValues.recycle();
            }
        }
    }


    //region setter
    private boolean isViewNull(TextView v) {
        return v == null;
    }

    /**
     * The value is taken as pixels, which matches the pixel value getDimension returns in
     * initViews.
     */
    public void setPriceSize(float dimension) {
        if (isViewNull(tvPrice)) return;
        tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension);
    }


    public void setText(String txtValue) {
        if (isViewNull(tvPrice)) return;
        tvPrice.setText(txtValue);
    }

    /**
     * The numeric overloads format the value through NHelperNumber instead of showing its plain
     * decimal string.
     */
    public void setText(int value) {
        if (isViewNull(tvPrice)) return;
        tvPrice.setText(NHelperNumber.formatInt(value));
    }

    public void setText(long value) {
        if (isViewNull(tvPrice)) return;
        tvPrice.setText(NHelperNumber.formatLong(value));
    }

    public void setTextColor(int color) {
        if (!isViewNull(tvPrice))
            tvPrice.setTextColor(color);

        if (!isViewNull(tvPriceUnit))
            tvPriceUnit.setTextColor(color);
    }

    public void setUnitText(String txtValue) {
        if (isViewNull(tvPriceUnit)) return;
        tvPriceUnit.setText(txtValue);
    }

    //endregion

}
