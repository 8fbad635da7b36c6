/*
 * A vertical LinearLayout that adds a header as child 0 and hides it above its top edge with a
 * negative top margin equal to its height. onInterceptTouchEvent records where a touch starts and
 * takes over a move once it passes 6 px and isNeedInterceptTouchEvent agrees. onTouchEvent then
 * shifts the header's margin by each move and updates its label and icon. On release, a header
 * shown less than the set fraction slides closed; otherwise it slides fully open, a spinning icon
 * starts and the listener is called. isRefershSuccess later shows the result and closes the header
 * after one second. MyActionHandler runs every slide one margin step per message, and while it
 * runs, drags are not taken over.
 */
package lhg.lib.my.widget;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import lhg.lib.my.R;
import lhg.lib.my.global.GlobalFun;

public class PullToRefershLayout extends LinearLayout {
    /**
     * Created on the first refresh and reused after that.
     */
    RotateAnimation mRotateAnimation = null;

    View mTopView = null;
    TextView mTopTextView = null;
    ImageView mTopImageView = null;
    /**
     * Read from the inflated header's layout params; the closed position is the negative of this
     * value.
     */
    float mTopViewHeight = 0;

    /**
     * A value of 0 also means that no down event has been recorded, because
     * isNeedInterceptTouchEvent refuses to take over while it is 0.
     */
    float mMyPointerLastY = 0;
    float mMyPointerDy = 0;
    int mSecondChildHeight = 0;
    /**
     * Id of the finger that drives the drag; it is -1 until the first down event.
     */
    int mPointerId = -1;

    /**
     * Holds one int holding the header's phase: closed, pulling, ready to refresh on release,
     * refreshing, or showing a result.
     */
    class MyStatus{
        public static final int STATUS_CLOSED = 0;
        public static final int STATUS_PULL_TO_REFERSH = 1;
        public static final int STATUS_REFRESH_IMMEDIATELY_AFTER_RELEASE = 2;
        public static final int STATUS_REFERSHING = 3;
        public static final int STATUS_REFERSH_SUCCESS =4;
        public static final int STATUS_REFERSH_FAILED = 5;

        int status;
        MyStatus(){
            setStatus(MyStatus.STATUS_CLOSED);
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    MyStatus mMyStatus = new MyStatus();
    /**
     * Fraction of the header that must be visible on release to start a refresh; with 0.9, a 100
     * px header needs at least 90 px showing.
     */
    float mTopViewShowPercent = 0.9f;

    /**
     * A what=0 message carries the start and end margins and resets the speed. Each what=999
     * message moves the margin one step and posts the next step until it reaches the end. The
     * layout is held through a WeakReference, so pending steps stop once the layout has been
     * collected.
     */
    public static class MyActionHandler extends Handler{
        WeakReference<PullToRefershLayout> mWeak = null;
        int marginTopStart = 0;
        int marginTopEnd = 0;
        /**
         * Counts closing steps so that each upward step is larger than the last.
         */
        int mySpeed = 0;

        public MyActionHandler(PullToRefershLayout mPullToRefershLayout){
            mWeak = new WeakReference<>(mPullToRefershLayout);
        }

        private void HandleMyActionDoing(){
            HandleMyActionDoing(0);
        }

        /**
         * The bundle is filled, but the what=999 branch reads the fields rather than the bundle.
         */
        private void HandleMyActionDoing(long delayTime){
            Message msg = new Message();
            msg.what = 999;
            Bundle b = new Bundle();
            b.putInt("start", marginTopStart);
            b.putInt("end", marginTopEnd);
            msg.setData(b);
            if(delayTime <= 0) {
                this.sendMessage(msg);
            }else{
                this.sendMessageDelayed(msg, delayTime);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == 0) {
                // A missing key yields -1, which the check below treats as invalid; a real margin
                // of -1 is rejected the same way.
                marginTopStart = msg.getData().getInt("start", -1);
                marginTopEnd = msg.getData().getInt("end", -1);
                mySpeed = 0;

                if(marginTopStart == -1 || marginTopEnd == -1){
                    return;
                }

                // The busy flag is set right after the first step is queued, and before that step
                // runs, because sendMessage only enqueues.
                HandleMyActionDoing();

                try {
                    if(mWeak.get() != null){
                        mWeak.get().setIsActionHandlerDoing(true);
                    }
                }catch(Exception e){

                }

            }else if(msg.what == 999){
                try{
                    // the layout may already have been garbage collected
                    if(mWeak == null || mWeak.get() == null ){
                        return;
                    }
                    // Closing steps grow as 10 + n²: sliding from 0 to -100 gives -11, -25, -44,
                    // -70, then -105, which is clamped to -100.
                    if(marginTopStart > marginTopEnd){
                        marginTopStart -= (10+(++mySpeed*mySpeed));
                        if(marginTopStart < marginTopEnd){
                            marginTopStart = marginTopEnd;
                        }
                    }else if(marginTopStart < marginTopEnd){
                        // Opening moves a fixed 15 px per step.
                        marginTopStart += 15;
                        if(marginTopStart > marginTopEnd){
                            marginTopStart = marginTopEnd;
                        }
                    }

                    mWeak.get().setTopViewTopMargin(marginTopStart);

                    if(marginTopStart != marginTopEnd){
                        HandleMyActionDoing();
                    }else{
                        // On arrival the busy flag is cleared and any success or failure state
                        // becomes closed.
                        mWeak.get().setIsActionHandlerDoing(false);
                        mWeak.get().changeStatusSuccessOrFailedToClosed();
                    }
                }catch(Exception e){
                    try {
                        // If a step throws, the header jumps straight to the target margin.
                        mWeak.get().setTopViewTopMargin(marginTopEnd);
                    }catch(Exception e2){

                    }
                }
            }
        }
    }

    MyActionHandler mMyActionHandler = null;

    /**
     * True while a slide runs; isNeedInterceptTouchEvent refuses to take over drags during that
     * time.
     */
    boolean mIsActionHandlerDoing = false;

    public interface OnRefershingListener{
        public void OnRefershing();
    }

    OnRefershingListener mOnRefershingListener = null;

    public PullToRefershLayout(Context context) {
        super(context);
        myInit();
    }

    public PullToRefershLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        myInit();
    }

    public PullToRefershLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        myInit();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PullToRefershLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        myInit();
    }

    static boolean lhgShowLog = true;
    static void ShowLog(String message){
        if(lhgShowLog == true){
            GlobalFun.showLog(message);
        }
    }

    /**
     * Runs from every constructor, so the header is added before any children that an inflater
     * adds later, and it stays at index 0.
     */
    void myInit(){
        addTopView();

        if(mMyActionHandler == null){
            mMyActionHandler = new MyActionHandler(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending steps and the delayed close so nothing runs against a detached view, and
        // puts the header where they would have left it, so pulling works again after re-attach.
        mMyActionHandler.removeCallbacksAndMessages(null);
        if(isStatusInRefershSuccessOrFailed()){
            setTopViewTopMargin(-(int)mTopViewHeight);
            setStatusInClosed();
        }else if(mIsActionHandlerDoing){
            setTopViewTopMargin(mMyActionHandler.marginTopEnd);
        }
        setIsActionHandlerDoing(false);
        super.onDetachedFromWindow();
    }

    // reuses a first child tagged "lhgTopView", otherwise inflates a hidden header above the content
    void addTopView(){
        boolean isExist = false;
        if(getChildCount() > 0) {
            View v = getChildAt(0);
            if(v != null) {
                // The cast assumes that any tag on the first child is a String.
                String tag = (String)v.getTag();
                if(TextUtils.isEmpty(tag) == false && tag.equals("lhgTopView")) {
                    isExist = true;
                    mTopView = v;
                }
            }
        }

        if(isExist == false) {
            LayoutInflater li = LayoutInflater.from(getContext());
            // Inflating with this layout as parent, without attaching, gives the header this
            // LinearLayout's LayoutParams, which the casts to LayoutParams in this class rely on.
            mTopView = li.inflate(R.layout.pull_to_refersh_top_layer, this, false);
            mTopViewHeight = mTopView.getLayoutParams().height;
            LayoutParams lp = (LayoutParams) mTopView.getLayoutParams();
            lp.topMargin = -(int)mTopViewHeight;
            mTopView.setLayoutParams(lp);

            mTopTextView = (TextView) mTopView.findViewById(R.id.text);
            mTopImageView = (ImageView) mTopView.findViewById(R.id.img);
            mTopView.setVisibility(GONE);
            this.addView(mTopView, 0);

            invalidate();
        }
    }

    public boolean isStatusInRefershSuccessOrFailed(){
        return (mMyStatus.getStatus() == MyStatus.STATUS_REFERSH_SUCCESS || mMyStatus.getStatus() == MyStatus.STATUS_REFERSH_FAILED);
    }
    int getPullToRefershIcon(){
        return R.drawable.lhg_ic_arrow_downward_black_24dp;
    }
    int getReleaseToRefershIcon() {
        return R.drawable.lhg_ic_arrow_upward_black_24dp;
    }

    /**
     * Searches breadth-first, in child order, and uses the first RecyclerView found. The result is
     * true when that list's first item is completely visible or it has no items. It is false when
     * no RecyclerView is found or its layout manager is of another kind.
     */
    boolean isFirstItemCompletelyVisible(){
        LinkedList<ViewGroup> myQueueForV = new LinkedList<>();
        myQueueForV.add(this);
        boolean myStopSearch = false;
        RecyclerView myRecyclerView = null;
        while( myQueueForV.size() != 0 ){
            ViewGroup thisVG = myQueueForV.removeFirst();
            for(int i = 0; i < thisVG.getChildCount(); ++i){
                if(thisVG.getChildAt(i) instanceof RecyclerView){
                    myRecyclerView = (RecyclerView)(thisVG.getChildAt(i));
                    myStopSearch = true;
                    break;
                }
                if(thisVG.getChildAt(i) instanceof ViewGroup){
                    myQueueForV.add( (ViewGroup)(thisVG.getChildAt(i)) );
                }
            }
            if(myStopSearch){ break;}
        }

        boolean myReturn = false;
        if(myRecyclerView != null){
            RecyclerView.LayoutManager myLayoutManager = myRecyclerView.getLayoutManager();

            if(  myLayoutManager instanceof LinearLayoutManager ){
                int firstVisibleItemPosition = ((LinearLayoutManager)myLayoutManager).findFirstCompletelyVisibleItemPosition();
                if (firstVisibleItemPosition == 0) {
                    myReturn = true;
                }else if(myLayoutManager.getItemCount() == 0){
                    myReturn = true;
                }
            }else if(  myLayoutManager instanceof GridLayoutManager){
                int firstVisibleItemPosition = ((GridLayoutManager)myLayoutManager).findFirstCompletelyVisibleItemPosition();
                if (firstVisibleItemPosition == 0) {
                    myReturn = true;
                }else if(myLayoutManager.getItemCount() == 0){
                    myReturn = true;
                }
            }else if(  myLayoutManager instanceof StaggeredGridLayoutManager){
                // Only the first span's position is checked; passing null lets the layout manager
                // allocate the array.
                int[] firstVisibleItemPositions = ((StaggeredGridLayoutManager)myLayoutManager).findFirstCompletelyVisibleItemPositions(null);
                if (firstVisibleItemPositions[0] == 0) {
                    myReturn = true;
                }else if(myLayoutManager.getItemCount() == 0){
                    myReturn = true;
                }
            }
        }
        return myReturn;
    }

    /**
     * Refuses while a slide runs, before any down event, and while refreshing. Otherwise it
     * requires the first item to be fully visible, and then either the header to be open and
     * visible, or the finger not to have moved up. For example, with the last y at 300 a move to
     * 320 qualifies, while a move to 280 qualifies only when the header is already open.
     */
    boolean isNeedInterceptTouchEvent(MotionEvent event){
        boolean intercept = false;

        if(mIsActionHandlerDoing == false && mMyPointerLastY != 0) {
            intercept = (mMyStatus.getStatus() != MyStatus.STATUS_REFERSHING);
            intercept &= isFirstItemCompletelyVisible() && ((getTopViewTopMargin() != -(int) mTopViewHeight && mTopView.getVisibility() != GONE) || !((mMyPointerLastY - event.getY()) > 0));
        }
        return intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        if(event != null){
            int iAction = event.getActionMasked();
            if( iAction == MotionEvent.ACTION_DOWN ) {
                mMyPointerLastY = event.getY();
                mPointerId = event.getPointerId(event.getActionIndex());
                if (getChildCount() >= 2) {
                    mSecondChildHeight = getChildAt(1).getHeight();
                }
            }else if(iAction == MotionEvent.ACTION_MOVE){
                // Moves under 6 px are left to the children, so taps and small jitters still reach
                // them.
                if(Math.abs(mMyPointerLastY - event.getY()) < 6) {
                    intercept = false;
                }else{
                    intercept = isNeedInterceptTouchEvent(event);
                }
            }else if(iAction == MotionEvent.ACTION_POINTER_UP){
                // A child may own the gesture, so the tracked finger's lift is followed here too.
                onTouchEvent(event);
            }
        }
        return intercept;
    }

    public boolean getIsActionHandlerDoing(){
        return mIsActionHandlerDoing;
    }

    public void setIsActionHandlerDoing(boolean doing){
        mIsActionHandlerDoing = doing;
    }

    /**
     * Called by the host to end a refresh: it shows the result, stops the spinner and asks the
     * handler to slide from 0, the margin held while refreshing, to closed after 1000 ms. While
     * the result is shown, changeMyStatusTouchMove leaves the label alone.
     */
    public void isRefershSuccess(boolean success){
        if(success == true){
            mTopImageView.setBackgroundResource(R.drawable.lhg_ic_check_black_24dp);
            mTopTextView.setText(R.string.lhg_refersh_success);
            mMyStatus.setStatus(MyStatus.STATUS_REFERSH_SUCCESS);
        }else{
            mTopImageView.setBackgroundResource(R.drawable.lhg_ic_highlight_off_black_24dp);
            mTopTextView.setText(R.string.lhg_refersh_failed);
            mMyStatus.setStatus(MyStatus.STATUS_REFERSH_FAILED);
        }
        clearMyRotateAnimation();
        NoteMyActionHandlerDoing(0, (-(int)mTopViewHeight), 1000);
    }

    void clearMyRotateAnimation(){
        // clearAnimation is skipped until an animation has been created.
        if(mRotateAnimation != null) {
            mTopImageView.clearAnimation();
        }
    }

    void initMyRotateAnimation(){
        if(mRotateAnimation == null) {
            mRotateAnimation =
                new RotateAnimation(
                        0, 359
                        , RotateAnimation.RELATIVE_TO_SELF, 0.5f
                        , RotateAnimation.RELATIVE_TO_SELF, 0.5f
                );

            // One full turn per second, repeated without end.
            mRotateAnimation.setDuration(1000);
            mRotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            mRotateAnimation.setRepeatMode(RotateAnimation.INFINITE);
        }
    }

    /**
     * Snaps margins within 2 px of closed or fully open onto those exact values; with a 100 px
     * header, -99 becomes -100. Returns the margin that was applied.
     */
    int setTopViewTopMargin(int marginTop){
        if(Math.abs(-mTopViewHeight - marginTop) <= 2){
            marginTop = -(int)mTopViewHeight;
        }

        // snap margins close to 0 onto 0
        if(Math.abs(0 + marginTop) <= 2){
            marginTop = 0;
        }

        LayoutParams lp = (LayoutParams) mTopView.getLayoutParams();
        lp.topMargin = marginTop;
        mTopView.setLayoutParams(lp);
        return lp.topMargin;
    }

    void NoteMyActionHandlerDoing(int start, int end){
        NoteMyActionHandlerDoing(start, end, 0);
    }

    /**
     * Queues the what=0 start message; the delay lets a result stay visible before the header
     * closes.
     */
    void NoteMyActionHandlerDoing(int start, int end, long delayTime){
        Message msg = new Message();
        msg.what = 0;
        Bundle b = new Bundle();
        b.putInt("start", start);
        b.putInt("end", end);
        msg.setData(b);
        if(delayTime <= 0) {
            mMyActionHandler.sendMessage(msg);
        }else{
            mMyActionHandler.sendMessageDelayed(msg, delayTime);
        }
    }

    /**
     * Clamps only from below, so a drag can push the margin above 0, past the fully shown
     * position.
     */
    int getTopMarginTempBound(int margin){
        if(margin < -(int)mTopViewHeight){
            margin = -(int)mTopViewHeight;
        }
        return margin ;
    }

    /**
     * Relabels the header only when a drag crosses the shown fraction. Refreshing and result
     * states are left untouched by drags.
     */
    void changeMyStatusTouchMove(){
        if( !(mMyStatus.getStatus() == MyStatus.STATUS_REFERSH_SUCCESS || mMyStatus.getStatus() == MyStatus.STATUS_REFERSH_FAILED || mMyStatus.getStatus() == MyStatus.STATUS_REFERSHING)) {
            if (isTopViewUnderPercent()) {
                if (mMyStatus.getStatus() != MyStatus.STATUS_PULL_TO_REFERSH) {
                    clearMyRotateAnimation();
                    mMyStatus.setStatus(MyStatus.STATUS_PULL_TO_REFERSH);
                    mTopTextView.setText(R.string.lhg_pull_to_refersh);
                    mTopImageView.setBackgroundResource(R.drawable.lhg_ic_arrow_downward_black_24dp);
                }
            } else if (mMyStatus.getStatus() != MyStatus.STATUS_REFRESH_IMMEDIATELY_AFTER_RELEASE) {
                clearMyRotateAnimation();
                mMyStatus.setStatus(MyStatus.STATUS_REFRESH_IMMEDIATELY_AFTER_RELEASE);
                mTopTextView.setText(R.string.lhg_immediately_after_release);
                mTopImageView.setBackgroundResource(R.drawable.lhg_ic_arrow_upward_black_24dp);
            }
        }
    }

    /**
     * Any status other than the two handled below leaves the header where it is on release.
     */
    void changeMyStatusTouchUp(){
        if(mMyStatus.getStatus() == MyStatus.STATUS_PULL_TO_REFERSH){
            // not pulled far enough: slide the header back up
            clearMyRotateAnimation();
            mMyStatus.setStatus(MyStatus.STATUS_CLOSED);
            mTopTextView.setText(R.string.lhg_pull_to_refersh);
            mTopImageView.setBackgroundResource(R.drawable.lhg_ic_arrow_downward_black_24dp);

            NoteMyActionHandlerDoing(getTopViewTopMargin(), getTopMarginTempBound(-(int)mTopViewHeight));
        }else if(mMyStatus.getStatus() == MyStatus.STATUS_REFRESH_IMMEDIATELY_AFTER_RELEASE){
            // keep the header fully shown and start refreshing
            clearMyRotateAnimation();
            // The status changes before the listener runs, so drags during the refresh are not
            // taken over.
            mMyStatus.setStatus(MyStatus.STATUS_REFERSHING);
            mTopTextView.setText(R.string.lhg_refershing);
            mTopImageView.setBackgroundResource(R.drawable.lhg_ic_refresh_black_24dp);
            initMyRotateAnimation();
            mTopImageView.startAnimation(mRotateAnimation);

            NoteMyActionHandlerDoing(getTopViewTopMargin(), 0);
            if(mOnRefershingListener != null){
                mOnRefershingListener.OnRefershing();
            }
        }
    }
    /**
     * Called when a slide reaches its end, so a success or failure label stays until the header is
     * closed.
     */
    public void changeStatusSuccessOrFailedToClosed(){
        if(isStatusInRefershSuccessOrFailed()){
            this.setStatusInClosed();
        }
    }
    public void setStatusInClosed(){
        mMyStatus.setStatus(MyStatus.STATUS_CLOSED);
    }

    public void setOnRefershingListener(OnRefershingListener listener){
        mOnRefershingListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Always returns true, so this layout consumes the rest of any gesture that reaches it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int iAction = event.getActionMasked();
        if( iAction == MotionEvent.ACTION_POINTER_UP ){
            int pointerId = event.getPointerId(event.getActionIndex());
            if( mPointerId == pointerId ){
                if( event.getPointerCount() > 1 ){
                    // When the tracked finger lifts, tracking moves to the other of the first two
                    // pointers, and the last y is reset to that pointer's position so the drag
                    // does not jump.
                    int nextPointerIdIndex = (event.getActionIndex() == 0)? 1 : 0;
                    mPointerId = event.getPointerId(nextPointerIdIndex);
                    mMyPointerLastY = event.getY(nextPointerIdIndex);
                }
            }
        }else if( iAction == MotionEvent.ACTION_UP ) {
            changeMyStatusTouchUp();
        }else if(iAction == MotionEvent.ACTION_MOVE){
            if(mPointerId != -1 && isNeedInterceptTouchEvent(event) ) {
                // With the last y at 300 and the finger now at 315, dy is 15, so a margin of -100
                // becomes -85.
                mMyPointerDy = event.getY(event.findPointerIndex(mPointerId)) - mMyPointerLastY;
                mMyPointerLastY = event.getY(event.findPointerIndex(mPointerId));

                LayoutParams lp = (LayoutParams)mTopView.getLayoutParams();
                int tempMarginTop = getTopMarginTempBound((int) (lp.topMargin + mMyPointerDy));
                if(lp.topMargin != tempMarginTop) {
                    setTopViewTopMargin(tempMarginTop);
                    // The header becomes visible the first time a drag actually changes its
                    // margin.
                    mTopView.setVisibility(VISIBLE);
                }


                changeMyStatusTouchMove();
            }
        }
        return true;
    }

    boolean isTopViewUnderPercent(){
        // Shown fraction is (height + top margin) / height; a 100 px header at margin -20 gives
        // 0.8, which is under 0.9 and keeps the pull state. Both are known before the first layout.
        return ((mTopViewHeight + getTopViewTopMargin() ) / mTopViewHeight) < mTopViewShowPercent;
    }

    /**
     * The value is not range-checked; it is compared directly with the shown fraction on every
     * move.
     */
    public void setTopViewShowPercent(float percent){
        mTopViewShowPercent = percent;
    }

    /**
     * Reads the live margin from the header's layout params, which drags and slides both update.
     */
    int getTopViewTopMargin(){
        LayoutParams lp = (LayoutParams) mTopView.getLayoutParams();
        return lp.topMargin;
    }

}
