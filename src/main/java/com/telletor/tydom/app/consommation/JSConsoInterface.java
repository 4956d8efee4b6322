/*
 * Bridges the consumption web page and the consumption view model in both directions. The page
 * calls the annotated Asked methods, which forward date ranges or device uids to the view model.
 * The constructor registers this object with the view model as its JS callback, so results come
 * back through the send methods. Each send method turns its data into a javascript: URL through
 * callJavaScript and loads it into the web view, calling a function on the page's WebView object.
 */
package com.telletor.tydom.app.consommation;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.viewmodel.IConsoViewModel;
import com.telletor.tydom.app.viewmodel.listener.IJSConsoCallback;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSConsoInterface implements IJSConsoCallback
{
    private final Logger _log = LoggerFactory.getLogger(JSConsoInterface.class);
    private static final String SYSTEM = "ANDROID";
    private static final String PHONE_FORMAT = "PHONE";
    private static final String TABLET_FORMAT = "TABLET";

    private WebView _webView;
    private IConsoViewModel _consoViewModel;
    /**
     * Read once in the constructor; it picks the TABLET or PHONE format string passed to the
     * page's ready function.
     */
    private boolean _isTablet;

    public JSConsoInterface(WebView webView, IConsoViewModel consoViewModel, Context context)
    {
        _webView = webView;
        _consoViewModel = consoViewModel;
        // Registering here means the view model can call the send methods as soon as the bridge
        // exists.
        _consoViewModel.setJSCallback(this);
        _isTablet = AppUtils.isOnTablet(context);
    }

    /**
     * Appel une fonction javascript défini dans index.html<br />
     * Appel va etre du type : \"javascript:callburst(data)\"
     *
     * @param funcName nom de la fonction javascript a appeler
     * @param varargs  des arguments eventuels, peut etre une ou plusieurs chaines de char,
     *                 ou un JSONObject.
     */
    public void callJavaScript(String funcName, Object... varargs)
    {
        // Builds the call text one argument at a time. For example, funcName WebView.ready with
        // "ANDROID", "PHONE", a JSONObject {"a":1} and a null theme gives
        // javascript:WebView.ready('ANDROID','PHONE',{"a":1},null).
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append(funcName);
        sb.append("(");
        String separateur = "";
        for (Object str : varargs)
        {
            // The separator is empty before the first argument and a comma afterwards, so no
            // leading or trailing comma appears; with no arguments the result is funcName().
            sb.append(separateur);
            separateur = ",";

            // mettre les chaines entre '
            boolean isStr = str instanceof String;
            if (isStr)
            {
                sb.append("'");
            }
            // A JSONObject is written as its JSON text, which the page reads as an object literal;
            // any other value, including null, is appended through its string form without quotes.
            if (str instanceof JSONObject)
            {
                sb.append(str.toString());
            }
            else
            {
                sb.append(str);
            }
            if (isStr)
            {
                sb.append("'");
            }
        }
        sb.append(")");

        String call = sb.toString();
        _log.info("callJavaScript: " + call);
        // Loading a javascript: URL runs the text in the current page instead of navigating away.
        _webView.loadUrl(call);
    }

    @JavascriptInterface
    public void energyHistoAsked(String startDate, String endDate, int period)
    {
        _log.debug("energyHistoAsked called: {} {} {}", startDate, endDate, period);
        _consoViewModel.requestEnergyHisto(startDate, endDate, period);

    }

    @JavascriptInterface
    public void energyDistribAsked(String startDate, String endDate, int period)
    {
        _log.debug("energyDistribAsked called: {} {} {}", startDate, endDate, period);
        _consoViewModel.requestEnergyDistrib(startDate, endDate, period);

    }

    @JavascriptInterface
    public void energyIndexAsked(String uid, String endpoint)
    {
        _log.debug("energyIndexAsked called: {} {}", uid, endpoint);
        // Only the exact string "true" counts as true; any other value, including null, sends
        // false.
        _consoViewModel.requestEnergyIndex(uid, "true".equals(endpoint));
    }

    @JavascriptInterface
    public void energyInstantAsked(String uid, String endpoint)
    {
        _log.debug("energyInstantAsked called: {} {}", uid, endpoint);
        _consoViewModel.requestEnergyInstant(uid, "true".equals(endpoint));
    }

    /**
     * Logs the call only; the argument is not used.
     */
    @JavascriptInterface
    public void init(Object backbone)
    {
        _log.debug("init called");
    }

    @Override
    public void sendReadyData(JSONObject readyData, JSONObject theme)
    {
        // The format string is fixed when the bridge is built, so the page learns the device form
        // once, through this ready call.
        if (_isTablet)
        {
            callJavaScript("WebView.ready", SYSTEM, TABLET_FORMAT, readyData, theme);
        }
        else
        {
            callJavaScript("WebView.ready", SYSTEM, PHONE_FORMAT, readyData, theme);
        }
    }

    @Override
    public void sendEnergyHistoData(JSONObject energyHistoJSData)
    {
        callJavaScript("WebView.energyHistoReady", energyHistoJSData);
    }

    @Override
    public void sendEnergyDistribData(JSONObject energyDistribJSData)
    {
        callJavaScript("WebView.energyDistribReady", energyDistribJSData);
    }

    @Override
    public void sendEnergyIndexData(JSONObject energyIndexJSData)
    {
        callJavaScript("WebView.energyIndexReady", energyIndexJSData);
    }

    @Override
    public void sendEnergyInstantData(JSONObject energyInstantJSData)
    {
        callJavaScript("WebView.energyInstantReady", energyInstantJSData);
    }
}
