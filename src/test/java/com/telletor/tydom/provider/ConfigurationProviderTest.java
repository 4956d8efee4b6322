/*
 * Tests the configuration content provider two ways: through its binder transport, as another app
 * would reach it, and through the app's own resolver. The first test checks the manifest entry for
 * export and the two permissions. It then runs queries and inserts with a foreign pid and uid set
 * on ShadowBinder and a matching AttributionSource, so the permission checks see a caller other
 * than the app. The two nested shadows make those checks answer from Robolectric's table of
 * granted permissions and refuse every URI grant. tearDown clears the faked identity, and the
 * other tests cover matcher codes, notify-only updates and reading back a link by the URI its
 * insert returned.
 */
package com.telletor.tydom.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.AttributionSource;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IContentProvider;
import android.content.PermissionChecker;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

import com.norvero.smarthome.Manifest;
import com.telletor.tydom.app.R;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContract.TydomDeviceContract;
import com.telletor.tydom.contract.TydomContract.TydomEndpointContract;
import com.telletor.tydom.contract.TydomContract.TydomSiteContract;
import com.telletor.tydom.contract.TydomMatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContextImpl;

/** The configuration provider as other apps reach it, and its routing rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ConfigurationProviderTest.PermissionsByCaller.class, ConfigurationProviderTest.NoUriGrants.class})
public class ConfigurationProviderTest {

    // Identity of the simulated foreign caller. The same pair must be set on ShadowBinder and
    // passed to grantPermissions, or the granted check would look up a different caller and still
    // refuse.
    private static final int OTHER_PID = 4242, OTHER_UID = 10777;

    /** Robolectric has no permission-checker service: answer from what was granted to the calling app. */
    @Implements(PermissionChecker.class)
    public static class PermissionsByCaller {
        @Implementation
        protected static int checkPermissionForDataDeliveryFromDataSource(Context context, String permission, int pid,
                AttributionSource source, String message) {
            // When the attribution chain has a next element, the permission is checked for that
            // app, the one reached through the chain; otherwise it is checked for the source
            // itself.
            AttributionSource caller = source.getNext() != null ? source.getNext() : source;
            // The pid comes from the binder identity rather than the pid argument, so the answer
            // agrees with what ShadowBinder and grantPermissions were given. A refusal is reported
            // as a hard denial, which the platform's ContentProvider turns into the
            // SecurityException the first test expects; a soft denial would instead yield an empty
            // result.
            return context.checkPermission(permission, Binder.getCallingPid(), caller.getUid()) == PackageManager.PERMISSION_GRANTED
                    ? PermissionChecker.PERMISSION_GRANTED : PermissionChecker.PERMISSION_HARD_DENIED;
        }
    }

    /** The app grants no URI permissions; Robolectric's activity manager would answer "granted". */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class NoUriGrants extends ShadowContextImpl {
        @Implementation
        protected int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
            // A failed permission check falls back to this URI-grant check. If it passed, the
            // calls the first test expects to be refused would succeed.
            return PackageManager.PERMISSION_DENIED;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Clears the faked calling pid and uid so a later test in the same run acts as the app
        // itself rather than as the refused foreign caller.
        ShadowBinder.reset();
    }

    /** The provider's own binder side, which is what another app's calls go through. */
    private IContentProvider transport() {
        String authority = app.getString(R.string.provider_authority);
        ProviderInfo info = app.getPackageManager().resolveContentProvider(authority, 0);
        // The provider must be exported and must name both custom permissions, or a foreign app
        // could not reach it at all or would reach it unguarded.
        assertTrue(info.exported);
        assertEquals(Manifest.permission.READ_CONFIGURATION, info.readPermission);
        assertEquals(Manifest.permission.WRITE_CONFIGURATION, info.writePermission);
        // getIContentProvider returns the provider's Transport, whose entry points run the caller
        // permission checks that a direct call on the provider object skips.
        return app.getContentResolver().acquireContentProviderClient(authority).getLocalContentProvider().getIContentProvider();
    }

    @Test
    public void anotherAppIsRefusedWithoutThePermissionsAndWithThemStoresADeviceAndTwoEndpoints() throws Exception {
        IContentProvider provider = transport();
        // The foreign identity is set only after transport(), so that resolving the provider still
        // runs as the app.
        ShadowBinder.setCallingPid(OTHER_PID);
        ShadowBinder.setCallingUid(OTHER_UID);
        // PermissionsByCaller takes the uid from this source, so it must equal OTHER_UID.
        AttributionSource caller = new AttributionSource.Builder(OTHER_UID).setPackageName("com.partner.app").build();
        ContentValues site = new ContentValues();
        site.put("address", "AABBCC");
        site.put("user", 0L);
        site.put("name", "Partner");
        site.put("selected", false);
        // Before any grant, a query must fail for lack of the read permission and an insert for
        // lack of the write permission.
        try {
            provider.query(caller, TydomSiteContract.URI, null, null, null);
            fail("read without READ_CONFIGURATION");
        } catch (SecurityException expected) {
        }
        try {
            provider.insert(caller, TydomSiteContract.URI, site, null);
            fail("write without WRITE_CONFIGURATION");
        } catch (SecurityException expected) {
        }

        // From here on, context.checkPermission answers granted for this pid and uid, so the same
        // calls pass.
        shadowOf(app).grantPermissions(OTHER_PID, OTHER_UID, Manifest.permission.READ_CONFIGURATION, Manifest.permission.WRITE_CONFIGURATION);
        assertNotNull(provider.insert(caller, TydomSiteContract.URI, site, null));
        // The site is read back by address and user 0 to get its generated _id, which the device
        // row must carry as site_uid.
        Cursor sites = provider.query(caller, TydomSiteContract.getUriWithAddress("AABBCC", 0), null, null, null);
        assertTrue(sites.moveToFirst());
        long siteUid = sites.getLong(sites.getColumnIndex("_id"));
        ContentValues device = new ContentValues();
        device.put("site_uid", siteUid);
        device.put("device_id", 7L);
        assertNotNull(provider.insert(caller, TydomDeviceContract.getUri("AABBCC", 0), device, null));
        // The device is found by site address and device id 7; its _id becomes the device_uid of
        // both endpoints.
        Cursor devices = provider.query(caller, TydomDeviceContract.getUriWithId("AABBCC", 7, 0), null, null, null);
        assertTrue(devices.moveToFirst());
        long deviceUid = devices.getLong(devices.getColumnIndex("_id"));
        // Two endpoints, ids 1 and 2, go under device 7; each insert must return a row URI.
        for (long id = 1; id <= 2; id++) {
            ContentValues endpoint = new ContentValues();
            endpoint.put("device_uid", deviceUid);
            endpoint.put("endpoint_id", id);
            endpoint.put("error", 0L);
            endpoint.put("name", "Light " + id);
            endpoint.put("first_usage", "light");
            endpoint.put("last_usage", "light");
            endpoint.put("hide", false);
            endpoint.put("isnew", false);
            assertNotNull(provider.insert(caller, TydomEndpointContract.getUriWithEndpoint("AABBCC", 7, 0), endpoint, null));
        }

        // The site-level endpoint URI lists the site's endpoints; exactly two names are expected,
        // checked with contains because row order is not assumed.
        Cursor endpoints = provider.query(caller, TydomEndpointContract.getUri("AABBCC", 0), null, null, null);
        List<String> names = new ArrayList<>();
        while (endpoints.moveToNext()) names.add(endpoints.getString(endpoints.getColumnIndex("name")));
        assertEquals(2, names.size());
        assertTrue(names.contains("Light 1") && names.contains("Light 2"));
    }

    @Test
    public void eachContractUriIsRoutedToItsOwnCode() {
        // Each contract builder is paired with the matcher code it must produce; user 0 and
        // address A1 are used throughout.
        assertEquals(TydomMatcher.SITE, TydomMatcher.match(TydomSiteContract.getUri(0)));
        assertEquals(TydomMatcher.SITE_ADDR, TydomMatcher.match(TydomSiteContract.getUriWithAddress("A1", 0)));
        assertEquals(TydomMatcher.SITE_ADDR_INFO, TydomMatcher.match(TydomSiteContract.getUriWithAddressAndInfo("A1", 0)));
        assertEquals(TydomMatcher.SITE_ADDR_FILES_VERSION, TydomMatcher.match(TydomSiteContract.getUriWithAddressAndFilesVersion("A1", 0)));
        assertEquals(TydomMatcher.SITE_ADDR_SYNCHRO, TydomMatcher.match(TydomContract.TydomSynchroContract.getUri("A1", 0)));
        assertEquals(TydomMatcher.SITE_ADDR_SYNCHRO_INTERNAL, TydomMatcher.match(TydomContract.TydomSynchroContract.getInternalUri("A1", 0)));
        assertEquals(TydomMatcher.SITE_ADDR_REQUEST, TydomMatcher.match(TydomContract.TydomRequestContract.getUri("A1", 0)));
        assertEquals(TydomMatcher.SITE_ADDR_REQUEST_ID, TydomMatcher.match(TydomContract.TydomRequestContract.getUriWithId("A1", 5, 0)));
        assertEquals(TydomMatcher.SITE_ADDR_DEVICE_ID, TydomMatcher.match(TydomDeviceContract.getUriWithId("A1", 7, 0)));
        assertEquals(TydomMatcher.SITE_ADDR_DEVICE_ID_ENDPOINT, TydomMatcher.match(TydomEndpointContract.getUriWithEndpoint("A1", 7, 0)));
        assertEquals(TydomMatcher.SITE_ADDR_DEVICE_ID_ENDPOINT_ID, TydomMatcher.match(TydomEndpointContract.getUriWithEndpointId("A1", 7, 1, 0)));
        assertEquals(TydomMatcher.SITE_ADDR_DEVICE_ID_ENDPOINT_USER_ID, TydomMatcher.match(TydomEndpointContract.getUriWithEndpointUserId("A1", 7, 1, 0)));
        assertEquals(TydomMatcher.SITE_ADDR_ENDPOINT, TydomMatcher.match(TydomEndpointContract.getUri("A1", 0)));
        assertEquals(TydomMatcher.GROUP_ENDPOINT_ID, TydomMatcher.match(TydomContract.TydomGroupEndpointContract.getUriWithGroupEndpointUid("A1", 3, 0)));
        assertEquals(TydomMatcher.ROOM_USER_ID, TydomMatcher.match(TydomContract.TydomRoomContract.getUriWithRoomUserId("A1", 3, 0)));
        assertEquals(TydomMatcher.NOTIFICATION_NEW_ENDPOINTS, TydomMatcher.match(TydomContract.TydomNotificationContract.getUriForNewEndpoints("A1", 0)));
        assertEquals(TydomMatcher.NOTIFICATION_SYNCHRO_ALL, TydomMatcher.match(TydomContract.TydomNotificationContract.getUriForSynchroAll("A1", 0)));
        // The two config URIs are built from resource ids rather than from a site address.
        assertEquals(TydomMatcher.CP_ENDPOINT_CONFIG, TydomMatcher.match(TydomContract.TydomConfigContract.getUriEndpointConfig(R.array.endpoints_params)));
        assertEquals(TydomMatcher.CP_SCENARIO_CONFIG, TydomMatcher.match(TydomContract.TydomConfigContract.getUriScenarioConfig(R.string.SETTINGS_SCENARIOS_DEFAULT_NAME)));
        // A null address must give -1, no match, rather than falling into a site code.
        assertEquals(-1, TydomMatcher.match(TydomSiteContract.getUriWithAddress(null, 0)));
    }

    @Test
    public void signalOnlyUrisNotifyWithoutWritingWhileTableUpdatesNotifyOnlyWhenARowChanged() {
        ContentResolver resolver = app.getContentResolver();
        Uri[] signals = {
                TydomContract.TydomRequestContract.getUri("A1", 0),
                TydomContract.TydomRequestContract.getUriWithId("A1", 5, 0),
                TydomContract.TydomSynchroContract.getInternalUri("A1", 0),
                TydomContract.TydomNotificationContract.getUriForNewEndpoints("A1", 0),
                TydomContract.TydomNotificationContract.getUriForSynchroAll("A1", 0)};
        for (Uri uri : signals) {
            // Cleared before each update so that get(0) is the notification of that update alone.
            shadowOf(resolver).getNotifiedUris().clear();
            // An update with empty values on a signal URI must report one row and notify that
            // exact URI; the URI text is the failure message, so a failure names the URI.
            assertEquals(uri.toString(), 1, resolver.update(uri, new ContentValues(), null, null));
            assertEquals(uri, shadowOf(resolver).getNotifiedUris().get(0).uri);
        }

        shadowOf(resolver).getNotifiedUris().clear();
        ContentValues name = new ContentValues();
        name.put("name", "Nowhere");
        // No site has this address, so zero rows change and nothing may be notified.
        assertEquals(0, resolver.update(TydomSiteContract.getUriWithAddress("NOSITE", 0), name, null, null));
        assertTrue(shadowOf(resolver).getNotifiedUris().isEmpty());
    }

    @Test
    public void aGroupEndpointIsReadBackByItsOwnId() {
        ContentResolver resolver = app.getContentResolver();
        ContentValues link = new ContentValues();
        link.put("group_uid", 12L);
        link.put("endpoint_uid", 34L);
        // Group 12 and endpoint 34 are never created by this test; the link row needs only the two
        // values.
        Uri row = resolver.insert(TydomContract.TydomGroupEndpointContract.getUri("A1", 0), link);
        // Querying the URI that insert returned must find the link's own row, shown by its
        // endpoint_uid of 34.
        Cursor cursor = resolver.query(row, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(34L, cursor.getLong(cursor.getColumnIndex("endpoint_uid")));
        cursor.close();
    }
}
