/*
 * Bundles a storage type id with key provider, key alias and cipher names as read-only fields; the
 * shorter constructors delegate to the full one, filling in "AES" and, for the one-argument form,
 * "BaseKeyProvider" with an empty alias.
 */
package com.telletor.tydom.authdd.secure.storage;

/**
 *
 * Storage Parameters.
 *
 */
public class StorageParameters {

    public final String type;

    public final String keyprovider;

    public final String keyalias;

    public final String cipher;


    public StorageParameters(final String type, final String keyprovider, final String keyalias, final String cipher) {
        this.type = type;
        this.keyprovider = keyprovider;
        this.keyalias = keyalias;
        this.cipher = cipher;
    }

    public StorageParameters(final String type, final String keyprovider, final String keyalias) {
        this(type, keyprovider, keyalias, "AES");
    }

    public StorageParameters(final String type) {
        this(type, "BaseKeyProvider", "", "AES");
    }
}
