package com.telletor.tydom.authdd.secure.cipher;

public interface ICipher {

    /**
     * Chiffrement d'une chaine de caractère avec la localisation UTF-8
     * @param clearString
     * @return la chaine chiffrée.
     */
    public byte[] cipherString(String clearString);

    /**
     * Déchiffrement
     * @param cipherString
     * @return une chaine de caractères en clair
     */
    public String decipherString(byte[] cipherString);

    public String toEncodedString(String clear);
    public String toClearString(String encoded);

    /**
     * Chiffrement binaire.
     * @param clearBinary
     * @return la version chiffrée en binaire
     */
    public byte[] cipherData(byte[] clearBinary);

    /**
     * Déchiffrement
     * @param cipherData
     * @return la version en clair octet
     */
    public byte[] decipherData(byte[] cipherData);

    /**
     * Décodage depuis une chaine en base64
     * @param encoded
     * @return la version en clair
     */
    public byte[] base64ToData(String encoded);

    /**
     * Encodage en base64 d'un binaire
     * @param clear
     * @return le binaire en base64
     */
    public String dataToBase64(byte[] clear);

    public void eraseString(String encoded);
}
