/*
 * Holds three byte arrays for each of four secrets: a base IV, a base key, an internal-resources
 * key and a user-data key. SharingSecret passes each group in the order 1, 2, 3 to
 * SSSSHelper.combineKey, which reads each array as a BigInteger share.
 */
package com.telletor.tydom.authdd.secure.storage.impl;

/**
 * DO NOT PUT ANY REAL DATA HERE.
 * FOR SIMPLE USAGE.
 */
public final class StaticStorage {

    /**
     * combineKey numbers shares by list position starting at 1, so the _1 arrays are always share
     * 1.
     */
    public static final byte[] STATIC_BASE_IV_1 = new byte[]{

    };

    public static final byte[] STATIC_BASE_KEY_1 = new byte[]{

    };

    public static final byte[] STATIC_INTERNAL_RESOURCES_KEY_1 = new byte[]{
            0 // placeholder
    };

    public static final byte[] STATIC_USER_DATA_KEY_1 = new byte[]{
            0 // placeholder
    };

    /**
     * The _2 arrays are passed second and become share 2.
     */
    public static final byte[] STATIC_BASE_IV_2 = new byte[]{

    };

    public static final byte[] STATIC_BASE_KEY_2 = new byte[]{

    };

    public static final byte[] STATIC_INTERNAL_RESOURCES_KEY_2 = new byte[]{
            0 // placeholder
    };

    public static final byte[] STATIC_USER_DATA_KEY_2 = new byte[]{
            0 // placeholder
    };

    /**
     * The _3 arrays are passed third and become share 3; all three shares are needed to combine a
     * secret.
     */
    public static final byte[] STATIC_BASE_IV_3 = new byte[]{

    };

    public static final byte[] STATIC_BASE_KEY_3 = new byte[]{

    };

    public static final byte[] STATIC_INTERNAL_RESOURCES_KEY_3 = new byte[]{
            0 // placeholder
    };

    public static final byte[] STATIC_USER_DATA_KEY_3 = new byte[]{
            0 // placeholder
    };

}
