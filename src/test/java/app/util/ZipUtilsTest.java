/*
 * Checks ZipUtils.unzip on an archive built in memory, with a folder entry, a nested file and an
 * entry whose path climbs out with ../.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipExtractsEntriesAndRefusesOneLeavingTheTarget() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("roms/"));
            zip.putNextEntry(new ZipEntry("roms/lib/core.so"));
            zip.write("core".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write("evil".getBytes(StandardCharsets.UTF_8));
        }
        File target = tmp.newFolder("out");

        // The unzip still reports success with the escaping entry in the archive; the nested file
        // must come out with its content and be executable.
        assertTrue(ZipUtils.unzip(new ByteArrayInputStream(bytes.toByteArray()), target.getPath() + "/", false, true));

        File core = new File(target, "roms/lib/core.so");
        assertEquals("core", new String(Files.readAllBytes(core.toPath()), StandardCharsets.UTF_8));
        assertTrue(core.canExecute());
        // evil.txt would land in the temp root, one level above out, if ../ were followed, so it
        // must not exist there.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
