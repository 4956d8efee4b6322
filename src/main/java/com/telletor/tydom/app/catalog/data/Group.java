package com.telletor.tydom.app.catalog.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Links a tutorial and a discovery with an ordered set of usages. The usage list is mutable state
 * outside equals and hashCode.
 */
public abstract class Group {

    /**
     * Id of this Group.
     *
     * @return id of this group.
     */
    public abstract int id();

    /**
     * {@link Tutorial} of this Group.
     *
     * @return tutorial of this group.
     */
    public abstract Tutorial tutorial();

    /**
     * {@link Discovery} of this Group.
     *
     * @return discovery of this group.
     */
    public abstract Discovery discovery();

    /**
     * Ordered list of {@link Usage}.
     */
    private ArrayList<Usage> _usagesList = new ArrayList<>();

    /**
     * Create instance
     *
     * @param id        of this Group
     * @param tutorial  of this Group
     * @param discovery of this Group
     * @return new instance of this Group
     */
    public static Group create(
            int id,
            Tutorial tutorial,
            Discovery discovery
    ) {
        return new AutoValue_Group(id, tutorial, discovery);
    }

    /**
     * Accessor for usages defined in group.
     *
     * @return list of usage of group.
     */
    public List<Usage> getUsageList() {
        // Returns the live list, not a copy. Changes made through it bypass the duplicate check in
        // addUsage.
        return _usagesList;
    }

    /**
     * Add an usage to this group.
     * @param usage to add
     */
    public void addUsage(Usage usage) {
        // The duplicate check uses Usage.equals, so only usages matching on every field are
        // skipped, and first insertion order is kept. contains is linear, so adding n usages costs
        // about n² comparisons.
        if (!_usagesList.contains(usage)) {
            _usagesList.add(usage);
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("Groupe{");
        sb.append("id=").append(id());
        // Prints only the tutorial id, avoiding the multi-line step listing of Tutorial.toString.
        sb.append(", tutorial id=").append(this.tutorial().id());
        sb.append(", ").append(this.discovery());
        sb.append(", usage list={[");
        for (Usage usage : _usagesList) {
            sb.append("name=").append(usage.id());
            sb.append("]");
            // addUsage prevents duplicates, so indexOf finds the current element and the separator
            // is left off after the last one.
            if (_usagesList.indexOf(usage) != _usagesList.size() - 1) {
                sb.append(", [");
            }
        }
        sb.append("}");

        return sb.toString();
    }
}
