package com.telletor.tydom.app.catalog.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalog product. Its ordered usages live in a mutable list outside equals and hashCode.
 */
public abstract class Product {

    /**
     * Id for this Product.
     *
     * @return id for this product
     */
    public abstract int id();

    /**
     * Name for this Product.
     *
     * @return name for this product
     */
    @Nullable
    public abstract String name();

    /**
     * Local name for this Product.
     *
     * @return local name for this product
     */
    @Nullable
    public abstract String nameLocal();

    /**
     * {@link Group} for this Product.
     *
     * @return group for this product
     */
    public abstract Group group();

    /**
     * Ordered list of usages.
     */
    private ArrayList<UsageWithOrder> _usagesList = new ArrayList<>();

    public static Product create(
            int id,
            @Nullable String name,
            @Nullable String nameLocal,
            Group group
    ) {
        // Throws NullPointerException when group is null. Both names may be null.
        return new AutoValue_Product(id, name, nameLocal, group);
    }

    /**
     * Accessor for usages with an order.
     */
    public List<UsageWithOrder> getUsageWithOrderList() {
        // Returns the live list, so callers can add or remove entries directly.
        return _usagesList;
    }

    public void addUsageWithOrder(UsageWithOrder usage) {
        // Unlike Group.addUsage, this does no duplicate check. Entries stay in insertion order and
        // are not sorted by order().
        _usagesList.add(usage);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Product{");
        sb.append("id=").append(id());
        sb.append(", name=").append(name());
        sb.append(", nameLocal=").append(nameLocal());
        // Only the group id is printed, which keeps the output to one line.
        sb.append(", group id=").append(this.group().id());
        sb.append(", usage list={[");
        for (int i = 0; i < _usagesList.size(); i++) {
            UsageWithOrder usage = _usagesList.get(i);
            sb.append("name=").append(usage.usage().id());
            sb.append(", order=").append(usage.order());
            sb.append("]");
            if (i != _usagesList.size() - 1) {
                sb.append(", [");
            }
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * Value pairing a usage with its order within a product.
     */
    public static abstract class UsageWithOrder {

        @NonNull
        public abstract int order();

        @NonNull
        public abstract Usage usage();

        public static UsageWithOrder create(Usage usage, int order) {
            return new AutoValue_Product_UsageWithOrder(usage, order);
        }
    }
}
