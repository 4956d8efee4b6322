/*
 * Keeps a static registry of IKeyProvider classes by name, seeded with BaseKeyProvider, and builds
 * a new instance on each request through the class's public no-argument constructor. An unknown
 * name yields null.
 */
package com.telletor.tydom.authdd.secure.keyprovider;

import com.telletor.tydom.authdd.secure.keyprovider.impl.BaseKeyProvider;

import java.util.HashMap;
import java.util.Map;

public class KeyProviderFactory {

    private static final Map<String, Class<? extends IKeyProvider>> keyProviders = new HashMap<>();

    private static final Object VERROU = new Object();

    static {
        addKeyProvider("BaseKeyProvider", BaseKeyProvider.class);
    }

    /**
     * Unlike CipherFactory.addCipherEngine, a second registration under the same name replaces the
     * earlier class.
     */
    public static final void addKeyProvider(String keyProvider, Class<? extends IKeyProvider> keyProviderClass){
        synchronized (VERROU){
            keyProviders.put(keyProvider, keyProviderClass);
        }
    }

    public static final IKeyProvider getDefaultKeyProvider(){
        if(keyProviders.keySet().size() > 0){
            // Takes the first key in HashMap iteration order; with only the seed entry registered,
            // that is BaseKeyProvider.
            return getKeyProvider((String) keyProviders.keySet().toArray()[0]);
        } else {
            throw new UnsupportedOperationException("No Key provider available.");
        }
    }

    public static final IKeyProvider getKeyProvider(String keyProvider){
        Class<? extends IKeyProvider> keyProviderClass = null;
        synchronized (VERROU){
            if(keyProviders.containsKey(keyProvider)){
                keyProviderClass = keyProviders.get(keyProvider);
            }
        }
        if(keyProviderClass == null){
            return null;
        }
        try {
            // A class lacking a public no-argument constructor fails here, and the failure
            // surfaces as UnsupportedOperationException.
            return keyProviderClass.newInstance();
        } catch (InstantiationException e) {
            throw new UnsupportedOperationException("Key provider intanciation '"+ keyProvider +"' has cause an exception", e);
        } catch (IllegalAccessException e) {
            throw new UnsupportedOperationException("Key provider intanciation '"+ keyProvider +"' has cause an exception", e);
        }
    }
}
