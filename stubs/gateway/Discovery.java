package gateway;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * Local discovery answer of the gateway stand-in: a JmDNS responder bound to the stand-in's
 * loopback address announcing "_http._tcp.local." with the TXT property SerialNumber=001A25+identifier,
 * which is what the app's JmdnsProtocol looks for (the app then opens ws://address:8080).
 * The instance name must contain the service name the app tests for; it is read from the app's
 * JmdnsProtocol rather than written here.
 */
class Discovery {

    private final GatewayStandIn gateway;
    private JmDNS jmdns;

    Discovery(GatewayStandIn gateway) {
        this.gateway = gateway;
    }

    void start() throws IOException {
        Map<String, String> txt = new HashMap<>();
        txt.put("SerialNumber", GatewayStandIn.LOGIN_PREFIX + gateway.identifier());
        jmdns = JmDNS.create(InetAddress.getByName(gateway.host()), "gateway-stand-in");
        jmdns.registerService(ServiceInfo.create("_http._tcp.local.", serviceName() + " " + gateway.identifier(), 8080, 0, 0, txt));
    }

    void stop() {
        if (jmdns == null) return;
        try {
            jmdns.unregisterAllServices();
            jmdns.close();
        } catch (IOException ignored) {
        }
        jmdns = null;
    }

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
