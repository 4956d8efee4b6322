/*
 * Ties the group_ table to concrete value types. FACTORY supplies a creator that builds immutable
 * AutoValue_Group instances, and the GroupModel factory uses that creator to produce row mappers.
 * WITH_USER_MAPPER combines this factory with GroupUser.FACTORY, so each row of the
 * group/group_user join becomes one WithUser pair. SELECT_ALL_MAPPER maps plain group_ rows.
 * WithAll is a separate plain holder that puts group columns together with per-user favorite and
 * position values and an endpoint id.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class Group implements GroupModel {

    /**
     * Every mapper derived from this factory calls this creator. The argument order here must
     * therefore match the column order the mappers read: id, site, name, picto, group_all, usage,
     * type, widget behavior.
     */
    public static final Factory<Group> FACTORY = new Factory<>(new GroupModel.Creator<Group>() {
        @Override
        public Group create(long _id, @NonNull long site_uid, @Nullable String name, @Nullable String picto, boolean group_all, @Nullable String usage, @Nullable String type, @Nullable String widget_Behavior) {
            return new AutoValue_Group(_id, site_uid, name, picto, group_all, usage, type, widget_Behavior);
        }
    });

    /**
     * Built once when the class is initialized. Reading GroupUser.FACTORY here triggers
     * GroupUser's own static initialization first, so its factory is ready before it is passed in.
     */
    public static final RowMapper<WithUser> WITH_USER_MAPPER = FACTORY.with_userMapper(
            new With_userCreator<Group, GroupUser, WithUser>() {
                @Override
                public WithUser create(Group group, GroupUser groupUser) {
                    return new AutoValue_Group_WithUser(group, groupUser);
                }
            },
            GroupUser.FACTORY
    );

    public static final RowMapper<Group> SELECT_ALL_MAPPER = FACTORY.select_allMapper();

    public static final class WithAll {
        long id;
        long site_uid;
        String name;
        String picto;
        boolean group_all;
        String usage;
        String type;
        boolean favorite;
        long position;
        long endpointId;
        String widgetBehavior;

        /**
         * The constructor takes widgetBehavior eighth, right after type and before favorite,
         * position and endpointId. This differs from the field order above, so callers must pass
         * arguments in this parameter order.
         */
        public WithAll(long id, long site_uid, String name, String picto, boolean group_all, String usage, String type, String widgetBehavior, boolean favorite, long position, long endpointId) {
            this.id = id;
            this.site_uid = site_uid;
            this.name = name;
            this.picto = picto;
            this.group_all = group_all;
            this.usage = usage;
            this.type = type;
            this.favorite = favorite;
            this.position = position;
            this.endpointId = endpointId;
            this.widgetBehavior = widgetBehavior;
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

        public boolean getGroupAll() {
            return group_all;
        }

        public String getUsage() {
            return usage;
        }

        public String getType() {
            return type;
        }

        public boolean getFavorite() {
            return favorite;
        }

        public long getPosition() {
            return position;
        }

        public long getEndpointId() {
            return endpointId;
        }

        public String getWidgetBehavior() { return widgetBehavior; }
    }

    /**
     * AutoValue generates the group_() and group_user() accessors and a constructor that takes the
     * group first; WITH_USER_MAPPER calls that constructor.
     */
    @AutoValue
    public static abstract class WithUser implements With_userModel<Group, GroupUser> {}
}
