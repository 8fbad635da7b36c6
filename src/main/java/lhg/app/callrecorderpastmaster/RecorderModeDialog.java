/*
 * Shows a single-choice dialog for the recorder mode stored in AppPrefs and keeps a menu item's
 * title in step with that mode. The menu title is the dialog title text followed by the current
 * mode label from AppPrefs. Picking a mode stores it, starts or stops CallRecorderService,
 * retitles the menu item and closes the dialog.
 */
package lhg.app.callrecorderpastmaster;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

public class RecorderModeDialog {
	Context context = null;
	MenuItem menuItem = null;
	AlertDialog dialog = null;
	String[] modeNames;
	RecorderModeDialog(Context context,MenuItem menuItem){
		this.context = context;
		this.menuItem = menuItem;
		// The list index picked in the dialog is passed straight to setMode, so the order of these
		// five labels must match the mode numbers stored through AppPrefs.
		modeNames = new String[]{ 
				this.context.getResources().getString(R.string.lhg_recorder_mode_zero),
				this.context.getResources().getString(R.string.lhg_recorder_mode_one),
				this.context.getResources().getString(R.string.lhg_recorder_mode_two),
				this.context.getResources().getString(R.string.lhg_recorder_mode_three),
				this.context.getResources().getString(R.string.lhg_recorder_mode_four)};
	}
	public static String getDialogTitle(Context context){
		return context.getResources().getString(R.string.lhg_recorder_mode_pre);
		
	}
	public static String getCurrentMode(Context context){
		AppPrefs ap = new AppPrefs(context);
		return ap.getModeLabel();
	
	}
	public static String getMenuTitle(Context context){
		return getDialogTitle(context)+getCurrentMode(context);
	
	}
	public int getMode(){
		AppPrefs ap = new AppPrefs(context);
		return ap.getRecorderMode();
	}
	public void setMode(int which){
		AppPrefs ap = new AppPrefs(context);
		ap.setRecorderMode(which);
	}
	
	public void showModeDialog(){
		// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
		if(dialog==null||!dialog.isShowing()){
			dialog = new AlertDialog.Builder(context)
			.setTitle(getDialogTitle(context))
			.setIcon(this.menuItem.getIcon())
			.setSingleChoiceItems(modeNames, getMode(), 
			new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {

		    	// The range 0 to 4 matches the five labels.
		    	if(which>=0&&which<5){
		    		setMode(which);
	    			Intent intent = new Intent();
	    			// Modes 0-3 keep the recorder service running, mode 4 stops it
	    			if(which<4){
	    				CallRecorderService.startRecorder(intent,context);
	    			}else{
	    				CallRecorderService.stopRecorder(intent,context);
	    			}
		    		// Runs after setMode because getMenuTitle reads the label back from AppPrefs.
		    		updateMenuTitle();
		    		RecorderModeDialog.this.dialog.cancel();
		    	}
		    }
		    })
        .setNegativeButton(R.string.lhg_batch_bar_btn_cancel,null)
		.create();
		dialog.show();
		}
	}
	public void updateMenuTitle(){
		menuItem.setTitle(getMenuTitle(context));
	}
	
}
