package reports;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

abstract class ReportFiles {


    /**
     * A null stream writes nothing and creates no file.
     */
    private static void writeGzip(final InputStream in,
                                  final File dest) throws IOException {
        if (in == null) {
            return;
        }

        final byte[] buffer = new byte[8192];
        FileOutputStream fos = null;
        GZIPOutputStream gzos = null;
        try {
            fos = new FileOutputStream(dest);
            gzos = new GZIPOutputStream(fos);

            int len = 0;
            while ((len = in.read(buffer)) > 0) {
                gzos.write(buffer, 0, len);
            }
            // Completes the gzip stream before closing. closeQuietly then also closes the
            // FileOutputStream it wraps; the file's own close is for a gzip header that failed.
            gzos.finish();
        } finally {
            StreamUtils.closeQuietly(gzos);
            StreamUtils.closeQuietly(fos);
        }
    }

    /**
     * Write the gzipped content of each source to a file named after the source in the
     * destination directory
     *
     * @param destDir the destination directory
     * @param dataSource the source that can be opened as an InputStream
     */
    static void writeSources(final File destDir, final List<ReportSource> dataSource) {
        // Each source is handled on its own: an IOException skips that one source and the loop
        // goes on.
        for (final ReportSource source : dataSource) {
            InputStream in = null;
            try {
                in = source.openStream();
                if (in != null) {
                    // The output is named by getFileName and resolved inside destDir.
                    final File dest = new File(destDir, source.getFileName());
                    writeGzip(in, dest);
                }
            } catch (IOException e) {
                // Skip sources that could not be written
            } finally {
                StreamUtils.closeQuietly(in);
            }
        }
    }

}
