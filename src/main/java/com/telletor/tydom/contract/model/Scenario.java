/*
 * Ties ScenarioModel to AutoValue value classes and holds the mappers that read scenario rows.
 * FACTORY's creator builds each Scenario, SELECT_ALL_MAPPER reads plain rows through it, and
 * WITH_USER_MAPPER pairs a Scenario with a ScenarioUser into a WithUser. WithAll is a separate
 * holder for a scenario's fields together with a position, a target and an action.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class Scenario implements ScenarioModel {

    public static final ScenarioModel.Factory<Scenario> FACTORY = new ScenarioModel.Factory<>(new ScenarioModel.Creator<Scenario>() {

        @Override
        public Scenario create(long id, @NonNull long siteUid, @Nullable String name, @Nullable String picto) {
            return new AutoValue_Scenario(id, siteUid, name, picto);
        }
    });

    /**
     * FACTORY must stay declared above both mappers: static fields initialize top to bottom, and
     * these calls would otherwise run on a null FACTORY.
     */
    public static final RowMapper<Scenario> SELECT_ALL_MAPPER = FACTORY.select_allMapper();

    /**
     * Also takes ScenarioUser.FACTORY, since each row builds both halves before the creator joins
     * them.
     */
    public static final RowMapper<WithUser> WITH_USER_MAPPER = FACTORY.with_userMapper(new ScenarioModel.With_userCreator<Scenario, ScenarioUser, WithUser>() {

        @Override
        public WithUser create(Scenario scenario, ScenarioUser user) {
            return new AutoValue_Scenario_WithUser(scenario, user);
        }
    }, ScenarioUser.FACTORY);

    @AutoValue
    public abstract static class WithUser implements ScenarioModel.With_userModel<Scenario, ScenarioUser> {
    }

    /**
     * A plain holder filled only through the constructor; its fields are package-private, so code
     * in the same package can also change them.
     */
    public static final class WithAll {

        long id;

        long site_uid;

        String name;

        String picto;

        long position;

        int targetType;

        long targetId;

        String actionName;

        String actionValue;

        /**
         * Arguments must be passed in field order; siteUid is the only parameter whose name
         * differs from its field, site_uid.
         */
        public WithAll(long id, long siteUid, String name, String picto, long position, int targetType, long targetId, String actionName, String actionValue) {
            this.id = id;
            site_uid = siteUid;
            this.name = name;
            this.picto = picto;
            this.position = position;
            this.targetType = targetType;
            this.targetId = targetId;
            this.actionName = actionName;
            this.actionValue = actionValue;
        }

        public long getId() {
            return id;
        }

        public long getSiteUid() {
            return site_uid;
        }

        public String getName() {
            return name;
        }

        public String getPicto() {
            return picto;
        }

        public long getPosition() {
            return position;
        }

        public int getTargetType() {
            return targetType;
        }

        public long getTargetId() {
            return targetId;
        }

        public String getActionName() {
            return actionName;
        }

        public String getActionValue() {
            return actionValue;
        }
    }
}
