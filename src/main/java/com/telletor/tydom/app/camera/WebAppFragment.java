/*
 * Hosts a WebView screen that registers a JavaScript bridge under the name "Tydom" and mirrors the
 * page's requests onto the host activity's toolbar. The WebAppInterface setters wrap each request
 * in a WebAppAction message and post it to myHandler. The handler applies it on the handler's
 * thread by setting the toolbar action icon and click listener, showing or hiding that action,
 * setting the title or changing orientation. Toolbar clicks and back key presses go back to the
 * page through the bridge's sendPressedButton. Subclasses supply the bridge, view setup, page
 * loading and the error and navigation hooks, and getInstance picks the subclass by API level.
 */
package com.telletor.tydom.app.camera;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telletor.tydom.app.AppUtils;
import com.telletor.tydom.app.R;
import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.app.widgets.HeatingControlView;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.TimeZone;

abstract public class WebAppFragment extends Fragment implements HeatingControlView.IControlViewInterface, WebAppInterface {

    public static final String ANALYTICS_VIDEO_TYCAM = "Vidéo Tycam";
    public static final String ANALYTICS_REGLAGES = "Réglages";

    public static final String ANALYTICS_SEP = " : ";


    private static final String PARAM_TYDOMID_DEMO = "00A730";
    private static final String PARAM_OS = "ANDROID";
    private static final String PARAM_DEVICE_TABLET = "TABLET";
    private static final String PARAM_DEVICE_SMARTPHONE = "SMARTPHONE";
    private static final String login = "tester@mail.example";
    private static final String password = "PASSWORD_PLACEHOLDER";

    /* HANDLER FOR UI MAIN THREAD */
    private WebAppFragmentHandler myHandler;

    protected WebView webView;

    protected View actualView;
    private ProgressBar progressBar;

    private ImageView actionButton;
    private boolean actionButtonWasVisible;
    private int lastActionResourceId;
    private View.OnClickListener lastActionListener;

    private View TopBarLayout;

    private ImageView backButton;
    private TextView titleTv;
    private boolean isFirstPage = true;

    protected WebAppJSInterface webAppJSInterface;

    /**
     * Returns the native-player subclass on API 17 (JELLY_BEAN_MR1) and above and the ExoPlayer
     * subclass below it; isPlayerNatif uses the same threshold, so the page is told which player
     * it got.
     */
    public static WebAppFragment getInstance() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return new TycamAccessNativePlayerFragment();
        } else {
            return new TycamAccessExoPlayerFragment();
        }
    }

    public WebAppFragment() {
        // The no-argument Handler constructor binds to the looper of the thread that builds the
        // fragment. The handler holds the fragment only through a WeakReference, so queued
        // messages do not keep it alive.
        myHandler = new WebAppFragmentHandler(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without attaching it. The toolbar views looked up below belong to
        // the activity rather than this layout, so the activity must already contain them when
        // this view is created.
        actualView = inflater.inflate(R.layout.tycam_view_layout, container, false);

        webView = actualView.findViewById(R.id.webview);
        // initWebView calls the abstract getJSInterface. A subclass's bridge is therefore built
        // here, before initView, and webAppJSInterface stays null until this call.
        initWebView(webView);

        progressBar = actualView.findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(),
                AppUtils.getAttrResource(getContext(), R.attr.progress_bar_color)), PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.GONE);

        actionButton = getActivity().findViewById(R.id.toolbar_camera_action);
        backButton = getActivity().findViewById(R.id.toolbar_icon_left);
        titleTv = getActivity().findViewById(R.id.toolbar_title);
        TopBarLayout = getActivity().findViewById(R.id.toolbar);

        // initView runs last, so subclasses can rely on webView, progressBar and the toolbar
        // fields being set.
        initView();
        return actualView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setFocusableInTouchMode(true);
        // The root view takes focus so back key events reach this listener and go through
        // manageBack instead of straight to the activity.
        view.setOnKeyListener(getOnBackPressedListener());
        view.requestFocus(View.FOCUS_DOWN);

        // connexion runs only after onCreateView has created the WebView and registered the
        // bridge.
        connexion();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manageBack();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved action only if it was visible at pause time; a resource id of 0 means
        // no action was ever set.
        if (actionButtonWasVisible && lastActionResourceId != 0) {
            setToolbarAction(lastActionResourceId, lastActionListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag must be read before setToolbarAction(0, null) hides the button, or it would
        // always be false. Passing 0 does not clear lastActionResourceId or lastActionListener,
        // and that is what lets onResume restore them.
        actionButtonWasVisible = actionButton != null && actionButton.getVisibility() == View.VISIBLE;
        setToolbarAction(0, null);
    }

    @Override
    public void onDestroyView() {
        // The page is notified of the close before the client is removed and the page cleared,
        // while the script is still loaded.
        webAppJSInterface.sendOnClose();
        // Removing the client first keeps the empty load that follows from reaching onPageFinished
        // and sending sendOnTydomReady again.
        webView.setWebViewClient(null);
        webView.loadUrl("");
        webView.stopLoading();

        destroyView();

        // On tablets below API 26, the orientation lock is released when the view goes away.
        if (AppUtils.isOnTablet(getActivity()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Drops any queued WebAppAction messages so none run against the torn-down toolbar state.
        myHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    abstract public void initView();

    abstract protected void connexion();

    abstract public WebAppJSInterface getJSInterface();

    public abstract void receivedError(WebView webView, int errorCode, String description, String failingUrl);

    public abstract void receivedSslError(WebView webv, SslErrorHandler handler, SslError error);

    public abstract boolean onShouldOverrideUrlLoading(WebView view, String url);

    public abstract void destroyView();

    /**
     * Default hook that signals readiness to the page on every finished load, including later
     * navigations. A subclass that overrides it must call super to keep that signal.
     */
    public void pageFinished(WebView view, String url) {
        webAppJSInterface.sendOnTydomReady();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView(WebView webView) {

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                receivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The subclass decides: returning true keeps the WebView from loading the URL
                // itself.
                return onShouldOverrideUrlLoading(view, url);
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release triggers manageBack; the matching ACTION_DOWN returns
                // false.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                    manageBack();
                    return true;
                }

                return false;
            }
        });

        // getJSInterface is called once here. The same object is exposed to the page and used by
        // every listener below.
        webAppJSInterface = getJSInterface();

        webView.addJavascriptInterface(webAppJSInterface, "Tydom");
        webView.setBackgroundResource(AppUtils.getAttrResource(getContext(), R.attr.control_background));
        // Color 0 is fully transparent and replaces the background resource set on the line above.
        webView.setBackgroundColor(0);
    }

    public WebView getWebView() {
        return this.webView;
    }

    public void setIsFirstPage(boolean isFirstPage) {
        this.isFirstPage = isFirstPage;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public String getOS() {
        return PARAM_OS;
    }

    /**
     * Inside the web flow, back is sent to the page as ARG_BACK and the page chooses where to go.
     * Only on the first page (see setIsFirstPage) is the toolbar action hidden and back handed to
     * the activity. It always returns true, so key listeners treat the event as consumed.
     */
    protected boolean manageBack() {
        if (!isFirstPage) {
            webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_BACK);
        } else {
            getActivity().findViewById(R.id.toolbar_camera_action).setVisibility(View.GONE);
            getActivity().onBackPressed();
        }
        return true;
    }

    /**
     * Must be called after onCreateView, because webView is null before then. Below API 19 it also
     * sets a database directory under the app's data path.
     */
    protected void enableLocalStorage() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webSettings.setDatabasePath("/data/data/" + getContext().getPackageName() + "/databases/");
        }
    }

    private View.OnKeyListener getOnBackPressedListener() {
        return new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Because it only excludes ACTION_DOWN, both ACTION_UP and ACTION_MULTIPLE trigger
                // manageBack.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() != KeyEvent.ACTION_DOWN) {
                    manageBack();
                    return true;
                }

                return false;
            }
        };
    }

    /**
     * Each factory returns a new listener that forwards a fixed argument to the page.
     */
    private View.OnClickListener getOnConfirmButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_CONFIRM);
            }
        };
    }

    private View.OnClickListener getOnNextButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_NEXT);
            }
        };
    }

    private View.OnClickListener getOnPreviousButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, previous goes through manageBack, so on the first page
                // it leaves the screen instead of messaging the page.
                manageBack();
            }
        };
    }

    private View.OnClickListener getOnHelpButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_HELP);
            }
        };
    }

    private View.OnClickListener getOnSettingsButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_SETTINGS);
            }
        };
    }

    private View.OnClickListener getOnProfilButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webAppJSInterface.sendPressedButton(WebAppJSInterface.ARG_PROFIL);
            }
        };
    }

    @Override
    public void setVisibilityNextButton(boolean visible) {
        // Every setter only posts a WebAppAction to myHandler and returns at once. The toolbar
        // changes later, on the handler's thread, in the order the messages were posted.
        Message m = myHandler.obtainMessage();
        m.obj = new WebAppAction(WebAppAction.VISIBLE_NEXT, visible);
        myHandler.sendMessage(m);
    }

    @Override
    public void setVisibilityPreviousButton(boolean visible) {
        Message m = myHandler.obtainMessage();
        m.obj = new WebAppAction(WebAppAction.VISIBLE_PREVIOUS, visible);
        myHandler.sendMessage(m);
    }

    @Override
    public void setVisibilityHelpButton(boolean visible) {
        Message m = myHandler.obtainMessage();
        m.obj = new WebAppAction(WebAppAction.VISIBLE_HELP, visible);
        myHandler.sendMessage(m);
    }

    @Override
    public void setVisibilityConfirmButton(boolean visible) {
        Message m = myHandler.obtainMessage();
        m.obj = new WebAppAction(WebAppAction.VISIBLE_CONFIRM, visible);
        myHandler.sendMessage(m);
    }

    @Override
    public void setVisibilitySettingsButton(boolean visible) {
        Message m = myHandler.obtainMessage();
        m.obj = new WebAppAction(WebAppAction.VISIBLE_SETTINGS, visible);
        myHandler.sendMessage(m);
    }

    @Override
    public void enableOrientationChange(boolean visible) {
        Message m = myHandler.obtainMessage();
        m.obj = new WebAppAction(WebAppAction.ENABLE_CHANGE_ORIENTATION, visible);
        myHandler.sendMessage(m);
    }

    @Override
    public void setFullScreen(boolean visible) {
        Message m = myHandler.obtainMessage();
        m.obj = new WebAppAction(WebAppAction.FULL_SCREEN, visible);
        myHandler.sendMessage(m);
    }

    @Override
    public void setVisibilityProfilButton(boolean visible) {
        Message m = myHandler.obtainMessage();
        m.obj = new WebAppAction(WebAppAction.VISIBLE_PROFIL, visible);
        myHandler.sendMessage(m);
    }

    @Override
    public void setPageTitle(String title) {
        Message m = myHandler.obtainMessage();
        m.obj = new WebAppAction(WebAppAction.SET_TITLE, title);
        myHandler.sendMessage(m);
    }


    @Override
    public String getTydomId() {
        // Requires attachment to a HomeActivity; the ID returned is the current site's address.
        HomeActivity homeActivity = (HomeActivity) getActivity();

        return (homeActivity.getCurrentSite().site().address());
    }

    @Override
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getCountry() {
        // Locale.toString joins language and country with an underscore, for example "fr_FR".
        return Locale.getDefault().toString();
    }

    @Override
    public String getTimeZone() {
        return TimeZone.getDefault().getID().toString();
    }

    @Override
    public boolean isPlayerNatif() {
        // Uses the same API 17 threshold as getInstance.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    @Override
    public String getOSApi() {
        // The API level as a decimal string, for example "26".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    @Override
    public String getDevice() {

        if (AppUtils.isOnTablet(getContext()))
            return PARAM_DEVICE_TABLET;
        else
            return PARAM_DEVICE_SMARTPHONE;
    }

    protected void displayProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void dismissProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Turns WebAppAction messages into toolbar changes on the looper it was created on.
     */
    static class WebAppFragmentHandler extends Handler {
        private final WeakReference<WebAppFragment> webAppFragment;

        WebAppFragmentHandler(WebAppFragment fragment) {
            webAppFragment = new WeakReference<>(fragment);
        }

        private void showButton(ImageView image, boolean show) {
            int visibility;
            // A hidden button becomes GONE, so it gives up its space in the toolbar.
            visibility = (show ? View.VISIBLE : View.GONE);
            image.setVisibility(visibility);
        }

        private void setVisibility(ImageView image, boolean visible) {
            int visibility;
            visibility = (visible ? View.VISIBLE : View.INVISIBLE);
            image.setVisibility(visibility);
        }

        private void setFullScreen(boolean isFullScreen) {
            boolean isTablet = AppUtils.isOnTablet(webAppFragment.get().getActivity());
        }

        @Override
        public void handleMessage(Message msg) {
            WebAppAction webAppAction = (WebAppAction) msg.obj;
            WebAppFragment fragment = webAppFragment.get();
            // Messages that arrive after the fragment is collected or detached are dropped,
            // because every branch needs the activity.
            if (fragment == null || fragment.getActivity() == null) {
                return;
            }
            ImageView actionButton = fragment.actionButton;
            HomeActivity homeActivity = (HomeActivity) webAppFragment.get().getActivity();

            // There is a single toolbar action slot, so the last button message wins. Each button
            // branch first calls setToolbarAction, which sets the icon and listener, makes the
            // button visible and records it for onResume. showButton then applies the requested
            // visibility. For example, VISIBLE_HELP with false switches the icon and listener to
            // help and then hides the button. SHOW_ and VISIBLE_ names share a branch.
            switch (webAppAction.function) {
                case WebAppAction.SHOW_NEXT:
                case WebAppAction.VISIBLE_NEXT:
                    webAppFragment.get().setToolbarAction(AppUtils.getAttrResource(homeActivity, R.attr.next_button), webAppFragment.get().getOnNextButtonClickListener());
                    showButton(actionButton, webAppAction.booleanArg);
                    break;
                case WebAppAction.SHOW_PREVIOUS:
                case WebAppAction.VISIBLE_PREVIOUS:
                    webAppFragment.get().setToolbarAction(AppUtils.getAttrResource(homeActivity, R.attr.back_button), webAppFragment.get().getOnPreviousButtonClickListener());
                    showButton(actionButton, webAppAction.booleanArg);
                    break;
                case WebAppAction.SHOW_CONFIRM:
                case WebAppAction.VISIBLE_CONFIRM:
                    webAppFragment.get().setToolbarAction(AppUtils.getAttrResource(homeActivity, R.attr.check), webAppFragment.get().getOnConfirmButtonClickListener());
                    showButton(actionButton, webAppAction.booleanArg);
                    break;
                case WebAppAction.SHOW_HELP:
                case WebAppAction.VISIBLE_HELP:
                    webAppFragment.get().setToolbarAction(AppUtils.getAttrResource(homeActivity, R.attr.help_button), webAppFragment.get().getOnHelpButtonClickListener());
                    showButton(actionButton, webAppAction.booleanArg);
                    break;
                case WebAppAction.SHOW_SETTINGS:
                case WebAppAction.VISIBLE_SETTINGS:
                    webAppFragment.get().setToolbarAction(AppUtils.getAttrResource(homeActivity, R.attr.settings_button), webAppFragment.get().getOnSettingsButtonClickListener());
                    showButton(actionButton, webAppAction.booleanArg);
                    break;
                case WebAppAction.SHOW_PROFIL:
                case WebAppAction.VISIBLE_PROFIL:
                    webAppFragment.get().setToolbarAction(AppUtils.getAttrResource(homeActivity, R.attr.profil_button), webAppFragment.get().getOnProfilButtonClickListener());
                    showButton(actionButton, webAppAction.booleanArg);
                    break;
                case WebAppAction.FULL_SCREEN:
                    setFullScreen(webAppAction.booleanArg);
                    break;
                case WebAppAction.ENABLE_CHANGE_ORIENTATION:
                    boolean isTablet = AppUtils.isOnTablet(homeActivity);
                    // Orientation changes apply to phones only; tablets keep their current
                    // orientation.
                    if (!isTablet) {
                        homeActivity.setScreenOrientation(webAppAction.booleanArg);
                    }
                    break;
                case WebAppAction.SET_TITLE:
                    webAppFragment.get().titleTv.setText(webAppAction.stringArg);
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * The button is looked up again in the activity, and the method returns if the fragment is
     * detached or the view is absent. The click listener goes on that looked-up view, while the
     * icon and visibility go on the cached actionButton. A resourceId of 0 only hides the button
     * and keeps the saved icon and listener.
     */
    private void setToolbarAction(int resourceId, final View.OnClickListener listener) {
        if (getActivity() == null) {
            return;
        }

        ImageView action = getActivity().findViewById(R.id.toolbar_camera_action);
        if (action == null) {
            return;
        }

        if (resourceId == 0) {
            actionButton.setVisibility(View.GONE);
        } else {
            lastActionResourceId = resourceId;
            lastActionListener = listener;
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setImageResource(resourceId);
            action.setOnClickListener(listener);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toolbar stays visible in portrait and on tablets, and is hidden in landscape on
        // phones.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || AppUtils.isOnTablet(getContext())) {
            TopBarLayout.setVisibility(View.VISIBLE);
        } else {
            TopBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Payload for myHandler. function selects the branch in handleMessage. Each constructor sets
     * only one of booleanArg or stringArg, so the other keeps its default of false or null.
     */
    private class WebAppAction {
        public static final String SHOW_NEXT = "SHOW_NEXT";
        public static final String SHOW_PREVIOUS = "SHOW_PREVIOUS";
        public static final String SHOW_CONFIRM = "SHOW_CONFIRM";
        public static final String SHOW_HELP = "SHOW_HELP";
        public static final String VISIBLE_NEXT = "VISIBLE_NEXT";
        public static final String VISIBLE_PREVIOUS = "VISIBLE_PREVIOUS";
        public static final String VISIBLE_CONFIRM = "VISIBLE_CONFIRM";
        public static final String VISIBLE_HELP = "VISIBLE_HELP";
        public static final String VISIBLE_SETTINGS = "VISIBLE_SETTINGS";
        public static final String VISIBLE_PROFIL = "VISIBLE_PROFIL";
        public static final String SHOW_SETTINGS = "SHOW_SETTINGS";
        public static final String SHOW_PROFIL = "SHOW_PROFIL";
        public static final String LOAD_ERROR = "LOAD_ERROR";
        public static final String FULL_SCREEN = "FULL_SCREEN";
        public static final String ENABLE_CHANGE_ORIENTATION = "ENABLE_CHANGE_ORIENTATION";
        public static final String SET_TITLE = "SET_TITLE";

        private boolean booleanArg;
        private String stringArg;
        private String function;

        WebAppAction(String action, boolean booleanValue) {
            this.function = action;
            this.booleanArg = booleanValue;
        }

        WebAppAction(String action, String stringValue) {
            this.function = action;
            this.stringArg = stringValue;
        }

    }

}
