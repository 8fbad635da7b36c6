/*
 * A PagerAdapter that builds one page per MyViewContent by inflating an item layout and showing
 * the image file as the background of its TextView. If the file is absent, the page shows loading
 * text instead and the path is recorded in mLogoNotExists. AutoPlayView reads and clears that map
 * and then rebuilds the pages. destroyItem recycles a page's bitmap before removing the page. The
 * list is held by reference, so the page count follows the caller's list.
 */
package lhg.lib.my.widget.autoplayview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lhg.lib.my.R;

public class AutoPlayViewAdapter extends PagerAdapter {


    public interface OnMyPageClickedListener {
        void OnMyPageClicked(int pos);
    }
    /**
     * One page: an image file path, a display time in milliseconds used by AutoPlayView's timer,
     * and a caller-defined tag.
     */
    public static class MyViewContent {
        private String imagePath = "";
        private long showMillSeconds = 0;
        private Object myTag = null;

        public MyViewContent(String _path, long _showmillseconds, Object _tag) {
            setImagePath(_path);
            setShowMillSeconds(_showmillseconds);
            setMyTag(_tag);
        }

        public String getImagePath() {
            return imagePath;
        }

        public Object getMyTag() {
            return myTag;
        }

        public long getShowMillSeconds() {
            return showMillSeconds;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setMyTag(Object myTag) {
            this.myTag = myTag;
        }

        public void setShowMillSeconds(long showMillSeconds) {
            this.showMillSeconds = showMillSeconds;
        }
    }

    Context mContext = null;
    List<MyViewContent> mMyList = new ArrayList<>();
    /**
     * Paths whose file was missing when a page was built; only the presence of the key matters,
     * and AutoPlayView removes entries once the file appears.
     */
    HashMap<String, String> mLogoNotExists = new HashMap<String, String>();
    OnMyPageClickedListener mOnMyPageClickedListener = null;

    public AutoPlayViewAdapter(Context _con, List<MyViewContent> _list) {
        // Keeps the caller's list itself, so later additions change getCount without a new
        // adapter.
        mMyList = _list;
        mContext = _con;
    }

    /**
     * The bitmap is recycled right away to free its memory, and the isRecycled check avoids
     * recycling a bitmap twice.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            TextView tv = (TextView) ((View) object).findViewById(R.id.show_view);
            if (tv.getBackground() instanceof BitmapDrawable) {
                if (!((BitmapDrawable) tv.getBackground()).getBitmap().isRecycled()) {
                    try {
                        ((BitmapDrawable) tv.getBackground()).getBitmap().recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        return mMyList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position indexes the shared list, so that list must not shrink below a position the
        // pager still asks for.
        View viewContent = makeMyViewContent(mContext, mMyList.get(position).getImagePath(), position);
        container.addView(viewContent);
        return viewContent;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * A null or empty path, a missing file, or a directory all count as not found and produce a
     * loading page.
     */
    public View makeMyViewContent(Context _con, String _imagepath, int _index) {
        if (_con == null) {
            return null;
        }
        LayoutInflater LI = LayoutInflater.from(_con);
        View VW = LI.inflate(R.layout.my_autoplay_view_layout_item, null);
        TextView tv = (TextView) VW.findViewById(R.id.show_view);
        boolean find = false;
        if (!TextUtils.isEmpty(_imagepath)) {
            try {
                File file = new File(_imagepath);
                if (file.exists() && file.isFile()) {
                    find = true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        if (find) {
            tv.setText("");
        } else {
            tv.setText("加载中...\nloading...");
            // Recorded even for an empty path, so a page with no path stays marked until
            // nextAutoPlay's file check succeeds.
            mLogoNotExists.put(_imagepath, "notExist");
        }

        if (find) {
            Drawable drawable = null;
            try {
                // Decodes the whole file; if it cannot be decoded, the page is returned with blank
                // text, no background and no click handler.
                drawable = Drawable.createFromPath(_imagepath);
                if (drawable == null) {
                    return VW;
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        tv.setBackground(drawable);
                    } else {
                        tv.setBackgroundDrawable(drawable);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // The page index is kept in the view's tag and read back in onClick, so each page
                // reports its own position.
                tv.setTag(_index);
                // Only pages with a decoded image respond to clicks; loading pages have no click
                // handler.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer myindex = (Integer) v.getTag();
                        if (mOnMyPageClickedListener != null) {
                            mOnMyPageClickedListener.OnMyPageClicked(myindex);
                        }
                    }
                });
            } catch (Exception exception) {
                // If a later step throws after decoding, the decoded bitmap is recycled so it is
                // not left unreferenced in memory.
                exception.printStackTrace();
                if (drawable != null) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    if (bitmapDrawable.getBitmap() != null) {
                        if (!bitmapDrawable.getBitmap().isRecycled()) {
                            bitmapDrawable.getBitmap().recycle();
                        }
                    }
                }
            }
        }
        return VW;
    }

    public void setOnMyPageClickedListener(OnMyPageClickedListener _listener) {
        // Null is ignored, so once set the listener cannot be cleared.
        if (_listener != null) {
            this.mOnMyPageClickedListener = _listener;
        }
    }

}
