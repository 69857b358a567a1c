package com.WellaVik.mVaccine.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the vendor's CDN and the customer server (neither can be had). On 127.0.0.1 it serves
 * GET downloads (COM/, PAT/, ENG/ and any other file) from a folder with Date and Content-Length headers,
 * and answers the POSTs of MVaccineUtil / HttpConnectionThread:
 * mvc_license/registerDevice (a licence server: always refused, res_code 403), info/detected_malware
 * (report kept in memory, res_code 200 and the apk_policy set by setApkPolicy) and info/apk_upload
 * (multipart data + apk kept in memory, res_code 200), and the scan request of the webs CheckScanActivity
 * deep link (AppScanHelper.postRequest) at any path ending in /scan_request (form body kept, res_code 200).
 * The session status callbacks of the webs timer (AppScanHelper.sendStatus) at any path ending in /callback
 * (form body kept, res_code 200).
 * Answers are {"RESULT":{"res_code":"..."}}.
 * By hand: java com.WellaVik.mVaccine.standin.StandInServer <folder> <port>
 */
public final class StandInServer {

    /** One info/apk_upload request: its "data" JSON, the file name and the APK bytes. */
    public static final class Upload {
        public final String data;
        public final String fileName;
        public final byte[] apk;

        Upload(String data, String fileName, byte[] apk) {
            this.data = data;
            this.fileName = fileName;
            this.apk = apk;
        }
    }

    private final File folder;
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private final List<String> registrations = Collections.synchronizedList(new ArrayList<>());
    private final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    private final List<String> scanRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> callbacks = Collections.synchronizedList(new ArrayList<>());
    private volatile List<String> apkPolicy = Collections.emptyList();

    public StandInServer(File folder, int port) {
        this.folder = folder;
        this.requestedPort = port;
    }

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Base URL for the update option and the customer server calls, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Writes a file to be served at path (e.g. "COM/site.dat"). */
    public void put(String path, byte[] content) throws IOException {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /** Writes a zip at path holding the given entries: name, text, name, text, ... */
    public void putZip(String path, String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i + 1 < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        put(path, bytes.toByteArray());
    }

    /** Packages the detected_malware answer asks the app to upload. */
    public void setApkPolicy(String... packages) {
        apkPolicy = Arrays.asList(packages);
    }

    /** Bodies of the registerDevice requests, oldest first. */
    public List<String> registrations() {
        return new ArrayList<>(registrations);
    }

    /** Bodies of the detected_malware reports, oldest first. */
    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    public List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** Form bodies of the scan requests, oldest first. */
    public List<String> scanRequests() {
        return new ArrayList<>(scanRequests);
    }

    /** Form bodies of the session status callbacks (a deep link's callback_url ending in /callback), oldest first. */
    public List<String> callbacks() {
        return new ArrayList<>(callbacks);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                File file = new File(folder, path).getCanonicalFile();
                if (file.isFile() && file.getPath().startsWith(folder.getCanonicalPath() + File.separator))
                    send(ex, 200, Files.readAllBytes(file.toPath()));
                else
                    send(ex, 404, new byte[0]);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.endsWith("/mvc_license/registerDevice")) {
                registrations.add(new String(body, StandardCharsets.UTF_8));
                sendResult(ex, "\"res_code\":\"403\",\"res_msg\":\"device registration refused\"");
            } else if (path.endsWith("/info/detected_malware")) {
                reports.add(new String(body, StandardCharsets.UTF_8));
                StringBuilder policy = new StringBuilder();
                for (String pkg : apkPolicy)
                    policy.append(policy.length() > 0 ? "," : "").append("{\"package_name\":\"").append(pkg).append("\"}");
                sendResult(ex, "\"res_code\":\"200\",\"apk_policy\":[" + policy + "]");
            } else if (path.endsWith("/info/apk_upload")) {
                uploads.add(parseUpload(ex.getRequestHeaders().getFirst("Content-Type"), body));
                sendResult(ex, "\"res_code\":\"200\"");
            } else if (path.endsWith("/scan_request")) {
                scanRequests.add(new String(body, StandardCharsets.UTF_8));
                sendResult(ex, "\"res_code\":\"200\"");
            } else if (path.endsWith("/callback")) {
                callbacks.add(new String(body, StandardCharsets.UTF_8));
                sendResult(ex, "\"res_code\":\"200\"");
            } else {
                send(ex, 404, new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private static Upload parseUpload(String contentType, byte[] body) {
        String boundary = contentType == null ? "" : contentType.replaceFirst(".*boundary=", "");
        // ISO-8859-1 maps bytes to chars one to one, so the APK bytes survive the split.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String data = "", fileName = "";
        byte[] apk = new byte[0];
        for (String part : ("\r\n" + text).split(Pattern.quote("\r\n--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (headers.contains("name=\"data\"")) {
                data = content;
            } else if (headers.contains("name=\"apk\"")) {
                fileName = headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
                apk = content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return new Upload(new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), fileName, apk);
    }

    private static void sendResult(HttpExchange ex, String fields) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(ex, 200, ("{\"RESULT\":{" + fields + "}}").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Date", DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        // -1 = no body; Content-Length is sent either way (0 would mean chunked)
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StandInServer <folder> [port]");
            System.exit(2);
        }
        StandInServer s = new StandInServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
        System.out.println("serving " + new File(args[0]).getAbsolutePath() + " at " + s.url());
    }
}
