/*
 * Receives resolver results, each tagged with one of Resolver's id constants.
 */
package com.telletor.tydom.app.resolver;

public interface IResolverCallback {
    void onSubscription(int resolverId, Object object);
}
