package com.telletor.tydom.authdd.secure.share.sahmirscheme;

import android.util.Base64;

import com.tiemens.secretshare.engine.SecretShare;
import com.tiemens.secretshare.math.BigIntUtilities;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Shamir's Secret Sharing Scheme Helper.
 */
public final class SSSSHelper {

    /**
     * Combines the parts into the key, every part being required.
     *
     * @param parts Parts list to process.
     * @return key as a String.
     */
    public static final String combineKey(final List<byte[]> parts) {
        // Threshold and share count both equal parts.size(), so every part must be supplied. The
        // prime is the library's one for 384-bit payloads.
        final SecretShare.PublicInfo publicInfo = new SecretShare.PublicInfo(parts.size(), parts.size(),
                SecretShare.getPrimeUsedFor384bitSecretPayload(), "");
        final List<SecretShare.ShareInfo> sharelist = new ArrayList<SecretShare.ShareInfo>();
        // Share indices start at 1 and follow list order, so swapping two parts in the list
        // changes the recombined secret.
        int pos = 1;
        for (final byte[] part : parts) {
            // Bytes are read as a big-endian two's-complement number, so a leading byte with its
            // high bit set gives a negative value. A zero-length array throws
            // NumberFormatException.
            sharelist.add(new SecretShare.ShareInfo(pos++, new BigInteger(part), publicInfo));
        }
        final SecretShare.CombineOutput recombinedInfo = new SecretShare(publicInfo).combine(sharelist);
        return BigIntUtilities.Human.createHumanString(recombinedInfo.getSecret());
    }

    /**
     * Retrieves the key, decoded from Base64, as a bytes[].
     * @param parts Parts list to process.
     * @return key as a bytes[].
     */
    public static final byte[] combineKeyToBase64(final List<byte[]> parts) {
        // The recombined text is treated as Base64. Decoding throws IllegalArgumentException if it
        // is not valid Base64.
        return Base64.decode(combineKey(parts), Base64.NO_PADDING);
    }

}
