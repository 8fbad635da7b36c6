/*
 * Checks a server for a newer build of the app, offers it to the user, downloads the package and
 * hands it to the system installer. checkUpdateAsync fetches and parses the server text on a
 * worker thread, saves the version code and download URL to the LhgUpdateNew preferences, and
 * signals loadingHandler, which shows the result. startUpgrade either reuses a package already in
 * the temp folder or starts downloadPackage on a new thread, whose progressHandler messages drive
 * the progress dialog and, on success, installDownloadedApk. Both handlers bind to the Looper of
 * the thread that constructs this object, which therefore has to be one that may show dialogs.
 */
package lhg.app.callrecorderpastmaster;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 应用升级管理器类
 * <p>根据服务器上的可使用升级文件版本信息，决定是否执行升级操作</p>
 *
 */
public class UpdateManager {
	/**
	 * stripPrefix removes this marker from both fields of the version text read by
	 * parseVersionList.
	 */
	private static final String prefix="up-";
	AlertDialog updateDialog=null;
	Context context=null;
	
	String tag = "crpm";
	boolean enabled = true;
	
	private void log(String s){
	}
	
	private String stripPrefix(String s){
		String r = "";
		// Returns "" unless s starts with the prefix and has something after it: "up-57" gives
		// "57", while "up-" and "57" both give "".
		if(s.length()>prefix.length() && s.startsWith(prefix)){
			r = s.substring(prefix.length(), s.length());
		}
		return r;
	}
	
	UpdateManager(Context _context){
		super();
		context = _context;

	}
	public int getSavedVersionCode(Context ctx){
		//获取服务器最新可安装软件包已备案的版本号
		SharedPreferences ref=ctx.getSharedPreferences("LhgUpdateNew",Context.MODE_MULTI_PROCESS);
		// 0 means no check has saved a version yet, which makes hasNewVersion false for any
		// installed build with a positive code.
		return ref.getInt("vc", 0);
	}
	
	/**
	 * Returns the response body, or "" on a non-200 status or any exception; a missing code
	 * unboxes to a NullPointerException, which the catch also turns into "".
	 */
	public String requestString(String url){
		String result = "";
		try {

			Map<String,Object>  response = new HttpRequester().getGetStringFromHttpConn(url, null,null);
			Integer code = (Integer) response.get("code");
			if(code != 200){
				log("code != 200 code=" + code);
				return "";
			}
			result = (String) response.get("res");
		} catch (Exception e) {
			log("Fail to establish http connection!"+e.toString());
			return "";
		}
		log("result"+result);
		return result;
	}
	/**
	 * Writes the URL and the version code in one commit, so both are saved together and later read
	 * back as a pair.
	 */
	public void saveUpdateInfo(int versionCode,String webUrl){
		//更新服务器上可以使用的最新升级软件包信息
		SharedPreferences prefs = context.getSharedPreferences("LhgUpdateNew",context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putString("web", webUrl);
		editor.putInt("vc", versionCode);
		editor.commit();
		
	}
	/**
	 * Called from the worker thread; loadingHandler handles the message on its own Looper thread,
	 * where dialogs may be shown.
	 */
	void sendLoadingMessage(Boolean show){
		//控制进度条等加载时显示窗口消息
		Message msg = new Message();
		if(show){
			msg.what = LOADING_START;
		}else{
			msg.what = LOADING_END;
		}
		loadingHandler.sendMessage(msg);	
	}
	/**
	 * Set by each checkUpdate call and read later by showCheckResult, so it applies to the most
	 * recent check.
	 */
	boolean showMsg = true;
	/**
	 * checkUpdateAsync runs in the background and saves the server's answer; its LOADING_END then
	 * reaches loadingHandler, which calls showCheckResult on the UI thread.
	 */
	public void checkUpdate(boolean showMsg){
		//检测并指引用户将不是最新版本的此程序升级到最新版本，showMsg控制已是最新版本时是否给出提示
		this.showMsg = showMsg;
		checkUpdateAsync("http://appzone.example/update/CallRecorderPastMaster.php");
	}

	/** Offers the version that the check saved, or says that this one is the latest. */
	void showCheckResult(){
		// Reads only what saveUpdateInfo stored, so after a failed request the outcome rests on an
		// earlier check or, with none saved, reports the current build as latest when showMsg is
		// true.
		if(hasNewVersion()){
			// Dismisses an earlier prompt so repeated checks do not stack dialogs.
			if(updateDialog!=null){
				updateDialog.dismiss();
			}
				//若有新的可执行升级包则弹出升级提示窗
			updateDialog=new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_DARK)
			.setTitle(R.string.lhg_update_found_new_version)
			.setMessage(R.string.lhg_update_now_que)
			.setPositiveButton(R.string.lhg_update_now,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which){
							//启动真正的升级处理逻辑
							startUpgrade(context);	
							updateDialog.cancel();
						}
					})
			.setNegativeButton(R.string.cancel_lhg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateDialog.cancel();
				}
			}).create();
				//显示弹出窗口
				updateDialog.show();
		}else if(showMsg){
			//当前正式发布的升级版本没有新版本时给出信息提示
			Toast.makeText(context, context.getString(R.string.lhg_update_is_the_latest_version),
					Toast.LENGTH_LONG).show();
		}

	}
	
	public boolean hasNewVersion(){
		//判断服务器上是否有新的可以执行的升级软件包
		return getVersionCode(context)<getSavedVersionCode(context);
	}
	
	public String getSavedWebUrl(Context context){
		//获取服务器上可执行包的网站访问地址
		SharedPreferences ref=context.getSharedPreferences("LhgUpdateNew",Context.MODE_MULTI_PROCESS);
		return ref.getString("web", "");
	}
	public String extractInfo(String str){
		//从服务器返回的http响应文本中解释出可用服务配置信息
		String ret="";//返回的配置信息
		if(!TextUtils.isEmpty(str)){
			String[] parts=str.split("_lhginfo_");
			// Keeps the middle text only when the split yields exactly three parts:
			// "a_lhginfo_up-57__up-pkg_lhginfo_b" gives "up-57__up-pkg", while a trailing marker
			// with nothing after it gives two parts, because split drops trailing empty strings,
			// and so "".
			if(parts.length==3){
				ret=parts[1];
				log("tmp_info_temp:"+ret);
			}
		}
		return ret;
	}

	public void checkUpdate(){
		//检测当前在使用的应用程序版本是否是最新的升级版本
		checkUpdate(true);
	}

	/**
	 * Returns 0 when the package lookup throws, which hasNewVersion then treats as older than any
	 * positive saved code.
	 */
	int getVersionCode(Context context) {
		//取得当前应用程序在使用的版本号
		int versionCode = 0;
		try {
			versionCode = context
			.getPackageManager()
			.getPackageInfo(context.getPackageName(),
			0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Parses "up-<code>__up-<url>": "up-57__up-pkg" yields one map {vc=57, web=pkg}; parts after
	 * the second are ignored, and a non-numeric code or a field without the prefix gives an empty
	 * list.
	 */
	public List<Map<String,Object>> parseVersionList(String info){
		//解析升级版本信息内容
		List<Map<String,Object>> versions = new ArrayList<Map<String,Object>>();
		if(!TextUtils.isEmpty(info)){
			String[] arr = info.split("__");//版本号和下载包信息由__分割
			if(arr.length >= 2){
				 String str = stripPrefix(arr[0]);
				if(!TextUtils.isEmpty(str)){
					Integer vc = 0;
					try{
						vc = Integer.valueOf(str);
					}catch(Exception e){
						e.printStackTrace();
						return versions;
					}
					str =stripPrefix( arr[1] );
					if(!TextUtils.isEmpty(str)){
						Map<String,Object> map = new HashMap<String,Object>();
						map.put("vc", vc);
						map.put("web", str);
						versions.add(map);
					} 
				}
			}
		}
		return versions;
	}
	
	private InputStream inputStream;
    private OutputStream outputStream;
    private URLConnection connection;
    /**
     * Written by the download thread and read by progressHandler for the dialog maximum and the
     * size label.
     */
    private int totalBytes;
    private int downloadedBytes = 0;
    private String savePath = "";
    private static final int LOADING_START=0;
	private static final int LOADING_END=1;
	/**
	 * Created without a Looper argument, so it runs on the constructing thread; LOADING_END
	 * dismisses the loading dialog before showCheckResult builds any prompt.
	 */
	Handler loadingHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOADING_START:
					loadingDialog = ProgressDialog.show(context, "",
					context.getString(R.string.lhg_update_getting_upgrade_info), true,
					false);
					loadingDialog.show();
					break;
				case LOADING_END:
					if(loadingDialog!=null)
					loadingDialog.dismiss();
					showCheckResult();
					break;
			
			}
			super.handleMessage(msg);
		}
	};
	private static final int PROGRESS_DIALOG_START = 0;
    private static final int PROGRESS_DIALOG_UPDATE = 1;
    private static final int PROGRESS_DIALOG_FINISH = 2;
    private static final int PROGRESS_DIALOG_FAIL = 3;
    private ProgressDialog loadingDialog=null;
    private ProgressDialog progressDialog = null;
    /**
     * Set by the progress dialog's cancel button and checked by downloadPackage before each chunk
     * is written.
     */
    private boolean cancelRequested = false;
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            switch (msg.what) {
                case PROGRESS_DIALOG_START:
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(progressDialog.STYLE_HORIZONTAL);// 进度条
                    progressDialog.setTitle(R.string.lhg_update_is_downloading_upgrade_package);
                    progressDialog.setMax(totalBytes);	
				// Rounds the size to two decimals in MB: 3,000,000 bytes is 2.861 MB, which times
				// 100 rounds to 286, giving "2.86MB".
				float mb = (float) Math.round( (float) totalBytes/ 1024/ 1024 * 100 ) / 100;
				progressDialog.setProgressNumberFormat("  " + mb + "MB");
				

				//添加“取消”按钮
                    progressDialog.setButton(context.getString(R.string.cancel_lhg), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						if(progressDialog!=null)
						cancelRequested=true; 
						progressDialog.cancel();
						
					}
				});
                    progressDialog.show();
                    log("progressBar set="+progressDialog.getMax());
                    break;
                case PROGRESS_DIALOG_UPDATE:
                    int percent = downloadedBytes * 100 / totalBytes;
				
                    // Progress is in bytes, matching the maximum set from totalBytes at start.
                    if (progressDialog != null)
				progressDialog.setProgress(downloadedBytes);
                    break;
                case PROGRESS_DIALOG_FINISH:

                    Toast.makeText(context, R.string.lhg_update_upgrade_package_download_finish, Toast.LENGTH_LONG).show();
                    if(progressDialog!=null)
                    progressDialog.cancel();
                    // Installation starts only on FINISH, which downloadPackage sends after the
                    // whole file is written and flushed.
                    installDownloadedApk();
                    break;
                case PROGRESS_DIALOG_FAIL:
                    if(progressDialog!=null)
                    progressDialog.cancel();
                    new AlertDialog.Builder(context)
                    .setTitle(R.string.lhg_update_upgrade_package_download_fail)
                    .setNegativeButton(R.string.lhg_btn_confirm,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.cancel();
                        }
                    }).create().show();
                    break;
            }
        }
    };
	
    /**
     * Clears the temp folder first, so a partial package from an earlier attempt is not left
     * behind; savePath must be set by startUpgrade, otherwise nothing is downloaded.
     */
    void downloadPackage() {
		// 删除升级临时文件夹内的文件
    	new RecordFileHelper(context).deleteAllFilesInSDcardDir("callRecorderPastMaster/temp");
        
        // 开始下载升级文件
        if (!savePath.equals("")) {
        	log("开始连接");
 			// Uses the URL saved by the last check, so a check has to have stored one.
 			String packageUrl= getSavedWebUrl(context);
 			try {
 			    URL url = new URL(packageUrl);
 			    connection = url.openConnection();
 	            if(connection.getReadTimeout()==5)
 	            	log("connection.getReadTimeout()==5！！！");
				inputStream = connection.getInputStream();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				progressHandler.sendEmptyMessage(PROGRESS_DIALOG_FAIL);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				progressHandler.sendEmptyMessage(PROGRESS_DIALOG_FAIL);
				return;
			}
                     
            log("downloadFilesSavePath=" + savePath);
            File downloadFile = new File(savePath);
            if (!downloadFile.exists()) {
                try {
                    downloadFile.createNewFile();
                } catch (IOException e) {
            	log("file.createNewFile fail!!!");
                    e.printStackTrace();
                }
            }

			// 开始下载升级文件
			log("开始下载");
			downloadedBytes = 0;
			Message msg = new Message();
			try {
				outputStream = new FileOutputStream(downloadFile);

				byte[] bytes = new byte[4096];
				int count;
				// Read once the stream is open; START is sent only now so the dialog gets the real
				// length as its maximum.
				totalBytes = connection.getContentLength();
				msg.what = PROGRESS_DIALOG_START;
				progressHandler.sendMessage(msg);
				// The length is -1 when the server sends none, so the stream's end ends the loop.
				while ((count = inputStream.read(bytes)) != -1) {
	
					// Checked once per chunk, so cancelling takes effect after the current read
					// returns, and the partial file is deleted.
					if (cancelRequested) {
						log("breakDownLoads="+ cancelRequested);
						cancelRequested = false;
						inputStream.close();
						outputStream.close();
						new RecordFileHelper(context).deleteAllFilesInSDcardDir("callRecorderPastMaster/temp");
						return;
					}
                            downloadedBytes += count;
                            outputStream.write(bytes, 0, count);
                            log("downedFileLength="
					+ downloadedBytes);
                            // A fresh Message per send, because a Message that is already queued
                            // cannot be sent again.
                            msg = new Message();
                            msg.what = PROGRESS_DIALOG_UPDATE;
					progressHandler.sendMessage(msg);
                        
                    }
                    // A stream that ends before the announced length counts as a failure:
                    // 3,000,000 expected and 2,000,000 read throws, landing in the IOException
                    // branch that reports failure and wipes the temp folder.
                    if (downloadedBytes < totalBytes) {
                        throw new EOFException("download ended at " + downloadedBytes + " of " + totalBytes);
                    }
                    outputStream.flush();
                    msg = new Message();
                    msg.what = PROGRESS_DIALOG_FINISH;
                    progressHandler.sendMessage(msg);
                    inputStream.close();
                    outputStream.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				progressHandler.sendEmptyMessage(PROGRESS_DIALOG_FAIL);
			} catch (IOException e) {
				e.printStackTrace();
				progressHandler.sendEmptyMessage(PROGRESS_DIALOG_FAIL);

				new RecordFileHelper(context).deleteAllFilesInSDcardDir("callRecorderPastMaster/temp");
			} finally {
				// Closes the streams on every exit path, including after the success and cancel
				// branches have already closed them.
				try {
					if (inputStream != null) inputStream.close();
					if (outputStream != null) outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }
    }

	public void installDownloadedApk() {
		log("开始升级");

		RecordFileHelper sh = new RecordFileHelper(context);
		// 获取到安装文件完整的文件名
		//取得SdCard中已下载的APK进行检测，若没有损坏则提示用户安装，并开始安装操作
		String apkpath = "callRecorderPastMaster-"+getSavedVersionCode(context)+".apk";
		String relativePath = "callRecorderPastMaster/temp/"+ apkpath;
		String full_path=RecordFileHelper.getSdcardPathLHG()+"/"+relativePath;
		log("apk_path="+relativePath);
		// If the file is missing, nothing happens and no message is shown.
		if (sh.isSdcardFileExist(relativePath)) {
			// 获取到这个apk安装包的pk对象
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(full_path,
			PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
			// Only an archive that parses and matches the installed package name and signatures
			// goes to the installer; anything else is deleted along with the whole temp folder.
			if (info != null && matchesInstalledPackage(info)) {
				// 通过隐式意图调用系统安装程序安装
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri.fromFile(new File(full_path)),
				"application/vnd.android.package-archive");
				context.startActivity(intent);
			} else {
				//安装包文件损坏则删除并提示升级错误
				new RecordFileHelper(context).deleteAllFilesInSDcardDir("callRecorderPastMaster/temp");
				new AlertDialog.Builder(context).setTitle(R.string.lhg_update_upgrade_error)
				.setNegativeButton(R.string.lhg_btn_confirm,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						dialog.cancel();
					}
				}).create().show();
			}
		}
	}

	/**
	 * Compares signatures as sets, so their order does not matter; a different package name,
	 * missing or empty signatures on either side, or a failed lookup gives false.
	 */
	private boolean matchesInstalledPackage(PackageInfo archive) {
		//安装包的包名与签名须与当前应用一致
		if (!context.getPackageName().equals(archive.packageName) || archive.signatures == null) {
			return false;
		}
		try {
			PackageInfo installed = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/*
	首先判断本地SdCard中是否存在升级版本安装包。
	没有的话在后台线程中下载，
	存在则进行安装
	* */
	void startUpgrade(Context context) {
		RecordFileHelper sh=new RecordFileHelper(context);
		sh.isSdcardDirExist("callRecorderPastMaster/temp");
		String apkpath="callRecorderPastMaster-"+getSavedVersionCode(context)+".apk";
		String file="callRecorderPastMaster/temp/"+apkpath;
		// A package already downloaded for the saved version is installed directly; otherwise
		// savePath is set before the thread starts, since downloadPackage reads it.
		if (!sh.isSdcardFileExist(file)) {
			downloadedBytes=0;
			savePath = RecordFileHelper.getSdcardPathLHG()+"/"+ file;
            // Downloads off the UI thread; all dialog work returns through progressHandler.
            new Thread(){
				@Override
				public void run() {
					try {
						downloadPackage();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			
		} else {
			installDownloadedApk();
		}
	}

	public void checkUpdateAsync(final String httpUrl){
		//在另外的后台处理用线程异步检测并执行后期处理动作
		new Thread(){
			public void run(){
				// LOADING_START goes out before the request, and LOADING_END follows even when the
				// work throws an Exception, so the loading dialog closes and showCheckResult runs.
				sendLoadingMessage(true);
				try{
				String str = requestString(httpUrl);
				log("stringPost str=" + str);
				String info = extractInfo(str);
				List<Map<String,Object>> versions = parseVersionList(info);
				// Only the first parsed entry is saved; an empty list leaves the earlier saved
				// version untouched.
				if(versions.size() != 0){
					Integer vc = (Integer) versions.get(0).get("vc");
					
					String web = (String) versions.get(0).get("web");
					saveUpdateInfo(vc, web);//把服务器上存在的可执行升级文件的信息记录到首选项中，后续可使用
				}
				versions.clear();
				}catch(Exception e){
				}
				sendLoadingMessage(false);
			}
		}.start();
	}
	/**
	 * Requests and splits the server text on a background thread without storing anything.
	 */
	public void fetchInfoAsync(final String url){
		new Thread(){
			public void run(){
				try{
					String str = requestString(url);
					log("stringPost str="+str);
					String info=extractInfo(str), info_str=str;
					log("stringPost info_str="+info_str);
				}catch(Exception e){
					
				}
			}
		}.start();
		
	}
}
