/*
 * Vertical RecyclerView that creates its own AdapterMeltefen in each constructor, so callers only
 * supply banner items through setBanners.
 */
package ir.meltefen;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerViewBanner extends RecyclerView{

    private AdapterMeltefen adapter;

    private void setup(Context context) {
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new AdapterMeltefen(context);
        setAdapter(adapter);
    }

    /**
     * Replaces the adapter's items; callable right after construction because both constructors
     * run setup, which creates the adapter.
     */
    public void setBanners(ArrayList<StructureMeltefen> banners) {
        adapter.setItems(banners);
    }

    public RecyclerViewBanner(@NonNull Context context) {
        super(context);
        setup(context);
    }

    public RecyclerViewBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

}
