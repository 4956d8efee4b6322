/*
 * Watches the internal synchro URI of one site through the SqlBrite-wrapped resolver and passes
 * the first SiteSynchro row to the callback under SITE_SYNCHRO each time the query emits. start
 * replaces any earlier subscription, so calling it again for another site stops the old query.
 */
package com.telletor.tydom.app.resolver;

import android.content.ContentResolver;
import android.database.Cursor;

import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.model.SiteSynchro;
import com.squareup.sqlbrite.SqlBrite;

import rx.functions.Action1;
import rx.functions.Func1;

public class SiteSynchroInternalTableObserver extends Resolver {

  public SiteSynchroInternalTableObserver(ContentResolver contentResolver, IResolverCallback callback) {
    super(contentResolver, callback);
  }

  @Override
  public void start(String mac, long siteId, String filter) {
    // Dropping the previous subscription first keeps a restart from leaving two queries feeding
    // the same callback.
    if (_subscription != null) {
      _subscription.unsubscribe();
    }

    _subscription = _briteResolver.createQuery(TydomContract.TydomSynchroContract
      .getInternalUri(mac, siteId), null, filter, null, null, true)
    .map(new Func1<SqlBrite.Query, SiteSynchro>() {
      @Override
      public SiteSynchro call(SqlBrite.Query query) {
        // Each emission runs the query anew; the cursor may be null, so it is only closed when
        // present, after the first row has been read.
        Cursor cursor = query.run();
        SiteSynchro synchro = TydomContractUtils.getFirstSiteSynchroFromCursor(cursor);
        if (cursor != null) cursor.close();
        return synchro;
      }
    })
      .subscribe(new Action1<SiteSynchro>() {
        @Override
        public void call(SiteSynchro synchro) {
          _callback.onSubscription(SITE_SYNCHRO, synchro);
        }
      });
  }
}
