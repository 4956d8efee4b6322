/*
 * Detector model for a pod. Each update reads the "podPosition" entry from endpoint JSON, maps it
 * to a PodPosition, mirrors it into the matching POD_ window state and rebuilds the default list.
 * Attaching an endpoint triggers an immediate update from its data, and the command list holds a
 * single podPosition=OPEN pair.
 */
package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppDetectPODEndpointUtils extends AppDetectEndpointUtils {

    private Logger log = LoggerFactory.getLogger(AppDetectPODEndpointUtils.class);

    public AppDetectPODEndpointUtils() {
        super();
        this.detectType = DetectType.POD;
    }

    @Override
    public void setIEndpoint(IEndpoint endpoint) {
        // update runs on endpoint.getData() right after the endpoint is stored, so the endpoint
        // must be non-null.
        super.setIEndpoint(endpoint);
        update(endpoint.getData());
    }

    @Override
    public void update(String data) {
        // récupération des valeurs de position du pod
        this._podPosition = getPosition(data);
        
        // maj de l'état du pod
        switch(this._podPosition){
            case OPEN:
                this._windowState = WindowState.POD_OPEN;
                break;
            case CLOSE:
                this._windowState = WindowState.POD_CLOSE;
                break;
            case LOCK:
                this._windowState = WindowState.POD_LOCK;
                break;
            // UNKNOWN leaves the previous window state in place.
            default:
                break;
        }
        // récupération des defaults et infos
        getAllDefaultsAndInfos(data);
    }
    
    private PodPosition getPosition(String json) {
        PodPosition position = PodPosition.UNKNOWN;
        
        JSONObject result = TydomParser.getJsonObjectFromName(json, "podPosition");
        if (null == result) {
            _podPositionIsUnknown = true;
            return position;
        }
        
        EndpointData data = new EndpointData(result);
        if (null == data.getValue()) {
            _podPositionIsUnknown = true;
            return position;
        }
        else
            _podPositionIsValid = data.isValid();
        _podPositionIsUnknown = false;
        position = PodPosition.getPosition(data.getValue().toString());
        return position;
    }

    @Override
    public List<Pair> getKeysValuesCommand() {
        List<Pair> keysValues = new ArrayList<Pair>();

        // String.valueOf of the enum gives its name, "OPEN". As the only entry, it sits at index
        // 0.
        keysValues.add(new Pair(CMD_NAME_POD_POSITION, String.valueOf(PodPosition.OPEN)));

        return keysValues;
    }

}
