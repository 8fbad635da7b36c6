/*
 * A FrameLayout that wraps a ViewPager and an IndexDotView and moves to the next page on a timer.
 * Handler message 0 calls nextAutoPlay, which advances the pager and schedules the next message
 * after the new page's own display time, so each step triggers the next. The mViewContents list is
 * the same object the adapter reads, so callers change it in place and then call
 * MyNotifyDataSetChanged. Each page selection redraws the dots, and detaching from the window
 * drops any pending message, which ends the loop.
 */
package lhg.lib.my.widget.autoplayview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lhg.lib.my.R;
import lhg.lib.my.widget.IndexDotView;

public class AutoPlayView extends FrameLayout {


    public interface OnMyPageClickedListener {
        void OnMyPageClicked(int pos);
    }
    AutoPlayViewAdapter mAutoPlayViewAdapter = null;
    ViewPager mViewPager;
    /**
     * Passed by reference to the adapter in myInit, so getCount always reflects this list's
     * current size.
     */
    public List<AutoPlayViewAdapter.MyViewContent> mViewContents = new ArrayList<>();
    IndexDotView mIndexDotView = null;
    /**
     * Message what 0 is the only message handled; it drives the page-advance loop.
     */
    public MyHandler mMyHandler = new MyHandler(this);
    OnMyPageClickedListener mOnMyPageClickedListener = null;

    public AutoPlayView(Context context) {
        super(context);
        myInit();
    }

    public AutoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        myInit();
    }

    public AutoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        myInit();
    }

    /**
     * Because the adapter's getItemPosition returns POSITION_NONE, this rebuilds every live page,
     * not only changed ones.
     */
    public void MyNotifyDataSetChanged() {
        if (mAutoPlayViewAdapter != null) {
            mAutoPlayViewAdapter.notifyDataSetChanged();
        }
    }

    void myInit() {
        LayoutInflater LI = LayoutInflater.from(getContext());
        // Inflated with a null root and then added as the only child, so the pager and dot view
        // are found below through findViewById.
        addView(LI.inflate(R.layout.my_autoplay_view_layout, null));

        mIndexDotView = (IndexDotView) findViewById(R.id.index_dot_view);
        mAutoPlayViewAdapter = new AutoPlayViewAdapter(getContext(), mViewContents) {
            @Override
            public int getItemPosition(Object object) {
                // Every page is built again on MyNotifyDataSetChanged, so a page made while its
                // image was missing shows the image once the file has appeared.
                return POSITION_NONE;
            }
        };
        mViewPager = (ViewPager) this.findViewById(R.id.myview);
        mViewPager.setAdapter(mAutoPlayViewAdapter);
        // The outer listener is looked up at click time, so it may be set after construction.
        mAutoPlayViewAdapter.setOnMyPageClickedListener(new AutoPlayViewAdapter.OnMyPageClickedListener() {
            @Override
            public void OnMyPageClicked(int index) {
                if (mOnMyPageClickedListener != null) {
                    mOnMyPageClickedListener.OnMyPageClicked(index);
                }
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The total is read again on each selection, so the dot count follows changes to
                // the list.
                setIndexDotView(mAutoPlayViewAdapter.getCount(), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // If the list is still empty here, the one message sent after 1000 ms reaches
        // nextAutoPlay, which returns without rescheduling; startAutoPlay must be called again
        // once contents are added.
        startAutoPlay();
    }

    /**
     * Called from MyHandler on each timer tick; it wraps to page 0 after the last page and
     * reschedules itself unless the list is empty.
     */
    public void nextAutoPlay() {
        if (mViewContents.size() == 0)
            return;
        if (mAutoPlayViewAdapter.getCount() == 0) {
            mMyHandler.removeMessages(0);
            mMyHandler.sendEmptyMessageDelayed(0, 1000);
        }
        int now = mViewPager.getCurrentItem();
        // For example, with 3 pages and current item 2, now+1 is 3, which is not below 3, so it
        // wraps to 0.
        if (now + 1 >= mAutoPlayViewAdapter.getCount() || now + 1 < 0) {
            now = 0;
        } else {
            now++;
        }
        // A path the adapter marked as missing is checked again; if the file now exists, the mark
        // is cleared and the pages are rebuilt so the image appears.
        String logopath = mViewContents.get(now).getImagePath();
        if (mAutoPlayViewAdapter.mLogoNotExists.get(logopath) != null) {
            try {
                File file = new File(logopath);
                if (file.exists() && file.isFile()) {
                    mAutoPlayViewAdapter.mLogoNotExists.remove(logopath);
                    MyNotifyDataSetChanged();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // The smooth scroll fires onPageSelected, which updates the dots.
        mViewPager.setCurrentItem(now, true);

        // The delay is the target page's duration; a page with 3000 ms shows for three seconds
        // before the next advance.
        long millSeconds = mViewContents.get(now).getShowMillSeconds();
        mMyHandler.sendEmptyMessageDelayed(0, millSeconds);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mMyHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Dots are invalidated explicitly so the new total and current dot are redrawn.
     */
    void setIndexDotView(int total, int pageNum) {
        mIndexDotView.setTotalDots(total);
        mIndexDotView.setCurrentDot(pageNum);
        mIndexDotView.invalidate();
    }

    public void setOnMyPageClickedListener(OnMyPageClickedListener _listener) {
        // A null listener is ignored, so an installed listener cannot be cleared through this
        // method.
        if (_listener != null) {
            this.mOnMyPageClickedListener = _listener;
        }
    }

    /**
     * Removing message 0 before scheduling keeps repeated calls from stacking several loops; the
     * first delay always uses item 0's duration, whatever page is current.
     */
    public void startAutoPlay() {
        if (mAutoPlayViewAdapter.getCount() == 0) {
            mMyHandler.removeMessages(0);
            mMyHandler.sendEmptyMessageDelayed(0, 1000);
        }
        if (mViewContents.size() > 0) {
            mMyHandler.removeMessages(0);
            long millSeconds = mViewContents.get(0).getShowMillSeconds();
            mMyHandler.sendEmptyMessageDelayed(0, millSeconds);
            setIndexDotView(mAutoPlayViewAdapter.getCount(), mViewPager.getCurrentItem());
        }
    }

    /**
     * Holds the view weakly so queued messages do not keep a detached view alive; the no-argument
     * Handler constructor binds it to the looper of the thread that creates the view.
     */
    public static class MyHandler extends Handler {
        WeakReference<AutoPlayView> mWeak = null;

        public MyHandler(AutoPlayView view) {
            mWeak = new WeakReference<AutoPlayView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the view has been collected, messages are dropped and the loop stops.
            if (mWeak.get() == null)
                return;
            switch (msg.what) {
                case 0: {
                    if (mWeak.get() != null) {
                        mWeak.get().nextAutoPlay();
                    }
                }
                break;
            }
        }

    }
}
