/*
 * STAND-IN: replacement for the outside data-update server (the app's default host
 * https://update.example/app/). It is not part of the app and is used only by tests and local runs.
 *
 * It serves the files of a data folder as they are: update/android/update_android.json, the table
 * files under db_current/ and db_reserved/, link/android/, campaign/android/ (with au/ images) and
 * info/android/ (notices and their images). Last-Modified is each file's own modification time;
 * a request whose If-Modified-Since is not older than that gets 304; a missing file gets 404.
 * Change, delete or re-date files in getDataDir() to change what it answers.
 *
 * It listens on 127.0.0.1 only. Point the app at it with the system property
 * auworldservice.update.url set to getBaseUrl().
 */
package stubs.update;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import stubs.StandInServer;

public final class UpdateServer extends StandInServer {

    /** System property that names the folder copied by {@link #start(int)}. */
    public static final String DATA_PROPERTY = "stubs.update.data";
    /** The data kept with the project, relative to the project folder. */
    public static final String DEFAULT_DATA = "stubs/server/data/update";

    private final Path dataDir;
    private final boolean ownsDataDir;

    private UpdateServer(Path dataDir, boolean ownsDataDir, int port) throws IOException {
        super(port);
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.ownsDataDir = ownsDataDir;
        listen();
    }

    /**
     * Starts on 127.0.0.1:port (0 picks a free port) over a fresh copy of the project's data
     * folder (or of the folder named by {@value #DATA_PROPERTY}). The copy keeps the files'
     * modification times and is deleted by {@link #close()}, so a test may change it freely.
     */
    public static UpdateServer start(int port) throws IOException {
        Path source = Paths.get(System.getProperty(DATA_PROPERTY, DEFAULT_DATA));
        Path copy = Files.createTempDirectory("update-server");
        copyTree(source, copy);
        return new UpdateServer(copy, true, port);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) serving dataDir itself. */
    public static UpdateServer start(File dataDir, int port) throws IOException {
        return new UpdateServer(dataDir.toPath(), false, port);
    }

    /** The URL base the app's update code joins its paths to, ending in "/". */
    public String getBaseUrl() {
        return host() + "/";
    }

    /** The folder whose files are served. */
    public File getDataDir() {
        return dataDir.toFile();
    }

    @Override
    public void close() {
        super.close();
        if (ownsDataDir) {
            try {
                deleteTree(dataDir);
            } catch (IOException e) {
                // A leftover temporary folder does no harm.
            }
        }
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        boolean head = "HEAD".equals(method);
        if (!head && !"GET".equals(method)) {
            send(exchange, 405, null, null);
            return;
        }
        Path file = resolve(exchange.getRequestURI());
        if (file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, null, null);
            return;
        }
        // HTTP dates have whole seconds.
        long modified = Files.getLastModifiedTime(file).toMillis() / 1000L;
        exchange.getResponseHeaders().set("Last-Modified", formatDate(modified));
        Long since = parseDate(exchange.getRequestHeaders().getFirst("If-Modified-Since"));
        if (since != null && modified <= since) {
            send(exchange, 304, null, null);
            return;
        }
        send(exchange, 200, contentType(file), head ? null : Files.readAllBytes(file));
    }

    /** Maps the request path onto the data folder; null when it leads outside it. */
    private Path resolve(URI uri) {
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        Path file = dataDir.resolve(path).normalize();
        return file.startsWith(dataDir) ? file : null;
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString().toLowerCase();
        if (name.endsWith(".json")) {
            return "application/json; charset=UTF-8";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".gif")) {
            return "image/gif";
        }
        return "application/octet-stream";
    }

    private static String formatDate(long epochSeconds) {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), ZoneOffset.UTC));
    }

    /** Epoch seconds of an HTTP date, or null when absent or not a date. */
    private static Long parseDate(String value) {
        if (value == null) {
            return null;
        }
        try {
            return ZonedDateTime.parse(value.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static void copyTree(Path source, Path target) throws IOException {
        Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Files.createDirectories(target.resolve(source.relativize(dir).toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.copy(file, target.resolve(source.relativize(file).toString()),
                        StandardCopyOption.COPY_ATTRIBUTES);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    private static void deleteTree(Path root) throws IOException {
        Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
                Files.delete(dir);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Runs the stand-in by hand: {@code java -cp target/test-classes stubs.update.UpdateServer
     * [port] [data folder]}, from the project folder. Without a folder it serves a copy of the
     * project's data; with one it serves that folder itself.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        UpdateServer server = args.length > 1 ? start(new File(args[1]), port) : start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        System.out.println("Update stand-in at " + server.getBaseUrl() + " serving " + server.getDataDir());
        System.out.println("Run the app with -Dauworldservice.update.url=" + server.getBaseUrl());
    }
}
