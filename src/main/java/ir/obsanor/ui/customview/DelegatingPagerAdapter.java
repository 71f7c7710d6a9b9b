/*
 * Wraps another PagerAdapter and forwards every page and state call to it, so subclasses can
 * change only selected behaviour. Observers registered on the wrapper are in fact added to the
 * delegate. The constructor adds its own observer there, so a change the delegate reports also
 * runs the base PagerAdapter notification on the wrapper.
 */
package ir.obsanor.ui.customview;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class DelegatingPagerAdapter extends PagerAdapter {
    private final PagerAdapter delegate;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        delegate.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        delegate.finishUpdate(container);
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public int getItemPosition(Object object) {
        return delegate.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return delegate.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return delegate.getPageWidth(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return delegate.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return delegate.isViewFromObject(view, object);
    }

    @Override
    public void notifyDataSetChanged() {
        // Forwards to the delegate, whose observers, MyDataSetObserver among them, then run the
        // wrapper's base notification.
        delegate.notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        delegate.restoreState(state, loader);
    }

    @Override
    public Parcelable saveState() {
        return delegate.saveState();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        delegate.setPrimaryItem(container, position, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        delegate.startUpdate(container);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }

    DelegatingPagerAdapter(PagerAdapter delegate) {
        this.delegate = delegate;
        // Registered here so that changes to the delegate reach the wrapper without callers having
        // to notify both adapters.
        delegate.registerDataSetObserver(new MyDataSetObserver(this));
    }

    /**
     * A static nested class that holds an explicit reference to the wrapper; invalidation is
     * handled the same way as a change.
     */
    private static class MyDataSetObserver extends DataSetObserver {

        final DelegatingPagerAdapter adapter;

        private MyDataSetObserver(DelegatingPagerAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onChanged() {
            if (adapter != null) {
                adapter.callSuperNotifyDataSetChanged();
            }
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    }

    /**
     * Calls the base method directly. Calling the overridden notifyDataSetChanged here would
     * forward to the delegate, which notifies this observer again, and the calls would recurse
     * without end.
     */
    private void callSuperNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    PagerAdapter getDelegate() {
        return delegate;
    }
}
