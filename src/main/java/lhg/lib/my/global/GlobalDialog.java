/*
 * Builds and immediately shows support-library alert dialogs, adding a title, buttons or item
 * lists only when the matching text and listener arguments are non-null. Each static helper
 * creates its own AlertDialog.Builder, configures it and calls create().show() before returning,
 * so callers never hold the dialog itself. PayModeSelDialog is a separate Dialog subclass that
 * loads a fixed layout with two clickable views. It reports which one was tapped, as 0 or 1,
 * through a listener the caller installs after construction.
 */
package lhg.lib.my.global;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import lhg.lib.my.R;

public class GlobalDialog {
    /**
     * Each optional part is added only when its listener is non-null, and a button also needs its
     * label to be non-null. A caller passing only nulls gets a dialog with nothing but its cancel
     * behaviour.
     */
    public static void Alert(Context ctx, String title, String positiveButtonText,
                             String negativeButtonText,
                             DialogInterface.OnClickListener positive,
                             String negative,
                             DialogInterface.OnClickListener onNegativeListener, Boolean cancelable,
                             CharSequence[] mul_items, boolean[] checkedItems,
                             DialogInterface.OnMultiChoiceClickListener mul_listener,
                             CharSequence[] items, int checkedItem,
                             DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if(title != null){
            builder.setTitle(title);
        }
        // negativeButtonText is never read; the negative button takes its label from negative.
        if(positive != null && positiveButtonText != null){
            builder.setPositiveButton(positiveButtonText, positive);
        }
        // The negative button needs both the listener and the label in negative; if either is null
        // the button is left out.
        if(onNegativeListener != null && negative != null ){
            builder.setNegativeButton(negative,onNegativeListener);
        }
        // Multi-choice rows are added whenever mul_listener is set. checkedItems lines up index by
        // index with mul_items to give each row's starting tick.
        if(mul_listener != null ){
            builder.setMultiChoiceItems(mul_items,checkedItems, mul_listener);
        }
        if(listener != null ){
            // checkedItem is the index of the row preselected in items; -1 preselects none.
            builder.setSingleChoiceItems(items,checkedItem, listener);
        }
        // cancelable decides whether the back key can dismiss the dialog.
        builder.setCancelable(cancelable);

        builder.create().show();
    }
    /**
     * Shows a plain list dialog in which tapping an entry calls onClickListener with that entry's
     * index and closes the dialog. The optional buttons follow the same null rules as in Alert.
     */
    public static void AlertJustItems(Context ctx, String title, String positiveButtonText, DialogInterface.OnClickListener positive,
                                      String onNegativeListenerName, DialogInterface.OnClickListener onNegativeListener, Boolean cancelable,
                                      CharSequence[] items, DialogInterface.OnClickListener onClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if(title != null){
            builder.setTitle(title);
        }
        if(positive != null && positiveButtonText != null){
            builder.setPositiveButton(positiveButtonText, positive);
        }
        if(onNegativeListener != null && onNegativeListenerName != null ){
            builder.setNegativeButton(onNegativeListenerName,onNegativeListener);
        }
        // The item list is set unconditionally, unlike the buttons above.
        builder.setItems(items, onClickListener);
        builder.setCancelable(cancelable);
        builder.create().show();
    }
    /**
     * Shows a radio-list dialog in which defaultChecked marks the entry selected at first. Tapping
     * a row calls onClickListener with its index but leaves the dialog open, so the choice is
     * usually confirmed through the positive button.
     */
    public static void AlertJustSingleChoiceItems(Context ctx, String title, String positiveButtonText, DialogInterface.OnClickListener positive,
                                                  String onNegativeListenerName, DialogInterface.OnClickListener onNegativeListener, Boolean cancelable,
                                                  CharSequence[] singleItems, DialogInterface.OnClickListener onClickListener,int defaultChecked){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        if(title != null){
            builder.setTitle(title);
        }
        if(positive != null && positiveButtonText != null){
            builder.setPositiveButton(positiveButtonText, positive);
        }
        if(onNegativeListener != null && onNegativeListenerName != null ){
            builder.setNegativeButton(onNegativeListenerName,onNegativeListener);
        }
        builder.setSingleChoiceItems(singleItems, defaultChecked, onClickListener);
        builder.setCancelable(cancelable);

        builder.create().show();
    }
    /**
     * Shows a message dialog whose single button only dismisses it; a null or empty buttonName
     * falls back to the lhg_ok string resource.
     */
    public static AlertDialog.Builder iknowDialog(Context ctx, String Title, String content, String buttonName, boolean cancelable) {
        AlertDialog.Builder builder = new  AlertDialog.Builder(ctx);
        builder.setTitle(Title);
        builder.setMessage(content);
        builder.setPositiveButton(TextUtils.isEmpty(buttonName)?ctx.getString(R.string.lhg_ok):buttonName, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(cancelable);

        builder.create().show();
        // The returned builder has already produced the dialog on screen, so calling show() on it
        // again opens a second one.
        return builder;
    }


    public static class PayModeSelDialog extends Dialog {
        /**
         * The two tappable views from the layout, looked up once in the constructor.
         */
        Context mContext;View mNotifyBtn0 = null,mNotifyBtn1 = null;
        String mTitle = "";
        public PayModeSelDialog(Context ctx,String Title) {
            super(ctx);
            mContext = ctx;
            mTitle = Title;
            setContentView(R.layout.paymode_sel_dialog_lay_lhg);


            // A null or empty Title falls back to the lhg_please_select_payment_method string.
            if(TextUtils.isEmpty(mTitle)){
                setTitle(R.string.lhg_please_select_payment_method);
            }else{
                setTitle(Title);
            }
            // Back press and a touch outside both close the dialog without calling the selection
            // listener.
            setCancelable(true);setCanceledOnTouchOutside(true);
            mNotifyBtn0 = findViewById(R.id.notify_zero);
            mNotifyBtn0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The notify_zero view reports index 0, then the dialog closes.
                    // setOnSelectListenerLhg must be called before the user taps, because the
                    // listener is invoked directly.
                    myOnSelectListenerLhg.onMySelect(0);
                    dismiss();
                }
            });
            mNotifyBtn1 = findViewById(R.id.notify_a);
            mNotifyBtn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The notify_a view reports index 1, then the dialog closes.
                    myOnSelectListenerLhg.onMySelect(1);
                    dismiss();
                }
            });

        }
        public interface onSelectListenerLhg{
            void onMySelect(int Position);
        }
        /**
         * Stays null until setOnSelectListenerLhg is called.
         */
        onSelectListenerLhg myOnSelectListenerLhg = null;
        public void setOnSelectListenerLhg(onSelectListenerLhg onSelect){
            myOnSelectListenerLhg = onSelect;
        }
    }

}
