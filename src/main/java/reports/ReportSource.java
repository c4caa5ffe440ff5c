package reports;

import java.io.InputStream;

import model.CrashReport;

/**
 * Source of a file that is attached to a report.
 */
interface ReportSource {

    /**
     * May return null when there is nothing to read. Callers must check.
     */
    InputStream openStream();

    String getFileName();

    /**
     * May return null when the contents could not be produced.
     */
    CrashReport.Files.Entry buildReport();

}
