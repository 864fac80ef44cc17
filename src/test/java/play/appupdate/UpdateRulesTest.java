/*
 * Exercises the pieces of the update check one by one, without a store. It covers which install
 * sources make MainActivityTask build the update component, how a TaskSource delivers its outcome
 * to listeners, and ScopedProvider's memoising. It also covers ServiceClient's call counting and
 * binder-death handling, and the checks the callback binder makes on a reply parcel. setUp builds
 * one ServiceClient per test against the Robolectric application with an empty Intent, for the
 * tests that work on the connection.
 */
package play.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import app.cleaner.callbacks.MainActivityTask;

import com.torvizo.cachecleaner.MainActivity;

import core.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import playlog.ServiceLogger;

import store.StoreUpdateService;

import tasks.TaskCompletionListener;
import tasks.TaskExecutors;
import tasks.TaskListener;
import tasks.TaskSource;

import update.UpdateComponentHolder;
import update.UpdateService;

import updatecallbacks.AppUpdateServiceCallback;
import updatecallbacks.UpdateInfoCallback;

/**
 * The rules that the update check rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

    private Application app;
    private ServiceClient client;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The client's name, "AppUpdateService", prefixes the message that binderDied gives the
        // queued calls.
        client = new ServiceClient(app, new ServiceLogger("test", 0), "AppUpdateService", new Intent());
    }

    /**
     * Sets the initiating and installing package recorded for this app.
     */
    private void installedBy(String initiating, String installing) {
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), initiating, installing);
    }

    @Test
    public void onlyInstallsThatNameTheStoreAreChecked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        AppState.context = app;
        AppState.activity = main;
        // Accepted: the store name in upper case, the store as installer alone, and a name that
        // extends the store name. Refused: a name one character short of it, and no source at all.
        String[][] sources = {{"COM.ANDROID.VENDING", null}, {"com.example.shop", "com.android.vending"},
                {"com.android.vendingx", null}, {"com.example.vending", "com.android.vendin"}, {null, null}};
        boolean[] checked = {true, true, true, false, false};
        for (int i = 0; i < sources.length; i++) {
            // Reset on each pass, so each source is judged only by whether this run builds the
            // component.
            UpdateComponentHolder.component = null;
            installedBy(sources[i][0], sources[i][1]);
            new MainActivityTask(main, 7).run();
            assertEquals(sources[i][0] + "/" + sources[i][1], checked[i], UpdateComponentHolder.component != null);
        }
    }

    @Test
    public void listenersHearTheOutcomeOnceInTheOrderTheyWereAdded() {
        List<String> heard = new ArrayList<>();
        TaskSource source = new TaskSource();
        // Two listeners, one hearing only success and one only failure. They run on
        // TaskExecutors.direct, so what they add is in heard as soon as notifyListeners returns.
        source.task.listeners.add(new TaskListener(TaskExecutors.direct, new TaskCompletionListener() {
            @Override
            public void onSuccess(Object result) {
                heard.add("first " + result);
            }
        }));
        source.task.listeners.add(new TaskListener(TaskExecutors.direct, new TaskCompletionListener() {
            @Override
            public void onFailure(Exception e) {
                heard.add("failure " + e.getMessage());
            }
        }));
        // Before any outcome, notifying delivers nothing.
        source.task.notifyListeners();
        assertTrue(heard.isEmpty());
        source.onSuccess("info");
        // The failure after the success is ignored, which leaves error null.
        source.onFailure(new Exception("too late"));
        source.task.listeners.add(new TaskListener(TaskExecutors.direct, new TaskCompletionListener() {
            @Override
            public void onSuccess(Object result) {
                heard.add("late " + result);
            }
        }));
        // A listener added after completion is still told on the next notify, and repeated
        // notifies reach each listener only once.
        source.task.notifyListeners();
        source.task.notifyListeners();
        assertEquals(List.of("first info", "late info"), heard);
        assertNull(source.task.error);
    }

    @Test
    public void aScopedProviderKeepsItsFirstValue() {
        AtomicInteger calls = new AtomicInteger();
        // The supplier counts its runs: two gets return the same array after a single run, and
        // wrapping a ScopedProvider returns it unchanged.
        Provider provider = ScopedProvider.of(() -> new Object[]{calls.incrementAndGet()});
        assertSame(provider.get(), provider.get());
        assertEquals(1, calls.get());
        assertSame(provider, ScopedProvider.of(provider));
        Provider[] self = new Provider[1];
        // The outer get adds 10 to calls and reenters get. The nested run sees calls above 5 and
        // returns "inner", so the outer run produces a second, different value. That must throw an
        // IllegalStateException naming a circular dependency.
        self[0] = ScopedProvider.of(() -> calls.get() > 5 ? "inner" : new Object[]{calls.addAndGet(10), self[0].get()});
        try {
            self[0].get();
            fail("a provider that returns two values must throw");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("circular dependency"));
        }
    }

    @Test
    public void theConnectionIsReleasedWhenTheLastCallEnds() {
        client.service = new StoreUpdateService(app);
        client.connection = new ServiceConnectionImpl(client);
        // With two calls active, the first UnbindTask lowers the count to 1 and keeps the service.
        // The second clears service and connection and unbinds exactly once; after a third run the
        // count reads 0.
        client.activeCalls.set(2);
        new UnbindTask(client, 0).run();
        assertNotNull(client.service);
        assertEquals(1, client.activeCalls.get());
        new UnbindTask(client, 0).run();
        assertNull(client.service);
        assertNull(client.connection);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        new UnbindTask(client, 0).run();
        assertEquals(0, client.activeCalls.get());
    }

    @Test
    public void aDyingBinderFailsTheCallsThatWait() {
        // queued stands for a call not yet sent, sent for one already waiting on the service.
        TaskSource queued = new TaskSource();
        TaskSource sent = new TaskSource();
        client.pendingTasks.add(new AppUpdateTask(queued) {
            @Override
            public void execute() {
            }
        });
        client.taskSources.add(sent);
        client.deathRecipient.binderDied();
        // binderDied fails the queued call with a message naming the client, fails the sent one
        // with a RemoteException, and empties the pending queue.
        assertEquals("AppUpdateService : Binder has died.", queued.task.error.getMessage());
        assertTrue(sent.task.error instanceof RemoteException);
        assertTrue(client.pendingTasks.isEmpty());
    }

    /**
     * Builds a reply in the order the callback reads it: interface token, the int 1, the Bundle,
     * and optionally an extra int left unread. It then rewinds to the start.
     */
    private static Parcel reply(String token, Bundle info, boolean extra) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(token);
        data.writeInt(1);
        info.writeToParcel(data, 0);
        if (extra) data.writeInt(7);
        data.setDataPosition(0);
        return data;
    }

    @Test
    public void theCallbackBinderTakesOnlyWellFormedReplies() throws RemoteException {
        UpdateService service = new UpdateService(app);
        TaskSource source = new TaskSource();
        Bundle info = new Bundle();
        info.putInt(UpdateService.AVAILABILITY, 1);
        UpdateInfoCallback callback = new UpdateInfoCallback(service, source, app.getPackageName());
        try {
            // A reply under another interface token is refused with a SecurityException, and one
            // with unread trailing data with a BadParcelableException.
            callback.onTransact(3, reply("another.Interface", info, false), null, 0);
            fail("a reply for another interface must be refused");
        } catch (SecurityException expected) {
        }
        try {
            callback.onTransact(3, reply(AppUpdateServiceCallback.DESCRIPTOR, info, true), null, 0);
            fail("a reply with unread data must be refused");
        } catch (BadParcelableException expected) {
        }
        // An unknown transaction code returns false, and none of the three replies completes the
        // task.
        assertFalse(callback.onTransact(9, reply(AppUpdateServiceCallback.DESCRIPTOR, info, false), null, 0));
        assertFalse(source.task.complete);
    }
}
