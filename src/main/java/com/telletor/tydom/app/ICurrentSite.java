/*
 * Supplies the site, together with its user, that the implementer treats as current.
 */
package com.telletor.tydom.app;

import com.telletor.tydom.contract.model.Site;

public interface ICurrentSite {

    Site.WithUser getCurrentSite();

}
