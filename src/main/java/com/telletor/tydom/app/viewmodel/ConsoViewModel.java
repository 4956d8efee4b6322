/*
 * Builds the JSON a consumption view exchanges through IJSConsoCallback and routes energy queries
 * to the selected site's consumption endpoint. The constructor resolves the site and endpoint
 * once, and every other method is a no-op or returns null while the endpoint is missing. getReady
 * turns the endpoint's metadata into a "ready" descriptor plus unit translators, and getTheme
 * fills a colour template. Each request method formats a cdata query string, submits it through
 * RequestManager and hands the request id to observeRequest. That method attaches a
 * SingleRequestObservable which reports back through onRequestChange, where successful responses
 * are dispatched by name to builders that forward them to the callback.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.PreferenceConnector;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.listener.IJSConsoCallback;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.AppEndpointConso;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsoViewModel implements IConsoViewModel, IRequestListener {

    /**
     * JSON template with a single %s slot, filled by getTheme with a string resource; the three
     * colours are fixed, so only the background image varies.
     */
    private static final String THEME = "{\"histoBarBackgroundColor\":\"#BCB5AD\"," +
            "\"histoBarBackgroundColorHover\":\"#8EC449\"," +
            "\"histoLineBackgroundColor\":\"#83AD1F\"," +
            "\"backgroundImage\":\"%s\"}";

    /**
     * Argument order is period, periodOffset, dest, matching the String.format call in
     * requestEnergyHisto; for example "YEAR", 0 and "ELEC" give
     * "name=energyHisto&period=YEAR&periodOffset=0&dest=ELEC".
     */
    private static final String REQUEST_ENERGY_HISTO = "name=energyHisto&period=%s&periodOffset=%d&dest=%s";

    /**
     * Same shape as the histogram query but ends with src; argument order is period, periodOffset,
     * src.
     */
    private static final String REQUEST_ENERGY_DISTRIB = "name=energyDistrib&period=%s&periodOffset=%d&src=%s";

    /**
     * %b prints the boolean as the literal text true or false, so passing reset as true yields
     * "reset=true".
     */
    private static final String REQUEST_ENERGY_INDEX = "name=energyIndex&dest=%s&reset=%b";

    /**
     * The unit slot is filled by requestEnergyInstant, and reset is printed by %b as true or
     * false.
     */
    private static final String REQUEST_ENERGY_INSTANT = "name=energyInstant&unit=%s&reset=%b";

    /**
     * Application context, used by getTheme to read resources and by getReady to read preferences.
     */
    private Context _context;

    private ContentResolver _contentResolver;

    private RequestManager _requestManager;

    private final SiteManager _siteManager;

    /**
     * Assigned only in the constructor, and stays null when no site is selected.
     */
    private Site _site;

    /**
     * Stays null when there is no site or the site has no consumption endpoint; every public
     * method checks it before using it or _site, which covers both cases.
     */
    private AppEndpointConso _appEndpointConso;

    /**
     * One observer per submitted request, capped at ten by observeRequest; both observeRequest and
     * unsubscribe lock on this list itself.
     */
    private ArrayList<SingleRequestObservable> _observableList = new ArrayList<>();

    /**
     * Supplies the per-resource cost figures that getReady uses when cost display is enabled.
     */
    private ConsumptionDBViewModel _consumptionVm;

    private Logger _log = LoggerFactory.getLogger(ConsoViewModel.class);

    /**
     * Null until setJSCallback is called; each builder checks it and sends nothing while it is
     * null.
     */
    private IJSConsoCallback _jsCallback;


    /**
     * Resolves the selected site and its endpoint once; nothing re-reads them later, so a site
     * chosen after construction is not picked up by this instance.
     */
    public ConsoViewModel(Context context) {
        _context = context.getApplicationContext();
        _contentResolver = context.getContentResolver();
        _requestManager = new RequestManager(_contentResolver);
        _consumptionVm=new ConsumptionDBViewModel(context);
        _siteManager = new SiteManager(_contentResolver);
        // A null result leaves both _site and _appEndpointConso null, and only errors are logged
        // here.
        Site.WithUser result = _siteManager.getSelectedSite();
        if (result != null) {
            _site = result.site();
            AppEndpointManager appEndpointManager = new AppEndpointManager(_contentResolver);
            // Looked up for this site only; a null return is logged but not thrown, so callers
            // learn of it through the null checks in each method.
            _appEndpointConso = appEndpointManager.getAppEndpointConso(_site);
            if (_appEndpointConso == null) {
                _log.error("No consumption endpoint");
            }
        } else {
            _log.error("No site");
        }
    }

    @Override
    public JSONObject getReady() {

        // Without an endpoint there is no metadata to describe, so the caller receives null
        // instead of an empty descriptor.
        if(_appEndpointConso==null){
            _log.error("No consumption endpoint");
            return null;
        }

        // The metadata must be a JSON array of descriptors; if it cannot be parsed,
        // getReady(String) returns null.
        String cmetadata = _appEndpointConso.getCMetadata();
        return getReady(cmetadata);
    }

    @Override
    public JSONObject getTheme() {
        JSONObject jsonObject = null;

        try {
            String theme;
            // The resource string is inserted raw between quotes, so a value containing a double
            // quote or backslash breaks the JSON and the method then returns null.
            theme = String.format(THEME, _context.getResources().getString(R.string.CONSUMPTION_THEME));
            jsonObject = new JSONObject(theme);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void requestEnergyHisto(String dest, String period, int periodOffset) {
        if (_appEndpointConso == null) {
            _log.error("No consumption endpoint");
            return;
        }
        // The int periodOffset is printed with %d, so a negative offset such as -1 appears as
        // "periodOffset=-1".
        String cdata = String.format(REQUEST_ENERGY_HISTO, period, periodOffset, dest);
        // getCDataRequest yields the id of the submitted request; observeRequest then watches that
        // id until the response arrives.
        long request = _requestManager.getCDataRequest(_site, _appEndpointConso.getEndpointWithUser(), cdata);
        observeRequest(request);
    }

    @Override
    public void requestEnergyDistrib(String src, String period, int periodOffset) {
        if (_appEndpointConso == null) {
            _log.error("No consumption endpoint");
            return;
        }

        // Only the distribution query maps "YEARS" to "YEAR"; any other period value, and every
        // period sent to the histogram query, passes through unchanged.
        if ("YEARS".equals(period)) {
            period = "YEAR";
        }

        String cdata = String.format(REQUEST_ENERGY_DISTRIB, period, periodOffset, src);
        long request = _requestManager.getCDataRequest(_site, _appEndpointConso.getEndpointWithUser(), cdata);
        observeRequest(request);
    }

    @Override
    public void requestEnergyIndex(String dest, boolean reset) {
        if (_appEndpointConso == null) {
            _log.error("No consumption endpoint");
            return;
        }
        String cdata = String.format(REQUEST_ENERGY_INDEX, dest, reset);
        long request = _requestManager.getCDataRequest(_site, _appEndpointConso.getEndpointWithUser(), cdata);
        observeRequest(request);
    }

    @Override
    public void requestEnergyInstant(String unit, boolean reset) {
        if (_appEndpointConso == null) {
            _log.error("No consumption endpoint");
            return;
        }
        // The query is always built with "ELEC_A" as its unit value, and reset is printed as true
        // or false.
        String cdata = String.format(REQUEST_ENERGY_INSTANT, "ELEC_A", reset);
        long request = _requestManager.getCDataRequest(_site, _appEndpointConso.getEndpointWithUser(), cdata);
        observeRequest(request);
    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        // stateToString is used only to make the log readable; the dispatch below compares the raw
        // state number.
        _log.debug("onRequestChange: {} - {} - {} - {} - {}", requestId, TydomContract.TydomRequestContract.stateToString(state), statusCode, error, responseContent);
        // state 4: the request's response content is available
        if (state == TydomContract.TydomRequestContract.STATE_CONTENT && responseContent != null) {
            // getCDataName yields null for unparsable content or for any status other than "OK",
            // so failed responses stop here without reaching the callback.
            String name = getCDataName(responseContent);
            if (name == null) {
                return;
            }

            // The name echoed in the response selects the builder; a name outside these four is
            // ignored.
            switch (name) {
                case "energyIndex":
                    buildEnergyIndexData(responseContent);
                    break;

                case "energyInstant":
                    buildEnergyInstantData(responseContent);
                    break;

                case "energyDistrib":
                    buildEnergyDistribData(responseContent);
                    break;

                case "energyHisto":
                    buildEnergyHistoData(responseContent);
                    break;

                default:

                    break;
            }
        }
    }

    @Override
    public void setJSCallback(IJSConsoCallback jsCallback) {
        _jsCallback = jsCallback;
    }

    /**
     * Walks the metadata array and stores one capability object under "data" for each recognised
     * descriptor name, then adds the unit translators. Descriptors without "name" are logged and
     * skipped, and unknown names are ignored. If the same name appears twice, the later descriptor
     * overwrites the earlier one.
     */
    private JSONObject getReady(String cmetadata) {
        JSONArray jsonCArray;
        try {
            jsonCArray = new JSONArray(cmetadata);
            JSONObject data = new JSONObject();
            JSONObject ready = new JSONObject();
            for (int i = 0, n = jsonCArray.length(); i < n; i++) {
                JSONObject jsonObject = jsonCArray.getJSONObject(i);
                if (!jsonObject.has("name")) {
                    _log.error("missing tag {} in array {} in json {}", "name", jsonCArray, cmetadata);
                } else {
                    String name = jsonObject.getString("name");
                    switch (name) {
                        case "energyIndex":
                            data.put("energyIndex", getJsonObjectReadyEnergyIndex(jsonObject));
                            break;

                        case "energyInstant":
                            data.put("energyInstant", getJsonObjectReadyEnergyInstant(jsonObject));
                            break;

                        case "energyDistrib":
                            data.put("energyDistrib", getJsonObjectReadyEnergyDistrib(jsonObject));
                            break;

                        case "energyHisto":
                            data.put("energyHisto", getJsonObjectReadyEnergyHisto(jsonObject));
                            break;

                        default:

                            break;
                    }
                }
            }
            ready.put("data", data);
            // "src" gets one translator per resource key, and "energyInstant" gets one for live
            // readings; each translator carries the display unit string and the factor applied to
            // raw values.
            JSONObject unitTranslators =  new JSONObject();
            JSONArray jsonArray =  new JSONArray();
            JSONObject elecUnitTrans = new JSONObject();
            elecUnitTrans.put("key","ELEC");
            // The same preference is read again for each of the four resource keys, so all four
            // show either cost or physical units together.
            if(PreferenceConnector.readBoolean(_context,"PREF_DISPLAY_COST",false)){
                // this is the string for cost
                elecUnitTrans.put("unitStr","\u20AC");
                // The factor is cost divided by 1000. With a cost of 0.15 the factor is 0.00015,
                // so a raw value of 2000 displays as 0.3.
                elecUnitTrans.put("factor",_consumptionVm.getElectricCost().doubleValue()/1000d);
            }else{
                // this is the string for kwh
                elecUnitTrans.put("unitStr","kWh");
                // The physical unit uses a factor of 1/1000, so a raw value of 1500 displays as
                // 1.5 with the kWh label.
                elecUnitTrans.put("factor",0.001d);
            }
            jsonArray.put(elecUnitTrans);

            JSONObject gazUnitTrans = new JSONObject();
            gazUnitTrans.put("key","GAS");
            if(PreferenceConnector.readBoolean(_context,"PREF_DISPLAY_COST",false)){
                // this is the string for cost
                gazUnitTrans.put("unitStr","\u20AC");
                gazUnitTrans.put("factor",_consumptionVm.getGasCost().doubleValue()/1000d);
            }else{
                // this is the string for gas
                gazUnitTrans.put("unitStr","m3");
                gazUnitTrans.put("factor",0.001d);
            }
            jsonArray.put(gazUnitTrans);

            JSONObject waterUnitTrans= new JSONObject();
            waterUnitTrans.put("key","WATER");
            if(PreferenceConnector.readBoolean(_context,"PREF_DISPLAY_COST",false)){
                // this is the string for cost
                waterUnitTrans.put("unitStr","\u20AC");
                waterUnitTrans.put("factor",_consumptionVm.getWaterCost().doubleValue()/1000d);
            }else{
                // this is the string for water
                waterUnitTrans.put("unitStr","m3");
                waterUnitTrans.put("factor",0.001d);
            }
            jsonArray.put(waterUnitTrans);
            JSONObject undefUnitTrans = new JSONObject();
            undefUnitTrans.put("key","UNDEF");
            if(PreferenceConnector.readBoolean(_context,"PREF_DISPLAY_COST",false)){
                // this is the string for cost
                undefUnitTrans.put("unitStr","\u20AC");
                undefUnitTrans.put("factor",_consumptionVm.getUndefinedCost().doubleValue()/1000d);
            }else{
                // this is the string for kwh
                undefUnitTrans.put("unitStr","kWh");
                undefUnitTrans.put("factor",0.001d);
            }
            jsonArray.put(undefUnitTrans);
            unitTranslators.put("src",jsonArray);

            // TEMP ignores the cost preference and always uses a factor of 0.1, so a raw 215
            // displays as 21.5 °C.
            JSONObject tempUnitTrans = new JSONObject();
            tempUnitTrans.put("key","TEMP");
            tempUnitTrans.put("unitStr","\u00B0C");
            tempUnitTrans.put("factor",0.1d);
            jsonArray.put(tempUnitTrans);
            // Stores the same array again; "src" ends up with five entries in the order ELEC, GAS,
            // WATER, UNDEF, TEMP.
            unitTranslators.put("src",jsonArray);

            JSONObject energyInstantTrans = new JSONObject();
            // PREF_INST_UNITY picks the unit label, the unit key and the factor as a set.
            if(PreferenceConnector.readBoolean(_context,"PREF_INST_UNITY",false)){
                // this is the string for watt
                energyInstantTrans.put("unitStr","W");
                energyInstantTrans.put("unit","ELEC_W");
                energyInstantTrans.put("factor",2.3000000000000003d);
            }else{
                // this is the string for ampere
                energyInstantTrans.put("unitStr","A");
                energyInstantTrans.put("unit","ELEC_A");
                energyInstantTrans.put("factor",0.01d);
            }
            unitTranslators.put("energyInstant",energyInstantTrans);
            ready.put("unitTranslators",unitTranslators);
            return ready;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pairs every dest value with the full period list. For dest values ["ELEC","GAS"] and periods
     * ["YEAR"], the result is {dest:[{key:"ELEC",period:["YEAR"]},{key:"GAS",period:["YEAR"]}]}.
     * If either list is missing, only the first missing one is logged and an empty object is
     * returned.
     */
    private JSONObject getJsonObjectReadyEnergyHisto(JSONObject jsonObject) throws JSONException {
        JSONObject energyHisto = new JSONObject();
        if (!jsonObject.has("parameters")) {
            _log.error("missing tag {} in json {}", "parameters", jsonObject);
        } else {
            JSONArray parameters = jsonObject.getJSONArray("parameters");
            JSONArray jsonArrayDest = new JSONArray();
            JSONArray periodArray = null;
            JSONArray destArray = null;
            for (int i = 0, n = parameters.length(); i < n; i++) {
                JSONObject parameter = parameters.getJSONObject(i);
                if (!parameter.has("name")) {
                    _log.error("missing tag {} in object {} in json {}", "name", parameter, jsonObject);
                } else {
                    String parameterName = parameter.getString("name");
                    // Parameters other than period and dest are ignored; if a name repeats, the
                    // last enum_values wins.
                    switch (parameterName) {
                        case "period":
                            if (!parameter.has("enum_values")) {
                                _log.error("missing tag {} in object {} with name {} in json {}", "enum_values", parameter, "period", jsonObject);
                            } else {
                                periodArray = parameter.getJSONArray("enum_values");
                            }
                            break;

                        case "dest":
                            if (!parameter.has("enum_values")) {
                                _log.error("missing tag {} in object {} with name {} in json {}", "enum_values", parameter, "dest", jsonObject);
                            } else {
                                destArray = parameter.getJSONArray("enum_values");
                            }
                            break;
                    }
                }
            }
            if (periodArray == null) {
                _log.error("missing object {} with name {} in json {}", parameters, "period", jsonObject);
            } else if (destArray == null) {
                _log.error("missing object {} with name {} in json {}", parameters, "dest", jsonObject);
            } else {
                for (int i = 0, n = destArray.length(); i < n; i++) {
                    JSONObject jsonObjectDest = new JSONObject();
                    jsonObjectDest.put("key", destArray.getString(i));
                    jsonObjectDest.put("period", periodArray);
                    jsonArrayDest.put(jsonObjectDest);
                }
                energyHisto.put("dest", jsonArrayDest);
            }
        }
        return energyHisto;
    }

    /**
     * Copies the src parameter's enum_values unchanged under "src". Because srcArray starts as an
     * empty array, a descriptor without a src parameter produces an empty "src" list.
     */
    private JSONObject getJsonObjectReadyEnergyDistrib(JSONObject jsonObject) throws JSONException {
        JSONObject energyDistrib = new JSONObject();
        if (!jsonObject.has("parameters")) {
            _log.error("missing tag {} in json {}", "parameters", jsonObject);
        } else {
            JSONArray parameters = jsonObject.getJSONArray("parameters");
            JSONArray srcArray = new JSONArray();
            for (int i = 0, n = parameters.length(); i < n; i++) {
                JSONObject parameter = parameters.getJSONObject(i);
                if (!parameter.has("name")) {
                    _log.error("missing tag {} in object {} in json {}", "name", parameter, jsonObject);
                } else {
                    String parameterName = parameter.getString("name");
                    switch (parameterName) {
                        case "src":
                            if (!parameter.has("enum_values")) {
                                _log.error("missing tag {} in object {} with name {} in json {}", "enum_values", parameter, "src", jsonObject);
                            } else {
                                srcArray = parameter.getJSONArray("enum_values");
                            }
                            break;
                    }
                }
            }
            if (srcArray == null) {
                _log.error("missing object {} with name {} in json {}", parameters, "src", jsonObject);
            } else {
                energyDistrib.put("src", srcArray);
            }
        }
        return energyDistrib;
    }

    /**
     * Copies the dest parameter's enum_values unchanged under "dest", with an empty list when no
     * dest parameter is present.
     */
    private JSONObject getJsonObjectReadyEnergyIndex(JSONObject jsonObject) throws JSONException {
        JSONObject energyIndex = new JSONObject();
        if (!jsonObject.has("parameters")) {
            _log.error("missing tag {} in json {}", "parameters", jsonObject);
        } else {
            JSONArray parameters = jsonObject.getJSONArray("parameters");
            JSONArray destArray = new JSONArray();
            for (int i = 0, n = parameters.length(); i < n; i++) {
                JSONObject parameter = parameters.getJSONObject(i);
                if (!parameter.has("name")) {
                    _log.error("missing tag {} in object {} in json {}", "name", parameter, jsonObject);
                } else {
                    String parameterName = parameter.getString("name");
                    switch (parameterName) {
                        case "dest":
                            if (!parameter.has("enum_values")) {
                                _log.error("missing tag {} in object {} with name {} in json {}", "enum_values", parameter, "dest", jsonObject);
                            } else {
                                destArray = parameter.getJSONArray("enum_values");
                            }
                            break;
                    }
                }
            }
            if (destArray == null) {
                _log.error("missing object {} with name {} in json {}", parameters, "dest", jsonObject);
            } else {
                energyIndex.put("dest", destArray);
            }
        }
        return energyIndex;
    }

    /**
     * Does not copy the unit parameter's enum_values. Whenever that parameter has them, "src"
     * becomes the single-entry list ["ELEC"]; without it, "src" stays empty.
     */
    private JSONObject getJsonObjectReadyEnergyInstant(JSONObject jsonObject) throws JSONException {
        JSONObject energyInstant = new JSONObject();
        if (!jsonObject.has("parameters")) {
            _log.error("missing tag {} in json {}", "parameters", jsonObject);
        } else {
            JSONArray parameters = jsonObject.getJSONArray("parameters");
            JSONArray unitArray = new JSONArray();
            for (int i = 0, n = parameters.length(); i < n; i++) {
                JSONObject parameter = parameters.getJSONObject(i);
                if (!parameter.has("name")) {
                    _log.error("missing tag {} in object {} in json {}", "name", parameter, jsonObject);
                } else {
                    String parameterName = parameter.getString("name");
                    switch (parameterName) {
                        case "unit":
                            if (!parameter.has("enum_values")) {
                                _log.error("missing tag {} in object {} with name {} in json {}", "enum_values", parameter, "unit", jsonObject);
                            } else {
                                unitArray = new JSONArray();
                                unitArray.put("ELEC");
                            }
                            break;
                    }
                }
            }
            if (unitArray == null) {
                _log.error("missing object {} with name {} in json {}", parameters, "unit", jsonObject);
            } else {
                energyInstant.put("src", unitArray);
            }
        }
        return energyInstant;
    }

    /**
     * Returns the response's "name" only when both "name" and "status" exist and status equals
     * "OK"; in every other case, including a parse error, it returns null.
     */
    private String getCDataName(String content) {
        try {
            JSONObject jsonCData = new JSONObject(content);
            if (jsonCData.has("name") && jsonCData.has("status") && "OK".equals(jsonCData.getString("status"))) {
                return jsonCData.getString("name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requires "parameters", "values" and a "samples" entry inside values; a missing tag logs a
     * warning and returns before anything is sent.
     */
    private void buildEnergyHistoData(String content) {
        JSONObject data = new JSONObject();
        try {
            JSONObject jsonCData = new JSONObject(content);
            if (!jsonCData.has("parameters")) {
                _log.warn("missing tag {} in cdata", "parameters");
                return;
            }
            if (!jsonCData.has("values")) {
                _log.warn("missing tag {} in cdata", "values");
                return;
            }
            JSONObject values = jsonCData.getJSONObject("values");
            if (!values.has("samples")) {
                _log.warn("missing tag {} in cdata", "samples");
                return;
            }
            data.put("parameters", jsonCData.getJSONObject("parameters"));
            data.put("values", values);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached after a successful parse or after a caught JSONException, in which case the
        // object may be empty or partly filled.
        if (_jsCallback != null) {
            _jsCallback.sendEnergyHistoData(data);
        }
    }

    /**
     * Also forwards "status", which getCDataName has already checked equals "OK" before
     * dispatching here.
     */
    private void buildEnergyDistribData(String content) {
        JSONObject data = new JSONObject();
        try {
            JSONObject jsonCData = new JSONObject(content);
            if (!jsonCData.has("status")) {
                _log.warn("missing tag {} in cdata", "status");
                return;
            }
            if (!jsonCData.has("parameters")) {
                _log.warn("missing tag {} in cdata", "parameters");
                return;
            }
            if (!jsonCData.has("values")) {
                _log.warn("missing tag {} in cdata", "values");
                return;
            }
            data.put("status", jsonCData.getString("status"));
            data.put("parameters", jsonCData.getJSONObject("parameters"));
            data.put("values", jsonCData.getJSONObject("values"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (_jsCallback != null) {
            _jsCallback.sendEnergyDistribData(data);
        }
    }

    /**
     * Forwards only "parameters" and "values"; a missing tag returns before the callback is
     * reached.
     */
    private void buildEnergyInstantData(String content) {
        JSONObject data = new JSONObject();
        try {
            JSONObject jsonCData = new JSONObject(content);
            if (!jsonCData.has("parameters")) {
                _log.warn("missing tag {} in cdata", "parameters");
                return;
            }
            if (!jsonCData.has("values")) {
                _log.warn("missing tag {} in cdata", "values");
                return;
            }
            data.put("parameters", jsonCData.getJSONObject("parameters"));
            data.put("values", jsonCData.getJSONObject("values"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (_jsCallback != null) {
            _jsCallback.sendEnergyInstantData(data);
        }
    }

    /**
     * Same structure as the instant builder, but sends through sendEnergyIndexData.
     */
    private void buildEnergyIndexData(String content) {
        JSONObject data = new JSONObject();
        try {
            JSONObject jsonCData = new JSONObject(content);
            if (!jsonCData.has("parameters")) {
                _log.warn("missing tag {} in cdata", "parameters");
                return;
            }
            if (!jsonCData.has("values")) {
                _log.warn("missing tag {} in cdata", "values");
                return;
            }
            data.put("parameters", jsonCData.getJSONObject("parameters"));
            data.put("values", jsonCData.getJSONObject("values"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (_jsCallback != null) {
            _jsCallback.sendEnergyIndexData(data);
        }
    }

    /**
     * Stops every observer and empties the list under the same lock observeRequest uses, so no
     * observer is added halfway through the sweep.
     */
    @Override
    public void unsubscribe() {
        synchronized (_observableList) {
            for (SingleRequestObservable singleRequestObservable : _observableList) {
                singleRequestObservable.unsubscribe();
            }

            _observableList.clear();
        }
    }

    /**
     * Registers an observer for one request id, evicting the oldest first once ten are held.
     */
    private void observeRequest(long request) {
        synchronized (_observableList) {
            // This limit is to avoid to be stuck while a request is in progress
            if (_observableList.size() >= 10) {
                // With ten observers already held, the eleventh request unsubscribes and drops the
                // first one, so that request's response will no longer reach onRequestChange.
                _observableList.get(0).unsubscribe();
                _observableList.remove(0);
            }
            SingleRequestObservable observable = new SingleRequestObservable(_contentResolver);
            _observableList.add(observable);
            // Subscribed with this instance as listener, so state changes for this request id
            // arrive in onRequestChange.
            observable.subscribe(_site, request, this);
        }
    }

}
