package lhg.app.callrecorderpastmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** The rules of the backup store that the backup screens, the rows and the sync thread rest on. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordDbTest {
    SQLiteDatabase db;

    @Before
    public void open() {
        db = CallRecordDb.openDatabase();
    }

    @After
    public void close() {
        CallRecordDb.closeDatabase();
    }

    @Test
    public void aFileIsQueuedThenSentPerDestination() {
        CallRecordDb.saveDesMail(db, "a@example.com", true);
        CallRecordDb.saveDesMail(db, "b@example.com", true);
        CallRecordDb.insertRecord(db, true, "a@example.com", "x.amr");
        assertTrue(CallRecordDb.hasRecord(db, true, "a@example.com", "x.amr"));
        assertFalse(CallRecordDb.hasRecord(db, false, "a@example.com", "x.amr"));
        assertFalse(CallRecordDb.hasRecord(db, true, "b@example.com", "x.amr"));

        CallRecordDb.insertRecord(db, false, "a@example.com", "x.amr");
        assertFalse(CallRecordDb.hasRecord(db, true, "a@example.com", "x.amr"));
        assertTrue(CallRecordDb.hasRecord(db, false, "a@example.com", "x.amr"));

        Map<String, String> info = CallRecordDb.getSendInfo(db, "x.amr");
        assertEquals("1", info.get("alreadySend"));
        assertEquals("2", info.get("mailTotal"));

        // a deleted destination takes its records with it
        CallRecordDb.deleteDesMail(db, "a@example.com");
        CallRecordDb.saveDesMail(db, "a@example.com", false);
        assertFalse(CallRecordDb.hasRecord(db, false, "a@example.com", "x.amr"));
        assertEquals("0", CallRecordDb.getSendInfo(db, "x.amr").get("alreadySend"));
    }

    @Test
    public void savingADestinationAgainChangesOnlyItsAutoBackup() {
        assertNull(CallRecordDb.getAutoBackupState(db, "a@example.com"));
        assertTrue(CallRecordDb.saveDesMail(db, "a@example.com", true));
        assertTrue(CallRecordDb.saveDesMail(db, "b@example.com", false));
        assertTrue(CallRecordDb.saveDesMail(db, "a@example.com", false));

        List<CallRecordDb.BackupItem> items = CallRecordDb.getBackupItems(db);
        assertEquals(2, items.size());
        assertEquals("a@example.com", items.get(0).getMailAddress());
        assertFalse(items.get(0).isEnabled());
        assertEquals("notUse", CallRecordDb.getAutoBackupState(db, "a@example.com"));
        CallRecordDb.saveDesMail(db, "b@example.com", true);
        assertEquals("use", CallRecordDb.getAutoBackupState(db, "b@example.com"));
    }

    @Test
    public void theSenderIsReplacedAndNeedsAnAddressAndACode() {
        CallRecordDb.saveEmailUser(db, "old@example.com", "code1", "old@example.com");
        CallRecordDb.saveEmailUser(db, "me@example.com", "code2", "me@example.com");
        assertEquals("me@example.com", CallRecordDb.getEmailAccount(db).getAddress());
        assertTrue(CallRecordDb.getEmailAccount(db).isValid());
        CallRecordDb.saveEmailUser(db, "me@example.com", "", "me@example.com");
        assertFalse(CallRecordDb.getEmailAccount(db).isValid());
        CallRecordDb.deleteEmailUser(db);
        assertNull(CallRecordDb.getEmailAccount(db));
    }

    @Test
    public void anInnerCloseLeavesTheOuterHandleOpen() {
        SQLiteDatabase inner = CallRecordDb.openDatabase();
        CallRecordDb.closeDatabase();
        assertTrue(db.isOpen());
        CallRecordDb.saveDesMail(db, "a@example.com", true);
        assertEquals(1, CallRecordDb.getBackupItems(inner).size());
    }
}
