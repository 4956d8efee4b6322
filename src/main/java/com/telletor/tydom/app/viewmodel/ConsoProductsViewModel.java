/*
 * Builds the energy-consumption product list for the selected site and pushes live endpoint
 * changes to a listener. getConsoItemList reads once the endpoints whose first usage is conso,
 * turning each conso-capable, non-repeater endpoint into a ConsoItem. subscribe opens an SqlBrite
 * content-provider query with the same usage filter, runs it on the io scheduler and delivers
 * endpoint lists on the Android main thread. The live query uses the site captured once in the
 * constructor, while getConsoItemList re-reads the selected site on every call.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;
import android.database.Cursor;

import com.telletor.tydom.app.consommation.ConsoItem;
import com.telletor.tydom.app.viewmodel.listener.IEndpointsListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.impl.EndpointManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Endpoint;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.endpointmodel.AppEndpointFactory;
import com.telletor.tydom.endpointmodel.AppUsage;
import com.telletor.tydom.endpointmodel.models.AppConsoEndpointUtils;
import com.telletor.tydom.endpointmodel.models.AppEndpointUtils;
import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ConsoProductsViewModel {

	private Logger log = LoggerFactory.getLogger(ConsoProductsViewModel.class);
	private BriteContentResolver _resolver;
	/**
	 * Holds at most one live query; each subscribe cancels the previous one before replacing it.
	 */
	private Subscription _endpointsDataChangedSubscription;
	private IEndpointsListener _endpointListener;
	private Site _site;
	private EndpointManager _endpointManager;
	private final SiteManager _siteManager;

	public ConsoProductsViewModel(Context context, IEndpointsListener listener) {
		_endpointListener = listener;
		_endpointManager = new EndpointManager (context.getContentResolver());
		_siteManager = new SiteManager(context.getContentResolver());
		SqlBrite sqlBrite = SqlBrite.create();
		// Wrapping with Schedulers.io() makes every query run and re-run happen off the main
		// thread.
		_resolver = sqlBrite.wrapContentProvider(context.getContentResolver(), Schedulers.io());
		// If no site is selected at construction, _site stays null and subscribeInternal only logs
		// an error.
		Site.WithUser siteWithUser = _siteManager.getSelectedSite();
		if (siteWithUser != null)
			_site = siteWithUser.site();
	}

	/**
	 * Retourne la liste des endpoints consommateurs d'énergie
	 * @return list des ConsoItem
	 */
	public List<ConsoItem> getConsoItemList () {

		List<ConsoItem> products = new ArrayList<>();

		Site.WithUser siteWithUser = _siteManager.getSelectedSite();
		// With no selected site, callers get an empty list rather than null.
		if (siteWithUser == null) {
			log.error("Can't launch conso, selected site is null");
			return products;
		}

		List<Endpoint.WithUser> listEndpoints = _endpointManager.getEndpointsListByFirstUsage(siteWithUser.site(), AppUsage.conso.name());

		ConsoItem item;
		if (listEndpoints.size() > 0) {
			AppEndpointFactory mFactory = new AppEndpointFactory();
			for (Endpoint.WithUser endpoint : listEndpoints){

				AppEndpointUtils appEndpointUtils = mFactory.getAppEndpoint(endpoint);
				// Repeaters are dropped even though their first usage is conso.
				if (mFactory.isRepeater(appEndpointUtils))
					continue;

				AppConsoEndpointUtils appConsoEndpointUtils;
				// Only endpoints whose factory wrapper is an AppConsoEndpointUtils are kept,
				// because the errors copied below come from that wrapper.
				if(appEndpointUtils instanceof AppConsoEndpointUtils){
					appConsoEndpointUtils = (AppConsoEndpointUtils) appEndpointUtils;
				}else {
					continue;
				}

				if(appConsoEndpointUtils == null)
					continue;

				item = new ConsoItem(endpoint.endpoint().endpoint_id(), endpoint.endpoint()._id(), ConsoItem.consoItemType.normal,
						endpoint.endpoint().name(), "", endpoint.endpoint().picto(), endpoint.endpoint_user().favorite());

				// Errors come from the wrapper's endpoint model, not from the database row.
				item.setErrors(appConsoEndpointUtils.getEndpoint().getErrors());

				products.add(item);
			}
		}

		return products;

	}

	public void subscribe (IEndpointsListener listener)
	{
		// The listener is replaced before resubscribing so the new query reports to it, and
		// cancelling first keeps two queries from delivering at once.
		_endpointListener = listener;
		unsubscribeInternal();
		subscribeInternal();
	}

	public void unsubscribe ()
	{
		unsubscribeInternal();
	}

	private void subscribeInternal ()
	{
		if (_site == null)
		{
			log.error("Can't subscribe, site id is null");
			return;
		}
		// Raw selection string matching the usage filter that getConsoItemList passes to the
		// endpoint manager.
		String where = "first_usage=\""+AppUsage.conso.name()+"\"";

		// The final true also observes descendant URIs, so the query re-runs and emits a fresh
		// list whenever endpoints under this site's URI change.
		_endpointsDataChangedSubscription = _resolver.createQuery(TydomContract.TydomEndpointContract.getUri(_site.address(), _site.user()), null, where, null, null, true)
				.map(new Func1<SqlBrite.Query, List<Endpoint.WithUser>>()
				{
					@Override
					public List<Endpoint.WithUser> call(SqlBrite.Query query)
					{
						// The cursor is read fully into a list and closed on the io thread, so
						// only the list reaches the main thread.
						Cursor cursor = query.run();
						List<Endpoint.WithUser> endpoints = TydomContractUtils.getEndpointsWithUserFromCursor(cursor);
						if (cursor != null)
							cursor.close();
						return endpoints;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<Endpoint.WithUser>>()
				{
					@Override
					public void call(List<Endpoint.WithUser> users)
					{
						// Null lists are ignored, and with no listener the update is discarded.
						if (users != null && _endpointListener != null)
						{
							_endpointListener.onDataEndpointsChange(users);
						}

					}
				});
	}

	private void unsubscribeInternal ()
	{
		// Does nothing when no query was ever started, for example when _site was null.
		if (_endpointsDataChangedSubscription != null)
			_endpointsDataChangedSubscription.unsubscribe();
	}


}
