/*
 * Runs two migrations for a site. The tydom migration is a chain of asynchronous requests. It
 * reads the site info, then fetches or reuses the old tydom file and the mom.json file, and builds
 * the bdd content with Migration. It posts that content and watches the site_info row until its
 * bdd file version rises, then fetches metadata and finalises. Each request step runs on a
 * HandlerThread, and every response comes back through onRequestChange, which dispatches it by
 * matching the stored request ids. Both flows share _state and _site, and all state changes reach
 * the callback on the handler created with the manager.
 */
package com.telletor.tydom.app.migration;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;

import com.telletor.tydom.app.migration.parsing.FilesUtil;
import com.telletor.tydom.app.profiling.UserProfiling;
import com.telletor.tydom.app.viewmodel.SingleRequestObservable;
import com.telletor.tydom.app.viewmodel.listener.IRequestListener;
import com.telletor.tydom.contract.TydomContract;
import com.telletor.tydom.contract.TydomContractUtils;
import com.telletor.tydom.contract.managers.impl.RequestManager;
import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.contract.model.SiteInfo;
import com.telletor.tydom.endpointmodel.parser.TydomParser;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Listens for request results for every request it starts, so one instance drives one tydom
 * migration at a time.
 */
public class MigrationManager implements IRequestListener {

    /**
     * Delay in milliseconds of each wait for the site_info row to change; ObserverRunnnable allows
     * two such waits, 60 s in all, before failing.
     */
    private static final int OBSERVER_TIMEOUT = 30000;
    /**
     * With the pre-increment checks below, a counter starting at 0 becomes 1 on the first timeout
     * (1 < 2, retry) and 2 on the second (failure), so each request is retried once.
     */
    private static final int RETRY_LIMIT = 2;

    /**
     * Serial worker on which every tydom step and every request result runs, so those steps never
     * overlap each other.
     */
    private MigrationTydomThread _migTydomThread = new MigrationTydomThread();

    private Context _context;
    private ContentResolver _resolver;
    private BriteContentResolver _briteResolver;
    private IMigrationCallback _callback;
    private RequestManager _requestManager;
    private SingleRequestObservable _requestObserver;
    private Migration _migration;
    private Site _site;

    /**
     * Last state reported by either flow; mig_success and mig_failure are terminal, and the
     * setters ignore any later change.
     */
    private IMigrationCallback.State _state;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * manager; that thread must have one.
     */
    private Handler _uiHandler = new Handler();
    /**
     * Holds only the pending site_info timeout runnables, so clearing all its messages cancels the
     * timeout.
     */
    private Handler _observerHandler = new Handler();

    /**
     * Timeout retries of the request in flight, reset to 0 before each new kind of request.
     */
    private int _retryNb;

    private Subscription _subscription;
    /**
     * Holds the mom.json version read from site info; manageMomContent sets it back to -1 once it
     * has decided whether to download.
     */
    private int _distantTydomDatVersion;
    /**
     * bdd.json version read from site info; the site_info observer waits for a version strictly
     * greater than this.
     */
    private long _bddFileVersion;
    /**
     * Kept so a timed-out post can be resent with the same content.
     */
    private String _bddMigrationContent;

    /**
     * Id of the in-flight request of each kind, set to -1 once its final result is handled so a
     * later notification cannot match it again.
     */
    private long _requestGetInfoId;
    private long _requestGetTydomOldFileId;
    private long _requestGetMomentsOldFileId;
    private long _requestPostBddMigrationFileId;
    private long _requestMetaDataId;

    /** Logger */
    private final Logger _log = LoggerFactory.getLogger(MigrationManager.class);

    /**
     * MigrationManager constructor
     *
     * @param context
     * @param callback
     */
    public MigrationManager(Context context, IMigrationCallback callback) {
        // The application context is used for file paths, the SiteManager and analytics, while
        // Migration receives the caller's context.
        _context = context.getApplicationContext();
        _resolver = context.getContentResolver();
        _requestObserver = new SingleRequestObservable(_resolver);
        _callback = callback;
        _migration = new Migration(context);
        _requestManager = new RequestManager(_resolver);
        SqlBrite _sqlBrite = SqlBrite.create();
        // Queries built on this resolver run on the RxJava io scheduler.
        _briteResolver = _sqlBrite.wrapContentProvider(context.getContentResolver(), Schedulers.io());
    }

    /**
     * Start tydom migration
     *
     * @param site
     */
    public void startTydomMigrationProcess(final Site site) {
        // start() throws IllegalThreadStateException if this thread was already started, and
        // prepareHandler is then skipped, so the handler from the earlier call is reused.
        try {
            _migTydomThread.start();
            _migTydomThread.prepareHandler();
        }
        catch(IllegalThreadStateException exception) {
            _log.error("Illegal thread state for migration: ", exception);
        }

        Runnable thread = new Runnable() {
            @Override
            public void run() {
                startTydomMigrationInThread(site);
            }
        };
        // Runs the first step on the worker thread so that it runs one after another with the
        // request results posted later.
        _migTydomThread.postTask(thread);
    }

    /**
     * Start app migration
     *
     * @param site
     */
    public void startAppMigrationProcess(final Site site) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startAppMigrationInThread(site);
            }
        };

        // App migration runs to completion on its own thread and never uses the worker or the
        // request observer.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Stop tydom migration
     */
    public void stopTydomMigration() {
        _log.debug("tydom migration is stopped");

        // unregister observers
        if (_requestObserver != null) {
            // Stops request results from arriving for the requests still in flight.
            _requestObserver.unsubscribe();
        }

        if (_observerHandler != null) {
            // Drops any pending site_info timeout so it cannot report failure after the stop.
            _observerHandler.removeCallbacksAndMessages(null);
        }

        unsubscribeToSiteInfoTable();

        // A quit HandlerThread cannot be started again, so a fresh one is created for the next
        // startTydomMigrationProcess call.
        _migTydomThread.quit();
        _migTydomThread = new MigrationTydomThread();
    }

    /**
     * Start tydom migration in thread
     *
     * @param site
     */
    private void startTydomMigrationInThread(Site site) {

        _log.debug("Tydom migration manager starts");

        _site = site;
        // Clearing _state lets a new run report states even after an earlier run reached success
        // or failure.
        _state = null;
        _distantTydomDatVersion = -1;

        setTydomMigrationState(IMigrationCallback.State.init);

        // A site already marked as migrated ends at no_mig without any request.
        if (_site.tydom_migration()) {
            _log.debug("Tydom migration already done");

            setTydomMigrationState(IMigrationCallback.State.no_mig);
        }
        else {
            _retryNb = 0;

            // asks site info
            _requestGetInfoId = _requestManager.getSiteInfoRequest(_site);
            // The response comes back through onRequestChange and continues in parseSiteInfo.
            _requestObserver.subscribe(_site, _requestGetInfoId, this);
        }
    }

    /**
     * Parse site info
     *
     * @param responseContent
     */
    private void parseSiteInfo(String responseContent) {
        _log.debug("Parse site info: {}", responseContent);

        // In API mode the site is marked as migrated locally and no file is fetched.
        boolean apiMode = TydomParser.getBooleanValueFromJsonObject(responseContent, "apiMode");
        if (apiMode) {
            _log.debug("Tydom in API rest mode, no migration");

            // API mode so tydom migration done
            SiteManager siteManager = new SiteManager(_context.getContentResolver());
            siteManager.setSiteTydomMigration(_site.address(), true, _site.user());

            setTydomMigrationState(IMigrationCallback.State.no_mig);
        }
        else {
            // get tydom versions
            int localTydomFileVersion = _migration.getLocalOldSiteXmlFileVersion(_site);
            int distantTydomFileVersion = TydomParser.getIntValueFromJsonObject(responseContent, "TYDOM.dat");
            int distantGatewayFileVersion = TydomParser.getIntValueFromJsonObject(responseContent, "gateway.dat");

            // moments
            _distantTydomDatVersion = TydomParser.getIntValueFromJsonObject(responseContent, "mom.json");

            // bdd file
            _bddFileVersion = TydomParser.getIntValueFromJsonObject(responseContent, "bdd.json");

            // The migration starts if either TYDOM.dat or gateway.dat has a positive version; if
            // both are 0 or less, the site is marked as migrated and ends at no_mig.
            if (distantGatewayFileVersion > 0 || distantTydomFileVersion > 0) {
                setTydomMigrationState(IMigrationCallback.State.mig_started);

                // The local file is reused when it exists and the gateway has no newer one. For
                // example, local 3 with distant 3 or 0 uses the local file, while local 3 with
                // distant 4, or local 0, downloads it.
                if (localTydomFileVersion > 0 && (distantTydomFileVersion <= 0 || distantTydomFileVersion == localTydomFileVersion)) {
                    _log.debug("Do not download Tydom.dat file, take local one");

                    manageMomContent();
                }
                else {
                    _log.debug("Download Tydom.dat file");

                    // Asks tydom.old file
                    _retryNb = 0;
                    // The response continues through copyTydomOldFile and then manageMomContent.
                    _requestGetTydomOldFileId = _requestManager.getTydomOldFileRequest(_site);
                    _requestObserver.subscribe(_site, _requestGetTydomOldFileId, this);
                }
            }
            else {
                _log.debug("Tydom is empty, no migration");

                // tydom.old empty so tydom migration done
                SiteManager siteManager = new SiteManager(_context.getContentResolver());
                siteManager.setSiteTydomMigration(_site.address(), true, _site.user());

                setTydomMigrationState(IMigrationCallback.State.no_mig);
            }
        }
    }

    /**
     * Copy downloaded tydom.old
     *
     * @param responseContent
     */
    private void copyTydomOldFile(String responseContent) {
        // An empty body, also used for a 404, writes nothing and leaves any existing local file as
        // it is.
        if (responseContent == null || "".equals(responseContent)) {
            _log.warn("External Tydom.dat contains no data");
        }
        else {
            FilesUtil fUtils = new FilesUtil(_context);
            // The file and its directory are created when missing; FileOutputStream then replaces
            // the whole file with the response, encoded as UTF-8.
            String sitePath = fUtils.getOldSiteFilePath((int)_site._id());

            try {
                File file = new File(sitePath);
                if (!file.exists()) {
                    String directoryPath = fUtils.getOldSiteDirectoryPath((int) _site._id());
                    File directory = new File(directoryPath);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    file.createNewFile();
                }

                _log.debug("Copy external site.xml to {}", sitePath);
                // A write failure is only logged, the stream is closed in finally, and the chain
                // goes on with whatever file is on disk.
                FileOutputStream outputStream = new FileOutputStream(sitePath);
                try {
                    outputStream.write(responseContent.getBytes(Charset.forName("UTF-8")));
                }
                catch (IOException exception) {
                    _log.error("Exception while writing local site.xml file: ", exception);
                }
                finally {
                    outputStream.close();
                }

            }
            catch (NullPointerException e) {}
            catch (IOException exception) {
                _log.error("Exception while creating site.xml file: ", exception);
            }
        }
    }

    /**
     * Chooses between downloading mom.json and going straight to migrateTydomFiles; either way the
     * chain continues exactly once.
     */
    private void manageMomContent() {
        // asks moments old only if its distant version differs from the local one
        int localMomFileVersion = _migration.getLocalOldMomJsonFileVersion(_site);
        // Downloads only when the gateway reports a positive version that differs from the local
        // one. For example, distant 5 with local 2 downloads, while distant 0 or distant 2 with
        // local 2 uses the local file.
        if (_distantTydomDatVersion > 0 && _distantTydomDatVersion != localMomFileVersion) {
            _log.debug("Download mom.json file");
            _retryNb = 0;
            _requestGetMomentsOldFileId = _requestManager.getMomentsOldFileRequest(_site);
            _requestObserver.subscribe(_site, _requestGetMomentsOldFileId, this);
        }
        else {
            _log.debug("Do not download mom.json file, take local one");
            migrateTydomFiles();
        }

        // Cleared so a later call, without a new site info response, never downloads the file
        // again.
        _distantTydomDatVersion = -1;
    }

    private void copyMomentsOldFile(String responseContent) {
        // Same create-and-overwrite steps as copyTydomOldFile, but for the mom.json path; an empty
        // or null body writes nothing.
        if (responseContent != null && !"".equals(responseContent)) {
            FilesUtil fUtils = new FilesUtil(_context);
            String momPath = fUtils.getOldMomFilePath((int)_site._id());

            try {
                File file = new File(momPath);
                if (!file.exists()) {
                    String directoryPath = fUtils.getOldSiteDirectoryPath((int) _site._id());
                    File directory = new File(directoryPath);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }
                    file.createNewFile();
                }

                _log.debug("Copy external mom.json to {}", momPath);
                FileOutputStream outputStream = new FileOutputStream(momPath);
                try {
                    outputStream.write(responseContent.getBytes(Charset.forName("UTF-8")));
                }
                catch (IOException exception) {
                    _log.error("Exception while writing moments old file: ", exception);
                }
                finally {
                    outputStream.close();
                }

            }
            catch (NullPointerException e) {}
            catch (IOException exception) {
                _log.error("Exception while creating mom.json file: ", exception);
            }
        }
    }

    /**
     * Migrate tydom files
     */
    private void migrateTydomFiles() {
        // A null result from Migration means there is nothing to send, so the run ends at no_mig.
        _bddMigrationContent = _migration.startTydomMigration(_site);
        if (_bddMigrationContent == null) {
            _log.debug("bdd migration file has no content, no migration");
            setTydomMigrationState(IMigrationCallback.State.no_mig);
        }
        else {
            _log.debug("bdd migration file content: {}", _bddMigrationContent);

            // check if tydom migration is started or not
            if (_state == IMigrationCallback.State.init) {
                setTydomMigrationState(IMigrationCallback.State.mig_started);
            }

            // start observer
            subscribeToSiteInfoTable();

            // post file to tydom
            _retryNb = 0;
            _requestPostBddMigrationFileId = _requestManager.postBddMigrationFileRequest(_site, _bddMigrationContent);
            _requestObserver.subscribe(_site, _requestPostBddMigrationFileId, this);
        }
    }

    /**
     * Observe site info table
     */
    public void subscribeToSiteInfoTable() {
        // Any previous subscription is dropped so that only one observer drives the metadata step.
        if (_subscription != null) {
            _subscription.unsubscribe();
        }

        // The trailing true also notifies for changes below this URI; each change notification
        // re-runs the query.
        _subscription = _briteResolver.createQuery(TydomContract.TydomSiteContract.getUriWithAddressAndInfo(_site.address(),_site.user()), null, null, null, null, true)
                // BriteContentResolver returns a query notification each time something is changing in the table
                // (even if it's not in the projection). We need the cursor's data so mapping it to a SiteInfo model.
                .map(new Func1<SqlBrite.Query, SiteInfo>() {
                    @Override
                    public SiteInfo call(SqlBrite.Query query) {
                        // The cursor is closed right after its first row is read, so only the
                        // SiteInfo model leaves the io thread.
                        Cursor cursor = query.run();
                        SiteInfo siteInfo = TydomContractUtils.getFirstSiteInfoFromCursor(cursor);

                        if (cursor != null) {
                            cursor.close();
                        }

                        return siteInfo;
                    }
                })
                .subscribe(new Action1<SiteInfo>() {
                    @Override
                    public void call(SiteInfo siteInfo) {
                        // Rows not yet present are skipped. Once the stored bdd version is above
                        // the one read earlier (for example 5 against 4), the timeout and the
                        // observer are stopped and metadata is requested; this callback runs on
                        // the io thread, not the worker.
                        if (siteInfo == null) {
                            return;
                        }

                        // check bdd file version
                        if (siteInfo.bdd_file_version() > _bddFileVersion) {
                            // stop timeout
                            _observerHandler.removeCallbacksAndMessages(null);

                            // stop observer
                            unsubscribeToSiteInfoTable();

                            // get metadata
                            _retryNb = 0;
                            _requestMetaDataId = _requestManager.getMetaDataRequest(_site);
                            _requestObserver.subscribe(_site, _requestMetaDataId, MigrationManager.this);
                        }
                    }
                });
    }

    /**
     * Remove observer on site_info table
     */
    private void unsubscribeToSiteInfoTable() {
        if (_subscription != null) {
            _subscription.unsubscribe();
        }
    }

    /**
     * Set tydom migration state
     *
     * @param state
     */
    private void setTydomMigrationState(final IMigrationCallback.State state) {

        // Once success or failure is reported, any later call is ignored, including a late timeout
        // or a late failed request.
        if (_state == IMigrationCallback.State.mig_success) {
            return;
        }

        if (_state == IMigrationCallback.State.mig_failure) {
            return;
        }

        // Terminal outcomes are also recorded as analytics events before being reported.
        if (state == IMigrationCallback.State.mig_success) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(_context);
            UserProfiling.addEvent(analytics, "migration_success");
        }

        if (state == IMigrationCallback.State.mig_failure) {
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(_context);
            UserProfiling.addEvent(analytics, "migration_failure");
        }

        _state = state;

        // The callback is read when the post runs on the UI handler, not when the state changes.
        _uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (_callback != null) {
                    _callback.onTydomMigrationChange(state);
                }
            }
        });
    }

    /**
     * Set app. migration state
     *
     * @param state
     */
    private void setAppMigrationState(final IMigrationCallback.State state) {

        // Follows the same terminal-state rule as the tydom setter and shares _state with it, but
        // sends no analytics event.
        if (_state == IMigrationCallback.State.mig_success) {
            return;
        }

        if (_state == IMigrationCallback.State.mig_failure) {
            return;
        }

        _state = state;

        _uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (_callback != null) {
                    _callback.onAppMigrationChange(state);
                }
            }
        });
    }

    /**
     * Start app migration in thread
     *
     * @param site
     */
    private void startAppMigrationInThread(Site site) {

        _log.debug("App. migration manager starts");

        // reset state
        _state = null;

        _site = site;

        // The caller sees init and then mig_success, with nothing reported between them while
        // startAppMigration runs.
        setAppMigrationState(IMigrationCallback.State.init);

        _migration.startAppMigration(site);

        _log.debug("App. migration manager ends");

        setAppMigrationState(IMigrationCallback.State.mig_success);
    }

    /**
     * A HandlerThread whose handler can exist only after start(), because getLooper() returns null
     * before the thread runs.
     */
    public class MigrationTydomThread extends HandlerThread {
        private static final String TAG = "MigrationTydomThread";

        private Handler mWorkerHandler;

        public MigrationTydomThread() {
            super(TAG);
        }

        public void postTask(Runnable task){
            // Needs prepareHandler to have run at least once; until then mWorkerHandler is null.
            mWorkerHandler.post(task);
        }

        public void prepareHandler(){
            // getLooper() blocks until the started thread has created its looper.
            mWorkerHandler = new Handler(getLooper());
        }
    }

    /*
        REQUEST CALLBACK
    */

    @Override
    public void onRequestChange(final long requestId, final int state, final int statusCode, final String error,
                                final String responseContent) {

        // Results arrive on whatever thread the observable uses, so they are moved onto the worker
        // to run in order with the other steps.
        Runnable thread = new Runnable() {
            @Override
            public void run() {
                onRequestChangeInThread(requestId, state, statusCode, error, responseContent);
            }
        };

        // After stopTydomMigration the new thread is not started yet, so late results are dropped.
        if (_migTydomThread.isAlive()) {
            _migTydomThread.postTask(thread);
        }
    }

    private void onRequestChangeInThread(final long requestId, final int state, final int statusCode, final String errorMessage,
                                         final String responseContent) {

        // Handled request ids are reset to -1, so a -1 id would otherwise match a cleared field.
        if (requestId == -1L) {
            return;
        }

        // Request finish
        if (state == TydomContract.TydomRequestContract.STATE_OK) {
            // Each success clears its id first and then starts the next step: info, old file,
            // moments file, post, metadata.
            if (requestId == _requestGetInfoId) {
                _log.debug("Receive get info response: {}", responseContent);

                _requestGetInfoId = -1;

                parseSiteInfo(responseContent);
            }
            else if (requestId == _requestGetTydomOldFileId) {
                _log.debug("Receive get tydom old file response: {}", responseContent);

                _requestGetTydomOldFileId = -1;

                copyTydomOldFile(responseContent);
                manageMomContent();
            }
            else if (requestId == _requestGetMomentsOldFileId) {
                _log.debug("Receive get moments old file response: {}", responseContent);

                _requestGetMomentsOldFileId = -1;

                copyMomentsOldFile(responseContent);
                migrateTydomFiles();
            }
            else if (requestId == _requestPostBddMigrationFileId) {
                _log.debug("Receive bdd migration post file response");

                // A successful post does not advance the chain by itself; it only arms the
                // timeout, and the site_info observer then requests the metadata.
                _requestPostBddMigrationFileId = -1;

                // subscribe timeout
                _observerHandler.postDelayed(new ObserverRunnnable(0), OBSERVER_TIMEOUT);
            }
            else if (requestId == _requestMetaDataId) {
                _log.debug("Receive get meta response");

                _requestMetaDataId = -1;

                // Metadata is the last step: Migration finalises the site, then success is
                // reported.
                _migration.finaliseMigration(_site);

                setTydomMigrationState(IMigrationCallback.State.mig_success);
            }
        }
        // Request fail
        else if (state == TydomContract.TydomRequestContract.STATE_FAILURE) {
            if (requestId == _requestGetInfoId) {
                // retry request when timeout
                if (statusCode == TydomContract.TydomRequestContract.REQUEST_TIME_OUT_CODE && ++_retryNb < RETRY_LIMIT) {
                    _log.warn("Timeout for request 'get info', retry...");

                    _requestGetInfoId = _requestManager.getSiteInfoRequest(_site);
                    _requestObserver.subscribe(_site, _requestGetInfoId, this);
                }
                else {
                    _log.error("Failure for request 'get info': {}", errorMessage);

                    _requestGetInfoId = -1;

                    setTydomMigrationState(IMigrationCallback.State.mig_failure);
                }
            }
            else if (requestId == _requestGetTydomOldFileId) {
                // retry request when timeout
                if (statusCode == TydomContract.TydomRequestContract.REQUEST_TIME_OUT_CODE && ++_retryNb < RETRY_LIMIT) {
                    _log.warn("Timeout for request 'get tydom old file', retry...");

                    _requestGetTydomOldFileId = _requestManager.getTydomOldFileRequest(_site);
                    _requestObserver.subscribe(_site, _requestGetTydomOldFileId, this);
                }
                // a 404 is handled like an empty file
                else if (statusCode == 404) {
                    // A 404 means the gateway has no such file, so the chain goes on as if the
                    // body were empty.
                    _log.debug("Receive 404 for request 'get tydom old file'");

                    _requestGetTydomOldFileId = -1;

                    copyTydomOldFile("");
                    manageMomContent();
                }
                else {
                    _log.error("Failure for request 'get tydom old file': {}", errorMessage);

                    setTydomMigrationState(IMigrationCallback.State.mig_failure);
                }
            }
            else if (requestId == _requestGetMomentsOldFileId) {
                // retry request when timeout
                if (statusCode == TydomContract.TydomRequestContract.REQUEST_TIME_OUT_CODE && ++_retryNb < RETRY_LIMIT) {
                    _log.warn("Timeout for request 'get moments old file', retry...");

                    _requestGetMomentsOldFileId = _requestManager.getMomentsOldFileRequest(_site);
                    _requestObserver.subscribe(_site, _requestGetMomentsOldFileId, this);
                }
                // a 404 is handled like an empty file
                else if (statusCode == 404) {
                    // Same 404 handling for mom.json: nothing is written and the tydom files are
                    // migrated with what is on disk.
                    _log.debug("Receive 404 for request 'get moments old file'");

                    _requestGetMomentsOldFileId = -1;

                    copyMomentsOldFile("");
                    migrateTydomFiles();
                }
                else {
                    _log.error("Failure for request 'get moments old file': {}", errorMessage);

                    setTydomMigrationState(IMigrationCallback.State.mig_failure);
                }
            }
            else if (requestId == _requestPostBddMigrationFileId) {
                // retry request when timeout
                if (statusCode == TydomContract.TydomRequestContract.REQUEST_TIME_OUT_CODE && ++_retryNb < RETRY_LIMIT) {
                    _log.warn("Timeout for request 'post bdd_mig.json', retry...");

                    _requestPostBddMigrationFileId = _requestManager.postBddMigrationFileRequest(_site, _bddMigrationContent);
                    _requestObserver.subscribe(_site, _requestPostBddMigrationFileId, this);
                }
                else {
                    _log.error("Failure for request 'post bdd_mig.json': {}", errorMessage);

                    _requestPostBddMigrationFileId = -1;

                    // The observer is removed so that a later table change cannot request metadata
                    // for a post that failed.
                    unsubscribeToSiteInfoTable();

                    setTydomMigrationState(IMigrationCallback.State.mig_failure);
                }
            }
            else if (requestId == _requestMetaDataId) {
                // retry request when timeout
                if (statusCode == TydomContract.TydomRequestContract.REQUEST_TIME_OUT_CODE && ++_retryNb < RETRY_LIMIT) {
                    _log.warn("Timeout for request 'get metadata', retry...");

                    _requestMetaDataId = _requestManager.getMetaDataRequest(_site);
                    _requestObserver.subscribe(_site, _requestMetaDataId, this);
                }
                else {
                    _log.error("Failure for request 'get metadata': {}", errorMessage);

                    _requestMetaDataId = -1;

                    setTydomMigrationState(IMigrationCallback.State.mig_failure);
                }
            }
        }
    }

    /*
        OBSERVER RUNNABLE
    */

    public class ObserverRunnnable implements Runnable {

        /**
         * This counter shadows the manager's _retryNb and counts only timeouts of the site_info
         * wait.
         */
        private int _retryNb;

        public ObserverRunnnable(int retryNb) {
            _retryNb = retryNb;
        }

        @Override
        public void run() {
            _log.warn("Timeout for site_info subscription");

            // Starting from 0, the first run makes it 1 (1 < 2) and posts a runnable built with 1;
            // that second run makes it 2 and fails. So failure comes two timeouts, 60 s, after the
            // post.
            if (++_retryNb < RETRY_LIMIT) {

                _observerHandler.postDelayed(new ObserverRunnnable(_retryNb++), OBSERVER_TIMEOUT);
            }
            else {
                // Removes the observer first, so that a table change arriving late cannot fetch
                // metadata after failure is reported.
                unsubscribeToSiteInfoTable();
                setTydomMigrationState(IMigrationCallback.State.mig_failure);
            }
        }
    }
}
