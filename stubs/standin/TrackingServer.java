/*
 * Stand-in tracking server: a small local replacement for the real tracking server, for running the
 * app against this machine. It speaks the app's framing ([u16 length][payload], big-endian, first
 * payload byte the packet type), prints what the app sends, answers INIT, SEND_MESSAGE and API_CALL
 * (from data files in the directory given), serves an HTTP upload endpoint for form files and the
 * data files themselves (the service config, pages), and sends packets to the connected app on
 * typed commands (type "help").
 *
 * Start: java stubs/standin/TrackingServer.java [port] [data dir] [bind address]
 * (defaults 47770, stubs/standin, 127.0.0.1; the HTTP endpoints listen on port + 1: /upload stores
 * files under the temp directory, in standin-uploads, and /NAME answers the data file NAME).
 * Point the app at it: options, custom_server on, server_address, server_port and
 * service_config_url (http://127.0.0.1:47771/service-config.json).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each accepted socket gets its own thread that reads frames and dispatches them by their first
 * byte. A zero u16 length is followed by a 32-bit length, matching how `send` writes payloads over
 * 65535 bytes. Replies and console commands both go through the synchronized `send`, which writes
 * to `client`. `client` holds the stream of the most recently connected app, so with several
 * connections open, packets reach only the newest one. File ids and chat message ids count up from
 * 1 for the life of the process.
 */
public class TrackingServer {

    private final File dataDir;
    private final String uploadUrl;
    private final AtomicInteger nextFileId = new AtomicInteger(1);
    private final AtomicInteger nextMessageId = new AtomicInteger(1);
    private volatile DataOutputStream client;

    TrackingServer(File dataDir, String uploadUrl) {
        this.dataDir = dataDir;
        this.uploadUrl = uploadUrl;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 47770;
        File dir = new File(args.length > 1 ? args[1] : "stubs/standin");
        InetAddress bind = InetAddress.getByName(args.length > 2 ? args[2] : "127.0.0.1");

        HttpServer http = HttpServer.create(new InetSocketAddress(bind, port + 1), 0);
        File uploads = new File(System.getProperty("java.io.tmpdir"), "standin-uploads");
        http.createContext("/upload", exchange -> receiveUpload(exchange, uploads));
        http.createContext("/", exchange -> serveDataFile(exchange, dir));
        http.start();

        TrackingServer server = new TrackingServer(dir, "http://" + bind.getHostAddress() + ":" + (port + 1) + "/upload");
        Thread console = new Thread(server::readCommands, "console");
        console.setDaemon(true);
        console.start();

        try (ServerSocket socket = new ServerSocket(port, 5, bind)) {
            System.out.println("Tracking server on " + bind.getHostAddress() + ":" + port
                    + ", uploads on " + server.uploadUrl + ", data in " + dir + ". Type help.");
            while (true) {
                Socket s = socket.accept();
                new Thread(() -> server.serve(s), "client").start();
            }
        }
    }

    // ---- inbound ----

    private void serve(Socket socket) {
        System.out.println("Connected: " + socket.getRemoteSocketAddress());
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            client = new DataOutputStream(s.getOutputStream());
            while (true) {
                int length = in.readUnsignedShort();
                if (length == 0) length = in.readInt();
                byte[] frame = new byte[length];
                in.readFully(frame);
                handle(new DataInputStream(new java.io.ByteArrayInputStream(frame)));
            }
        } catch (EOFException e) {
            System.out.println("Disconnected");
        } catch (IOException e) {
            System.out.println("Disconnected: " + e);
        }
    }

    private void handle(DataInputStream p) throws IOException {
        int type = p.readUnsignedByte();
        switch (type) {
            case 0: {
                long deviceId = p.readLong();
                int version = p.readUnsignedByte();
                byte[] installation = new byte[p.readUnsignedShort()];
                p.readFully(installation);
                int clientType = p.readUnsignedByte();
                long oldDeviceId = p.readLong();
                System.out.printf("INIT device=%d version=%d installation=%s clientType=%d oldDevice=%d%n",
                        deviceId, version, hex(installation), clientType, oldDeviceId);
                send(packet(9).u8(1)); // INIT_RESULT: 1, the device is recognised
                send(serverTime(0));
                break;
            }
            case 1: {
                long deviceId = p.readLong();
                int count = p.readUnsignedByte();
                System.out.println("RECORDS device=" + deviceId + " count=" + count);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (int i = 0; i < count; i++) {
                    float lon = p.readFloat();
                    float lat = p.readFloat();
                    int speed = p.readShort();
                    int heading = p.readShort();
                    int sats = p.readUnsignedByte();
                    int event = p.readShort();
                    long time = p.readLong();
                    int input = p.readShort();
                    int source = p.readUnsignedByte();
                    int accuracy = p.readShort();
                    p.readUnsignedByte(); // ext data type
                    String ext = readLongString(p);
                    System.out.printf("  lat=%.6f lon=%.6f time=%s event=%d speed=%d heading=%d sats=%d input=%d source=%d accuracy=%d ext=%s%n",
                            lat, lon, format.format(new Date(time)), event, speed, heading, sats, input, source, accuracy,
                            ext.isEmpty() ? "-" : ext);
                }
                break;
            }
            case 2: {
                float battery = p.readFloat();
                int signal = p.readUnsignedByte();
                int roaming = p.readUnsignedByte();
                System.out.printf("STATUS battery=%.0f%% signal=%d roaming=%s operator=%s%n",
                        battery * 100, signal, roaming != 0, readString(p));
                break;
            }
            case 4: {
                long time = p.readLong();
                System.out.println("MESSAGE at " + new Date(time) + ": " + readLongString(p));
                send(packet(5));
                break;
            }
            case 7:
                System.out.println("RECEIVE_CONFIRM");
                break;
            case 11: {
                String action = readLongString(p);
                int requestId = p.readInt();
                p.readUnsignedByte();
                String json = readString(p);
                System.out.println("API_CALL " + action + " #" + requestId + " " + json);
                answerApiCall(action, requestId, json);
                break;
            }
            default:
                System.out.println("Unknown packet type " + type);
        }
    }

    private void answerApiCall(String action, int requestId, String json) throws IOException {
        String body;
        int code = 0;
        switch (action) {
            case "task/list":
                body = readDataFile("tasks.json");
                break;
            case "dealer/get_ui_config":
                body = readDataFile("config.json");
                break;
            case "task/form/file/create": {
                String expires = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .format(new Date(System.currentTimeMillis() + 3600_000L));
                String token = Long.toHexString(Double.doubleToLongBits(Math.random()));
                body = "{\"file_id\":" + nextFileId.getAndIncrement() + ",\"url\":\"" + uploadUrl
                        + "\",\"expires\":\"" + expires + "\",\"file_field_name\":\"file\",\"fields\":{\"token\":\""
                        + token + "\"}}";
                break;
            }
            default:
                body = null;
        }
        if (body == null) {
            code = 1;
            body = "{\"error\":\"no data for " + action + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        send(packet(12).str(action).i32(requestId).i16(code).u8(0).i32(bytes.length).bytes(bytes));
        System.out.println("API_RESPONSE " + action + " #" + requestId + " code=" + code);
    }

    private String readDataFile(String name) {
        File file = new File(dataDir, name);
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.out.println("Cannot read " + file + ": " + e);
            return null;
        }
    }

    // ---- console ----

    private void readCommands() {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                String[] parts = line.split("\\s+", 2);
                String arg = parts.length > 1 ? parts[1] : "";
                try {
                    command(parts[0], arg);
                } catch (Exception e) {
                    System.out.println("Failed: " + e);
                }
            }
        } catch (IOException e) {
            System.out.println("Console closed: " + e);
        }
    }

    private void command(String name, String arg) throws IOException {
        switch (name) {
            case "chat":
                send(packet(6).u8(1).i32(nextMessageId.getAndIncrement()).i64(System.currentTimeMillis()).str(arg));
                break;
            case "status":
                send(json(1, arg.isEmpty() ? "status.json" : arg));
                break;
            case "task":
                send(json(2, arg.isEmpty() ? "task-changed.json" : arg));
                break;
            case "features":
                send(json(3, arg.isEmpty() ? "features.json" : arg));
                break;
            case "formresult":
                send(json(4, arg.isEmpty() ? "form-result.json" : arg));
                break;
            case "controls":
                send(controls(arg.isEmpty() ? "controls.txt" : arg));
                break;
            case "statusreq":
                send(packet(2));
                break;
            case "time":
                send(serverTime(arg.isEmpty() ? 0 : Long.parseLong(arg)));
                break;
            case "help":
                System.out.println("chat TEXT | status [FILE] | task [FILE] | features [FILE] | formresult [FILE]"
                        + " | controls [FILE] | statusreq | time [OFFSET_SECONDS]"
                        + " (files are read from " + dataDir + ")");
                return;
            default:
                System.out.println("Unknown command, type help");
                return;
        }
        System.out.println("Sent " + name);
    }

    private Packet json(int subtype, String fileName) throws IOException {
        String text = readDataFile(fileName);
        if (text == null) throw new IOException("no file " + fileName);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return packet(13).i16(subtype).i32(bytes.length).bytes(bytes);
    }

    /**
     * Lines of the controls file: "button EVENT LABEL", "toggle BIT LABEL", "blank", "stub".
     */
    private Packet controls(String fileName) throws IOException {
        String text = readDataFile(fileName);
        if (text == null) throw new IOException("no file " + fileName);
        Packet p = packet(3);
        for (String line : text.split("\n")) {
            String[] f = line.trim().split("\\s+", 3);
            Packet body = new Packet();
            switch (f[0]) {
                case "button":
                    body.u8(1).i32(Integer.parseInt(f[1])).str(f[2]);
                    break;
                case "toggle":
                    body.u8(2).i16(Integer.parseInt(f[1])).str(f[2]);
                    break;
                case "blank":
                    body.u8(3);
                    break;
                case "stub":
                    body.u8(4);
                    break;
                default:
                    continue;
            }
            byte[] record = body.toByteArray();
            p.i32(record.length).bytes(record);
        }
        return p;
    }

    private Packet serverTime(long offsetSeconds) throws IOException {
        return packet(8).i64(System.currentTimeMillis() / 1000 + offsetSeconds);
    }

    private synchronized void send(Packet packet) throws IOException {
        DataOutputStream out = client;
        if (out == null) throw new IOException("no app connected");
        byte[] payload = packet.toByteArray();
        if (payload.length <= 0xFFFF) {
            out.writeShort(payload.length);
        } else {
            out.writeShort(0);
            out.writeInt(payload.length);
        }
        out.write(payload);
        out.flush();
    }

    // ---- upload endpoint ----

    private static void receiveUpload(HttpExchange exchange, File uploads) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String name = null;
        byte[] content = body;
        Matcher boundary = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (boundary != null && boundary.find()) {
            byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            String latin = new String(body, StandardCharsets.ISO_8859_1);
            String marker = new String(delimiter, StandardCharsets.ISO_8859_1);
            int at = 0;
            while ((at = latin.indexOf(marker, at)) >= 0) {
                int headersEnd = latin.indexOf("\r\n\r\n", at);
                if (headersEnd < 0) break;
                String headers = latin.substring(at, headersEnd);
                int next = latin.indexOf("\r\n" + marker, headersEnd);
                if (next < 0) break;
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (file.find()) {
                    name = new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
                    break;
                }
                at = next + 2;
            }
        }
        if (name == null || name.isEmpty()) name = "upload-" + System.currentTimeMillis();
        name = new File(name).getName();
        uploads.mkdirs();
        Files.write(new File(uploads, name).toPath(), content);
        System.out.println("UPLOAD " + name + " (" + content.length + " bytes) stored in " + uploads);
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private static void serveDataFile(HttpExchange exchange, File dir) throws IOException {
        File file = new File(dir, new File(exchange.getRequestURI().getPath()).getName());
        System.out.println("HTTP GET " + exchange.getRequestURI());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type",
                    file.getName().endsWith(".html") ? "text/html; charset=utf-8" : "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    // ---- wire helpers ----

    private static String readString(DataInputStream p) throws IOException {
        byte[] bytes = new byte[p.readUnsignedShort()];
        p.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String readLongString(DataInputStream p) throws IOException {
        int length = p.readUnsignedShort();
        if (length == 0xFFFF) length = p.readInt();
        byte[] bytes = new byte[length];
        p.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static Packet packet(int type) throws IOException {
        return new Packet().u8(type);
    }

    private static class Packet {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        Packet u8(int v) throws IOException { out.writeByte(v); return this; }
        Packet i16(int v) throws IOException { out.writeShort(v); return this; }
        Packet i32(int v) throws IOException { out.writeInt(v); return this; }
        Packet i64(long v) throws IOException { out.writeLong(v); return this; }
        Packet bytes(byte[] v) throws IOException { out.write(v); return this; }

        Packet str(String s) throws IOException {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            out.writeShort(b.length);
            out.write(b);
            return this;
        }

        byte[] toByteArray() {
            return bytes.toByteArray();
        }
    }
}
