/*
 * Stand-in (test scope) for the maker's web services, which can't be had, and for the geocode
 * service the app calls. stubs/hosts points the app's host names at 127.0.0.1, where this serves:
 *   port 8080: the device service (POST form /v1/deviceInterface method=checkMac,
 *              /v1/dataInterface method=uploadTestData, /v1/gpsInterface method=setGps) and the
 *              report service (multipart POST /v1/reportInterface method=uploadReport);
 *   port 80:   maps.google.cn /maps/api/geocode/json?language=CN&latlng=lat,lng.
 * checkMac always refuses (code "1"); nothing switches that. Every request is kept for the caller.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceStandIn {

    /** One multipart file part. */
    public static class FilePart {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        FilePart(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One feedback report: its text fields and its files. */
    public static class Feedback {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<FilePart> files = new ArrayList<>();
    }

    private final List<Map<String, String>> checkMacCalls = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> gps = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> geocodes = new CopyOnWriteArrayList<>();
    private final List<Feedback> feedbacks = new CopyOnWriteArrayList<>();
    private final AtomicBoolean failNextFeedback = new AtomicBoolean();
    private HttpServer api;
    private HttpServer maps;
    private ExecutorService executor;

    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        api = HttpServer.create(new InetSocketAddress(loopback, 8080), 0);
        try {
            maps = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        } catch (IOException e) {
            api.stop(0);
            throw e;
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "service-standin");
            t.setDaemon(true);
            return t;
        });
        api.createContext("/", this::handleApi);
        maps.createContext("/", this::handleMaps);
        api.setExecutor(executor);
        maps.setExecutor(executor);
        api.start();
        maps.start();
    }

    public synchronized void stop() {
        if (api != null) {
            api.stop(0);
            maps.stop(0);
            executor.shutdownNow();
            api = null;
            maps = null;
        }
    }

    /** The next feedback report is still kept, but answered with HTTP 500. */
    public void failNextFeedback() {
        failNextFeedback.set(true);
    }

    public List<Map<String, String>> getCheckMacCalls() {
        return new ArrayList<>(checkMacCalls);
    }

    public List<Map<String, String>> getUploads() {
        return new ArrayList<>(uploads);
    }

    public List<Map<String, String>> getGps() {
        return new ArrayList<>(gps);
    }

    public List<Map<String, String>> getGeocodes() {
        return new ArrayList<>(geocodes);
    }

    public List<Feedback> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private void handleApi(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(ex.getRequestBody());
        Feedback feedback = null;
        Map<String, String> params;
        if (type != null && type.startsWith("multipart/form-data")) {
            feedback = multipart(body, type);
            params = feedback.fields;
        } else {
            params = form(new String(body, StandardCharsets.UTF_8));
        }
        switch (ex.getRequestURI().getPath() + " " + params.get("method")) {
            case "/v1/deviceInterface checkMac":
                checkMacCalls.add(params);
                reply(ex, 200, "{\"method\":\"checkMac\",\"code\":\"1\",\"msg\":\"device not valid\"}");
                break;
            case "/v1/dataInterface uploadTestData":
                uploads.add(params);
                reply(ex, 200, "{\"method\":\"uploadTestData\",\"code\":0,\"msg\":\"success\"}");
                break;
            case "/v1/gpsInterface setGps":
                gps.add(params);
                reply(ex, 200, "{\"method\":\"setGps\",\"code\":0,\"msg\":\"success\"}");
                break;
            case "/v1/reportInterface uploadReport":
                if (feedback == null) {
                    feedback = new Feedback();
                    feedback.fields.putAll(params);
                }
                feedbacks.add(feedback);
                if (failNextFeedback.getAndSet(false)) {
                    reply(ex, 500, "{\"method\":\"uploadReport\",\"code\":1,\"msg\":\"error\"}");
                } else {
                    reply(ex, 200, "{\"method\":\"uploadReport\",\"code\":0,\"msg\":\"success\"}");
                }
                break;
            default:
                reply(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
        }
    }

    /** The app POSTs the form to the geocode URL and also has language and latlng in its query. */
    private void handleMaps(HttpExchange ex) throws IOException {
        Map<String, String> params = form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
        params.putAll(form(ex.getRequestURI().getRawQuery()));
        if (!"/maps/api/geocode/json".equals(ex.getRequestURI().getPath())) {
            reply(ex, 404, "{\"status\":\"NOT_FOUND\"}");
            return;
        }
        geocodes.add(params);
        String[] latlng = String.valueOf(params.get("latlng")).split(",");
        try {
            // The address is made up from the coordinates rounded to two places, so
            // latlng=31.2304,121.4737 gives "Lat 31.23, Lng 121.47 Street".
            String address = String.format(Locale.US, "Lat %.2f, Lng %.2f Street",
                    Double.parseDouble(latlng[0].trim()), Double.parseDouble(latlng[1].trim()));
            // Each result here is a bare address string, unlike the public Geocoding API, which
            // gives each result as an object whose formatted_address field holds the address,
            // alongside its components and geometry.
            reply(ex, 200, "{\"status\":\"OK\",\"results\":[\"" + address + "\"]}");
        } catch (RuntimeException e) {
            reply(ex, 200, "{\"status\":\"INVALID_REQUEST\",\"results\":[]}");
        }
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private static Feedback multipart(byte[] body, String contentType) {
        Feedback feedback = new Feedback();
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0]
                .replace("\"", "").trim();
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter starts the body, without the line break before it.
        int pos = indexOf(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), 0) - 2;
        while (pos >= -2) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String name = null;
            String fileName = null;
            String partType = null;
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    String value = line.substring(20);
                    Matcher m = NAME.matcher(value);
                    name = m.find() ? m.group(1) : null;
                    m = FILE_NAME.matcher(value);
                    fileName = m.find() ? m.group(1) : null;
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring(13).trim();
                }
            }
            byte[] data = new byte[next - headEnd - 4];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            if (fileName == null) {
                feedback.fields.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                feedback.files.add(new FilePart(name, fileName, partType, data));
            }
            pos = next;
        }
        return feedback;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
