package lhg.app.callrecorderpastmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

/** Call recording, recorder mode, notification icon and start at boot. */
@RunWith(RobolectricTestRunner.class)
public class CallRecorderServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CallRecorderService service;

    /** The phones of the contacts: Alice has 138 1234 5678. */
    public static class Phones extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE p (display_name, data1, photo_id, contact_id)");
            db.execSQL("INSERT INTO p VALUES ('Alice', '138 1234 5678', 0, 7)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("p", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void emptyAppDir() {
        for (File f : new File(RecordDirs.getAppDir(app)).listFiles()) {
            f.delete();
        }
    }

    @After
    public void stopSync() throws InterruptedException {
        if (service != null && service.syncThread != null) {
            service.syncThread.join(10000);
        }
    }

    private CallRecorderService startService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CallRecorderService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(CallRecorderService.class, started).create().startCommand(0, 1).get();
        return service;
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the microphone would have given, at the path that the service handed to MediaRecorder. */
    private void talk() throws IOException {
        FileOutputStream out = new FileOutputStream(shadowOf(service.recorder).getOutputPath());
        out.write("#!AMR\n".getBytes());
        out.close();
    }

    private String[] recordings() {
        String[] names = new File(RecordDirs.getAppDir(app)).list(new RecordUtils.RecordFileFilter());
        Arrays.sort(names);
        return names;
    }

    @Test
    public void callsAreRecordedUnderTheContactName() throws IOException {
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
        CallRecorderService.start(new Intent(), app);
        startService();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13812345678");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals(android.media.MediaRecorder.AudioSource.MIC, shadowOf(service.recorder).getAudioSource());
        talk();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        talk();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        String[] names = recordings();
        assertEquals(2, names.length);
        Map<String, String> in = RecordUtils.parseFileName(app, names[0]);
        assertEquals("Alice", in.get("name"));
        assertEquals("13812345678", in.get("number"));
        assertEquals("in", in.get("inout"));
        assertTrue(names[0].endsWith(".lhg"));
        Map<String, String> out = RecordUtils.parseFileName(app, names[1]);
        assertEquals("NULL", out.get("name"));
        assertEquals("10086", out.get("number"));
        assertEquals("out", out.get("inout"));
    }

    @Test
    public void theListModeRecordsListedNumbersAsTheContactsWriteThem() throws IOException {
        AutoRecordListDb list = new AutoRecordListDb(app);
        list.addRecord("Alice", "138 1234 5678"); // as SelectPhoneDialog takes it from the contacts
        list.close();
        new AppPrefs(app).setRecorderMode(3);
        CallRecorderService.start(new Intent(), app);
        startService();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "10086");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertNull(service.recorder);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(0, recordings().length);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "13812345678");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        talk();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(1, recordings().length);
        assertEquals("13812345678", RecordUtils.parseFileName(app, recordings()[0]).get("number"));
    }

    @Test
    public void eachModeDecidesWhichCallsAreRecorded() {
        AutoRecordListDb list = new AutoRecordListDb(app);
        list.addRecord("Bob", "10086");
        list.close();
        assertTrue(CallRecorderService.shouldRecord(app, 0, "1", true));
        assertTrue(CallRecorderService.shouldRecord(app, 1, "1", true));
        assertFalse(CallRecorderService.shouldRecord(app, 1, "1", false));
        assertTrue(CallRecorderService.shouldRecord(app, 2, "1", false));
        assertFalse(CallRecorderService.shouldRecord(app, 2, "1", true));
        assertTrue(CallRecorderService.shouldRecord(app, 3, "10086", false));
        assertFalse(CallRecorderService.shouldRecord(app, 3, "1", true));
        assertFalse(CallRecorderService.shouldRecord(app, 4, "10086", true));
    }

    @Test
    public void choosingAModeStoresItAndStartsOrStopsRecording() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        RoboMenuItem item = new RoboMenuItem();
        RecorderModeDialog modeDialog = new RecorderModeDialog(activity, item);

        modeDialog.showModeDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 4, 4);
        assertEquals(4, new AppPrefs(app).getRecorderMode());
        assertEquals(CallRecorderService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(RecorderModeDialog.getMenuTitle(app), item.getTitle().toString());
        assertTrue(item.getTitle().toString().endsWith(app.getString(R.string.lhg_recorder_mode_four)));

        modeDialog.showModeDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(1, new AppPrefs(app).getRecorderMode());
        startService();
        assertTrue(item.getTitle().toString().endsWith(app.getString(R.string.lhg_recorder_mode_one)));
    }

    @Test
    public void theChosenIconShowsInTheServiceNotification() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        new NotifyIconDialog(activity).findViewById(R.id.notify_b).performClick();
        assertEquals(R.drawable.lhg_notify_icon_b, new AppPrefs(app).getNotifyIconId());

        startService();
        assertEquals(R.drawable.lhg_notify_icon_b,
                shadowOf(service).getLastForegroundNotification().getSmallIcon().getResId());
    }

    @Test
    public void aPhoneBroadcastWithoutExtrasIsTaken() {
        new PhoneStateBroadCastReceiverLHG().onReceive(app, new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
    }

    @Test
    public void bootStartsTheService() {
        new bootBroadCastReceiverLHG().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        startService();
        assertTrue(shadowOf(service).getLastForegroundNotificationId() > 0);
    }
}
