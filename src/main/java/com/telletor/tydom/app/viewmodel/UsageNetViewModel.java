package com.telletor.tydom.app.viewmodel;

import android.content.Context;

import com.telletor.tydom.app.catalog.data.Usage;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Send request to load radio net and return the number of equipment on each nets
 */
public class UsageNetViewModel implements IRequestListener
{
  /**
   * These negative sentinels are returned by getAvailableNet in place of a net id.
   */
  public static final int DEFAULT_SLOT = -1;
  public static final int NO_SLOT_AVAILABLE = -2;
  /**
   * Matched literally in the response body: net 3 looks for "net":3 with the quotes shown.
   */
  private static final String NET = "\"net\":%d";

  public interface UsageNetListener
  {
    /**
     * Callback with the number of equipments on each net of the usage
     *
     * @param usage   usage of the request
     * @param netList number of equipments by net
     */
    void onNetList(Usage usage, TreeMap<Integer, Integer> netList);

  }

  private SiteManager _siteManager;
  private RequestManager _requestManager;
  private UsageNetListener _listener;
  private SingleRequestObservable _requestObservable;

  private Site _site;
  /**
   * Ties each request id to the usage that asked for it, so a response can be reported against the
   * right usage.
   */
  private HashMap<Long, Usage> _mapUsage = new HashMap<>();

  /**
   * Constructeur
   *
   * @param context  context
   * @param listener listener
   */
  public UsageNetViewModel(Context context, UsageNetListener listener)
  {
    _siteManager = new SiteManager(context.getContentResolver());
    _requestManager = new RequestManager(context.getContentResolver());
    _requestObservable = new SingleRequestObservable(context.getContentResolver());
    _listener = listener;

    Site.WithUser site = _siteManager.getSelectedSite();
    if (site != null)
    {
      // _site stays null when no site is selected.
      _site = site.site();
    }
  }

  /**
   * Load the list of nets and the id by net.
   */
  public void getNetList(Usage usage)
  {
    // Only one request is watched at a time. Starting a new one drops the callbacks of the
    // previous one.
    _requestObservable.unsubscribe();

    long requestId = _requestManager.getDevicesAccess(_site);
    // The usage is stored before subscribing, so a callback arriving right away can already find
    // it.
    _mapUsage.put(requestId, usage);
    _requestObservable.subscribe(_site, requestId, this);
  }

  /**
   * Unsubscribe to all
   */
  public void unsubscribe()
  {
    // The listener is cleared first, so callbacks still in flight reach nobody.
    _listener = null;
    _requestObservable.unsubscribe();
  }

  @Override
  public void onRequestChange(long requestId, int state, int statusCode, String error, String responseContent)
  {
    switch (state)
    {
      // State 2 counts each net of the usage in the response body. State 3 reports an empty map.
      // All other states are ignored.
      case TydomContract.TydomRequestContract.STATE_OK:
        Usage usage = _mapUsage.get(requestId);
        TreeMap<Integer, Integer> netList = new TreeMap<>();

        // An id with no stored usage still notifies the listener, but with a null usage and an
        // empty map.
        if (usage != null)
        {
          // Count the occurrences of each net of the usage in the response
          for (Integer netItem : usage.netsList())
          {
            netList.put(netItem, countMatches(responseContent, String.format(NET, netItem)));
          }

          if (_listener != null)
          {
            _listener.onNetList(usage, netList);
          }

          // The entry is removed once reported, so each request id is delivered with its usage
          // only once.
          _mapUsage.remove(requestId);
        }
        else if (_listener != null)
        {
          _listener.onNetList(usage, netList);
        }
        break;

      case TydomContract.TydomRequestContract.STATE_FAILURE:
        usage = _mapUsage.get(requestId);
        if (_listener != null)
        {
          // The usage may be null here when the id is unknown.
          _listener.onNetList(usage, new TreeMap<Integer, Integer>());
        }

        _mapUsage.remove(requestId);
        break;

      default:
        break;

    }
  }

  /**
   * Return the first available net (with slots).
   *
   * @param netList available net list
   * @return {@link #DEFAULT_SLOT} if the list is empty, {@link #NO_SLOT_AVAILABLE} if no slot is available,
   * otherwise the net id
   */
  public int getAvailableNet(TreeMap<Integer, Integer> netList)
  {
    Integer numberOfSlots;

    if (netList.size() == 0)
    {
      // An empty map means nothing is known about nets, which is distinct from every net being
      // full.
      return DEFAULT_SLOT;
    }
    else
    {
      // TreeMap iterates keys in ascending order, so the lowest net id with fewer than 15
      // equipments wins: {1:15, 2:4} returns 2.
      for (Integer iteratorNet : netList.keySet())
      {
        numberOfSlots = netList.get((int) iteratorNet);
        if (numberOfSlots != null && numberOfSlots < 15)
        {
          return iteratorNet;
        }
      }

      return NO_SLOT_AVAILABLE;
    }
  }

  // #### UTILS #### //

  private int countMatches(final String str, final String sub)
  {
    // An empty sub must return early. indexOf("") always matches, and with a step of 0 the loop
    // below would never end.
    if (isEmpty(str) || isEmpty(sub))
    {
      return 0;
    }
    int count = 0;
    int idx = 0;
    while ((idx = str.indexOf(sub, idx)) != -1)
    {
      // Skips past the match, so occurrences are counted without overlap: "aa" in "aaaa" counts 2.
      idx += sub.length();
      // A digit right after the match belongs to a longer number, e.g. "net":10 when looking for "net":1.
      if (idx >= str.length() || !Character.isDigit(str.charAt(idx)))
      {
        count++;
      }
    }
    return count;
  }

  private boolean isEmpty(String item)
  {
    return (item == null || item.length() == 0);
  }
}
