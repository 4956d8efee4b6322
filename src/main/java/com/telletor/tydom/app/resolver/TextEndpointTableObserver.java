/*
 * Base for observers that follow one endpoint row. start first lets the subclass fill _deviceId
 * and _endpointId through setOutTemperatureEndpoint, then queries the endpoint URI built from the
 * MAC, those ids and the site id. Each emission reads the first row into a new
 * AppOutTemperatureEndpointUtils and delivers it on the Android main thread to the callback, keyed
 * by the notification type given to the constructor. Subclasses use the site and endpoint managers
 * created here from the same resolver.
 */
package com.telletor.tydom.app.resolver;

import android.content.ContentResolver;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.endpointmodel.models.AppOutTemperatureEndpointUtils;
import com.squareup.sqlbrite.SqlBrite;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public abstract class TextEndpointTableObserver extends Resolver {

  protected final Logger _log = LoggerFactory.getLogger(TextEndpointTableObserver.class);

  protected SiteManager _siteManager;
  protected EndpointManager _endpointManager;
  /**
   * Both ids are -1 until a subclass finds an endpoint; the query is still built when they stay
   * -1.
   */
  protected long _deviceId = -1;
  protected long _endpointId = -1;

  /**
   * Notification key sent with each result; -1 suppresses delivery in the subscriber.
   */
  private int _endpointType = -1;

  public TextEndpointTableObserver(ContentResolver contentResolver, IResolverCallback callback, int endpointType) {
    super(contentResolver, callback);
    this._siteManager = new SiteManager(contentResolver);
    this._endpointManager = new EndpointManager(contentResolver);
    this._endpointType = endpointType;
  }

  /**
   * The default leaves the ids untouched, so a subclass that does not override it queries with the
   * ids already set, -1 at first.
   */
  protected void setOutTemperatureEndpoint() {
  }

  @Override
  public void start(String mac, long siteId, String filter) {
    if (_subscription != null) {
      _subscription.unsubscribe();
    }
    // This must run before the URI is built, because the URI reads the ids this call sets.
    setOutTemperatureEndpoint();

    _subscription = _briteResolver.createQuery(TydomContract.TydomEndpointContract
      .getUriWithEndpointId(mac, _deviceId, _endpointId, siteId), null, null, null, null, false)
      .map(new Func1<SqlBrite.Query, AppOutTemperatureEndpointUtils>() {
        @Override
        public AppOutTemperatureEndpointUtils call(SqlBrite.Query query) {
          AppOutTemperatureEndpointUtils endpointToReturn = null;
          Cursor c = query.run();										// Lancement de la requete vers la BDD

          // A null or empty cursor yields null, which is still passed on to the callback.
          if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            // Columns are read by position: index 4 feeds update and index 6 feeds updateMinMax,
            // so a change in column order breaks this.
            String data = c.getString(4);
            String info = c.getString(6);

            endpointToReturn = new AppOutTemperatureEndpointUtils();// Recuperation des info dans la base
            endpointToReturn.setOutTemperature(null);
            if (data != null) {
              endpointToReturn.update(data);
            }

            if (info != null) {
              endpointToReturn.updateMinMax(info);
            }
            c.close();
          }
          else if (c != null)
          {
            c.close();
          }
          return endpointToReturn;
        }
      })
      .observeOn(AndroidSchedulers
        .mainThread())
      .subscribe(new Action1<AppOutTemperatureEndpointUtils>() {
        @Override
        public void call(AppOutTemperatureEndpointUtils endpoint) {
          if (_endpointType != -1) {
            _callback.onSubscription(_endpointType, endpoint);
          }
        }
      });
  }
}
