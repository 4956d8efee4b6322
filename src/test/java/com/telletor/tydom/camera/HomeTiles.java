package com.telletor.tydom.camera;

import android.content.ContentResolver;

import com.telletor.tydom.app.home.HomeActivity;
import com.telletor.tydom.contract.managers.impl.ConnectionManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.home.DeviceFixture;

import org.robolectric.RuntimeEnvironment;

/** The home screen of a selected site that has no gateway here; its tiles are tapped with {@link DeviceFixture#tapTile}. */
public final class HomeTiles {

    public static final String ADDRESS = "AAAAAA000001";

    private HomeTiles() {
    }

    public static Site.WithUser createSite() {
        return new SiteManager(RuntimeEnvironment.getApplication().getContentResolver()).createSite(ADDRESS, 0, "pwd", "Home", true, 0d, 0d, true, true);
    }

    /** Home of the selected site while its connection is being made. */
    public static HomeActivity openHome() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        new ConnectionManager(resolver).createConnection(new SiteManager(resolver).getSelectedSite().site()._id(), "pwd");
        return DeviceFixture.home();
    }
}
