/*
 * Checks secure storage from two sides. A site whose stored password cannot be deciphered still
 * reaches the gateway and answers its digest challenge, and the splash then sends the user to the
 * login screen with the connection error flag. The static helpers of SecureStorageManager and a
 * string protected through it give the results each test asserts. A SharedPreferencesSecureStorage
 * over an AES cipher is checked for chained puts, absent keys and deletion.
 */
package com.telletor.tydom.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telletor.tydom.app.SplashActivity;
import com.telletor.tydom.app.connexion.ConnectTydomActivity;
import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.authdd.secure.SecureString;
import com.telletor.tydom.authdd.secure.cipher.CipherFactory;
import com.telletor.tydom.authdd.secure.keyprovider.KeyProviderFactory;
import com.telletor.tydom.authdd.secure.storage.impl.SharedPreferencesSecureStorage;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.site.GatewayRig;

import gateway.GatewayStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The secure storage with the keys as this tree holds them (StaticStorage left as given): nothing stored
 * ciphered can be read back, and user data cannot be ciphered.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {

    /** A value as a build with the real keys would have stored it. */
    private static final String STORED = "q83vEjRWeJCrze8SNFZ4kA";

    /**
     * A site whose stored password value cannot be deciphered leads the splash to the login screen
     * with the connection error, after a real digest exchange with the gateway.
     */
    @Test
    public void aStoredSitePasswordThatCannotBeDecipheredEndsOnTheLoginScreenWithTheConnectionError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String id = GatewayRig.identifier();
        // The gateway is started with its own password and must be stopped in the finally block,
        // whatever the test's result.
        GatewayStandIn gateway = GatewayRig.start(id, "secret12");
        try {
            // STORED goes in where the site's password is kept.
            new SiteManager(app.getContentResolver()).createSite(id, 0, STORED, "Home", true, 0d, 0d, true, true);
            app.getSharedPreferences("SharedPreferencesItydom", 0).edit().putString("CGUVersion", "1.0").commit();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // setup() does not give the activity window focus, so it is given here by hand.
            splash.onWindowFocusChanged(true);
            final Intent[] next = new Intent[1];
            // The one-slot array lets the lambda store the intent it found, since a lambda can
            // only capture effectively final locals; the wait gives up after 60000 ms.
            assertTrue(GatewayRig.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 60000));
            assertEquals(ConnectTydomActivity.class.getName(), next[0].getComponent().getClassName());
            // The extra defaults to false, so it must have been set to true.
            assertTrue(next[0].getBooleanExtra("EXTRA_DISPLAY_CONNECTION_ERROR", false));
            // the app did reach the gateway and answered its challenge, with the wrong password
            boolean digest = false;
            // Any request received by the gateway that carries a digest authorization header
            // counts.
            for (String r : gateway.received()) digest |= r.contains("authorization=Digest");
            assertTrue(digest);
        } finally {
            GatewayRig.stop(gateway);
        }
    }

    /**
     * getEncryptedUserData throws IllegalArgumentException, and the three clearing helpers, like a
     * string protected through the manager, give empty text.
     */
    @Test
    public void cipheringUserDataFailsAndDecipheringGivesEmptyText() throws Exception {
        // The test passes only if the call throws IllegalArgumentException; a normal return
        // reaches fail().
        try {
            SecureStorageManager.getEncryptedUserData("1234");
            fail("the user-data key is empty");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("", SecureStorageManager.getUserDataCleared(STORED));
        assertEquals("", SecureStorageManager.getInternalDataCleared(STORED));
        assertEquals("", SecureStorageManager.getOldUserDataCleared(STORED));
        // the base key is no AES key: protecting gives an empty cipher text, read back as empty
        SecureString secure = new SecureStorageManager(RuntimeEnvironment.getApplication()).protectString("1234");
        assertEquals("", secure.toString());
        assertEquals("", secure.toClearString());
    }

    /**
     * Each call builds a new storage over the same preferences file named secure, so tests in one
     * run share what earlier calls stored there.
     */
    private static SharedPreferencesSecureStorage storage(Application app) {
        return new SharedPreferencesSecureStorage(app, "secure", CipherFactory.getCipher("AES", KeyProviderFactory.getKeyProvider("BaseKeyProvider"), ""));
    }

    @Test
    public void putsChainedOnOneEditorAreAllStoredEncoded() {
        Application app = RuntimeEnvironment.getApplication();
        // Both puts go through the one editor returned by edit() and are committed together by a
        // single commit().
        storage(app).edit().putString("first", "1234").putString("second", "1234").commit();
        SharedPreferences stored = app.getSharedPreferences("secure", 0);
        // Reads the raw stored values from the preferences file itself, so the comparison is
        // between what was written, not deciphered text.
        assertEquals(stored.getString("first", null), stored.getString("second", null));
    }

    @Test
    public void readingAnAbsentKeyGivesTheDefault() {
        SharedPreferencesSecureStorage storage = storage(RuntimeEnvironment.getApplication());
        assertNull(storage.get("none"));
        assertEquals(0, storage.getInt("none", 0));
        assertTrue(storage.getBoolean("none", true));
    }

    @Test
    public void deleteRemovesTheKey() {
        SharedPreferencesSecureStorage storage = storage(RuntimeEnvironment.getApplication());
        storage.put("key", "1234");
        storage.delete("key");
        // containsKey reports false once the key is deleted.
        assertFalse(storage.containsKey("key"));
    }
}
