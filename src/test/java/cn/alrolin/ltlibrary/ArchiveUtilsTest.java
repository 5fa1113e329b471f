/*
 * Tests ArchiveUtils.addToZip, which adds files and folder trees to an open ZipOutputStream. Each
 * test builds files in a temporary folder and writes a zip. The first test reads the zip back into
 * a name-to-text map to check the entry names and contents; the second checks that a missing
 * source file throws.
 */
package cn.alrolin.ltlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The zip helper that the playback export (BackgroundTask kind 0) uses. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveUtilsTest {
    /**
     * A new empty folder for each test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates missing parent folders, so nested paths such as frames/sub work in one call.
     */
    private File write(File dir, String path, String text) throws IOException {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * A TreeMap keeps entries sorted by name; each entry is read fully as UTF-8 text.
     */
    private static Map<String, String> read(File zip) throws IOException {
        Map<String, String> entries = new TreeMap<>();
        try (ZipFile zf = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(zf.entries())) {
                entries.put(e.getName(), new String(zf.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    @Test
    public void addToZipPacksAFolderTreeUnderItsNameAndThePrefix() throws Exception {
        File run = tmp.newFolder("run1");
        write(run, "scene_log.txt", "scene 1");
        write(run, "frames/0001.jpg", "frame bytes");
        write(run, "frames/sub/0002.jpg", "more bytes");
        File loose = write(tmp.getRoot(), "key_info", "key");

        File zip = new File(tmp.getRoot(), "out.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            // With an empty prefix, a folder's files are named under the folder's own name, here
            // run1/.
            ArchiveUtils.addToZip(zos, "", run);
            // A prefix without a trailing slash still names a folder.
            ArchiveUtils.addToZip(zos, "extra", loose);
        }

        Map<String, String> entries = read(zip);
        // Four entries and no more: the folders themselves get no entries of their own, only the
        // files inside them.
        assertEquals(4, entries.size());
        assertEquals("scene 1", entries.get("run1/scene_log.txt"));
        assertEquals("frame bytes", entries.get("run1/frames/0001.jpg"));
        assertEquals("more bytes", entries.get("run1/frames/sub/0002.jpg"));
        assertEquals("key", entries.get("extra/key_info"));
    }

    @Test
    public void aMissingFileFailsTheExport() throws Exception {
        File zip = new File(tmp.getRoot(), "out.zip");
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            // The path does not exist, so addToZip must throw before reaching fail.
            ArchiveUtils.addToZip(zos, "", new File(tmp.getRoot(), "gone"));
            fail("a missing file must throw");
        } catch (IOException expected) {
            // The message must name the missing path, here its last part gone.
            assertTrue(expected.getMessage().contains("gone"));
        }
    }
}
