/*
 * Exercises four widgets of the helper library inside one AppCompat activity, which setUp builds
 * and tearDown destroys: the dot row's redraws, the pull-to-refresh layout driven by hand-made
 * touch events, the auto-playing pager's image loading, and the search row's text watcher. idle
 * advances the main looper's clock and runs the work that falls due, so steps that wait on posted
 * or delayed work idle for a few milliseconds. event builds multi-finger MotionEvents from id, x
 * and y triples, and pullDown uses it to drag one finger from y 10 to 700.
 */
package lhg.lib.my.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lhg.lib.my.R;
import lhg.lib.my.widget.autoplayview.AutoPlayView;
import lhg.lib.my.widget.autoplayview.AutoPlayViewAdapter;
import lhg.lib.my.widget.componentrecyclerview.LhgRecyclerViewAdapter;
import lhg.lib.my.widget.componentrecyclerview.mycomponents.LhgAdapterComponentSearchStyleOne;

/** The helper library's widgets: page dots, pull to refresh, the auto-playing pager and the search row. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    ActivityController<AppCompatActivity> controller;
    AppCompatActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(lhg.app.callrecorderpastmaster.R.style.AppTheme);
        activity = controller.setup().get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    static void idle(long millis) {
        // Runs the main looper's tasks that fall due within the given time, moving its clock
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // --- IndexDotView: a shown row of dots redraws when its dot or its count changes

    @Test
    public void selectingAnotherDotRedrawsTheRow() {
        IndexDotView dots = new IndexDotView(activity);
        // Sets the count first and then clears the flag, so only the dot change can set it again.
        dots.setTotalDots(3);
        shadowOf(dots).clearWasInvalidated();
        dots.setCurrentDot(1);
        assertTrue(shadowOf(dots).wasInvalidated());
    }

    @Test
    public void changingTheDotCountRedrawsTheRow() {
        IndexDotView dots = new IndexDotView(activity);
        dots.setTotalDots(3);
        dots.setCurrentDot(1);
        // Cleared after both setters, so only the new count is measured.
        shadowOf(dots).clearWasInvalidated();
        dots.setTotalDots(5);
        assertTrue(shadowOf(dots).wasInvalidated());
    }

    // --- PullToRefershLayout over an empty list

    int refreshes;

    /**
     * A vertical layout holding a full-size empty RecyclerView. Each refresh callback increments
     * refreshes, which the tests read to count pulls.
     */
    PullToRefershLayout showPullLayout() {
        PullToRefershLayout layout = new PullToRefershLayout(activity);
        layout.setOrientation(PullToRefershLayout.VERTICAL);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        layout.addView(list, new PullToRefershLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOnRefershingListener(new PullToRefershLayout.OnRefershingListener() {
            public void OnRefershing() {
                refreshes++;
            }
        });
        activity.setContentView(layout);
        // Lets the newly shown layout settle before the tests read its resting top margin.
        idle(20);
        return layout;
    }

    /**
     * Each finger is {pointer id, x, y}. The pointer count is fingers.length, and the down time
     * and event time are both the current uptime.
     */
    static MotionEvent event(int action, float[]... fingers) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers.length];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = (int) fingers[i][0];
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = fingers[i][1];
            at[i].y = fingers[i][2];
        }
        long t = SystemClock.uptimeMillis();
        // The trailing arguments are meta state 0, button state 0, x and y precision 1, device id
        // 0, edge flags 0, source 0 and flags 0, in obtain's order.
        return MotionEvent.obtain(t, t, action, fingers.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void pullDown(View view) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[]{0, 100, 10}));
        // Moves in 30-pixel steps from 40 to 700, 23 moves in all, idling between them as a real
        // drag would.
        for (int y = 40; y <= 700; y += 30) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[]{0, 100, y}));
            idle(20);
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[]{0, 100, 700}));
    }

    @Test
    public void aPullWithTheSecondFingerAfterTheFirstLiftsOverTheList() {
        PullToRefershLayout layout = showPullLayout();
        // The top margin while the header is hidden; a pull moves it down by the finger's travel.
        int hidden = layout.getTopViewTopMargin();
        // the list owns the gesture while the first finger lifts; the second finger then pulls
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[]{0, 100, 100}));
        // The action code carries pointer index 1 in its index bits, which means the second finger
        // goes down.
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[]{0, 100, 100}, new float[]{1, 200, 100}));
        // ACTION_POINTER_UP with no index bits means pointer index 0, the first finger, lifts.
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP, new float[]{0, 100, 100}, new float[]{1, 200, 100}));
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[]{1, 200, 130}));
        layout.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[]{1, 200, 160}));
        // Two moves of 30 from y 100 give 60 of travel, all of it applied to the margin.
        assertEquals(hidden + 60, layout.getTopViewTopMargin());
    }

    @Test
    public void pullingWorksAgainAfterTheLayoutIsDetachedBeforeItsHeaderCloses() {
        PullToRefershLayout layout = showPullLayout();
        int hidden = layout.getTopViewTopMargin();
        // One full drag from y 10 to 700 must trigger exactly one refresh.
        pullDown(layout);
        idle(20);
        assertEquals(1, refreshes);
        // Reports the refresh as successful, which shows the result in the header.
        layout.isRefershSuccess(true);
        idle(20);
        // detached while the result shows, before the delayed close; then attached again
        ViewGroup parent = (ViewGroup) layout.getParent();
        parent.removeView(layout);
        parent.addView(layout);
        idle(20);
        // After reattaching, the header is back at its hidden margin, and a second full pull must
        // refresh again.
        assertEquals(hidden, layout.getTopViewTopMargin());
        pullDown(layout);
        assertEquals(2, refreshes);
    }

    // --- AutoPlayView: a page whose image was missing shows it once the file appears

    @Test
    public void aPageShowsItsImageOnceTheFileAppears() throws Exception {
        AutoPlayView pager = new AutoPlayView(activity);
        // The pager is given a fixed size of 400 by 200.
        activity.setContentView(pager, new ViewGroup.LayoutParams(400, 200));
        File image = new File(folder.getRoot(), "ad.png");
        // One page whose image file does not exist yet, and which has no tag.
        pager.mViewContents.add(new AutoPlayViewAdapter.MyViewContent(image.getPath(), 3000, null));
        pager.MyNotifyDataSetChanged();
        idle(20);
        ViewPager pages = (ViewPager) pager.findViewById(R.id.myview);
        // While the file is missing, the page's show_view text ends with "loading...".
        assertTrue(((TextView) pages.getChildAt(0).findViewById(R.id.show_view)).getText().toString().endsWith("loading..."));

        assertTrue(image.createNewFile());
        // Once the file exists, nextAutoPlay makes the pager look at the page again. It must still
        // hold a single page, now with no loading text.
        pager.nextAutoPlay();
        idle(20);
        assertEquals(1, pages.getChildCount());
        assertEquals("", ((TextView) pages.getChildAt(0).findViewById(R.id.show_view)).getText().toString());
    }

    // --- the search row: a holder bound again keeps only its own watcher

    @Test
    public void aSearchRowBoundAgainWatchesOnlyItsNewItem() {
        final List<Editable> edits = new ArrayList<>();
        // Records each Editable the component reports after a text change.
        LhgAdapterComponentSearchStyleOne component = new LhgAdapterComponentSearchStyleOne(activity) {
            public void OnMyAfterTextChanged(Editable s) {
                edits.add(s);
            }
        };
        List<LhgRecyclerViewAdapter.MyShowItem> items = new ArrayList<>();
        LhgAdapterComponentSearchStyleOne.SearchStyleOneItem first = new LhgAdapterComponentSearchStyleOne.SearchStyleOneItem();
        LhgAdapterComponentSearchStyleOne.SearchStyleOneItem second = new LhgAdapterComponentSearchStyleOne.SearchStyleOneItem();
        first.setSearchText("first");
        second.setSearchText("second");
        items.add(first);
        items.add(second);
        // The component is added to a manager over both items before any holder is bound.
        new LhgRecyclerViewAdapter.MyComponentManager(items).addComponent(component);

        LhgAdapterComponentSearchStyleOne.MyViewHolder holder =
                (LhgAdapterComponentSearchStyleOne.MyViewHolder) component.onCreateViewHolder(new FrameLayout(activity), 0);
        // The same holder is bound to the first item and then to the second, as happens when a row
        // is recycled.
        component.onBindViewHolder(holder, 0);
        component.onBindViewHolder(holder, 1);
        // Rebinding puts the second item's text into the field without writing anything back into
        // the first item.
        assertEquals("first", first.getSearchText());

        // One edit produces one watcher call and updates only the item now bound, which is the
        // second.
        holder.mEditText.setText("typed");
        assertEquals(1, edits.size());
        assertEquals("first", first.getSearchText());
        assertEquals("typed", second.getSearchText());
    }
}
