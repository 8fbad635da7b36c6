/*
 * Helpers for record files named name_number_time_inout.suffix. hasSuffix decides which names
 * count as record files. parseFileName splits a name into its parts and formats the time.
 * normalizeTime, isToday, isYesterday and formatDisplayTime turn a 14-digit yyyyMMddHHmmss stamp
 * into display text. renameRecordFiles renames files in the main or favorite directory on a
 * background thread behind a progress dialog, giving each a sanitized base name and the suffix
 * chosen in AppPrefs.
 */
package lhg.app.callrecorderpastmaster;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RecordUtils {
	/**
	 * getSuffix indexes this array with the stored AppPrefs value, so the order must match that
	 * setting: index 0 is "lhg" and index 1 is "amr".
	 */
	public static final String[] suffixes = {"lhg","amr"};
	static void log(String message){
	}
	static String formatTime(Context context,String time){
		time = time.replace("年", "").replace("月", "").replace("日", "").replace("点", "").replace("點", "").replace("分", "").replace("秒","").replace("-","");
		// Only a stamp with exactly 14 characters left is formatted; any other length gives "". In
		// the non-zh branch, "20121217144814" becomes "2012-12-17-144814", and the zh branch puts
		// the localized unit strings after each part.
		if(time.length()==14){
			if(context.getResources().getConfiguration().locale.getLanguage().equals("zh")){
			return time.subSequence(0, 4)+context.getString(R.string.year)+time.subSequence(4, 6)+context.getString(R.string.month)+
					time.subSequence(6, 8)+context.getString(R.string.day)+time.subSequence(8, 10)+context.getString(R.string.hour)+
					time.subSequence(10, 12)+context.getString(R.string.minute)+time.subSequence(12, 14)+context.getString(R.string.second);
			}else{
			return time.subSequence(0, 4)+"-"+time.subSequence(4, 6)+"-"+time.subSequence(6, 8)+"-"+time.subSequence(8, 10)+time.subSequence(10, 12)+time.subSequence(12, 14);	
			}
		}else{
			return "";
		}
	}
	static String formatInOut(String inout){
		inout = inout.replace("来电", "in").replace("去电", "out").replace("打入", "in").replace("撥出", "out");
		// Known direction words are mapped to in or out. Anything that does not end up exactly
		// "in", including unknown text, returns "out".
		if(!inout.equals("in")){
			return "out";
		}else{
			return inout;
		}
	}
	public static void renameAllRecordFiles(final Context context){
		// Each call shows its own dialog and starts its own thread, so the main pass (0) and the
		// favorite pass (1) run at the same time.
		renameRecordFiles(context, 0);
		renameRecordFiles(context, 1);
	}
	public static void renameRecordFiles(final Context context,final int which){
		
		// Shows a dialog, so this must be called on the UI thread. which 1 means the favorite
		// directory; any other value means the main one.
		final ProgressDialog progress = ProgressDialog.show(
				context, 
				"", 
				context.getString(R.string.lhg_being_processed),
				true);
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		Thread thread  = new Thread(){
			public void run(){
				try{
					AppPrefs prefs = new AppPrefs(context);
					String suffix = getSuffix(context);
					
					String recordDir;
					if(which==1){
						recordDir = RecordDirs.getFavoriteDir(context);
					}else{
						recordDir = RecordDirs.getAppDir(context);
				    }
					RecordFileHelper rfh = new RecordFileHelper(context);
					File dir = new File(recordDir);								
					File[] files = dir.listFiles();
					// A missing or unreadable directory closes the dialog and stops.
					if(files==null){
						progress.cancel();
						return;
					}
					for(int i=0;i<files.length;i++){
						String filename = files[i].getName();
						// Skip files that already have a clean name and the current suffix
						if(hasSuffix(filename)){
							if(!ContactUtils.hasIllegalChars(RecordFileHelper.getFileNameWithoutSuffixName(filename,3))){
							    if(filename.endsWith(suffix)){
							    	continue;
							    }
							}
						}else{
							continue;
						}
						// The new name is the base name from getFileNameWithoutSuffixName, passed
						// through sanitizeFileName, followed by a dot and the current suffix.
						String newFn = ContactUtils.sanitizeFileName(RecordFileHelper.getFileNameWithoutSuffixName(filename,3))+"."+suffix;
						try{
							// The result of renameTo is not checked; a failed rename leaves the
							// file under its old name, and so does a target name that is taken.
							File f = new File(recordDir+"/"+filename);
							File target = new File(recordDir+"/" + newFn);
						    if (f.exists() && f.isFile() && !target.exists())
							    f.renameTo(target);
						}catch(Exception e){
							
						}
						
					}
				}catch(Exception e){
					
				}
                // Runs after the loop whether it finished or threw, so the dialog is always
                // closed.
                progress.cancel();
			}
		};
		thread.start();
	}
	
	static boolean hasSuffix(String fname){
		// The dot is required: "x.amr" matches and "xamr" does not. endsWith is case-sensitive, so
		// "x.AMR" is rejected.
		if(!TextUtils.isEmpty(fname)){
			for(int i=0;i<suffixes.length;i++){
				if(fname.endsWith("."+suffixes[i])){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
	}
	/** 
	 * Parses a record file name of the form name_number_time_inout.suffix
	 * @param context
	 * @param fname File name
	 * @return map with the keys "name" ("NULL" if empty), "number", "time" (formatted),
	 *         "inout" ("in", "out" or empty) and "suffix"; null if the name has no record suffix
	 */
	public static Map<String, String> parseFileName(Context context,String fname){
		/*
The time part may be written as 20121217144814 or with 年/月/日/点/點/分/秒 or '-'
separators, e.g. 2012年12月17日14點48分14秒; the separators are stripped before formatting.
	 */
		Map<String, String> parts = null;
		if(!hasSuffix(fname)){
			return null;
		}
		parts=new HashMap<String, String>();
		String contact="NULL" ;
		String number = "";
		String time = "";
		// Splits on underscores and dots. "Ann_123_20121217144814_in.amr" gives Ann, 123,
		// 20121217144814, in and amr, and the fifth token falls to default. An extra underscore or
		// dot in a field shifts every later field.
		String[] tokens = fname.split("_|\\.");
		// Takes the last three characters as the suffix, which fits both entries of suffixes.
		String suffix = ""+fname.subSequence(fname.length()-3, fname.length());//AMR lhg
		String inout = "";
		for(int j=0;j<tokens.length;j++){   
		switch (j){
			case 0:
				// Empty fields keep their defaults: "NULL" for the name and "" for the others.
				if(!TextUtils.isEmpty(tokens[j])){
				   contact = tokens[j];	
				}
				break;
			case 1:
				if(!TextUtils.isEmpty(tokens[j])){
					number = tokens[j];
				}
				break;
			case 2:
				if(!TextUtils.isEmpty(tokens[j])){
				time = formatTime(context, tokens[j]);
				}
				break;
			case 3:
				if(!TextUtils.isEmpty(tokens[j])){
				inout = formatInOut(tokens[j]);	
				}
				break;
			default:
				break;

		}
		}
		parts.put("name", contact);
		parts.put("number", number);
		parts.put("time", time);
		parts.put("inout", inout);
		parts.put("suffix", suffix);
		return parts;
	}
	public static String getCurrentTimeString(){
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmss");
		String r = dateFormat.format(new java.util.Date());
		log("getTimeCommonNow="+r);
		return r;
	}
	static class RecordFileFilter implements FilenameFilter {
		public RecordFileFilter(){
		}

		@Override
        public boolean accept(File dir, String name) {
            return hasSuffix(name);
        }
    }
	public static String normalizeTime(Context context,String timeRef){
		String t = timeRef;
		// Strips the same separators as formatTime and returns the digits only when exactly 14
		// remain.
		t = t.replace("年", "").replace("月", "").replace("日", "").replace("点", "").replace("點", "").replace("分", "").replace("秒","").replace("-","");
		if(t.length()!=14){
			return "";
		}else{
			return t;
		}
	}
	public static boolean isToday(String timeRef) throws ParseException{
		Calendar c1 = Calendar.getInstance();
	    c1.setTime(new Date(System.currentTimeMillis()));
		Calendar c2 = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		// Throws ParseException for a stamp that does not parse. The days are compared by calendar
		// year and day of year in the default time zone.
		c2.setTime((df.parse(timeRef)));
		if(c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR)){
			int days = c2.get(Calendar.DAY_OF_YEAR)-c1.get(Calendar.DAY_OF_YEAR);
			if(days==0){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	public static boolean isYesterday(String timeRef) throws ParseException{
		Calendar c1 = Calendar.getInstance();
	    c1.setTime(new Date(System.currentTimeMillis()));
		Calendar c2 = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		c2.setTime((df.parse(timeRef)));
		if(c1.get(Calendar.YEAR)==c2.get(Calendar.YEAR)){
			// Same year and a difference of -1: a stamp on day 99 read on day 100 returns true.
			int days = c2.get(Calendar.DAY_OF_YEAR)-c1.get(Calendar.DAY_OF_YEAR);
			if(days==-1){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	public static String formatDisplayTime(Context context, String time){

		if(TextUtils.isEmpty(time)){
			return "";
	    }

		// Fewer than 14 characters gives "". Longer strings go on to parsing.
		if(time.length()<14){
			return "";
		}

		boolean isToday = false;
		boolean isYesterday = false;
		String result = "";
		try{
			isToday = isToday(time);
			if(!isToday){
		      isYesterday = isYesterday(time);
			}
		}catch(Exception e){
			isToday=false;
			isYesterday = false;
		}
		try{
		java.util.Date dateRef = (new SimpleDateFormat("yyyyMMddHHmmss")).parse(time);
		if(isToday){
			result = context.getString(R.string.lhg_today)+"  "+new SimpleDateFormat("HH:mm").format(dateRef);
		}else if(isYesterday){
			result = context.getString(R.string.lhg_yesterday)+"  "+new SimpleDateFormat("HH:mm").format(dateRef);
		}else{
			// A stamp from an earlier day, for example "20121217144814", becomes "2012-12-17
			// 14:48".
			result = new SimpleDateFormat("yyyy-MM-dd  HH:mm").format(dateRef);
		}
		}catch(Exception e){
		}
		return result;
	}
	public static String getTimeText(Context context,String s){
		if(!TextUtils.isEmpty(s)){
			Map<String, String> parts = RecordUtils.parseFileName(context, s);
			// The time from parseFileName has already been formatted, and normalizeTime strips it
			// back to digits. In the non-zh form, "2012-12-17-144814" becomes "20121217144814"
			// again.
			return normalizeTime(context, parts.get("time"));
		}else{
			return "";
		}
	}
	public static String getSuffix(Context context){
		AppPrefs prefs = new AppPrefs(context);
		return suffixes[prefs.getSuffix()];
	}
}
