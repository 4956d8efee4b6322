/*
 * Serves keys from a fixed in-memory table that is filled once when the class loads. The table
 * maps three public alias constants to Base64 key strings, two of them obtained from
 * SharingSecret. getKey decodes the string for an alias, while generateKey and forgetKey change
 * nothing, so the set of keys stays fixed.
 */
package com.telletor.tydom.authdd.secure.keyprovider.impl;

import android.util.Base64;

import com.telletor.tydom.authdd.secure.keyprovider.IKeyProvider;
import com.telletor.tydom.authdd.secure.share.sahmirscheme.SharingSecret;

import java.util.HashMap;
import java.util.Map;

public class BaseKeyProvider implements IKeyProvider {

    public static final String ALIAS_INTERNAL_RESOURCES_KEY = "alias_internal_resources_key";
    public static final String ALIAS_USER_DATA_KEY = "alias_user_data_key";
    public static final String ALIAS_BASE_KEY = "alias_base_key";


    private static final String STATIC_BASE_KEY = "BASE_KEY_PLACEHOLDER";
    private static final Map<String, String> aliasKeyMap = new HashMap<>();

    static {
        // The table is filled during class initialization, so an exception from SharingSecret here
        // makes each later use of the class fail.
        aliasKeyMap.put(ALIAS_BASE_KEY,STATIC_BASE_KEY);
        aliasKeyMap.put(ALIAS_INTERNAL_RESOURCES_KEY, SharingSecret.getResourceKey());
        aliasKeyMap.put(ALIAS_USER_DATA_KEY, SharingSecret.getUserKey());
    }

    @Override
    public byte[] getKey(String keyAlias) {
        String base64Key = null;
        try{
            base64Key = aliasKeyMap.get(keyAlias);
        } catch (Exception e){}
        // Alias inconnu : repli sur la clef de base
        return Base64.decode((base64Key!=null)?base64Key:STATIC_BASE_KEY, Base64.NO_PADDING);
    }

    @Override
    public void forgetKey(String keyAlias) {

    }

    @Override
    public void generateKey(String keyAlias) {

    }
}
