/*
 * Wraps a ViewPager2 so callers use left-to-right positions when the pager is laid out
 * right-to-left. The direction is read once, in the constructor, and later layout-direction
 * changes are not seen. In RTL, positions passed to setCurrentItemSmooth and those reported by
 * getCurrentItem and by registered callbacks are mirrored as itemCount - position - 1. setAdapter
 * starts an RTL pager on its last internal page, which is logical page 0.
 */
package ir.obsanor.ui.customview;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class RtlViewPager2 {
  private final ViewPager2 viewPager;

  private boolean isRtl;

  public RtlViewPager2(ViewPager2 viewPager2) {
    this.viewPager = viewPager2;
    this.isRtl = ViewCompat.getLayoutDirection(viewPager2) == ViewCompat.LAYOUT_DIRECTION_RTL;
  }

  private int reversePosition(int position) {
    RecyclerView.Adapter adapter = viewPager.getAdapter();
    // With 4 items in RTL, positions 0 and 3 swap. Without an adapter, positions pass through
    // unchanged.
    return adapter != null && isRtl ? adapter.getItemCount() - position - 1 : position;
  }

  public int getCurrentItem() {
    int itemPosition = viewPager.getCurrentItem();
    return reversePosition(itemPosition);
  }

  public void addOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
    viewPager.registerOnPageChangeCallback(new RtlOnPageChangeCallback(callback));
  }

  public void setAdapter(RecyclerView.Adapter adapter) {
    viewPager.setAdapter(adapter);
    // The adapter must not be null here, because its item count is read.
    if (isRtl && adapter.getItemCount() > 0)
    viewPager.setCurrentItem(adapter.getItemCount() - 1, false);
  }

  public void setCurrentItem(int item) {
    // The one-argument form always scrolls smoothly.
    setCurrentItemSmooth(item, true);
  }

  public void setCurrentItemSmooth(int item, boolean smoothScroll){
    int reversedItem = reversePosition(item);
    viewPager.setCurrentItem(reversedItem, smoothScroll);
  }


  private class RtlOnPageChangeCallback extends ViewPager2.OnPageChangeCallback {
    private final ViewPager2.OnPageChangeCallback delegate;

    public RtlOnPageChangeCallback(ViewPager2.OnPageChangeCallback delegate) {
      this.delegate = delegate;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      delegate.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // Only the position is mirrored; the offset and pixel values are forwarded as received.
      position = reversePosition(position);
      delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
      position = reversePosition(position);
      delegate.onPageSelected(position);
    }
  }
}
