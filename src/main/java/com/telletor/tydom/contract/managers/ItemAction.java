/*
 * Describes one action aimed at a target: a type code saying what kind of thing the target id
 * refers to, the id itself, and a map of state names to string values.
 */
package com.telletor.tydom.contract.managers;

import java.util.HashMap;

public class ItemAction {

    public static final int TYPE_NONE = -1;
    public static final int TYPE_ENDPOINT = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_SCENARIO = 2;

    /**
     * The constructor overwrites this default, and there is no setter, so the target type is fixed
     * once the object exists.
     */
    private int _targetType = TYPE_NONE;
    private long _target;
    private HashMap<String, String> _states;

    public ItemAction(int targetType, long target, HashMap<String, String> states) {
        this._targetType = targetType;
        this._target = target;
        this._states = states;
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

    public HashMap<String, String> getStates() {
        return _states;
    }

    public void setStates(HashMap<java.lang.String,java.lang.String> states) {
        this._states = states;
    }

}
