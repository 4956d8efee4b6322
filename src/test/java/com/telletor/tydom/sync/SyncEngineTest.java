/*
 * Exercises the sync engine when calls arrive out of the usual order. The two internal file
 * observers receive the same action table report twice, and each sync manager is asked to
 * synchronize twice before its thread runs anything. Both managers are given a SynchroThread whose
 * looper is paused, so the two calls are made before any task runs; idling the looper then runs
 * them. Results reach the test through listener, which appends every internal or external
 * completion code to codes.
 */
package com.telletor.tydom.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.util.ArrayMap;

import com.telletor.tydom.contract.managers.impl.SiteManager;
import com.telletor.tydom.contract.model.Action;
import com.telletor.tydom.contract.model.Site;
import com.telletor.tydom.core.service.synchro.EnumFiles;
import com.telletor.tydom.core.service.synchro.SynchroHelper;
import com.telletor.tydom.core.service.synchro.observer.internal.InternalFileMomsObserver;
import com.telletor.tydom.core.service.synchro.observer.internal.InternalFileScenariosObserver;
import com.telletor.tydom.core.service.synchro.sync.ISyncListener;
import com.telletor.tydom.core.service.synchro.sync.external.ExternalSyncManager;
import com.telletor.tydom.core.service.synchro.sync.internal.InternalSyncManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sync engine when tables report and syncs are asked for in an order the UI does not control. */
@RunWith(RobolectricTestRunner.class)
public class SyncEngineTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A single action built from 1, level and 50, used as the table content reported to the
     * observers.
     */
    private final List<Action> actions = Collections.singletonList(Action.FACTORY.creator.create(1, "level", "50"));

    /**
     * Completion codes in the order listener received them; the assertions compare the whole list.
     */
    private final List<Integer> codes = new Vector<>();

    private final ISyncListener listener = new ISyncListener() {
        @Override public void onInternalSyncDone(int code) { codes.add(code); }
        @Override public void onExternalSyncDone(int code) { codes.add(code); }
    };

    @Test
    public void theMomsObserverTakesTheActionTableReportingTwiceBeforeTheMomentLinks() {
        InternalFileMomsObserver observer = new InternalFileMomsObserver(app);
        // There is no assertion, so the test passes if neither call with 12 and the same actions
        // throws.
        observer.onSubscription(12, actions);
        observer.onSubscription(12, actions);
    }

    @Test
    public void theScenariosObserverTakesTheActionTableReportingTwiceBeforeTheScenarioLinks() {
        InternalFileScenariosObserver observer = new InternalFileScenariosObserver(app);
        observer.onSubscription(12, actions);
        observer.onSubscription(12, actions);
    }

    @Test
    public void aSecondExternalSyncAskedBeforeTheFirstRunsEndsOnceAsAlreadyRunning() {
        // A stored site is needed only because initialize takes one.
        Site site = new SiteManager(app.getContentResolver()).createSite("001A25000001", 0, null, "Home", true, 0d, 0d, true, true).site();
        SynchroHelper.SynchroThread thread = pausedThread();
        ExternalSyncManager manager = new ExternalSyncManager(app, listener, thread);
        manager.initialize(site);
        ArrayMap<EnumFiles, Long> files = new ArrayMap<>();
        // The request names one file, groups_json, with 0 as its value.
        files.put(EnumFiles.groups_json, 0L);

        manager.synchronize(files);
        manager.synchronize(files);
        // Both calls are made before this idle runs the queued work; codes must then hold
        // ALREADY_RUNNING and SUCCESS, once each and in that order.
        shadowOf(thread.getLooper()).idle();

        assertEquals(Arrays.asList(ISyncListener.ALREADY_RUNNING, ISyncListener.SUCCESS), codes);
    }

    @Test
    public void aSecondInternalSyncAskedBeforeTheFirstRunsEndsOnceAsAlreadyRunning() {
        SynchroHelper.SynchroThread thread = pausedThread();
        InternalSyncManager manager = new InternalSyncManager(app, listener, thread);

        manager.synchronize(new ArrayList<>());
        manager.synchronize(new ArrayList<>());
        shadowOf(thread.getLooper()).idle();

        assertEquals(Arrays.asList(ISyncListener.ALREADY_RUNNING, ISyncListener.SUCCESS), codes);
    }

    /** The sync thread, held so that both calls come before its first task runs. */
    private SynchroHelper.SynchroThread pausedThread() {
        // SynchroThread is an inner class, so it is created through a SynchroHelper instance.
        SynchroHelper.SynchroThread thread = new SynchroHelper(app).new SynchroThread();
        thread.start();
        thread.prepareHandler();
        // The pause comes only after start and prepareHandler, once the thread's looper can be
        // shadowed.
        shadowOf(thread.getLooper()).pause();
        return thread;
    }
}
