/*
 * Lists a directory's record files as maps for a checkable list. Each map holds the file name
 * under "fname" and the string "false" under "checked". Only names that RecordUtils.hasSuffix
 * accepts are kept, and a missing or unreadable directory gives an empty list because listFiles
 * returns null there.
 */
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
	
	public List<Map<String, Object>> listFileMaps(String dirPath){
		List<Map<String, Object>> fileMaps = new ArrayList<Map<String, Object>>();
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if(files!=null){
		for(int i=0;i<files.length;i++){
			File f = files[i];
			if(RecordUtils.hasSuffix(f.getName())){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("fname", f.getName());
				map.put("checked", "false");
				fileMaps.add(map);
			}
		}
		}
		return fileMaps;
	}
}
