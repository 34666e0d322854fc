/*
 * Checks MD5Utils on text and on files. Digests come out as lowercase hex, for MD5 and for
 * SHA-256. Blank text, a missing file and a null file each give an empty string rather than an
 * exception.
 */
package com.sky.clientcommon;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** Checksums of downloaded packages and sound files, and of text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MD5UtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void textDigestsAreLowerCaseHex() {
        // The standard MD5 and SHA-256 test vectors for "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.getStringMD5("abc"));
        // Whitespace-only text counts as blank and gets "" rather than a digest of the two spaces.
        assertEquals("", MD5Utils.getStringMD5("  "));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                MD5Utils.getStringSha256("abc"));
    }

    @Test
    public void fileDigestReadsPastTheFirstBuffer() throws Exception {
        // The TemporaryFolder rule deletes the file after the test.
        File file = folder.newFile("pkg.bin");
        // 3000 times "a": more than one 1024-byte read
        FileOutputStream out = new FileOutputStream(file);
        for (int i = 0; i < 3000; i++) {
            out.write('a');
        }
        out.close();
        assertEquals("6ca003d00c9bb4569a4a27d751db7a89", MD5Utils.getFileMD5(file));

        // A missing file gives "", the same as null, so callers can't tell the two apart by the
        // result.
        assertEquals("", MD5Utils.getFileMD5(new File(folder.getRoot(), "none.bin")));
        assertEquals("", MD5Utils.getFileMD5(null));
    }
}
