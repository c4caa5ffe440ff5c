/*
 * STAND-IN: replacement for the outside overseas safety page server (the app's default host
 * https://www.anzen.mofa.go.jp). It is not part of the app and is used only by tests and local runs.
 *
 * It answers GET /info/pcinfectionspothazardinfo_NNN.html (NNN: the country code, 3 digits) with a
 * page built from the danger levels it holds for that country: one
 * <div class="kiken_level_base kiken_level_X"> per level (X: chuui 1, kentou 2, enki 3, taihi 4),
 * the way the real page marks them. A country it holds no entry for gets 404. The levels come from
 * stubs/server/data/safety/levels.properties (or the file named by the system property
 * stubs.safety.data) and can be changed with setLevels.
 *
 * It listens on 127.0.0.1 only. Point the app at it with the system property
 * auworldservice.safety.url set to getBaseUrl().
 */
package stubs.safety;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StandInServer;

public final class SafetyServer extends StandInServer {

    /** System property that names the levels file read by {@link #start(int)}. */
    public static final String DATA_PROPERTY = "stubs.safety.data";
    /** The levels kept with the project, relative to the project folder. */
    public static final String DEFAULT_DATA = "stubs/server/data/safety/levels.properties";

    private static final Pattern PAGE = Pattern.compile("/info/pcinfectionspothazardinfo_(\\d+)\\.html");
    private static final String[] LEVEL_CLASSES = {"chuui", "kentou", "enki", "taihi"};

    private final Map<Integer, List<Integer>> levels = new ConcurrentHashMap<>();

    private SafetyServer(int port) throws IOException {
        super(port);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with the levels of the project's file. */
    public static SafetyServer start(int port) throws IOException {
        SafetyServer server = new SafetyServer(port);
        Properties properties = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty(DATA_PROPERTY, DEFAULT_DATA)),
                StandardCharsets.UTF_8)) {
            properties.load(in);
        }
        for (String code : properties.stringPropertyNames()) {
            List<Integer> list = new ArrayList<>();
            for (String level : properties.getProperty(code).split(",")) {
                if (!level.trim().isEmpty()) {
                    list.add(Integer.parseInt(level.trim()));
                }
            }
            server.levels.put(Integer.parseInt(code.trim()), list);
        }
        server.listen();
        return server;
    }

    /** Sets the levels the country's page shows (none: a page with no level). */
    public void setLevels(int countryCode, int... countryLevels) {
        List<Integer> list = new ArrayList<>();
        for (int level : countryLevels) {
            list.add(level);
        }
        levels.put(countryCode, list);
    }

    /** The host the app's safety URL is pointed at, ending in "/". */
    public String getBaseUrl() {
        return host() + "/";
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        Matcher m = PAGE.matcher(exchange.getRequestURI().getPath());
        List<Integer> list = m.matches() ? levels.get(Integer.parseInt(m.group(1))) : null;
        if (!"GET".equals(exchange.getRequestMethod()) || list == null) {
            send(exchange, 404, null, null);
            return;
        }
        StringBuilder page = new StringBuilder();
        page.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>Safety ")
                .append(m.group(1)).append("</title></head><body>\n<div class=\"kiken_level\">\n");
        for (int level : list) {
            page.append("<div class=\"kiken_level_base kiken_level_").append(LEVEL_CLASSES[level - 1])
                    .append("\">Level ").append(level).append("</div>\n");
        }
        page.append("</div>\n</body></html>\n");
        send(exchange, 200, "text/html; charset=UTF-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the stand-in by hand: {@code java -cp target/test-classes stubs.safety.SafetyServer [port]},
     * from the project folder.
     */
    public static void main(String[] args) throws IOException {
        SafetyServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        System.out.println("Safety page stand-in at " + server.getBaseUrl());
        System.out.println("Run the app with -Dauworldservice.safety.url=" + server.getBaseUrl());
    }
}
