/*
 * Starts one scenario on the gateway. initialize reads the scenario id from "scenario_uid" and
 * refuses the request when it is missing. sendRequest forwards that id as a decimal string, so it
 * relies on a successful initialize having run first.
 */
package com.telletor.tydom.core.controller.request;

import android.content.ContentValues;
import android.content.Context;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.connection.IConnectionService;

/**
 * to send a scenario request to tydom
 */

public class TydomRequestPutScenario extends TydomRequest {
    private Long _scenarioId = null;

    public TydomRequestPutScenario(Site site, long id, String requestName, ContentValues requestContent, int state, Context context) {
        super(site, id, requestName, requestContent, state, context);
    }

    @Override
    public boolean initialize() {
        // retrieve scenario id parameter
        _scenarioId = _requestContent.getAsLong("scenario_uid");

        // getAsLong returns null both when the key is absent and when its value cannot be read as
        // a long; either case rejects the request.
        if (_scenarioId == null) {
            log.error("scenario uid not defined in request, ignore it");
            return false;
        } else {
            // Scenario 12 gives "{scenario id=12}".
            setParams("{scenario id=" + _scenarioId + "}");
            return true;
        }
    }

    @Override
    public void sendRequest(IConnectionService connectionService) {
        setState(TydomContract.TydomRequestContract.STATE_PROCESS);
        // With the id set in initialize, 12 goes out as "12".
        connectionService.putScenario(_site != null ? _site.address() : null, String.valueOf(getId()), String.valueOf(_scenarioId));
    }
}
