package com.telletor.tydom.app.catalog.data;

/**
 * Catalog discovery description. Instances come from create, which rejects a null profile,
 * protocol or type.
 */
public abstract class Discovery {

    /**
     * Id for this Discovery
     *
     * @return id for this discovery
     */
    public abstract int id();

    /**
     * Profile of this Discovery
     *
     * @return profile of this discovery
     */
    public abstract String profile();

    /**
     * Protocol of this Discovery
     *
     * @return protocol of this discovery
     */
    public abstract String protocol();

    /**
     * Type of this Discovery
     *
     * @return type of this discovery
     */
    public abstract String type();

    /**
     * Multi Usage of this Discovery
     *
     * @return multi usage of this discovery
     */
    public abstract boolean multiUsage();

    /**
     * Creates an immutable discovery
     *
     * @param id         of this Discovery
     * @param profile    of this Discovery
     * @param protocol   of this Discovery
     * @param type       of this Discovery
     * @param multiUsage of this Discovery
     * @return new instance of this Discovery
     */
    public static Discovery create(
            int id,
            String profile,
            String protocol,
            String type,
            boolean multiUsage
    ) {
        return new AutoValue_Discovery(id, profile, protocol, type, multiUsage);
    }

    /**
     * Built from the accessors, so it prints exactly the values that equals compares.
     */
    @Override public String toString() {
        StringBuffer sb = new StringBuffer("Discovery{");
        sb.append("id=").append(id());
        sb.append(", profile=").append(profile());
        sb.append(", protocol=").append(protocol());
        sb.append(", type=").append(type());
        sb.append(", multiUsage=").append(multiUsage());
        sb.append("}");

        return sb.toString();
    }
}
