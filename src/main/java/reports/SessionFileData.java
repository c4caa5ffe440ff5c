package reports;

/**
 * A file of a session: its name and its text.
 */
public interface SessionFileData {

  String getFileName();

  String getContent();
}
