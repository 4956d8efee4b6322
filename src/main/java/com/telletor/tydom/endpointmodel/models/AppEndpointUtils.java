package com.telletor.tydom.endpointmodel.models;

import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.IEndpoint;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every endpoint wrapper: subclasses supply update and getKeysValuesCommand. setIEndpoint
 * must run before toString or the widget behavior methods, because they read _endpoint.
 */
public abstract class AppEndpointUtils {

    protected static String CMD_NAME_LOCALISATION = "localisation";
    
    protected static String CMD_NAME_MODE_ASSO = "modeAsso";

    /**
     * These are never assigned, so REQUEST_DEFAULT and REQUEST_POSITION are both 0 and select the
     * first command pair.
     */
    public static int REQUEST_DEFAULT;
    /**
     * These are indexes into getKeysValuesCommand(), so the list needs at least two pairs for
     * SLOPE and three for SLOPE_CMD.
     */
    public static int REQUEST_SLOPE = 1;
    public static int REQUEST_SLOPE_CMD = 2;
    public static int REQUEST_POSITION;

    protected static String CMD_VALUE_LOCALISATION = "START";
    
    protected static String CMD_VALUE_MODE_ASSO = "START";

    protected static final boolean DEBUG = false;

    protected IEndpoint _endpoint;
    
    private boolean _valid = false;

    private int _extraData;

    /**
     * défini l'endpoint à utiliser
     */
    public void setIEndpoint(IEndpoint endpoint) {
        _endpoint = endpoint;
    }

    @Override
    public String toString() {
        return "id: " + _endpoint.getId();
    }

    /**
     * récupère l'endpoint
     * 
     * @return l'endpoint rattaché
     */
    public IEndpoint getEndpoint() {
        return _endpoint;
    }

    /**
     * mise à jour des données de l'endpoint, surchargée par les classes filles
     */
    public void update(String data) {
    }

    /**
     * récupère le type d'endpoint géré
     * 
     * @return le type d'endpoint
     */
    public abstract AppUsage getUsage();

    /**
     * récupère la liste de couple (clé, valeur) à renvoyer dans l'objet json de la commande
     * 
     * @return la liste des couples
     */
    public List<Pair> getKeysValuesCommand() {
        return new ArrayList<Pair>();
    }

    public int getExtraData() {
        return _extraData;
    }

    public void setExtraData(int value) {
        _extraData = value;
    }

    /**
     * récupère les données à envoyer
     * 
     * @return le json des datas
     */
    public String getJsonData() {
        return getJsonData(REQUEST_DEFAULT);
    }

     /**
     * récupère les données à envoyer
     *
     * @return le json des datas
     */
    public String getJsonData(int requestCmd) {

        // Builds a one-element array from the pair at index requestCmd, e.g.
        // [{"name":"level","value":"50.0"}]. The index must be within the command list.
        JSONObject dataObject = new JSONObject();
        List<Pair> keysValues = getKeysValuesCommand();
        JSONArray dataArray = new JSONArray();

        try {
            Pair p = keysValues.get(requestCmd);
            dataObject.put("name", p.getL());
            dataObject.put("value", p.getR());

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        dataArray.put(dataObject);

        return dataArray.toString();
    }

     /**
     * récupère les données à envoyer
     *
     * @return le json des datas
     */
    public String getJsonDataLocalisation() {

        JSONObject dataObject = new JSONObject();
        JSONArray dataArray = new JSONArray();

        try {
            dataObject.put("name", CMD_NAME_LOCALISATION);
            dataObject.put("value", CMD_VALUE_LOCALISATION);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        dataArray.put(dataObject);

        return dataArray.toString();
    }

    /**
    * récupère les données à envoyer
    *
    * @return le json des datas
    */
    public static String getJsonDataModeAsso() {

        JSONObject dataObject = new JSONObject();
        JSONArray dataArray = new JSONArray();

        try {
            dataObject.put("name", CMD_NAME_MODE_ASSO);
            dataObject.put("value", CMD_VALUE_MODE_ASSO);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        dataArray.put(dataObject);

        return dataArray.toString();
    }

    /**
    * set au champs _behaviour de l'endpoint observé
    *
    * @param name: le nom du champs
    * @param value: la valeur associée
    * @return la nouvelles valeur du behaviour
    */
    public String setWidgetBehavior(String name, String value) {
        // The merged string is only returned; the endpoint's stored behavior is not changed here,
        // so the caller has to save it. Other keys are kept and name is overwritten.
        String result;

        try {
            // Starts from an empty object when the endpoint has no behavior yet.
            String json = "{}";
            if (null != _endpoint.getWidgetBehavior())
                json = _endpoint.getWidgetBehavior();

            JSONObject json2 = new JSONObject(json);

            json2.put(name, value);

            result = json2.toString();
        }
        catch (JSONException e) {
            // Malformed stored JSON returns the stored string unchanged, which may be null.
            result = _endpoint.getWidgetBehavior();
        }

        return result;
    }

    /**
    * récupère la valeur du champs _behaviour de l'endpoint observé associé au nom demandé
    *
    * @param name: le nom du champs
    * @return la valeur associée
    */
    public String getWidgetBehavior(String name) {
        String result = null;

        if (null == _endpoint.getWidgetBehavior())
            return null;

        try {
            JSONObject json = new JSONObject(_endpoint.getWidgetBehavior());

            if (json.has(name)) {
                // Any value comes back as text, e.g. 3 becomes "3". An absent key or unparsable
                // JSON gives null.
                result = json.get(name).toString();
            }
        }
        catch (JSONException e) {
            result = null;
        }

        return result;
    }

    /**
     * récupère les données à envoyer pour mettre une position en stop
     * 
     * @return le json des datas
     */
    public String getJsonDataStop() {

        JSONObject dataObject = new JSONObject();
        List<Pair> keysValues = getKeysValuesStopCommand();
        JSONArray dataArray = new JSONArray();

        // No stop command gives "[]" rather than an entry with empty fields.
        if (keysValues.size() == 0)
            return dataArray.toString();

        try {
            // Only the first stop pair is sent.
            Pair p = keysValues.get(0);
            dataObject.put("name", p.getL());
            dataObject.put("value", p.getR());

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        dataArray.put(dataObject);

        return dataArray.toString();
    }

    /**
     * récupère la liste de couple (clé, valeur) correspondent au stop à envoyer dans l'objer json de la commande
     * 
     * @return la liste des couples
     */
    public List<Pair> getKeysValuesStopCommand() {
        return new ArrayList<Pair>();
    }

    /**
     * récupère les données à envoyer
     * 
     * @return le json des datas
     */
    public String getJsonDataFavorite(String favoriteName) {

        JSONObject dataObject = new JSONObject();
        JSONArray dataArray = new JSONArray();

        try {
            // Uses the shutter position command name for every endpoint type, with the favorite
            // name as the value.
            dataObject.put("name", AppShutterEndpointUtils.CMD_NAME_POSITION_CMD);
            dataObject.put("value", favoriteName);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        dataArray.put(dataObject);

        return dataArray.toString();
    }

    /**
     * A missing object or missing "value" gives Double.MIN_VALUE, while a JSON error gives null,
     * so callers must handle both.
     */
    protected Double getDoubleValue(String json, String name) {
        JSONObject positionJSon = TydomParser.getJsonObjectFromName(json, name);
        if (null == positionJSon)
            return Double.MIN_VALUE;

        if (!positionJSon.has("value"))
            return Double.MIN_VALUE;

        try {
            // validity is read before value. If it is absent, the exception skips both, null is
            // returned and _valid keeps its previous result.
            _valid = "upToDate".equals(positionJSon.getString("validity"));
            return positionJSon.getDouble("value");
        }
        catch (JSONException e) {
        }

        return null;
    }

    /**
     * A missing object or missing "min" gives Double.MIN_VALUE; a JSON error gives null.
     */
    protected Double getDoubleMin(String json, String name) {
        JSONObject positionJSon = TydomParser.getJsonObjectFromName(json, name);
        if (null == positionJSon)
            return Double.MIN_VALUE;

        if (!positionJSon.has("min"))
            return Double.MIN_VALUE;

        try {
            return positionJSon.getDouble("min");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A missing object or missing "max" gives Double.MAX_VALUE; a JSON error gives null.
     */
    protected Double getDoubleMax(String json, String name) {
        JSONObject positionJSon = TydomParser.getJsonObjectFromName(json, name);
        if (null == positionJSon)
            return Double.MAX_VALUE;

        if (!positionJSon.has("max"))
            return Double.MAX_VALUE;

        try {
            return positionJSon.getDouble("max");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * validité de la dernière valeur lue par getDoubleValue()
     */
    public boolean isValid() {
        return _valid;
    }
    
}
