package com.telletor.tydom.app;

import android.app.Activity;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.support.annotation.RequiresApi;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles the keystore and the app
 * preferences to store the passwords.<br/>
 * It is composed by two behaviors :<br/>
 * <ul>
 *   <li>On Android JellyBean MR2 and above, use Android KeyStore</li>
 *          <ul>
 *             <li>Manage Keystore containing encryption/decryption key for each unique ID.</li>
 *             <li>Encrypt passwords from App with the key of their ID.</li>
 *          </ul>
 *   <li>For Android Versions before JellyBean MR2, use :</li>
 *          <ul>
 *             <li>store app passwords directly inside app preferences.</li>
 *          </ul>
 * </ul>
 */
public class SecretManager {
    /** Default logger*/
    private final Logger log = LoggerFactory.getLogger(SecretManager.class);

    /**
     * Unique instance of this class
     */
    private static SecretManager instance;

    /**
     * Android java keystore string identifier
     */
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * Cipher provider string identifier
     */
    private static final String CIPHER_PROVIDER = "AndroidOpenSSL";
    /**
     * Cipher method string identifier
     */
    private static final String CIPHER_TYPE = "RSA/ECB/PKCS1Padding";

    /**
     * Keystore instance.<br>
     * Null if it could not be obtained.
     */
    private KeyStore keyStore;

    /**
     * Main activity instance.
     */
    private final Activity activity;

    /**
     * Access to singleton instance of Secret Manager.<br>
     * If first access, instantiate without activity reference.<br>
     * @return Instance of Secret Manager.
     */
    public static SecretManager getInstance() {
        // The first call fixes the instance. If this no-argument form runs first, the instance
        // holds a null activity for the rest of the process.
        if (instance == null) {
            instance = new SecretManager();
        }
        return instance;
    }

    /**
     * Access to singleton instance of Secret Manager.<br>
     * If first access, instantiate with the activity reference.<br>
     * Use this method to access secret manager otherwise
     * secured storage won't be available.
     * @return Instance of Secret Manager.
     */
    public static SecretManager getInstance(Activity activity) {
        // The activity is used only on the first call. If getInstance() already ran, the argument
        // is ignored and the instance built without an activity is returned.
        if (instance == null) {
            instance = new SecretManager(activity);
        }
        return instance;
    }

    /**
     * Private constructor  access, done through static method getInstance().<br>
     * To be used if activity is unavailable.
     */
    private SecretManager() {
        // With a null activity the keystore still loads. The preference storage used below API 18
        // and the key pair spec builder both receive this null activity.
        this(null);
    }

    /**
     * To be used when the main activity is available.
     */
    public SecretManager(Activity activity) {
        this.activity = activity;

        try {
            // Initialization of keystore, independent of "CreateOrUpdate" method.
            keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // AndroidKeyStore must be loaded before any other call and takes no stream or
            // password. If getInstance throws, keyStore stays null and every later keystore call
            // ends in its own catch block.
            keyStore.load(null);
        } catch (Exception e) {
            // Keep going without keystore.
        }

        // Initialize aliases list
        refreshKeys();

    }

    /**
     * Add new password depending on the Android version.<br/>
     * Encryption with the keystore, or storage inside app preferences.<br/>
     * @param alias Unique identifier to the storage location.
     * @param password Password to be stored in the secured storage.
     * @throws IllegalStateException if the password could not be encrypted and stored.
     */
    public void savePassword(String alias, String password) {
        // Android version >= 4.3 : Use default keystore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // From API 18 each alias gets its own RSA key pair in the Android keystore.
            createNewKeysJB(alias, password);
        }
        // Android version < 4.3 : Store password directly in App preferences.
        else {
            // Below API 18 the password is written as given, with the alias as the preference key.
            PreferenceConnector.writeString(activity, alias, password);
        }
    }

    /**
     * Retrieve password used to log as a site.<br/>
     * Decryption if needed, from the appropriate storage container.<br/>
     * @param alias Unique identifier to the storage location.
     * @return Password obtained saved in the secured storage.
     */
    public String getPassword(String alias) {
        // Android version >= 4.3 : Use default keystore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return decryptString(alias);
        }
        // Android version < 4.3 : Get password from App preferences directly.
        else {
            // A missing alias gives "". decryptString also returns "" on any failure, so callers
            // cannot tell the two cases apart.
            return PreferenceConnector.readString(activity, alias, "");
        }
    }

    // Check alias, then encrypt
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void createOrUpdateKeysJB(String alias, String password) {

        try {
            keyStore.containsAlias(alias);
        } catch (Exception e) {
            log.error(e.getMessage());
        }

        refreshKeys();

        encryptString(alias, password);
    }

    // Create key pair for alias if missing, then encrypt
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void createNewKeysJB(String alias, String password) {

        try {
            // A pair is generated only when the alias is absent. Saving again under the same alias
            // reuses the existing key.
            if (!keyStore.containsAlias(alias)) {

                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The certificate is valid from now until one year later. The serial number is 1
                // for every alias.
                end.add(Calendar.YEAR, 1);

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(activity)
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();

                // Generating through the AndroidKeyStore provider stores the pair under the alias
                // set in the spec. That is why the returned KeyPair is not kept.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
                generator.initialize(spec);

                generator.generateKeyPair();
            }

        } catch (Exception e) {
            log.error(e.getMessage());
        }

        // Refreshing here puts a newly generated alias into keyAliases.
        refreshKeys();

        encryptString(alias, password);
    }

    private void deleteKey(String alias) {
        try {
            // Only KeyStoreException is caught. The alias list is refreshed only when the delete
            // succeeds.
            keyStore.deleteEntry(alias);
            refreshKeys();
        } catch (KeyStoreException e) {
            log.error(e.getMessage());
        }
    }

    private void refreshKeys() {
            // The list is replaced before reading, so a failed read leaves it empty rather than
            // stale.
            keyAliases = new ArrayList<>();

        try {
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                keyAliases.add(aliases.nextElement());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Snapshot of the keystore aliases, rebuilt by every refreshKeys call.
     */
    private List<String> keyAliases;

    private Cipher getCipher() {
        try {
            // Below API 23 the OpenSSL provider is used; from API 23 on, the keystore's workaround
            // provider is used. Any failure becomes an unchecked RuntimeException, which the
            // callers' catch (Exception) blocks handle.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return Cipher.getInstance(CIPHER_TYPE, CIPHER_PROVIDER);
            } else {
                return Cipher.getInstance(CIPHER_TYPE, "AndroidKeyStoreBCWorkaround");
            }
        } catch (Exception e) {
            throw new RuntimeException("getCipher: Failed to get an instance of Cipher", e);
        }
    }

    // Encrypt
    private void encryptString(String alias, String initialText) {

        try {
            // A missing alias, or an entry that is not a private key entry, throws here; the
            // error is logged and rethrown, so savePassword does not return normally.
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

            PublicKey publicKey = entry.getCertificate().getPublicKey();

            Cipher inCipher = getCipher();
            inCipher.init(Cipher.ENCRYPT_MODE, publicKey);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(
                    outputStream, inCipher);
            // RSA with PKCS#1 v1.5 padding limits the input to the key size minus 11 bytes. For
            // example, a 2048-bit key gives 256 - 11 = 245 UTF-8 bytes.
            cipherOutputStream.write(initialText.getBytes("UTF-8"));
            // close() runs the final cipher step. The output stream holds nothing until then.
            cipherOutputStream.close();

            PreferenceConnector.writeString(activity, alias,
                    Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            log.error(e.getMessage());
            throw new IllegalStateException("Could not store password for alias " + alias, e);
        }
    }

    private String decryptString(String alias) {

        // Refresh first so keyAliases matches the keystore before reading.
        refreshKeys();

        try {
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);

            Cipher output = getCipher();
            output.init(Cipher.DECRYPT_MODE, privateKey);

            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(
                            PreferenceConnector.readString(activity, alias, ""), Base64.DEFAULT)),
                    output);
            // The size of the output is not known in advance, so bytes are read one at a time into
            // a list and copied to an array afterwards.
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte = cipherInputStream.read();
            while (nextByte != -1) {
                values.add((byte) nextByte);
                nextByte = cipherInputStream.read();
            }

            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = values.get(i).byteValue();
            }

            // Decoded as UTF-8, matching the encoding used in encryptString.
            return new String(bytes, 0, bytes.length, "UTF-8");
        } catch (Exception e) {
            log.error(e.getMessage());
            return "";
        }
    }
}
