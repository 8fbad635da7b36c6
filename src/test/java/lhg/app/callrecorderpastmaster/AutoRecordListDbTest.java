/*
 * Exercises AutoRecordListDb on the Robolectric application. Adding the same name and number twice
 * stores one entry, and lookups by number find it. Deleting it makes hasNumber false and makes
 * getNameByNumber return an empty string.
 */
package lhg.app.callrecorderpastmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoRecordListDbTest {
    @Test
    public void addsFindsAndDeletesANumber() {
        AutoRecordListDb db = new AutoRecordListDb(RuntimeEnvironment.getApplication());
        db.addRecord("Tom", "10086");
        db.addRecord("Tom", "10086");
        assertEquals(1, db.getAllRecords().size());
        assertTrue(db.hasNumber("10086"));
        assertEquals("Tom", db.getNameByNumber("10086"));
        // An empty number matches no stored entry.
        assertFalse(db.hasNumber(""));

        db.deleteRecord("Tom", "10086");
        assertFalse(db.hasNumber("10086"));
        assertEquals("", db.getNameByNumber("10086"));
    }
}
