/*
 * Wraps a file on disk as a report attachment. openStream opens the file when it exists as a
 * regular file, and buildReport gzips that stream in memory into a crash-report entry labelled
 * with fieldName. fileName is what getFileName returns, and ReportFiles.writeSources uses it as
 * the output file name. A missing file or a read failure makes buildReport return null rather than
 * throw.
 */
package reports;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

import model.CrashReport;

class FileReportSource implements ReportSource {

    private final String fieldName;
    private final String fileName;
    private final File file;

    FileReportSource(final String fieldName, final String fileName, final File file) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.file = file;
    }

    /**
     * Gzip the file.
     * @return byte[] The gzipped file in bytes. Returns null if  an exception occurs during
     * zipping.
     */
    private byte[] gzipBytes() {
        // Copies the input in 8 KB chunks.
        final byte[] buffer = new byte[8192];
        int len = 0;
        try (InputStream in = openStream();
             ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            try (GZIPOutputStream out = new GZIPOutputStream(baos)) {
                // A missing file is detected only after the gzip header has been written to the
                // buffer, but that buffer is then thrown away.
                if (in == null) {
                    return null;
                }
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                // finish writes the gzip trailer before toByteArray; the try-with-resources close
                // runs only after the return value is taken, so without it the bytes would lack
                // the trailer.
                out.finish();
                return baos.toByteArray();
            }
        } catch (IOException e) {
            // Read, compress or close failures all give null, which buildReport treats as having
            // no entry.
            return null;
        }
    }

    @Override
    public InputStream openStream() {
        // A directory or a missing path gives null; FileNotFoundException also covers a file that
        // exists but cannot be opened for reading.
        if (file.exists() && file.isFile()) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException ex) {
                return null;
            }
        }
        return null;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public CrashReport.Files.Entry buildReport() {
        final byte[] data = gzipBytes();
        return (data == null) ? null
                : CrashReport.Files.Entry.builder().setContents(data).setFilename(fieldName).build();
    }
}
