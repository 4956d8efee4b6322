/*
 * Value type for rooms of a site, plus wiring that turns query rows into Room objects and into
 * Room and RoomUser pairs. FACTORY's creator builds the AutoValue implementation. WITH_USER_MAPPER
 * hands RoomUser.FACTORY to the join mapper, so each row becomes a WithUser holding both objects.
 */
package com.telletor.tydom.contract.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.auto.value.AutoValue;
import com.squareup.sqldelight.RowMapper;

@AutoValue
public abstract class Room implements RoomModel {
  public static final Factory<Room> FACTORY = new Factory<>(new Creator<Room>() {
    @Override public Room create(long _id, @NonNull long site_uid, @Nullable String name, @Nullable String picto) {
      return new AutoValue_Room(_id, site_uid, name, picto);
    }
  });

  public static final RowMapper<Room> SELECT_ALL_MAPPER = FACTORY.select_allMapper();
  public static final RowMapper<WithUser> WITH_USER_MAPPER = FACTORY.with_userMapper(new With_userCreator<Room, RoomUser, WithUser>() {
    @Override public WithUser create(Room room, RoomUser user){
      return new AutoValue_Room_WithUser(room,user);
    }
  }, RoomUser.FACTORY
    );

  @AutoValue
  public static abstract class WithUser implements With_userModel<Room, RoomUser> {
  }



  /**
   * Plain holder for a room together with one position, item type and item id. Its fields are
   * package-private and have getters only, so code outside this package can only read them.
   */
  public static final class WithAll {
    long id;
    long site_uid;
    String name;
    String picto;
    long position;
    int itemType;
    long itemId;


    public WithAll(long id, long site_uid, String name, String picto, long position, int itemType, long itemId) {
      this.id = id;
      this.site_uid = site_uid;
      this.name = name;
      this.picto = picto;
      this.position = position;
      this.itemType = itemType;
      this.itemId = itemId;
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

    public int getItemType() {
      return itemType;
    }

    public long getItemId() {
      return itemId;
    }
  }
}
