package reports;

import java.io.Closeable;
import java.io.IOException;

final class StreamUtils {

  private StreamUtils() {
  }

  /**
   * Closes the stream if there is one; a failure to close is ignored.
   */
  static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        // ignored
      }
    }
  }
}
