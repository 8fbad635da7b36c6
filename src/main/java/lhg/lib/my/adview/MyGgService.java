package lhg.lib.my.adview;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import lhg.lib.my.global.GlobalFun;
import lhg.lib.my.global.LhgFilesHelper;
import lhg.lib.my.global.LhgUrlConnectHelper;

/**
 * 联合广告后台服务
 * <p>下载广告列表(LhgAd/包名/版本号.jso)与各广告的logo、icon；下载广告的apk（通知栏显示进度），完成后安装</p>
 */
public class MyGgService extends IntentService {
	static final String ACTION_DOWN_INFO = "lhg.lib.my.adview.DOWN_INFO";
	static final String ACTION_DOWN_APK = "lhg.lib.my.adview.DOWN_APK";
	static final String ACTION_CANCEL = "lhg.lib.my.adview.CANCEL";

	/** 当前正在下载的apk地址，通知栏“取消”时与之比较 */
	private volatile String downloadingUrl = null;
	private volatile boolean cancelRequested = false;

	public MyGgService() {
		super("MyGgService");
	}

	/**
	 * 启动服务，检查并下载最新的广告列表
	 */
	public static void startMySelfAndDownInfo(Context context) {
		startMySelf(context, new Intent(context, MyGgService.class).setAction(ACTION_DOWN_INFO));
	}

	/**
	 * 下载apk，通知栏显示进度
	 * @param iconFullPath 通知栏图标路径
	 * @param fileName 保存的文件名
	 * @param fileUrl apk地址
	 * @param saveDir 保存目录
	 * @param fileMd5 md5，空或"notUse"为不检查
	 * @param install 下载完成后是否安装
	 */
	public static void startDownloadApk(Context context, String iconFullPath, String fileName, String fileUrl,
			String saveDir, String fileMd5, boolean install) {
		Intent intent = new Intent(context, MyGgService.class).setAction(ACTION_DOWN_APK);
		intent.putExtra("icon", iconFullPath);
		intent.putExtra("fileName", fileName);
		intent.putExtra("fileUrl", fileUrl);
		intent.putExtra("saveDir", saveDir);
		intent.putExtra("fileMd5", fileMd5);
		intent.putExtra("install", install);
		startMySelf(context, intent);
	}

	static void startMySelf(Context context, Intent intent) {
		try {
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//取消在主线程即时生效，不等排在前面的下载结束（之后仍入队，服务照常结束）
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())
				&& TextUtils.equals(downloadingUrl, intent.getStringExtra("fileUrl"))) {
			cancelRequested = true;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		if (ACTION_DOWN_INFO.equals(intent.getAction())) {
			downInfo((Application) getApplicationContext());
		} else if (ACTION_DOWN_APK.equals(intent.getAction())) {
			downApk(intent);
		}
	}

	/**
	 * 服务器版本号与本地不同时，下载广告列表及其logo、icon，最后保存列表并删除旧版本
	 */
	void downInfo(Application app) {
		String version = requestString(AdGlobalRule.getVersionUrl()).trim();
		if (TextUtils.isEmpty(version) || version.equals(AdGlobalRule.getNowJsonVersion(app))) return;
		if (!AdGlobalRule.isJsonVersionExist(app, version)) {
			String json = requestString(AdGlobalRule.getContentUrl()).trim();
			AdWebJson adWebJson = new AdWebJson();
			if (TextUtils.isEmpty(json) || !adWebJson.generalAdJson(json, version)) return;
			for (AdWebJson.LhgAdInfo info : adWebJson.mArrayList) {
				String dir = AdGlobalRule.getSaveDirSmall(app, version, info.getId());
				if (TextUtils.isEmpty(dir)) continue;
				if (AdWebJson.LhgAdInfo.isStrUse(info.getLogoUrl())
						&& !AdGlobalRule.isLogoExist(app, version, info.getId(), info.getLogoFileName())) {
					downloadFile(info.getLogoUrl(), dir + "/" + info.getLogoFileName(), null);
				}
				if (AdWebJson.LhgAdInfo.isStrUse(info.getIconUrl())
						&& !AdGlobalRule.isLogoExist(app, version, info.getId(), info.getIconFileName())) {
					downloadFile(info.getIconUrl(), dir + "/" + info.getIconFileName(), null);
				}
			}
			//列表最后保存：AdBannerView 见到新版本时logo已就绪
			AdGlobalRule.setJsonString(app, version, json);
		}
		if (AdGlobalRule.isJsonVersionExist(app, version)) {
			AdGlobalRule.deleteAllFileAndDirExceptVersion(app);
		}
	}

	String requestString(String url) {
		Map<String, Object> map = new LhgUrlConnectHelper().getGetStringFromHttpConn(url, null, null);
		Object code = map.get("code");
		if (code instanceof Integer && (Integer) code == HttpURLConnection.HTTP_OK) {
			return (String) map.get("res");
		}
		return "";
	}

	void downApk(Intent intent) {
		String fileName = intent.getStringExtra("fileName");
		String fileUrl = intent.getStringExtra("fileUrl");
		String saveDir = intent.getStringExtra("saveDir");
		String fileMd5 = intent.getStringExtra("fileMd5");
		if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(saveDir)) return;
		String fullPath = saveDir + "/" + fileName;
		boolean checkMd5 = AdWebJson.LhgAdInfo.isStrUse(fileMd5);
		if (!(LhgFilesHelper.isFileExistByFullPath(fullPath)
				&& (!checkMd5 || GlobalFun.checkFileMD5(fullPath, fileMd5)))) {
			Intent cancel = new Intent(this, MyGgService.class).setAction(ACTION_CANCEL).putExtra("fileUrl", fileUrl);
			GlobalFun.MyShowNotificactionResult notify = GlobalFun.showProgressNotificaction(this,
					intent.getStringExtra("icon"), -1, null, -1, cancel, 0);
			downloadingUrl = fileUrl;
			cancelRequested = false;
			boolean ok = downloadFile(fileUrl, fullPath, notify);
			downloadingUrl = null;
			notify.clearMyNotification(this);
			if (ok && checkMd5 && !GlobalFun.checkFileMD5(fullPath, fileMd5)) {
				LhgFilesHelper.deleteFileByFullPathLHG(fullPath);
				ok = false;
			}
			if (!ok) return;
		}
		if (intent.getBooleanExtra("install", false)) {
			//从服务启动安装界面需要新任务
			GlobalFun.installMyApk(new ContextWrapper(this) {
				@Override
				public void startActivity(Intent i) {
					super.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}, fullPath);
		}
	}

	/**
	 * 下载到 fullPath.tmp，完成后改名为 fullPath
	 * @param notify 非null时更新通知栏进度，可被取消
	 */
	boolean downloadFile(String url, String fullPath, GlobalFun.MyShowNotificactionResult notify) {
		String tmpPath = fullPath + ".tmp";
		HttpURLConnection conn = null;
		boolean ok = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			long total = conn.getContentLength();
			long done = 0;
			int lastProgress = -1;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmpPath);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					if (notify != null && cancelRequested) return false;
					out.write(buffer, 0, len);
					done += len;
					int progress = LhgFilesHelper.getProgressFromNow(done, total);
					if (notify != null && progress != lastProgress) {
						lastProgress = progress;
						GlobalFun.updateShowProgressNotificationProgress(notify.getRemoteViews(), progress,
								notify.getNotifyId(), notify.getNotification(), this);
					}
				}
				out.flush();
			} finally {
				out.close();
				in.close();
			}
			ok = (total < 0 || done == total)
					&& LhgFilesHelper.moveFileByRenameFromFullPathToFullPath(tmpPath, fullPath);
			return ok;
		} catch (Exception e) {
			GlobalFun.showLog("MyGgService download " + url + " " + e.toString());
			return false;
		} finally {
			if (conn != null) conn.disconnect();
			if (!ok) new File(tmpPath).delete();
		}
	}
}
