/*
 * Supplies one session file, modelled as an abstract value made of session id, file name and
 * content, with AutoValue_SessionFilesProvider_SessionFile as its concrete class.
 */
package reports;

public interface SessionFilesProvider {

    SessionFile getFile();

    public abstract class SessionFile {
        static SessionFile create(final String sessionId, final SessionFileData file) {
            return new AutoValue_SessionFilesProvider_SessionFile(sessionId, file.getFileName(), file.getContent());
        }

        /**
         * Keeps only the session id; the file name and content are both null.
         */
        public static SessionFile fromName(final String sessionId) {
            return new AutoValue_SessionFilesProvider_SessionFile(sessionId, null, null);
        }

        public abstract String getSessionId();

        public abstract String getFileName();

        public abstract String getContent();

    }
}
