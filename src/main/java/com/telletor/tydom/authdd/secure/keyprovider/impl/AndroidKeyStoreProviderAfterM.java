/*
 * Keeps AES keys directly in the AndroidKeyStore, using the caller's alias as the keystore alias,
 * with no preference file and no wrapping key. getKey creates a key on the first request for an
 * alias and then reads the secret entry back. generateKey fixes the key's purposes, block mode and
 * padding at creation, and forgetKey deletes the entry. Each method loads its own KeyStore
 * instance and rethrows checked exceptions as UnsupportedOperationException.
 */
package com.telletor.tydom.authdd.secure.keyprovider.impl;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;

import com.telletor.tydom.authdd.secure.keyprovider.IKeyProvider;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;

/**
 * Classe de fournisseur de clef via le keystore android à partir de l'API 23 (M)
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class AndroidKeyStoreProviderAfterM implements IKeyProvider {
    @Override
    public byte[] getKey(String keyAlias) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // Loading with null is required before any AndroidKeyStore query.
            keyStore.load(null);
            if (!keyStore.isKeyEntry(keyAlias)){
                generateKey(keyAlias);
            }
            // The cast requires the alias to hold a secret key entry.
            KeyStore.SecretKeyEntry keyEntry = (KeyStore.SecretKeyEntry)keyStore.getEntry(keyAlias, null);
            return keyEntry.getSecretKey().getEncoded();
        } catch (KeyStoreException e) {
            throw new UnsupportedOperationException("Android KeyStore has cause a exception",e );
        } catch (CertificateException e) {
            throw new UnsupportedOperationException("Android KeyStore has cause a exception",e );
        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedOperationException("Android KeyStore has cause a exception",e );
        } catch (IOException e) {
            throw new UnsupportedOperationException("Android KeyStore has cause a exception",e );
        } catch (UnrecoverableEntryException e) {
            throw new UnsupportedOperationException("Android KeyStore has cause a exception",e );
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void generateKey(String keyAlias) {
        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance("AES" , "AndroidKeyStore");

            // The purposes form a bit mask, so the one key is allowed for both encryption and
            // decryption.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.
                    Builder(keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
            // Any Cipher using this key must match these choices: AES in CBC mode with PKCS7
            // padding, which the JCA names PKCS5Padding for AES. Other modes or paddings are
            // refused at init.
            builder.setKeySize(256).
                    setBlockModes(KeyProperties.BLOCK_MODE_CBC).
                    setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            keyGenerator.init(builder.build(), new SecureRandom());

            // The keystore stores the key under keyAlias; the returned SecretKey is not kept,
            // since getKey reads it back.
            keyGenerator.generateKey();

        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedOperationException("Android KeyStore has cause a exception",e );
        } catch (NoSuchProviderException e) {
            throw new UnsupportedOperationException("Android KeyStore has cause a exception",e );
        } catch (InvalidAlgorithmParameterException e) {
            throw new UnsupportedOperationException("Android KeyStore has cause a exception",e );
        }
    }

    @Override
    public void forgetKey(String keyAlias) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // Deleting only when the entry exists makes forgetting an unknown alias a no-op
            // instead of an error.
            if (keyStore.isKeyEntry(keyAlias)){
                keyStore.deleteEntry(keyAlias);
            }
        } catch (KeyStoreException e) {
            throw new UnsupportedOperationException("Android KeyStore has cause a exception",e );
        } catch (CertificateException e) {
            throw new UnsupportedOperationException("Android KeyStore has cause a exception",e );
        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedOperationException("Android KeyStore has cause a exception",e );
        } catch (IOException e) {
            throw new UnsupportedOperationException("Android KeyStore has cause a exception",e );
        }
    }
}
