/*
 * Supplies the selected site's stored info and its network settings. The constructor resolves the
 * selected site once and builds its managers and a request observable on the same content
 * resolver. getSiteInfo reads stored info for that site. subscribeNetworkInfo looks up the id of
 * the site's network request and subscribes this object to it. Each later change that carries
 * content is parsed as JSON into a NetworkRequest and passed to the listener.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteInfoManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.contract.model.SiteInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutViewModel implements IRequestListener
{
    private Site _site;
    private SiteInfoManager _siteInfoManager;
    private RequestManager _requestManager;
    private SingleRequestObservable _requestObservable;
    private INetworkRequestChangedListener _networkRequestListener;
    private NetworkRequest _networkRequest;

    public AboutViewModel(Context context)
    {
        SiteManager siteManager = new SiteManager(context.getContentResolver());

        // The site is fixed at construction. Selecting another site afterwards does not change
        // what this object queries or subscribes to.
        _site = siteManager.getSelectedSite().site();

        _siteInfoManager = new SiteInfoManager(context.getContentResolver());
        _requestManager = new RequestManager(context.getContentResolver());
        _requestObservable = new SingleRequestObservable(context.getContentResolver());
    }

    public SiteInfo getSiteInfo()
    {
        return _siteInfoManager.getSiteInfo(_site);
    }

    public void subscribeNetworkInfo(INetworkRequestChangedListener networkRequestListener)
    {
        long requestId = _requestManager.getNetworkRequest(_site);
        // The listener is stored before subscribe is called, so it is already in place for any
        // change that call delivers.
        this._networkRequestListener = networkRequestListener;
        _requestObservable.subscribe(_site, requestId, this);
    }

    public void unsubscribeNetworkInfo()
    {
        _requestObservable.unsubscribe();
    }

    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent)
    {
        // Changes without response content are ignored, and the listener is not called for them.
        if (responseContent != null)
        {
            try
            {
                JSONObject jsonObject = new JSONObject(responseContent);
                // All six keys must be present, because getString throws JSONException on a
                // missing key. One absent field therefore drops the whole result.
                _networkRequest = new NetworkRequest(jsonObject.getString("dhcp"),jsonObject.getString("ip"),jsonObject.getString("mask"),jsonObject.getString("defaultGateway"),jsonObject.getString("dns1"),jsonObject.getString("dns2"));
            }
            catch (JSONException jsonEx)
            {
                // A parse failure still reaches the listener below, with null, so onChange must
                // accept a null request.
                _networkRequest = null;
            }

            if (_networkRequestListener != null)
            {
                _networkRequestListener.onChange(_networkRequest);
            }

        }
    }

    public interface INetworkRequestChangedListener
    {
        void onChange(NetworkRequest request);
    }

    /**
     * Immutable set of the network fields parsed from the response, kept as the strings read from
     * the JSON.
     */
    public static class NetworkRequest
    {
        private String dhcp;
        private String ip;
        private String mask;
        private String defaultGateway;
        private String dns1;
        private String dns2;

        public NetworkRequest(String dhcp, String ip, String mask, String defaultGateway, String dns1, String dns2) {
            this.dhcp = dhcp;
            this.ip = ip;
            this.mask = mask;
            this.defaultGateway = defaultGateway;
            this.dns1 = dns1;
            this.dns2 = dns2;
        }

        public String getDhcp()
        {
            return dhcp;
        }

        public String getIp()
        {
            return ip;
        }

        public String getMask()
        {
            return mask;
        }

        public String getDefaultGateway()
        {
            return defaultGateway;
        }

        public String getDns1()
        {
            return dns1;
        }

        public String getDns2()
        {
            return dns2;
        }
    }
}
