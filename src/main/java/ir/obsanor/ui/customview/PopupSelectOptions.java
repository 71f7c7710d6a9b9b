/*
 * Chained setters hold the items, an optional text colour and the listener. show() builds a modal
 * ListPopupWindow 180 dp wide. Its adapter draws each StructureItems as a text row with its icon
 * at the start. A click on a row dismisses the popup first and then calls the listener with the
 * clicked position.
 */
package ir.obsanor.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Drop-down list of options under an anchor view (a "more" icon or a picker text). Picking a
 * row closes the popup and reports the row's index, which is its place in the list given to
 * setItems.
 */
public class PopupSelectOptions {
    private final Context context;
    private final View anchor;
    /**
     * The list starts empty, so show() without setItems gives an empty popup rather than a null
     * list. setItems keeps the caller's list object itself.
     */
    private ArrayList<StructureItems> items = new ArrayList<>();
    /**
     * Boxed so that null can mean no colour set, which leaves the row layout's own colour; the int
     * 0 would be a real colour (transparent).
     */
    private Integer textColor;
    private OnItemSelectedListener listener;

    public PopupSelectOptions(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    public PopupSelectOptions setItems(ArrayList<StructureItems> items) {
        this.items = items;
        return this;
    }

    public PopupSelectOptions setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public PopupSelectOptions setListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        final ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        // Modal, so touches outside close the popup instead of reaching the views beneath it.
        popup.setModal(true);
        // 180 dp in pixels: at density 3.0 this is 540 px.
        popup.setWidth((int) (180 * context.getResources().getDisplayMetrics().density));
        popup.setAdapter(new ArrayAdapter<StructureItems>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The root of simple_list_item_1 is a TextView, which is why this cast holds; the
                // superclass takes care of reusing convertView.
                TextView row = (TextView) super.getView(position, convertView, parent);
                StructureItems item = getItem(position);
                row.setText(item.title);
                // Start placement puts the icon on the right in right-to-left layouts. A null icon
                // leaves a row with text only.
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.icon, null, null, null);
                if (textColor != null)
                    row.setTextColor(textColor);
                return row;
            }
        });
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            if (listener != null)
                listener.onSelected(position);
        });
        popup.show();
    }

    public interface OnItemSelectedListener {
        void onSelected(int index);
    }

    public static class StructureItems {
        public final String title;
        public final Drawable icon;

        public StructureItems(String title, Drawable icon) {
            this.title = title;
            this.icon = icon;
        }

        @Override
        public String toString() {
            // ArrayAdapter falls back to toString for the row text, although getView sets the
            // title itself anyway.
            return title;
        }
    }
}
