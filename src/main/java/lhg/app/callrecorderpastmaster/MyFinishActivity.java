/*
 * Launches a nearly empty activity, optionally as the only one in a fresh task, that closes itself
 * about 100 ms after each resume. startFinishing starts it; onResume posts a delayed message to
 * FinishHandler, which finishes the activity if it is still referenced. Errors in each step are
 * swallowed.
 */
package lhg.app.callrecorderpastmaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MyFinishActivity extends Activity {
    public static void startFinishing(Context context, boolean isClearTask) {
        try{
            Intent intent = new Intent(context, MyFinishActivity.class);
            // NEW_TASK lets a non-activity context start it; with isClearTask, CLEAR_TASK also
            // removes the task's existing activities first.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(isClearTask)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        catch (Exception e){}
    }

    FinishHandler finishHandler = new FinishHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_my_finish);
        }
        catch (Exception e){
            finish();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        }
        catch (Exception e){}
        // Posted on every resume, even when super.onResume threw, so the activity still finishes
        // 100 ms later.
        finishHandler.sendEmptyMessageDelayed(0, 100);
    }

    public static class FinishHandler extends Handler {
        WeakReference<MyFinishActivity> activityRef = null;

        FinishHandler(MyFinishActivity activity){
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if(activityRef.get() != null){
                try{
                    activityRef.get().finish();
                }
                catch (Exception e){}
            }
        }
    }
}
