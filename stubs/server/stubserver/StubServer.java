/*
 * Serves canned HTTP answers on a daemon thread pool: start binds both sockets under the lock of
 * the shared socket list, and stop closes them, clears that list and shuts the pool down. The
 * sockets, request log and overrides live in one map kept in the system properties, so every copy
 * of the class reaches the same server. Each accepted connection carries exactly one request.
 * serve logs it as "METHOD host path?query" before route hands it to a handler, and any exception
 * from a handler becomes a 500 holding the exception text. The handlers build their answers from
 * the tables under the stubs folder, and setCountry and setLatestVersion override two of those
 * tables while the server runs. Weather values come from rnd, which hashes the woeid, the epoch
 * day and a salt, so a city gets the same numbers all day. write gzips a non-empty 200 body when
 * the client's Accept-Encoding asks for gzip and the body is not an image or zip.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the vendor servers the app talks to (README, "Stub servers"): one small HTTP/1.1
 * server on port 80 and on port 443 (TLS, key in stubs/tls/stub.p12) of the address that
 * stubs/hosts gives the vendor host names, routed by the Host header. Every answer is computed from
 * the request and the data files in stubs/data and stubs/wallpaper. It reads the requests itself
 * because the JDK's HttpServer refuses the raw JSON query of the RsHub error report.
 */
public class StubServer {
    private static final String HOST = "weather.vendor.example";
    private static final String PASSWORD = "stubpass";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /**
     * The state lives in the system properties, shared by every class loader of this class (each
     * Robolectric sandbox loads its own copy), so one server runs per JVM.
     */
    private static final Map<String, Object> STATE = state();
    @SuppressWarnings("unchecked")
    private static final List<ServerSocket> sSockets = (List<ServerSocket>) STATE.get("sockets");
    @SuppressWarnings("unchecked")
    private static final List<String> sRequests = (List<String>) STATE.get("requests");
    @SuppressWarnings("unchecked")
    private static final Map<String, Integer> sLatest = (Map<String, Integer>) STATE.get("latest");

    @SuppressWarnings("unchecked")
    private static Map<String, Object> state() {
        synchronized (System.getProperties()) {
            Map<String, Object> state = (Map<String, Object>) System.getProperties().get("stubserver.state");
            if (state == null) {
                state = new ConcurrentHashMap<String, Object>();
                state.put("sockets", new ArrayList<ServerSocket>());
                state.put("requests", Collections.synchronizedList(new ArrayList<String>()));
                state.put("latest", new ConcurrentHashMap<String, Integer>());
                System.getProperties().put("stubserver.state", state);
            }
            return state;
        }
    }

    /** Starts both ports once; later calls do nothing while it runs. */
    public static void start() {
        synchronized (sSockets) {
            if (!sSockets.isEmpty()) {
                return;
            }
            try {
                InetAddress address = InetAddress.getByName(HOST);
                ExecutorService pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                });
                STATE.put("pool", pool);
                listen(new ServerSocket(), address, 80, pool);
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(file("tls/stub.p12"))) {
                    keyStore.load(in, PASSWORD.toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, PASSWORD.toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                listen(ssl.getServerSocketFactory().createServerSocket(), address, 443, pool);
            } catch (Exception e) {
                stop();
                throw new IllegalStateException("stub server failed to start", e);
            }
        }
    }

    public static void stop() {
        synchronized (sSockets) {
            for (ServerSocket socket : sSockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            sSockets.clear();
            ExecutorService pool = (ExecutorService) STATE.remove("pool");
            if (pool != null) {
                pool.shutdown();
            }
        }
    }

    /** The country the ip2local lookup answers (null: the one in stubs/data/netconfig.txt). */
    public static void setCountry(String country) {
        if (country == null) {
            STATE.remove("country");
        } else {
            STATE.put("country", country);
        }
    }

    /** Overrides the newest version code of an app key in stubs/data/versions.txt (null: the table). */
    public static void setLatestVersion(String appKey, Integer versionCode) {
        if (versionCode == null) {
            sLatest.remove(appKey);
        } else {
            sLatest.put(appKey, versionCode);
        }
    }

    /** Every request seen so far, as "METHOD host path?query". */
    public static List<String> requests() {
        synchronized (sRequests) {
            return new ArrayList<String>(sRequests);
        }
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("jdk.net.hosts.file") == null) {
            System.setProperty("jdk.net.hosts.file", file("hosts").getPath());
        }
        start();
        System.out.println("stub server on " + InetAddress.getByName(HOST).getHostAddress() + ":80,443");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private static void listen(final ServerSocket server, InetAddress address, int port,
                               final ExecutorService pool) throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port), 50);
        sSockets.add(server);
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    pool.execute(() -> serve(socket));
                } catch (Exception e) {
                    // closed by stop()
                }
            }
        });
    }

    private static final class Request {
        String method;
        String host;
        String path;
        String rawQuery = "";
        boolean secure;
        final Map<String, String> query = new HashMap<String, String>();
        final Map<String, String> headers = new HashMap<String, String>();
        byte[] body = new byte[0];

        String q(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }
    }

    private static final class Response {
        int status = 200;
        String type = "text/plain; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Response(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            Request request = read(in);
            if (request == null) {
                return;
            }
            request.secure = s instanceof SSLSocket;
            sRequests.add(request.method + " " + request.host + " " + request.path
                    + (request.rawQuery.isEmpty() ? "" : "?" + request.rawQuery));
            Response response;
            try {
                response = route(request);
            } catch (Exception e) {
                response = new Response(500, "text/plain", String.valueOf(e));
            }
            write(s.getOutputStream(), request, response);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static Request read(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        Request request = new Request();
        request.method = parts[0];
        String target = parts.length > 1 ? parts[1] : "/";
        for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                request.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        header.substring(colon + 1).trim());
            }
        }
        String host = request.headers.containsKey("host") ? request.headers.get("host") : "";
        request.host = host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
        int mark = target.indexOf('?');
        request.path = mark < 0 ? target : target.substring(0, mark);
        if (mark >= 0) {
            request.rawQuery = target.substring(mark + 1);
            for (String pair : request.rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(request.headers.get("transfer-encoding"))) {
            for (int size = Integer.parseInt(readLine(in).trim(), 16); size > 0;
                 size = Integer.parseInt(readLine(in).trim(), 16)) {
                copy(in, body, size);
                readLine(in);
            }
        } else if (request.headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(request.headers.get("content-length")));
        }
        request.body = body.toByteArray();
        return request;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    private static void copy(InputStream in, OutputStream out, int count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, count));
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            count -= n;
        }
    }

    private static void write(OutputStream out, Request request, Response response) throws IOException {
        byte[] body = response.body;
        String accept = request.headers.get("accept-encoding");
        if (accept != null && accept.contains("gzip") && !response.type.startsWith("image")
                && !response.type.startsWith("application/zip") && body.length > 0 && response.status == 200) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            response.headers.put("Content-Encoding", "gzip");
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ')
                .append(reason(response.status)).append("\r\n");
        head.append("Content-Type: ").append(response.type).append("\r\n");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(request.method)) {
            out.write(body);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 416: return "Range Not Satisfiable";
            default: return "Error";
        }
    }

    private static Response route(Request request) throws IOException {
        switch (request.host) {
            case "weather.vendor.example":
            case "weather.example":
            case "forecast.example":
            case "weather.weather-vendor.example":
                return weather(request);
            case "cdn.vendor.example":
                return netConfig(request);
            case "offers.example":
                return offers(request);
            case "adhub.example":
            case "adreport.example":
                return adReport(request);
            case "update.vendor.example":
                return upgrade(request);
            case "stats.example":
            case "reports.example":
                return upgradeStatistics(request);
            case "cdn.weather-vendor.example":
            case "cdn.wallpaper.example":
                return wallpaper(request);
            case "netcheck.example":
                return new Response(200, "text/plain", "ok " + request.host);
            default:
                return notFound(request);
        }
    }

    private static Response notFound(Request request) {
        return new Response(404, "text/plain", "no such resource: " + request.host + request.path);
    }

    // ---------------------------------------------------------------- weather REST

    /** woeid|name|admin1|admin1 woeid|country|code|country woeid|lat|lon|time zone|hot */
    private static List<String[]> cities() throws IOException {
        return table("data/cities.txt", "\\|");
    }

    private static Response weather(Request request) throws IOException {
        if (request.path.startsWith("/webweather")) {
            return new Response(200, "text/html; charset=utf-8", "<html><head><title>Weather</title></head>"
                    + "<body>" + esc(request.path) + "</body></html>");
        }
        if (!request.path.startsWith("/WeatherRest/v2/")) {
            return weatherError(-2000, "unknown request " + request.path);
        }
        List<String[]> cities = cities();
        List<String[]> found = new ArrayList<String[]>();
        switch (request.path.substring("/WeatherRest/v2/".length())) {
            case "queryCityByText": {
                String text = request.q("text").trim().toLowerCase(Locale.ROOT);
                if (text.isEmpty()) {
                    return weatherError(-2000, "text is required");
                }
                for (String[] city : cities) {
                    if (city[1].toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(city);
                    }
                }
                return places(found, request.q("lang"));
            }
            case "queryCityByWoeid": {
                String[] city = city(cities, request.q("woeid"));
                if (city != null) {
                    found.add(city);
                }
                return places(found, request.q("lang"));
            }
            case "queryCityByLonAndLat": {
                double lat = Double.parseDouble(request.q("lat"));
                double lon = Double.parseDouble(request.q("lon"));
                String[] nearest = null;
                double best = Double.MAX_VALUE;
                for (String[] city : cities) {
                    double distance = distance(lat, lon, num(city[7]), num(city[8]));
                    if (distance < best) {
                        best = distance;
                        nearest = city;
                    }
                }
                found.add(nearest);
                return places(found, request.q("lang"));
            }
            case "loadHotCityInfo": {
                String type = request.q("cityType");
                for (String[] city : cities) {
                    boolean typeMatches = "0".equals(type) ? !"0".equals(city[10]) : city[10].equals(type);
                    if (typeMatches && city[5].equalsIgnoreCase(request.q("countryCode"))) {
                        found.add(city);
                    }
                }
                return places(found, request.q("lang"));
            }
            case "queryForecastByWoeid": {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">");
                for (String woeid : request.q("woeid").split(",")) {
                    String[] city = city(cities, woeid.trim());
                    if (city == null) {
                        return weatherError(-2000, "unknown woeid " + woeid);
                    }
                    channel(xml, city, ZonedDateTime.now(ZoneId.of(city[9])));
                }
                return new Response(200, "text/xml; charset=utf-8", xml.append("</rss>").toString());
            }
            default:
                return weatherError(-2000, "unknown request " + request.path);
        }
    }

    private static Response weatherError(int code, String message) {
        return new Response(404, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<error><code>"
                + code + "</code><message>" + esc(message) + "</message></error>");
    }

    private static String[] city(List<String[]> cities, String woeid) {
        for (String[] city : cities) {
            if (city[0].equals(woeid)) {
                return city;
            }
        }
        return null;
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double y = Math.toRadians(lat2 - lat1);
        return Math.sqrt(x * x + y * y);
    }

    private static Response places(List<String[]> cities, String lang) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query xmlns:yahoo=\"urn:stub:place\" yahoo:count=\"")
                .append(cities.size()).append("\" yahoo:lang=\"").append(esc(lang)).append("\"><results>");
        for (String[] c : cities) {
            xml.append("<place><woeid>").append(c[0]).append("</woeid>")
                    .append("<placeTypeName code=\"7\">Town</placeTypeName>")
                    .append("<name>").append(esc(c[1])).append("</name>")
                    .append("<country code=\"").append(c[5]).append("\" type=\"Country\" woeid=\"").append(c[6]).append("\">")
                    .append(esc(c[4])).append("</country>")
                    .append("<admin1 code=\"\" type=\"State\" woeid=\"").append(c[3]).append("\">").append(esc(c[2])).append("</admin1>")
                    .append("<locality1 type=\"Town\" woeid=\"").append(c[0]).append("\">").append(esc(c[1])).append("</locality1>")
                    .append("<centroid><latitude>").append(c[7]).append("</latitude><longitude>").append(c[8])
                    .append("</longitude></centroid>")
                    .append("<timezone type=\"Time Zone\">").append(c[9]).append("</timezone></place>");
        }
        return new Response(200, "text/xml; charset=utf-8", xml.append("</results></query>").toString());
    }

    /** Weather kinds: day code, night code, day text, night text, day icon, night icon, rain chance. */
    private static final Object[][] KINDS = {
            {32, 31, "Sunny", "Clear", 1, 33, 0},
            {30, 29, "Partly Cloudy", "Partly Cloudy", 3, 35, 10},
            {26, 26, "Cloudy", "Cloudy", 7, 7, 20},
            {11, 11, "Showers", "Showers", 12, 12, 60},
            {12, 12, "Rain", "Rain", 18, 18, 80},
            {4, 4, "Thunderstorms", "Thunderstorms", 15, 15, 70},
            {16, 16, "Snow", "Snow", 22, 22, 70},
    };
    private static final int[] KIND_OF_DAY = {0, 0, 0, 1, 1, 2, 2, 3, 4, 5};
    private static final String[] COMPASS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    /** A stable pseudo random number in [0, bound) for a city, a day and a purpose. */
    private static int rnd(String[] city, long day, int salt, int bound) {
        long h = Long.parseLong(city[0]) * 1000003L + day * 7919L + salt * 104729L;
        h ^= (h >>> 29);
        h *= 0x9E3779B97F4A7C15L;
        h ^= (h >>> 32);
        return (int) Math.floorMod(h, (long) bound);
    }

    /** Mean temperature of a day in Celsius, from latitude, season and a daily swing. */
    private static double meanC(String[] city, LocalDate date) {
        double lat = num(city[7]);
        double season = -Math.cos(2 * Math.PI * (date.getDayOfYear() - 15) / 365.25) * Math.signum(lat);
        return 28 - 0.45 * Math.abs(lat) + 0.3 * Math.abs(lat) * season + rnd(city, date.toEpochDay(), 1, 7) - 3;
    }

    private static int kind(String[] city, LocalDate date) {
        int kind = KIND_OF_DAY[rnd(city, date.toEpochDay(), 2, KIND_OF_DAY.length)];
        return kind >= 3 && meanC(city, date) < 1 ? 6 : kind;
    }

    private static double tempC(String[] city, ZonedDateTime time) {
        double hour = time.getHour() + time.getMinute() / 60.0;
        return meanC(city, time.toLocalDate()) + 4 * Math.sin(2 * Math.PI * (hour - 9) / 24);
    }

    private static int f(double celsius) {
        return (int) Math.round(celsius * 9 / 5 + 32);
    }

    /** Sunrise and sunset as local hours of the day. */
    private static double[] sun(String[] city, LocalDate date, ZoneId zone) {
        double lat = Math.toRadians(num(city[7]));
        double declination = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365));
        double cos = Math.max(-1, Math.min(1, -Math.tan(lat) * Math.tan(declination)));
        double half = Math.toDegrees(Math.acos(cos)) / 15;
        double offset = zone.getRules().getOffset(date.atTime(12, 0)).getTotalSeconds() / 3600.0;
        double noon = 12 - num(city[8]) / 15 + offset;
        return new double[]{Math.max(0, noon - half), Math.min(23.99, noon + half)};
    }

    private static String clock(double hours, String pattern) {
        int minutes = (int) Math.round(hours * 60);
        return java.time.LocalTime.of(minutes / 60 % 24, minutes % 60)
                .format(DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH));
    }

    private static void channel(StringBuilder x, String[] c, ZonedDateTime now) {
        ZoneId zone = now.getZone();
        LocalDate today = now.toLocalDate();
        long day = today.toEpochDay();
        double[] sun = sun(c, today, zone);
        double hour = now.getHour() + now.getMinute() / 60.0;
        boolean night = hour < sun[0] || hour >= sun[1];
        Object[] kind = KINDS[kind(c, today)];
        int pop = (Integer) kind[6];
        double temp = tempC(c, now);
        int wind = 5 + rnd(c, day, 3, 20);
        int direction = rnd(c, day, 4, 360);
        int humidity = 40 + pop / 2 + rnd(c, day, 5, 10);
        int pressure = 1003 + rnd(c, day, 6, 20);
        int pm25 = 10 + rnd(c, day, 7, 120);
        String link = "http://" + HOST + "/webweather/#/" + c[0];
        x.append("<channel>");
        x.append("<location city=\"").append(esc(c[1])).append("\" country=\"").append(esc(c[4]))
                .append("\" region=\"").append(esc(c[2])).append("\"/>");
        x.append("<units temperature=\"F\" distance=\"km\" pressure=\"mb\" speed=\"km/h\"/>");
        x.append("<wind chill=\"").append(f(temp - wind / 10.0)).append("\" direction=\"").append(direction)
                .append("\" speed=\"").append(wind).append("\"/>");
        x.append("<atmosphere humidity=\"").append(humidity).append("\" visibility=\"").append(16 - pop / 10)
                .append("\" pressure=\"").append(pressure).append("\" rising=\"").append(rnd(c, day, 8, 3))
                .append("\" pcpn=\"").append(pop / 20.0).append("\" fl=\"").append(Math.round(temp - wind / 10.0))
                .append("\"/>");
        x.append("<astronomy sunrise=\"").append(clock(sun[0], "hh:mm a")).append("\" sunset=\"")
                .append(clock(sun[1], "hh:mm a")).append("\"/>");
        x.append("<lat>").append(c[7]).append("</lat><long>").append(c[8]).append("</long>");
        String text = (String) kind[night ? 3 : 2];
        x.append("<condition date=\"").append(now.format(DATE_TIME)).append("\" temp=\"").append(f(temp))
                .append("\" code=\"").append(kind[night ? 1 : 0]).append("\" text=\"").append(text)
                .append("\" loc=\"").append(now.format(DATE_TIME)).append("\" utc=\"")
                .append(now.withZoneSameInstant(ZoneOffset.UTC).format(DATE_TIME)).append("\" weatherIcon=\"")
                .append(kind[night ? 5 : 4]).append("\" weatherText=\"").append(text).append("\" alertText=\"")
                .append(pop >= 70 ? "Heavy " + text.toLowerCase(Locale.ROOT) + " expected" : "")
                .append("\" mobileLink=\"").append(link).append("\" logoLink=\"http://").append(HOST)
                .append("/\" logoText=\"Weather data\" logoPic=\"http://").append(HOST).append("/webweather/logo.png\"/>");
        x.append("<condition_weather realFeelValue=\"").append(Math.round(temp - wind / 10.0))
                .append("\" uVIndex=\"").append(night ? 0 : 1 + rnd(c, day, 9, 8)).append("\" uVIndexText=\"")
                .append(night ? "Low" : "Moderate").append("\" pressureCode=\"0\" headlineText=\"")
                .append(esc(KINDS[kind(c, today.plusDays(1))][2] + " tomorrow in " + c[1]))
                .append("\" dewPointValue=\"").append(Math.round(temp - (100 - humidity) / 5.0))
                .append("\" windGustValue=\"").append(wind + 8).append("\" windGustUnit=\"km/h\" cloudCover=\"")
                .append(pop + 20).append("\" ceilingValue=\"").append(9000 - pop * 80)
                .append("\" ceilingUnit=\"m\" past24Value=\"").append(pop / 10.0)
                .append("\" pressureLocalizedText=\"Steady\"/>");
        for (int i = 0; i < 10; i++) {
            LocalDate date = today.plusDays(i);
            Object[] k = KINDS[kind(c, date)];
            double mean = meanC(c, date);
            double[] s = sun(c, date, zone);
            int p = (Integer) k[6];
            String dayNight = " rainProbability=\"" + p + "\" snowProbability=\"" + (k == KINDS[6] ? p : 0)
                    + "\" windSpeedValue=\"" + (5 + rnd(c, date.toEpochDay(), 3, 20))
                    + "\" windDirectionDegrees=\"" + rnd(c, date.toEpochDay(), 4, 360)
                    + "\" windDirectionLocalized=\"" + COMPASS[rnd(c, date.toEpochDay(), 4, 360) / 45]
                    + "\" windGustSpeedValue=\"" + (13 + rnd(c, date.toEpochDay(), 3, 20))
                    + "\" windGustDirectionDegrees=\"" + rnd(c, date.toEpochDay(), 4, 360)
                    + "\" windGustDirectionLocalized=\"" + COMPASS[rnd(c, date.toEpochDay(), 4, 360) / 45]
                    + "\" rainValue=\"" + (k == KINDS[6] ? 0 : p / 20.0) + "\" snowValue=\"" + (k == KINDS[6] ? p / 20.0 : 0)
                    + "\" hoursOfRain=\"" + (k == KINDS[6] ? 0 : p / 20) + "\" hoursOfSnow=\"" + (k == KINDS[6] ? p / 20 : 0)
                    + "\" cloudCover=\"" + (p + 20) + "\"";
            x.append("<forecast date=\"").append(date).append(" 00:00\" day=\"")
                    .append(date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH))
                    .append("\" code=\"").append(k[0]).append("\" text=\"").append(k[2]).append("\" high=\"")
                    .append(f(mean + 4)).append("\" low=\"").append(f(mean - 4)).append("\" code_n=\"").append(k[1])
                    .append("\" txt_n=\"").append(k[3]).append("\" icon=\"").append(k[4]).append("\" iconPhrase=\"")
                    .append(k[2]).append("\" shortPhrase=\"").append(k[2]).append("\" longPhrase=\"").append(k[2])
                    .append(", high ").append(Math.round(mean + 4)).append(" C\" mobileLink=\"").append(link)
                    .append("\" sunRise=\"").append(date).append(' ').append(clock(s[0], "HH:mm"))
                    .append("\" sunSet=\"").append(date).append(' ').append(clock(s[1], "HH:mm"))
                    .append("\" realFeelMaxValue=\"").append(Math.round(mean + 3)).append("\" realFeelMinValue=\"")
                    .append(Math.round(mean - 6)).append("\">");
            x.append("<forecast_day").append(dayNight).append("/>");
            x.append("<forecast_night").append(dayNight).append(" iconPhrase=\"").append(k[3])
                    .append("\" shortPhrase=\"").append(k[3]).append("\" longPhrase=\"").append(k[3])
                    .append(", low ").append(Math.round(mean - 4)).append(" C\"/>");
            x.append("</forecast>");
        }
        x.append("<aqi aqi_exist=\"1\" pm25=\"").append(pm25).append("\" pm10=\"").append(pm25 + 15)
                .append("\" so2=\"").append(pm25 / 8).append("\" no2=\"").append(pm25 / 3).append("\" co=\"")
                .append(pm25 / 100.0).append("\" o3=\"").append(60 - pm25 / 4).append("\" qlty=\"")
                .append(pm25 <= 35 ? "Good" : pm25 <= 75 ? "Moderate" : "Unhealthy").append("\"/>");
        boolean wet = pop >= 60;
        x.append("<suggestion suggestion_exist=\"1\" mobileLink=\"").append(link).append("\">");
        suggestion(x, "comf", temp > 28 ? "Hot" : temp < 8 ? "Cold" : "Comfortable", "Feels like " + Math.round(temp) + " C");
        suggestion(x, "drsg", temp < 8 ? "Warm clothes" : temp > 25 ? "Light clothes" : "Layers", "Dress for " + Math.round(temp) + " C");
        suggestion(x, "uv", night ? "Low" : "Moderate", "Use sun protection at midday");
        suggestion(x, "cw", wet ? "Not suitable" : "Suitable", wet ? "Rain will dirty the car" : "Dry day for a car wash");
        suggestion(x, "trav", wet ? "Fair" : "Good", text + " today");
        suggestion(x, "flu", temp < 8 ? "Likely" : "Unlikely", "Mind the temperature swing");
        suggestion(x, "sport", wet ? "Indoors" : "Outdoors", text + " for sport");
        x.append("</suggestion>");
        x.append("<hourly_forecast mobileLink=\"").append(link).append("\">");
        ZonedDateTime hourStart = now.withMinute(0).withSecond(0).withNano(0);
        for (int i = 0; i < 24; i++) {
            ZonedDateTime time = hourStart.plusHours(i);
            LocalDate date = time.toLocalDate();
            double[] s = sun(c, date, zone);
            boolean dark = time.getHour() < s[0] || time.getHour() >= s[1];
            Object[] k = KINDS[kind(c, date)];
            int p = (Integer) k[6];
            double t = tempC(c, time);
            int speed = 5 + rnd(c, date.toEpochDay(), 3, 20);
            int degrees = rnd(c, date.toEpochDay(), 4, 360);
            x.append("<hourly date=\"").append(time.format(DATE_TIME)).append("\" tmp=\"").append(f(t))
                    .append("\" pop=\"").append(p).append("\" hum=\"").append(40 + p / 2).append("\" pres=\"")
                    .append(pressure).append("\" code=\"").append(k[dark ? 1 : 0]).append("\" txt=\"")
                    .append(k[dark ? 3 : 2]).append("\" weatherIcon=\"").append(k[dark ? 5 : 4])
                    .append("\" iconPhrase=\"").append(k[dark ? 3 : 2]).append("\">");
            x.append("<hour_wind spd=\"").append(speed).append("\" sc=\"").append(Math.min(12, speed / 6))
                    .append("\" deg=\"").append(degrees).append("\" dir=\"").append(COMPASS[degrees / 45]).append("\"/>");
            x.append("<hour_weather realFeelValue=\"").append(Math.round(t - speed / 10.0))
                    .append("\" visibilityValue=\"").append(16 - p / 10).append("\" uVIndex=\"").append(dark ? 0 : 3)
                    .append("\" uVIndexText=\"").append(dark ? "Low" : "Moderate").append("\" rainProbability=\"")
                    .append(p).append("\" snowProbability=\"").append(k == KINDS[6] ? p : 0).append("\" rainValue=\"")
                    .append(p / 40.0).append("\" snowValue=\"0.0\" dewPointValue=\"").append(Math.round(t - 5))
                    .append("\" windGustSpeedValue=\"").append(speed + 8).append("\" windGustDirectionDegrees=\"")
                    .append(degrees).append("\" windGustDirectionLocalized=\"").append(COMPASS[degrees / 45])
                    .append("\" ceilingValue=\"").append(9000 - p * 80).append("\" cloudCover=\"").append(p + 20)
                    .append("\"/></hourly>");
        }
        x.append("</hourly_forecast></channel>");
    }

    private static void suggestion(StringBuilder x, String tag, String brief, String text) {
        x.append('<').append(tag).append(" brf=\"").append(esc(brief)).append("\" txt=\"").append(esc(text)).append("\"/>");
    }

    // ---------------------------------------------------------------- network config

    /** Lines of stubs/data/netconfig.txt that start with the given word, split at blanks. */
    private static List<String[]> netConfigLines(String word) throws IOException {
        List<String[]> lines = new ArrayList<String[]>();
        for (String[] line : table("data/netconfig.txt", "\\s+")) {
            if (line[0].equals(word)) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static Response netConfig(Request request) throws IOException {
        String base = "http://" + request.host;
        if (request.path.equals("/config/ip2local/ip2localUrl.json")) {
            return json("{\"ip2localUrl\":\"" + base + "/config/ip2local/country.json\"}");
        }
        if (request.path.equals("/config/ip2local/country.json")) {
            String country = STATE.containsKey("country") ? (String) STATE.get("country") : netConfigLines("country").get(0)[1];
            return json("{\"code\":0,\"data\":{\"country_id\":\"" + country.toLowerCase(Locale.ROOT) + "\"}}");
        }
        if (request.path.equals("/config/weather/weather.png")) {
            return png(120, 120, 0x2196F3);
        }
        Matcher m = Pattern.compile("/(config|debug)/([^/]+)/(config\\.json|data/([^/_]+)_([^/_]+)_([^/_]+)\\.json)")
                .matcher(request.path);
        boolean known = false;
        if (m.matches()) {
            for (String[] line : netConfigLines("package")) {
                known |= line[1].equals(m.group(1)) && line[2].equals(m.group(2));
            }
        }
        if (!known) {
            return notFound(request);
        }
        String folder = base + "/" + m.group(1) + "/" + m.group(2) + "/data/";
        StringBuilder out = new StringBuilder("{\"data\":[");
        if (m.group(4) == null) {
            // config.json: where the data of each region/brand/model lies
            for (String[] r : netConfigLines("record")) {
                out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append("{\"r\":\"").append(r[1])
                        .append("\",\"b\":\"").append(r[2]).append("\",\"m\":\"").append(r[3]).append("\",\"u\":\"")
                        .append(folder).append(r[1]).append('_').append(r[2]).append('_').append(r[3])
                        .append(".json\"").append("v".equals(r[4]) ? ",\"v\":1}" : "}");
            }
            return json(out.append("]}").toString());
        }
        // config data of a region: its own params over those of "default"
        String region = m.group(4);
        Map<String, String[]> params = new LinkedHashMap<String, String[]>();
        for (String[] p : netConfigLines("param")) {
            if (p[1].equals("default") || p[1].equals(region)) {
                if (!params.containsKey(p[2]) || p[1].equals(region)) {
                    params.put(p[2], p);
                }
            }
        }
        for (String[] p : params.values()) {
            out.append(out.charAt(out.length() - 1) == '[' ? "" : ",").append("{\"param\":\"").append(p[2])
                    .append("\",\"fromVersion\":").append(p[3]).append(",\"value\":").append(literal(p[4]));
            out.append(p.length > 5 ? ",\"grayValue\":" + literal(p[5]) + "}" : "}");
        }
        String gray = "100";
        for (String[] g : netConfigLines("gray")) {
            if (g[1].equals("default") || g[1].equals(region)) {
                gray = g[2];
            }
        }
        return json(out.append("],\"gray_ratio\":").append(gray).append('}').toString());
    }

    private static String literal(String value) {
        return value.matches("true|false|-?\\d+") ? value : "\"" + jsonEsc(value) + "\"";
    }

    // ---------------------------------------------------------------- RsHub offers and reports

    /** id|skey|offer type|ad type|package|title|countries|category|preview sizes */
    private static Response offers(Request request) throws IOException {
        String base = "https://" + request.host + "/RsHub";
        if (request.path.equals("/RsHub/exportOffers/findOffers")) {
            if (request.q("skey").isEmpty()) {
                return json("{\"success\":\"fail\",\"msg\":\"skey is required\",\"errorCode\":\"1001\"}");
            }
            String offerType = request.q("offerType").isEmpty() ? "00" : request.q("offerType");
            int max = request.q("maxCount").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(request.q("maxCount"));
            StringBuilder out = new StringBuilder("{\"success\":\"success\",\"data\":{\"exportOffers\":[");
            int count = 0;
            for (String[] o : table("data/offers.txt", "\\|")) {
                boolean country = request.q("country").isEmpty() || o[6].equals("*")
                        || Arrays.asList(o[6].split(",")).contains(request.q("country").toUpperCase(Locale.ROOT));
                boolean category = request.q("category").isEmpty() || o[7].equals(request.q("category"));
                if (!o[1].equals(request.q("skey")) || !o[2].equals(offerType) || !country || !category
                        || o[4].equals(request.q("appPackage")) || count >= max) {
                    continue;
                }
                out.append(count++ == 0 ? "" : ",");
                String click = base + ("1".equals(o[3]) ? "/click" : "/link") + "?offerId=" + o[0];
                out.append("{\"id\":\"").append(o[0]).append("\",\"type\":\"").append(o[3])
                        .append("\",\"packageName\":\"").append(o[4]).append("\",\"title\":\"").append(jsonEsc(o[5]))
                        .append("\",\"ufoUrl\":\"").append(click).append("\",\"revenueRate\":\"1.0\"")
                        .append(",\"offerDesc\":\"").append(jsonEsc(o[5])).append(" (").append(o[7]).append(")\"")
                        .append(",\"summary\":\"").append(jsonEsc(o[5])).append("\",\"icon\":\"").append(base)
                        .append("/img/").append(o[0]).append("_96x96.png\",\"fullscreen\":\"").append(base).append("/img/")
                        .append(o[0]).append("_720x1280.png\",\"halfscreen\":\"").append(base).append("/img/").append(o[0])
                        .append("_720x640.png\",\"banner\":\"").append(base).append("/img/").append(o[0])
                        .append("_720x360.png\",\"width\":720,\"height\":360,\"storeRating\":\"4.5\",\"publisher\":\"")
                        .append(o[4].split("\\.")[1]).append("\",\"publisherUrl\":\"https://").append(request.host)
                        .append("/\",\"version\":\"1.0\",\"storeDownloads\":\"1000+\",\"appsize\":\"8MB\",\"validTime\":\"")
                        .append(LocalDate.now().plusDays(1)).append("\",\"preview\":[");
                String[] sizes = o.length > 8 && !o[8].isEmpty() ? o[8].split(",") : new String[0];
                for (int i = 0; i < sizes.length; i++) {
                    String[] wh = sizes[i].split("x");
                    out.append(i == 0 ? "" : ",").append("{\"url\":\"").append(base).append("/img/").append(o[0])
                            .append('_').append(sizes[i]).append(".png\",\"type\":2,\"width\":").append(wh[0])
                            .append(",\"height\":").append(wh[1]).append('}');
                }
                out.append("]}");
            }
            return json(out.append("]}}").toString());
        }
        Matcher img = Pattern.compile("/RsHub/img/(\\d+)_(\\d+)x(\\d+)\\.png").matcher(request.path);
        if (img.matches()) {
            return png(Integer.parseInt(img.group(2)), Integer.parseInt(img.group(3)),
                    Integer.parseInt(img.group(1)) * 0x9E37 & 0xFFFFFF);
        }
        for (String[] o : table("data/offers.txt", "\\|")) {
            if (o[0].equals(request.q("offerId"))) {
                if (request.path.equals("/RsHub/click")) {
                    Response redirect = new Response(302, "text/plain", "");
                    redirect.headers.put("Location", "market://details?id=" + o[4] + "&referrer=utm_source%3D" + o[1]);
                    return redirect;
                }
                if (request.path.equals("/RsHub/link")) {
                    return new Response(200, "text/html; charset=utf-8", "<html><body><h1>" + esc(o[5]) + "</h1></body></html>");
                }
            }
        }
        return notFound(request);
    }

    private static Response adReport(Request request) {
        boolean show = request.path.equals("/AdHub/record/recordShow") || request.path.equals("/AdHub/record/recordShowOffer");
        if (show && request.host.equals("adhub.example")) {
            boolean ok = !request.q("skey").isEmpty() && (request.path.endsWith("Show") || !request.q("offerId").isEmpty());
            return json("{\"success\":\"" + (ok ? "success" : "fail") + "\",\"skey\":\"" + jsonEsc(request.q("skey"))
                    + "\",\"offerId\":\"" + jsonEsc(request.q("offerId")) + "\"}");
        }
        if (request.path.equals("/hub/record/recordError") && request.host.equals("adreport.example")) {
            Matcher type = Pattern.compile("\"type\":\"(\\d+)\"").matcher(request.q("params"));
            return json("{\"success\":\"" + (type.find() ? "success\",\"type\":\"" + type.group(1) : "fail") + "\"}");
        }
        return notFound(request);
    }

    // ---------------------------------------------------------------- upgrade

    /** Form POST of /uploadapk/APKCheckVersion: the newest version of the posted appKey, if newer. */
    private static Response upgrade(Request request) throws IOException {
        if (request.path.equals("/uploadapk/APKCheckVersion")) {
            Map<String, String> form = new HashMap<String, String>();
            for (String pair : new String(request.body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                }
            }
            String key = form.containsKey("appKey") ? form.get("appKey") : "";
            int current = form.containsKey("versionCode") ? Integer.parseInt(form.get("versionCode").trim()) : 0;
            for (String[] v : table("data/versions.txt", "\\|")) {
                if (!v[0].equals(key)) {
                    continue;
                }
                int latest = sLatest.containsKey(key) ? sLatest.get(key) : Integer.parseInt(v[1]);
                if (latest <= current) {
                    break;
                }
                String name = sLatest.containsKey(key) ? "1." + latest : v[2];
                return json("[{\"result\":\"true\",\"key\":\"" + jsonEsc(key) + "\",\"version\":\"" + latest
                        + "\",\"versionName\":\"" + jsonEsc(name) + "\",\"mustUpdate\":\"" + v[3] + "\",\"url\":\"https://"
                        + request.host + "/uploadapk/download/" + key + "_" + latest + ".apk\",\"description\":\""
                        + jsonEsc(v[4]) + "\"}]");
            }
            return json("[{\"result\":\"false\",\"key\":\"" + jsonEsc(key) + "\",\"version\":\"" + current + "\"}]");
        }
        Matcher apk = Pattern.compile("/uploadapk/download/(.+)_(\\d+)\\.apk").matcher(request.path);
        if (apk.matches()) {
            Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
            entries.put("stub-package.txt", (apk.group(1) + " " + apk.group(2) + "\n").getBytes(StandardCharsets.UTF_8));
            return new Response(200, "application/vnd.android.package-archive", zip(entries));
        }
        return notFound(request);
    }

    /**
     * JSON POST of /uploadapk/apkstatistics, over TLS alone as it carries device ids: answers how
     * many records of each kind arrived.
     */
    private static Response upgradeStatistics(Request request) {
        if (!request.path.equals("/uploadapk/apkstatistics")) {
            return notFound(request);
        }
        if (!request.secure) {
            return new Response(403, "application/json", "{\"code\":1,\"msg\":\"HTTPS is required\"}");
        }
        String body = new String(request.body, StandardCharsets.UTF_8).trim();
        if (!body.startsWith("{")) {
            return new Response(400, "application/json", "{\"code\":1,\"msg\":\"a JSON object is expected\"}");
        }
        StringBuilder out = new StringBuilder("{\"code\":0");
        for (String kind : new String[]{"query", "download", "install"}) {
            Matcher m = Pattern.compile("\"" + kind + "\"\\s*:\\s*\\[(.*?)\\]").matcher(body);
            int count = 0;
            if (m.find()) {
                Matcher item = Pattern.compile("\\{").matcher(m.group(1));
                while (item.find()) {
                    count++;
                }
            }
            out.append(",\"").append(kind).append("\":").append(count);
        }
        return json(out.append('}').toString());
    }

    // ---------------------------------------------------------------- wallpaper themes

    private static Response wallpaper(Request request) throws IOException {
        String prefix = "http://" + request.host + "/weather-wallpaper/themes";
        File root = file("wallpaper");
        if (request.path.equals("/weather-wallpaper/wallpaper.json") || request.path.equals("/weather-wallpaper/debug/wallpaper.json")) {
            boolean debug = request.path.contains("/debug/");
            List<String> names = new ArrayList<String>(Arrays.asList(root.list()));
            Collections.sort(names);
            StringBuilder out = new StringBuilder("{\"prefix\":\"").append(prefix).append("\",\"theme\":[");
            int count = 0;
            for (String name : names) {
                Map<String, List<String>> theme = theme(new File(root, name));
                if (theme == null || (theme.containsKey("debug") && !debug)) {
                    continue;
                }
                out.append(count++ == 0 ? "" : ",").append("{\"id\":").append(theme.get("id").get(0))
                        .append(",\"name\":\"").append(name).append("\",\"small_img\":\"small.png\",\"big_img\":[");
                List<String> big = bigImages(new File(root, name));
                for (int i = 0; i < big.size(); i++) {
                    out.append(i == 0 ? "\"" : ",\"").append(big.get(i)).append('"');
                }
                out.append("],\"zip\":\"").append(name).append(".zip\",\"version\":").append(theme.get("version").get(0)).append('}');
            }
            return json(out.append("]}").toString());
        }
        Matcher m = Pattern.compile("/weather-wallpaper/themes/([\\w-]+)/([\\w.-]+)").matcher(request.path);
        File dir = m.matches() ? new File(root, m.group(1)) : null;
        if (dir == null || theme(dir) == null) {
            return notFound(request);
        }
        if (m.group(2).equals(m.group(1) + ".zip")) {
            Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
            for (String image : bigImages(dir)) {
                entries.put(image, Files.readAllBytes(new File(dir, image).toPath()));
            }
            entries.put("wallpaper_type.json", typeJson(theme(dir)).getBytes(StandardCharsets.UTF_8));
            return ranged(request, zip(entries), "application/zip");
        }
        File image = new File(dir, m.group(2));
        if (!m.group(2).endsWith(".png") || !image.isFile()) {
            return notFound(request);
        }
        return ranged(request, Files.readAllBytes(image.toPath()), "image/png");
    }

    /** The lines of a theme's theme.txt by their first word, or null for a folder without one. */
    private static Map<String, List<String>> theme(File dir) throws IOException {
        File txt = new File(dir, "theme.txt");
        if (!txt.isFile()) {
            return null;
        }
        Map<String, List<String>> theme = new HashMap<String, List<String>>();
        for (String line : Files.readAllLines(txt.toPath(), StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+", 2);
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                if (!theme.containsKey(words[0])) {
                    theme.put(words[0], new ArrayList<String>());
                }
                theme.get(words[0]).add(words.length > 1 ? words[1] : "");
            }
        }
        return theme;
    }

    private static List<String> bigImages(File dir) {
        List<String> images = new ArrayList<String>();
        for (String name : dir.list()) {
            if (name.endsWith(".png") && !name.equals("small.png")) {
                images.add(name);
            }
        }
        Collections.sort(images);
        return images;
    }

    /** wallpaper_type.json: one entry per weather type of each "img file types category effect" line. */
    private static String typeJson(Map<String, List<String>> theme) {
        StringBuilder out = new StringBuilder("[");
        for (String line : theme.get("img")) {
            String[] w = line.split("\\s+");
            for (String range : w[1].split(",")) {
                String[] ends = range.split("-");
                for (int type = Integer.parseInt(ends[0]); type <= Integer.parseInt(ends[ends.length - 1]); type++) {
                    out.append(out.length() == 1 ? "" : ",").append("{\"type\":").append(type).append(",\"category\":")
                            .append(w[2]).append(",\"img\":\"").append(w[0]).append("\",\"effect\":").append(w[3]).append('}');
                }
            }
        }
        return out.append(']').toString();
    }

    /** 200 with the whole body, or 206 with the part a "Range: bytes=from-[to]" header asks for. */
    private static Response ranged(Request request, byte[] body, String type) {
        Matcher range = request.headers.containsKey("range") ? RANGE.matcher(request.headers.get("range")) : null;
        if (range == null || !range.matches()) {
            Response response = new Response(200, type, body);
            response.headers.put("Accept-Ranges", "bytes");
            return response;
        }
        int from = Integer.parseInt(range.group(1));
        int to = range.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(range.group(2)));
        if (from >= body.length || from > to) {
            Response response = new Response(416, type, new byte[0]);
            response.headers.put("Content-Range", "bytes */" + body.length);
            return response;
        }
        Response response = new Response(206, type, Arrays.copyOfRange(body, from, to + 1));
        response.headers.put("Accept-Ranges", "bytes");
        response.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        return response;
    }

    // ---------------------------------------------------------------- helpers

    /** A file under the stubs folder (system property stubs.dir, default ./stubs). */
    private static File file(String name) {
        return new File(System.getProperty("stubs.dir", "stubs"), name);
    }

    /** The non-comment lines of a data file, split by the given pattern. */
    private static List<String[]> table(String name, String separator) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(file(name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.trim().split(separator, -1));
            }
        }
        return rows;
    }

    private static double num(String text) {
        return Double.parseDouble(text);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static Response json(String body) {
        return new Response(200, "application/json; charset=utf-8", body);
    }

    private static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String jsonEsc(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** A zip of the given entries (fixed times, so the same entries give the same bytes). */
    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                ZipEntry zipEntry = new ZipEntry(entry.getKey());
                zipEntry.setTime(0L);
                if (entry.getKey().endsWith(".png")) {
                    // already compressed: stored as is
                    CRC32 crc = new CRC32();
                    crc.update(entry.getValue());
                    zipEntry.setMethod(ZipEntry.STORED);
                    zipEntry.setSize(entry.getValue().length);
                    zipEntry.setCrc(crc.getValue());
                }
                zip.putNextEntry(zipEntry);
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A solid rgb PNG of the given size. */
    private static Response png(int width, int height, int rgb) throws IOException {
        byte[] row = new byte[1 + width * 3];
        for (int i = 0; i < width; i++) {
            row[1 + i * 3] = (byte) (rgb >> 16);
            row[2 + i * 3] = (byte) (rgb >> 8);
            row[3 + i * 3] = (byte) rgb;
        }
        Deflater deflater = new Deflater();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(row);
        }
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", header.array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return new Response(200, "image/png", out.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.ISO_8859_1));
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
