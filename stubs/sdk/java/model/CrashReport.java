// Stand-in for the crash-report SDK's report model (not a served library): only the file entry of
// a report, a file name with its gzipped contents, made through a builder.
package model;

public final class CrashReport {

  private CrashReport() {
  }

  public static final class Files {

    private Files() {
    }

    public static final class Entry {
      private final String filename;
      private final byte[] contents;

      private Entry(String filename, byte[] contents) {
        this.filename = filename;
        this.contents = contents;
      }

      public static Builder builder() {
        return new Builder();
      }

      public String getFilename() {
        return filename;
      }

      public byte[] getContents() {
        return contents;
      }

      public static final class Builder {
        private String filename;
        private byte[] contents;

        private Builder() {
        }

        public Builder setFilename(String filename) {
          this.filename = filename;
          return this;
        }

        public Builder setContents(byte[] contents) {
          this.contents = contents;
          return this;
        }

        public Entry build() {
          return new Entry(filename, contents);
        }
      }
    }
  }
}
