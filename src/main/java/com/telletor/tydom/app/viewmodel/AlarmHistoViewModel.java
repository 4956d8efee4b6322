/*
 * Pages through the alarm history of the selected site, one request per page. The constructor
 * picks the site and the first endpoint whose first usage is alarm. requestNextHisto sends a
 * "histo" CData request that starts just past the last index received, and subscribes this object
 * for the result. onRequestChange parses each content body as one history entry, builds display
 * items from it according to the response type, and passes them to the listener. The last index
 * and the requested and received counters are shared by these two methods, so they decide when the
 * next page may be sent.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.ContentResolver;
import android.content.Context;

import com.telletor.tydom.app.R;
import com.telletor.tydom.app.alarm.AlarmLabelEvent;
import com.telletor.tydom.app.viewmodel.data.AlarmHistoCData;
import com.telletor.tydom.app.viewmodel.data.AlarmHistoItem;
import com.telletor.tydom.app.viewmodel.listener.IAlarmHistoListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppAlarmEndpointUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmHistoViewModel implements IRequestListener {

    /**
     * getAlarmHistoItemList compares these strings with the "type" echoed in the response
     * parameters. The request sends HistoType.name(), so an entry only yields items when the
     * echoed type is spelled exactly like one of these values.
     */
    private static final String ALL = "ALL";
    private static final String ON_OFF = "ON_OFF";
    private static final String EVENTS = "EVENTS";
    private static final String UNACKED_EVENTS = "UNACKED_EVENTS";
    private static final String CURRENT_DEFECTS = "CURRENT_DEFECTS";
    private static final String AUTOPROTECTION = "AUTOPROTECTION";
    private static final String INACTIVE_PRODUCTS = "INACTIVE_PRODUCTS";
    private static final String OPEN_ISSUES = "OPEN_ISSUES";

    private static final int MAX_RETRY = 0;
    /**
     * Filled with the history type, the first index to fetch and the page size. For example, type
     * ALL after last index 9 with a page of 10 gives
     * "name=histo&type=ALL&indexStart=10&nbElem=10".
     */
    private static final String REQUEST_HISTO = "name=histo&type=%s&indexStart=%d&nbElem=%d";

    private Context _context;
    private Site.WithUser _site;
    private Endpoint.WithUser _alarmEndpoint;
    private RequestManager _requestManager;
    private SingleRequestObservable _requestObserver;
    private String _type;
    private IAlarmHistoListener _defaultsListener;
    /**
     * Starts at -1 so that the first request asks for indexStart 0. Afterwards it holds the last
     * "index" received, so each later page continues right after the previous one.
     */
    private int _currentIndex = -1;
    /**
     * Requested is set when a page is sent, and received counts the bodies that carry an index.
     * Both are 0 at first, so the first call to requestNextHisto is accepted.
     */
    private int _requestedElementsNb, _receivedElementsNb;
    private int _retryCount;
    private Logger log = LoggerFactory.getLogger(AlarmHistoViewModel.class);

    /**
     * If there is no selected site or no alarm endpoint, the constructor logs and returns early.
     * The listener, request manager and observer then stay null, so requestNextHisto does nothing
     * and onRequestChange returns at once.
     */
    public AlarmHistoViewModel(Context context, AppAlarmEndpointUtils.HistoType type, IAlarmHistoListener listener) {
        _context = context.getApplicationContext();
        ContentResolver resolver = context.getContentResolver();
        _site = new SiteManager(resolver).getSelectedSite();
        if (_site == null) {
            log.warn("No alarm");
            return;
        }
        List<Endpoint.WithUser> endpoints = new EndpointManager(resolver).getEndpointsListByFirstUsage(_site.site(),
                AppUsage.alarm.name());
        if(endpoints.size() == 0) {
            log.warn("No alarm");
            return;
        }
        _type = type.name();
        _defaultsListener = listener;
        // Only the first endpoint returned for the alarm usage is used. Any further alarm
        // endpoints on the site are ignored.
        _alarmEndpoint = endpoints.get(0);
        _requestManager = new RequestManager(resolver);
        _requestObserver = new SingleRequestObservable(resolver, true);
    }

    public void requestNextHisto(int nbElem) {
        if ((_site == null) || (_alarmEndpoint == null))
            return;
        // A page is still outstanding until as many bodies carrying "index" have arrived as were
        // requested. Until then further calls are dropped; only an error resets the
        // counters.
        if (_receivedElementsNb != _requestedElementsNb)
            return;
        // Both counters are reset before the request goes out, so every body that arrives
        // afterwards counts toward this page.
        _requestedElementsNb = nbElem;
        _receivedElementsNb = 0;
        // The page starts one past the last received index. The first call therefore starts at 0,
        // and a call after index 12 starts at 13.
        String requestBody = String.format(REQUEST_HISTO, _type, _currentIndex +1, nbElem);
        long cmd = _requestManager.getCDataRequest(_site.site(), _alarmEndpoint,requestBody);
        // Registers this object for state changes of the request id returned by the request
        // manager. Results then arrive through onRequestChange.
        _requestObserver.subscribe(_site.site(), cmd, this);
    }

    /**
     * A failure zeroes both counters so that the next requestNextHisto call is accepted, then
     * forwards the error text to the listener. Content bodies are parsed one at a time; any state
     * other than failure or content is ignored.
     */
    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        if (_defaultsListener == null)
            return;
        // 3: request ended with an error, 4: request ended
        if (state == TydomContract.TydomRequestContract.STATE_FAILURE) {
            _requestedElementsNb = 0;
            _receivedElementsNb = 0;
            _defaultsListener.onError(error);
        } else if (state == TydomContract.TydomRequestContract.STATE_CONTENT) {
            // A null body is ignored. It is not counted toward the page and produces no listener
            // call.
            if (responseContent != null) {
                log.debug("Receive alarm histo: " + responseContent);
                AlarmHistoCData history = new AlarmHistoCData();
                try {
                    JSONObject historyCDatObject = new JSONObject(responseContent);
                    // Get parameters
                    AlarmHistoCData.Parameters parameters = new AlarmHistoCData.Parameters();
                    // getJSONObject throws if "parameters" (or "values" below) is missing. The
                    // catch then only prints the stack trace, so that body is neither counted nor
                    // reported to the listener.
                    JSONObject paramsObject = historyCDatObject.getJSONObject("parameters");
                    if (paramsObject.has("type")) {
                        parameters.setType(paramsObject.getString("type"));
                    }
                    if (paramsObject.has("nbElement")) {
                        parameters.setNbElem(paramsObject.getInt("nbElement"));
                    }
                    if (paramsObject.has("indexStart")) {
                        parameters.setIndexStart(paramsObject.getInt("indexStart"));
                    }
                    history.setParameters(parameters);

                    // Get Values
                    AlarmHistoCData.Values values = new AlarmHistoCData.Values();
                    JSONObject valuesObject = historyCDatObject.getJSONObject("values");
                    // An "error" entry ends the page. mismatch is how many of the requested
                    // entries had not yet arrived. The counters are zeroed before anything else so
                    // that a new request is not blocked. When _retryCount has reached MAX_RETRY,
                    // the error text from values replaces the request-level error and goes to the
                    // listener.
                    if (valuesObject.has("error")) {
                        int mismatch = _requestedElementsNb - _receivedElementsNb;
                        _requestedElementsNb = 0;
                        _receivedElementsNb = 0;
                        if (_retryCount < MAX_RETRY) {
                            _retryCount++;
                            // Mismatch retry
                            requestNextHisto(mismatch);
                        } else {
                            error = valuesObject.getString("error");
                            _retryCount = 0;
                            _defaultsListener.onError(error);
                        }
                        return;
                    }
                    // A body without an error resets the retry count, so retries are counted per
                    // run of consecutive errors.
                    _retryCount = 0;
                    if (valuesObject.has("step")) {
                        values.setStep(valuesObject.getInt("step"));
                    }
                    if (valuesObject.has("nbElemTot")) {
                        values.setNbElemTot(valuesObject.getInt("nbElemTot"));
                    }
                    // Only bodies that carry "index" count toward the page and move _currentIndex.
                    // For example, a page of 3 whose last body has index 12 unblocks the next
                    // request, which starts at 13.
                    if (valuesObject.has("index")) {
                        int index = valuesObject.getInt("index");
                        values.setIndex(index);
                        _currentIndex = index;
                        _receivedElementsNb++;
                    }
                    if (valuesObject.has("product")) {
                        AlarmHistoCData.Product product = getProduct(valuesObject.getJSONObject("product"));
                        values.setProduct(product);
                    }
                    if (valuesObject.has("event")) {
                        AlarmHistoCData.Event event = new AlarmHistoCData.Event();
                        JSONObject eventObject = valuesObject.getJSONObject("event");
                        if (eventObject.has("name")) {
                            event.setName(eventObject.getString("name"));
                        }
                        if (eventObject.has("date")) {
                            // The colon-separated pattern is tried first and the dash-separated
                            // one second. If neither matches, the event date is set to null.
                            String date = eventObject.getString("date");
                            Calendar dateCalendar = getCalendarFromDate(date, DATE_PATTERN_NEW);
                            if (dateCalendar == null) {
                                dateCalendar = getCalendarFromDate(date, DATE_PATTERN_OLD);
                            }
                            event.setDate(dateCalendar);
                        }
                        if (eventObject.has("product")) {
                            AlarmHistoCData.Product product = getProduct(eventObject.getJSONObject("product"));
                            event.setProduct(product);
                        }
                        if (eventObject.has("zones")) {
                            List<AlarmHistoCData.Zone> zonesList = getZonesList(
                                    eventObject.getJSONArray("zones"));
                            event.setZonesList(zonesList);
                        }
                        if (eventObject.has("accessCode")) {
                            JSONObject accessObject = eventObject.getJSONObject("accessCode");
                            AlarmHistoCData.AccessCode accessCode = new AlarmHistoCData.AccessCode();
                            if (accessObject.has("id")) {
                                accessCode.setId(accessObject.getInt("id"));
                            }
                            if (accessObject.has("role")) {
                                accessCode.setRole(accessObject.getString("role"));
                            }
                            if (accessObject.has("nameCustom")) {
                                accessCode.setNameCustom(accessObject.getString("nameCustom"));
                            }
                            event.setAccessCode(accessCode);
                        }
                        values.setEvent(event);
                    }
                    // "defects" is a plain array of name strings, and each name is wrapped in a
                    // Defect.
                    if (valuesObject.has("defects")) {
                        ArrayList<AlarmHistoCData.Defect> defectsList = new ArrayList<>();
                        JSONArray defects = valuesObject.getJSONArray("defects");
                        for (int i = 0; i < defects.length(); i++) {
                            AlarmHistoCData.Defect defect = new AlarmHistoCData.Defect();
                            defect.setName(defects.getString(i));
                            defectsList.add(defect);
                        }
                        values.setDefects(defectsList);
                    }
                    history.setValues(values);
                    // Items are delivered one per listener call. A body that yields no item, such
                    // as an event without a name or an unmatched type, triggers onFinished
                    // instead.
                    List<AlarmHistoItem> itemList = getAlarmHistoItemList(history);
                    for (AlarmHistoItem item : itemList) {
                        _defaultsListener.onDefaultReceived(item);
                    }
                    if (itemList.isEmpty()) {
                        _defaultsListener.onFinished();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies only the keys that are present, so absent fields keep the Product defaults. A key
     * that is present but has the wrong type throws JSONException up to onRequestChange.
     */
    private AlarmHistoCData.Product getProduct(JSONObject productObject) throws JSONException {
        AlarmHistoCData.Product product = new AlarmHistoCData.Product();
        if (productObject.has("typeShort")) {
            product.setTypeShort(productObject.getString("typeShort"));
        }
        if (productObject.has("typeLong")) {
            product.setTypeLong(productObject.getString("typeLong"));
        }
        if (productObject.has("id")) {
            product.setId(productObject.getInt("id"));
        }
        if (productObject.has("nameCustom")) {
            product.setNameCustom(productObject.getString("nameCustom"));
        }
        if (productObject.has("nameStd")) {
            product.setNameStd(productObject.getString("nameStd"));
        }
        if (productObject.has("number")) {
            product.setNumber(productObject.getInt("number"));
        }
        return product;
    }

    /**
     * Each array element must be a JSON object. Zones keep the array order, and missing keys leave
     * the Zone defaults.
     */
    private List<AlarmHistoCData.Zone> getZonesList(
            JSONArray zonesArray) throws JSONException {
        ArrayList<AlarmHistoCData.Zone> zonesList = new ArrayList<>();
        for (int i = 0; i < zonesArray.length(); i++) {
            AlarmHistoCData.Zone zone = new AlarmHistoCData.Zone();
            JSONObject zoneObject = zonesArray.getJSONObject(i);
            if (zoneObject.has("id")) {
                zone.setId(zoneObject.getInt("id"));
            }
            if (zoneObject.has("nameCustom")) {
                zone.setNameCustom(zoneObject.getString("nameCustom"));
            }
            if (zoneObject.has("nameStd")) {
                zone.setNameStd(zoneObject.getString("nameStd"));
            }
            if (zoneObject.has("number")) {
                zone.setNumber(zoneObject.getInt("number"));
            }
            zonesList.add(zone);
        }
        return zonesList;
    }

    /**
     * For the event types, an entry yields at most one item. It is labelled by the product when
     * there is one, otherwise by the access code, and yields nothing when both are absent.
     * CURRENT_DEFECTS yields one item per defect name, all sharing the product name and the entry
     * index. The remaining product types yield one item with only the product name. Unknown types
     * yield an empty list.
     */
    private ArrayList<AlarmHistoItem> getAlarmHistoItemList(AlarmHistoCData alarmHistoCData) {
        ArrayList<AlarmHistoItem> list = new ArrayList<>();
        int index = alarmHistoCData.getValues().getIndex();
        switch (alarmHistoCData.getParameters().getType()) {
            case EVENTS:
            case UNACKED_EVENTS:
            case ON_OFF:
            case ALL:
                AlarmHistoCData.Event event = alarmHistoCData.getValues().getEvent();
                if (event == null) {
                    return list;
                }
                if (event.getName() == null) {
                    return list;
                }
                AlarmHistoCData.Product product = event.getProduct();
                AlarmHistoCData.AccessCode accessCode = event.getAccessCode();
                // The raw event name is mapped by AlarmLabelEvent and then looked up as a string
                // resource. getIdentifier returns 0 when no resource matches, and in that case the
                // mapped key itself is shown.
                String eventName = AlarmLabelEvent.replaceEventName(event.getName());
                int resId = _context.getResources().getIdentifier(eventName, "string",
                        _context.getPackageName());
                if (resId > 0) {
                    eventName = _context.getString(resId);
                }
                Calendar date = event.getDate();
                String zoneName = resolveZoneName(event.getZonesList());
                if (product != null) {
                    list.add(AlarmHistoItem.create(index, eventName, date, resolveProductName(product),
                            zoneName));
                } else if (accessCode != null) {
                    list.add(AlarmHistoItem.create(index, eventName, date, resolveAccessCodeName(accessCode),
                            zoneName));
                }
                break;
            // Defect items carry no date and an empty zone name. Their label comes from
            // resolveDefectName.
            case CURRENT_DEFECTS:
                product = alarmHistoCData.getValues().getProduct();
                if (product == null) {
                    return list;
                }
                String name = resolveProductName(product);
                List<AlarmHistoCData.Defect> defects = alarmHistoCData.getValues().getDefects();
                for (AlarmHistoCData.Defect defect : defects) {
                    list.add(AlarmHistoItem.create(index, resolveDefectName(defect.getName()), null, name,
                            ""));
                }
                break;
            case AUTOPROTECTION:
            case INACTIVE_PRODUCTS:
            case OPEN_ISSUES:
                product = alarmHistoCData.getValues().getProduct();
                if (product != null) {
                    list.add(AlarmHistoItem.create(index, "", null, resolveProductName(product), ""));
                }
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * A zone is named only when there is exactly one, so zero or several zones give null. The
     * custom name comes first. Next is the standard name's resource text with the number appended
     * when it is above 0, for example that text plus " 2". Otherwise the ALARM_ZONE text is
     * followed by id + 1, so id 2 becomes "… 3".
     */
    private String resolveZoneName(List<AlarmHistoCData.Zone> zonesList) {
        if (zonesList.size() != 1) {
            return null;
        }
        AlarmHistoCData.Zone zone = zonesList.get(0);
        if (zone.getNameCustom() != null) {
            return zone.getNameCustom();
        }
        if (zone.getNameStd() != null) {
            int resId = _context.getResources().getIdentifier(zone.getNameStd(), "string",
                    _context.getPackageName());
            if (resId > 0) {
                String name = _context.getString(resId);
                if (zone.getNumber() > 0) {
                    name += " " + zone.getNumber();
                }
                return name;
            }
        }
        // Ids -1 and 7 skip the numbered fallback and give an empty string, as does an unresolved
        // standard name with no usable id.
        if ((zone.getId() != -1)&& (zone.getId() != 7)) {
            int zoneNumber = zone.getId() + 1;
            return _context.getString(R.string.ALARM_ZONE) + " " + zoneNumber;
        }
        return "";
    }

    /**
     * The prefix is the long type if it is non-empty, else the short type, followed by a space. A
     * custom name is appended as is; for example, typeLong "X" with nameCustom "Hall" gives "X
     * Hall". Otherwise the standard name's resource text is appended, with the number when it is
     * above 0. The result can be just the prefix, or "".
     */
    private String resolveProductName(AlarmHistoCData.Product product) {
        if (product == null) {
            return "";
        }
        String name = "";
        if (product.getTypeLong() != null && !product.getTypeLong().isEmpty()) {
            name = product.getTypeLong() + " ";
        } else if (product.getTypeShort() != null && !product.getTypeShort().isEmpty()) {
            name = product.getTypeShort() + " ";
        }
        if (product.getNameCustom() != null) {
            return name + product.getNameCustom();
        }
        if (product.getNameStd() != null) {
            int resId = _context.getResources().getIdentifier(product.getNameStd(), "string",
                    _context.getPackageName());
            if (resId > 0) {
                String stdName = _context.getString(resId);
                if (product.getNumber() > 0) {
                    stdName += " " + product.getNumber();
                }
                return name + stdName;
            }
        }
        return name;
    }

    /**
     * The custom name wins. Otherwise the role is mapped by AlarmLabelEvent and shown as its
     * string resource, or as the mapped key when no resource exists. With neither, the result is
     * an empty string.
     */
    private String resolveAccessCodeName(AlarmHistoCData.AccessCode accessCode) {
        if (accessCode == null) {
            return "";
        }
        if (accessCode.getNameCustom() != null) {
            return accessCode.getNameCustom();
        }
        if (accessCode.getRole() != null) {
            String eventName = AlarmLabelEvent.replaceAccessName(accessCode.getRole());
            int resId = _context.getResources().getIdentifier(eventName, "string",
                    _context.getPackageName());
            return resId > 0 ? _context.getString(resId) : eventName;
        }
        return "";
    }

    /**
     * Uses the same lookup as event names. The mapped key is returned when no string resource has
     * that name.
     */
    private String resolveDefectName(String name) {
        String eventName = AlarmLabelEvent.replaceDefectName(name);
        int resId = _context.getResources().getIdentifier(eventName, "string", _context.getPackageName());
        return resId > 0 ? _context.getString(resId) : eventName;
    }

    /**
     * A new SimpleDateFormat is created on each call, with the default locale and time zone. The
     * quoted Z is a literal, so parsed times are read in the device time zone. Returning null lets
     * the caller fall back to the other pattern.
     */
    private Calendar getCalendarFromDate(String date, String pattern) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(pattern).parse(date));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The old pattern separates the time with dashes and ends in a literal Z. The new pattern uses
     * colons and has no suffix.
     */
    private static final String DATE_PATTERN_OLD = "yyyy-MM-dd'T'HH-mm-ss'Z'";
    private static final String DATE_PATTERN_NEW = "yyyy-MM-dd'T'HH:mm:ss";

}
