package com.telletor.tydom.app;

/**
 * The application Robolectric creates for the tests and the start tool (it picks "Test" + the
 * manifest's application class). Android creates the manifest's content providers before
 * Application.onCreate, and the app relies on that (TydomContentProvider.onCreate sets the
 * contract's URIs); Robolectric creates them only when first asked, so this asks first. Android
 * also gives the application context the manifest's application theme; Robolectric doesn't.
 */
public class TestTydomApplication extends TydomApplication {
    @Override
    public void onCreate() {
        setTheme(getApplicationInfo().theme);
        getContentResolver().acquireContentProviderClient(getString(R.string.provider_authority)).release();
        super.onCreate();
    }
}
