/*
 * Formats byte sizes, progress percentages and durations, trims paths, and deletes, moves, reads
 * and writes files by full path, in app-private storage or under the external storage root. Static
 * methods work on path strings alone. Instance methods use the Context and the files-dir path
 * cached by the constructor. Text is read back as UTF-8 from one buffer sized by available().
 * Stream reads and writes here synchronize on the shared static fileOpLock, while the static
 * delete and move helpers do not. Most failures are swallowed and come back as false, an empty
 * string or 0.
 */
package lhg.lib.my.global;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.LinkedList;

public class LhgFilesHelper {
	
	/**
	 * Debug switch read by LHGlog; while false, no message reaches GlobalFun.showLog.
	 */
	static boolean LHG = false;
	/**
	 * Static, so every instance shares it; it serializes the stream reads and writes and some
	 * existence checks in this class, and being public lets other code join the same lock.
	 */
	public final static Object fileOpLock = new Object();
	Context mContext;
	/**
	 * Files-dir path without a trailing slash, computed once in the constructor; renameToLHG
	 * builds on it.
	 */
	private String dataPathLhg;
	
	public LhgFilesHelper(Context context) {
		this.mContext = context;
		// mContext must be assigned first because getDataPathLHG reads it.
		this.dataPathLhg = this.getDataPathLHG();
	}
	
	/**
	 * Units step at 1024, 1024^2 and 1024^3 bytes, for example 1536 gives "1.50KB" and 512 gives
	 * "512.00B"; with pattern "#.00", zero formats as ".00B" with no leading digit.
	 */
	public static String FormetFileSize(long fileS) {
	    DecimalFormat df = new DecimalFormat("#.00");
	    String fileSizeString = "";
	    if (fileS < 1024) {
	        fileSizeString = df.format((double) fileS) + "B";
	    } else if (fileS < 1048576) {
	        fileSizeString = df.format((double) fileS / 1024) + "KB";
	    } else if (fileS < 1073741824) {
	        fileSizeString = df.format((double) fileS / 1048576) + "MB";
	    } else {
	        fileSizeString = df.format((double) fileS / 1073741824) + "GB";
	    }
	    return fileSizeString;
	}
	
	static void LHGlog(String msg) {
		if (LHG) {
			GlobalFun.showLog(msg);
		}
	}
	
	/**
	 * Removes one trailing slash only: "/a/b/" gives "/a/b", "a//" gives "a/", and "/" gives "".
	 */
	public static String cutXieGanInPath(String inputString) {
		if (inputString.endsWith("/")) {
			int lastXieGan = inputString.lastIndexOf('/');
			inputString = inputString.substring(0, lastXieGan);
		}
		return inputString;
	}
	
	/**
	 * Breadth-first deletion with a queue: plain files are deleted at once, subdirectories are
	 * queued, and a non-empty directory is queued again behind its children so it is empty when
	 * revisited. Each dequeue and each child examined costs one step, and reaching 30000 steps
	 * returns false with the tree partly deleted.
	 */
	public static boolean deleteDirAndAllSubByFullPathLHG(String fullPathCur) {
		boolean ret = false;
		long stepCount = 0;
		try {
			LinkedList<File> listFile = new LinkedList<File>();
			File fileS = new File(fullPathCur);
			if (!fileS.exists() || !fileS.isDirectory()) {
				return false;
			}
			listFile.add(fileS);
			while (listFile.size() != 0) {
				stepCount++;
				// give up after too many steps
				if (stepCount >= 30000) {
					return false;
				}
				File fileCur = listFile.get(0);
				listFile.remove(0);
				if (fileCur.isDirectory()) {
					// A null listing, as for an unreadable directory, is treated like an empty one
					// and a delete is attempted.
					if (fileCur.listFiles() == null || fileCur.listFiles().length == 0) {
						fileCur.delete();
					} else {
						File[] fileAr = fileCur.listFiles();
						for (int i = 0; i < fileAr.length; i++) {
							stepCount++;
							File fileCurLi = fileAr[i];
							if (fileCurLi != null) {
								if (fileCurLi.isFile() == true) {
									fileCurLi.delete();
								} else {
									listFile.add(fileCurLi);
								}
							}
						}
						// revisit the directory once its children are handled
						listFile.add(fileCur);
					}
				} else {
					fileCur.delete();
				}
			}
			// Reached only when the queue drained without an exception.
			ret = true;
		} catch (Exception e) {
		}
		// The final verdict rests on the disk: if the path still exists as a directory, the result
		// is false even after the loop finished.
		try {
			File file = new File(fullPathCur);
			if (file == null || !file.exists()) return ret;
			if (!file.isDirectory()) return ret;
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Success means the path is absent afterwards, so a path that never existed returns true,
	 * while a directory at the path is left alone and gives false.
	 */
	public static boolean deleteFileByFullPathLHG(String fullPath) {
		boolean bRet = false;
		try {
			File file = new File(fullPath);
			if (file.exists() && file.isFile()) {
				file.delete();
			}
			if (!new File(fullPath).exists()) {
				bRet = true;
			}
		} catch (Exception e) {
		}
		return bRet;
	}
	
	public static String getDataPath(Context context) {
		String fullPath = context.getFilesDir().getPath();
		return cutXieGanInPath(fullPath);
	}

	private String getDataPathLHG() {
		String fullPath = mContext.getFilesDir().getPath();
		return cutXieGanInPath(fullPath);
	}
	
	/**
	 * Strips the last extension only when its length equals suffixNameSize; a size of 0 or less
	 * strips any extension. ("song.mp3",3) gives "song", ("song.flac",3) stays unchanged, and a
	 * name with no dot is returned as is.
	 */
	public static String getFileNameWithoutSuffixName(String nameOfPlFileWithSuffixName, int suffixNameSize) {
		String nameOfPlFileWithoutSuffixName = nameOfPlFileWithSuffixName;
		boolean bRealCut = true;
		if (!TextUtils.isEmpty(nameOfPlFileWithSuffixName)) {
			if (suffixNameSize > 0) {
				int dotIndex = nameOfPlFileWithSuffixName.lastIndexOf(".");
				if (dotIndex != -1) {
					// Counts characters after the last dot: "song.mp3" has length 8 and its dot at
					// 4, so 8-4-1 = 3.
					int suffixLength = nameOfPlFileWithSuffixName.length() - dotIndex - 1;
					if (suffixLength != suffixNameSize) {
						bRealCut = false;
					}
				} else {
					bRealCut = false;
				}
			}
		} else {
			bRealCut = false;
		}
		if (bRealCut) {
			try {
				int dotIndex = nameOfPlFileWithSuffixName.lastIndexOf(".");
				if (dotIndex != -1) {
					nameOfPlFileWithoutSuffixName = nameOfPlFileWithSuffixName.substring(0, dotIndex);
				}
			} catch (Exception e) {
			}
		}
		return nameOfPlFileWithoutSuffixName;
	}
	
	/**
	 * Cuts when the name ends, case-sensitively, with "." plus any listed suffix, or when the list
	 * is null. The cut is still at the last dot, so ("x.tar.gz", {"tar.gz"}) gives "x.tar".
	 */
	public static String getFileNameWithoutSuffixName(String nameOfPlFileWithSuffixName, String[] suffixNameList) {
		String nameOfPlFileWithoutSuffixName = nameOfPlFileWithSuffixName;
		boolean bRealCut = true;
		if (!TextUtils.isEmpty(nameOfPlFileWithSuffixName)) {
			bRealCut = false;
			if (suffixNameList != null) {
				for (int i = 0; i < suffixNameList.length; i++) {
					if (nameOfPlFileWithSuffixName.endsWith("." + suffixNameList[i])) {
						bRealCut = true;
						break;
					}
				}
			} else {
				bRealCut = true;
			}
		} else {
			bRealCut = false;
		}
		if (bRealCut) {
			try {
				int dotIndex = nameOfPlFileWithSuffixName.lastIndexOf(".");
				if (dotIndex != -1) {
					nameOfPlFileWithoutSuffixName = nameOfPlFileWithSuffixName.substring(0, dotIndex);
				}
			} catch (Exception e) {
			}
		}
		return nameOfPlFileWithoutSuffixName;
	}
	
	/**
	 * Returns 0 for missing paths and directories, the same as for an empty file.
	 */
	public static long getFileSizeByFullPath(String fullPath) {
		File file = new File(fullPath);
		if (file != null && file.exists() && file.isFile()) {
			return file.length();
		}
		return 0;
	}
	
	/**
	 * Percentage clamped to 0..100: 250 of 1000 gives 25, 1500 of 1000 gives 100, and a total of 0
	 * or less or a negative current gives 0.
	 */
	public static int getProgressFromNow(long current, long total) {
		int progress = 0;
		if (current >= 0 && total > 0) {
			progress = (int)(current * 100 / total);
		}
		progress = (progress <= 100) ? progress : 100;
		progress = (progress >= 0) ? progress : 0;
		return progress;
	}
	
	/**
	 * Returns "" when external storage is not mounted; isSdcardDirExist and isSdcardFileExist
	 * treat that as unavailable.
	 */
	public static String getSdcardPathLHG() {
		String canWriteToDir = "";
		boolean canW = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (canW) {
			canWriteToDir = cutXieGanInPath(Environment.getExternalStorageDirectory().getPath());
		}
		return canWriteToDir;
	}

	/**
	 * Drops the last segment and rebuilds the path with one leading slash, skipping empty
	 * segments: "/a/b/c" gives "/a/b", "a/b" gives "/a", "/a" gives "/", and "abc" comes back
	 * unchanged.
	 */
	public static String getUpOneLevelFromPath(String now) {
		String dir = now;
		String[] p = now.split("\\/");
		dir = "";
		if (p.length == 0 || p.length == 1) {
			dir = now;
		} else {
			for (int i = 0; i < p.length -1; i++) {
				if (!p[i].equals("")) {
					dir = dir + "/" + p[i];
				}
			}
			if (dir.equals("")) {
				dir = "/";
			}
		}
		return dir;
	}
	
	/**
	 * Creates missing directories, parents included, then reports existence, so an existing plain
	 * file at the path also yields true.
	 */
	public static boolean isDirExistByFullPath(String fullPath) {
		File file = new File(fullPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.exists();
	}
	
	
	public static boolean isFileExistByFullPath(String fullPath) {
		if (TextUtils.isEmpty(fullPath)) {
			return false;
		}
		File file = new File(fullPath);
		if (file != null && file.exists() && file.isFile()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Moves plain files only and judges success by whether the target exists as a file afterwards.
	 */
	public static boolean moveFileByRenameFromFullPathToFullPath(final String fullPathOld, final String fullPathNew) {
		boolean moved = false;
		try {
			File fileOld = new File(fullPathOld);
			if (fileOld != null && fileOld.exists() && fileOld.isFile()) {
				fileOld.renameTo(new File(fullPathNew));
				File fileNew = new File(fullPathNew);
				if (fileNew != null && fileNew.exists() && fileNew.isFile()) {
					moved = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moved;
	}
	
	/**
	 * Keeps the file's own name inside the target directory, creating that directory first, and
	 * returns renameTo's result directly.
	 */
	public static boolean moveFileByRenameToFun(final String fullPathFile, String fullPathTarDir) {
		File file = new File(fullPathFile);
		if (file != null && file.exists() && file.isFile()) {
			File tarDir = new File(fullPathTarDir);
			if (!tarDir.exists()) {
				tarDir.mkdirs();
			}
			return file.renameTo(new File(fullPathTarDir + File.separator + file.getName()));
		}
		return false;
	}
	
	private String readFileFromSdcardLHG(String fileName) {
		String content = "";
		String cFP = getSdcardPathLHG() + "/" + fileName;
		try {
			synchronized (fileOpLock) {
				FileInputStream fis = new FileInputStream(cFP);
				try {
					// available() stands in for the file size, and one read is expected to fill
					// the buffer.
					int length = fis.available();
					byte[] buffer = new byte[length];
					fis.read(buffer);
					content = new String(buffer, "UTF-8");
				} finally {
					fis.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * 3725 seconds gives 3725/60 = 62 minutes, 5 seconds, 62/60 = 1 hour and 2 minutes, so
	 * "01:02:05"; hours are not capped, and 0 or less gives "00:00:00".
	 */
	public static String secToHMS(int sec) {
		String ret = "";
		if (sec <= 0) {
			ret = "00:00:00";
		} else {
			long minutes = sec / 60;
			long secondOfMinute = sec % 60;
			long minuteOfHour = minutes % 60;
			long hour = minutes / 60;
			ret = String.format("%02d:%02d:%02d", hour, minuteOfHour, secondOfMinute);
		}
		return ret;
	}
	
	/**
	 * A totalLength of 0 skips the size check. Otherwise a temp file of 900 bytes against 1000
	 * returns false with nothing moved. The info file is deleted only after the rename succeeded,
	 * so a failed rename leaves both files in place.
	 */
	public static boolean tempFileToTarFileAndDeleteInfoFile(String tempFileFullPath,
			String tarFileFullPath, long totalLength, String infoFileFullPath) {
		boolean bRet = true;
		long totalNow = 0;
		if (totalLength != 0) {
			totalNow = getFileSizeByFullPath(tempFileFullPath);
			if (totalNow != totalLength) {
				bRet = false;
			}
		}
		if (bRet == true) {
			if (moveFileByRenameFromFullPathToFullPath(tempFileFullPath, tarFileFullPath) == true) {
				if (deleteFileByFullPathLHG(infoFileFullPath) == true) {
				} else {
					bRet = false;
				}
			} else {
				bRet = false;
			}
		}
		return bRet;
	}
	
	/**
	 * Overwrites the file under the external storage root; parent directories are not created.
	 */
	public static void writeFileToSdcardLHG2(String fileName, String writeStr) {
		String cFP = getSdcardPathLHG() + "/" + fileName;
		try {
			synchronized (fileOpLock) {
	        	FileOutputStream fos = new FileOutputStream(cFP, false);
	        	try {
	        		fos.write(writeStr.getBytes());
	        	} finally {
	        		fos.close();
	        	}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Deletes only the plain files directly inside the folder, leaving subdirectories and the
	 * folder itself, and does so without taking fileOpLock.
	 */
	public void deleteAllFilesInSDcardDir(String dirNameOrPath) {
		String fullPath = getSdcardPathLHG() + "/" + dirNameOrPath;
		File file = new File(fullPath);
		File[] files = file.listFiles();
		// null when the folder is missing or not a directory: nothing to delete.
		if (files == null) {
			return;
		}
		LHGlog("path=" + fullPath + ",files.length=" + files.length);
		for (int i = 0; i < files.length; i++) {
			File fileNow = files[i];
			if (fileNow.isFile()) {
				fileNow.delete();
			}
		}
	}
	
	/**
	 * Same effect as deleteFileByFullPathLHG but under fileOpLock and without a result.
	 */
	public void deleteFileLHG(String fullPath) {
		synchronized (fileOpLock) {
			File file = new File(fullPath);
			if (file.exists() && file.isFile()) {
				file.delete();
			}
		}
	}
	
	public String getDataPathLhg() {
		return dataPathLhg;
	}
	
	/**
	 * Creates the directory if missing, yet returns true whenever storage is mounted, whatever
	 * mkdirs did.
	 */
	public boolean isSdcardDirExist(String dirNameOrPath) {
		String canWriteToDir = getSdcardPathLHG();
		if (canWriteToDir.equals("")) {
			return false;
		}
		String fullPath = canWriteToDir + "/" + dirNameOrPath;
		synchronized (fileOpLock) {
			File file = new File(fullPath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		return true;
	}
	
	/**
	 * Also true when the path is a directory.
	 */
	public boolean isSdcardFileExist(String fileNameOrPath) {
		String canWriteToDir = getSdcardPathLHG();
		if (canWriteToDir.equals("")) {
			return false;
		}
		String fullPath = canWriteToDir + "/" + fileNameOrPath;
		synchronized (fileOpLock) {
			File file = new File(fullPath);
			if (file.exists()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns "" for a missing file, an error, or an empty file alike.
	 */
	public String readFileByFullPathLHG(String fullPath) {
		String content = "";
		if (isFileExistByFullPath(fullPath)) {
			try {
				synchronized (fileOpLock) {
					FileInputStream fis = new FileInputStream(fullPath);
					try {
						int length = fis.available();
						byte[] buffer = new byte[length];
						fis.read(buffer);
						content = new String(buffer, "UTF-8");
					} finally {
						fis.close();
					}
				}
			} catch (Exception e) {
			}
		}
		return content;
	}
	
	public String readFileLHG(final String fileNameOrPath) {
		String content = "";
		try {
			synchronized (fileOpLock) {
				// openFileInput resolves a bare name in the app's private files directory; a name
				// with a path separator throws, which is caught and yields "".
				FileInputStream fis = mContext.openFileInput(fileNameOrPath);
				try {
					int length = fis.available();
					byte[] buffer = new byte[length];
					fis.read(buffer);
					content = new String(buffer, "UTF-8");
				} finally {
					fis.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}
	
	
	/**
	 * 功能：文件重命名
	 */
	public boolean renameToLHG(final String nameOfFilePre, final String nameOfFileNew) {
		boolean result = false;
		// Both names resolve inside dataPathLhg; the result is renameTo's own, false for example
		// when the source is missing.
		String dirToUse = dataPathLhg + "/";
		result = new File(dirToUse + nameOfFilePre).renameTo(new File(dirToUse + nameOfFileNew));
		LHGlog("file rename's result:" + result);
		return result;
	}
	
	public void writeFileByFullPathLHG(String fullPath, String writeStr) {
		try {
			synchronized (fileOpLock) {
	        	// Truncates any existing content; if the stream cannot open, as with a missing
	        	// parent directory, nothing is written and no error surfaces.
	        	FileOutputStream fos = new FileOutputStream(fullPath, false);
	        	try {
	        		fos.write(writeStr.getBytes());
	        		fos.flush();
	        	} catch (Exception e) {
	        		// No half-written file stays, so a caller that looks for the file sees the failure.
	        		new File(fullPath).delete();
	        	} finally {
	        		fos.close();
	        	}
			}
		} catch (Exception e) {
		}
	}
	
	public void writeFileLHG(String fileNameWithoutPath, String writeStr) {
		try {
			LHGlog("fileName=" + fileNameWithoutPath);
			LHGlog("writestr=" + writeStr);
			synchronized (fileOpLock) {
	        	// MODE_PRIVATE replaces the previous content instead of appending.
	        	FileOutputStream fos = mContext.openFileOutput(fileNameWithoutPath, Context.MODE_PRIVATE);
	        	try {
	        		fos.write(writeStr.getBytes());
	        	} finally {
	        		fos.close();
	        	}
			}
		} catch (Exception e) {
			LHGlog("writeFileLHG error:" + e.toString());
			e.printStackTrace();
		}
	}
	/**
	 * Parent directories are not created, so a nested path needs isSdcardDirExist called first.
	 */
	public void writeFileToSdcardLHG(String fileNameOrPath, String writeStr) {
		String cFP = getSdcardPathLHG() + "/" + fileNameOrPath;
		try {
			synchronized (fileOpLock) {
	        	FileOutputStream fos = new FileOutputStream(cFP, false);
	        	try {
	        		fos.write(writeStr.getBytes());
	        	} finally {
	        		fos.close();
	        	}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
