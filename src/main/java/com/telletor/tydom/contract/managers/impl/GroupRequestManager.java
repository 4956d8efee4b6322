/*
 * Turns commands for a group of devices into request rows inserted through an Android
 * ContentResolver, for the given site's address and user. Each request is a row named
 * TydomRequestContract.PUT_GROUP_DATA, with the group's id in "_id" and a JSON array of one
 * name/value pair in "param_data". getJsonData and getJsonDataStop build that JSON. The set*
 * methods put the row together and return the id that TydomRequestContract.getRequestId reads back
 * from the inserted row's URI. Endpoints are read back through the same resolver by a selection
 * string, and each result is mapped from the cursor by TydomContractUtils.
 */
package com.telletor.tydom.contract.managers.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telletor.tydom.contract.TydomContract.TydomEndpointContract;
import com.telletor.tydom.contract.TydomContract.TydomRequestContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.AppGroup;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.models.AppBelmDoorEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppDetectEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils.HvacThermicLevelState;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
import com.telletor.tydom.endpointmodel.models.IControllable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Request manager chosen for group controllables: canHandle accepts only the AppGroup class name,
 * and every command is written as a group data request.
 */
public class GroupRequestManager implements IRequestManager {
    private static Logger log = LoggerFactory.getLogger(GroupRequestManager.class);

    /**
     * Static, so each new instance replaces the resolver that all instances of this class use.
     */
    private static ContentResolver _contentResolver;

    public GroupRequestManager(ContentResolver contentResolver) {
        _contentResolver = contentResolver;
    }

    @Override
    public boolean canHandle(String controllableClass) {
        // Compares against the fully qualified class name, so a subclass of AppGroup or a simple
        // class name does not match.
        return AppGroup.class.getName().equals(controllableClass);
    }

    /**
     * Sends a stop to the group's position, with param_data
     * [{"name":"positionCmd","value":"STOP"}].
     */
    @Override
    public long setStopRequest(Site site, IControllable endpoint) {
        String data = getJsonDataStop("positionCmd");
        long gid = endpoint.getId();

        Uri tydomRequestUri = TydomRequestContract.getUri(site.address(), site.user());

        ContentValues requestValues = new ContentValues();
        requestValues.put("name", TydomRequestContract.PUT_GROUP_DATA);
        requestValues.put("_id", gid);
        requestValues.put("param_data", data);
        Uri uri = _contentResolver.insert(tydomRequestUri, requestValues);
        return TydomRequestContract.getRequestId(uri);
    }

    /**
     * Sends the position as text: 50.0 gives [{"name":"position","value":"50.0"}], since
     * String.valueOf on a double always keeps a decimal part.
     */
    @Override
    public long setPositionRequest(Site site, IControllable endpoint, double position) {
        String data = getJsonData("position", String.valueOf(position));
        long gid = endpoint.getId();

        Uri tydomRequestUri = TydomRequestContract.getUri(site.address(), site.user());

        ContentValues requestValues = new ContentValues();
        requestValues.put("name", TydomRequestContract.PUT_GROUP_DATA);
        requestValues.put("_id", gid);
        requestValues.put("param_data", data);
        Uri uri = _contentResolver.insert(tydomRequestUri, requestValues);
        return TydomRequestContract.getRequestId(uri);
    }

    /**
     * Same row layout as the position request, but the pair is named "level".
     */
    @Override
    public long setBrightnessRequest(Site site, IControllable endpoint, double level) {
        String data = getJsonData("level", String.valueOf(level));
        long gid = endpoint.getId();

        Uri tydomRequestUri = TydomRequestContract.getUri(site.address(), site.user());

        ContentValues requestValues = new ContentValues();
        requestValues.put("name", TydomRequestContract.PUT_GROUP_DATA);
        requestValues.put("_id", gid);
        requestValues.put("param_data", data);
        Uri uri = _contentResolver.insert(tydomRequestUri, requestValues);
        return TydomRequestContract.getRequestId(uri);
    }

    /**
     * A setpoint below the endpoint's minimum is not sent as a setpoint but as thermicLevel STOP.
     * For example, with a minimum of 7, a setpoint of 5 sends thermicLevel STOP, while 7 or more
     * sends "setpoint" with that value.
     */
    @Override
    public long setSetpointRequest(Site site, IControllable endpoint, double setpoint) {
        String data;
        if(setpoint < endpoint.getMinValue()){
             data = getJsonData("thermicLevel",HvacThermicLevelState.STOP.name());
        }
        else{
            data = getJsonData("setpoint", String.valueOf(setpoint));
        }

        long gid = endpoint.getId();

        Uri tydomRequestUri = TydomRequestContract.getUri(site.address(), site.user());

        ContentValues requestValues = new ContentValues();
        requestValues.put("name", TydomRequestContract.PUT_GROUP_DATA);
        requestValues.put("_id", gid);
        requestValues.put("param_data", data);
        Uri uri = _contentResolver.insert(tydomRequestUri, requestValues);
        return TydomRequestContract.getRequestId(uri);
    }

    @Override
    public long setThermicLevelRequest(Site site, IControllable endpoint, double thermicLevel) {
        // The cast truncates toward zero, so 2.9 selects index 2.
        int thermicLevelIndex = (int) thermicLevel;
        // Index NOT_USED and every state after it are refused: the method returns -1 and inserts
        // no request row.
        if(thermicLevelIndex>= HvacThermicLevelState.NOT_USED.ordinal()){
            return -1;
        }
        // The value sent is the enum constant's name, looked up by its ordinal in
        // HvacThermicLevelState.
        String data = getJsonData("thermicLevel",HvacThermicLevelState.values()[thermicLevelIndex].name());
        long gid = endpoint.getId();

        Uri tydomRequestUri = TydomRequestContract.getUri(site.address(), site.user());

        ContentValues requestValues = new ContentValues();
        requestValues.put("name", TydomRequestContract.PUT_GROUP_DATA);
        requestValues.put("_id", gid);
        requestValues.put("param_data", data);
        Uri uri = _contentResolver.insert(tydomRequestUri, requestValues);
        return TydomRequestContract.getRequestId(uri);
    }

    // <editor-fold color="grey" desc="not implemented">

    @Override
    public long setFavoritesRequest(Site site, IControllable endpoint, String favorite) {
        return 0;
    }

    @Override
    public long setAuthorizationRequest(Site site, Long endpointId, String authorization) {
        return 0;
    }

    @Override
    public long setHvacMode(Site site, Long endpointId, String hvacMode) {
        return 0;
    }

    @Override
    public long setSlopeCmdRequest(Site site, IControllable controllable, double relativePosition, AppShutterEndpointUtils.ShutterSlopeCommand command) {
        return 0;
    }

    @Override
    public long setSlopeRequest(Site site, IControllable controllable, double slopeLevel, double position) {
        return 0;
    }

    @Override
    public long setBrightnessTriggerRequest(Site site, IControllable controllable) {
        return 0;
    }

    @Override
    public long setDetectPodPositionRequest(Site site, IControllable controllable, AppDetectEndpointUtils.PodPosition value) {
        return 0;
    }

    @Override
    public long setOthersLevelRequest(Site site, IControllable controllable, double value) {
        return 0;
    }

    @Override
    public long setOthersLevelTriggerRequest(Site site, IControllable controllable) {
        return 0;
    }

    @Override
    public long setGateLevelRequest(Site site, IControllable controllable, double value) {
        return 0;
    }

    @Override
    public long setGateLevelTriggerRequest(Site site, IControllable controllable) {
        return 0;
    }

    @Override
    public long setGarageLevelRequest(Site site, IControllable controllable, double value) {
        return 0;
    }

    @Override
    public long setGarageLevelTriggerRequest(Site site, IControllable controllable) {
        return 0;
    }

    @Override
    public long setBelmDoorPositionRequest(Site site, IControllable controllable, AppBelmDoorEndpointUtils.DoorPosition position) {
        return 0;
    }

    @Override
    public long setGaragePositionRequest(Site site, IControllable controllable, double position) {
        return 0;
    }

    //</editor-fold>

    public Endpoint.WithUser getEndpointByUid(Site site, long endpointId) {
        // Selects by primary key and returns the first match, or null when no endpoint has that
        // id.
        List<Endpoint.WithUser> endpoints = getEndpointWithSelector(site, "endpoint._id=" + endpointId);
        if (endpoints.size() > 0) {
            return endpoints.get(0);
        }
        return null;
    }

    /**
     * Runs the selector as a raw SQL selection with no projection, arguments or sort order, and
     * maps every row through TydomContractUtils.
     */
    private List<Endpoint.WithUser> getEndpointWithSelector(Site site, String selector) {
        Uri endpointUri = TydomEndpointContract.getUri(site.address(), site.user());
        Cursor endpointCursor = _contentResolver.query(endpointUri,
                null,
                selector,
                null,
                null);

        List<Endpoint.WithUser> endpoint_with_users = TydomContractUtils.getEndpointsWithUserFromCursor(endpointCursor);
        // The cursor is closed only after the rows have been copied into the list, because the
        // list is built from the open cursor.
        endpointCursor.close();
        return endpoint_with_users;
    }

    /**
     * Wraps one name/value object in an array. For example, ("level", "30.0") gives
     * [{"name":"level","value":"30.0"}]. The value is always a JSON string, never a number.
     */
    public String getJsonData(String name, String value) {
        JSONObject json_group_name = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            json_group_name.put("name", name);
            json_group_name.put("value", value);

        } catch (JSONException e) {
            // If a put fails, the exception is only printed, and the object still goes into the
            // array with whatever fields it already holds.
            e.printStackTrace();
        }
        array.put(json_group_name);
        return array.toString();
    }

    /**
     * Same shape as getJsonData, with the value fixed to the string "STOP".
     */
    public String getJsonDataStop(String name) {
        JSONObject json_group_name = new JSONObject();
        JSONArray array = new JSONArray();

        try {
            json_group_name.put("name", name);
            json_group_name.put("value", "STOP");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        array.put(json_group_name);
        return array.toString();
    }

    /**
     * Same insert as the set* methods, but the caller supplies both the id and the finished
     * param_data JSON.
     */
    public long setDataRequest(Site site, long endpointId, String data) {
        Uri tydomRequestUri = TydomRequestContract.getUri(site.address(), site.user());
        ContentValues values = new ContentValues();
        values.put("name", TydomRequestContract.PUT_GROUP_DATA);
        values.put("_id", endpointId);
        values.put("param_data", data);
        Uri uri = _contentResolver.insert(tydomRequestUri, values);
        return TydomRequestContract.getRequestId(uri);
    }
}
