/*
 * Single callback handed the site information after a successful sync.
 */
package com.telletor.tydom.app.viewmodel.listener;

import com.telletor.tydom.contract.model.SiteInfo;

public interface ISyncSiteInfoListener {

  void onSyncSiteInfoSuccess(SiteInfo siteInfo);
}
