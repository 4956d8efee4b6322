/*
 * Builds the rows of a device maintenance screen for one endpoint of the current site, and drives
 * the request chain that pushes that device's configuration again. The constructor loads the
 * endpoint model and sends a devices-access request. Its JSON reply is stored in access, and
 * getItemsList later searches it by device and endpoint id to add protocol, profile and address
 * rows. updateEndpoint starts three requests in turn (device update, metadata, cmetadata), each
 * routed by request id through onRequestChange; each success reloads the endpoint and notifies the
 * listener given to subscribe. updateUsage writes new usages straight to the endpoint table, and
 * unsubscribe stops both observers.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.ICurrentSite;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.catalog.Catalog;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.resolver.EndpointsDefinitionChangeTableObserver;
import com.telletor.tydom.app.resolver.IResolverCallback;
import com.telletor.tydom.app.resolver.Resolver;
import com.telletor.tydom.app.settings.InstallationItem;
import com.telletor.tydom.app.settings.maintenance.InstallationDetailAdapter;
import com.telletor.tydom.app.viewmodel.listener.IEndpointsNbChangeListener;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.AppEndpoint;
import com.telletor.tydom.contract.managers.impl.AppEndpointManager;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppHvacEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppShutterEndpointUtils;
import com.telletor.tydom.endpointmodel.parser.TydomParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Business class for device configuration, provides
 * the list data for device configuration view
 */
public class InstallationDetailViewModel implements IRequestListener, IResolverCallback {

    private Context context;
    /**
     * Site read from the context cast to ICurrentSite. Endpoint lookups, the update write and the
     * table observer use it, while the presence checks in the constructor and updateEndpoint use
     * siteManager's selected site instead.
     */
    private Site.WithUser site;
    /**
     * Stays -1 when no site was selected at construction; notifyEndpointChange reloads appEndpoint
     * with this id.
     */
    private long endpointId = -1;
    /**
     * Ids returned by RequestManager; handleSuccess and handleError compare incoming request ids
     * against these to choose a handler.
     */
    private long accessRequestId;
    private long updateRequestId;
    /**
     * Raw JSON body of the devices-access response, set by handleAccessSuccess. While it is empty,
     * getJsonEndpoint finds nothing, so getItemsList shows no protocol rows and updateEndpoint
     * reports failure.
     */
    private String access = "";
    /**
     * Cached endpoint model, replaced by refreshAppEndpoint after each write or request outcome.
     * It is null when no site was selected, and getItemsList, reloadUsages, updateUsage and
     * updateEndpoint dereference it without a check.
     */
    private AppEndpoint appEndpoint;
    private AppEndpointManager appEndpointManager;
    private OnNewAccessListener newAccessListener = null;
    /**
     * Keys of the devices-access JSON: an array of devices with id and endpoints, each endpoint
     * having an id and an access object that holds protocol, profile, type and an addr object.
     */
    private static String TAG_ACCESS = "access";
    private static String TAG_PROTOCOL = "protocol";
    private static String TAG_ADDR = "addr";
    private static String TAG_PROFILE = "profile";
    private static String TAG_TYPE = "type";
    /**
     * MSB, ISB and LSB are the high, middle and low parts of the address that getIdentifiant
     * combines; net and slot are the address fields of x3d_rm endpoints.
     */
    private static String TAG_MSB = "MSB";
    private static String TAG_ISB = "ISB";
    private static String TAG_LSB = "LSB";
    private static String TAG_NET = "net";
    private static String TAG_SLOT = "slot";
    private static String TAG_ID = "id";
    private static String TAG_ENDPOINTS = "endpoints";
    /**
     * Bit masks tested against the endpoint's authorization flags: 2 for heat and 4 for cool.
     * FLAGS and HEAT_COOL are both 6, the two bits together.
     */
    private static int HVAC_MODE_HEAT = 2;
    private static int HVAC_MODE_COOL = 4;
    private static int HVAC_MODE_FLAGS = 6;
    private static int HVAC_MODE_HEAT_COOL = 6;
    private SiteManager siteManager;
    private RequestManager requestManager;
    /**
     * Delivers request state changes to onRequestChange; the access, update, metadata and
     * cmetadata requests are each subscribed on it.
     */
    private SingleRequestObservable requestObserver;


    private HashMap<String, Integer> lastUsageNames;

    /**
     * Called from handleAccessSuccess once the access JSON is stored, so the caller can rebuild
     * the list with the access rows.
     */
    public interface OnNewAccessListener {
        /**
         * callback on each devices access response
         */
        void onOnNewAccess();
    }

    // class for endpoint's access details
    private class Access {

        /**
         * Fields read by getCommonAccess from the access object of one endpoint; the subclasses
         * below add the address fields for a given access type.
         */
        private String _protocol = "";
        private String _profile = "";
        private String _type = "";
        private long _deviceId;
        private long _endpointId;

        private Access(long deviceId, long endpointId, String protocol, String profile, String type) {

            _deviceId = deviceId;
            _endpointId = endpointId;
            _protocol = protocol;
            _profile = profile;
            _type = type;
        }

        protected long getDeviceId() {
            return _deviceId;
        }

        protected long getEndpointId() {
            return _endpointId;
        }

        protected String getProtocol() {
            return _protocol;
        }

        protected String getProfile() {
            return _profile;
        }

        protected String getType() {
            return _type;
        }
    }

    /**
     * Address for type x3d_rm: net and slot, left at -1 by the copy constructor until
     * addX3D_RMAccess reads them.
     */
    private class X3D_RMAccess extends Access {

        private int _net = -1;
        private int _slot = -1;

        private X3D_RMAccess(long deviceId, long endpointId, String protocol, String profile, String type, int net, int slot) {
            super(deviceId, endpointId, protocol, profile, type);
            _net = net;
            _slot = slot;
        }

        /**
         * Copies the common fields; getItemsList builds each subclass this way from the Access
         * returned by getCommonAccess.
         */
        private X3D_RMAccess(Access access) {
            super(access.getDeviceId(), access.getEndpointId(), access.getProtocol(), access.getProfile(), access.getType());
        }

        private int getNet() {
            return _net;
        }

        private void setNet(int net) {
            _net = net;
        }

        private int getSlot() {
            return _slot;
        }

        private void setSlot(int slot) {
            _slot = slot;
        }
    }

    /**
     * DirectAccess, X3D_PPAAccess, X2D_AAccess, X2D_DAccess and X3D_PPEDAccess share one shape: a
     * single identifier, -1 until getIdentifiant fills it from the addr object.
     */
    private class DirectAccess extends Access {

        private long _identifiant = -1;

        private DirectAccess(long deviceId, long endpointId, String protocol, String profile, String type, long identifiant) {
            super(deviceId, endpointId, protocol, profile, type);
            _identifiant = identifiant;
        }

        private DirectAccess(Access access) {
            super(access.getDeviceId(), access.getEndpointId(), access.getProtocol(), access.getProfile(), access.getType());
        }

        private long getIdentifiant() {
            return _identifiant;
        }

        private void setIdentifiant(long identifiant) {
            _identifiant = identifiant;
        }
    }

    private class X3D_PPAAccess extends Access {

        private long _identifiant = -1;

        private X3D_PPAAccess(long deviceId, long endpointId, String protocol, String profile, String type, long identifiant) {
            super(deviceId, endpointId, protocol, profile, type);
            _identifiant = identifiant;
        }

        private X3D_PPAAccess(Access access) {
            super(access.getDeviceId(), access.getEndpointId(), access.getProtocol(), access.getProfile(), access.getType());
        }

        private long getIdentifiant() {
            return _identifiant;
        }

        private void setIdentifiant(long identifiant) {
            _identifiant = identifiant;
        }
    }

    private class X2D_AAccess extends Access {

        private long _identifiant = -1;

        private X2D_AAccess(long deviceId, long endpointId, String protocol, String profile, String type, long identifiant) {
            super(deviceId, endpointId, protocol, profile, type);
            _identifiant = identifiant;
        }

        private X2D_AAccess(Access access) {
            super(access.getDeviceId(), access.getEndpointId(), access.getProtocol(), access.getProfile(), access.getType());
        }

        private long getIdentifiant() {
            return _identifiant;
        }

        private void setIdentifiant(long identifiant) {
            _identifiant = identifiant;
        }
    }

    private class X2D_DAccess extends Access {

        private long _identifiant = -1;

        private X2D_DAccess(long deviceId, long endpointId, String protocol, String profile, String type, long identifiant) {
            super(deviceId, endpointId, protocol, profile, type);
            _identifiant = identifiant;
        }

        private X2D_DAccess(Access access) {
            super(access.getDeviceId(), access.getEndpointId(), access.getProtocol(), access.getProfile(), access.getType());
        }

        private long getIdentifiant() {
            return _identifiant;
        }

        private void setIdentifiant(long identifiant) {
            _identifiant = identifiant;
        }
    }

    private class X3D_PPEDAccess extends Access {

        private long _identifiant = -1;

        private X3D_PPEDAccess(long deviceId, long endpointId, String protocol, String profile, String type, long identifiant) {
            super(deviceId, endpointId, protocol, profile, type);
            _identifiant = identifiant;
        }

        private X3D_PPEDAccess(Access access) {
            super(access.getDeviceId(), access.getEndpointId(), access.getProtocol(), access.getProfile(), access.getType());
        }

        private long getIdentifiant() {
            return _identifiant;
        }

        private void setIdentifiant(long identifiant) {
            _identifiant = identifiant;
        }
    }

    private Logger log = LoggerFactory.getLogger(InstallationDetailViewModel.class);

    /**
     * The endpoint is loaded and the access request sent only when siteManager reports a selected
     * site; otherwise appEndpointManager and appEndpoint stay null. The table observer is created
     * in every case but starts only in subscribe.
     */
    public InstallationDetailViewModel(Context context, long endpointId, OnNewAccessListener accessListener,
            OnUpdateListener updateListener) {

        this.context = context;
        this.newAccessListener = accessListener;
        this._updateListener = updateListener;
        // The context must implement ICurrentSite, or this cast throws ClassCastException.
        site = ((ICurrentSite) context).getCurrentSite();
        siteManager = new SiteManager(context.getContentResolver());
        requestManager = new RequestManager(context.getContentResolver());
        requestObserver = new SingleRequestObservable(context.getContentResolver());
        // This local shadows the site field; it only gates the loading below and supplies the site
        // for the access request.
        Site.WithUser site = siteManager.getSelectedSite();
        if (site != null) {
            Site siteCurrent = site.site();

            appEndpointManager = new AppEndpointManager(context.getContentResolver());

            this.endpointId = endpointId;

            // Reads through the site field, not through the selected site checked above.
            refreshAppEndpoint(endpointId);

            // The reply arrives later in onRequestChange; until then access stays empty.
            accessRequestId = requestManager.getDevicesAccess(siteCurrent);
            requestObserver.subscribe(siteCurrent, accessRequestId, this);
        }
        this._observer = new EndpointsDefinitionChangeTableObserver(context.getContentResolver(), this);
    }

    private void refreshAppEndpoint(long endpointId) {
        appEndpoint = this.appEndpointManager.getById(site.site(), endpointId);
    }

    /**
     * The usage getters and getEndpointName return null, and the setters do nothing, when no
     * endpoint was loaded.
     */
    public AppUsage getEndpointFirstUsage() {
        if (appEndpoint != null) {
            return appEndpoint.getFirstUsage();
        }
        return null;
    }

    /**
     * Changes only the in-memory model; updateUsage is what writes usages to the table.
     */
    public void setEndpointFirstUsage(AppUsage usage) {
        if (appEndpoint != null) {
            appEndpoint.setFirstUsage(usage);
        }
    }

    public AppUsage getEndpointLastUsage() {
        if (appEndpoint != null) {
            return appEndpoint.getLastUsage();
        }
        return null;
    }

    public void setEndpointLastUsage(AppUsage usage) {
        if (appEndpoint != null) {
            appEndpoint.setLastUsage(usage);
        }
    }

    public String getEndpointName() {
        if (appEndpoint != null) {
            return appEndpoint.getName();
        }
        return null;
    }

    /**
     * Stops request callbacks and table-change notifications, and drops the listener passed to
     * subscribe.
     */
    public void unsubscribe() {
        if (requestObserver != null) {
            requestObserver.unsubscribe();
        }
        if (_observer != null){
            _observer.stop();
        }
        _endpointsNbChangeListener = null;
    }

    /**
     * Scans the access JSON device by device and returns the first endpoint object whose id and
     * enclosing device id both match. A null or empty string yields null, and so does any parse
     * error, such as a device lacking id or endpoints, which also ends the whole scan. Example:
     * for [{"id":5,"endpoints":[{"id":1},{"id":2}]}], device 5 and endpoint 2 return {"id":2}.
     */
    private JSONObject getJsonEndpoint(long deviceId, long endpointId, String json) {
        if ((json != null) && (!json.isEmpty())) {
            try {
                JSONArray jArray = new JSONArray(json);
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject jObject = jArray.getJSONObject(index);
                    long _deviceId = jObject.getLong(TAG_ID);
                    JSONArray jArrayArray = jObject.getJSONArray(TAG_ENDPOINTS);
                    for (int arrayIndex = 0; arrayIndex < jArrayArray.length(); arrayIndex++) {
                        JSONObject Jendpoint = jArrayArray.getJSONObject(arrayIndex);
                        long _endPointId = Jendpoint.getLong(TAG_ID);
                        if ((_endPointId == endpointId) && (_deviceId == deviceId)) {
                            return Jendpoint;
                        }
                    }
                }
            } catch (Exception e) {
                log.debug(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Returns null when the endpoint is absent or its access object lacks protocol, profile or
     * type; getItemsList then skips every access row, and updateEndpoint reports failure.
     */
    private Access getCommonAccess(long deviceId, long endpointId, String xml) {

        JSONObject jsonEndpoint = getJsonEndpoint(deviceId, endpointId, xml);
        if (jsonEndpoint != null) {
            try {
                JSONObject jTmp = jsonEndpoint.getJSONObject(TAG_ACCESS);
                String protocol = jTmp.getString(TAG_PROTOCOL);
                String profile = jTmp.getString(TAG_PROFILE);
                String type = jTmp.getString(TAG_TYPE);
                return new Access(deviceId, endpointId, protocol, profile, type);
            } catch (Exception e) {
                log.debug(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Integer.decode accepts decimal, 0x or # hex, and leading-zero octal strings. Example: MSB
     * "0x12", ISB "0x34" and LSB "0x56" give 65536*18 + 256*52 + 86 = 1193046, which
     * getIdentifiantAccessItem shows as 123456. Returns -1 if addr or any part is missing or not a
     * number.
     */
    private long getIdentifiant(JSONObject Jendpoint) {
        if (Jendpoint != null) {
            try {
                JSONObject Jaccess = Jendpoint.getJSONObject(TAG_ACCESS);
                JSONObject Jaddr = Jaccess.getJSONObject(TAG_ADDR);
                int msb = Integer.decode(Jaddr.getString(TAG_MSB));
                int isb = Integer.decode(Jaddr.getString(TAG_ISB));
                int lsb = Integer.decode(Jaddr.getString(TAG_LSB));
                return 65536L * msb + 256L * isb + lsb;
            } catch (Exception e) {
                log.debug(e.getMessage());
            }
        }
        return -1;
    }

    /**
     * This method and the PPA, X2D_A, X2D_D and PPED variants return true as soon as the endpoint
     * object is found, even when getIdentifiant fails and stores -1, so the row is still added.
     * They return false for a null access or for an endpoint missing from the JSON.
     */
    private boolean addDirectAccess(DirectAccess directAccess, String xml) {

        if (directAccess != null) {

            JSONObject Jendpoint = getJsonEndpoint(directAccess.getDeviceId(), directAccess.getEndpointId(), xml);
            if (Jendpoint != null) {
                directAccess.setIdentifiant(getIdentifiant(Jendpoint));
                return true;
            }
        }
        return false;
    }

    private boolean addX3D_PPAAccess(X3D_PPAAccess x3D_PPAAccess, String xml) {

        if (x3D_PPAAccess != null) {

            JSONObject Jendpoint = getJsonEndpoint(x3D_PPAAccess.getDeviceId(), x3D_PPAAccess.getEndpointId(), xml);
            if (Jendpoint != null) {
                x3D_PPAAccess.setIdentifiant(getIdentifiant(Jendpoint));
                return true;
            }
        }
        return false;
    }

    private boolean addX2D_AAccess(X2D_AAccess x2D_AAccess, String xml) {

        if (x2D_AAccess != null) {

            JSONObject Jendpoint = getJsonEndpoint(x2D_AAccess.getDeviceId(), x2D_AAccess.getEndpointId(), xml);
            if (Jendpoint != null) {
                x2D_AAccess.setIdentifiant(getIdentifiant(Jendpoint));
                return true;
            }
        }
        return false;
    }


    private boolean addX2D_DAccess(X2D_DAccess x2D_DAccess, String xml) {

        if (x2D_DAccess != null) {

            JSONObject Jendpoint = getJsonEndpoint(x2D_DAccess.getDeviceId(), x2D_DAccess.getEndpointId(), xml);
            if (Jendpoint != null) {
                x2D_DAccess.setIdentifiant(getIdentifiant(Jendpoint));
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the identifier variants, this returns true only when both net and slot are read as
     * integers. If net is read and slot fails, net stays set but false is returned and no rows are
     * added.
     */
    private boolean addX3D_RMAccess(X3D_RMAccess x3D_RMAccess, String xml) {

        if (x3D_RMAccess != null) {

            JSONObject Jendpoint = getJsonEndpoint(x3D_RMAccess.getDeviceId(), x3D_RMAccess.getEndpointId(), xml);
            if (Jendpoint != null) {

                try {
                    JSONObject Jaccess = Jendpoint.getJSONObject(TAG_ACCESS);
                    JSONObject Jaddr = Jaccess.getJSONObject(TAG_ADDR);
                    x3D_RMAccess.setNet(Jaddr.getInt(TAG_NET));
                    x3D_RMAccess.setSlot(Jaddr.getInt(TAG_SLOT));
                    return true;
                } catch (Exception e) {
                    log.debug(e.getMessage());
                }
            }
        }
        return false;
    }


    private boolean addX3D_PPEDAccess(X3D_PPEDAccess x3D_PPEDAccess, String xml) {

        if (x3D_PPEDAccess != null) {

            JSONObject Jendpoint = getJsonEndpoint(x3D_PPEDAccess.getDeviceId(), x3D_PPEDAccess.getEndpointId(), xml);
            if (Jendpoint != null) {
                x3D_PPEDAccess.setIdentifiant(getIdentifiant(Jendpoint));
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one row holding the identifier as uppercase hex padded to at least six digits; for
     * example, 1193046 becomes 123456 and 255 becomes 0000FF.
     */
    private ArrayList<InstallationItem> getIdentifiantAccessItem(long identifiant) {

        ArrayList<InstallationItem> items = new ArrayList<InstallationItem>();

        // Rows with no action use -1 for id and endpoint. Across this class, the third argument is
        // 0 for headings and blank spacers, 20 for informational rows, and 3 for the
        // unmanaged-usage, localiser and update rows.
        InstallationItem item = new InstallationItem(-1L,
                context.getResources().getString(R.string.MAINTENANCE_IDENTIFIANT), 20, -1L);
        item.setExtraData(String.format("%06X", identifiant));
        items.add(item);

        return items;
    }

    /**
     * Builds two rows, net then slot, both printed in decimal.
     */
    private ArrayList<InstallationItem> getX3D_RMAccessItem(X3D_RMAccess x3D_RMAccess) {

        ArrayList<InstallationItem> items = new ArrayList<InstallationItem>();

        InstallationItem item = new InstallationItem(-1L,
                context.getResources().getString(R.string.MAINTENANCE_NET), 20, -1L);
        item.setExtraData(String.valueOf(x3D_RMAccess.getNet()));
        items.add(item);

        item = new InstallationItem(-1L,
                context.getResources().getString(R.string.MAINTENANCE_SLOT), 20, -1L);
        item.setExtraData(String.valueOf(x3D_RMAccess.getSlot()));
        items.add(item);

        return items;
    }

    /**
     * Wraps the identifier row; the PPA, X2D_A, X2D_D and PPED versions below do the same.
     */
    private ArrayList<InstallationItem> getDirectAccessItem(DirectAccess directAccess) {

        ArrayList<InstallationItem> items = new ArrayList<InstallationItem>();

        items.addAll(getIdentifiantAccessItem(directAccess.getIdentifiant()));

        return items;
    }

    private ArrayList<InstallationItem> getX3D_PPAAccessItem(X3D_PPAAccess x3D_PPAAccess) {

        ArrayList<InstallationItem> items = new ArrayList<InstallationItem>();

        items.addAll(getIdentifiantAccessItem(x3D_PPAAccess.getIdentifiant()));

        return items;
    }

    private ArrayList<InstallationItem> getX2D_AAccessItem(X2D_AAccess x2D_AAccess) {

        ArrayList<InstallationItem> items = new ArrayList<InstallationItem>();

        items.addAll(getIdentifiantAccessItem(x2D_AAccess.getIdentifiant()));

        return items;
    }


    private ArrayList<InstallationItem> getX2D_DAccessItem(X2D_DAccess x2D_DAccess) {

        ArrayList<InstallationItem> items = new ArrayList<InstallationItem>();

        items.addAll(getIdentifiantAccessItem(x2D_DAccess.getIdentifiant()));

        return items;
    }

    private ArrayList<InstallationItem> getX3D_PPEDAccessItem(X3D_PPEDAccess x3D_PPEDAccess) {

        ArrayList<InstallationItem> items = new ArrayList<InstallationItem>();

        items.addAll(getIdentifiantAccessItem(x3D_PPEDAccess.getIdentifiant()));

        return items;
    }

    /*
        Configuration dependent on USAGE
     */

    private ArrayList<InstallationItem> getParamsRepeater(AppEndpoint appEndpoint, String xml) {

        // Builds a single Function row naming the repeater role; getItemsList picks it before any
        // usage branch when AppEndpointFactory reports a repeater.
        ArrayList<InstallationItem> items = new ArrayList<InstallationItem>();

        InstallationItem item = new InstallationItem(-1L, context.getResources().getString(R.string.MAINTENANCE_FONCTION), 20, -1L);
        item.setExtraData(context.getResources().getString(R.string.COMMON_REPEATER));
        items.add(item);

        return items;
    }

    /**
     * The first matching test picks the Function label, so order matters: a swing shutter reads as
     * projection even if it is also a trigger, and a BSO type wins over trigger. Otherwise, a step
     * value of exactly 100 gives M_D and any other value gives variation.
     */
    private ArrayList<InstallationItem> getParamsShutter(AppEndpoint appEndpoint, String xml) {

        ArrayList<InstallationItem> items = new ArrayList<InstallationItem>();

        int id;
        if (appEndpoint.getIsSwingShutter()) {
            id = R.string.MAINTENANCE_PROJECTION;
        } else if (appEndpoint.getShutterType().equals(AppShutterEndpointUtils.ShutterType.klineBso) ||
                appEndpoint.getShutterType().equals(AppShutterEndpointUtils.ShutterType.bso)) {
            id = R.string.MAINTENANCE_BSO;
        } else if (appEndpoint.getIsTrigger()) {
            id = R.string.MAINTENANCE_IMPULSE;
        } else if (appEndpoint.getStepValue() == 100) {
            id = R.string.MAINTENANCE_M_D;
        } else {
            id = R.string.MAINTENANCE_VARIATION;
        }

        InstallationItem item = new InstallationItem(-1L, context.getResources().getString(R.string.MAINTENANCE_FONCTION), 20, -1L);
        item.setExtraData(context.getResources().getString(id));
        items.add(item);

        return items;
    }

    /**
     * Follows the shutter rule without the swing and BSO tests: trigger gives impulse, a step
     * value of 100 gives on/off, and any other step gives variation. Garage doors, gates and other
     * usages reuse it.
     */
    private ArrayList<InstallationItem> getParamsLight(AppEndpoint appEndpoint, String xml) {

        ArrayList<InstallationItem> items = new ArrayList<InstallationItem>();

        int id;
        if (appEndpoint.getIsTrigger()) {
            id = R.string.MAINTENANCE_IMPULSE;
        } else if (appEndpoint.getStepValue() == 100) {
            id = R.string.MAINTENANCE_ON_OFF;
        } else {
            id = R.string.MAINTENANCE_VARIATION;
        }

        InstallationItem item = new InstallationItem(-1L, context.getResources().getString(R.string.MAINTENANCE_FONCTION), 20, -1L);
        item.setExtraData(context.getResources().getString(id));
        items.add(item);

        return items;
    }

    private ArrayList<InstallationItem> getParamsHvac(AppEndpoint appEndpoint, String xml) {

        ArrayList<InstallationItem> items = new ArrayList<InstallationItem>();

        // Stays unknown when neither the heat bit nor the cool bit is set.
        int id = R.string.MAINTENANCE_INCONNU;

        // Keeps only the heat and cool bits. Example: flags 7 mask to 6, which means heat and
        // cool; flags 1 mask to 0, and the row reads unknown.
        int authorizationFlag = appEndpoint.getAuthorizationFlags() & HVAC_MODE_FLAGS;
        if (authorizationFlag != 0) {
            // A setpoint endpoint maps 2, 4 and 6 to the matching set-point labels; any other type
            // maps to level labels.
            if (appEndpoint.getType().equals(AppHvacEndpointUtils.HvacType.setpoint.name())) {
                if (authorizationFlag == HVAC_MODE_HEAT) {
                    id = R.string.MAINTENANCE_HEAT_SET_POINT;
                } else if (authorizationFlag == HVAC_MODE_COOL) {
                    id = R.string.MAINTENANCE_COOL_SET_POINT;
                } else if (authorizationFlag == HVAC_MODE_HEAT_COOL) {
                    id = R.string.MAINTENANCE_HEAT_COOL_SET_POINT;
                }
            } else {
                // Only 2, 4 or 6 can reach here, so the last branch covers 6.
                id = authorizationFlag == HVAC_MODE_HEAT ? (R.string.MAINTENANCE_HEAT_LEVEL) :
                        (authorizationFlag == HVAC_MODE_COOL ?
                                (R.string.MAINTENANCE_COOL_LEVEL) : R.string.MAINTENANCE_HEAT_COOL_LEVEL);
            }
        }

        InstallationItem item = new InstallationItem(-1L, context.getResources().getString(R.string.MAINTENANCE_FONCTION), 20, -1L);
        item.setExtraData(context.getResources().getString(id));
        items.add(item);

        return items;
    }

    /**
     * Garage doors on a shutter protocol get the shutter rules; others get the light rules.
     */
    private ArrayList<InstallationItem> getParamsGarageDoor(AppEndpoint appEndpoint, String xml) {

        ArrayList<InstallationItem> items = new ArrayList<InstallationItem>();

        if (appEndpoint.getIsShutterProtocol()) {
            items = getParamsShutter(appEndpoint, xml);
        } else {
            items = getParamsLight(appEndpoint, xml);
        }

        return items;
    }

    /**
     * Gates and, below, other usages are described with the light rules.
     */
    private ArrayList<InstallationItem> getParamsGate(AppEndpoint appEndpoint, String xml) {

        ArrayList<InstallationItem> items = new ArrayList<InstallationItem>();
        items = getParamsLight(appEndpoint, xml);

        return items;
    }

    private ArrayList<InstallationItem> getParamsOther(AppEndpoint appEndpoint, String xml) {

        ArrayList<InstallationItem> items = new ArrayList<InstallationItem>();
        items = getParamsLight(appEndpoint, xml);

        return items;
    }

    /**
     * Alarm and consumption endpoints add no Function row.
     */
    private ArrayList<InstallationItem> getParamsAlarm(AppEndpoint appEndpoint, String xml) {

        return new ArrayList<InstallationItem>();
    }

    private ArrayList<InstallationItem> getParamsConso(AppEndpoint appEndpoint, String xml) {

        return new ArrayList<InstallationItem>();
    }

    /**
     * Finds the catalog entry whose usage string matches and resolves its name as a string
     * resource of this package. If nothing matches, or the name has no such resource (getString
     * throws on id 0), it falls back to the unknown label.
     */
    private String getLabelCatalog(String usage) {

        List<Usage> usages = Catalog.getInstance(context, false).getUsagesList();
        try {
            for (Usage u : usages) {
                if (u.usage().equals(usage)) {
                    return context.getResources().getString(context.getResources().getIdentifier(u.name(), "string", context.getPackageName()));
                }
            }
        } catch (Exception e) {
        }

        return context.getResources().getString(R.string.MAINTENANCE_INCONNU);
    }

    /**
     * Builds the full row list in display order: business heading, usage row, network heading, the
     * usage-specific Function row and the error count. Protocol, profile and address rows follow
     * once the access JSON is known, then an optional localiser action and finally the update
     * action. Null arguments fall back to the stored usages of appEndpoint.
     */
    public ArrayList<InstallationItem> getItemsList(AppUsage firstUsage, AppUsage lastUsage) {

        ArrayList<InstallationItem> items = new ArrayList<InstallationItem>();

        items.add(new InstallationItem(-1L, context.getResources().getString(R.string.MAINTENANCE_METIER), 0, -1L));

        if (firstUsage == null) {
            firstUsage = appEndpoint.getFirstUsage();
        }
        if (lastUsage == null) {
            lastUsage = appEndpoint.getLastUsage();
        }

        InstallationItem item;


        String labelUsage = getLabelCatalog(firstUsage.name());
        StringBuilder labelUsageBuilder = new StringBuilder(labelUsage);

        // Enum identity check: the last usage's label is appended, space-separated, only when it
        // differs from the first; for example, labels A and B give "A B".
        if (lastUsage != firstUsage) {

            labelUsageBuilder.append(" ");
            labelUsageBuilder.append(getLabelCatalog(lastUsage.name()));
        }
        Catalog catalog = Catalog.getInstance(context, false);

        // An invalid first usage shows an actionable unmanaged row. A last usage the catalog
        // doesn't know shows unknown, even when the first one is known.
        if ((firstUsage == null) || (AppUsage.invalid.equals(firstUsage))) {
            item = new InstallationItem(InstallationDetailAdapter.ID_USAGE,
                    context.getResources().getString(R.string.SETTINGS_UNMANAGED),
                    3,
                    appEndpoint.getId());
        } else if (!catalog.isUsageExist(lastUsage.name())) {
            item = new InstallationItem(InstallationDetailAdapter.ID_USAGE,
                    context.getResources().getString(R.string.MAINTENANCE_INCONNU),
                    20,
                    appEndpoint.getId());
        } else {
            item = new InstallationItem(InstallationDetailAdapter.ID_USAGE,
                    labelUsageBuilder.toString(),
                    20,
                    appEndpoint.getId());
        }
        items.add(item);

        items.add(new InstallationItem(-1L, context.getResources().getString(R.string.MAINTENANCE_PARAMETRES_RESEAU), 0, -1L));

        EndpointManager endpointManager = new EndpointManager(this.context.getContentResolver());

        // The raw endpoint row is needed both for the repeater test and for the localisation
        // metadata below.
        Endpoint.WithUser endpoint = endpointManager.getEndpointById(site.site(), appEndpoint.getId());
        AppEndpointFactory factory = new AppEndpointFactory();
        // The repeater test comes first, so a repeater gets the repeater row whatever its usage;
        // usages outside the listed ones add no Function row.
        if (factory.isRepeater(factory.getAppEndpoint(endpoint))) {
            items.addAll(getParamsRepeater(appEndpoint, access));
        } else if (AppUsage.shutter.equals(firstUsage)) {
            items.addAll(getParamsShutter(appEndpoint, access));
        } else if (AppUsage.light.equals(firstUsage)) {
            items.addAll(getParamsLight(appEndpoint, access));
        } else if (AppUsage.hvac.equals(firstUsage)) {
            items.addAll(getParamsHvac(appEndpoint, access));
        } else if (AppUsage.garage_door.equals(firstUsage)) {
            items.addAll(getParamsGarageDoor(appEndpoint, access));
        } else if (AppUsage.gate.equals(firstUsage)) {
            items.addAll(getParamsGate(appEndpoint, access));
        } else if (AppUsage.others.equals(firstUsage)) {
            items.addAll(getParamsOther(appEndpoint, access));
        } else if (AppUsage.alarm.equals(firstUsage)) {
            items.addAll(getParamsAlarm(appEndpoint, access));
        } else if (AppUsage.conso.equals(firstUsage)) {
            items.addAll(getParamsConso(appEndpoint, access));
        }

        // error
        item = new InstallationItem(-1L, context.getResources().getString(R.string.MAINTENANCE_ERRORS), 20, -1L);
        items.add(item);
        item.setExtraData(String.valueOf(appEndpoint.getErrors()));

        // This local shadows the JSON field; this.access below is the stored response text.
        Access access = getCommonAccess(appEndpoint.getDeviceId(), appEndpoint.getEndpointId(), this.access);
        if (access != null) {
            // protocol
            item = new InstallationItem(-1L, context.getResources().getString(R.string.MAINTENANCE_PROTOCOL), 20, -1L);
            item.setExtraData(access.getProtocol());
            items.add(item);

            // profile
            item = new InstallationItem(-1L, context.getResources().getString(R.string.MAINTENANCE_PROFILE), 20, -1L);
            item.setExtraData(access.getProfile());
            items.add(item);


            // Each case copies the common fields into the type-specific class, fills the address
            // from the same JSON, and adds rows only if that fill succeeded. Type strings not
            // listed add no address rows, but protocol and profile are still shown.
            switch (access.getType()) {

                case "x3d_rm": {
                    X3D_RMAccess x3d_rmAccess = new X3D_RMAccess(access);
                    if (addX3D_RMAccess(x3d_rmAccess, this.access)) {
                        items.addAll(getX3D_RMAccessItem(x3d_rmAccess));
                    }
                }
                break;
                case "x3d_pped": {
                    X3D_PPEDAccess x3d_ppedAccess = new X3D_PPEDAccess(access);
                    if (addX3D_PPEDAccess(x3d_ppedAccess, this.access)) {
                        items.addAll(getX3D_PPEDAccessItem(x3d_ppedAccess));
                    }
                }
                break;
                case "direct": {
                    DirectAccess directAccess = new DirectAccess(access);
                    if (addDirectAccess(directAccess, this.access)) {
                        items.addAll(getDirectAccessItem(directAccess));
                    }
                }
                break;
                case "x2d_a": {
                    X2D_AAccess x2d_aAccess = new X2D_AAccess(access);
                    if (addX2D_AAccess(x2d_aAccess, this.access)) {
                        items.addAll(getX2D_AAccessItem(x2d_aAccess));
                    }
                }
                break;
                case "x2d_d": {
                    X2D_DAccess x2d_dAccess = new X2D_DAccess(access);
                    if (addX2D_DAccess(x2d_dAccess, this.access)) {
                        items.addAll(getX2D_DAccessItem(x2d_dAccess));
                    }
                }
                break;
                case "x3d_ppa": {
                    X3D_PPAAccess x3d_ppaAccess = new X3D_PPAAccess(access);
                    if (addX3D_PPAAccess(x3d_ppaAccess, this.access)) {
                        items.addAll(getX3D_PPAAccessItem(x3d_ppaAccess));
                    }
                }
                break;
            }
        }

        // The localiser action, preceded by a blank spacer, appears only when the metadata holds a
        // localisation object.
        if (endpoint.getMetadata() != null && TydomParser.getJsonObjectFromName(endpoint.getMetadata(), "localisation") != null) {
            items.add(new InstallationItem(-1L, "", 0, -1L));
            items.add(new InstallationItem(InstallationDetailAdapter.ID_LOCALISER, context.getResources().getString(R.string.SETTING_PRODUCT_LOCALISER), 3, -1L));
        }


        // The update action always closes the list, after a blank spacer.
        items.add(new InstallationItem(-1L, "", 0, -1L));
        items.add(new InstallationItem(InstallationDetailAdapter.ID_UPDATE, context.getResources().getString(R.string.MAINTENANCE_UPDATE), 3, -1L));

        return items;
    }
    
    /**
     * Re-reads the usages stored in the endpoint table and puts them into the in-memory model,
     * overwriting values set through the setters; nothing is written.
     */
    public void reloadUsages() {
        EndpointManager endpointManager = new EndpointManager(this.context.getContentResolver());

        Endpoint.WithUser endpoint = endpointManager.getEndpointById(site.site(), appEndpoint.getId());

        AppUsage firstCustomUsage = AppUsage.getAppUsage(endpoint.getFirstUsage());
        AppUsage lastCustomUsage = AppUsage.getAppUsage(endpoint.getLastUsage());

        setEndpointFirstUsage(firstCustomUsage);
        setEndpointLastUsage(lastCustomUsage);
    }

    /**
     * Writes the new usages to the endpoint table while keeping its stored metadata, cmetadata,
     * favorite flag and position, then reloads the model and stores its name.
     */
    public void updateUsage(AppUsage firstUsage, AppUsage lastUsage) {

        setEndpointFirstUsage(firstUsage);
        setEndpointLastUsage(lastUsage);

        EndpointManager endpointManager = new EndpointManager(this.context.getContentResolver());

        // Read before the write, so the current metadata and cmetadata are passed through
        // unchanged.
        Endpoint.WithUser endpoint = endpointManager.getEndpointById(site.site(), appEndpoint.getId());

        // maj bdd
        endpointManager.updateEndpoint(appEndpoint.getDeviceId(), site.site(),
                appEndpoint.getEndpointId(),
                firstUsage, lastUsage,
                endpoint.getMetadata(),
                endpoint.getCMetadata(),
                appEndpoint.getFavorite(),
                appEndpoint.getPosition());

        // Reloads the endpoint from the table just written and replaces the appEndpoint object.
        // The name store below must come after this, so it writes the default name the provider
        // gave for the new usages.
        refreshAppEndpoint(appEndpoint.getId());

        endpointManager.setEndpointName(this.site.site(), appEndpoint.getDeviceId(), appEndpoint.getEndpointId(), appEndpoint.getName());
    }

    /**
     * Does nothing when no site is selected. Otherwise it sends a device update built from the
     * protocol, type and profile of the access response; without them OnUpdateListener is told the
     * update failed. Success of this request starts the metadata request, whose success starts
     * the cmetadata request, whose result reaches OnUpdateListener.
     */
    public void updateEndpoint() {

        // The selected site only gates the request; the endpoint lookup and the update itself use
        // the site field.
        Site.WithUser site = siteManager.getSelectedSite();
        if (site != null) {
            Site siteCurrent = site.site();
            EndpointManager endpointManager = new EndpointManager(this.context.getContentResolver());

            Endpoint.WithUser endpoint = endpointManager.getEndpointById(this.site.site(), appEndpoint.getId());

            Access access = getCommonAccess(appEndpoint.getDeviceId(), appEndpoint.getEndpointId(), this.access);
            if (access == null) {
                if (_updateListener != null) {
                    _updateListener.OnUpdate(false);
                }
                return;
            }
            // Its id lets handleSuccess recognise the reply and start the metadata request.
            updateRequestId = requestManager.putUpdateDevice(this.site.site(), endpoint, access.getProtocol(), access.getType(), access.getProfile());

            requestObserver.subscribe(siteCurrent, updateRequestId, this);
        }
    }

    /**
     * Called for every request subscribed on requestObserver; the request id, not the state,
     * decides which step of the chain runs.
     */
    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        // States other than 2 and 3 are ignored.
        switch (state) {
            // success
            case TydomContract.TydomRequestContract.STATE_OK:
                handleSuccess(requestId, responseContent);
                break;
            // error
            case TydomContract.TydomRequestContract.STATE_FAILURE:
                handleError(requestId);
                break;
        }
    }

    /**
     * Set by subscribe and cleared by unsubscribe. notifyEndpointChange and onSubscription call it
     * without a null check, so subscribe has to come before any update chain or table event.
     */
    private IEndpointsNbChangeListener _endpointsNbChangeListener;


    /**
     * Starts the table observer for the site field's address and user; table changes then arrive
     * in onSubscription. Logs and returns if the context gave no current site.
     */
    public void subscribe(IEndpointsNbChangeListener changeListener) {
        if (site == null) {
            log.error("No defined site, no endpoints observation");
            return;
        }
        _endpointsNbChangeListener = changeListener;
        _observer.start(site.site().address(), site.site().user(), null);
    }

    /**
     * Only endpoint-count changes are forwarded; other events are ignored.
     */
    @Override
    public void onSubscription(int event, Object data) {
        // endpoints definition changed
        if (event == Resolver.ENDPOINTS_NB_CHANGE) {
            _endpointsNbChangeListener.onEndpointsNbchange();
        }
    }

    /**
     * Ids of the latest metadata and cmetadata requests of the update chain; they are 0 until the
     * first update succeeds.
     */
    long _requestCMetaDataId;
    long _requestMetaDataId;
    private OnUpdateListener _updateListener = null;

    /**
     * Routes by request id, testing the access request first; an id matching none of the four is
     * ignored.
     */
    private void handleSuccess(long requestId, String data) {
        if (requestId == accessRequestId) {
            handleAccessSuccess(requestId, data);
        } else if (requestId == updateRequestId) {
            handleUpdateSuccess(data);
        } else if (requestId == _requestMetaDataId) {
            handleMetaDataSuccess(data);
        }else if (requestId == _requestCMetaDataId) {
            handleCMetaDataSuccess(data);
        }
    }

    /**
     * Last step of the update chain: reloads the endpoint, notifies the listener and reports
     * success.
     */
    private void handleCMetaDataSuccess(String data) {
        notifyEndpointChange();
        if (_updateListener != null){
            _updateListener.OnUpdate(true);
        }
    }

    /**
     * Second step: after refreshing, requests cmetadata, whose outcome ends the chain.
     */
    private void handleMetaDataSuccess(String data) {
        notifyEndpointChange();
        _requestCMetaDataId = requestManager.getCMetaDataRequest(site.site());
        requestObserver.subscribe(this.site.site(), _requestCMetaDataId, this);
    }

    /**
     * Reloads appEndpoint from the stored endpointId before telling the listener, so its handler
     * reads the fresh model.
     */
    private void notifyEndpointChange() {
        refreshAppEndpoint(endpointId);
        _endpointsNbChangeListener.onEndpointsNbchange();
    }

    private void handleUpdateSuccess(String data) {
        // Update successful now launch meta data requests
        notifyEndpointChange();
        // The reply is handled by handleMetaDataSuccess or, on failure, by handleError.
        _requestMetaDataId = requestManager.getMetaDataRequest(site.site());
        requestObserver.subscribe(this.site.site(), _requestMetaDataId, this);
    }


    /**
     * A failure of the update, metadata or cmetadata request is reported as a failed update. A
     * failure of the access request produces no callback.
     */
    private void handleError(long requestId) {
        if (requestId == updateRequestId || requestId == _requestMetaDataId || requestId == _requestCMetaDataId) {
            // Reloads and notifies before reporting failure, as the success steps do.
            notifyEndpointChange();
            if (_updateListener != null){
                _updateListener.OnUpdate(false);
            }
        }
    }

    /**
     * Replaces any earlier access JSON; getItemsList and updateEndpoint read it from here on.
     */
    private void handleAccessSuccess(long requestId, String data) {
        this.access = data;
        if (newAccessListener != null) {
            newAccessListener.onOnNewAccess();
        }
    }

    /**
     * Receives true only after the cmetadata step succeeds. It receives false when the access JSON
     * lacks the endpoint or when any of the three update-chain requests fails.
     */
    public interface OnUpdateListener {
        /**
         * callback when the end point is updated
         */
        void OnUpdate(boolean success);
    }

    /**
     * Watches the endpoint definitions table; it is created in the constructor, started by
     * subscribe and stopped by unsubscribe.
     */
    private EndpointsDefinitionChangeTableObserver _observer;
}
