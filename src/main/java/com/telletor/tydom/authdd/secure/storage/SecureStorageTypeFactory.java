package com.telletor.tydom.authdd.secure.storage;

import com.telletor.tydom.authdd.secure.storage.impl.SharedPreferencesSecureStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * ISecureStorage Factory Class.
 */
public class SecureStorageTypeFactory {

    /**
     * Maps a storage identifier to its class. Registering an existing identifier replaces its
     * class.
     */
    private static final Map<String, Class<? extends ISecureStorage>> storageType = new HashMap<String, Class<? extends ISecureStorage>>();

    private static final Object VERROU = new Object();

    // Registers the default SharedPreferences storage type.
    static {
        // Runs at class load, so the map holds at least this entry before any lookup. Nothing
        // shown removes entries.
        addStorageType("PREFERENCE", SharedPreferencesSecureStorage.class);
    }

    /**
     * Allows to register new Storage Type.
     *
     * @param providerIdentifier Id.
     * @param storageTypeClass   Class.
     */
    public static final void addStorageType(final String providerIdentifier, final Class<? extends ISecureStorage> storageTypeClass) {
        synchronized (VERROU) {
            storageType.put(providerIdentifier, storageTypeClass);
        }
    }

    /**
     * @return default Storage Type
     */
    public static final Class<? extends ISecureStorage> getDefaultStorageType() {
        if (storageType.keySet().size() > 0) {
            // HashMap iteration order is unspecified. With several types registered, the default
            // is whichever key iterates first, not necessarily the first registered.
            return getStorageType((String) storageType.keySet().toArray()[0]);
        } else {
            throw new UnsupportedOperationException("No Key provider available.");
        }
    }

    /**
     * Allows to find a Storage Type from its Id.
     *
     * @param id Id to search.
     * @return Registered object with its Id or null.
     */
    public static final Class<? extends ISecureStorage> getStorageType(final String id) {
        synchronized (VERROU) {
            if (storageType.containsKey(id)) {
                return storageType.get(id);
            } else {
                // Unknown identifiers give null rather than an exception.
                return null;
            }
        }
    }

}
