package com.telletor.tydom.sync;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.telletor.tydom.app.connexion.ConnectTydomActivity;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.GroupManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.site.GatewayRig;

import gateway.GatewayStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After connecting, the sync fetches the gateway's changed file, then posts the app's changes. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private GatewayStandIn gateway;

    @After
    public void tearDown() throws Exception {
        GatewayRig.stop(gateway);
    }

    @Test
    public void afterConnectingTheSyncFetchesTheChangedGroupsFileThenPostsAGroupMadeInTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String id = GatewayRig.identifier();
        gateway = GatewayRig.start(id, "secret12");
        Site site = new SiteManager(app.getContentResolver()).createSite(id, 0, null, "Home", true, 0d, 0d, true, true).site();
        assertTrue(GatewayRig.login(new Intent(app, ConnectTydomActivity.class), "secret12"));

        assertTrue(GatewayRig.waitFor(() -> answerInfo(app, site) && received("POST "), 90000));

        // a group made in the app goes to the gateway in the groups file
        new GroupManager(app.getContentResolver()).createGroup(site, "Salon", "light", false, "light", "", 2L, false);
        assertTrue(GatewayRig.waitFor(() -> {
            answerInfo(app, site);
            for (String body : gateway.bodies().values()) if (body.contains("Salon")) return true;
            return false;
        }, 90000));
    }

    private int infoRequests;

    /**
     * The gateway's info answer carries its file versions (groups.json changed to 1). Its path is
     * ciphered, so the app cannot route it to site_info here: write what it carries, once per info
     * request, as the app's info parser does.
     */
    private boolean answerInfo(Application app, Site site) {
        int gets = 0;
        for (String r : gateway.received()) if (r.startsWith("GET / ")) gets++;
        if (gets > infoRequests) {
            infoRequests = gets;
            ContentValues info = new ContentValues();
            info.put("groups_file_version", 1);
            Uri uri = TydomContract.TydomSiteContract.getUriWithAddressAndInfo(site.address(), site.user());
            if (app.getContentResolver().update(uri, info, null, null) == 0) app.getContentResolver().insert(uri, info);
        }
        return true;
    }

    private boolean received(String prefix) {
        for (String r : gateway.received()) if (r.startsWith(prefix)) return true;
        return false;
    }
}
