package lhg.app.callrecorderpastmaster;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lhg.lib.my.global.LhgFilesHelper;

public class RecordFileHelper extends LhgFilesHelper {
	static boolean initialized=false;
	
	public RecordFileHelper(Context context){
		super(context);
		
	}
	
	/**
	 * One map per file with a record suffix, each starting unchecked with "checked" stored as the
	 * string "false". A missing or unreadable directory gives an empty list.
	 */
	public List<Map<String, Object>> listFileMaps(String dirPath){
		List<Map<String, Object>> fnms = new ArrayList<Map<String, Object>>();
		File appDirF = new File(dirPath);
		File[] files = appDirF.listFiles();
		if(files!=null){
		for(int i=0;i<files.length;i++){
			File f = files[i];
			if(RecordUtils.hasSuffix(f.getName())){
				Map<String, Object> fm = new HashMap<String, Object>();
				fm.put("fname", f.getName());
				fm.put("checked", "false");
				fnms.add(fm);
			}
		}
		}
		return fnms;
	}
}
