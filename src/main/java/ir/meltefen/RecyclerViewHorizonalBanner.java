/*
 * Horizontal banner strip that auto-scrolls through its items on a timer. setBanners fills the
 * adapter and, for more than one item, starts a Handler loop that moves to the next lower index
 * every intervalMs milliseconds. Detaching from the window cancels the loop.
 */
package ir.meltefen;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RecyclerViewHorizonalBanner extends RecyclerView {


    private AdapterMeltefenHorizonal adapter;
    private Handler handler;
    private Runnable autoScrollTask;
    private int intervalMs = 3000;
    private int currentPosition = 0;

    private void setup(Context context) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        // With reverse layout, index 0 is laid out from the end side, so stepping down from the
        // last index toward 0 moves toward that side.
        layoutManager.setReverseLayout(true);
        setLayoutManager(layoutManager);
        adapter = new AdapterMeltefenHorizonal(context);
        setAdapter(adapter);
        // The no-argument Handler binds to the constructing thread's looper, which must exist for
        // the scroll task to run.
        handler = new Handler();
    }

    private void startAutoScroll() {
        // Removing any earlier task first keeps a single timer loop when setBanners is called
        // again.
        stopAutoScroll();
        autoScrollTask = new Runnable() {
            @Override
            public void run() {
                int itemCount = adapter.getItemCount();
                // An empty adapter ends the loop, since the task is not posted again.
                if (itemCount == 0) return;

                // Counts down from the last index and wraps to the last index below 0. With 3 items the
                // positions go 1, 0, 2, 1, 0 and so on.
                currentPosition--;

                if (currentPosition < 0) currentPosition = itemCount - 1;
                smoothScrollToPosition(currentPosition);
                handler.postDelayed(this, intervalMs);
            }
        };
        handler.postDelayed(autoScrollTask, intervalMs);
    }

    public void stopAutoScroll() {
        if (handler != null && autoScrollTask != null) {
            handler.removeCallbacks(autoScrollTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    public void setBanners(ArrayList<StructureMeltefen> banners) {
        adapter.setItems(banners);
        if (banners.size() > 1) {
            // Starting at the last index means the first tick shows the index one below it. With 0
            // or 1 banners, no timer is started.
            currentPosition = banners.size() - 1;
            startAutoScroll();
        }
    }

    public RecyclerViewHorizonalBanner(@NonNull Context context) {
        super(context);
        setup(context);
    }

    public RecyclerViewHorizonalBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

}
