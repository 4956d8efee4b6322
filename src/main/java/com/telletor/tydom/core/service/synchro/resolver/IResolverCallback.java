package com.telletor.tydom.core.service.synchro.resolver;

/**
 * Receives each table's rows, tagged with a Resolver table id.
 */
public interface IResolverCallback {
    public void onSubscription(int table, Object data);
}
