package com.telletor.tydom.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Request;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.io.connection.websocket.WebSocketConnectionImpl;

import gateway.GatewayStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The link rules every job rests on: keep-alive, Transac-Id matching, status codes, timeouts. */
@RunWith(RobolectricTestRunner.class)
public class GatewayRulesTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private GatewayStandIn gateway;
    private Site site;

    @Before
    public void setUp() throws Exception {
        GatewayRig.phoneOnLoopback();
        site = new SiteManager(resolver).createSite(GatewayRig.identifier(), 0, null, "Home", true, 0d, 0d, true, true).site();
        gateway = GatewayRig.gateway(site.address(), "secret12");
        GatewayRig.connect(site._id(), "secret12");
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    private Request request(long id) {
        // Reads the stored request for this site and user; only the first row is kept and the
        // cursor is closed before returning.
        Cursor cursor = resolver.query(TydomContract.TydomRequestContract.getUriWithId(site.address(), id, site.user()), null, null, null, null);
        Request request = TydomContractUtils.getFirstRequestFromCursor(cursor);
        cursor.close();
        return request;
    }

    private long handshakes() {
        // Each login is a GET of /mediation/client carrying authorization=, so an unchanged count
        // means the link was never reopened.
        return gateway.received().stream().filter(m -> m.startsWith("GET /mediation/client") && m.contains("authorization=")).count();
    }

    @Test
    public void answeredPingsKeepAnIdleLinkASilentGatewayFailsTheRequestWith408ThenLosesTheLink() throws Exception {
        long connections = handshakes();
        // 60 s passes in twelve 5 s steps, with a short real pause after each so the gateway can
        // answer.
        GatewayRig.idle(60);
        // Pings are GETs with Transac-Id 0; a minute idle must produce at least three.
        assertTrue(gateway.received().stream().filter(m -> m.startsWith("GET ") && m.contains("\r\nTransac-Id: 0\r\n")).count() >= 3);
        assertEquals(connections, handshakes());
        assertEquals(2, new ConnectionViewModel(RuntimeEnvironment.getApplication()).getState());

        // A responder returning null leaves every request unanswered.
        gateway.responder = r -> null;
        long id = new RequestManager(resolver).putTydomUpdate(site);
        GatewayRig.idle(10);
        // Still pending after 10 s; by 20 s the request has failed with 408 and the no-response
        // text set on the phone's side.
        assertEquals(1, request(id).getState());
        GatewayRig.idle(10);
        assertEquals(3, request(id).getState());
        assertEquals(408, request(id).getStatusCode());
        assertEquals("No response from server", request(id).getError());

        // With pings unanswered too, the link is dropped and a new login must follow within the
        // next 30 s.
        long before = handshakes();
        GatewayRig.idle(20);
        assertTrue(GatewayRig.waitFor(() -> handshakes() > before, 10000));
    }

    @Test
    public void onlyA200CarryingTheRequestsTransacIdCompletesIt() throws Exception {
        gateway.responder = r -> {
            if (!"PUT".equals(r.method)) return gateway.defaultReply(r);
            // Answers the PUT with the request's Transac-Id behind a leading 1, so 7 becomes 17: a
            // 200 for another request, which must not complete this one.
            gateway.send("HTTP/1.1 200 OK\r\nUri-Origin: " + r.uri + "\r\nTransac-Id: 1" + r.transacId + "\r\nContent-Length: 2\r\n\r\n{}");
            return null;
        };
        final long other = new RequestManager(resolver).putTydomUpdate(site);
        GatewayRig.idle(10);
        assertEquals(1, request(other).getState());
        GatewayRig.idle(10);
        // The mismatched answer is ignored and the request times out like an unanswered one.
        assertEquals(408, request(other).getStatusCode());

        // A 201 carrying the right id ends the request at once, in state 3 with status 201 and the
        // reason phrase Created stored as the error.
        gateway.responder = r -> "PUT".equals(r.method) ? new GatewayStandIn.Reply(201, "Created", "{}") : gateway.defaultReply(r);
        final long created = new RequestManager(resolver).putTydomUpdate(site);
        assertTrue(GatewayRig.waitFor(() -> request(created).getState() == 3, 5000));
        assertEquals(201, request(created).getStatusCode());
        assertEquals("Created", request(created).getError());

        // Back to the default reply: the ordinary 200 brings the request to state 2.
        gateway.responder = gateway::defaultReply;
        final long ok = new RequestManager(resolver).putTydomUpdate(site);
        assertTrue(GatewayRig.waitFor(() -> request(ok).getState() == 2, 5000));
    }

    @Test
    public void aChunkedAnswerKeepsTheLineBreaksOfItsBody() throws Exception {
        // The body holds an empty line, the same CRLF CRLF that ends a head, so the chunk must be
        // read by its length and not cut there.
        final String body = "{\"a\":1,\r\n\r\n\"b\":2}";
        gateway.responder = r -> {
            // Pings and other methods keep their default answers; only the request's GET gets the
            // chunked reply, one chunk of 18 characters (hex 12) and then the zero chunk.
            if (!"GET".equals(r.method) || "0".equals(r.transacId)) return gateway.defaultReply(r);
            gateway.send("HTTP/1.1 200 OK\r\nUri-Origin: " + r.uri + "\r\nTransac-Id: " + r.transacId
                    + "\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(body.length()) + "\r\n" + body + "\r\n0\r\n\r\n");
            return null;
        };
        final long id = new RequestManager(resolver).getNetworkRequest(site);
        assertTrue(GatewayRig.waitFor(() -> request(id).getState() == 2, 5000));
        assertEquals(body, request(id).getResponseContent());
    }

    @Test
    public void aDigestChallengeWithUnquotedParametersIsAnswered() throws Exception {
        final List<String> heads = new CopyOnWriteArrayList<>();
        try (final ServerSocket server = new ServerSocket(8080, 5, InetAddress.getByName("127.0.0.251"))) {
            new Thread(() -> {
                // Two connections: the first unauthenticated, the second expected to answer the
                // challenge.
                for (int i = 0; i < 2; i++) {
                    try (Socket socket = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                        StringBuilder head = new StringBuilder();
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
                            head.append(line).append("\n");
                        heads.add(head.toString());
                        // The challenge quotes realm, nonce and qop but leaves stale and algorithm
                        // unquoted.
                        socket.getOutputStream().write(("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"gateway\", nonce=\"abc\", "
                                + "stale=FALSE, algorithm=MD5, qop=\"auth\"\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                    } catch (Exception e) {
                        // accept fails once the server socket is closed, which ends the thread.
                        return;
                    }
                }
            }).start();
            // Opens the web socket directly to that host with the site identifier and password.
            new WebSocketConnectionImpl(site.address(), "secret12", "127.0.0.251", false).connectWebSocket(new Handler(Looper.getMainLooper()), false);
            assertTrue(GatewayRig.waitFor(() -> heads.size() == 2, 10000));
            // The retry must carry a Digest Authorization with the challenge's realm, qop and
            // nonce and a username ending in the site identifier; on failure the head itself is
            // the assertion message.
            assertTrue(heads.get(1), heads.get(1).contains("Authorization: Digest realm=\"gateway\", qop=\"auth\", nonce=\"abc\", username=\"001A25" + site.address() + "\""));
        }
    }
}
