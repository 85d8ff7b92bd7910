package cn.calsaza.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

/**
 * Stand-in for the app's server (not the real one): one small process on MockWebServer that
 * serves every path the app calls from the data file beside it (stubs/server/data.json).
 *
 * Paths: {@code /include/ajax.php?service=..&action=..} answer the envelope
 * {@code {"state": 100, "info": ...}} (another state carries the error text in info);
 * {@code POST /include/upload.inc.php?type=image|video|audio&mod=..} stores the multipart part
 * "Filedata" under target/stub-uploads and answers {@code {"state":"SUCCESS","turl":url}}; a video
 * sent with index/chunk is put together once all its chunks are in; {@code GET /uploads/..}
 * serves the stored files. {@code /im} and the siteConfig / member calls: {@link ImServer}.
 * {@code /amap/v3/place/around} and {@code /maps/api/place/(nearbysearch|textsearch)/json}: the
 * map services' place searches, from the places in the data file.
 *
 * Start: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=cn.calsaza.stub.StubServer} (port 8088, where res/values/settings.xml points).
 */
public class StubServer extends Dispatcher {

    public static final int PORT = 8088;

    private static StubServer sRunning;

    private final MockWebServer mServer = new MockWebServer();
    private final JsonObject mData;
    private final File mUploads;
    private final AtomicInteger mUploadCount = new AtomicInteger();
    private String mBase;
    private ImServer mIm;

    private StubServer(File dataFile, File uploads) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        mUploads = uploads;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stub server on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
        Thread.currentThread().join();
    }

    /**
     * Starts the server once in this process; a server already listening on the port is used as it is.
     */
    public static synchronized void start(int port) throws IOException {
        if (sRunning != null) {
            return;
        }
        StubServer stub = new StubServer(new File(System.getProperty("stub.data", "stubs/server/data.json")),
                new File(System.getProperty("stub.uploads", "target/stub-uploads")));
        stub.mBase = "http://127.0.0.1:" + port;
        stub.mIm = new ImServer(stub.mData, stub.mBase);
        stub.mServer.setDispatcher(stub);
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
        try {
            stub.mServer.start(InetAddress.getByName("127.0.0.1"), port);
        } catch (BindException e) {
            System.out.println("stub server: port " + port + " is taken, using the server there");
        }
        sRunning = stub;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        try {
            if (path.startsWith("/uploads/")) {
                return serveFile(path);
            }
            if (path.equals("/include/upload.inc.php")) {
                return json(upload(request, url));
            }
            if (path.equals("/amap/v3/place/around") || path.startsWith("/maps/api/place/")) {
                return json(places(url, path));
            }
            if (path.equals("/im")) {
                return mIm.connect(url);
            }
            if (path.equals("/include/ajax.php")) {
                String service = url.queryParameter("service");
                if ("resold".equals(service)) {
                    return json(resold(url));
                }
                if ("siteConfig".equals(service) && "siteCity".equals(url.queryParameter("action"))) {
                    return json(ok(new Gson().toJsonTree(rows(mData.getAsJsonArray("cities"), o -> true))));
                }
                if ("siteConfig".equals(service) && "moreModule".equals(url.queryParameter("action"))) {
                    return json(ok(list(rows(mData.getAsJsonArray("modules"), o -> true))));
                }
                if ("siteConfig".equals(service) && "moduleNews".equals(url.queryParameter("action"))) {
                    String module = url.queryParameter("module");
                    int cityId = intParam(url, "cityid", 0);
                    return json(ok(list(rows(mData.getAsJsonArray("moduleNews"), o ->
                            o.get("module").getAsString().equals(module) && o.get("cityid").getAsInt() == cityId))));
                }
                if ("siteConfig".equals(service) && "appVersion".equals(url.queryParameter("action"))) {
                    return json(ok(rows(wrap(mData.getAsJsonObject("app")), o -> true).get(0)));
                }
                if ("siteConfig".equals(service) || "member".equals(service)) {
                    return json(mIm.answer(url));
                }
            }
            return new MockResponse().setResponseCode(404);
        } catch (RuntimeException e) {
            return json(fail(e.getMessage() == null ? e.toString() : e.getMessage()));
        }
    }

    // ---- the resold home page ----

    private JsonObject resold(HttpUrl url) {
        String action = url.queryParameter("action");
        JsonObject resold = mData.getAsJsonObject("resold");
        if ("navList".equals(action)) {
            return ok(new Gson().toJsonTree(rows(resold.getAsJsonArray("nav"), o -> true)));
        }
        if ("newsList".equals(action)) {
            List<JsonObject> news = sorted(resold.getAsJsonArray("news"), o -> true, "pubdate", true);
            return ok(list(news.subList(0, Math.min(intParam(url, "pageSize", 10), news.size()))));
        }
        int cityId = intParam(url, "cityid", 0);
        if (!hasCity(cityId)) {
            return fail("unknown city " + cityId);
        }
        Predicate<JsonObject> inCity = o -> o.get("cityid").getAsInt() == cityId;
        switch (String.valueOf(action)) {
            case "topBanner":
                return ok(list(adverts(resold, cityId, "top")));
            case "twoCellAds":
                return ok(list(adverts(resold, cityId, "two")));
            case "threeCellAds":
                return ok(list(adverts(resold, cityId, "three")));
            case "singleBanner":
                List<JsonObject> single = adverts(resold, cityId, "single");
                return ok(single.isEmpty() ? JsonNull.INSTANCE : single.get(0));
            case "newestStore": {
                List<JsonObject> stores = sorted(resold.getAsJsonArray("stores"), inCity, "settled", true);
                withDistance(stores, url);
                return ok(list(stores));
            }
            case "recommendStore": {
                List<JsonObject> stores = sorted(resold.getAsJsonArray("stores"),
                        inCity.and(o -> o.get("rec").getAsInt() == 1), "settled", true);
                return ok(page(stores, 1, intParam(url, "pageSize", 10)));
            }
            case "recommendInfo": {
                List<JsonObject> infos = sorted(resold.getAsJsonArray("infos"), inCity, "id", false);
                withDistance(infos, url);
                infos.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
                return ok(page(infos, intParam(url, "page", 1), 10));
            }
            default:
                return fail("unknown action " + action);
        }
    }

    private List<JsonObject> adverts(JsonObject resold, int cityId, String place) {
        return sorted(resold.getAsJsonArray("adverts"),
                o -> o.get("cityid").getAsInt() == cityId && place.equals(o.get("place").getAsString()), "weight", false);
    }

    private boolean hasCity(int cityId) {
        for (JsonElement city : mData.getAsJsonArray("cities")) {
            if (city.getAsJsonObject().get("id").getAsInt() == cityId) {
                return true;
            }
        }
        return false;
    }

    private void withDistance(List<JsonObject> rows, HttpUrl url) {
        double lat = Double.parseDouble(url.queryParameter("lat"));
        double lng = Double.parseDouble(url.queryParameter("lng"));
        for (JsonObject row : rows) {
            row.addProperty("distance", Math.round(distance(lat, lng, row.get("lat").getAsDouble(), row.get("lng").getAsDouble())));
        }
    }

    /**
     * Metres between two points on the earth.
     */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- the map services' place searches ----

    /**
     * Places by keyword within the radius of a position, nearest first: AMap's around search
     * ({@code location=lng,lat}, paged by offset/page) or Google's nearby and text searches
     * ({@code location=lat,lng}).
     */
    private JsonObject places(HttpUrl url, String path) {
        boolean amap = path.startsWith("/amap/");
        String[] location = url.queryParameter("location").split(",");
        double lat = Double.parseDouble(location[amap ? 1 : 0]);
        double lng = Double.parseDouble(location[amap ? 0 : 1]);
        double radius = Double.parseDouble(url.queryParameter("radius"));
        String query = url.queryParameter(amap ? "keywords" : "query");
        String keyword = query == null ? "" : query.toLowerCase(java.util.Locale.ROOT);
        String city = url.queryParameter("city");
        List<JsonObject> found = rows(mData.getAsJsonArray("places"), place ->
                (place.get("name").getAsString() + " " + place.get("address").getAsString()).toLowerCase(java.util.Locale.ROOT).contains(keyword)
                        && (city == null || city.isEmpty() || city.equals(place.get("city").getAsString())));
        found.forEach(place -> place.addProperty("distance", Math.round(distance(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble()))));
        // Places beyond the radius are dropped for both services, while Google's text search
        // treats location and radius only as a bias and can return places outside them.
        found.removeIf(place -> place.get("distance").getAsDouble() > radius);
        // Nearest first for Google too, whereas Google's nearby search ranks by prominence unless
        // rankby=distance is asked for.
        found.sort(Comparator.comparingDouble(place -> place.get("distance").getAsDouble()));
        JsonObject answer = new JsonObject();
        JsonArray results = new JsonArray();
        if (amap) {
            int offset = intParam(url, "offset", 20);
            int from = Math.min((intParam(url, "page", 1) - 1) * offset, found.size());
            for (JsonObject place : found.subList(from, Math.min(from + offset, found.size()))) {
                JsonObject poi = new JsonObject();
                poi.add("name", place.get("name"));
                poi.add("address", place.get("address"));
                poi.addProperty("location", place.get("lng").getAsString() + "," + place.get("lat").getAsString());
                poi.add("distance", place.get("distance"));
                results.add(poi);
            }
            // Any key, valid or not, gives status 1 here, unlike AMap, which answers 0 for a key
            // it does not accept.
            answer.addProperty("status", url.queryParameter("key") == null ? "0" : "1");
            answer.addProperty("count", found.size());
            answer.add("pois", results);
            return answer;
        }
        boolean nearby = path.endsWith("nearbysearch/json");
        // Every match goes into one answer with no next_page_token, unlike Google, which gives at
        // most 20 results a page.
        for (JsonObject place : found) {
            JsonObject result = new JsonObject();
            result.add("name", place.get("name"));
            result.add(nearby ? "vicinity" : "formatted_address", place.get("address"));
            JsonObject position = new JsonObject();
            position.add("lat", place.get("lat"));
            position.add("lng", place.get("lng"));
            JsonObject geometry = new JsonObject();
            geometry.add("location", position);
            result.add("geometry", geometry);
            results.add(result);
        }
        String key = url.queryParameter("key");
        // Only a missing or empty key is denied here, while Google also answers REQUEST_DENIED for
        // a key that is not valid.
        answer.addProperty("status", key == null || key.isEmpty() ? "REQUEST_DENIED" : results.size() == 0 ? "ZERO_RESULTS" : "OK");
        answer.add("results", results);
        return answer;
    }

    // ---- uploads ----

    private JsonObject upload(RecordedRequest request, HttpUrl url) {
        Part part = Part.find(request, "Filedata");
        if (part == null) {
            return state("no file");
        }
        String module = url.queryParameter("mod");
        if (module == null || module.isEmpty() || part.fileName == null) {
            return state("no module or file name");
        }
        String dir = url.queryParameter("dir");
        String folder = url.queryParameter("type") + "/" + module + (dir == null ? "" : "/" + dir);
        String index = url.queryParameter("index");
        String name;
        if (index == null) {
            name = mUploadCount.incrementAndGet() + "_" + part.fileName;
            write(new File(mUploads, folder + "/" + name), part.data, false);
        } else {
            name = part.fileName;
            joinChunk(new File(mUploads, folder + "/" + name), Integer.parseInt(index),
                    Integer.parseInt(url.queryParameter("chunk")), part.data);
        }
        JsonObject answer = state("SUCCESS");
        answer.addProperty("turl", mBase + "/uploads/" + folder + "/" + name);
        return answer;
    }

    /**
     * Keeps one chunk; the last one to come in writes the whole file in index order.
     */
    private synchronized void joinChunk(File target, int index, int chunks, byte[] data) {
        File parts = new File(target.getPath() + ".chunks");
        write(new File(parts, String.valueOf(index)), data, false);
        if (parts.list().length < chunks) {
            return;
        }
        target.delete();
        for (int i = 0; i < chunks; i++) {
            File chunk = new File(parts, String.valueOf(i));
            write(target, read(chunk), true);
            chunk.delete();
        }
        parts.delete();
    }

    private MockResponse serveFile(String path) {
        File file = new File(mUploads, path.substring("/uploads/".length()));
        if (!file.isFile() || path.contains("..")) {
            return new MockResponse().setResponseCode(404);
        }
        return new MockResponse().setBody(new Buffer().write(read(file)));
    }

    private static void write(File file, byte[] data, boolean append) {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data, StandardOpenOption.CREATE,
                    append ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One part of a multipart/form-data body.
     */
    static class Part {
        String fileName;
        byte[] data;

        static Part find(RecordedRequest request, String name) {
            String type = request.getHeader("Content-Type");
            if (type == null || !type.contains("boundary=")) {
                return null;
            }
            byte[] body = request.getBody().readByteArray();
            byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.UTF_8);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int headStart = at + delimiter.length + 2;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headStart);
                int next = indexOf(body, delimiter, headStart);
                if (headEnd < 0 || next < 0) {
                    return null;
                }
                String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                if (head.contains("name=\"" + name + "\"")) {
                    Part part = new Part();
                    int file = head.indexOf("filename=\"");
                    part.fileName = file < 0 ? null : head.substring(file + 10, head.indexOf('"', file + 10));
                    part.data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
                    return part;
                }
                at = next;
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    // ---- JSON helpers ----

    /**
     * Copies of the rows that pass, their paths ("/static/...") made URLs of this server.
     */
    private List<JsonObject> rows(JsonArray rows, Predicate<JsonObject> keep) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement row : rows) {
            JsonObject copy = row.getAsJsonObject().deepCopy();
            for (Map.Entry<String, JsonElement> entry : copy.entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && value.getAsString().startsWith("/")) {
                    entry.setValue(new JsonPrimitive(mBase + value.getAsString()));
                }
            }
            if (keep.test(copy)) {
                result.add(copy);
            }
        }
        return result;
    }

    private List<JsonObject> sorted(JsonArray array, Predicate<JsonObject> keep, String key, boolean descending) {
        List<JsonObject> result = rows(array, keep);
        Comparator<JsonObject> order = Comparator.comparing(o -> o.get(key).getAsString());
        if (key.equals("id") || key.equals("weight")) {
            order = Comparator.comparingDouble(o -> o.get(key).getAsDouble());
        }
        result.sort(descending ? order.reversed() : order);
        return result;
    }

    private static JsonArray wrap(JsonObject row) {
        JsonArray array = new JsonArray();
        array.add(row);
        return array;
    }

    private static JsonObject list(List<JsonObject> rows) {
        JsonObject info = new JsonObject();
        info.add("list", new Gson().toJsonTree(rows));
        return info;
    }

    static JsonObject page(List<JsonObject> rows, int page, int pageSize) {
        int from = Math.min((page - 1) * pageSize, rows.size());
        JsonObject info = list(rows.subList(from, Math.min(from + pageSize, rows.size())));
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("page", page);
        pageInfo.addProperty("totalPage", (rows.size() + pageSize - 1) / pageSize);
        pageInfo.addProperty("totalCount", rows.size());
        info.add("pageInfo", pageInfo);
        return info;
    }

    static int intParam(HttpUrl url, String name, int otherwise) {
        String value = url.queryParameter(name);
        return value == null ? otherwise : Integer.parseInt(value);
    }

    static JsonObject ok(JsonElement info) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("state", 100);
        envelope.add("info", info);
        return envelope;
    }

    static JsonObject fail(String error) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("state", 101);
        envelope.addProperty("info", error);
        return envelope;
    }

    private static JsonObject state(String state) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", state);
        return answer;
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }
}
