/*
 * Robolectric tests of PageAdapter's observer dispatch and of how its ViewGroup callbacks forward
 * to the older View overloads. The anonymous adapter appends every callback it receives to calls.
 * Each test compares that list with the exact expected sequence, so any extra or reordered call
 * fails it.
 */
package app.ui.pager;

import static org.junit.Assert.assertEquals;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageAdapterTest {
    /**
     * JUnit creates a new test instance per method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    /** A subclass that overrides only the old View overloads. */
    private final PageAdapter adapter = new PageAdapter() {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return container;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // No expected list contains this entry, so a path that reaches this overload instead
            // of the View one fails the test.
            calls.add("destroyItem(ViewGroup)");
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return 0;
        }

        @Override
        public void startUpdate(View view) {
            calls.add("startUpdate(View)");
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            calls.add("destroyItem(View) " + position);
        }

        @Override
        public void finishUpdate(View container) {
            calls.add("finishUpdate(View)");
        }
    };

    private DataSetObserver observer(String name) {
        return new DataSetObserver() {
            @Override
            public void onChanged() {
                calls.add(name);
            }
        };
    }

    @Test
    public void changesReachThePagerObserverFirstThenTheRegisteredOnes() {
        adapter.registerDataSetObserver(observer("registered"));
        // The second setViewPagerObserver replaces the first, so 'old pager' never fires.
        adapter.setViewPagerObserver(observer("old pager"));
        adapter.setViewPagerObserver(observer("pager"));
        adapter.notifyDataSetChanged();
        // With the pager observer cleared to null, the next notify reaches only the registered
        // observer, which gives the final 'registered'.
        adapter.setViewPagerObserver(null);
        adapter.notifyDataSetChanged();

        assertEquals(List.of("pager", "registered", "registered"), calls);
    }

    @Test
    public void viewGroupOverloadsReachTheOldViewOnes() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        adapter.startUpdate(container);
        // Position 2 arrives unchanged at destroyItem(View) even though getCount is 1.
        adapter.removeItem(container, 2, container);
        adapter.finishUpdate(container);

        assertEquals(List.of("startUpdate(View)", "destroyItem(View) 2", "finishUpdate(View)"), calls);
    }
}
