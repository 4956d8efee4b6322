package com.telletor.tydom.authdd.secure;

import android.content.Context;

import com.telletor.tydom.authdd.secure.cipher.CipherFactory;
import com.telletor.tydom.authdd.secure.cipher.ICipher;
import com.telletor.tydom.authdd.secure.keyprovider.IKeyProvider;
import com.telletor.tydom.authdd.secure.keyprovider.KeyProviderFactory;
import com.telletor.tydom.authdd.secure.storage.ISecureStorage;
import com.telletor.tydom.authdd.secure.storage.SecureStorageTypeFactory;
import com.telletor.tydom.authdd.secure.storage.StorageParameters;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Manage the secure storages classes
 */
public class SecureStorageManager implements ISecureStorageManager {
    /**
     * Both maps are static and shared by every manager instance; all access goes through the
     * VERROU lock.
     */
    private final static HashMap<String, StorageParameters> availableStorageProviders;
    private final static HashMap<String, ISecureStorage> enableStorageProviders;
    private final static Object VERROU = new Object();
    
    private Context context;
    
    public static final String FILE_STORAGE = "File_Storage";
    /** Preference storage */
    public static final String PREFERENCE_STORAGE = "Preference_Storage";
    /** Database storage */
    public static final String DATABASE_STORAGE = "Database_Storage";

    public static final String DEFAULT_KEY_PROVIDER = "Default_Provider";
    public static final String SSS_KEY_PROVIDER = "SSS_Provider";
    public static final String ANDROID_KEYSTORE_KEY_PROVIDER = "Android_Keystore_Provider";

    static {
        availableStorageProviders = new HashMap<String, StorageParameters>();
        // The SecurePreferences provider is registered when the class loads, before any
        // addSecureStorage call.
        availableStorageProviders.put("SecurePreferences", new StorageParameters("PREFERENCE", "BaseKeyProvider", "", "AES"));

        enableStorageProviders = new HashMap<String, ISecureStorage>();
    }
    
    public SecureStorageManager(final Context context) {
        this.context = context;
    }
    
    /**
     * Add secure storage provider configurated with {@param name} provider
     * @param name
     * @param storageType
     * @param keyprovider
     * @param keyalias
     */
    public static final void addSecureStorage(final String name, final String storageType, final String keyprovider, final String keyalias) {
        SecureStorageManager.addSecureStorage(name, storageType, keyprovider, keyalias, null);
    }

    /**
     * Add secure storage provider configurated with {@param name} provider
     * @param name
     *            The secure storage provider name
     * @param storageType
     *            The secure storage type
     * @param keyprovider
     *            The keyprovider name
     * @param keyalias
     *            The keyalias to get, generate or used
     * @param cipherName
     *            The cipher algorithm used. Can be null
     */
    public static final void addSecureStorage(final String name, final String storageType, final String keyprovider, final String keyalias, final String cipherName) {
        StorageParameters parameters = new StorageParameters(storageType, keyprovider, keyalias, cipherName);
        synchronized (VERROU) {
            // First registration of a name wins; a later call with the same name is ignored.
            if (!availableStorageProviders.containsKey(name)) {
                availableStorageProviders.put(name, parameters);
            }
        }
    }
    
    /**
     * Register the opened secure storage
     * @param name The named secure storage
     * @param secureStorage The secure storage used
     */
    public static final void registerSecureStorage(final String name, final ISecureStorage secureStorage) {
        synchronized (VERROU) {
            // An already registered name keeps its first storage instance.
            if (!enableStorageProviders.containsKey(name)) {
                enableStorageProviders.put(name, secureStorage);
            }
        }
    }

    /**
     * Unregister the closed secure storage
     * @param secureStorage The secure storage used
     */
    public static final void unregisterSecureStorage(final ISecureStorage secureStorage) {
        synchronized (VERROU) {
            // Removes only the first entry whose value equals the storage; the containsValue check
            // skips the scan when it is absent.
            if (enableStorageProviders.containsValue(secureStorage)) {
                Object keyToRemove = null;
                for (Map.Entry<String, ISecureStorage> entry : enableStorageProviders.entrySet()) {
                    if(entry.getValue().equals(secureStorage)) {
                        keyToRemove = entry.getKey();
                        break;
                    }
                }
                if(keyToRemove != null) {
                    enableStorageProviders.remove(keyToRemove);
                }
            }
        }
    }
    
    /**
     * Get a {@link ISecureStorageManager} instance to control secure storage providers
     * @return The {@link ISecureStorageManager} instance.
     */
    public static final ISecureStorageManager getInstance(final Context context) {
        // A new manager each time; the registries are static, so all instances see the same
        // storages.
        return new SecureStorageManager(context);
    }

    /**
     * Get the open storage with {@param name} secure storage provider
     * @param name The secure storage provider
     * @return {@link ISecureStorage} specifying secure storage provider
     */
    @Override
    final public ISecureStorage openSecureStorage(final String name) {
        ISecureStorage secureStorage = null;
        synchronized (VERROU) {
            // 1)Check as to whether storage provider 'name' is available
            if (!availableStorageProviders.containsKey(name)) {
                throw new IllegalArgumentException("Storage providers doesn't contains '" + name + "' provider.");
            }
            if (enableStorageProviders.containsKey(name)) {
                // An already open storage is returned as is, together with the Context of the
                // manager that first opened it.
                secureStorage = enableStorageProviders.get(name);
            }
            else {
                StorageParameters storageConfig = availableStorageProviders.get(name);

                // Creation stays under the lock so two threads cannot build and open the same
                // storage twice.
                try {
                    Class<? extends ISecureStorage> storageType = SecureStorageTypeFactory.getStorageType(storageConfig.type);
                    // The storage class must declare a public constructor taking (Context, String,
                    // ICipher).
                    Constructor<? extends ISecureStorage> secureStorageProviderClass = storageType.getConstructor(Context.class, String.class, ICipher.class);
                    IKeyProvider keyprovider = KeyProviderFactory.getKeyProvider(storageConfig.keyprovider);
                    ICipher cipher = CipherFactory.getCipher(storageConfig.cipher, keyprovider, storageConfig.keyalias);
                    secureStorage = secureStorageProviderClass.newInstance(this.context, name, cipher);

                    if (secureStorage != null) {
                        secureStorage.open();
                        SecureStorageManager.registerSecureStorage(name, secureStorage);
                    }
                }
                catch (InstantiationException e) {
                    // All reflective failures are rethrown unchecked with the provider name.
                    throw new UnsupportedOperationException("New instance of Provider '" + name + "' has cause an exception.", e);
                }
                catch (IllegalAccessException e) {
                    throw new UnsupportedOperationException("New instance of Provider '" + name + "' has cause an exception.", e);
                }
                catch (NoSuchMethodException e) {
                    throw new UnsupportedOperationException("New instance of Provider '" + name + "' has cause an exception.", e);
                }
                catch (InvocationTargetException e) {
                    throw new UnsupportedOperationException("New instance of Provider '" + name + "' has cause an exception.", e);
                }
            }
        }
        return secureStorage;
    }

    @Override
    final public void closeSecureStorage(final ISecureStorage secureStorage) {
        if(secureStorage != null) {
            // Closing also drops it from the registry, so the next openSecureStorage with that
            // name builds a new instance.
            secureStorage.close();
            SecureStorageManager.unregisterSecureStorage(secureStorage);
        }
    }

    @Override
    final public ISecureStorage openDefaultSecureStorage() {
        return null;
    }

    /**
     * Protect the {@param data} with cryptographic data
     * @param data
     * @return {@link SecureData} the data ciphered
     */
    @Override
    final public SecureData protectData(final byte[] data) {
        // Get the Key provider and the cipher algorithm
        final IKeyProvider keyprovider = KeyProviderFactory.getKeyProvider("BaseKeyProvider");
        // Uses a fixed key provider and cipher, independent of any registered storage
        // configuration.
        final ICipher cipher = CipherFactory.getCipher("AES", keyprovider, "");
        return new SecureData(cipher, data);
    }

    /**
     * Protect the {@param data} as string with cryptographic data
     * @param data
     * @return {@link SecureString} the string ciphered
     * @throws UnsupportedEncodingException 
     */
    @Override
    final public SecureString protectString(final String data) throws UnsupportedEncodingException {
        // Get the Key provider and the cipher algorithm
        final IKeyProvider keyprovider = KeyProviderFactory.getKeyProvider("BaseKeyProvider");
        final ICipher cipher = CipherFactory.getCipher("AES", keyprovider, "");
        return new SecureString(cipher, data);
    }

    /**
     * Clear the old {@param data} with the old algorithm
     * @param data
     * @return the old data clear
     */
    final static public String getOldUserDataCleared(final String data) {
        // Get the Key provider and the cipher algorithm
        final IKeyProvider keyprovider = KeyProviderFactory.getKeyProvider("BaseKeyProvider");
        // Decodes with the alias_base_key alias; on a Base64 or encoding error the result is an
        // empty string, the same as for an empty clear value.
        final ICipher cipher = CipherFactory.getCipher("AES", keyprovider, "alias_base_key");

        String clearString = "";
        try {
            final SecureString clearData = new SecureString(cipher);
            clearData.fromEncodedString(data);
            clearString = clearData.toClearString();
        }
        catch (UnsupportedEncodingException e) {
        }
        catch (IllegalArgumentException e) {
        }
        return clearString;
    }

    /**
     * Clear the {@param data} with the current algorithm
     * @param data
     * @return the clear data
     */
    final static public String getUserDataCleared(final String data) {
        // Get the Key provider and the cipher algorithm
        final IKeyProvider keyprovider = KeyProviderFactory.getKeyProvider("BaseKeyProvider");
        // Uses the same alias as getEncryptedUserData, so the two form a round trip.
        final ICipher cipher = CipherFactory.getCipher("AES", keyprovider, "alias_user_data_key");

        String clearString = "";
        try {
            final SecureString clearData = new SecureString(cipher);
            clearData.fromEncodedString(data);
            clearString = clearData.toClearString();
        }
        catch (UnsupportedEncodingException e) {
        }
        catch (IllegalArgumentException e) {
        }
        return clearString;
    }

    /**
     * Encrypt the {@param data} with the cryptographic data
     * @param data
     * @return the ciphered data
     */
    final static public String getEncryptedUserData(final String data) {
        // Get the Key provider and the cipher algorithm
        final IKeyProvider keyprovider = KeyProviderFactory.getKeyProvider("BaseKeyProvider");
        final ICipher cipher = CipherFactory.getCipher("AES", keyprovider, "alias_user_data_key");

        // Stays empty if UTF-8 encoding fails.
        String encryptedString = "";
        try {
            final SecureString clearData = new SecureString(cipher, data);
            encryptedString = clearData.toString();
        }
        catch (UnsupportedEncodingException e) {
        }
        return encryptedString;
    }

    /**
     * Clear the {@param data} with the current algorithm
     * @param data
     * @return the clear data
     */
    final static public String getInternalDataCleared(final String data) {
        // Get the Key provider and the cipher algorithm
        final IKeyProvider keyprovider = KeyProviderFactory.getKeyProvider("BaseKeyProvider");
        // Uses the same alias as getEncryptedInternalData, so the two form a round trip.
        final ICipher cipher = CipherFactory.getCipher("AES", keyprovider, "alias_internal_resources_key");

        String clearString = "";
        try {
            final SecureString clearData = new SecureString(cipher);
            clearData.fromEncodedString(data);
            clearString = clearData.toClearString();
        } catch (UnsupportedEncodingException e) {}
        catch (IllegalArgumentException e) {
        }
        return clearString;
    }

    /**
     * Encrypt the {@param data} with the cryptographic data
     * @param data
     * @return the ciphered data
     */
    final static public String getEncryptedInternalData(final String data) {
        // Get the Key provider and the cipher algorithm
        final IKeyProvider keyprovider = KeyProviderFactory.getKeyProvider("BaseKeyProvider");
        // Ciphered with the alias_internal_resources_key alias; only getInternalDataCleared reads
        // this back.
        final ICipher cipher = CipherFactory.getCipher("AES", keyprovider, "alias_internal_resources_key");

        String encryptedString = "";
        try {
            final SecureString clearData = new SecureString(cipher, data);
            encryptedString = clearData.toString();
        }
        catch (UnsupportedEncodingException e) {
        }
        return encryptedString;
    }
}
