package com.telletor.tydom.authdd.secure.keyprovider;

public interface IKeyProvider {
    /**
     * Récupération de la clef correspondant à l'alias demandé.
     * @param keyAlias
     * @return la clef
     */
    byte[] getKey(String keyAlias);

    /**
     * Génération d'une clef avec un l'alias donné.
     * @param keyAlias
     */
    public void generateKey(String keyAlias);

    /**
     * Suppression du stockage d'une clef.
     * @param keyAlias
     */
    public void forgetKey(String keyAlias);
}
