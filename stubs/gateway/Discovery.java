/*
 * Answers mDNS queries on loopback. start() joins the multicast group on the loopback interface,
 * and a daemon thread reads packets until stop() closes the socket. When a loopback query names
 * the service type, the instance or the host, the thread sends the four-record answer to the
 * group. Query names are read by following compression pointers, up to 64 labels, and every name
 * in the answer is written uncompressed.
 */
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.Charset;

/**
 * Local discovery answer of the gateway stand-in: a minimal mDNS responder on the loopback
 * interface only. To a query for "_http._tcp.local." (or for its own names) it answers PTR, SRV,
 * TXT SerialNumber=001A25+identifier and an A record with the stand-in's loopback address, which
 * is what the app's JmdnsProtocol resolves (the app then opens ws://address:8080). The instance
 * name must contain the service name the app tests for; it is read from the app's JmdnsProtocol
 * rather than written here.
 */
class Discovery {

    private static final String SERVICE = "_http._tcp.local";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final GatewayStandIn gateway;
    private MulticastSocket socket;
    private InetSocketAddress group;

    Discovery(GatewayStandIn gateway) {
        this.gateway = gateway;
    }

    void start() throws IOException {
        NetworkInterface lo = NetworkInterface.getByInetAddress(InetAddress.getByName("127.0.0.1"));
        group = new InetSocketAddress(InetAddress.getByName("224.0.0.251"), 5353);
        socket = new MulticastSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(5353));
        socket.setNetworkInterface(lo);
        socket.joinGroup(group, lo);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[9000];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        if (packet.getAddress().isLoopbackAddress() && asksForUs(packet.getData(), packet.getLength())) {
                            byte[] answer = answer();
                            socket.send(new DatagramPacket(answer, answer.length, group));
                        }
                    } catch (Exception e) {
                        if (socket.isClosed()) return;
                    }
                }
            }
        }, "gateway-mdns");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        if (socket != null) socket.close();
    }

    private String instance() {
        return serviceName() + " " + gateway.identifier();
    }

    private String hostName() {
        return "gateway-" + gateway.identifier() + ".local";
    }

    /** A query (not a response) with a question for the service type or for one of our names. */
    private boolean asksForUs(byte[] p, int length) {
        if (length < 12 || (p[2] & 0x80) != 0) return false;
        int questions = ((p[4] & 0xff) << 8) | (p[5] & 0xff);
        int[] pos = {12};
        for (int i = 0; i < questions && pos[0] < length; i++) {
            String name = readName(p, pos);
            pos[0] += 4;
            if (name.equalsIgnoreCase(SERVICE) || name.equalsIgnoreCase(instance() + "." + SERVICE) || name.equalsIgnoreCase(hostName())) {
                return true;
            }
        }
        return false;
    }

    private static String readName(byte[] p, int[] pos) {
        StringBuilder sb = new StringBuilder();
        int at = pos[0];
        boolean jumped = false;
        for (int hops = 0; hops < 64; hops++) {
            int len = p[at] & 0xff;
            if (len == 0) {
                if (!jumped) pos[0] = at + 1;
                break;
            }
            if ((len & 0xc0) == 0xc0) {
                if (!jumped) pos[0] = at + 2;
                jumped = true;
                at = ((len & 0x3f) << 8) | (p[at + 1] & 0xff);
                continue;
            }
            if (sb.length() > 0) sb.append('.');
            sb.append(new String(p, at + 1, len, UTF8));
            at += len + 1;
        }
        return sb.toString();
    }

    private byte[] answer() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0, 0, (byte) 0x84, 0, 0, 0, 0, 4, 0, 0, 0, 0});
        String full = instance() + "." + SERVICE;
        record(out, SERVICE, 12, 0x0001, name(full));
        ByteArrayOutputStream srv = new ByteArrayOutputStream();
        srv.write(new byte[]{0, 0, 0, 0, 8080 >> 8, (byte) (8080 & 0xff)});
        srv.write(name(hostName()));
        record(out, full, 33, 0x8001, srv.toByteArray());
        byte[] txt = ("SerialNumber=" + GatewayStandIn.LOGIN_PREFIX + gateway.identifier()).getBytes(UTF8);
        ByteArrayOutputStream t = new ByteArrayOutputStream();
        t.write(txt.length);
        t.write(txt);
        record(out, full, 16, 0x8001, t.toByteArray());
        record(out, hostName(), 1, 0x8001, InetAddress.getByName(gateway.host()).getAddress());
        return out.toByteArray();
    }

    private static void record(ByteArrayOutputStream out, String owner, int type, int rclass, byte[] data) throws IOException {
        out.write(name(owner));
        out.write(new byte[]{0, (byte) type, (byte) (rclass >> 8), (byte) rclass, 0, 0, 0, 120, (byte) (data.length >> 8), (byte) data.length});
        out.write(data);
    }

    /** DNS name from its dotted labels, uncompressed. */
    private static byte[] name(String dotted) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String label : dotted.split("\\.")) {
            byte[] b = label.getBytes(UTF8);
            out.write(b.length);
            out.write(b);
        }
        out.write(0);
        return out.toByteArray();
    }

    /**
     * If the app's class or field cannot be read by reflection, the instance name falls back to
     * "Gateway".
     */
    private static String serviceName() {
        try {
            Field f = Class.forName("com.telletor.tydom.core.io.connection.impl.JmdnsProtocol").getDeclaredField("SERVICE_NAME");
            f.setAccessible(true);
            return (String) f.get(null);
        } catch (Exception e) {
            return "Gateway";
        }
    }
}
