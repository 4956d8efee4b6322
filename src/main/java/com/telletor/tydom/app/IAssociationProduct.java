/*
 * Gives one implementer's catalog, product and usage to callers through three getters.
 */
package com.telletor.tydom.app;

import com.telletor.tydom.app.catalog.Catalog;
import com.telletor.tydom.app.catalog.data.Product;
import com.telletor.tydom.app.catalog.data.Usage;

public interface IAssociationProduct {

    Catalog getCatalog();

    Product  getProduct();

    Usage getUsage();

}
