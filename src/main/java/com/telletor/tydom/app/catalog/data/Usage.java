package com.telletor.tydom.app.catalog.data;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * A Catalog Usage.
 */
public abstract class Usage {

    /**
     * Id of the Usage.
     *
     * @return id of the usage
     */
    public abstract String id();

    /**
     * Usage string of the Usage.
     *
     * @return usage string of the usage
     */
    public abstract String usage();

    /**
     * Name of the Usage.
     *
     * @return name of the usage
     */
    public abstract String name();

    /**
     * {@link Discovery} of the Usage.
     *
     * @return discovery of the usage
     */
    @Nullable
    public abstract Discovery discovery();

    /**
     * Order of the Usage.
     *
     * @return order of the usage
     */
    public abstract int order();

    /**
     * ParentId of the Usage.
     *
     * @return parent Id of the usage
     */
    @Nullable
    public abstract String parentId();

    /**
     * FirstUsageId of the Usage.
     *
     * @return First Usage Id of the usage
     */
    @Nullable
    public abstract String firstUsageId();

    /**
     * MaxQuantity of the Usage.
     *
     * @return max quantity of the usage
     */
    @Nullable
    public abstract Integer maxQuantity();

    /**
     * Nets list of the Usage.
     *
     * @return nets list of the usage
     */
    public abstract List<Integer> netsList();

    /**
     * Invisible of the Usage.
     *
     * @return invisible status of the usage
     */
    public abstract boolean invisible();

    /**
     * Create a new instance of Usage.
     *
     * @param id             Unique id of the usage
     * @param usage          associated usage string
     * @param name           associated name
     * @param discovery      associated discovery
     * @param order          associated order
     * @param parentId       associated parent Id
     * @param firstUsageId   associated first usage Id
     * @param maxQuantity    associated max quantity
     * @param netsList       associated nets list
     * @param invisible      associated invisible flag
     * @return a new instance
     */
    public static Usage create(
        String id,
        String usage,
        String name,
        @Nullable Discovery discovery,
        int order,
        @Nullable String parentId,
        @Nullable String firstUsageId,
        @Nullable Integer maxQuantity,
        List<Integer> netsList,
        boolean invisible
    ) {
        // Throws NullPointerException if id, usage, name or netsList is null; the other four may
        // be null. netsList is kept by reference, so later changes to it alter equality and hash.
        // Two usages built from equal arguments are equal, which is what Group.addUsage relies on
        // to skip repeats.
        return new AutoValue_Usage(id, usage, name, discovery, order, parentId, firstUsageId, maxQuantity, netsList, invisible);
    }
}
