package app.ui.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class for pager adapters. Subclasses supply the count, page creation and removal,
 * view-to-object matching and position lookup; every other method has a default.
 */
public abstract class PageAdapter {

    private final DataSetObservable dataSetObservable = new DataSetObservable();
    private DataSetObserver observer;

    /**
     * Return the number of views available.
     */
    public abstract int getCount();

    /**
     * Called when a change in the shown pages is going to start being made.
     */
    public void startUpdate(ViewGroup container) {
        // The ViewGroup overloads forward to the deprecated View overloads, so a subclass that
        // overrides only the old signature is still called.
        startUpdate((View) container);
    }

    /**
     * Create the page for the given position.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /**
     * Remove a page for the given position.
     */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /**
     * Called when a change in the shown pages has been completed.
     */
    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }

    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by {@link #instantiateItem(ViewGroup, int)}.
     */
    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Returns the proportional width of a given page; 1 by default.
     */
    public float getPageWidth(int position) {
        return 1.f;
    }

    /**
     * Returns the position of the given page object.
     */
    public abstract int getItemPosition(Object object);

    /**
     * @param view The containing View in which page changes will take place.
     * @deprecated Use {@link #startUpdate(ViewGroup)}
     */
    @Deprecated
    public void startUpdate(View view) {
    }

    /**
     * The pager observer is notified first, under the lock, and then every observer registered on
     * dataSetObservable.
     */
    public void notifyDataSetChanged() {
        // This shares the lock with setViewPagerObserver, so the observer cannot be replaced
        // partway through this check and call.
        synchronized (this) {
            if (observer != null) {
                observer.onChanged();
            }
        }
        dataSetObservable.notifyChanged();
    }

    /**
     * Registers an observer that notifyDataSetChanged reaches after the pager observer.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    /**
     * Registers an observer to receive data set change notifications.
     */
    void setViewPagerObserver(DataSetObserver observer) {
        // Only one pager observer is kept. A new one replaces the old one, and null removes it.
        synchronized (this) {
            this.observer = observer;
        }
    }

    /**
     * Forwards to the deprecated {@link #destroyItem(View, int, Object)}.
     */
    public void removeItem(ViewGroup container,int position, Object object) {
        // This calls the deprecated View overload, so only subclasses that override that overload
        // see the removal.
        destroyItem((View) container, position, object);
    }

    /**
     * @param container The containing View from which the page will be removed.
     * @param position  The position of the page to be removed.
     * @param object    The page object.
     * @deprecated Use {@link #destroyItem(ViewGroup, int, Object)}
     */
    @Deprecated
    public void destroyItem(View container, int position, Object object) {
    }

    /**
     * @param container The containing View which is displaying this adapter's
     *                  page views.
     * @deprecated Use {@link #finishUpdate(ViewGroup)}
     */
    @Deprecated
    public void finishUpdate(View container) {
    }

    /**
     * Returns the saved state; none by default.
     */
    public Parcelable saveState() {
        // Null means there is nothing to restore. The default restoreState ignores its arguments.
        return null;
    }

    /**
     * Restores a state previously returned by {@link #saveState()}.
     *
     * @param state  the state to be restored
     * @param loader a ClassLoader to be used for the state
     */
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
