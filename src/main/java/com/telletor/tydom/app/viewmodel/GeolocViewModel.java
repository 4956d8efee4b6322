/*
 * Requests the Tydom geolocation for the site selected when the object is built, and sends new
 * coordinates or a new time zone back to it. Each request method drops the previous subscription,
 * issues a request through RequestManager, and subscribes this object to its id. onRequestChange
 * then tells replies apart by id: a read reply is parsed into the static fields and passed to the
 * listener, while a put reply sets the flag read by geolocIsUpdated.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GeolocViewModel implements IRequestListener
{

    /**
     * These four fields are static, so every instance shares them; getGeolocCommandResult
     * overwrites them, and they keep their initial values until a read reply has been parsed.
     */
    private static double latitude = -1.0;
    private static double longitude = -1.0;
    private static double timeZone = -1.0;
    private static String summerOffset = "";
    /**
     * Becomes true when a put reply arrives with STATE_OK or fails with status 404; nothing here
     * sets it back to false.
     */
    private boolean _geolocAlreadySended = false;

    private RequestManager _requestManager;
    private Site _site;

    private HashMap<Long, Usage> _mapUsage = new HashMap<>();
    /**
     * The initial values -1 and -2 differ, so the two ids cannot match each other before any
     * request has been made.
     */
    private long geolocRequestId = -1;// id request pour le json complet de tydom.
    private long geolocLatLongRequestId = -2;//id request après changement de latLong

    private SiteManager _siteManager;
    private SingleRequestObservable _requestObservable;
    private GeolocListener _listener;

    // Interface de retour. Permet de relayer les signaux de réponse du viewModel.
    public interface GeolocListener {
        public void geolocListener(double latitude, double longitude, double timezone, String summerOffset);
    }

    public GeolocViewModel(Context context, GeolocListener listener) {
        super();
        _siteManager = new SiteManager(context.getContentResolver());
        _requestManager = new RequestManager(context.getContentResolver());
        _requestObservable = new SingleRequestObservable(context.getContentResolver());

        _listener = listener;
        // If no site is selected, _site stays null and is passed as it is to every later request.
        Site.WithUser activeSite = _siteManager.getSelectedSite();

        if (activeSite != null) {
            this._site = activeSite.site();
        }
    }

    /**
     * When the flag is true, this also drops the subscription, so a caller that polls this method
     * stops further callbacks.
     */
    public boolean geolocIsUpdated() {
        if (_geolocAlreadySended) {
            _requestObservable.unsubscribe();
        }
        return _geolocAlreadySended;
    }

    public void getGeoloc() {
        // Only one request is observed at a time; unsubscribing first stops a late reply to an
        // earlier request from reaching this listener.
        _requestObservable.unsubscribe();
        geolocRequestId = _requestManager.getGeolocRequest(_site);
        _requestObservable.subscribe(_site, geolocRequestId, this);
    }

    public void setGeolocLatLong(double longitude, double latitude, double timezone, boolean summerOffset) {
        _requestObservable.unsubscribe();
        // setTimeZone writes the same id field, so only the latest put can set the sent flag.
        geolocLatLongRequestId = _requestManager.putGeoloc(_site, getJsonDataForLatLong(longitude, latitude, timezone,summerOffset));
        _requestObservable.subscribe(_site, geolocLatLongRequestId, this);
    }

    public void setTimeZone(double timezone) {
        _requestObservable.unsubscribe();
        geolocLatLongRequestId = _requestManager.putGeoloc(_site, getJsonDataForTimeZone(timezone));
        _requestObservable.subscribe(_site, geolocLatLongRequestId, this);
    }

    public void unsubscribe(){
        _listener = null;
        _requestObservable.unsubscribe();
    }

    /**
     * Construit la requête de mise à jour du site avec de nouvelles coordonnées.
     */
    public String getJsonDataForLatLong(double longitude, double latitude, double timezone, boolean summerOffset) {
        JSONObject json = new JSONObject();
        try {
            // "%.0f" rounds to whole-number text, e.g. 48.6 gives "49".
            json.put("longitude", String.format("%.0f",longitude));
            json.put("latitude", String.format("%.0f",latitude));
            // String.valueOf of a double keeps the decimal part, e.g. 60 gives "60.0".
            json.put("timezone", String.valueOf(timezone));
            json.put("summerOffset", summerOffset ? "ON" : "OFF");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Construit la requête de mise à jour du fuseau horaire du site.
     */
    public String getJsonDataForTimeZone(double timezone) {
        JSONObject json = new JSONObject();
        try {
            // The other fields are sent as empty strings, so only the time zone carries a value.
            json.put("longitude", "");
            json.put("latitude", "");
            json.put("timezone", String.valueOf(timezone));
            json.put("summerOffset", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent)
    {
        // 2 : requête terminée, 3 : requête en erreur
        switch (state){
            case TydomContract.TydomRequestContract.STATE_OK:
                // The listener is called only after getGeolocCommandResult has updated the static
                // fields it reads.
                if(geolocRequestId == requestId) {
                    getGeolocCommandResult(responseContent);
                    if (_listener != null) {
                        _listener.geolocListener(latitude, longitude, timeZone, summerOffset);
                    }
                    _requestObservable.unsubscribe();
                }

                // réponse à l'envoi de la nouvelle géolocalisation
                else if(geolocLatLongRequestId == requestId) {
                    _requestObservable.unsubscribe();
                    _geolocAlreadySended = true;
                }
                break;
            case TydomContract.TydomRequestContract.STATE_FAILURE:
                // A put that fails with 404 is treated like a success; any other failure leaves
                // the flag false and the subscription active.
                if(geolocLatLongRequestId == requestId && statusCode == 404) {
                    _requestObservable.unsubscribe();
                    _geolocAlreadySended = true;
                }
                break;
        }
    }

    /**
     * On traite ici la donnée recue du Tydom pour mettre à jour la géolocalisation du site actif en cours.
     */
    public static void getGeolocCommandResult(String message) {
        // Each value is read as an int and widened to double, so fractional coordinates are not
        // kept.
        latitude = TydomParser.getIntValueFromJsonObject(message, "latitude");
        longitude = TydomParser.getIntValueFromJsonObject(message, "longitude");
        timeZone = TydomParser.getIntValueFromJsonObject(message, "timezone");
        summerOffset =  TydomParser.getStringValueFromJsonObject(message, "summerOffset");
    }
}
