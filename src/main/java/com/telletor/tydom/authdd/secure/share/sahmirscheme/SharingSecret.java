package com.telletor.tydom.authdd.secure.share.sahmirscheme;

import com.telletor.tydom.authdd.secure.storage.impl.StaticStorage;

import java.util.Arrays;

/**
 * Requests SharingSecret from Shamir's algorithm.
 */
public final class SharingSecret {

    /**
     * @return Unique key for internal resources encoding.
     */
    public static final String getResourceKey() {
        // Parts are listed 1, 2, 3 because list position becomes the share index, and all three
        // are required.
        return SSSSHelper.combineKey(Arrays.asList(StaticStorage.STATIC_INTERNAL_RESOURCES_KEY_1, StaticStorage.STATIC_INTERNAL_RESOURCES_KEY_2, StaticStorage.STATIC_INTERNAL_RESOURCES_KEY_3));
    }

    /**
     * @return Unique key for user data encoding.
     */
    public static final String getUserKey() {
        // Each getter recombines its parts anew on every call, and nothing is cached.
        return SSSSHelper.combineKey(Arrays.asList(StaticStorage.STATIC_USER_DATA_KEY_1, StaticStorage.STATIC_USER_DATA_KEY_2, StaticStorage.STATIC_USER_DATA_KEY_3));
    }

    /**
     * @return Unique Base IV.
     */
    public static final String getBaseIV() {
        return SSSSHelper.combineKey(Arrays.asList(StaticStorage.STATIC_BASE_IV_1, StaticStorage.STATIC_BASE_IV_2, StaticStorage.STATIC_BASE_IV_3));
    }

    /**
     * @return Unique Base Key.
     */
    public static final String getBaseKey() {
        return SSSSHelper.combineKey(Arrays.asList(StaticStorage.STATIC_BASE_KEY_1, StaticStorage.STATIC_BASE_KEY_2, StaticStorage.STATIC_BASE_KEY_3));
    }

}
