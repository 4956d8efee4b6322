/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding through the "BC"
 * security provider, and inherits its string and Base64 helpers from BaseCipher. The key bytes are
 * set once in a constructor, either decoded from a constant or fetched from an IKeyProvider by
 * alias. The same iv field serves both directions, so data enciphered by one instance deciphers
 * with another holding the same key. Each checked crypto failure is logged as a warning and turned
 * into an empty array instead of being thrown.
 */
package com.telletor.tydom.authdd.secure.cipher.impl;

import com.telletor.tydom.authdd.secure.keyprovider.IKeyProvider;
import com.telletor.tydom.authdd.secure.keyprovider.impl.BaseKeyProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AESCipher extends BaseCipher{
    /**
     * Must be 16, 24 or 32 bytes for AES; any other length makes init throw InvalidKeyException,
     * which ends in an empty result.
     */
    private final byte[] key;
    private final SecureRandom secureRandom = new SecureRandom();
    /**
     * The same bytes go to cipherData and decipherData; if the two used different IVs, CBC would
     * corrupt the first 16-byte block of each deciphered message.
     */
    private final byte[] iv = base64ToData("G7KmZGZgG97yuRwYaAtzSA==");

    private final Logger log = LoggerFactory.getLogger(AESCipher.class);

    public AESCipher(){
        this.key = base64ToData(BaseKeyProvider.ALIAS_BASE_KEY);
    }

    public AESCipher(IKeyProvider keyProvider, String alias){
        this.key = keyProvider.getKey(alias);
    }

    /**
     * Chiffrement binaire AES.
     * @param clearData les données en clair
     * @return la version chiffrée ou tableau vide si une erreur survient.
     */
    @Override
    public final byte[] cipherData(byte[] clearData){
        try {
            // A new Cipher object is built on each call, so no Cipher state carries over between
            // calls.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv), secureRandom);
            // PKCS5 padding always adds 1 to 16 bytes: 5 clear bytes give 16, 16 give 32, and an
            // empty input gives 16, so a zero-length return here can only mean failure.
            return cipher.doFinal(clearData);
        } catch (NoSuchAlgorithmException e) {
            log.warn("CIPHER invalid algorithm: {}", e.getLocalizedMessage());
        } catch (NoSuchPaddingException e) {
            log.warn("CIPHER invalid padding: {}", e.getLocalizedMessage());
        } catch (BadPaddingException e) {
            log.warn("CIPHER bad padding: {}", e.getLocalizedMessage());
        } catch (IllegalBlockSizeException e) {
            log.warn("CIPHER Illegal Block: {}", e.getLocalizedMessage());
        } catch (InvalidKeyException e) {
            log.warn("CIPHER invalid key: {}", e.getLocalizedMessage());
        } catch (InvalidAlgorithmParameterException e) {
            log.warn("CIPHER invalid algorithm parameter: {}", e.getLocalizedMessage());
        } catch (NoSuchProviderException e) {
            log.warn("CIPHER invalid provider: {}", e.getLocalizedMessage());
        }
        return new byte[0];
    }

    /**
     *
     * @param cipherData les données chiffrées
     * @return les données déchiffrées
     */
    @Override
    public final byte[] decipherData(byte[] cipherData){
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv), secureRandom);
            // The input length must be a multiple of 16, or IllegalBlockSizeException results; a
            // wrong key or altered data usually shows up as BadPaddingException. Both end in the
            // empty array below, which decipherString turns into "".
            return cipher.doFinal(cipherData);
        } catch (NoSuchAlgorithmException e) {
            log.warn("DECIPHER invalid algorithm: {}", e.getLocalizedMessage());
        } catch (NoSuchPaddingException e) {
            log.warn("DECIPHER invalid padding: {}", e.getLocalizedMessage());
        } catch (BadPaddingException e) {
            log.warn("DECIPHER bad padding: {}", e.getLocalizedMessage());
        } catch (IllegalBlockSizeException e) {
            log.warn("DECIPHER Illegal Block: {}", e.getLocalizedMessage());
        } catch (InvalidKeyException e) {
            log.warn("DECIPHER invalid key: {}", e.getLocalizedMessage());
        } catch (InvalidAlgorithmParameterException e) {
            log.warn("DECIPHER invalid algorithm parameter: {}", e.getLocalizedMessage());
        } catch (NoSuchProviderException e) {
            log.warn("DECIPHER invalid provider: {}", e.getLocalizedMessage());
        }
        return new byte[0];
    }
}
