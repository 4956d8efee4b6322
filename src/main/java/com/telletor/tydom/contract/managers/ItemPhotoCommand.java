/*
 * Places a command target on a photo: a type code for what the target id refers to, the id, and x
 * and y float coordinates.
 */
package com.telletor.tydom.contract.managers;

public class ItemPhotoCommand {

    public static final int TYPE_NONE = -1;
    public static final int TYPE_ENDPOINT = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_SCENARIO = 2;

    /**
     * No setter exists for the type, so it keeps the constructor's value while the target and
     * coordinates can still be changed.
     */
    private int _targetType = TYPE_NONE;
    private long _target;
    private float _x;
    private float _y;

    public ItemPhotoCommand(int targetType, long target, float x, float y) {
        this._targetType = targetType;
        this._target = target;
        this._x = x;
        this._y = y;
    }

    public long getTarget() {
        return _target;
    }

    public void setTarget(long target) {
        this._target = target;
    }

    public int getTargetType() {
        return _targetType;
    }

    public float getX() {
        return _x;
    }

    public void setX(float x) {
        this._x = x;
    }

    public float getY() {
        return _y;
    }

    public void setY(float y) {
        this._y = y;
    }

}
