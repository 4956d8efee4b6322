/*
 * Keeps a static registry that maps engine names to ICipher classes, and builds a new instance by
 * reflection on each request. The registry starts with "AES" mapped to AESCipher and grows through
 * addCipherEngine. The getters read it under the shared lock object and then instantiate outside
 * the lock. getCipher(engine) calls the class's public no-argument constructor, while the
 * three-argument overload calls a (IKeyProvider, String) constructor so the cipher takes its key
 * from a provider. An unknown name yields null, not an exception.
 */
package com.telletor.tydom.authdd.secure.cipher;

import com.telletor.tydom.authdd.secure.cipher.impl.AESCipher;
import com.telletor.tydom.authdd.secure.keyprovider.IKeyProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * La factory de fournisseur de méthode de chiffrement
 */
public final class CipherFactory {
    /**
     * A HashMap, so iteration order is not registration order, and getDefaultCipher relies on that
     * iteration order.
     */
    private static final Map<String, Class<? extends ICipher>> cipherEngines = new HashMap<>();
    private static Object VERROU = new Object();
    // Zone d'ajout des cipher engine par défaut disponibles.
    static {
        cipherEngines.put("AES", AESCipher.class);
    }

    /**
     * The first registration for a name wins, so registering "AES" again is silently ignored and
     * the built-in engine cannot be replaced.
     */
    public final static void addCipherEngine(String engine, Class<? extends ICipher> cipher){
        synchronized (VERROU) {
            if (!cipherEngines.containsKey(engine)) {
                cipherEngines.put(engine, cipher);
            }
        }
    }

    public final static ICipher getDefaultCipher(){
        if(cipherEngines.keySet().size() > 0){
            // Takes whichever key HashMap iteration returns first; with only "AES" registered,
            // that is AES.
            return getCipher((String) cipherEngines.keySet().toArray()[0]);
        } else {
            throw new UnsupportedOperationException("No Cipher engines available.");
        }
    }

    public final static ICipher getCipher(String engine){
        Class<? extends ICipher> cipherClass = null;
        synchronized (VERROU){
            if(cipherEngines.containsKey(engine)){
                cipherClass = cipherEngines.get(engine);
            }
        }

        if(cipherClass == null){
            return null;
        }
        try {
            return cipherClass.newInstance();
        } catch (InstantiationException e) {
            throw new UnsupportedOperationException("Cipher engine instanciation '"+ engine +"' has cause an exception", e);
        } catch (IllegalAccessException e) {
            throw new UnsupportedOperationException("Cipher engine instanciation '"+ engine +"' has cause an exception", e);
        }
    }

    public final static ICipher getCipher(String engine, IKeyProvider keyProvider, String keyAlias) {
        Class<? extends ICipher> cipherClass = null;
        synchronized (VERROU) {
            if (cipherEngines.containsKey(engine)) {
                cipherClass = cipherEngines.get(engine);
            }
        }

        if (cipherClass == null) {
            return null;
        }
        try {
            // Looks up the public (IKeyProvider, String) constructor by reflection. A class
            // without one fails with NoSuchMethodException, and an exception thrown inside the
            // constructor arrives as InvocationTargetException; both are rewrapped below.
            return cipherClass.getConstructor(IKeyProvider.class, String.class).newInstance(keyProvider, keyAlias);
        } catch (InstantiationException e) {
            throw new UnsupportedOperationException("Cipher engine '"+ engine +"' has cause an exception", e);
        } catch (IllegalAccessException e) {
            throw new UnsupportedOperationException("Cipher engine '"+ engine +"' has cause an exception", e);
        } catch (NoSuchMethodException e) {
            throw new UnsupportedOperationException("Cipher engine '"+ engine +"' has cause an exception", e);
        } catch (InvocationTargetException e) {
            throw new UnsupportedOperationException("Cipher engine '"+ engine +"' has cause an exception", e);
        }
    }
}
