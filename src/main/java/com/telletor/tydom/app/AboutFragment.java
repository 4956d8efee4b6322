/*
 * Shows a read-only list of application, gateway and network details as label/value rows in a
 * RecyclerView. onViewCreated builds the list once from the package version name, the site info
 * from AboutViewModel, the connection type from ConnectionViewModel and a network record that
 * starts as placeholder text. Rows are added in id order, so each row's id equals its position in
 * the list. Between onResume and onPause the fragment subscribes to network updates and replaces
 * the six network value rows in place before refreshing the adapter. A long press on the
 * info-migration version row reads the selected site's backup file and posts its text as a
 * request, showing a toast when that request reaches the OK state.
 */
package com.telletor.tydom.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.group.EndpointType;
import com.telletor.tydom.app.migration.parsing.FilesUtil;
import com.telletor.tydom.app.settings.SettingItem;
import com.telletor.tydom.app.settings.SettingsActivity;
import com.telletor.tydom.app.settings.SettingsAdapter;
import com.telletor.tydom.app.viewmodel.AboutViewModel;
import com.telletor.tydom.app.viewmodel.ConnectionViewModel;
import com.telletor.tydom.app.viewmodel.SingleRequestObservable;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.contract.model.SiteInfo;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Implements every settings-adapter callback, but only onItemLongClick does anything; the other
 * callbacks have empty bodies.
 */
public class AboutFragment extends Fragment implements SettingsAdapter.OnItemClickListener {

    private AboutViewModel aboutViewModel;
    /**
     * Network values shown in the six network value rows. It is null until onViewCreated first
     * sets the placeholder record, and each non-null update from the view model replaces it.
     */
    private AboutViewModel.NetworkRequest networkRequest;
    /**
     * Rows handed to the adapter. Position n always holds the item with id n, from 0 to 71 (72
     * items), and the in-place replacements in onResume depend on that.
     */
    private ArrayList<SettingItem> dataset;
    private ConnectionViewModel connectionVM;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.about_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        //Back button
        View backBtn = view.findViewById(R.id.about_back_button);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the activity's back stack, which returns to the screen
                // shown before it.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        //Back or Close button
        if (AppUtils.isOnTablet(getActivity())) {
            // On tablets the back and close controls and the exit button are hidden. Only backBtn
            // and the close image are also made unclickable.
            View exitBtn = view.findViewById(R.id.exit_button);
            ImageView iv = (ImageView) view.findViewById(R.id.about_close_button_iv);
            ImageView ivRetour = (ImageView) view.findViewById(R.id.about_back_button_iv);
            //Hide Back or Close button
            backBtn.setVisibility(View.INVISIBLE);
            exitBtn.setVisibility(View.INVISIBLE);
            iv.setVisibility(View.INVISIBLE);
            ivRetour.setVisibility(View.INVISIBLE);
            backBtn.setClickable(false);
            iv.setClickable(false);
        }

        //Create view model
        aboutViewModel = new AboutViewModel(getActivity());
        connectionVM = new ConnectionViewModel(getContext());
        // Only the first view creation of this fragment instance uses the placeholder. A recreated
        // view reuses the last network values received from the subscription.
        if (networkRequest == null)
            networkRequest = unknownNetworkRequest();
        //Get infos
        SiteInfo siteInfo = aboutViewModel.getSiteInfo();
        // Stays empty if the package lookup throws, so the version row then shows an empty value.
        String softwareAppVersion = "";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            softwareAppVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //In case we can't have the value
        }
        //Traductions
        String yes = getResources().getString(R.string.COMMON_YES);
        // Translated yes/no texts, used only for the update-available row.
        String no = getResources().getString(R.string.COMMON_NO);
        //Build list setting item
        dataset = new ArrayList<>();
        //Software application version
        dataset.add(new SettingItem(0, getString(R.string.ABOUT_SOFTWARE_APP_VERSION), 0));
        // Rows come in pairs. An even id with type 0 carries the translated label, and the next
        // odd id with type 20 carries its value.
        dataset.add(new SettingItem(1, softwareAppVersion, 20));
        //Product
        dataset.add(new SettingItem(2, getString(R.string.ABOUT_PRODUCT_NAME), 0));
        String suffix = "";
        // The connection type picks a suffix for the product name. Remote gives " (<server
        // access>)", local JmDNS gives " (<local access>-B)" and local NetBIOS gives " (<local
        // access>-N)". Any other type leaves the name unchanged; for example, a NetBIOS connection
        // turns product P into "P (<local access>-N)".
        int type = connectionVM.getType();
        if (type == TydomContract.TydomConnectionContract.CONNECTION_REMOTE) {
            suffix = " (" + getResources().getString(R.string.SERVER_ACCESS) + ")";
        } else if (type == TydomContract.TydomConnectionContract.CONNECTION_LOCAL_JMDNS) {
            suffix = " (" + getResources().getString(R.string.LOCAL_ACCESS) + "-B)";
        } else if (type == TydomContract.TydomConnectionContract.CONNECTION_LOCAL_NETBIOS) {
            suffix = " (" + getResources().getString(R.string.LOCAL_ACCESS) + "-N)";
        }
        dataset.add(new SettingItem(3, siteInfo.product_name() + suffix, 20));
        //Mac
        dataset.add(new SettingItem(4, getString(R.string.ABOUT_MAC), 0));
        dataset.add(new SettingItem(5, siteInfo.mac(), 20));
        //Config
        dataset.add(new SettingItem(6, getString(R.string.ABOUT_CONF), 0));
        dataset.add(new SettingItem(7, siteInfo.config(), 20));
        //URL mediation
        dataset.add(new SettingItem(8, getString(R.string.ABOUT_URL_MEDIATION), 0));
        String urlMediationText = siteInfo.url_mediation();
        // getUserDataCleared runs only on a non-empty value.
        if (urlMediationText != null && !"".equals(urlMediationText)) {
            urlMediationText = SecureStorageManager.getUserDataCleared(urlMediationText);
        }
        // The result is then cut to its first four characters; for example, "abcdefg" becomes
        // "abcd". Shorter values are kept whole, and null stays null.
        if (urlMediationText != null && urlMediationText.length() >= 4) {
            urlMediationText = urlMediationText.substring(0, 4);
        }
        dataset.add(new SettingItem(9, urlMediationText, 20));
        //Update available
        dataset.add(new SettingItem(10, getString(R.string.ABOUT_UPDATE_AVAILABLE), 0));
        // The row shows "-" when the gateway reported no flag (the Boolean is null); otherwise it
        // shows the translated yes or no.
        String updateText = "-";
        if(siteInfo.update_available()!=null){
            updateText = siteInfo.update_available()?yes:no;
        }
        dataset.add(new SettingItem(11, updateText, 20));
        //Software tydom version
        dataset.add(new SettingItem(12, getString(R.string.ABOUT_SOFTWARE_TYDOM_VERSION), 0));
        dataset.add(new SettingItem(13, siteInfo.main_version_sw(), 20));
        //Hardware tydom version
        dataset.add(new SettingItem(14, getString(R.string.ABOUT_HARDWARE_TYDOM_VERSION), 0));
        dataset.add(new SettingItem(15, siteInfo.main_version_hw(), 20));
        //Software key version
        dataset.add(new SettingItem(16, getString(R.string.ABOUT_SOFTWARE_KEY_VERSION), 0));
        dataset.add(new SettingItem(17, siteInfo.key_version_sw(), 20));
        //Hardware key version
        dataset.add(new SettingItem(18, getString(R.string.ABOUT_HARDWARE_KEY_VERSION), 0));
        dataset.add(new SettingItem(19, siteInfo.key_version_hw(), 20));
        //Stack key version
        dataset.add(new SettingItem(20, getString(R.string.ABOUT_STACK_KEY_VERSION), 0));
        dataset.add(new SettingItem(21, siteInfo.key_version_stack(), 20));
        //Boot version
        dataset.add(new SettingItem(22, getString(R.string.ABOUT_BOOT_VERSION), 0));
        dataset.add(new SettingItem(23, siteInfo.boot_version(), 20));
        //Tydom file version
        dataset.add(new SettingItem(24, getString(R.string.ABOUT_TYDOM_FILE_VERSION), 0));
        // The numeric file versions are turned into text with String.valueOf before they are
        // shown.
        dataset.add(new SettingItem(25, String.valueOf(siteInfo.tydom_file_version()), 20));
        //Config file version
        dataset.add(new SettingItem(26, getString(R.string.ABOUT_CONFIG_FILE_VERSION), 0));
        dataset.add(new SettingItem(27, String.valueOf(siteInfo.config_file_version()), 20));
        //MOM file version
        dataset.add(new SettingItem(28, getString(R.string.ABOUT_MOM_FILE_VERSION), 0));
        dataset.add(new SettingItem(29, String.valueOf(siteInfo.mom_file_version()), 20));
        //Gateway file version
        dataset.add(new SettingItem(30, getString(R.string.ABOUT_GATEWAY_FILE_VERSION), 0));
        dataset.add(new SettingItem(31, String.valueOf(siteInfo.gateway_file_version()), 20));
        //BDD file version
        dataset.add(new SettingItem(32, getString(R.string.ABOUT_BDD_FILE_VERSION), 0));
        dataset.add(new SettingItem(33, String.valueOf(siteInfo.bdd_file_version()), 20));
        //Collect file version
        dataset.add(new SettingItem(34, getString(R.string.ABOUT_COLLECT_FILE_VERSION), 0));
        dataset.add(new SettingItem(35, String.valueOf(siteInfo.collect_file_version()), 20));
        //Groups file version
        dataset.add(new SettingItem(36, getString(R.string.ABOUT_GROUPS_FILE_VERSION), 0));
        dataset.add(new SettingItem(37, String.valueOf(siteInfo.groups_file_version()), 20));
        //MOM api file version
        dataset.add(new SettingItem(38, getString(R.string.ABOUT_MOMAPI_FILE_VERSION), 0));
        dataset.add(new SettingItem(39, String.valueOf(siteInfo.mom_api_file_version()), 20));
        //Scenario file version
        dataset.add(new SettingItem(40, getString(R.string.ABOUT_SCENARIO_FILE_VERSION), 0));
        dataset.add(new SettingItem(41, String.valueOf(siteInfo.scenario_file_version()), 20));
        //Site file version
        dataset.add(new SettingItem(42, getString(R.string.ABOUT_SITE_FILE_VERSION), 0));
        dataset.add(new SettingItem(43, String.valueOf(siteInfo.site_file_version()), 20));
        //BDD Migration version
        dataset.add(new SettingItem(44, getString(R.string.ABOUT_BDDMIGRATION_FILE_VERSION), 0));
        dataset.add(new SettingItem(45, String.valueOf(siteInfo.bdd_mig_file_version()), 20));
        //Info Migration version
        dataset.add(new SettingItem(46, getString(R.string.ABOUT_INFOMIGRATION_FILE_VERSION), 0));
        // This value row uses type 22 instead of 20. Its id 47 is the one onItemLongClick reacts
        // to.
        dataset.add(new SettingItem(47, String.valueOf(siteInfo.info_mig_file_version()), 22));
        //Indentifier
        dataset.add(new SettingItem(48, getString(R.string.ABOUT_IDENTIFIANT), 0));
        dataset.add(new SettingItem(49, String.valueOf(siteInfo.main_id()), 20));
        //Reference
        dataset.add(new SettingItem(50, getString(R.string.ABOUT_REFERENCE), 0));
        dataset.add(new SettingItem(51, String.valueOf(siteInfo.main_reference()), 20));
        //API mode
        dataset.add(new SettingItem(52, getString(R.string.ABOUT_API_MODE), 0));
        dataset.add(new SettingItem(53, String.valueOf(siteInfo.api_mode()), 20));
        //Key
        dataset.add(new SettingItem(54, getString(R.string.ABOUT_KEY), 0));
        dataset.add(new SettingItem(55, siteInfo.key_reference(), 20));
        //Boot
        dataset.add(new SettingItem(56, getString(R.string.ABOUT_BOOT), 0));
        dataset.add(new SettingItem(57, siteInfo.boot_reference(), 20));
        //Tycam mode
        dataset.add(new SettingItem(58, getString(R.string.ABOUT_TYCAM), 0));
        // The TYCAM row shows a fixed string resource, not a value taken from the site info.
        dataset.add(new SettingItem(59, getResources().getString(R.string.TYCAM_MODE), 20));
        //DHCP mode
        dataset.add(new SettingItem(60, getString(R.string.ABOUT_DHCP), 0));
        // Network rows 61 to 71 come from networkRequest here and are later replaced by the
        // subscription in onResume.
        dataset.add(new SettingItem(61, networkRequest.getDhcp(), 20));
        //IP
        dataset.add(new SettingItem(62, getString(R.string.ABOUT_IP), 0));
        dataset.add(new SettingItem(63, networkRequest.getIp(), 20));
        //Network mask
        dataset.add(new SettingItem(64, getString(R.string.ABOUT_NETWORK_MASK), 0));
        dataset.add(new SettingItem(65, networkRequest.getMask(), 20));
        //Default gateway
        dataset.add(new SettingItem(66, getString(R.string.ABOUT_DEFAULT_GATEWAY), 0));
        dataset.add(new SettingItem(67, networkRequest.getDefaultGateway(), 20));
        //DNS1
        dataset.add(new SettingItem(68, getString(R.string.ABOUT_DNS1), 0));
        dataset.add(new SettingItem(69, networkRequest.getDns1(), 20));
        //DNS2
        dataset.add(new SettingItem(70, getString(R.string.ABOUT_DNS2), 0));
        dataset.add(new SettingItem(71, networkRequest.getDns2(), 20));
        //Init recycler view
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.about_list);
        // Allowed because the list's content changes never resize the RecyclerView itself.
        rv.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rv.setLayoutManager(linearLayoutManager);

        // The cast requires the host activity to be a SettingsActivity; otherwise it throws
        // ClassCastException. The activity's expert-mode flag and this fragment, as click
        // listener, go to the adapter.
        SettingsAdapter adapter = new SettingsAdapter(getContext(), dataset, ((SettingsActivity) getActivity()).isModeExpert(), this);
        rv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (aboutViewModel != null) {
            // The fragment subscribes on every resume and unsubscribes in onPause, so network
            // updates only arrive while it is in the foreground.
            aboutViewModel.subscribeNetworkInfo(new AboutViewModel.INetworkRequestChangedListener() {
                @Override
                public void onChange(AboutViewModel.NetworkRequest networkRequest) {
                    if (networkRequest != null) {
                        // The value is kept in the field so that a later view recreation starts
                        // from the latest values, not the placeholder.
                        AboutFragment.this.networkRequest = networkRequest;
                        if (dataset != null) {
                            // Each remove/add pair replaces the item at position n, which holds id
                            // n. Removing first keeps the list at 72 entries, so the later indices
                            // still point at the right rows.
                            dataset.remove(61);
                            dataset.add(61, new SettingItem(61, networkRequest.getDhcp(), 20));
                            dataset.remove(63);
                            dataset.add(63, new SettingItem(63, networkRequest.getIp(), 20));
                            dataset.remove(65);
                            dataset.add(65, new SettingItem(65, networkRequest.getMask(), 20));
                            dataset.remove(67);
                            dataset.add(67, new SettingItem(67, networkRequest.getDefaultGateway(), 20));
                            dataset.remove(69);
                            dataset.add(69, new SettingItem(69, networkRequest.getDns1(), 20));
                            dataset.remove(71);
                            dataset.add(71, new SettingItem(71, networkRequest.getDns2(), 20));
                            // getView returns null once the view is destroyed, so the adapter
                            // refresh is skipped then; the dataset is still updated.
                            View root = getView();
                            if (root != null) {
                                RecyclerView rv = (RecyclerView) root.findViewById(R.id.about_list);
                                if (rv != null && rv.getAdapter() != null) {
                                    // A full refresh, because six separate positions changed.
                                    rv.getAdapter().notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (aboutViewModel != null) {
            // Ends the subscription started in onResume.
            aboutViewModel.unsubscribeNetworkInfo();
        }
    }

    private AboutViewModel.NetworkRequest unknownNetworkRequest() {
        // Six text values, one for each network row, shown until the first network update arrives.
        return new AboutViewModel.NetworkRequest("Inconnu", "Inconnue", "Inconnu", "Inconnue", "Inconnu", "Inconnu");
    }

    @Override
    public void onProductUsageSelected(Usage usage) {
        //Not implemented
    }

    @Override
    public void onGroupUsageSelected(AppUsage usage, EndpointType endpointType) {
        //Not implemented
    }

    @Override
    public void onItemClick(SettingItem item) {
        //Not implemented
    }

    @Override
    public void onModeExpertClick() {
        //Not implemented
    }

    @Override
    public void onItemLongClick(SettingItem item) {
        // Only the info-migration value row (id 47) reacts to a long press; other rows do nothing.
        if (item.getId() == 47) {//info migration version
            SiteManager siteManager = new SiteManager(getContext().getContentResolver());
            // The selected site gives the address used to build the backup file path and is also
            // the target of the request.
            Site site = siteManager.getSelectedSite().site();
            //Read file
            FilesUtil filesUtil = new FilesUtil(getContext());
            String filename = filesUtil.getNewSiteBakFilePath(site.address());
            File BakFile = new File(filename);
            // If the backup file is missing, nothing happens and the user gets no feedback.
            if (BakFile.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(BakFile);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Reads line by line with the platform default charset and rejoins each line
                    // with "\n". The text therefore ends with a newline and "\r\n" endings become
                    // "\n"; an empty file yields an empty string.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    reader.close();
                    fis.close();
                    String text = sb.toString();
                    //Send request postInfoMigrationFileRequest
                    SingleRequestObservable requestObservable = new SingleRequestObservable(getContext().getContentResolver(), true);
                    RequestManager requestManager = new RequestManager(getContext().getContentResolver());
                    // The returned id is captured as final so the listener below can tell this
                    // request's callbacks from others.
                    final long requestId = requestManager.postInfoMigrationFileRequest(site, text);
                    requestObservable.subscribe(site, requestId, new IRequestListener() {
                        @Override
                        public void onRequestChange(long id, int state, int statusCode, String error, String responseContent) {
                            // Callbacks for any other request id are ignored.
                            if (id != requestId) {
                                return;
                            }
                            // A state of 2 shows the OK toast. The context check skips the toast
                            // if the fragment is no longer attached when the callback runs.
                            if (state == TydomContract.TydomRequestContract.STATE_OK && getContext() != null) {
                                //Request done
                                Toast toast = Toast.makeText(getContext(), getResources().getText(R.string.COMMON_OK), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    });
                } catch (FileNotFoundException e) {
                    // Read failures are only logged; in that case no request is posted and no
                    // toast is shown.
                    ThrowableExtension.printStackTrace(e);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }
}
