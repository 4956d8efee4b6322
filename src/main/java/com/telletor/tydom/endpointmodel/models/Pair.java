package com.telletor.tydom.endpointmodel.models;

/**
 * Immutable pair of two values, left and right.
 */
public class Pair<L, R> {

    private final L _l;
    private final R _r;

    public Pair(L l, R r) {
        _l = l;
        _r = r;
    }

    public L getL() {
        return _l;
    }

    public R getR() {
        return _r;
    }

    @Override
    public String toString() {
        return "(" + _l + ", " + _r + ")";
    }
}
