package com.telletor.tydom.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;

import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Request;
import com.telletor.tydom.contract.model.Site;

import gateway.GatewayStandIn;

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
        Cursor cursor = resolver.query(TydomContract.TydomRequestContract.getUriWithId(site.address(), id, site.user()), null, null, null, null);
        Request request = TydomContractUtils.getFirstRequestFromCursor(cursor);
        cursor.close();
        return request;
    }

    private long handshakes() {
        return gateway.received().stream().filter(m -> m.startsWith("GET /mediation/client") && m.contains("authorization=")).count();
    }

    @Test
    public void answeredPingsKeepAnIdleLinkASilentGatewayFailsTheRequestWith408ThenLosesTheLink() throws Exception {
        long connections = handshakes();
        GatewayRig.idle(60);
        assertTrue(gateway.received().stream().filter(m -> m.startsWith("GET ") && m.contains("\r\nTransac-Id: 0\r\n")).count() >= 3);
        assertEquals(connections, handshakes());
        assertEquals(2, new ConnectionViewModel(RuntimeEnvironment.getApplication()).getState());

        gateway.responder = r -> null;
        long id = new RequestManager(resolver).putTydomUpdate(site);
        GatewayRig.idle(10);
        assertEquals(1, request(id).getState());
        GatewayRig.idle(10);
        assertEquals(3, request(id).getState());
        assertEquals(408, request(id).getStatusCode());
        assertEquals("No response from server", request(id).getError());

        long before = handshakes();
        GatewayRig.idle(20);
        assertTrue(GatewayRig.waitFor(() -> handshakes() > before, 10000));
    }

    @Test
    public void onlyA200CarryingTheRequestsTransacIdCompletesIt() throws Exception {
        gateway.responder = r -> {
            if (!"PUT".equals(r.method)) return gateway.defaultReply(r);
            gateway.send("HTTP/1.1 200 OK\r\nUri-Origin: " + r.uri + "\r\nTransac-Id: 1" + r.transacId + "\r\nContent-Length: 2\r\n\r\n{}");
            return null;
        };
        final long other = new RequestManager(resolver).putTydomUpdate(site);
        GatewayRig.idle(10);
        assertEquals(1, request(other).getState());
        GatewayRig.idle(10);
        assertEquals(408, request(other).getStatusCode());

        gateway.responder = r -> "PUT".equals(r.method) ? new GatewayStandIn.Reply(201, "Created", "{}") : gateway.defaultReply(r);
        final long created = new RequestManager(resolver).putTydomUpdate(site);
        assertTrue(GatewayRig.waitFor(() -> request(created).getState() == 3, 5000));
        assertEquals(201, request(created).getStatusCode());
        assertEquals("Created", request(created).getError());

        gateway.responder = gateway::defaultReply;
        final long ok = new RequestManager(resolver).putTydomUpdate(site);
        assertTrue(GatewayRig.waitFor(() -> request(ok).getState() == 2, 5000));
    }
}
