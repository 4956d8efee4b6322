/*
 * Keeps 256-bit AES keys in the private SharedPreferences file "secret". Each key is stored
 * Base64-encoded after being wrapped with an RSA public key held in the AndroidKeyStore. getKey
 * creates the key through generateKey when the alias is absent, then unwraps the stored value with
 * the RSA private key. encrypt and decrypt both create the RSA pair on first use, so no separate
 * setup call is needed. One pair under KEY_ALIAS wraps every stored alias, and failures are
 * rethrown as UnsupportedOperationException.
 */
package com.telletor.tydom.authdd.secure.keyprovider.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Base64;

import com.telletor.tydom.authdd.secure.keyprovider.IKeyProvider;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class AndroidKeyStoreProviderAfterJBM2 implements IKeyProvider {
    private SharedPreferences storagePreference;
    private final Context appContext;
    /**
     * Names the wrapping RSA pair inside the AndroidKeyStore; the aliases callers pass to getKey
     * name only preference entries.
     */
    private static final String KEY_ALIAS = "verrou";
    /**
     * In years: the certificate runs from the moment of generation to 25 years later.
     */
    public static final int KEY_VALIDITY = 25;

    private static final String PREFERENCE_NAME = "secret";

    public AndroidKeyStoreProviderAfterJBM2(Context context){
        storagePreference = context.getSharedPreferences(PREFERENCE_NAME,Context.MODE_PRIVATE);
        this.appContext = context;
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private final void generateBaseKey(){
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c2.add(Calendar.YEAR,KEY_VALIDITY);
        try {
            KeyPairGenerator kpg =KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            // A 2048-bit RSA pair with PKCS1 padding can encrypt at most 245 bytes and always
            // yields 256, which is ample for a 32-byte AES key.
            KeyPairGeneratorSpec kpgs = new KeyPairGeneratorSpec.Builder(appContext)
                    .setAlias(KEY_ALIAS)
                    .setKeySize(2048)
                    .setKeyType("RSA")
                    .setEndDate(c2.getTime())
                    .setStartDate(c1.getTime())
                    .setSerialNumber(BigInteger.ONE)
                    .setSubject(new X500Principal("CN = Secured Preference Store, O = Devliving Online"))
                    .build();

            kpg.initialize(kpgs);
            // The keystore persists the pair under KEY_ALIAS; the returned object is discarded
            // because later calls read the pair back from the keystore.
            kpg.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedOperationException("Keystore 'AndroidKeyStore' cause an exception: ", e);
        } catch (NoSuchProviderException e) {
            throw new UnsupportedOperationException("Keystore 'AndroidKeyStore' cause an exception: ", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new UnsupportedOperationException("Keystore 'AndroidKeyStore' cause an exception: ", e);
        }
    }


    private final String encrypt(byte[] input) {
        if(input == null || input.length == 0){
            return null;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore instance must be loaded before any lookup; it takes null because
            // it uses no stream or password.
            keyStore.load(null);

            if (!keyStore.isKeyEntry(KEY_ALIAS)){
                generateBaseKey();
            }
            // The cast requires KEY_ALIAS to hold a key pair entry; null protection is passed
            // because these entries carry no password.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(KEY_ALIAS, null);
            PublicKey publicKey = privateKeyEntry.getCertificate().getPublicKey();

            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, publicKey);
            // A 32-byte AES key becomes 256 bytes of RSA output, which Base64 without padding
            // renders as 342 characters instead of 344.
            return Base64.encodeToString(c.doFinal(input), Base64.NO_PADDING);
        } catch (KeyStoreException e) {
            throw new UnsupportedOperationException("Keystore 'AndroidKeyStore' cause an exception: ", e);
        } catch (CertificateException e) {
            throw new UnsupportedOperationException("Keystore 'AndroidKeyStore' cause an exception: ", e);
        } catch (IOException e) {
            throw new UnsupportedOperationException("Keystore 'AndroidKeyStore' cause an exception: ", e);
        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedOperationException("Cipher algorithm 'RSA' cause an exception: ", e);
        } catch (NoSuchPaddingException e) {
            throw new UnsupportedOperationException("Ciphering cause an exception: ", e);
        } catch (UnrecoverableEntryException e) {
            throw new UnsupportedOperationException("Keystore as no keyentry that match with alias: ", e);
        } catch (InvalidKeyException e) {
            throw new UnsupportedOperationException("Keystore as no keyentry that match with alias: ", e);
        } catch (BadPaddingException e) {
            throw new UnsupportedOperationException("Ciphering cause an exception: ", e);
        } catch (IllegalBlockSizeException e) {
            throw new UnsupportedOperationException("Ciphering cause an exception: ", e);
        }
    }


    private final byte[] decrypt(String storedKey){
        // TextUtils.isEmpty covers both null (no stored value) and "".
        if(TextUtils.isEmpty(storedKey)){
            return null;
        }

        try {

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // A pair regenerated here cannot unwrap values wrapped by an earlier pair; those fail
            // in doFinal, typically as BadPaddingException.
            if (!keyStore.isKeyEntry(KEY_ALIAS)){
                generateBaseKey();
            }

            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(KEY_ALIAS, null);
            PrivateKey pk = privateKeyEntry.getPrivateKey();


            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, pk);
            return c.doFinal(Base64.decode(storedKey, Base64.NO_PADDING));

        } catch (KeyStoreException e) {
            throw new UnsupportedOperationException("Keystore 'AndroidKeyStore' cause an exception: ", e);
        } catch (CertificateException e) {
            throw new UnsupportedOperationException("Keystore 'AndroidKeyStore' cause an exception: ", e);
        } catch (IOException e) {
            throw new UnsupportedOperationException("Keystore 'AndroidKeyStore' cause an exception: ", e);
        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedOperationException("Decipher algorithm 'RSA' cause an exception: ", e);
        } catch (NoSuchPaddingException e) {
            throw new UnsupportedOperationException("Deciphering cause an exception: ", e);
        } catch (UnrecoverableEntryException e) {
            throw new UnsupportedOperationException("Keystore as no keyentry that match with alias: ", e);
        } catch (InvalidKeyException e) {
            throw new UnsupportedOperationException("Keystore as no keyentry that match with alias: ", e);
        } catch (BadPaddingException e) {
            throw new UnsupportedOperationException("Ciphering cause an exception: ", e);
        } catch (IllegalBlockSizeException e) {
            throw new UnsupportedOperationException("Ciphering cause an exception: ", e);
        }
    }

    @Override
    public byte[] getKey(String keyAlias) {
        // A missing alias gets a fresh key on demand instead of reporting absence.
        if(!storagePreference.contains(keyAlias)){
            generateKey(keyAlias);
        }
        return decrypt(storagePreference.getString(keyAlias,null));
    }

    @Override
    public void generateKey(String keyAlias) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // 256 bits, so the raw key is 32 bytes, a valid AES key length for AESCipher.
            generator.init(256, new SecureRandom());
            Key key = generator.generateKey();
            // Only the RSA-wrapped form reaches the preference file; commit blocks until the write
            // completes.
            storagePreference.edit().putString(keyAlias,encrypt(key.getEncoded())).commit();
        } catch (NoSuchAlgorithmException e) {
            throw new UnsupportedOperationException("Key generator has cause exception: ", e);
        }
    }

    @Override
    public void forgetKey(String keyAlias) {
        // Removes only the preference entry; the RSA pair under KEY_ALIAS stays in place for the
        // other aliases.
        storagePreference.edit().remove(keyAlias).commit();
    }
}
