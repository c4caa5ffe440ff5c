package reports;

/**
 * Value of a session file: the session id, and the file's name and content (either may be null).
 */
final class AutoValue_SessionFilesProvider_SessionFile extends SessionFilesProvider.SessionFile {
  private final String sessionId;
  private final String fileName;
  private final String content;

  AutoValue_SessionFilesProvider_SessionFile(String sessionId, String fileName, String content) {
    this.sessionId = sessionId;
    this.fileName = fileName;
    this.content = content;
  }

  @Override
  public String getSessionId() {
    return sessionId;
  }

  @Override
  public String getFileName() {
    return fileName;
  }

  @Override
  public String getContent() {
    return content;
  }
}
