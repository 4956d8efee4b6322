/*
 * Holds one endpoint row as a Java value and serves as the concrete type behind Endpoint, which
 * Endpoint.FACTORY creates for each set of sixteen column values. Fields are set once in the
 * constructor, except first_usage, name and picto, which setters can change later. equals,
 * hashCode and toString are written out field by field over all sixteen fields, so instances
 * compare by content rather than by identity.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class EndpointImpl extends Endpoint {
    private final long _id;
    private final long device_uid;
    private final long endpoint_id;
    private final long error;
    private final String data;
    private final String cdata;
    private final String metadata;
    private final String cmetadata;
    /**
     * first_usage, name and picto are not final because their setters below edit the instance in
     * place; the other thirteen fields are fixed at construction.
     */
    private String first_usage;
    private final String last_usage;
    private final String possible_usage;
    private String name;
    private String picto;
    private final boolean hide;
    private final boolean isnew;
    private final String widget_behavior;

    /**
     * Stores each argument as given, without null checks, so any string field may be null.
     */
    EndpointImpl(long _id, long device_uid, long endpoint_id, long error, @Nullable String data, @Nullable String cdata, @Nullable String metadata, @Nullable String cmetadata, @Nullable String first_usage, @Nullable String last_usage, @Nullable String possible_usage, @Nullable String name, @Nullable String picto, boolean hide, boolean isnew, @Nullable String widget_behavior) {
        this._id = _id;
        this.device_uid = device_uid;
        this.endpoint_id = endpoint_id;
        this.error = error;
        this.data = data;
        this.cdata = cdata;
        this.metadata = metadata;
        this.cmetadata = cmetadata;
        this.first_usage = first_usage;
        this.last_usage = last_usage;
        this.possible_usage = possible_usage;
        this.name = name;
        this.picto = picto;
        this.hide = hide;
        this.isnew = isnew;
        this.widget_behavior = widget_behavior;
    }

    @Override
    public long _id() {
        return _id;
    }

    @Override
    public long device_uid() {
        return device_uid;
    }

    @Override
    public long endpoint_id() {
        return endpoint_id;
    }

    @Nullable
    @Override
    public long error() {
        return error;
    }

    @Nullable
    @Override
    public String data() {
        return data;
    }

    @Nullable
    @Override
    public String cdata() {
        return cdata;
    }

    @Nullable
    @Override
    public String metadata() {
        return metadata;
    }

    @Nullable
    @Override
    public String cmetadata() {
        return cmetadata;
    }

    @Nullable
    @Override
    public String first_usage() {
        return first_usage;
    }

    /**
     * Replaces the stored value; because equals and hashCode read this field, an instance must not
     * be changed while it is a key in a hash-based collection.
     */
    public void first_usage(String first_usage) {
        this.first_usage = first_usage;
    }

    @Nullable
    @Override
    public String last_usage() {
        return last_usage;
    }

    @Nullable
    @Override
    public String possible_usage() {
        return possible_usage;
    }

    @NonNull
    @Override
    public String name() {
        return name;
    }

    /**
     * Same in-place edit as first_usage(String), with the same effect on equality and hashing.
     */
    public void name(String name) {
        this.name = name;
    }

    @NonNull
    @Override
    public String picto() {
        return picto;
    }

    public void picto(String picto) {
        this.picto = picto;
    }

    @Override
    public boolean hide() {
        return hide;
    }

    @Override
    public boolean isnew() {
        return isnew;
    }

    @Nullable
    @Override
    public String widget_behavior() {
        return widget_behavior;
    }

    /**
     * Lists all sixteen fields in declaration order; null strings print as null.
     */
    @Override
    public String toString() {
        return "Endpoint{"
                + "_id=" + _id + ", "
                + "device_uid=" + device_uid + ", "
                + "endpoint_id=" + endpoint_id + ", "
                + "error=" + error + ", "
                + "data=" + data + ", "
                + "cdata=" + cdata + ", "
                + "metadata=" + metadata + ", "
                + "cmetadata=" + cmetadata + ", "
                + "first_usage=" + first_usage + ", "
                + "last_usage=" + last_usage + ", "
                + "possible_usage=" + possible_usage + ", "
                + "name=" + name + ", "
                + "picto=" + picto + ", "
                + "hide=" + hide + ", "
                + "isnew=" + isnew + ", "
                + "widget_behavior=" + widget_behavior
                + "}";
    }

    /**
     * Accepts any Endpoint and reads the other side through its accessors; longs and booleans
     * compare with ==, while strings treat two nulls as equal and otherwise use String.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Endpoint) {
            Endpoint that = (Endpoint) o;
            return (this._id == that._id())
                    && (this.device_uid == that.device_uid())
                    && (this.endpoint_id == that.endpoint_id())
                    && (this.error == that.error())
                    && (this.data == null ? that.data() == null : this.data.equals(that.data()))
                    && (this.cdata == null ? that.cdata() == null : this.cdata.equals(that.cdata()))
                    && (this.metadata == null ? that.metadata() == null : this.metadata.equals(that.metadata()))
                    && (this.cmetadata == null ? that.cmetadata() == null : this.cmetadata.equals(that.cmetadata()))
                    && (this.first_usage == null ? that.first_usage() == null : this.first_usage.equals(that.first_usage()))
                    && (this.last_usage == null ? that.last_usage() == null : this.last_usage.equals(that.last_usage()))
                    && (this.possible_usage == null ? that.possible_usage() == null : this.possible_usage.equals(that.possible_usage()))
                    && (this.name == null ? that.name() == null : this.name.equals(that.name()))
                    && (this.picto == null ? that.picto() == null : this.picto.equals(that.picto()))
                    && (this.hide == that.hide())
                    && (this.isnew == that.isnew())
                    && (this.widget_behavior() == null ? that.widget_behavior() == null : this.widget_behavior().equals(that.widget_behavior()));
        }
        // Anything that is not an Endpoint, including null, is unequal.
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for the first fifteen fields multiplies by 1000003 and xors in that
        // field's hash, so the result depends on field order.
        int h = 1;
        h *= 1000003;
        // Folds a long into an int by xoring its high and low halves: _id 1 gives 1, while
        // 0x100000001 gives 1 ^ 0x100000001 = 0x100000000, whose low 32 bits are 0.
        h ^= (int) ((_id >>> 32) ^ _id);
        h *= 1000003;
        h ^= (int) ((device_uid >>> 32) ^ device_uid);
        h *= 1000003;
        h ^= (int) ((endpoint_id >>> 32) ^ endpoint_id);
        h *= 1000003;
        h ^= (int) ((error >>> 32) ^ error);
        h *= 1000003;
        // Null strings contribute 0, in line with equals treating two nulls as equal.
        h ^= (data == null) ? 0 : data.hashCode();
        h *= 1000003;
        h ^= (cdata == null) ? 0 : cdata.hashCode();
        h *= 1000003;
        h ^= (metadata == null) ? 0 : metadata.hashCode();
        h *= 1000003;
        h ^= (cmetadata == null) ? 0 : cmetadata.hashCode();
        h *= 1000003;
        h ^= (first_usage == null) ? 0 : first_usage.hashCode();
        h *= 1000003;
        h ^= (last_usage == null) ? 0 : last_usage.hashCode();
        h *= 1000003;
        h ^= (possible_usage == null) ? 0 : possible_usage.hashCode();
        h *= 1000003;
        h ^= (name == null) ? 0 : name.hashCode();
        h *= 1000003;
        h ^= (picto == null) ? 0 : picto.hashCode();
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        h ^= hide ? 1231 : 1237;
        h *= 1000003;
        h ^= isnew ? 1231 : 1237;
        // widget_behavior is mixed in without a further multiplication
        h ^= (widget_behavior() == null) ? 0 : widget_behavior().hashCode();
        return h;
    }
}
