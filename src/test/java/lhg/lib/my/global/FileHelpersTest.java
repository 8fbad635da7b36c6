/*
 * Checks three of the library's file helpers against a temporary folder under Robolectric.
 * Clearing a folder that does not exist on mounted storage must return without throwing, copying
 * from a missing source must return false, and reading a UTF-8 file must keep its newline
 * characters.
 */
package lhg.lib.my.global;

import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The library's file helpers that no screen of the app reaches yet. */
@RunWith(RobolectricTestRunner.class)
public class FileHelpersTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void clearingAFolderThatIsNotThereDoesNothing() {
        // Storage is mounted and rooted in the empty temporary folder, so the named folder does
        // not exist. The test passes as long as no exception escapes.
        ShadowEnvironment.setExternalStorageDirectory(dir.getRoot().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new LhgFilesHelper(RuntimeEnvironment.getApplication()).deleteAllFilesInSDcardDir("callRecorderPastMaster/temp");
    }

    @Test
    public void copyingAFileThatIsNotThereFails() {
        File to = new File(dir.getRoot(), "to.txt");
        assertFalse(GlobalFileHelper.copyFile(new File(dir.getRoot(), "missing.txt").getPath(), to.getPath()));
    }

    @Test
    public void aFileReadsBackWithItsLineBreaks() throws Exception {
        File f = dir.newFile("lines.txt");
        Files.write(f.toPath(), "first\nsecond\n".getBytes("UTF-8"));
        assertEquals("first\nsecond\n", GlobalFileHelper.readStringFromFile(f.getPath(), "UTF-8"));
    }
}
