package com.telletor.tydom.app.viewmodel;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.managers.impl.UniqueConnectionManager;
import com.telletor.tydom.contract.model.Site;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeolocService extends Service implements IRequestListener {
	private static Logger log = LoggerFactory.getLogger(GeolocService.class);

	/**
	 * Mode of geolocalisation.
	 */
	public static final String MODE = "mode";
	public static final int MODE_SYNC = 1;
	public static final int MODE_PUSH = 2;

	private RequestManager mRequestManager;
	private SiteManager mSiteManager;
	private UniqueConnectionManager mConnectionManager;
	private SingleRequestObservable mRequestObservable;

	private int mId;
	private int mMode;
	private Site mSite;
	private long mGeolocRequestId;

	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onRequestChange(long requestId, int state,
			int statusCode, String error,
			String responseContent) {
		// Callbacks for any other request id are ignored. States other than 2 and 3 are ignored
		// too, and the request stays pending.
		if (requestId == mGeolocRequestId) {
			// 2 : requête terminée, 3 : requête en erreur
			if (state == TydomContract.TydomRequestContract.STATE_OK) {
				if (mMode == MODE_SYNC) {
					syncLocalisation(responseContent);
				} else if (mMode == MODE_PUSH) {
					pushLocalisation(responseContent);
				} else {
					log.error("mode {} in unknown", mMode);
					GeolocService.this.stopSelf(mId);
				}
				// Resetting the id makes later callbacks for the same request no longer match.
				mGeolocRequestId = 0;

			} else if (state == TydomContract.TydomRequestContract.STATE_FAILURE) {
				log.error("bad response from Tydom, localisation not updated");
				GeolocService.this.stopSelf(mId);
				mGeolocRequestId = 0;
			}
		}
	}

	@Override
	public void onCreate() {
		// Start up the thread running the service.
		HandlerThread thread = new HandlerThread("Geoloc",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

		// Get the HandlerThread's Looper and use it for our Handler
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		mRequestManager = new RequestManager(getContentResolver());
		mSiteManager = new SiteManager(getContentResolver());
		mConnectionManager = new UniqueConnectionManager(getContentResolver());
		mRequestObservable = new SingleRequestObservable(getContentResolver(),
				false);
	}

	/**
	 * Transmet un message au handler pour exécuter la demande de
	 * géolocalisation.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		// startId and mode travel in the message so the request runs on the "Geoloc" background
		// thread, not the main thread.
		msg.arg2 = intent.getExtras().getInt(MODE);
		mServiceHandler.sendMessage(msg);

		// If the process is killed, Android restarts the service with the same intent, so the MODE
		// extra read in onStartCommand is delivered again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		// Later callbacks for the pending request no longer match and are ignored.
		mGeolocRequestId = 0;
		mRequestObservable.unsubscribe();
		mServiceLooper.quit();
	}

	private class Localisation {
		private static final String SUMMER_OFFSET_ON = "ON";
		private static final String SUMMER_OFFSET_OFF = "OFF";

		/**
		 * -1.0 marks a missing coordinate. A real coordinate exactly equal to -1 would also count
		 * as missing.
		 */
		private double mLongitude = -1.0;
		private double mLatitude = -1.0;
		private long mTimezone = 0;
		private boolean mSummerOffset;

		public Localisation(String jsonResponse) {
			// If parsing fails, fields read before the failure keep their parsed values and the
			// rest keep their defaults. An unparsable response is therefore not valid.
			try {
				JSONObject json = new JSONObject(jsonResponse);
				if (json.has("longitude")) {
					this.mLongitude = json.getDouble("longitude");
				}
				if (json.has("latitude")) {
					this.mLatitude = json.getDouble("latitude");
				}
				if (json.has("timezone")) {
					this.mTimezone = json.getLong("timezone");
				}
				if (json.has("summerOffset")) {
					// Only the exact string "ON" gives true. A missing key or any other value
					// leaves false.
					this.mSummerOffset = SUMMER_OFFSET_ON.equals(json
							.getString("summerOffset"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public Localisation(Site site) {
			// Null site fields map to the same defaults as the JSON parser, so equals compares
			// like with like.
			if (site.longitude() == null) {
				this.mLongitude = -1.0;
			} else {
				this.mLongitude = site.longitude();
			}
			if (site.latitude() == null) {
				this.mLatitude = -1.0;
			} else {
				this.mLatitude = site.latitude();
			}
			if (site.timezone() == null) {
				this.mTimezone = 0;
			} else {
				this.mTimezone = site.timezone();
			}
			this.mSummerOffset = site.summerOffset();
		}

		public boolean isValid() {
			return mLongitude != -1 && mLatitude != -1;
		}

		public boolean equals(Object o) {
			boolean isEqual = false;

			if (o != null && (o instanceof Localisation)) {
				Localisation l = (Localisation) o;
				// Exact double comparison, so any change in coordinates or offsets counts as a
				// difference and triggers an update.
				isEqual = (mLongitude == l.mLongitude && mLatitude == l.mLatitude
						&& mTimezone == l.mTimezone && mSummerOffset == l.mSummerOffset);
			}
			return isEqual;
		}
	}

	/**
	 * Reçoit la géolocalisation du Tydom.
	 * 
	 * Rép : <pre> {"summerOffset":"OFF", "timezone":"-12"} </pre> ou <pre> {"longitude":"103", "latitude":"9", "timezone":"-12", "summerOffset":"OFF"} </pre>
	 * 
	 * Résultat : les informations du site sont mises à jour dans la base de données.
	 * 
	 * @param jsonResponse la réponse de la géolocalisation par le Tydom
	 */
	private void syncLocalisation(String jsonResponse) {
		log.debug("sync localisation response ({}) from Tydom", jsonResponse);

		Localisation tydomLocalisation = new Localisation(jsonResponse);
		Localisation cloudLocalisation = new Localisation(mSite);
		
		// types de connexion 0 et 1 : connexion locale au Tydom
		boolean inLocal = (mConnectionManager.getConnectionType() == TydomContract.TydomConnectionContract.CONNECTION_LOCAL_JMDNS
				|| mConnectionManager.getConnectionType() == TydomContract.TydomConnectionContract.CONNECTION_LOCAL_NETBIOS);

		// lorsque la géolocalisation retourne elle n'a pas de timezone ou summeroffset, c'est donc ceux du téléphone
		TimeZone tz = TimeZone.getDefault();		
		// Raw offset in minutes, without daylight saving. For example, UTC+1 gives 3600000 / 60000
		// = 60.
		long androidTimezone = tz.getRawOffset()/60000;
		// True if the zone has daylight saving rules at all, not whether they apply right now.
		boolean androidSummeroffset = tz.useDaylightTime();
		// coordonnées par défaut, traitées comme une absence de géolocalisation
		Double androidLongitude = 2333333D;
		Double androidLatitude = 48866666D;
		
		//si la geoloc demandée/obtenue est déja synchronisée => aucune action
		if (!tydomLocalisation.equals(cloudLocalisation)) {
			
			// Without coordinates from the Tydom, the site keeps its own lat/lon. In local mode
			// the phone's zone data goes to the site.
			if (!tydomLocalisation.isValid()) {// tydom ne supporte pas la géolocalisation => cas différent si on est en local (tydom = site)
				// ou en cloud (tydom !=site)
				if (inLocal) {
					// tydom ne renvoie pas de lat/lon : on applique ici l'info timezone et summeroffset du téléphone au site
					mSiteManager.setSiteTimezone(mSite.address(), androidTimezone, mSite.user());
					mSiteManager.setSiteSummerOffset(mSite.address(), androidSummeroffset, mSite.user());
					mRequestManager.putGeoloc(mSite,
							getJsonDataForGeoLoc(cloudLocalisation.mLongitude, cloudLocalisation.mLatitude,
									cloudLocalisation.mTimezone, cloudLocalisation.mSummerOffset));
				} else { // cas cloud
					// on envoie l'info timezone et summeroffset du tydom avec la lat/lon du site
					mRequestManager.putGeoloc(mSite,
							getJsonDataForGeoLoc(cloudLocalisation.mLongitude, cloudLocalisation.mLatitude,
									tydomLocalisation.mTimezone, tydomLocalisation.mSummerOffset));
				}

			} else if (tydomLocalisation.mLongitude == androidLongitude && tydomLocalisation.mLatitude == androidLatitude) {// cas pas de geoloc => en local on initialise avec
				// l'info du telephone
				if (inLocal) {
					mSiteManager.setSiteTimezone(mSite.address(), androidTimezone, mSite.user());
					mSiteManager.setSiteSummerOffset(mSite.address(), androidSummeroffset, mSite.user());
					mRequestManager.putGeoloc(mSite,
							getJsonDataForGeoLoc(cloudLocalisation.mLongitude, cloudLocalisation.mLatitude,
									cloudLocalisation.mTimezone, cloudLocalisation.mSummerOffset));
				} else { // cas cloud
					// on envoie l'info timezone et summeroffset du tydom avec la lat/lon du site
					mRequestManager.putGeoloc(mSite,
							getJsonDataForGeoLoc(cloudLocalisation.mLongitude, cloudLocalisation.mLatitude,
									tydomLocalisation.mTimezone, tydomLocalisation.mSummerOffset));
				}
			} else {// cas nominal
				// Coordinates come from the Tydom. The phone's timezone is written locally, but
				// the put sends the site's previous timezone values, read before the update.
				if (inLocal) {
					mSiteManager.setSiteLongitude(mSite.address(), tydomLocalisation.mLongitude,
							mSite.user());
					mSiteManager.setSiteLatitude(mSite.address(), tydomLocalisation.mLatitude,
							mSite.user());
					mSiteManager.setSiteTimezone(mSite.address(), androidTimezone, mSite.user());
					mSiteManager.setSiteSummerOffset(mSite.address(), androidSummeroffset, mSite.user());
					mRequestManager.putGeoloc(mSite,
							getJsonDataForGeoLoc(tydomLocalisation.mLongitude, tydomLocalisation.mLatitude,
									cloudLocalisation.mTimezone, cloudLocalisation.mSummerOffset));

				} else { // cas cloud
					// on modifie ici l'info latitude/longitude du site
					mSiteManager.setSiteLongitude(mSite.address(), tydomLocalisation.mLongitude,
							mSite.user());
					mSiteManager.setSiteLatitude(mSite.address(), tydomLocalisation.mLatitude,
							mSite.user());
				}
			}

		}

		// Every outcome of the sync ends here, including when nothing differed. stopSelf(mId) only
		// stops the service if mId is still the latest start id.
		this.stopSelf(mId);
	}

	/**
	 * Envoie la géolocalisation au Tydom.
	 * 
	 * Résultat : la géolocalisation du Tydom est mise à jour.
	 * 
	 * @param jsonResponse
	 *            la réponse de la géolocalisation par le Tydom
	 */
	private void pushLocalisation(String jsonResponse) {
		log.debug("push localisation (response from Tydom: ({}))", jsonResponse);

		Localisation tydomLocalisation = new Localisation(jsonResponse);
		Localisation cloudLocalisation = new Localisation(mSite);

		// types de connexion 0 et 1 : connexion locale au Tydom
		boolean inLocal = (mConnectionManager.getConnectionType() == TydomContract.TydomConnectionContract.CONNECTION_LOCAL_JMDNS
				|| mConnectionManager.getConnectionType() == TydomContract.TydomConnectionContract.CONNECTION_LOCAL_NETBIOS);
		
		// lorsque la géolocalisation retourne elle n'a pas de timezone ou summeroffset, c'est donc ceux du téléphone
		TimeZone tz = TimeZone.getDefault();
		long androidTimezone = tz.getRawOffset()/60000;
		boolean androidSummeroffset = tz.useDaylightTime();

		if (!tydomLocalisation.equals(cloudLocalisation)) {			
			if (inLocal) { // cas local => on applique l'info timezone et summeroffset du téléphone au site
				mSiteManager.setSiteTimezone(mSite.address(), androidTimezone, mSite.user());
				mSiteManager.setSiteSummerOffset(mSite.address(), androidSummeroffset, mSite.user());
				mRequestManager.putGeoloc(mSite,
						getJsonDataForGeoLoc(cloudLocalisation.mLongitude, cloudLocalisation.mLatitude,
								cloudLocalisation.mTimezone, cloudLocalisation.mSummerOffset));
				
			} else { // cas cloud => on applique l'info tydom : info timezone et summeroffset
				mSiteManager.setSiteTimezone(mSite.address(), tydomLocalisation.mTimezone,
						mSite.user());
				mSiteManager.setSiteSummerOffset(mSite.address(), tydomLocalisation.mSummerOffset, mSite.user());
				mRequestManager.putGeoloc(mSite,
						getJsonDataForGeoLoc(cloudLocalisation.mLongitude, cloudLocalisation.mLatitude,
								tydomLocalisation.mTimezone, tydomLocalisation.mSummerOffset));
			}
		}
		this.stopSelf(mId);
	}
	
	private String getJsonDataForGeoLoc(double longitude, double latitude, double timezone,
			boolean summerOffset) {
		JSONObject json = new JSONObject();
		try {
			// The casts truncate toward zero, so 103.9 becomes 103 and a missing coordinate is
			// sent as -1.
			json.put("longitude", (int)longitude);
			json.put("latitude", (int)latitude);
			// The long timezone is widened to double to fit this parameter.
			json.put("timezone", timezone);
			if (summerOffset) {
				json.put("summerOffset", "ON");
			} else {
				json.put("summerOffset", "OFF");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// Handler that receives messages from the thread
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Each message overwrites mId and mMode. A newer start therefore replaces the pending
			// one, and the older stopSelf(mId) calls stop nothing.
			mId = msg.arg1;
			mMode = msg.arg2;

			Site.WithUser activeSite = mSiteManager.getSelectedSite();
			if (activeSite != null) {
				mSite = activeSite.site();

				// Demande la géolocalisation du Tydom et traite la réponse dans
				// onRequestChange.
				// S'il y a eu un problème lors de l'envoi de la demande,
				// arrête le service.
				// TODO : comment avertir que le Tydom n'a pas été mis à jour.
				mRequestObservable.unsubscribe();
				mGeolocRequestId = mRequestManager.getGeolocRequest(mSite);
				// -1 means the request could not be issued, so no answer will come and the service
				// must stop itself.
				if (mGeolocRequestId == -1) {
					GeolocService.this.stopSelf(mId);
				} else {
					mRequestObservable.subscribe(mSite, mGeolocRequestId, GeolocService.this);
				}

			} else {
				log.error("no site, localisation not updated");
				GeolocService.this.stopSelf(mId);
			}
		}
	}
}
