package lhg.app.callrecorderpastmaster;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lhg.lib.my.global.GlobalFun;

/**
 * Foreground service that follows the phone state, records the calls that the recorder mode
 * selects into the app directory, and sends the recordings queued for automatic backup.
 */
public class CallRecorderService extends Service {
	static final String ACTION_AUTO_BACKUP = "lhg.app.callrecorderpastmaster.AUTO_BACKUP";
	static final String CHANNEL_ID = "lhg_call_recorder";
	static final int NOTIFY_ID = 1;
	static final int NOTIFY_BACKUP_ID = 2;

	MediaRecorder recorder = null;
	String recordPath = null;
	String callNumber = null;
	boolean incoming = false;
	RecordSyncThread syncThread = null;

	/** Starts the service, or hands it the intent when it runs; the notification is rebuilt. */
	public static void start(Intent intent, Context context) {
		intent.setClass(context, CallRecorderService.class);
		ContextCompat.startForegroundService(context, intent);
	}

	public static void startRecorder(Intent intent, Context context) {
		start(intent, context);
	}

	public static void stopRecorder(Intent intent, Context context) {
		intent.setClass(context, CallRecorderService.class);
		context.stopService(intent);
	}

	/** Queues the recordings for each destination with auto backup on and sends them. */
	public static void scheduleAutoBackup(Context context) {
		start(new Intent(ACTION_AUTO_BACKUP), context);
	}

	public static void notifyRecordChanged(Context context) {
		scheduleAutoBackup(context);
	}

	/**
	 * Mode 0 records every call, 1 incoming calls only, 2 outgoing calls only, 3 only the numbers
	 * in the auto-record list (compared as phone numbers, as the contacts may write them with
	 * spaces or a country code); 4 and any other value record nothing.
	 */
	static boolean shouldRecord(Context context, int mode, String number, boolean incoming) {
		switch (mode) {
			case 0:
				return true;
			case 1:
				return incoming;
			case 2:
				return !incoming;
			case 3:
				AutoRecordListDb db = new AutoRecordListDb(context);
				boolean listed = false;
				for (Map<String, Object> row : db.getAllRecords()) {
					listed |= PhoneNumberUtils.compare(number, (String) row.get("number"));
				}
				db.close();
				return listed;
			default:
				return false;
		}
	}

	BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
				callNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				incoming = false;
				return;
			}
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				incoming = true;
				if (!TextUtils.isEmpty(number))
					callNumber = number;
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				startRecording();
			} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				stopRecording();
				callNumber = null;
				incoming = false;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		registerReceiver(callReceiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		showForegroundNotification();
		if (intent != null && ACTION_AUTO_BACKUP.equals(intent.getAction())) {
			startSync();
		}
		return START_STICKY;
	}

	void showForegroundNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.lhg_service_channel_name), NotificationManager.IMPORTANCE_LOW));
		}
		startForeground(NOTIFY_ID, buildNotification(RecorderModeDialog.getMenuTitle(this)));
	}

	android.app.Notification buildNotification(String text) {
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(new AppPrefs(this).getNotifyIconId())
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.build();
	}

	void startRecording() {
		AppPrefs prefs = new AppPrefs(this);
		if (recorder != null || !shouldRecord(this, prefs.getRecorderMode(), callNumber, incoming)) {
			return;
		}
		recordPath = RecordDirs.getAppDir(this) + "/" + RecordFileNames.makeFileName(this, callNumber,
				RecordUtils.getCurrentTimeString(), incoming ? "in" : "out");
		MediaRecorder r = new MediaRecorder();
		try {
			r.setAudioSource(prefs.getRecordSource() == 1 ? MediaRecorder.AudioSource.VOICE_CALL
					: MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(recordPath);
			r.prepare();
			r.start();
			recorder = r;
		} catch (Exception e) {
			r.release();
		}
	}

	/** Ends the recording and renames the temporary file to name_number_time_inout.suffix. */
	void stopRecording() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (Exception e) {
		}
		recorder.release();
		recorder = null;
		File tmp = new File(recordPath);
		if (tmp.renameTo(new File(tmp.getParent(), RecordFileNames.buildRecordFileName(this, tmp.getName())))) {
			startSync();
		}
	}

	void startSync() {
		if (syncThread != null && syncThread.isAlive()) {
			syncThread.setRunning(true);
		} else {
			syncThread = new RecordSyncThread(this);
			syncThread.start();
		}
	}

	/**
	 * Called by RecordSyncThread: sends every queued recording to its destination through the
	 * app's mail sender, which marks each file sent. Waits for wifi when the settings ask so.
	 */
	public void onRecordsAdded() {
		AppPrefs prefs = new AppPrefs(this);
		if (prefs.isAutoBackupWifiOnly() && !GlobalFun.isNetworkInWIFI(this)) {
			return;
		}
		List<String> files = RecordDirs.listRecordFiles(this, false);
		List<String[]> queued = new ArrayList<String[]>();
		SQLiteDatabase db = CallRecordDb.openDatabase();
		for (CallRecordDb.BackupItem item : CallRecordDb.getBackupItems(db)) {
			for (String file : files) {
				if (item.isEnabled() && CallRecordDb.hasRecord(db, true, item.getMailAddress(), file)) {
					queued.add(new String[]{item.getMailAddress(), file});
				}
			}
		}
		CallRecordDb.closeDatabase();
		if (queued.isEmpty()) {
			return;
		}
		boolean notify = prefs.isShowBackupStatusNotify();
		if (notify) {
			showBackupStatus(getString(R.string.lhg_auto_backup_sending, queued.size()));
		}
		int sent = 0;
		MyApplication.MailSender sender = ((MyApplication) getApplication()).mailSender;
		for (String[] entry : queued) {
			if (sender.send(entry[0], entry[1]).isAllSuccess()) {
				sent++;
			}
		}
		if (notify) {
			showBackupStatus(getString(R.string.lhg_auto_backup_sent, sent, queued.size()));
		}
	}

	void showBackupStatus(String text) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.notify(NOTIFY_BACKUP_ID, buildNotification(text));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(callReceiver);
		stopRecording();
		if (syncThread != null) {
			syncThread.stopThread();
		}
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
