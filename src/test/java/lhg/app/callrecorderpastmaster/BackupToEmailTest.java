/*
 * Runs the e-mail backup screens and the application's mail sender against a GreenMail SMTPS
 * server. The server is started once per class on a free local port with a freshly made
 * self-signed certificate. Each test gets empty mailboxes and its own temporary storage folder,
 * and activities are opened through start so that stopAll can tear them down afterwards. Worker
 * threads talk to the server while waitUntil drains the main looper and polls a condition for up
 * to 30 seconds. Small helpers open and close CallRecordDb around each read or write, and turn
 * dialogs, list rows and broadcast results into plain values.
 */
package lhg.app.callrecorderpastmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.icegreen.greenmail.Managers;
import com.icegreen.greenmail.mail.MailAddress;
import com.icegreen.greenmail.smtp.SmtpManager;
import com.icegreen.greenmail.smtp.SmtpState;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.mail.internet.MimeMessage;

import lhg.lib.my.global.LocalHttpServer;

/**
 * The backup-to-e-mail jobs, each from its screen, against a real SMTPS server on this machine:
 * smtp.example.com is mapped to 127.0.0.1 (src/test/resources/hosts), and the port and the trust
 * store are JVM settings made here.
 */
// the JDK's TLS on both ends, which reads the test server's trust store (Conscrypt keeps an earlier one)
@org.robolectric.annotation.ConscryptMode(org.robolectric.annotation.ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class BackupToEmailTest {
    /**
     * Login address, which also serves as the mailbox address; CODE is its password on the server.
     */
    static final String SENDER = "me@example.com";
    static final String CODE = "right-code";
    /**
     * Shared by every test; started in startServer and stopped in stopServer.
     */
    static GreenMail server;
    /**
     * Kept static, so a second run of this class in the same JVM reuses the file.
     */
    static File store;

    @BeforeClass
    public static void startServer() throws Exception {
        // a fresh self-signed certificate for smtp.example.com, trusted by this JVM only; made once,
        // since GreenMail keeps the first key store that it loads
        if (store == null) {
            store = LocalHttpServer.selfSignedKeyStore("smtp.example.com");
        }
        // The same PKCS12 file is both GreenMail's TLS key store and the JVM's default trust
        // store, so the client accepts this server's certificate.
        System.setProperty("greenmail.tls.keystore.file", store.getPath());
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        int port;
        // Port 0 asks the system for a free port; the socket is closed again so the server can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Stored as a system property, so the client side can pick up the same port.
        System.setProperty("mail.smtp.port", "" + port);
        // The double-brace subclass replaces managers before start, so the server uses the
        // SmtpManager below.
        server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS)) {{
            // like a real server, refuses mailboxes that do not exist (here: nobody@...)
            managers = new Managers() {
                // Built on GreenMail's own host and user managers, so accepted mail still lands in
                // its mailboxes.
                final SmtpManager smtp = new SmtpManager(getImapHostManager(), getUserManager()) {
                    @Override
                    public String checkRecipient(SmtpState state, MailAddress rcpt) {
                        // Null accepts the recipient, and any string becomes the SMTP reply, so
                        // only the local part nobody is rejected, whatever its domain.
                        return rcpt.getUser().equals("nobody") ? "550 5.1.1 No such user" : null;
                    }
                };

                @Override
                public SmtpManager getSmtpManager() {
                    return smtp;
                }
            };
        }};
        // The sender's login equals its address and its password is CODE, so any other code fails
        // to authenticate.
        server.setUser(SENDER, SENDER, CODE);
        // GreenMail's server socket wants the JDK's TLS; an earlier Robolectric test may have put Conscrypt first
        java.security.Security.removeProvider("Conscrypt");
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        for (String key : new String[]{"greenmail.tls.keystore.file", "javax.net.ssl.trustStore",
                "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType", "mail.smtp.port"}) {
            // Clears every property set in startServer, so later test classes in this JVM see the
            // defaults.
            System.clearProperty(key);
        }
    }

    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();
    /**
     * Each controller built by start, in order; the last entry is the most recently opened screen.
     */
    final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @Before
    public void emptyMailboxesAndCard() throws Exception {
        // The server is static, so received mail would carry over; purging makes per-test message
        // counts start at zero.
        server.purgeEmailFromAllMailboxes();
        // the app keeps its recordings beside the storage directory, so that gets a folder of its own
        ShadowEnvironment.setExternalStorageDirectory(sdcard.newFolder("storage").toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Stops what was started, which ends the folder scans and the counting threads. */
    @After
    public void stopAll() {
        // Each controller goes through pause, stop and destroy in lifecycle order.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the returned screen is
        // already showing.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** Runs the main looper until the condition holds, while worker threads talk to the server. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is 30 seconds from the first call.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling before each check lets results that workers posted to the main thread be
            // handled first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Fails once the deadline has passed; otherwise it sleeps 50 ms so worker threads can
            // progress.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    static CallRecordDb.EmailAccount storedSender() {
        // Each of these helpers opens the database, does one read or write, and closes it again,
        // so no connection stays open between steps.
        CallRecordDb.EmailAccount account = CallRecordDb.getEmailAccount(CallRecordDb.openDatabase());
        CallRecordDb.closeDatabase();
        return account;
    }

    static String autoBackup(String desMail) {
        String state = CallRecordDb.getAutoBackupState(CallRecordDb.openDatabase(), desMail);
        CallRecordDb.closeDatabase();
        return state;
    }

    static void storeSender() {
        CallRecordDb.saveEmailUser(CallRecordDb.openDatabase(), SENDER, CODE, SENDER);
        CallRecordDb.closeDatabase();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null when no dialog has appeared or the latest one is dismissed, so waits on a
        // message never match a closed dialog.
        if (dialog == null || !dialog.isShowing()) return null;
        // A dialog without the standard message view also gives null.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static void clickLatestDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idles so the click's handler has run before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MimeMessage[] mailTo(String address) throws Exception {
        List<MimeMessage> found = new ArrayList<>();
        for (MimeMessage m : server.getReceivedMessages()) {
            // Only the first To recipient is compared; every mail sent here has a single
            // recipient.
            if (m.getRecipients(javax.mail.Message.RecipientType.TO)[0].toString().equals(address)) found.add(m);
        }
        // An empty array when nothing arrived for the address.
        return found.toArray(new MimeMessage[0]);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    // log in sends a test mail and stores the account; sign out removes it
    @Test
    public void senderLogsInAndSignsOut() throws Exception {
        final BackupToEmailUserActivity activity = start(BackupToEmailUserActivity.class, null);
        View root = activity.getWindow().getDecorView();
        type(root, R.id.name, SENDER);
        type(root, R.id.password, CODE);
        // Login runs off the main thread, so the test polls until the account layer shows.
        root.findViewById(R.id.log_in).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.accountLayer.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(SENDER, storedSender().getAddress());
        assertEquals(SENDER, ((TextView) root.findViewById(R.id.show_name)).getText().toString());
        // Logging in sends exactly one test mail to the sender's own address.
        assertEquals(1, mailTo(SENDER).length);

        root.findViewById(R.id.sign_out).performClick();
        // Confirms the sign-out dialog.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(storedSender());
        assertEquals(View.VISIBLE, activity.loginLayer.getVisibility());
        // After sign-out the login form is back and its button is enabled.
        assertTrue(activity.loginButton.isEnabled());
    }

    @Test
    public void aWrongCodeOrAddressIsRefused() throws Exception {
        final BackupToEmailUserActivity activity = start(BackupToEmailUserActivity.class, null);
        final String refused = activity.getString(R.string.lhg_the_email_address_or_authorization_code_error_);
        View root = activity.getWindow().getDecorView();
        // not an address: refused before any connection
        type(root, R.id.name, "me.example.com");
        type(root, R.id.password, CODE);
        root.findViewById(R.id.log_in).performClick();
        // No wait is needed: the dialog is already up when performClick returns.
        assertEquals(refused, dialogMessage());
        // Dismissing it makes dialogMessage read the server's answer later, not this stale dialog.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);

        // the server refuses the code
        type(root, R.id.name, SENDER);
        type(root, R.id.password, "wrong-code");
        root.findViewById(R.id.log_in).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return refused.equals(dialogMessage());
            }
        });
        assertNull(storedSender());
        // A refused login sends no test mail at all.
        assertEquals(0, server.getReceivedMessages().length);
        assertTrue(activity.loginButton.isEnabled());
    }

    @Test
    public void whatIsSmtpOpensTheShippedHelpPage() throws Exception {
        BackupToEmailUserActivity activity = start(BackupToEmailUserActivity.class, null);
        activity.findViewById(R.id.what_is_smtp).performClick();
        // The intent fired by the click is then started as the help screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        ShowHelperWebViewActivityLhg help = start(ShowHelperWebViewActivityLhg.class, next);
        String url = shadowOf(help.webView).getLastLoadedUrl();
        // The help page loads from the app's assets folder.
        assertEquals("file:///android_asset/help_smtp.html", url);
        // The \A delimiter makes next return the whole asset as one string.
        assertTrue(new java.util.Scanner(help.getAssets().open("help_smtp.html"), "UTF-8").useDelimiter("\\A")
                .next().contains("SMTP"));
    }

    BackupToEmailDesMailActivity openDestination(int type, String desMail) {
        // Every test here opens the screen with type 0 and an empty address, then types a new
        // destination.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BackupToEmailDesMailActivity.class)
                .putExtra("type", type).putExtra("desMail", desMail);
        return start(BackupToEmailDesMailActivity.class, intent);
    }

    // add a mailbox (test mail reaches it), toggle its auto backup, delete it
    @Test
    public void aDestinationIsAddedToggledAndDeleted() throws Exception {
        storeSender();
        final BackupToEmailDesMailActivity activity = openDestination(0, "");
        activity.desMailInput.setText("you@example.com");
        // The test mail to the new destination goes out on a worker thread, hence the wait.
        activity.confirmButton.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.showDesMailLayer.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(1, mailTo("you@example.com").length);
        // A newly added destination starts with auto backup stored as use.
        assertEquals("use", autoBackup("you@example.com"));
        assertEquals("you@example.com", activity.showDesMailText.getText().toString());

        // Each tap flips the stored state between use and notUse at once, with no wait.
        activity.autoBackupIcon.performClick();
        assertEquals("notUse", autoBackup("you@example.com"));
        activity.autoBackupIcon.performClick();
        assertEquals("use", autoBackup("you@example.com"));

        activity.showDeleteButton.performClick();
        // The delete button is pressed after showDeleteButton, and the dialog then confirms the
        // deletion.
        activity.deleteButton.performClick();
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Once deleted, no state is stored for the address, so autoBackup returns null.
        assertNull(autoBackup("you@example.com"));
        // The screen closes itself after the deletion.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAddressTheServerRejectsIsNotStored() throws Exception {
        storeSender();
        final BackupToEmailDesMailActivity activity = openDestination(0, "");
        activity.desMailInput.setText("nobody@example.com");
        activity.confirmButton.performClick();
        // The expected message is the address followed by the invalid-address text.
        final String invalid = "nobody@example.com" + activity.getString(R.string.lhg_invalid_email_address);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return invalid.equals(dialogMessage());
            }
        });
        assertNull(autoBackup("nobody@example.com"));
        // The add form stays visible for another try.
        assertEquals(View.VISIBLE, activity.addDesMailLayer.getVisibility());
        // A rejected destination leaves the stored sender in place.
        assertNotNull(storedSender());
    }

    @Test
    public void aDottedAddressOnASubdomainIsAdded() throws Exception {
        storeSender();
        final BackupToEmailDesMailActivity activity = openDestination(0, "");
        // A dotted local part on a subdomain host has to pass the screen's format check and then
        // be accepted by the server.
        activity.desMailInput.setText("first.last@mail.example.com");
        activity.confirmButton.performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.showDesMailLayer.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(1, mailTo("first.last@mail.example.com").length);
        assertEquals("use", autoBackup("first.last@mail.example.com"));
    }

    // the screen is turned while its test mail is on the way: the old screen shows nothing
    @Test
    public void aResultArrivingAfterTheScreenIsTurnedIsDropped() throws Exception {
        storeSender();
        BackupToEmailDesMailActivity activity = openDestination(0, "");
        activity.desMailInput.setText("nobody@example.com");
        activity.confirmButton.performClick();
        // Taken before recreate, because the thread belongs to the old activity instance.
        Thread test = activity.sendThread;
        // Recreates the screen while the server's rejection is still on the way; the rejected
        // address ensures an error message would appear if the old screen showed results.
        started.get(started.size() - 1).recreate();
        // Waits up to 30 s so the worker's result has already been posted before the looper is
        // drained.
        test.join(30000);
        assertFalse(test.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        String invalid = "nobody@example.com" + activity.getString(R.string.lhg_invalid_email_address);
        // The rejection message never shows, because the recreated screen dropped it.
        assertFalse(invalid.equals(dialogMessage()));
    }
    /** A recording in the general folder, named as the recorder names it. */
    static String recording(String number, String time) throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The name comes from the app's own naming code, so the list screens treat the file as a
        // recording.
        String name = RecordFileNames.buildRecordFileName(context, RecordFileNames.makeFileName(context, number, time, "in"));
        // The small body written here is what the attachment check later reads back.
        java.nio.file.Files.write(new File(RecordDirs.getAppDir(context), name).toPath(), ("voice of " + number).getBytes());
        return name;
    }

    static String backedUp(android.content.Context c, int sent, int total) {
        // Rebuilds the hub's count text from its three string pieces; 1 and 2 give pre, then 1,
        // mid, 2 and suffix.
        return c.getString(R.string.lhg_show_mail_backup_info_text_pre) + sent
                + c.getString(R.string.lhg_show_mail_backup_info_text_mid) + total
                + c.getString(R.string.lhg_show_mail_backup_info_text_suffix);
    }

    static String rowText(BackupToEmailSettingActivity activity, int position) {
        BackupToEmailSettingActivity.DesMailHolder row = (BackupToEmailSettingActivity.DesMailHolder)
                activity.recyclerView.findViewHolderForAdapterPosition(position);
        // Null when the row is not laid out yet, which lets waitUntil keep polling.
        return row == null ? null : row.nameView.getText() + " " + row.infoView.getText();
    }

    static void pullDown(View view) {
        // Every event shares one time stamp.
        long t = android.os.SystemClock.uptimeMillis();
        // Presses near the top, moves down in 30-pixel steps from 40 to 700 while idling 20 ms per
        // step so the refresh layout can react, then releases at 700.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 700; y += 30) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 700, 0));
    }

    // the hub lists the sender and each destination with "x of N backed up"; a pull recounts
    @Test
    public void theHubCountsEachDestinationAndRecountsOnPull() throws Exception {
        storeSender();
        // Two recordings give each destination a total of 2.
        String first = recording("10086", "20240101080000");
        String second = recording("10010", "20240102080000");
        SQLiteDatabase db = CallRecordDb.openDatabase();
        CallRecordDb.saveDesMail(db, "a@example.com", true);
        CallRecordDb.saveDesMail(db, "b@example.com", false);
        // In insertRecord, false marks a file as sent and true as queued, and the hub counts only
        // sent files: the first destination shows 1 of 2 and the second 0 of 2.
        CallRecordDb.insertRecord(db, false, "a@example.com", first);
        CallRecordDb.insertRecord(db, true, "b@example.com", first);
        CallRecordDb.closeDatabase();

        final BackupToEmailSettingActivity activity = start(BackupToEmailSettingActivity.class, null);
        final String aCount = "a@example.com " + backedUp(activity, 1, 2);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Row 1 holds the sender, and rows 3 and 4 hold the destinations in the order they
                // were saved.
                return aCount.equals(rowText(activity, 3));
            }
        });
        assertEquals("b@example.com " + backedUp(activity, 0, 2), rowText(activity, 4));
        assertEquals(SENDER, ((BackupToEmailSettingActivity.ShowUserHolder)
                activity.recyclerView.findViewHolderForAdapterPosition(1)).nameView.getText().toString());
        // the switch shows each destination's auto backup
        assertEquals(R.drawable.ic_check_circle_black_24dp, shadowOf(((BackupToEmailSettingActivity.DesMailHolder)
                activity.recyclerView.findViewHolderForAdapterPosition(3)).switchButton.getBackground()).getCreatedFromResId());
        // The destination saved with auto backup off shows the unchecked drawable.
        assertEquals(R.drawable.ic_uncheck_cricle_black_24dp, shadowOf(((BackupToEmailSettingActivity.DesMailHolder)
                activity.recyclerView.findViewHolderForAdapterPosition(4)).switchButton.getBackground()).getCreatedFromResId());

        // A sent record for the second destination is added while the screen is open; its row
        // shows 1 of 2 only after the pull-down recounts.
        CallRecordDb.insertRecord(CallRecordDb.openDatabase(), false, "b@example.com", second);
        CallRecordDb.closeDatabase();
        pullDown(activity.refreshLayout);
        final String bCount = "b@example.com " + backedUp(activity, 1, 2);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return bCount.equals(rowText(activity, 4));
            }
        });
    }

    /** The first recording row on show. */
    static View recordRow(android.support.v7.widget.RecyclerView list) {
        // Looks only at attached child views, returning the first whose mail button is both
        // present and shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.email_btn);
            if (button != null && button.isShown()) return list.getChildAt(i);
        }
        return null;
    }

    static String sentText(RecordListAdapter adapter, int sent, int total) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // The row uses full or short wording according to isShowEmailInfo, so the expected text
        // follows the same switch.
        boolean full = adapter.isShowEmailInfo();
        return c.getString(full ? R.string.lhg_email_backup_msg_list_item_pre : R.string.lhg_email_backup_msg_list_item_pre_short) + sent
                + c.getString(full ? R.string.lhg_email_backup_msg_list_item_mid : R.string.lhg_email_backup_msg_list_item_mid_short) + total
                + c.getString(full ? R.string.lhg_email_backup_msg_list_item_suffix : R.string.lhg_email_backup_msg_list_item_suffix_short);
    }

    /** What the mail sender handed on. */
    static List<MailIntentHolder.MailIntentParams> mailResults() {
        List<MailIntentHolder.MailIntentParams> results = new ArrayList<>();
        // a copy: the mail sender's thread may be adding to the list meanwhile
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray(new Intent[0])) {
            // Only mail-result broadcasts count; the list keeps broadcast order, so index 0 is the
            // first send.
            if (i != null && MyApplication.ACTION_MAIL_RESULT.equals(i.getAction())) results.add(new MailIntentHolder.MailIntentParams(i));
        }
        return results;
    }

    static boolean recorded(boolean queued, String desMail, String file) {
        // queued true asks for a pending entry, false for a sent one.
        boolean has = CallRecordDb.hasRecord(CallRecordDb.openDatabase(), queued, desMail, file);
        CallRecordDb.closeDatabase();
        return has;
    }

    // a mail that does not go out is not marked sent: the recording stays queued for the next try
    @Test
    public void aFailedMailLeavesTheRecordingQueued() throws Exception {
        String file = recording("10086", "20240101080000");
        CallRecordDb.insertRecord(CallRecordDb.openDatabase(), true, "a@example.com", file);
        CallRecordDb.closeDatabase();
        MyApplication.MailSender sender = ((MyApplication) RuntimeEnvironment.getApplication()).mailSender;

        // No sender is stored yet, so the send fails and the first result carries the
        // must-set-sender warning.
        assertFalse(sender.send("a@example.com", file).isAllSuccess());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lhg_warning_must_set_send_mail_first),
                mailResults().get(0).getMessage());

        // With the wrong code stored, login fails: the recording stays queued, it is not marked
        // sent, and the server receives nothing.
        CallRecordDb.saveEmailUser(CallRecordDb.openDatabase(), SENDER, "wrong-code", SENDER);
        CallRecordDb.closeDatabase();
        assertFalse(sender.send("a@example.com", file).isLoginSuccess());
        assertFalse(mailResults().get(1).getMessage().isEmpty());
        assertTrue(recorded(true, "a@example.com", file));
        assertFalse(recorded(false, "a@example.com", file));
        assertEquals(0, server.getReceivedMessages().length);
    }

    @Test
    public void aMailWithNoRecipientFails() throws Exception {
        storeSender();
        String file = recording("10086", "20240101080000");
        MyApplication.MailSender sender = ((MyApplication) RuntimeEnvironment.getApplication()).mailSender;
        // An empty destination fails without any mail reaching the server.
        assertFalse(sender.send("", file).isAllSuccess());
        assertFalse(mailResults().get(0).getMessage().isEmpty());
        assertEquals(0, server.getReceivedMessages().length);
    }

    // the row's mail button sends the recording to each chosen destination; the row then shows it sent
    @Test
    public void aRecordingIsMailedFromItsRow() throws Exception {
        storeSender();
        final String file = recording("10086", "20240101080000");
        SQLiteDatabase db = CallRecordDb.openDatabase();
        CallRecordDb.saveDesMail(db, "a@example.com", true);
        CallRecordDb.saveDesMail(db, "b@example.com", false);
        CallRecordDb.closeDatabase();

        final MainActivity main = start(MainActivity.class, null);
        final ShowListBaseFragment tab = main.generalFragment;
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // positionIndex fills once the folder scan has found the recording.
                return tab.positionIndex.size() > 0;
            }
        });
        // open the contact's group
        tab.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.group_layout).performClick();
        // The recording's row appears only after its group opens.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return recordRow(tab.recyclerView) != null;
            }
        });
        TextView sentInfo = (TextView) recordRow(tab.recyclerView).findViewById(R.id.email_backup_text);
        // Before sending, the row reads 0 of the 2 saved destinations.
        assertEquals(sentText(tab.adapter, 0, 2), sentInfo.getText().toString());

        recordRow(tab.recyclerView).findViewById(R.id.email_btn).performClick();
        // Confirming sends to both destinations, including the one saved with auto backup off.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Waits for both deliveries and both result broadcasts.
                return mailTo("a@example.com").length == 1 && mailTo("b@example.com").length == 1
                        && mailResults().size() == 2;
            }
        });
        // The recording travels as the second body part, keeping its file name and its bytes.
        javax.mail.internet.MimeMultipart parts = (javax.mail.internet.MimeMultipart) mailTo("b@example.com")[0].getContent();
        javax.mail.BodyPart attachment = parts.getBodyPart(1);
        assertEquals(file, attachment.getFileName());
        assertEquals("voice of 10086", new java.util.Scanner(attachment.getInputStream(), "UTF-8").useDelimiter("\\A").next());

        // the result is handed on to MainActivity, whose first tab then shows the row sent
        MailIntentHolder.MailIntentParams result = mailResults().get(1);
        // The second result belongs to the last send; an empty message means success.
        assertEquals(file, result.getFileName());
        assertEquals("", result.getMessage());
        assertTrue(result.isFromFirstList());
        // Idling lets MainActivity handle the result and refresh the row.
        shadowOf(Looper.getMainLooper()).idle();
        sentInfo = (TextView) recordRow(tab.recyclerView).findViewById(R.id.email_backup_text);
        // After both sends the row reads 2 of 2.
        assertEquals(sentText(tab.adapter, 2, 2), sentInfo.getText().toString());
        // The file is now recorded as sent to the first destination.
        assertTrue(recorded(false, "a@example.com", file));
    }
}
