/*
 * Checks that FileReportSource turns a file into one report entry, named by its first argument,
 * whose contents are the file's bytes gzipped, and that a file that is not there gives no entry.
 */
package reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import model.CrashReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileReportSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void reportSourceReadsItsFileIntoAGzippedEntry() throws Exception {
        File file = folder.newFile("logs.txt");
        Files.write(file.toPath(), "line 1\nline 2\n".getBytes(StandardCharsets.UTF_8));
        ReportSource source = new FileReportSource("logs_file", "logs", file);

        CrashReport.Files.Entry entry = source.buildReport();

        assertEquals("logs_file", entry.getFilename());
        // The contents are unzipped before they are compared, so the test holds for any valid gzip
        // output, not one exact byte sequence.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(entry.getContents()))) {
            assertEquals("line 1\nline 2\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The file "none" is never created in the temporary folder, so buildReport answers null.
        assertNull(new FileReportSource("logs_file", "logs", new File(folder.getRoot(), "none")).buildReport());
    }
}
