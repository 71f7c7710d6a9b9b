/*
 * Makes a ViewPager show its pages in reverse order when the layout direction is right-to-left,
 * while callers keep using left-to-right positions. setAdapter wraps the given adapter in
 * ReversingAdapter. Added page-change listeners are wrapped in ReversingOnPageChangeListener and
 * recorded in listenerMap, so removal can find the wrapper. While rtlReversed is 1, every position
 * passing between callers and the base pager is mirrored as count - position - 1.
 * onRtlPropertiesChanged updates that flag and keeps the caller's page, SavedState carries the
 * flag across instance state, and onMeasure lets the pager take its tallest child's height when
 * its own height is unspecified.
 */
package ir.obsanor.ui.customview;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

public class RtlViewPager extends ViewPager {
  /**
   * Maps each listener passed to addOnPageChangeListener to the wrapper the base pager actually
   * holds, so removeOnPageChangeListener can unregister that wrapper.
   */
  private final HashMap listenerMap = new HashMap();

  /**
   * 1 for right-to-left and 0 otherwise; it is written only by onRtlPropertiesChanged and
   * onRestoreInstanceState.
   */
  private int rtlReversed = 0;

  public RtlViewPager(Context context) {
    super(context);
  }

  private boolean isRtl() {
    return this.rtlReversed == 1 ? true : false;
  }

  public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    // A listener that was never added here has no map entry, so nothing is removed.
    RtlViewPager.ReversingOnPageChangeListener delegate = (RtlViewPager.ReversingOnPageChangeListener)this.listenerMap.remove(listener);
    if (delegate != null)
      super.removeOnPageChangeListener(delegate);
  }

  public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    RtlViewPager.ReversingOnPageChangeListener delegate = new RtlViewPager.ReversingOnPageChangeListener(listener);
    this.listenerMap.put(listener, delegate);
    super.addOnPageChangeListener(delegate);
  }

  public PagerAdapter getAdapter() {
    // setAdapter wraps every non-null adapter in ReversingAdapter, so the cast holds, and callers
    // get back the adapter they set rather than the wrapper.
    RtlViewPager.ReversingAdapter adapter = (RtlViewPager.ReversingAdapter)super.getAdapter();
    return adapter == null ? null : adapter.getDelegate();
  }

  public int getCurrentItem() {
    int current = super.getCurrentItem();
    PagerAdapter adapter = super.getAdapter();
    // Converts the internal index to the caller's index: with 5 pages in RTL, internal item 4 is
    // reported as 5 - 4 - 1 = 0.
    return adapter != null && this.isRtl() ? adapter.getCount() - current - 1 : current;
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int tallestHeight;
    View view;
    int childHeight;
    // With UNSPECIFIED, the height becomes that of the tallest child and is passed on as EXACTLY.
    if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
      tallestHeight = 0;
      for(int i = 0; i < this.getChildCount(); ++i) {
        view = this.getChildAt(i);
        // Each child is measured with unlimited height so that it reports its natural height.
        view.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        childHeight = view.getMeasuredHeight();
        if (childHeight > tallestHeight)
          tallestHeight = childHeight;
      }

      // For example, children 120 and 300 pixels tall give the base measure an exact height of
      // 300.
      heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(tallestHeight, View.MeasureSpec.EXACTLY);
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public void onRestoreInstanceState(Parcelable state) {
    // A state not built by onSaveInstanceState here goes straight to the base class and leaves the
    // direction flag unchanged.
    if (!(state instanceof RtlViewPager.SavedState)) {
      super.onRestoreInstanceState(state);
    } else {
      RtlViewPager.SavedState savedState = (RtlViewPager.SavedState)state;
      // The flag is restored before the base state, so later position mapping uses the direction
      // the state was saved in.
      this.rtlReversed = savedState.isRtl;
      super.onRestoreInstanceState(savedState.superState);
    }
  }

  public void onRtlPropertiesChanged(int layoutDirection) {
    super.onRtlPropertiesChanged(layoutDirection);
    // 1 is View.LAYOUT_DIRECTION_RTL.
    int rtlReversed = layoutDirection == 1 ? 1 : 0;
    if (rtlReversed != this.rtlReversed) {
      PagerAdapter adapter = super.getAdapter();
      // The caller-facing item is read while the old flag is still set, so the same logical page
      // can be shown after the flip.
      int current = adapter == null ? 0 : this.getCurrentItem();
      this.rtlReversed = rtlReversed;
      if (adapter != null) {
        // This makes the base pager ask getItemPosition again, now under the new direction.
        // setCurrentItem then maps the saved logical item with the new flag: with 5 pages, logical
        // item 1 is internal 1 in LTR and internal 3 in RTL.
        adapter.notifyDataSetChanged();
        this.setCurrentItem(current);
      }

    }
  }

  public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    return new RtlViewPager.SavedState(superState, this.rtlReversed);
  }

  public void setAdapter(PagerAdapter adapter) {
    // Once wrapped, every position the base pager hands to the adapter is mirrored in RTL.
    if (adapter != null)
      adapter = new ReversingAdapter(adapter);

    super.setAdapter(adapter);
    // Item 0 is the caller's first page, which in RTL maps to the last internal index.
    this.setCurrentItem(0);
  }

  public void setCurrentItem(int item, boolean smoothScroll) {
    PagerAdapter adapter = super.getAdapter();
    // Maps a caller position to an internal one: with 5 pages in RTL, item 0 becomes internal 4.
    // With no adapter, the item passes through unchanged.
    int reversedItem = adapter != null && this.isRtl() ? adapter.getCount() - item - 1 : item;
    super.setCurrentItem(reversedItem, smoothScroll);
  }

  @Deprecated
  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    // This wrapper is not recorded in listenerMap, so removeOnPageChangeListener does not find it.
    super.setOnPageChangeListener(new ReversingOnPageChangeListener(listener));
  }

  public RtlViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setCurrentItem(int item) {
    PagerAdapter adapter = super.getAdapter();
    int reversedItem = adapter != null && this.isRtl() ? adapter.getCount() - item - 1 : item;
    super.setCurrentItem(reversedItem);
  }

  /**
   * Carries the base pager's state plus the rtlReversed flag. The CREATOR reads the fields in the
   * same order that writeToParcel writes them.
   */
  public static class SavedState implements Parcelable {
    public static final ClassLoaderCreator<RtlViewPager.SavedState> CREATOR = new ClassLoaderCreator<RtlViewPager.SavedState>() {
      public RtlViewPager.SavedState createFromParcel(Parcel parcel) {
        return this.createFromParcel(parcel, (ClassLoader)null);
      }

      public RtlViewPager.SavedState createFromParcel(Parcel parcel, ClassLoader loader) {
        return new RtlViewPager.SavedState(parcel, loader);
      }

      public RtlViewPager.SavedState[] newArray(int size) {
        return new RtlViewPager.SavedState[size];
      }
    };
    private final Parcelable superState;
    private final int isRtl;

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
      dest.writeParcelable(this.superState, flags);
      dest.writeInt(this.isRtl);
    }

    private SavedState(Parcelable superState, int isRtl) {
      this.superState = superState;
      this.isRtl = isRtl;
    }

    private SavedState(Parcel source, ClassLoader classLoader) {
      // When no loader is given, this class's own loader is used to read the nested base state.
      if (classLoader == null)
        classLoader = this.getClass().getClassLoader();

      this.superState = source.readParcelable((ClassLoader)classLoader);
      this.isRtl = source.readInt();
    }
  }

  /**
   * Forwards each event to the caller's listener after turning internal positions into caller
   * positions.
   */
  private class ReversingOnPageChangeListener implements ViewPager.OnPageChangeListener {
    private final ViewPager.OnPageChangeListener delegate;

    ReversingOnPageChangeListener(ViewPager.OnPageChangeListener delegate) {
      this.delegate = delegate;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      int width = RtlViewPager.this.getWidth();
      PagerAdapter adapter = RtlViewPager.super.getAdapter();
      if (RtlViewPager.this.isRtl() && adapter != null) {
        int count = adapter.getCount();
        // Scroll distance, in pixels, measured from where this page's right edge meets the pager's
        // right edge. For full-width pages the first term is 0, so the distance is just
        // positionOffsetPixels.
        int widthInt = (int)((float)width * (1.0F - adapter.getPageWidth(position))) + positionOffsetPixels;

        int offset;
        // Steps forward one page at a time until the distance is used up. With width 1000,
        // full-width pages, 5 pages, position 2 and 300 pixels, the loop stops at position 3 with
        // offset -700.
        for(offset = widthInt; position < count && offset > 0; offset -= (int)((float)width * adapter.getPageWidth(position))) {
          ++position;
        }

        // Continuing the example: 5 - 3 - 1 = 1, and an offset of 700 gives 0.7, so internal 2.3
        // is reported as 1.7, its mirror across pages 0 to 4. getPageWidth here goes through
        // ReversingAdapter, so it measures the caller's page.
        position = count - position - 1;
        offset = -offset;
        positionOffset = (float)offset / ((float)width * adapter.getPageWidth(position));
        positionOffsetPixels = offset;
      }

      this.delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void onPageScrollStateChanged(int state) {
      // Scroll states carry no position, so they pass through unchanged.
      this.delegate.onPageScrollStateChanged(state);
    }

    public void onPageSelected(int position) {
      PagerAdapter adapter = RtlViewPager.super.getAdapter();
      position = RtlViewPager.this.isRtl() && adapter != null ? adapter.getCount() - position - 1 : position;
      this.delegate.onPageSelected(position);
    }
  }

  /**
   * The adapter the base pager sees. In RTL it mirrors each incoming position before calling the
   * wrapped adapter, so internal index 0 shows the wrapped adapter's last page.
   */
  private class ReversingAdapter extends DelegatingPagerAdapter {
    ReversingAdapter(PagerAdapter delegate) {
      super(delegate);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
      position = RtlViewPager.this.isRtl() ? this.getCount() - position - 1 : position;
      super.destroyItem(container, position, object);
    }

    public int getItemPosition(Object object) {
      int position = super.getItemPosition(object);
      if (RtlViewPager.this.isRtl())
        position = position != -1 && position != -2 ? this.getCount() - position - 1 : -2;

      return position;
    }

    public CharSequence getPageTitle(int position) {
      position = RtlViewPager.this.isRtl() ? this.getCount() - position - 1 : position;
      return super.getPageTitle(position);
    }

    public float getPageWidth(int position) {
      position = RtlViewPager.this.isRtl() ? this.getCount() - position - 1 : position;
      return super.getPageWidth(position);
    }

    public Object instantiateItem(ViewGroup container, int position) {
      position = RtlViewPager.this.isRtl() ? this.getCount() - position - 1 : position;
      return super.instantiateItem(container, position);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
      position = RtlViewPager.this.isRtl() ? this.getCount() - position - 1 : position;
      super.setPrimaryItem(container, position, object);
    }
  }
}
