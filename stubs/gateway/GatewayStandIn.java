/*
 * Serves one gateway on host:8080, with a daemon thread per accepted socket. Each thread reads the
 * HTTP upgrade and answers 404 for any other target, 401 with a fresh nonce until the Digest
 * header checks out, and 101 with the SHA-1 accept key, then hands the stream to a Client. A
 * Client joins clients and reassembles frames into whole binary messages. It drops a leading 0x02
 * byte and, from then on, prefixes every message it sends with 0x02. It passes any message with a
 * request line and a Transac-Id to responder, and the Reply goes back with that Transac-Id and the
 * request URI as Uri-Origin. The received log, bodies, versions, nonces and clients are shared by
 * these threads and read by the test; setPassword and setInfo write the state back to the state
 * file. start must run before a client can connect, and stop closes the server, discovery and
 * every client.
 */
package gateway;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the home gateway, a device that is not rebuilt here: a plain loopback server written
 * from what the app's own code expects (core/io). WebSocket at /mediation/client?mac=...&appli=1
 * behind an MD5 Digest challenge, HTTP/1.1 requests and responses in binary frames matched by
 * Transac-Id (the request URI echoed in Uri-Origin), in-memory state, pushes and a log of every
 * message received. It does not know the app's request paths: it answers by Transac-Id.
 * Discovery: an mDNS answer on the loopback interface (see Discovery).
 * State file (java.util.Properties): identifier, password, host ("auto": a free 127.0.0.x), info
 * (device information JSON).
 * Start: java -cp <app classes and jars> gateway.GatewayStandIn [state file]
 */
public class GatewayStandIn {

    public static final String LOGIN_PREFIX = "001A25";
    public static final String REALM = "gateway";
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** One HTTP message received in a frame. */
    public static final class Request {
        public final String method, uri, transacId, body;
        public final boolean remote;

        Request(String method, String uri, String transacId, String body, boolean remote) {
            this.method = method;
            this.uri = uri;
            this.transacId = transacId;
            this.body = body;
            this.remote = remote;
        }
    }

    /** Answer to a request; null from a Responder means no answer at all. */
    public static final class Reply {
        public final int status;
        public final String reason, body;

        public Reply(int status, String reason, String body) {
            this.status = status;
            this.reason = reason;
            this.body = body;
        }
    }

    public interface Responder {
        Reply answer(Request request);
    }

    private final Properties state = new Properties();
    private final File stateFile;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> bodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> versions = new ConcurrentHashMap<>();
    private final Set<String> nonces = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private ServerSocket server;
    private Discovery discovery;
    public boolean verbose;
    public volatile Responder responder = new Responder() {
        @Override
        public Reply answer(Request request) {
            return defaultReply(request);
        }
    };

    public GatewayStandIn(File stateFile) throws IOException {
        this.stateFile = stateFile;
        state.setProperty("identifier", "123ABC");
        state.setProperty("password", "");
        state.setProperty("host", "127.0.0.1");
        state.setProperty("info", "{\"productName\":\"STANDIN\",\"mac\":\"\",\"apiMode\":true,\"mainVersionSW\":\"03.00.00\","
                + "\"urlMediation\":\"none\",\"passwordEmpty\":false,\"updateAvailable\":false}");
        if (stateFile != null && stateFile.exists()) {
            try (InputStream in = new FileInputStream(stateFile)) {
                state.load(in);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        GatewayStandIn gateway = new GatewayStandIn(args.length > 0 ? new File(args[0]) : null);
        gateway.verbose = true;
        gateway.start();
        System.out.println("gateway stand-in: ws://" + gateway.host() + ":8080/mediation/client?mac="
                + LOGIN_PREFIX + gateway.identifier() + "&appli=1, announced by mDNS on the loopback interface");
        Thread.currentThread().join();
    }

    /** Listens on host:8080 (the port the app uses for a local non-TLS gateway) and announces itself. */
    public synchronized void start() throws IOException {
        boolean auto = "auto".equals(host());
        for (int tries = 0; server == null; tries++) {
            if (auto) state.setProperty("host", "127.0.0." + (2 + random.nextInt(250)));
            ServerSocket socket = new ServerSocket();
            socket.setReuseAddress(true);
            try {
                socket.bind(new InetSocketAddress(InetAddress.getByName(host()), 8080));
                server = socket;
            } catch (IOException e) {
                socket.close();
                if (!auto || tries > 50) throw e;
            }
        }
        final ServerSocket listening = server;
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket socket = listening.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "gateway-client");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "gateway-accept");
        accept.setDaemon(true);
        accept.start();
        discovery = new Discovery(this);
        discovery.start();
    }

    public synchronized void stop() {
        if (discovery != null) discovery.stop();
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        server = null;
        for (Client c : clients) c.close();
    }

    public String host() {
        return state.getProperty("host");
    }

    public String identifier() {
        return state.getProperty("identifier");
    }

    public String password() {
        return state.getProperty("password");
    }

    public void setPassword(String password) {
        state.setProperty("password", password);
        save();
    }

    public String info() {
        return state.getProperty("info").replace("\"mac\":\"\"", "\"mac\":\"" + LOGIN_PREFIX + identifier() + "\"");
    }

    public void setInfo(String json) {
        state.setProperty("info", json);
        save();
    }

    /** Every message received, handshake requests included, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Last body PUT or POSTed at each URI. */
    public Map<String, String> bodies() {
        return bodies;
    }

    public int clientCount() {
        return clients.size();
    }

    /** Writes the state back to the state file, if one was given. */
    public void save() {
        if (stateFile == null) return;
        try (OutputStream out = new FileOutputStream(stateFile)) {
            state.store(out, "gateway stand-in state");
        } catch (IOException e) {
            log("cannot save state: " + e);
        }
    }

    /**
     * GET: the device information. PUT/POST: the body is kept; a body {"old":..,"new":..} whose old
     * value is the current password sets the Digest password; POST answers {"version":n}.
     */
    public Reply defaultReply(Request r) {
        if ("GET".equals(r.method)) return new Reply(200, "OK", info());
        if (r.body != null) bodies.put(r.uri, r.body);
        String newPassword = passwordChange(r.body);
        if (newPassword != null) {
            if (!jsonString(r.body, "old").equals(password())) return new Reply(403, "Forbidden", "{}");
            setPassword(newPassword);
            setInfo(state.getProperty("info").replace("\"passwordEmpty\":true", "\"passwordEmpty\":false"));
        }
        if ("POST".equals(r.method)) {
            Integer v = versions.get(r.uri);
            v = v == null ? 1 : v + 1;
            versions.put(r.uri, v);
            return new Reply(200, "OK", "{\"version\":" + v + "}");
        }
        return new Reply(200, "OK", "{}");
    }

    /** Sends a request-like message on its own, as the device does when its state changes. */
    public void push(String method, String uri, String json) {
        StringBuilder sb = new StringBuilder();
        sb.append(method).append(' ').append(uri).append(" HTTP/1.1\r\nServer: gateway-stand-in\r\n");
        if (json == null) {
            sb.append("Content-Length: 0\r\n\r\n");
        } else {
            sb.append("Content-Type: application/json\r\nTransfer-Encoding: chunked\r\n\r\n")
                    .append(Integer.toHexString(json.getBytes(UTF8).length)).append("\r\n").append(json).append("\r\n0\r\n\r\n");
        }
        send(sb.toString());
    }

    /** Sends one whole HTTP message, as written, in a binary frame to every connected client. */
    public void send(String message) {
        for (Client c : clients) c.sendMessage(message);
    }

    /** Closes every open WebSocket, as a device that goes away. */
    public void dropClients() {
        for (Client c : clients) c.close();
    }

    // ---------------------------------------------------------------- HTTP and WebSocket

    private void serve(Socket socket) {
        Client client = null;
        try {
            socket.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null) return;
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            received.add(requestLine + " " + headers);
            log("<< " + requestLine + (headers.containsKey("authorization") ? " (with Authorization)" : ""));
            String[] parts = requestLine.split(" ");
            String target = parts.length > 1 ? parts[1] : "";
            if (!target.equals("/mediation/client?mac=" + LOGIN_PREFIX + identifier() + "&appli=1")) {
                writeHead(out, "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
                return;
            }
            if (!digestValid(headers.get("authorization"), parts[0], target)) {
                String nonce = hex(8);
                nonces.add(nonce);
                writeHead(out, "HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\""
                        + nonce + "\", opaque=\"" + hex(8) + "\"\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
                return;
            }
            String key = headers.get("sec-websocket-key");
            if (!"websocket".equalsIgnoreCase(headers.get("upgrade")) || key == null) {
                writeHead(out, "HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
                return;
            }
            String accept = java.util.Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest((key + WS_GUID).getBytes(UTF8)));
            writeHead(out, "HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + accept + "\r\n\r\n");
            client = new Client(socket, out);
            clients.add(client);
            client.readFrames(in);
        } catch (Exception e) {
            log("connection ended: " + e);
        } finally {
            if (client != null) clients.remove(client);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Standard MD5 Digest (RFC 2617, qop auth) over login 001A25+identifier and the stored password. */
    boolean digestValid(String header, String method, String target) {
        if (header == null || !header.startsWith("Digest")) return false;
        Map<String, String> p = new HashMap<>();
        for (String part : header.substring(6).split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0) p.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim().replace("\"", ""));
        }
        // A nonce is removed as soon as username, realm and uri match, whether or not the response
        // does, and nc is never compared, so each nonce serves for one attempt. Digest with qop
        // auth lets a client reuse a nonce with a rising nc; such a client gets a new 401 here
        // each time.
        if (!(LOGIN_PREFIX + identifier()).equals(p.get("username")) || !REALM.equals(p.get("realm"))
                || !target.equals(p.get("uri")) || p.get("nonce") == null || !nonces.remove(p.get("nonce"))) return false;
        String ha1 = md5(p.get("username") + ":" + REALM + ":" + password());
        String ha2 = md5(method + ":" + target);
        String expected = md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2);
        return expected.equals(p.get("response"));
    }

    private final class Client {
        private final Socket socket;
        private final OutputStream out;
        private boolean remote;

        Client(Socket socket, OutputStream out) {
            this.socket = socket;
            this.out = out;
        }

        void readFrames(InputStream in) throws IOException {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) return;
                long len = b1 & 0x7f;
                if (len == 126) len = (readN(in, 1) << 8) | readN(in, 1);
                else if (len == 127) len = readN(in, 8);
                // A frame without the mask bit is read as it is. The WebSocket protocol has a
                // server close the connection on an unmasked client frame, so this accepts frames
                // a conforming server refuses.
                byte[] mask = (b1 & 0x80) != 0 ? readBytes(in, 4) : null;
                byte[] payload = readBytes(in, (int) len);
                if (mask != null) for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                int opcode = b0 & 0x0f;
                if (opcode == 0x8) {
                    sendFrame(0x8, payload);
                    return;
                } else if (opcode == 0x9) {
                    sendFrame(0xA, payload);
                } else if (opcode == 0x0 || opcode == 0x1 || opcode == 0x2) {
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        byte[] whole = message.toByteArray();
                        message.reset();
                        if (opcode != 0x1) onMessage(whole);
                    }
                }
            }
        }

        private void onMessage(byte[] raw) {
            int start = 0;
            if (raw.length > 0 && raw[0] == 0x02) {
                remote = true;
                start = 1;
            }
            String text = new String(raw, start, raw.length - start, UTF8);
            received.add(text);
            int headEnd = text.indexOf("\r\n\r\n");
            String head = headEnd < 0 ? text : text.substring(0, headEnd);
            String body = headEnd < 0 || headEnd + 4 >= text.length() ? null : text.substring(headEnd + 4);
            String[] lines = head.split("\r\n");
            String[] requestLine = lines[0].split(" ");
            String transacId = null;
            for (String line : lines) {
                if (line.toLowerCase().startsWith("transac-id:")) transacId = line.substring(11).trim();
            }
            log("<< " + lines[0] + " [" + transacId + "]" + (body != null ? " " + body : ""));
            if (requestLine.length < 2 || transacId == null) return;
            Request request = new Request(requestLine[0], requestLine[1], transacId, body, remote);
            Reply reply = responder.answer(request);
            if (reply == null) return;
            byte[] content = reply.body == null ? new byte[0] : reply.body.getBytes(UTF8);
            sendMessage("HTTP/1.1 " + reply.status + " " + reply.reason + "\r\nServer: gateway-stand-in\r\nUri-Origin: " + request.uri
                    + "\r\nTransac-Id: " + transacId + "\r\nContent-Type: application/json\r\nContent-Length: " + content.length
                    + "\r\n\r\n" + (reply.body == null ? "" : reply.body));
        }

        void sendMessage(String message) {
            byte[] bytes = message.getBytes(UTF8);
            if (remote) {
                byte[] prefixed = new byte[bytes.length + 1];
                prefixed[0] = 0x02;
                System.arraycopy(bytes, 0, prefixed, 1, bytes.length);
                bytes = prefixed;
            }
            sendFrame(0x2, bytes);
        }

        synchronized void sendFrame(int opcode, byte[] payload) {
            try {
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                frame.write(0x80 | opcode);
                if (payload.length < 126) {
                    frame.write(payload.length);
                } else if (payload.length < 65536) {
                    frame.write(126);
                    frame.write(payload.length >> 8);
                    frame.write(payload.length & 0xff);
                } else {
                    frame.write(127);
                    for (int i = 7; i >= 0; i--) frame.write((int) ((long) payload.length >> (8 * i)) & 0xff);
                }
                frame.write(payload);
                out.write(frame.toByteArray());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private static void writeHead(OutputStream out, String head) throws IOException {
        out.write(head.getBytes(UTF8));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') return sb.toString();
            if (c != '\r') sb.append((char) c);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static long readN(InputStream in, int n) throws IOException {
        long v = 0;
        for (byte b : readBytes(in, n)) v = (v << 8) | (b & 0xff);
        return v;
    }

    private static byte[] readBytes(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) throw new IOException("closed");
            off += r;
        }
        return b;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String passwordChange(String body) {
        if (body == null || !body.contains("\"old\"") || !body.contains("\"new\"")) return null;
        return jsonString(body, "new");
    }

    /** Value of a flat string member of a small JSON object (enough for {"old":..,"new":..}). */
    private static String jsonString(String json, String name) {
        int i = json.indexOf("\"" + name + "\"");
        if (i < 0) return "";
        i = json.indexOf('"', json.indexOf(':', i) + 1);
        StringBuilder sb = new StringBuilder();
        for (int j = i + 1; j < json.length() && json.charAt(j) != '"'; j++) {
            if (json.charAt(j) == '\\') j++;
            sb.append(json.charAt(j));
        }
        return sb.toString();
    }

    void log(String line) {
        if (verbose) System.out.println("[gateway] " + line);
    }
}
