package lhg.app.callrecorderpastmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

/** Automatic backup against the SMTPS server of BackupToEmailTest. */
// the JDK's TLS on both ends, which reads the test server's trust store (Conscrypt keeps an earlier one)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class CallRecorderServiceBackupTest {
    static final String DEST = "backup@example.com";
    static final String[] FILES = {"Alice_13812345678_20240101100000_in.lhg", "NULL_10086_20240101110000_out.lhg"};
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        BackupToEmailTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        BackupToEmailTest.stopServer();
    }

    @Before
    public void twoRecordingsAndOneDestination() throws Exception {
        BackupToEmailTest.server.purgeEmailFromAllMailboxes();
        for (File f : new File(RecordDirs.getAppDir(app)).listFiles()) {
            f.delete();
        }
        for (String name : FILES) {
            FileOutputStream out = new FileOutputStream(RecordDirs.getAppDir(app) + "/" + name);
            out.write("#!AMR\n".getBytes());
            out.close();
        }
        BackupToEmailTest.storeSender();
        CallRecordDb.saveDesMail(CallRecordDb.openDatabase(), DEST, true);
        CallRecordDb.saveDesMail(CallRecordDb.openDatabase(), "off@example.com", false);
        CallRecordDb.closeDatabase();
        CallRecordDb.closeDatabase();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Starts the service with the intent that scheduleAutoBackup sent and waits for its sync pass. */
    private CallRecorderService runScheduledBackup() throws InterruptedException {
        CallRecorderService.scheduleAutoBackup(app);
        Intent started = shadowOf(app).getNextStartedService();
        CallRecorderService service = Robolectric.buildService(CallRecorderService.class, started)
                .create().startCommand(0, 1).get();
        service.syncThread.join(60000);
        return service;
    }

    private boolean recorded(boolean queued, String dest, String file) {
        boolean has = CallRecordDb.hasRecord(CallRecordDb.openDatabase(), queued, dest, file);
        CallRecordDb.closeDatabase();
        return has;
    }

    private String backupStatus() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification n = shadowOf(nm).getNotification(CallRecorderService.NOTIFY_BACKUP_ID);
        return n == null ? null : shadowOf(n).getContentText().toString();
    }

    @Test
    public void eachRecordingIsMailedToTheAutoBackupDestination() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        runScheduledBackup();

        MimeMessage[] mails = BackupToEmailTest.mailTo(DEST);
        assertEquals(2, mails.length);
        assertEquals(2, BackupToEmailTest.server.getReceivedMessages().length);
        List<String> attached = new ArrayList<String>();
        for (MimeMessage m : mails) {
            attached.add(((Multipart) m.getContent()).getBodyPart(1).getFileName());
        }
        for (String name : FILES) {
            assertTrue(attached.contains(name));
            assertTrue(recorded(false, DEST, name));
        }
        assertEquals(app.getString(R.string.lhg_auto_backup_sent, 2, 2), backupStatus());
    }

    @Test
    public void wifiOnlyBackupWaitsAndTheStatusCanBeHidden() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        CallRecorderService service = runScheduledBackup();
        assertEquals(0, BackupToEmailTest.server.getReceivedMessages().length);
        assertTrue(recorded(true, DEST, FILES[0]));
        assertNull(backupStatus());

        AppPrefs prefs = new AppPrefs(app);
        prefs.setAutoBackupWifiOnly(false);
        prefs.setShowBackupStatusNotify(false);
        service.onRecordsAdded();
        assertEquals(2, BackupToEmailTest.server.getReceivedMessages().length);
        assertTrue(recorded(false, DEST, FILES[1]));
        assertNull(backupStatus());
    }
}
