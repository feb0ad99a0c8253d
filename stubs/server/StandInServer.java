/*
 * Stand-in for the app's two servers, which cannot be had here: the API at api.host.example
 * (GET camera/api/apk, list2, apk2 and the sticker files under camera/res/) and the report server at
 * sync.example (POST cgi-bin-py/ad_sdk.cgi). One plain HTTP server answers both from the files in
 * stubs/server/data; the app reaches it as its HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort), so the
 * hosts in the code stay as they are.
 * Run from the project folder: java stubs/server/StandInServer.java [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {

    /** A report as received: its type (ty=act or uu) and its JSON, decoded. */
    public static class Report {
        public final String type;
        public final String json;

        Report(String type, String json) {
            this.type = type;
            this.json = json;
        }

        @Override
        public String toString() {
            return type + " " + json;
        }
    }

    /** The reports received, oldest first. */
    public final BlockingQueue<Report> reports = new LinkedBlockingQueue<>();

    private final File data;
    private final HttpServer http;
    /** Each folder of data/res zipped, as "name.zip". */
    private final Map<String, byte[]> zips = new HashMap<>();
    private boolean print;

    public StandInServer(int port, File data) throws IOException {
        this.data = data;
        File[] folders = new File(data, "res").listFiles(File::isDirectory);
        for (File folder : folders) {
            zips.put(folder.getName() + ".zip", zip(folder));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Starts a server on a free port and points this JVM's HTTP traffic at it, as tests do in-process. */
    public static StandInServer startAsProxy() throws IOException {
        StandInServer server = new StandInServer(0, new File("stubs/server/data")).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public static void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Through a proxy the request names the whole URL; only its path matters here.
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        try {
            if (path.equals("/cgi-bin-py/ad_sdk.cgi") && exchange.getRequestMethod().equals("POST")) {
                Report report = new Report(param(exchange.getRequestURI().getQuery(), "ty"),
                        new String(decode(readAll(exchange.getRequestBody())), "UTF-8"));
                reports.add(report);
                if (print) {
                    System.out.println("report " + report);
                }
                body = new byte[0];
            } else if (path.startsWith("/camera/api/")) {
                String name = path.substring("/camera/api/".length());
                File file = new File(data, name + ".json");
                if (name.matches("apk|list2|apk2") && file.isFile()) {
                    body = withMd5s(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getBytes("UTF-8");
                }
            } else if (path.startsWith("/camera/res/")) {
                String name = path.substring("/camera/res/".length());
                File file = new File(new File(data, "res"), name);
                if (zips.containsKey(name)) {
                    body = zips.get(name);
                } else if (!name.contains("..") && file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                }
            }
        } catch (IOException e) {
            // A report that cannot be decoded is refused, so the app keeps it.
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        }
        exchange.close();
    }

    /** Each "md5:name" of a list becomes the MD5 of the zip served as name.zip. */
    private String withMd5s(String json) {
        Matcher m = Pattern.compile("md5:([\\w-]+)").matcher(json);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            byte[] zip = zips.get(m.group(1) + ".zip");
            m.appendReplacement(out, zip == null ? "" : md5(zip));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String param(String query, String name) {
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    /** The body as the app sends it with enc=2: Base64 of the gzipped UTF-8 JSON. */
    private static byte[] decode(byte[] body) throws IOException {
        try {
            return readAll(new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(body))));
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    /** The files of the folder in one zip, in name order, with a fixed time so its MD5 stays. */
    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        File[] files = folder.listFiles(File::isFile);
        Arrays.sort(files);
        for (File file : files) {
            ZipEntry entry = new ZipEntry(file.getName());
            entry.setTime(0);
            out.putNextEntry(entry);
            out.write(Files.readAllBytes(file.toPath()));
            out.closeEntry();
        }
        out.close();
        return bytes.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = new StandInServer(port, new File(args.length > 1 ? args[1] : "stubs/server/data"));
        server.print = true;
        server.start();
        System.out.println("stand-in for api.host.example and sync.example: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
                + server.getPort());
    }
}
