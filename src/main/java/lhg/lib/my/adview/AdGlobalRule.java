/*
 * Lays out and maintains on-disk storage for downloaded ad data under a per-package LhgAd folder,
 * one in the app data path (small) and one on the sdcard path (large). Each version's ad list is
 * kept in the small folder as a file named "<version>.jso", and per-version subfolders hold per-ad
 * files. The current version is the greatest such file name. getAdWebJson reads that file and
 * parses it, and deleteAllFileAndDirExceptVersion removes every other version from both folders.
 * The path getters also create the folders they return.
 */
package lhg.lib.my.adview;

import android.app.Application;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import lhg.lib.my.global.LhgFilesHelper;

/**
 * 全局变量控制中心
 */
public class AdGlobalRule {
	static String getContentUrl(){
		return "https://ads.example/mAd/info.php";
	}
	static String getVersionUrl() {
		return "https://ads.example/mAd/ver.php";
	}
	/**
	 * Matched with endsWith and no leading dot, so any file name ending in jso counts, while
	 * makeJsonFileNameByVersion adds the dot.
	 */
	static String getJsonSuffix(){
		return "jso";//根据jso寻找最新版本
	}
	static String getLhgAdDirNameTop(){
		return "LhgAd";//基目录
	}
	/**
	 * 保留当前版本，删除其他版本
	 */
	public static void deleteAllFileAndDirExceptVersion(Application app){
		// The current version is read once, so both folders keep the same version; if it is empty,
		// no name matches and every non-empty entry in both folders is removed.
		String curVer=getNowJsonVersion(app);
		// Calling the top-folder getters here also creates those folders if they were absent.
		deleteAllFileAndDirExceptVersion(app, curVer, getTopDirSmall(app));
		deleteAllFileAndDirExceptVersion(app, curVer, getTopDirLarge(app));
	}
	/**
	 * 保留指定版本，删除其他版本
	 * @param topFullPath 顶级目录
	 * @param exceptVersion 除外的版本号 json文件名一般为 ver.jso
	 */
	private static boolean deleteAllFileAndDirExceptVersion(Application app,String exceptVersion,String topFullPath){
		try {
			// A missing folder or an empty listing returns false without deleting anything.
			File dir=new File(topFullPath);
			if(dir!=null && dir.exists()){
			}else{
				return false;//没有目录
			}
			File[] files= dir.listFiles();
			if(files==null || files.length<=0){
				return false;
			}
			// Ends up false if any single delete failed, but the loop still goes on over the
			// remaining entries.
			boolean isDelOk=true;
			for(int i=0;i<files.length;i++){
				if(TextUtils.isEmpty(files[i].getName())){
					continue;
				}
				// Files survive only if named exactly "<version>.jso" and folders only if named
				// exactly the version; e.g. version 3 keeps 3.jso and folder 3 but removes 2.jso
				// and folder 2.
				if(files[i].isFile()){
					if(!makeJsonFileNameByVersion(exceptVersion).equals(files[i].getName())){
						if(!files[i].delete()){
							isDelOk=false;
						}
					}
				}else{
					//是目录
					if(!exceptVersion.equals(files[i].getName())){
						if(!LhgFilesHelper.deleteDirAndAllSubByFullPathLHG(topFullPath+"/"+files[i].getName())){
							isDelOk=false;
						}
					}
				}
			}
			return isDelOk;
		} catch (Exception e) {
		}
		// Reached only after an exception, e.g. a null exceptVersion at the folder comparison;
		// deletions already done stay done.
		return false;
	}
	/**
	 * 获取当前版本的AdWebJson
	 */
	public static AdWebJson getAdWebJson(Application app){
		try{
			String nowJsonVersion=getNowJsonVersion(app);
			String json=getJsonString(app,nowJsonVersion);
			AdWebJson adWebJson=new AdWebJson();
			// The stored text is base64, so the two-argument generalAdJson decodes it; a missing
			// file gives "", the parse fails, and the empty AdWebJson is still returned, not null.
			adWebJson.generalAdJson(json,nowJsonVersion);
			return adWebJson;
		}catch(Exception e){
			// Null comes back only when an exception escapes, such as input the base64 decoder
			// rejects.
			return null;
		}
	}
	/**
	 * 获取当前Json版本号码
	 */
	public static String getNowJsonVersion(Application app){
		try{
			String fileName="";
			File dir=new File(getJsonDir(app));
			if(dir!=null && dir.isDirectory()){
				File[] files=dir.listFiles();
				// listFiles can return null for an unreadable folder; the resulting exception is
				// caught and yields "".
				for(int i=0;i<files.length;i++){
					if(files[i].isFile() && files[i].getName().endsWith(getJsonSuffix())){
						if(TextUtils.isEmpty(fileName)){
							fileName=files[i].getName();
						}else{
							// Keeps the greatest name by String.compareTo, which compares
							// characters, not numbers: between 2.jso and 10.jso, 2.jso is kept
							// because '2' sorts after '1'.
							if(fileName.compareTo(files[i].getName())<0){
								fileName=files[i].getName();
							}
						}
					}
				}
			}
			// With no matching file, fileName stays "" and is passed on as is; otherwise the
			// three-character suffix length is passed so the helper can drop the suffix.
			return LhgFilesHelper.getFileNameWithoutSuffixName(fileName, getJsonSuffix().length());
		}catch(Exception e){
			return "";
		}
	}  
	/**
	 * 是否存在Json版本
	 */
	public static boolean isJsonVersionExist(Application app,String version){
		// Versions with a path separator, or equal to . or .., are rejected so the built path
		// stays inside the JSON folder.
		if(TextUtils.isEmpty(version) || !isPlainName(version)){
			return false;
		}
		String curPath=getJsonDir(app)+"/"+makeJsonFileNameByVersion(version);
		File file=new File(curPath);
		if(file!=null && file.exists() && file.isFile()){
			return true;
		}
		return false;
	}
	public static String getJsonString(Application app){
		return getJsonString(app, getNowJsonVersion(app));
	}
	public static String getJsonString(Application app,String version){
		if(TextUtils.isEmpty(version) || !isPlainName(version)){
			return "";
		}
		String curFileName=makeJsonFileNameByVersion(version);
		String curPath=getJsonDir(app)+"/"+curFileName;
		LhgFilesHelper filesHelper=new LhgFilesHelper(app);
		try {
			// Read errors become "", the same value as a rejected version, so callers cannot tell
			// the two apart.
			return filesHelper.readFileByFullPathLHG(curPath);
		} catch (Exception e) {
			return "";
		}
	}
	/**
	 * 设置Json
	 */
	public static void setJsonString(Application app,String version,String json){
		// An empty version or JSON, or a non-plain version, is ignored, and write failures are
		// swallowed, so the caller gets no signal either way.
		if(TextUtils.isEmpty(version) || TextUtils.isEmpty(json) || !isPlainName(version)){
			return;
		}
		String curFileName=makeJsonFileNameByVersion(version);
		String curPath=getJsonDir(app)+"/"+curFileName;
		LhgFilesHelper filesHelper=new LhgFilesHelper(app);
		try {
			filesHelper.writeFileByFullPathLHG(curPath, json);
		} catch (Exception e) {
		}
	}
	public static String makeJsonFileNameByVersion(String version){
		// Example: version 3 gives 3.jso, while empty or null gives "".
		return TextUtils.isEmpty(version) ? "":(version+("."+getJsonSuffix()));
	}
	/**
	 * 是否为单层文件名（不含路径分隔符，且不是 . 或 ..）
	 */
	private static boolean isPlainName(String name){
		// String.valueOf turns null into the text null, so a null name passes this check.
		String s=String.valueOf(name);
		return s.indexOf('/')<0 && s.indexOf('\\')<0 && !s.equals("..") && !s.equals(".");
	}
	public static String getJsonDir(Application app){
		return getTopDirSmall(app);
	}
	/**
	 * 获取 顶级目录——应用目录
	 * */
	public static String getTopDirSmall(Application app){
		try {
			String pkgName=app.getPackageName();
			if(!TextUtils.isEmpty(pkgName)){
				// Example: for package a.b this is <data path>/LhgAd/a.b. The mkdirs result is
				// ignored, so the path is returned even if it could not be created.
				String path=LhgFilesHelper.getDataPath(app)+"/"+getLhgAdDirNameTop()+"/"+pkgName;
				new File(path).mkdirs();
				return path;
			}
		} catch (Exception e) {
		}
		// Empty when the package name is empty or any step throws; getVersionLevelDirSmall then
		// skips appending.
		return "";
	}
	/**
	 * 获取 顶级目录——SDCARD默认目录
	 * */
	public static String getTopDirLarge(Application app){
		try {
			String pkgName=app.getPackageName();
			if(!TextUtils.isEmpty(pkgName)){
				String path=LhgFilesHelper.getSdcardPathLHG()+"/"+getLhgAdDirNameTop()+"/"+pkgName;
				new File(path).mkdirs();
				return path;
			}
		} catch (Exception e) {
		}
		return "";
	}
	/**
	 * 组成 版本号层（Big文件）
	 */
	public static String getVersionLevelDirLarge(Application app,String version){
		// The version is checked here and the subfolder name in getSaveDirLarge, so each added
		// path segment is a single plain name.
		if(!isPlainName(version)){
			return "";
		}
		String curDir=getTopDirLarge(app);
		if(!TextUtils.isEmpty(curDir)){
			curDir=curDir+"/"+version;
			new File(curDir).mkdirs();
		}
		// Returns "" when the top folder is unavailable, which in turn makes getSaveDirLarge
		// return "".
		return curDir;
	}
	/**
	 * 组成 版本号层
	 */
	public static String getVersionLevelDirSmall(Application app,String version){
		if(!isPlainName(version)){
			return "";
		}
		String curDir=getTopDirSmall(app);
		if(!TextUtils.isEmpty(curDir)){
			curDir=curDir+"/"+version;
			new File(curDir).mkdirs();
		}
		return curDir;
	}
	/**
	 * 大图目录
	 */
	public static String getSaveDirLarge(Application app,String version,String dirAfterVersion){
		if(!isPlainName(dirAfterVersion)){
			return "";
		}
		// Example: version 3 and subfolder a1 give <top large>/3/a1, with each level created along
		// the way.
		String curDir=getVersionLevelDirLarge(app, version);
		if(!TextUtils.isEmpty(curDir)){
			curDir=curDir+"/"+dirAfterVersion;
			new File(curDir).mkdirs();
		}
		return curDir;
	}
	/**
	 * 小图目录
	 */
	public static String getSaveDirSmall(Application app,String version,String dirAfterVersion){
		if(!isPlainName(dirAfterVersion)){
			return "";
		}
		String curDir=getVersionLevelDirSmall(app, version);
		if(!TextUtils.isEmpty(curDir)){
			curDir=curDir+"/"+dirAfterVersion;
			new File(curDir).mkdirs();
		}
		return curDir;
	}
	public static String getSaveDirApk(Application app,String version,String dirAfterVersion){
		// APK files go under the large, sdcard-side tree.
		return getSaveDirLarge(app, version, dirAfterVersion);
	}
	/**
	 * 获取 icon全路径 logo全路径 apk全路径 
	 */
	public static String getIconFullPath(Application app,String version,String adId,String fileName){
		// Builds <top small>/<version>/<adId>/<fileName>; the folders are created even when
		// fileName is then rejected.
		String dir=getSaveDirSmall(app, version,adId);
		if(TextUtils.isEmpty(dir) || !isPlainName(fileName)){
			return "";
		}
		return dir+"/"+fileName;
	}
	/**
	 * logo文件是否存在
	 */
	public static boolean isLogoExist(Application app,String version,String adId,String fileName){
		// Same path as getIconFullPath; true only for an existing regular file.
		String dir=getSaveDirSmall(app, version,adId);
		if(TextUtils.isEmpty(dir) || !isPlainName(fileName)){
			return false;
		}
		String fullPath=dir+"/"+fileName;
		try{
			File f=new File(fullPath);
			if(f.exists() && f.isFile()){
				return true;
			}else{
				return false;
			}
		}catch(Exception e){
			return false;
		}
	}
}
