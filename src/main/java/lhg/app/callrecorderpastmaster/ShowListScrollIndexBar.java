/*
 * Draws a vertical strip of 27 labels, A to Z followed by #, and maps the touch position to a
 * label. While a finger is down, the strip repaints in a focus colour and reports each newly
 * touched label to the IndexChangeListener. On release it repaints in the idle colour and asks the
 * hint dialog to close itself 500 ms later. The listener receives the bar itself, so it can call
 * showIndexHint to pop up the lazily created hint dialog. setIndexChooseByString lets the list
 * highlight a label from outside without notifying the listener.
 */
package lhg.app.callrecorderpastmaster;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * An index bar that lets the user quickly jump to an index in the list.
 * 1.set the index text: void setIndexChooseByString(String indexText)
 * 2.set the index choose listener: void setOnIndexChangeListenerLhg(IndexChangeListener indexChangeListener)
 */
public class ShowListScrollIndexBar extends View
{
    /**
     * Label i fills the band from i/27 to (i+1)/27 of the view height, both when touching and when
     * drawing.
     */
    private static String[] indexLabels = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * -1 means no label is highlighted. A touch beyond the top or bottom edge can also store an
     * out-of-range value, which then highlights nothing.
     */
    private int selectedIndex = -1;
    /**
     * False only while a drag is in progress; onDraw uses it to choose between the idle and focus
     * colours.
     */
    private boolean idle = true;
    IndexDialog indexDialog = null;
    private Paint paint = new Paint();

    IndexChangeListener indexChangeListener = null;

    public ShowListScrollIndexBar(Context context)
    {
        super(context);
    }

    public ShowListScrollIndexBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ShowListScrollIndexBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    void scheduleDialogDismiss()
    {
        if (indexDialog != null)
        {
            indexDialog.scheduleDismiss();
        }
    }


    /**
     * Creates the dialog on first use and reuses it afterwards. show() runs only when the dialog
     * is not already visible, so repeated calls during a drag only update the text.
     */
    void showIndexHint(String currentLabel)
    {
        if (indexDialog == null)
        {
            indexDialog = new IndexDialog(getContext());
        }

        indexDialog.setIndexText(currentLabel);

        if (!indexDialog.isShowing())
        {
            indexDialog.show();
        }
    }

    public static class IndexDialog extends Dialog
    {
        /**
         * The handler refers to the dialog weakly, so a pending dismiss message does not keep a
         * discarded dialog alive.
         */
        private final DismissHandler dismissHandler = new DismissHandler(this);
        TextView indexText = null;


        public IndexDialog(Context context)
        {
            super(context, R.style.ShowListScrollIndexBarDialogLhg);
        }

        public void scheduleDismiss()
        {
            dismissHandler.scheduleDismiss();
        }

        /**
         * indexText is assigned only in onCreate, which runs on the first show(). If the view
         * still cannot be found, the text is left unchanged instead of failing.
         */
        void setIndexText(String text)
        {
            if (indexText == null)
            {
                // showing the dialog runs onCreate, which looks up indexText
                show();
            }

            if (indexText != null)
            {
                indexText.setText(text);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setCancelable(true);
            setCanceledOnTouchOutside(true);

            LayoutInflater inflate = LayoutInflater.from(getContext());
            View view = inflate.inflate(R.layout.show_list_scroll_index_bar_show_index_dialog_layout, null);
            setContentView(view);

            if (indexText == null)
            {
                indexText = (TextView) view.findViewById(R.id.index_text);
            }
        }

        @Override
        public void show()
        {
            super.show();
        }

        private static class DismissHandler extends Handler
        {
            private final WeakReference<IndexDialog> dialogRef;
            private final int delayMillis = 500;

            public DismissHandler(IndexDialog dialog)
            {
                dialogRef = new WeakReference<>(dialog);
            }

            public void scheduleDismiss()
            {
                // Removing the pending message first restarts the countdown, so several releases
                // within 500 ms lead to one dismissal 500 ms after the last release.
                removeMessages(0);
                sendEmptyMessageDelayed(0, delayMillis);
            }

            @Override
            public void handleMessage(Message msg)
            {
                IndexDialog dialog = dialogRef.get();
                if (dialog != null)
                {
                    if (msg.what == 0)
                    {
                        dialog.cancel();
                    }
                }
            }
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Every action except ACTION_UP and ACTION_CANCEL, including DOWN and MOVE, is handled as
        // a drag.
        switch (event.getAction())
        {

            // Both a normal release and a cancelled gesture end the drag the same way: repaint in
            // idle colours and schedule the hint to hide.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                if (!idle)
                {
                    idle = true;
                }
                invalidate();
                scheduleDialogDismiss();
                break;
            }
            default:
            {
                if (idle)
                {
                    idle = false;
                }
                // The float touch position is scaled to the 27 bands. For example, with a height
                // of 540, y = 100 gives 100 / 540 * 27 = 5.0, which is "F". y = 540 or more gives
                // 27 or more, which is out of range. A y slightly above the top truncates toward
                // zero and gives 0.
                int currentIndex = (int) (event.getY() / getHeight() * indexLabels.length);
                // Only a change of index repaints and notifies, so moving within one label's band
                // fires the listener once.
                if (selectedIndex != currentIndex)
                {
                    selectedIndex = currentIndex;
                    invalidate();
                    // Out-of-range indices from touches past an edge are stored and repainted but
                    // never reported.
                    if (currentIndex >= 0 && currentIndex < indexLabels.length)
                    {
                        if (indexChangeListener != null)
                        {
                            String currentLabel = indexLabels[currentIndex];
                            indexChangeListener.onIndexChanged(currentLabel, ShowListScrollIndexBar.this);
                        }
                    }
                }
                break;
            }
        }

        // Every event is consumed, so the drag keeps arriving here even when the finger leaves the
        // strip.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        String currentLabel = "";
        int viewHeight = getHeight();
        int viewWidth = getWidth();
        // Integer division leaves the remainder unused at the bottom. For example, a height of 545
        // gives bands of 20 px and 5 spare pixels.
        int itemHeight = viewHeight / indexLabels.length;
        for (int eachStrIndex = 0; eachStrIndex < indexLabels.length; eachStrIndex++)
        {
            currentLabel = indexLabels[eachStrIndex];


            // The paint is reset at the end of each iteration, so colour, typeface, antialiasing
            // and size have to be set again for every label.
            if (idle)
            {
                paint.setColor(getResources().getColor(R.color.colorShowListScrollIndexBarTextLhg));
            }
            else
            {
                paint.setColor(getResources().getColor(R.color.colorShowListScrollIndexBarTextFocuseLhg));
            }
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.lhg_app_show_list_scroll_index_bar_textsize));


            // The selected label's colour overrides the idle or focus colour chosen above.
            if (eachStrIndex == selectedIndex)
            {
                paint.setColor(getResources().getColor(R.color.colorShowListScrollIndexBarTextSelectedLhg));
                paint.setFakeBoldText(true);
            }

            // Centres the label horizontally. viewWidth / 2 is integer division, so an odd width
            // loses half a pixel.
            float xPos = viewWidth / 2 - paint.measureText(currentLabel) / 2;
            // The baseline sits at the bottom of the label's band. For example, with 20 px bands,
            // label 0 is drawn at y = 20 and label 1 at y = 40.
            float yPos = eachStrIndex * itemHeight + itemHeight;
            canvas.drawText(currentLabel, xPos, yPos, paint);
            paint.reset();
        }


    }

    /**
     * Any string not in the labels, such as a lower-case letter, sets -1 and clears the highlight.
     * A null argument throws at equals. The listener is not called, so this cannot start a
     * feedback loop with onIndexChanged.
     */
    public void setIndexChooseByString(String indexStr)
    {
        int newIndex = -1;
        for (int i = 0; i < indexLabels.length; i++)
        {
            if (indexStr.equals(indexLabels[i]))
            {
                newIndex = i;
                break;
            }
        }
        if (newIndex != selectedIndex)
        {
            selectedIndex = newIndex;
            invalidate();
        }

    }

    /**
     * A null argument is ignored, so the listener set earlier stays in place.
     */
    public void setOnIndexChangeListenerLhg(IndexChangeListener indexChangeListenerArg)
    {
        if (indexChangeListenerArg != null)
        {
            indexChangeListener = indexChangeListenerArg;
        }
    }

    public interface IndexChangeListener
    {
        void onIndexChanged(String index, ShowListScrollIndexBar scrollIndexBar);

    }
}
