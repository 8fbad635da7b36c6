/*
 * A TextView that shows one compound drawable, scaled to a size given in XML attributes, on the
 * side chosen by drawable_location (LEFT, TOP, RIGHT or BOTTOM, default LEFT). The constructor
 * reads the attributes and at once calls drawDrawable, which scales through GlobalFun.zoomDrawable
 * and stores the scaled result back in mDrawable. State lists are rebuilt state by state so the
 * pressed, focused and selected images each keep their own scaled copy.
 */
package lhg.lib.my.global;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import lhg.lib.my.R;

public class ImageTextViewLhg extends TextView
{
    /**
     * Values matched against the drawable_location attribute in drawDrawable.
     */
    public static final int LEFT=1;
    public static final int TOP=2;
    public static final int RIGHT=3;
    public static final int BOTTOM=4;

    private static boolean SHOWTAG=false;
    private Drawable mDrawable;
    private int mWidth;
    private int mHeight;
    private int mLocation;

    public ImageTextViewLhg(Context context)
    {
        this(context,null);
    }

    public ImageTextViewLhg(Context context,AttributeSet atts)
    {
        super(context,atts);
        TypedArray array=context.obtainStyledAttributes(atts,R.styleable.ImageTextViewLhg);
        // Width and height default to 0 when unset; they go straight to zoomDrawable as the target
        // size.
        mWidth=array.getDimensionPixelSize(R.styleable.ImageTextViewLhg_drawable_width,0);
        mHeight=array.getDimensionPixelSize(R.styleable.ImageTextViewLhg_drawable_height,0);
        mDrawable=array.getDrawable(R.styleable.ImageTextViewLhg_drawable_src);
        mLocation=array.getInt(R.styleable.ImageTextViewLhg_drawable_location,LEFT);
        array.recycle();
        drawDrawable();
    }

    /**
     * 显示打印信息
     * @param msg 打印信息
     */
    public static void showLog(String msg)
    {
        if(SHOWTAG&&GlobalFun.SHOW_TAG_ALL)
        {
            Log.d(GlobalFun.TAG,msg);
        }
    }

    public void drawDrawable()
    {
        if(mDrawable!=null)
        {
            Drawable draw;
            if(mDrawable instanceof StateListDrawable)
            {
                StateListDrawable scaled=new StateListDrawable();
                StateListDrawable stateList=(StateListDrawable)mDrawable;
                // The current image is saved before probing, because each setState call below
                // changes what getCurrent returns.
                Drawable defaultDrawable=stateList.getCurrent();
                // setState reports whether the shown image changed, so a state is copied only when
                // the list has a distinct image for it.
                boolean changed=stateList.setState(new int[]{android.R.attr.state_pressed});
                if(changed)
                {
                    scaled.addState(new int[]{android.R.attr.state_pressed},GlobalFun.zoomDrawable(getContext(),stateList.getCurrent(),mWidth,mHeight));
                }
                changed=stateList.setState(new int[]{android.R.attr.state_focused});
                if(changed)
                {
                    scaled.addState(new int[]{android.R.attr.state_focused},GlobalFun.zoomDrawable(getContext(),stateList.getCurrent(),mWidth,mHeight));
                }
                changed=stateList.setState(new int[]{android.R.attr.state_selected});
                if(changed)
                {
                    scaled.addState(new int[]{android.R.attr.state_selected},GlobalFun.zoomDrawable(getContext(),stateList.getCurrent(),mWidth,mHeight));
                }

                // The empty state set matches every state, so it is added last; StateListDrawable
                // picks the first matching entry, and adding it earlier would hide the others.
                scaled.addState(new int[]{},GlobalFun.zoomDrawable(getContext(),defaultDrawable,mWidth,mHeight));
                draw=scaled;
            }
            else
            {
                draw=GlobalFun.zoomDrawable(getContext(),mDrawable,mWidth,mHeight);
            }
            // A location outside 1..4 sets no compound drawable, though mDrawable is still
            // replaced below.
            switch(mLocation)
            {
                case LEFT:
                    showLog("LEFT");
                    setCompoundDrawablesWithIntrinsicBounds(draw,null,null,null);
                    break;
                case TOP:
                    showLog("TOP");
                    setCompoundDrawablesWithIntrinsicBounds(null,draw,null,null);
                    break;
                case RIGHT:
                    showLog("RIGHT");
                    setCompoundDrawablesWithIntrinsicBounds(null,null,draw,null);
                    break;
                case BOTTOM:
                    showLog("BOTTOM");
                    setCompoundDrawablesWithIntrinsicBounds(null,null,null,draw);
                    break;
            }
            // A later call to drawDrawable rescales this already scaled drawable.
            mDrawable=draw;
        }
    }

    /**
     * Scales a bitmap to w by h with independent factors and filtering on, e.g. 100x50 to 50x50
     * gives 0.5 and 1.0.
     */
    public Bitmap getBitmap(Bitmap oldbmp,int w,int h)
    {
        //图片宽高
        int width=oldbmp.getWidth();
        int height=oldbmp.getHeight();

        Matrix matrix=new Matrix();
        float scaleWidth=((float)w/width);
        float scaleHeight=((float)h/height);
        matrix.postScale(scaleWidth,scaleHeight);

        //新的bitmap
        // The source bitmap is left for the caller to manage.
        return Bitmap.createBitmap(oldbmp,0,0,width,height,matrix,true);
    }
}
