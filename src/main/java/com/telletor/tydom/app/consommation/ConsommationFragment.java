/*
 * Shows the energy consumption screen in one of two ways. When the product view model reports at
 * least one item, it shows an embedded web page loaded from the app's assets; otherwise it shows
 * an empty-state panel with an optional "more info" link. The web path wires a JSConsoInterface
 * between the page and the consumption view model, and once the page has loaded it pushes the view
 * model's ready data and theme into the page. The consumption view model is created on every view
 * creation and unsubscribed in onPause.
 */
package com.telletor.tydom.app.consommation;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.viewmodel.ConsoProductsViewModel;
import com.telletor.tydom.app.viewmodel.ConsoViewModel;
import com.telletor.tydom.app.viewmodel.IConsoViewModel;

import java.util.List;

import org.json.JSONObject;

public class ConsommationFragment extends Fragment
{
    private static final String WEB_FILE = "index.html";

    private WebView _webView;
    private JSConsoInterface _jsInterface;
    /**
     * Package-private, unlike the other fields; built with the activity and a null second
     * argument.
     */
    ConsoProductsViewModel _consoProductsViewModel;
    private IConsoViewModel _consoViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_consommation_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Remote debugging of web contents is turned on only on API 19 and above, and only when
        // the installed app carries the debuggable flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (view.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        _webView = view.findViewById(R.id.webview);

        // Both view models are rebuilt each time the view is created, so a recreated view gets
        // fresh instances.
        _consoViewModel = new ConsoViewModel(getContext());
        _consoProductsViewModel = new ConsoProductsViewModel(getActivity(), null);
        List<ConsoItem> consoList = _consoProductsViewModel.getConsoItemList();
        // A null list and an empty list both lead to the empty panel; in that case no JavaScript
        // bridge or page is set up and _jsInterface stays null.
        if (consoList == null || consoList.size() == 0)
        {
            showNoDevicesScreen(view);
        }
        else
        {
            // JavaScript has to be enabled before the page loads, otherwise neither the page
            // scripts nor the javascript: calls made by JSConsoInterface would run.
            _webView.getSettings().setJavaScriptEnabled(true);
            _jsInterface = new JSConsoInterface(_webView, _consoViewModel, getContext());
            // The page reaches the bridge's annotated methods through the global name JSInterface,
            // so this name must match what index.html uses.
            _webView.addJavascriptInterface(_jsInterface, "JSInterface");
            _webView.setWebViewClient(new WebViewClient()
            {
                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    // envoi des données à la page web au démarrage
                    JSONObject readyData = _consoViewModel.getReady();
                    JSONObject theme = _consoViewModel.getTheme();
                    if (readyData != null)
                    {
                        _jsInterface.sendReadyData(readyData, theme);
                    }
                }
            });
            // Loads the page from the app's assets folder, so the web bundle ships inside the
            // package.
            _webView.loadUrl("file:///android_asset/" + WEB_FILE);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the view model's subscription while the fragment is not in the foreground.
        _consoViewModel.unsubscribe();
    }
    
    private void showNoDevicesScreen(View view)
    {
        final View llEmptyEquipmentLayout = view.findViewById(R.id.empty_equipment_layout);
        TextView emptyTextTv = (TextView) view.findViewById(R.id.empty_tv);
        ImageView emptyIv = (ImageView) view.findViewById(R.id.empty_iv);
        // Hides the web view and shows the empty-state container in its place.
        _webView.setVisibility(View.GONE);
        llEmptyEquipmentLayout.setVisibility(View.VISIBLE);

        final TextView emptyKnowMoreTv = (TextView) view.findViewById(R.id.empty_know_more_tv);
        emptyTextTv.setText(getString(R.string.MESSAGE_CONSO_EMPTY));
        emptyIv.setImageResource(AppUtils.getAttrResource(getContext(), R.attr.conso_etat_vide));
        SpannableString moreInfoText = new SpannableString(getString(R.string.MORE_INFO)); // Pour souligner le
        // texte
        moreInfoText.setSpan(new UnderlineSpan(), 0, moreInfoText.length(), 0);
        emptyKnowMoreTv.setText(moreInfoText);
        // An empty URL_CONSO string means there is no target, so the link is hidden instead of
        // made clickable.
        if (getResources().getString(R.string.URL_CONSO).length() > 0)
        {
            emptyKnowMoreTv.setText(moreInfoText);
            emptyKnowMoreTv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Hands the URL to whatever app handles ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getResources().getString(R.string.URL_CONSO)));
                    startActivity(intent);
                }
            });
        }
        else
        {
            emptyKnowMoreTv.setVisibility(View.GONE);
        }
    }
}
