package io.selvarex.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The zip and file helpers the log export and the clean-up commands use. */
@RunWith(RobolectricTestRunner.class)
public class FileHelpersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    @Test
    public void zipHoldsEachFileByNameAndSkipsFolders() throws Exception {
        File root = tmp.getRoot();
        File a = write(root, "a.log", "first");
        File b = write(root, "b.txt", "second");
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        ZipUtils.zipFiles(new File[]{a, tmp.newFolder("sub"), b}, out);

        List<String> entries = new ArrayList<>();
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                entries.add(e.getName() + "=" + new String(zin.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals(List.of("a.log=first", "b.txt=second"), entries);
    }

    @Test
    public void deleteFilesExceptKeepsOnlyTheExcludedExtension() throws Exception {
        File dir = tmp.newFolder("logs");
        File kept = write(dir, "keep.log", "x");
        write(dir, "drop.txt", "x");
        write(dir, "noext", "x");
        File emptySub = new File(dir, "empty");
        assertTrue(emptySub.mkdir());

        FileUtils2.deleteFilesExcept(dir, Collections.singleton("log"));

        assertTrue(kept.exists());
        assertEquals(1, dir.listFiles().length);
        assertFalse(emptySub.exists());
    }
}
