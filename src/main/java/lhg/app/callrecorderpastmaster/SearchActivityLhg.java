/*
 * Searches recordings in the favorite and general folders by name and hands the chosen one back to
 * MainActivity. Each edit of the search box runs updateResults, which reloads both folders from
 * disk. Each file is tagged with a where code, 1 for favorite or 0 for general, and kept when its
 * name without suffix contains the text. A tapped row becomes a result intent with key and value
 * extras from returnResult. SearchIntentUtils decodes such an intent back into a type and a name.
 */
package lhg.app.callrecorderpastmaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivityLhg extends AppCompatActivity {
	static boolean sInitialized = true;
	static void log(String s){
	}
	// Reads the search result returned to MainActivity
	public static final class SearchIntentUtils {
		/**
		 * Returns 0 for "soundlistkey" and 1 for "favoritelistkey", mirroring the where codes of
		 * returnResult. Any other action, or an empty or unknown key, gives -1.
		 */
		static final int getSearchType(Intent intent) {
			int type = -1;
			String action = intent.getAction();
			if (action != null
					&& action.equals("lhg.app.callrecorderpastmaster.action.searchresumelhg")) {
				String key = intent.getStringExtra("key");
				if (!TextUtils.isEmpty(key)) {
					if (key.equals("soundlistkey")) {
						type = 0;
					} else if (key.equals("favoritelistkey")) {
						type = 1;
					}
				}
			}
			return type;
		}

		/**
		 * Yields "" rather than null when the action differs or the value extra is missing.
		 */
		static final String getSearchValue(Intent intent) {
			String value = "";
			String action = intent.getAction();
			if (action != null
					&& action.equals("lhg.app.callrecorderpastmaster.action.searchresumelhg")) {
				value = intent.getStringExtra("value");
				if (TextUtils.isEmpty(value)) {
					value = "";
				}
			}
			return value;
		}
	}
	ListView resultList = null;
	CallRecordAdapter resultAdapter = null;
	private ImageView clearButton;  
    private EditText searchEditText;
    private List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();  

    /**
     * An empty name returns nothing and the screen stays open. A where other than 0 or 1 writes no
     * key, which getSearchType reads as -1.
     */
    private void returnResult(int where,final String name){
    	if(!TextUtils.isEmpty(name)){
    		Intent intent = new Intent();
    		Bundle bundle = new Bundle();
    		if(where==0){
    			bundle.putString("key", "soundlistkey");
    		}else if(where==1){
    			bundle.putString("key", "favoritelistkey");
    		}    		
    		bundle.putString("value",name);
    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
    		          | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    		intent.setAction("lhg.app.callrecorderpastmaster.action.searchresumelhg");
    		intent.putExtras(bundle);
    		intent.setClass(this, MainActivity.class);    		
    		setResult(MainActivity.RESULT_SEARCH, intent);
    		finish();
    	}    	
    }
    /**
     * Copies only "fname" into a new map and adds the where tag; any other keys from the source
     * are dropped.
     */
    private void copyWithWhere(List<Map<String, Object>> src,List<Map<String, Object>> dst,int where ){
    	for (int i = 0; i < src.size(); i++) {    		
    		Map<String, Object> map = new HashMap<String, Object>();
			Object fName = (src.get(i)).get("fname");
			map.put("fname", fName);
			map.put("where", where);
			dst.add(map);  
    	}	
    }
    /**
     * The test is a case-sensitive substring check on the name with its suffix removed.
     */
    private void filterByName(List<Map<String, Object>> src,List<Map<String, Object>> dst,final String name){
    	log("searchFromListTempAndSaveToMyDataList");
		 for (int i = 0; i < src.size(); i++) {
			 Map<String, Object> map = src.get(i);
			 String fileName = (String)map.get("fname");
			 Integer where = (Integer)map.get("where");			
			 if(RecordFileHelper.getFileNameWithoutSuffixName(fileName, 3).contains(name)){
				 Map<String, Object> found = new HashMap<String, Object>();
				 found.put("fname", fileName);
				 found.put("where", where);
				 dst.add(found);
			 }
		 }  			
    }
    /**
     * Refills results in place because the adapter holds that list. Empty text clears the results
     * and the keyword without touching disk. Favorites are copied first, so they lead the results.
     */
    private void updateResults(final String name){
    	results.clear();
    	if (TextUtils.isEmpty(name)) {
    		resultAdapter.setKeyword("");
    	} else {
    		
    		List<Map<String, Object>> src = new ArrayList<Map<String, Object>>();
    		List<Map<String, Object>> favoriteFiles = null;
    		List<Map<String, Object>> generalFiles = null;
    		String favoriteDir = RecordDirs.getFavoriteDir(this.getBaseContext());
    		String generalDir = RecordDirs.getAppDir(this.getBaseContext());
    		favoriteFiles = loadFiles(favoriteDir);
    		generalFiles = loadFiles(generalDir);
    		copyWithWhere(favoriteFiles,src,1);
    		copyWithWhere(generalFiles,src,0);
    		filterByName(src, results, name);
    		favoriteFiles.clear();
    		generalFiles.clear();
    		src.clear();
    		resultAdapter.setKeyword(name);
    	}
    	resultAdapter.notifyDataSetChanged();
    }
    /**
     * Copies the maps from listFileMaps into a new list, which updateResults later clears.
     */
    private List<Map<String, Object>> loadFiles(String path){
    	List<Map<String, Object>> src = new ArrayList<Map<String, Object>>();
    	 RecordFileHelper mRecordFileHelper = new RecordFileHelper(this);
    	 List<Map<String,Object>> fileMaps = mRecordFileHelper.listFileMaps(path);
       	 for(int i=0;i<fileMaps.size();i++){
        		Map<String, Object> map = fileMaps.get(i);
        		src.add(map);        			
        	}
    	return src;
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity_lhg);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
		setSupportActionBar(toolbar);	
		clearButton = (ImageView)findViewById(R.id.show_delete_btn);
		searchEditText = (EditText) findViewById(R.id.etSearch);  
        clearButton.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View view) {  
            	searchEditText.setText("");  
            }  
		});  
        searchEditText.addTextChangedListener(new TextWatcher() {  
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,  
					int arg3) {}  
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}  
            public void afterTextChanged(Editable text) {  
            	if(text.length()==0){
            		clearButton.setVisibility(View.GONE);
            	}else{
            		clearButton.setVisibility(View.VISIBLE);
            	}
            	updateResults(text.toString());            		
            }  
		});
		resultList = (ListView)findViewById(R.id.search_listview);
		resultAdapter = new CallRecordAdapter(this, results);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The bounds check ignores a tap on a row whose position no longer exists in
				// results.
				if(position>=0&&position<results.size()){
					String name = (String)( results.get(position)).get("fname");
					Integer where =(Integer)( results.get(position)).get("where");
					returnResult(where.intValue(),name);			
					finish();
				}
			}
		});
		resultList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				try{
					// Hides the keyboard on touch; returning false lets the list still scroll and
					// receive clicks.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			        imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
				}catch(Exception ee){}
				return false;
			}
		});			
		resultAdapter.notifyDataSetChanged();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home)finish();
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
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
