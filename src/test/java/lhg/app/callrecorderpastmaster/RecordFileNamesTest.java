/*
 * Checks the round trip of recording file names. A temporary .tmp name is built from number, time
 * and direction, and the final name is built from that and parsed back by RecordUtils. Also checks
 * which suffixes parsing rejects and how a malformed timestamp comes back.
 */
package lhg.app.callrecorderpastmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordFileNamesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void recordingNameParsesBackToItsParts() {
        String tmp = RecordFileNames.makeFileName(context, "13800138000", "20121217144814", "in");
        assertTrue(tmp.endsWith(".tmp"));
        assertEquals("13800138000", RecordFileNames.parseTempFileName(context, tmp).get("number"));

        String name = RecordFileNames.buildRecordFileName(context, tmp);
        Map<String, String> parts = RecordUtils.parseFileName(context, name);
        // With no contact matching the number, the name part is the literal NULL.
        assertEquals("NULL", parts.get("name"));
        assertEquals("13800138000", parts.get("number"));
        // parseFileName formats the time as yyyy-MM-dd-HHmmss, while getTimeText returns the raw
        // 14 digits.
        assertEquals("2012-12-17-144814", parts.get("time"));
        assertEquals("in", parts.get("inout"));
        assertEquals("20121217144814", RecordUtils.getTimeText(context, name));

        String out = RecordFileNames.buildRecordFileName(context,
                RecordFileNames.makeFileName(context, "10086", "20130101080000", "out"));
        assertEquals("out", RecordUtils.parseFileName(context, out).get("inout"));
    }

    @Test
    public void onlyRecordSuffixesParse() {
        assertNull(RecordUtils.parseFileName(context, "Tom_123_20121217144814_in.mp3"));
        assertFalse(RecordUtils.hasSuffix("lamr"));
        // A name with a four-digit time still parses, but its time part comes back empty.
        assertEquals("", RecordUtils.parseFileName(context, "Tom_123_2012_in.amr").get("time"));
    }
}
