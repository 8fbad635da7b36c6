/*
 * Resolves the app's record directories under RecordFileHelper.getSdcardPathLHG(), creating each
 * one the first time it is asked for. It also lists record files in those directories and moves
 * files between them. The main, favorite, send-temp and recycle-bin directories all sit inside
 * "thlygs_crpm", with favorite, send-temp and recycle-bin as its subdirectories. listRecordFiles
 * gathers names from the favorite directory and then from the main one; moveFile renames a file
 * into the main, favorite or recycle-bin directory.
 */
package lhg.app.callrecorderpastmaster;

import android.content.Context;

import java.io.File;
import java.util.LinkedList;

import lhg.lib.my.global.GlobalFileHelper;

public class RecordDirs {
	/**
	 * Returns bare file names, with favorites first. A null context gives an empty list, and an
	 * exception ends the scan and returns the names gathered so far.
	 */
	public static LinkedList<String> listRecordFiles(Context context, boolean contains){
		LinkedList<String> fileNames = new LinkedList<String>();
		String appDirPath = "";
		if(context!=null){
			try{
				// Pass 0 reads the favorite directory and pass 1 the main one. "01favorite" is a
				// child of the main directory, but its name has no record suffix, so the filter
				// keeps it out of the main listing.
				for(int i=0;i<2;i++){
					if(i==0){
						appDirPath = getFavoriteDir(context);
					}else if(i==1){
						appDirPath = getAppDir(context);
					}else{
						break;
					}
					File appDir = new File(appDirPath);
					if(appDir!=null){
						if(appDir.isDirectory()){
							// list only returns direct children, so files in subdirectories such
							// as recycleBin are not listed.
							String[] names = appDir.list(new RecordUtils.RecordFileFilter());
							if(names!=null&&names.length>0){
								for(int j=0;j<names.length;j++){
									if(RecordUtils.hasSuffix(names[j])){
										fileNames.add(names[j]);
									}else{
										if(contains){
											if(RecordFileNames.isRecordFile(names[j])){
											     fileNames.add(names[j]);
											}
										}
								    }
								}
							}
						}
				    }
				}
			}catch(Exception e){}
		}
		return fileNames;
	}
	public static String getAppDir(Context context){
		// The result of mkdirs is ignored, so the path is returned even when creating the
		// directory fails.
		String s = RecordFileHelper.getSdcardPathLHG()+"/"+"thlygs_crpm";
		File f = new File(s);
		if(!f.exists()){
		f.mkdirs();
		}
		return s;
	}
	
	public static String getFavoriteDir(Context context){
		String s = RecordFileHelper.getSdcardPathLHG()+"/"+"thlygs_crpm/01favorite";
		File f = new File(s);
		if(!f.exists()){
		f.mkdirs();
		}
		return s;
	}
	
	public static String getSendTempDir(Context context){
		String s = RecordFileHelper.getSdcardPathLHG()+"/"+"thlygs_crpm/sendTemp";
		File f = new File(s);
		if(!f.exists()){
		f.mkdirs();
		}
		return s;
	}
	public static void clearSendTemp(Context context){
		String sendDir = getSendTempDir(context);
		// Empties the send-temp directory; getSendTempDir creates it first if it is missing.
		GlobalFileHelper.deleteAllFilesInDir(sendDir);
	}
	public static String getRecycleBinDir(Context context){
		String s = RecordFileHelper.getSdcardPathLHG()+"/"+"thlygs_crpm/recycleBin";
		File f = new File(s);
		if(!f.exists()){
		  f.mkdirs();
		}
		return s;
		
	}
	/**
	 * Moves a file to the app directory (0), the favorite directory (1) or the recycle bin (2).
	 */
	public static boolean moveFile(int toWhere,Context context,String fullName,String name){
		// Returns renameTo's result: false when the file was not moved, an unknown toWhere
		// included, or when an exception is thrown.
		boolean r;
		try{
			r = true;
			File f = new File(fullName);
			String desName="";
			if(toWhere==0){
				desName = RecordDirs.getAppDir(context)+"/"+name;
		    }else if(toWhere==1){
		    	desName = RecordDirs.getFavoriteDir(context)+"/"+name;
		    }else if(toWhere==2){
		    	desName = RecordDirs.getRecycleBinDir(context)+"/"+name;
		    }
			// All targets are inside the same base directory. name must be a bare file name,
			// because it is joined to the target directory, while fullName is the source path.
			r = f.renameTo(new File(desName));
		}catch(Exception e){
			
		  r = false;
		}
		return r;
	}

}
