/*
 * Concrete AutoValue row type for the moment_action_group table, with one shared Factory whose
 * creator builds instances from the four column values.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@SuppressWarnings("unused")
@AutoValue
public abstract class MomentActionGroup implements MomentActionGroupModel {

    public static final MomentActionGroupModel.Factory<MomentActionGroup> FACTORY = new MomentActionGroupModel.Factory<>(new MomentActionGroupModel.Creator<MomentActionGroup>() {
        @Override
        public MomentActionGroup create(long _id, @NonNull long moment_uid, @NonNull long group_uid, @NonNull long action_uid) {
            return new AutoValue_MomentActionGroup(_id, moment_uid, group_uid, action_uid);
        }
    });

    /**
     * Built once from FACTORY, so every row it maps goes through the creator above.
     */
    public static final RowMapper<MomentActionGroup> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
}
