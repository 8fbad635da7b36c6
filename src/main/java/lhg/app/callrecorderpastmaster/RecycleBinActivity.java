/*
 * Lists the recordings in the recycle bin directory and lets the user play one, restore it to the
 * general or favorite folder, delete it permanently, or empty the whole bin. refreshList rebuilds
 * the shared items list from disk and notifies the adapter. It runs on create, on resume, on each
 * search edit and after each restore or delete. Emptying runs on EmptyRecycleBinThread, which
 * never touches views itself. It posts progress and a final refresh through UiHandler, so the
 * progress dialog and list change on the main thread. onPause stops the worker and drops its
 * pending messages.
 */
package lhg.app.callrecorderpastmaster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import lhg.lib.my.global.GlobalDialog;
import lhg.lib.my.global.GlobalFun;
import lhg.lib.my.widget.componentrecyclerview.LhgRecyclerViewAdapter;
import lhg.lib.my.widget.componentrecyclerview.mycomponents.LhgAdapterComponentSimpleStyleOne;

public class RecycleBinActivity extends AppCompatActivity {
	static boolean sInitialized = true;
	static void log(String s){
	}
	// Deletes every file in the recycle bin in the background, reporting progress to the activity
	public static class EmptyRecycleBinThread extends Thread {
		/**
		 * Held weakly so a running delete does not keep a closed activity in memory; each step
		 * re-reads it and quits once it is gone.
		 */
		WeakReference<RecycleBinActivity> activityRef = null;
		/**
		 * Written by the UI thread in stopDeleting and read by the loop in run; volatile makes
		 * that write visible to the worker.
		 */
		volatile boolean running = false;
		public EmptyRecycleBinThread(RecycleBinActivity activity){
			activityRef =new WeakReference<RecycleBinActivity>(activity);
		}
		/**
		 * The flag must be set before start(), or run() would return at its first check. A Thread
		 * can be started only once, so showEmptyConfirm builds a new instance for every run.
		 */
		public void startDeleting(){
			running=true;
			this.start();
		}
		/**
		 * Only clears the flag; the loop sees it before the next entry, finishes the current one,
		 * and exits without requesting a refresh.
		 */
		public void stopDeleting(){
			running=false;
		}
		@Override
		public void run() {
			try {
				if (!running) {
					return;
				}
				if (activityRef.get() == null) {
					return;
				}
				int percent = 0;
				int lastPercent = 0;
				File file = null;
				String recyclePath = RecordDirs.getRecycleBinDir(activityRef.get());
				String[] files = null;
				File dir = new File(recyclePath);
				if (dir.isDirectory()) {
					// list() yields null when the directory cannot be read; then nothing is
					// deleted, but a refresh is still posted below.
					files = dir.list();
					if (files != null) {
						int count = 0;
						int total = files.length;
						for (int i = 0; i < files.length; i++) {
							if (!running) {
								return;
							}
							if (activityRef.get() == null) {
								return;
							}
							file = new File(recyclePath + "/" + files[i]);
							// Directories inside the bin are skipped and left in place; count
							// grows for each regular file found.
							if (file.isFile() && file.exists()) {
								file.delete();
								count++;
							}
							// brief pause every 100 deletions
							if ((count % 100) == 0) {
								try {
									Thread.sleep(2);
								} catch (Exception e) {
								}
							}
							// Progress goes out only when the whole-number percent changes, so at
							// most about 100 messages are sent. For example, with total 250, i 0
							// and 1 give 0 percent and nothing is sent. At i 2 the percent is
							// 3/250*100 = 1.2, truncated to 1, so the index 2 is posted.
							percent = (int) ((((float) (i + 1)) / ((float) (total))) * 100);
							if (lastPercent != percent) {
								RecycleBinActivity activity = activityRef.get();
								if (activity == null) {
									return;
								}
								(activityRef.get()).sendProgress(i, total);
								lastPercent = percent;
							}
						}
					}
				}

				if (activityRef.get() == null) {
					return;
				}
				(activityRef.get()).requestRefresh();

			} catch (Exception e) {
			}
		}
	}
	/**
	 * The current empty-bin worker, replaced on each confirm and stopped in onPause.
	 */
	EmptyRecycleBinThread deleteThread = null;
	// what == 1: refresh the list, what == 2: show delete progress
	public static class UiHandler extends Handler{
		WeakReference<RecycleBinActivity> activityRef = null;
		public UiHandler(RecycleBinActivity act){
			activityRef = new WeakReference<RecycleBinActivity>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			try{
				if(msg.what==1){
					if(activityRef.get()!=null){
						(activityRef.get()).refreshList();
					}					
				}else if(msg.what==2){
					// Keys must match those written in sendProgress; a missing value reads as 0.
					int progress = msg.getData().getInt("pro",0);
					int max = msg.getData().getInt("max",0);
					if(activityRef.get()!=null){
						(activityRef.get()).showProgress(progress,max);
					}
				}				
			}catch(Exception e){
			}			
		}
	}
	public static void start(Context context){
		context.startActivity(new Intent(context,RecycleBinActivity.class));
	}
	static class RecycleBinItemComponent extends LhgAdapterComponentSimpleStyleOne {
		public RecycleBinItemComponent(Activity activity) {
			super(activity);
		}
		@Override
		public boolean isMyItem(LhgRecyclerViewAdapter.MyShowItem item) {
			return (item instanceof RecycleBinItem );
		}
		@Override
		public int getMyAllLayoutBackground() {
			return R.drawable.recycle_bin_all_layout_bg_lhg;
		}
		@Override
		public int getMyImageButtonLeftBackground() {
			return R.drawable.lhg_ic_restore_to_desktop;
		}
		@Override
		public int getMyImageButtonRightBackground() {
			return R.drawable.lhg_ic_remove_completely;
		}
		@Override
		public void OnAllLayoutItemClick(int position) {
			try{
				RecycleBinActivity activity=(RecycleBinActivity)mActivity;
				// position indexes mMyComponentManager.mItemList, which holds RecycleBinItem
				// entries because isMyItem accepts only those.
				RecycleBinItem binItem = (RecycleBinItem) mMyComponentManager.mItemList.get(position);
				String fileName = binItem.fileName;
				if(activity.restoreDialog!=null){
					if(activity.restoreDialog.isShowing()){
						activity.restoreDialog.cancel();
					}				
					activity.restoreDialog=null;
				}
				activity.restoreDialog = new PlaybackDialog(activity,fileName,2);
				String fullDirName = RecordDirs.getRecycleBinDir(activity);
				activity.restoreDialog.setFileName(fullDirName);
				activity.restoreDialog.setCancelable(true);
				activity.restoreDialog.setCanceledOnTouchOutside(true);
				activity.restoreDialog.show();
			}catch(Exception e){
			}
		}	
		@Override
		public void OnImageButtonLeftClick(int position) {
			try{
				RecycleBinItem binItem = (RecycleBinItem) mMyComponentManager.mItemList.get(position);
				final String fileName = binItem.getFileName();
				final String filePath = RecordDirs.getRecycleBinDir(mActivity) +"/"+fileName;
				String myGeneralFolder=mActivity.getString(R.string.lhg_general_folder);
				String myFavoriteFolder=mActivity.getString(R.string.lhg_favorite_folder);
				
				String restoreToGeneral = mActivity.getString(R.string.lhg_restore_to)+":"+myGeneralFolder;
				String restoreToFavorite = mActivity.getString(R.string.lhg_restore_to)+":"+myFavoriteFolder;
				String allitem[] = {restoreToGeneral,restoreToFavorite};
				String cancelText=mActivity.getString(R.string.cancel_lhg);
				GlobalDialog.AlertJustItems(mActivity, null, "", null, cancelText, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, true, allitem, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try{
							// 0: restore to the general folder, 1: restore to the favorite folder
							if(which==0||which==1){								
								boolean moved = false;
								try{
									// which is the index into allitem, so 0 and 1 line up with restoreToGeneral
									// and restoreToFavorite. Any exception counts as not moved, and a move that
									// fails shows no message.
									moved = RecordDirs.moveFile(which, mActivity, filePath, fileName);									
								}catch(Exception ee){
									moved=false;
								}
								if(moved){
									// A restore moves the file out of the bin, so the list is
									// re-read from disk to drop its row.
									RecycleBinActivity activity=(RecycleBinActivity)mActivity;
									String message="";
									String restoredTo=activity.getString(R.string.lhg_successfully_restored_to);
									message=message+restoredTo;
									if(which==0){
										String folderName=activity.getString(R.string.lhg_general_folder);
										message=message+folderName;
									}else{
										String folderName=activity.getString(R.string.lhg_favorite_folder);
										message=message+folderName;
									}
									// The finished text is the success phrase, then the folder
									// name, a full stop, a line break and the file name.
									message=message+"."+"\n"+fileName;
									activity.showSnackbar(message);
									activity.refreshList();
								}									
							}
						}catch(Exception ee){}
					}
				
				});
			}catch(Exception ee){}
		}
		@Override
		public void OnImageButtonRightClick(int position) {
			try{
				RecycleBinItem binItem = (RecycleBinItem) mMyComponentManager.mItemList.get(position);
				final String fileName = binItem.getFileName();
				final String filePath = RecordDirs.getRecycleBinDir(mActivity) +"/"+fileName;
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				String title = mActivity.getString(R.string.lhg_warning);
				String messagePrefix = mActivity.getString(R.string.lhg_completely_delete_msg_pre);
				String messageSuffix = mActivity.getString(R.string.lhg_completely_delete_msg_suffix);
				builder.setTitle(title);
				String msg = messagePrefix + fileName + messageSuffix;
				builder.setMessage(msg);
				builder.setCancelable(true);						
				builder.setNegativeButton(R.string.lhg_btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton(R.string.lhg_btn_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try{
							File mFile = new File(filePath);
							if (mFile.isFile() && mFile.exists()) {
								mFile.delete();								
							}
							RecycleBinActivity activity=(RecycleBinActivity)mActivity;
							String message="";
							String deletedText=activity.getString(R.string.lhg_success_completely_delete);
							message=deletedText+fileName;
							activity.showSnackbar(message);
							activity.refreshList();
						}catch(Exception e){}
						dialog.dismiss();
					}
				});
				builder.show();
			}catch(Exception ee){}
			
		}
		@Override
		public void OnCheckboxClick(int position) {
			
			
		}
		@Override
		public void OnAllLayoutItemLongClick(int position) {
			
			
		}
		/**
		 * setFileName also sets the row's shown text, so the label is always the file name;
		 * bindItem stores the current search text with each row.
		 */
		public static class RecycleBinItem extends SimpleStyleOneShowItem{
			public String fileName = "";
			public boolean selected = false;
			public RecycleBinItem(){
				super();
				setUseSearchText(true);
			}
			public String getFileName() { return fileName; }
			public void setFileName(String v) { super.setShowText(v);fileName = v; }
			public void bindItem(String fileName,String searchText){
				setFileName(fileName);
				setSearchText(searchText);
			}
			@Override
			public boolean isChecked(){ return super.isChecked(); }
			@Override
			public void setChecked(boolean v) { super.setChecked(v); }
		}
	}
	/**
	 * Nulling the field makes the next showProgress create a fresh dialog.
	 */
	public void dismissProgress(){
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	/**
	 * With 12 files, for example, the title reads as the recycle bin name followed by " (12)".
	 */
	public void updateTitle(int size){
		if(mToolbar!=null){
			String name = getString(R.string.lhg_recycle_bin);
			mToolbar.setTitle(name + " (" + size + ")");
		}
	}
	/**
	 * Must run on the main thread; UiHandler calls it. The dialog is created lazily on the first
	 * progress message and then reused. The message shows, for example, "41/250".
	 */
	public void showProgress(int progress,int total){
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this,
					getString(R.string.lhg_being_delete), "", false);
			mProgressDialog.setIndeterminate(false);
		}
		mProgressDialog.setMax(total);
		mProgressDialog.setProgress(progress);
		mProgressDialog.setMessage(progress + "/" + total);
	}
	ProgressDialog mProgressDialog=null;
	public void showSnackbar(String msg){
		try{			
			// Anchored to the list view; any failure is swallowed, so a message can silently not
			// appear.
			Snackbar.make(recyclerView, msg, Snackbar.LENGTH_LONG).show();
		}catch(Exception ee){}		
	}
	/**
	 * Safe to call from the worker thread. Removing any queued refresh first collapses repeated
	 * requests into one.
	 */
	public void requestRefresh(){
		uiHandler.removeMessages(1);
		uiHandler.sendEmptyMessage(1);		
	}
	/**
	 * Drops a progress message not yet handled so only the newest count is shown; called from the
	 * worker thread.
	 */
	public void sendProgress(int progress,int total){
		uiHandler.removeMessages(2);
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		bundle.putInt("pro", progress);
		bundle.putInt("max", total);
		msg.setData(bundle);
		msg.what=2;
		uiHandler.sendMessage(msg);
	}
	public PlaybackDialog restoreDialog = null;
	/**
	 * Must run on the main thread because it changes the adapter's data. It dismisses any progress
	 * dialog and reloads the names RecordFileFilter accepts. Each call re-reads the directory.
	 */
	public void refreshList(){		
		log("updateMyUi");
		try{
			dismissProgress();
			items.clear();
			String recyclePath = RecordDirs.getRecycleBinDir(this);
			String[] files = null;
			File dir = new File(recyclePath);
			List<String> tempList = new ArrayList<String>();
			log("make tempList begin");
			if(dir.exists()&&dir.isDirectory()){
				files = dir.list(new RecordUtils.RecordFileFilter());
				if (files != null) {
					log("files.length="+files.length);
					for (int i = 0; i < files.length; i++) {
						tempList.add(files[i]);
					}						
				}
			}
			log("make tempList end");
			final String searchText = searchEditText.getText().toString();
			log("search text begin");
			// move entries matching the search text to the front
			if(!TextUtils.isEmpty(searchText)){
				// Matching is case-sensitive and nothing is filtered out. Each move shifts earlier
				// entries right by one, so every original entry is still tested once. Matches end
				// up in reverse of their listed order. With [a1, b, a2] and search "a": k=0 keeps
				// [a1, b, a2], k=1 skips b, and k=2 gives [a2, a1, b].
				for(int k=0;k<tempList.size();k++){
					String result = tempList.get(k);
					if(result.contains(searchText)){
						tempList.remove(k);
						tempList.add(0, result);
					}
				}
			}
			log("search text end");
			log("mMyShowItems add begin");
			RecycleBinItemComponent.RecycleBinItem myItem = null;
			for (int i = 0; i < tempList.size(); i++) {
				myItem = new RecycleBinItemComponent.RecycleBinItem();
				myItem.bindItem( tempList.get(i),searchText);
				items.add(myItem);				
			}
			log("mMyShowItems add end");
			// The count includes entries that do not match the search text.
			updateTitle(tempList.size());
			adapter.notifyDataSetChanged();
		}catch(Exception ee){
			log(ee.toString());
			ee.printStackTrace();
		}
	}
	
	/**
	 * Handed to the component manager in onCreate; refreshList clears and refills this same
	 * instance rather than replacing it.
	 */
	List<LhgRecyclerViewAdapter.MyShowItem> items = new ArrayList<LhgRecyclerViewAdapter.MyShowItem>();
	LhgRecyclerViewAdapter.MyComponentManager componentManager = null;
	LhgRecyclerViewAdapter adapter = null;
	RecyclerView recyclerView =null;
	LinearLayoutManager layoutManager = null;
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	UiHandler uiHandler = new UiHandler(this);
	public void showEmptyConfirm(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.lhg_empty_recycle_bin);
		builder.setMessage(R.string.lhg_empty_recycle_bin_que);
		builder.setPositiveButton(R.string.lhg_btn_confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {	
						// Stopping only sets a flag, so an older worker may finish its current
						// file while the new one starts.
						if(deleteThread!=null){
							if (deleteThread.isAlive()) {
								deleteThread.stopDeleting();
							}
							deleteThread=null;
						}
						if(deleteThread==null){
							deleteThread = new EmptyRecycleBinThread(RecycleBinActivity.this);
							deleteThread.startDeleting();
						}							
					}

				});
		builder.setNegativeButton(R.string.lhg_btn_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();	
					}

				});
		builder.setCancelable(true);
		builder.show();
	}
	Toolbar mToolbar = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recycle_bin);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(R.string.lhg_recycle_bin);
		mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		setSupportActionBar(mToolbar);	
		recyclerView = (RecyclerView) findViewById(R.id.listview);		
		componentManager = new LhgRecyclerViewAdapter.MyComponentManager(items);
		{
			RecycleBinItemComponent comp = new RecycleBinItemComponent(this);
			componentManager.addComponent(comp);
		}
		adapter = new LhgRecyclerViewAdapter(componentManager);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		// Returning false hides the keyboard on touch while still letting the list scroll and
		// handle taps.
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				GlobalFun.hideSoftInputFromWindow(RecycleBinActivity.this,view);
				return false;
			}
		});
		initSearchViews();
		refreshList();
	}
	
	
	public ImageButton clearButton = null;
	public AppCompatEditText searchEditText = null;	
	/**
	 * Every text change re-reads the bin directory through refreshList. The clear button sets
	 * empty text, which goes through the same watcher and hides the button.
	 */
	public void initSearchViews(){		
		clearButton = (ImageButton)findViewById(R.id.delete_btn);
		searchEditText = (AppCompatEditText)findViewById(R.id.etSearch);
		searchEditText.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				GlobalFun.showLog("");
				if(s.length()==0){
					clearButton.setVisibility(View.GONE);
				}else{
					clearButton.setVisibility(View.VISIBLE);
				}
				refreshList();
			}
		
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setText("");	
			}
		});	
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_recycle_bin, menu);
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home)finish();
		else if(item.getItemId()==R.id.action_empty_recycle_bin){
			
			showEmptyConfirm();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(deleteThread!=null){
			if (deleteThread.isAlive()) {
				deleteThread.stopDeleting();
			}		
		}		
		uiHandler.removeMessages(1);
		uiHandler.removeMessages(2);
		dismissProgress();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate also refreshes, so a first launch reads the directory twice.
		refreshList();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();		
	}


}
