/*
 * Draws a horizontal row of circles centred in the view, filling the one at the current index in
 * near-opaque white and the others in translucent grey. setTotalDots limits the count to the range
 * 0 to 10 and re-wraps the current index. setCurrentDot wraps the index modulo the count and
 * invalidates, so onDraw repaints with the new state.
 */
package lhg.lib.my.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IndexDotView extends View {

    private int myCurrentDot = 0;
    private int myTotalDots = 0;

    public IndexDotView(Context context) {
        super(context);
    }

    public IndexDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getCurrentDot(){
        return this.myCurrentDot;
    }

    public int getTotalDots(){
        return this.myTotalDots;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(getTotalDots() > 0){
            final float thisWidth = getMeasuredWidth();
            final float thisHeight = getMeasuredHeight();

            // The radius is 30% of the height truncated to whole pixels, with a floor of 5; a
            // height of 40 gives 12.
            float r = (int)(thisHeight * 0.3);
            if(r < 5){ r = 5; }

            // Each dot spans 2r and each gap between dots is also 2r, so 3 dots of radius 12 span
            // 72 + 48 = 120 px; x then starts at the centre of the first dot.
            final float w = (getTotalDots() * r * 2 + (getTotalDots() - 1) * (r * 2) );
            float x = thisWidth / 2 - w/2 + r;

            Paint p;
            for(int i = 0; i < getTotalDots(); ++i){
                p = new Paint();
                if(i == getCurrentDot()){
                    p.setColor(Color.WHITE);
                    p.setAlpha(235);
                }else{
                    p.setColor(Color.rgb(219, 219, 219));
                    p.setAlpha(180);
                }

                p.setStyle(Paint.Style.FILL);
                p.setAntiAlias(true);

                canvas.drawCircle(x,(thisHeight / 2),r, p);
                // Steps one diameter plus one equal gap to the next centre.
                x += ( r * 2 + (r * 2) );
            }
        }
    }

    public void setCurrentDot(int index){
        myCurrentDot = index;

        if(myTotalDots == 0){
            myCurrentDot = 0;
        }else{
            // With 5 dots, index 7 wraps to 2.
            myCurrentDot = (myCurrentDot % myTotalDots);
        }
        invalidate();
    }

    public void setTotalDots(int amount){
        myTotalDots = amount;
        myTotalDots = (myTotalDots <= 10) ? myTotalDots : 10;
        myTotalDots = (myTotalDots < 0) ? 0 : myTotalDots;
        // The current dot is wrapped into the new count, which also redraws the view.
        setCurrentDot(myCurrentDot);
    }
}
