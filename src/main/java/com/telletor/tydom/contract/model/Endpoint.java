/*
 * Ties the endpoint table's row contract to a hand-written value class: FACTORY turns each row's
 * sixteen column values into an EndpointImpl, and both static mappers are obtained from FACTORY.
 * WITH_USER_MAPPER wraps each endpoint, an EndpointUser built through EndpointUser.FACTORY and two
 * extra long values in a WithUser. WithUser then exposes the joined row through IEndpoint getters
 * that read from the wrapped endpoint.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.telletor.tydom.endpointmodel.IEndpoint;
import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@SuppressWarnings({"SimplifiableIfStatement", "PointlessBooleanExpression"})
@AutoValue
public abstract class Endpoint implements EndpointModel {

    public static final Factory<Endpoint> FACTORY = new Factory<>(new Creator<Endpoint>() {
        @Override
        public Endpoint create(long _id, @NonNull long device_uid, @NonNull long endpoint_id, @NonNull long error, @Nullable String data, @Nullable String cdata, @Nullable String metadata, @Nullable String cmetadata, @Nullable String first_usage, @Nullable String last_usage, @Nullable String possible_usage, @Nullable String name, @Nullable String picto, boolean hide, boolean isnew, @Nullable String widget_behavior) {
            // Builds an EndpointImpl rather than an AutoValue class, so rows built through this
            // factory have setters for first_usage, name and picto.
            return new EndpointImpl(_id, device_uid, endpoint_id, error, data, cdata, metadata, cmetadata, first_usage, last_usage, possible_usage, name, picto, hide, isnew, widget_behavior);
        }
    });

    public static final RowMapper<Endpoint> SELECT_ALL_MAPPER = FACTORY.select_allMapper();

    public static final RowMapper<WithUser> WITH_USER_MAPPER = FACTORY.with_userMapper(new With_userCreator<Endpoint,EndpointUser,WithUser>() {
        // Passes the endpoint, its user and the two longs endpoint_uid and device_uid into the
        // AutoValue WithUser, in that order.
        @Override
        public WithUser create(@NonNull Endpoint endpoint,@NonNull EndpointUser endpoint_user,long endpoint_uid,long device_uid) {
            return new AutoValue_Endpoint_WithUser(endpoint,endpoint_user,endpoint_uid,device_uid);
        }
    },EndpointUser.FACTORY);

    @AutoValue
    public abstract static class WithUser implements With_userModel<Endpoint,EndpointUser>, IEndpoint {

        @Override
        public long getId() {
            // Returns the endpoint row's own _id, not the endpoint_user's.
            return endpoint()._id();
        }

        public long getDeviceUid() {
            return endpoint().device_uid();
        }

        @Override
        public String getName() {
            return endpoint().name();
        }

        @Override
        public String getPicto() {
            return endpoint().picto();
        }

        @Override
        public String getFirstUsage() {
            return endpoint().first_usage();
        }

        @Override
        public String getLastUsage() {
            return endpoint().last_usage();
        }

        @Override
        public String getPossibleUsage() {
            return endpoint().possible_usage();
        }

        @Override
        public String getWidgetBehavior() {
            return endpoint().widget_behavior();
        }

        @Override
        public String getData() {

            return endpoint().data();
        }

        @Override
        public String getCData() {
            return endpoint().cdata();
        }

        @Override
        public String getMetadata() {
            return endpoint().metadata();
        }

        @Override
        public String getCMetadata() {
            return endpoint().cmetadata();
        }

        @Override
        public long getErrors() {
            return endpoint().error();
        }

        public long getEndpointId() {
            return endpoint().endpoint_id();
        }

        public boolean isNew() {
            return endpoint().isnew();
        }
    }

}
