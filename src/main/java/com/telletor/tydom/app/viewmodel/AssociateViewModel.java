/*
 * Starts a product association on the current site and reports its outcome to an
 * IAssociationListener. sendAssociateRequest takes the discovery description from the product
 * group or the usage and sends a discover request through RequestManager. It then watches three
 * sources: the request state, a count of new endpoints, and the ids of endpoints flagged isnew.
 * The first id list received becomes the baseline and later ones replace the after list, so on
 * success the listener gets the ids that appeared since the baseline. unsubscribe drops the
 * listener and stops all observers.
 */
package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.IAssociationProduct;
import com.telletor.tydom.app.ICurrentSite;
import com.telletor.tydom.app.catalog.data.Discovery;
import com.telletor.tydom.app.catalog.data.Product;
import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.profiling.UserProfiling;
import com.telletor.tydom.app.resolver.EndpointsIdTableObserver;
import com.telletor.tydom.app.resolver.IResolverCallback;
import com.telletor.tydom.app.resolver.NotifNewEndpointsTableObserver;
import com.telletor.tydom.app.resolver.Resolver;
import com.telletor.tydom.app.settings.SettingsAssociateFragment;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.model.Site;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ViewModel to manage the association of products
 */
public class AssociateViewModel implements IRequestListener, IResolverCallback {
    private Logger log = LoggerFactory.getLogger(AssociateViewModel.class);

    private EndpointsIdTableObserver _endpointsIdObserver;
    private NotifNewEndpointsTableObserver _endpointsNewObserver;
    private SingleRequestObservable _requestObservable;
    private RequestManager _requestManager;
    private IAssociationListener _associationListener;
    /**
     * First id list delivered after the id observer starts; it is the baseline for the difference
     * computed on success.
     */
    private ArrayList<Long> _endpointsListAtStartUp;
    /**
     * Latest id list delivered after the baseline; on success it is cut down to the new ids and
     * handed to the listener.
     */
    private ArrayList<Long> _endpointsListAfterStartUp;

    private Site.WithUser _site;
    private long _requestId;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * True when the listener is a SettingsAssociateFragment; it only chooses which analytics event
     * is logged.
     */
    private boolean _isExpertMode;

    //region Constructor
    public AssociateViewModel(Context context, IAssociationListener listener) {
        if (listener instanceof SettingsAssociateFragment) {
            _isExpertMode = true;
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        _associationListener = listener;
        if (context instanceof ICurrentSite) {
            // sendAssociateRequest dereferences _site, so the context is expected to implement
            // ICurrentSite.
            _site = ((ICurrentSite) context).getCurrentSite();
        }
        _requestManager = new RequestManager(context.getContentResolver());
        _endpointsIdObserver = new EndpointsIdTableObserver(context.getContentResolver(), this);
        _endpointsNewObserver = new NotifNewEndpointsTableObserver(context.getContentResolver(), this);
        _requestObservable = new SingleRequestObservable(context.getContentResolver());
    }
    //endregion

    //region Association launching
    private String getPossibleUsageString(Product product) {
        // Joins the usage ids of the product group with commas, so ids a, b and c give "a,b,c"; a
        // null product yields an empty string.
        List<Usage> usageList = new ArrayList<>();
        if (product != null) {
            usageList = product.group().getUsageList();
        }

        StringBuilder builder = new StringBuilder();
        for (Usage usage : usageList) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(usage.id());
        }

        return builder.toString();
    }

    //endregion

    public boolean sendAssociateRequest(IAssociationProduct association, int slot) {
        // Stops the observers of any earlier attempt and clears both snapshots, so the first id
        // list from the new observer becomes the baseline.
        unsubscribeInternal();

        _endpointsListAtStartUp = null;
        _endpointsListAfterStartUp = null;

        Usage usage = association.getUsage();
        Product product = association.getProduct();
        Discovery discovery;

        // The product group's discovery wins over the usage's; usage must be non-null when no
        // product is given.
        if (product != null) {
            discovery = product.group().discovery();
        } else {
            discovery = usage.discovery();
        }

        if (discovery != null) {
            //An invisible first usage of the product replaces the given usage
            if (product != null && product.getUsageWithOrderList().size() > 0) {
                Product.UsageWithOrder usageWithOrder = product.getUsageWithOrderList().get(0);
                if (usageWithOrder.usage().invisible()) {
                    usage = usageWithOrder.usage();
                }
            }

            // Without a usage, both parent values stay null. The discover call sends the joined
            // usage ids only for multi-usage discoveries, and sends the slot only for x3d_rm,
            // otherwise -1.
            String parentType = null;
            String parentIndex = null;
            if (usage != null) {
                parentType = usage.firstUsageId();
                parentIndex = usage.id();
            }

            //Check if there is available slot for RM timer
            if ("x3d_rm".equals(discovery.type()) && slot == -2) {
                _associationListener.onAssociationFinishedWithError(400, "No available slot");
                return false;
            }

            if (_isExpertMode) {
                UserProfiling.addEvent(mFirebaseAnalytics, "cmd_association_expert");
            } else {
                UserProfiling.addEvent(mFirebaseAnalytics, "cmd_association_not_expert");
            }

            //Sending Association request
            _requestId = _requestManager.discover(_site.site(), discovery.protocol(), discovery.type(), discovery.profile(),
                    parentType, parentIndex,
                    discovery.multiUsage() ? getPossibleUsageString(product) : "",
                    /*slot*/"x3d_rm".equals(discovery.type()) ? slot : -1);

            //Waiting for request (to get success or failed).
            _requestObservable.subscribe(_site.site(), _requestId, this);

            //Waiting for endpoints data change (to be returned at the end).
            _endpointsNewObserver.start(_site.site().address(), _site.site().user(), null);
            //Look for the new endpoints ids.
            StringBuilder selection = new StringBuilder();
            // Limits the id observer to rows with isnew=1, so the baseline and later lists hold
            // only endpoints flagged new.
            selection.append("isnew" + "=1");
            _endpointsIdObserver.start(_site.site().address(), _site.site().user(), selection.toString());
        } else {
            // Code 499 reports a missing discovery description; false tells the caller that
            // nothing was sent.
            _associationListener.onAssociationFinishedWithError(499, "Internal error");
            return false;
        }
        // true only means the request was sent; the outcome arrives later through onRequestChange.
        return true;
    }

    //region Managing association listener
    public void unsubscribe() {
        // The listener is cleared first, so callbacks still in flight are dropped by the null
        // checks.
        _associationListener = null;
        unsubscribeInternal();
    }

    private void unsubscribeInternal() {
        _requestObservable.unsubscribe();
        if (_endpointsNewObserver != null) {
            _endpointsNewObserver.stop();
        }
        if (_endpointsIdObserver != null) {
            _endpointsIdObserver.stop();
        }
    }
    //endregion

    //region Request listening
    @Override
    public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent) {
        log.debug("onRequestChange({}, {})", requestId, TydomContract.TydomRequestContract.stateToString(state));
        // State 2 reports success and state 3 reports an error. If either snapshot is missing,
        // success is reported with an empty list.
        if (state == TydomContract.TydomRequestContract.STATE_OK && _associationListener != null) {
            if (_endpointsListAtStartUp != null && _endpointsListAfterStartUp != null) {
                // Example: a baseline of [4, 7] and a later list of [4, 7, 9] leave [9].
                _endpointsListAfterStartUp.removeAll(_endpointsListAtStartUp);
            } else {
                _endpointsListAfterStartUp = new ArrayList<>();
            }
            _associationListener.onAssociationFinishedSuccessfully(_endpointsListAfterStartUp);
        } else if (state == TydomContract.TydomRequestContract.STATE_FAILURE && _associationListener != null) {
            _associationListener.onAssociationFinishedWithError(statusCode, error);
        }
    }

    @Override
    public void onSubscription(int id, Object data) {
        switch (id) {
            case Resolver.ENDPOINTS_ID: {
                ArrayList<Long> endpointsIdsList = (ArrayList<Long>) data;
                if (endpointsIdsList != null) {
                    // Arrival order decides roles: the first non-null list after a reset is the
                    // baseline, and each later one overwrites the after list, so only the newest
                    // list is compared.
                    if (_endpointsListAtStartUp == null) {
                        _endpointsListAtStartUp = endpointsIdsList;
                    } else {
                        //Endpoints List after Association
                        _endpointsListAfterStartUp = endpointsIdsList;
                    }
                }
                break;
            }
            case Resolver.NOTIF_NEW_ENDPOINTS: {
                // data is the count of new endpoints; a null or zero count is not reported.
                Integer isnew = (Integer) data;
                if (isnew != null && isnew > 0) {
                    if (_associationListener != null) {
                        _associationListener.onEndpointsFound(isnew);
                    }
                }
                break;
            }
        }
    }
    //endregion

    public interface IAssociationListener {

        /**
         * Receives the ids of endpoints that appeared during the association; the list may be
         * empty.
         */
        void onAssociationFinishedSuccessfully(ArrayList<Long> endpoints);

        /**
         * Called each time a positive new-endpoint count arrives, so it can fire several times per
         * association.
         */
        void onEndpointsFound(int endpointsNum);

        /**
         * httpCode is 400 for no free slot, 499 for a missing discovery, and otherwise the
         * request's own status code.
         */
        void onAssociationFinishedWithError(int httpCode, String message);
    }
}
