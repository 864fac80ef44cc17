package play.appupdate;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import playlog.ServiceLogger;

import tasks.TaskSource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Connection to the store's update service. Calls run on a handler thread of their own: the first
 * one binds the service and waits in pendingTasks until it is linked; the service is unbound when
 * no call remains.
 */
public final class ServiceClient {

    public final Context context;
    public final ServiceLogger logger;
    public final String serviceName;
    public final Intent intent;
    public final Object lock = new Object();
    public final ArrayList pendingTasks = new ArrayList();
    // Tasks of the calls still waiting for a reply.
    public final HashSet<TaskSource> taskSources = new HashSet<>();
    public final AtomicInteger activeCalls = new AtomicInteger();
    public final WeakReference<Object> callbackRef = new WeakReference<>(null);
    public final IBinder.DeathRecipient deathRecipient = new BinderDeathRecipient(this);
    public boolean binding;
    public ServiceConnectionImpl connection;
    public AppUpdateService service;
    private Handler handler;

    public ServiceClient(Context context, ServiceLogger logger, String serviceName, Intent intent) {
        this.context = context;
        this.logger = logger;
        this.serviceName = serviceName;
        this.intent = intent;
    }

    public Handler getHandler() {
        synchronized (lock) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread(serviceName);
                thread.start();
                handler = new Handler(thread.getLooper());
            }
            return handler;
        }
    }

    // Runs on the handler thread for each call (ServiceTask mode 2).
    public void bind(TaskSource source, AppUpdateTask request) {
        synchronized (lock) {
            taskSources.add(source);
        }
        if (activeCalls.getAndIncrement() > 0) {
            logger.log("Already connected to the service.");
        }
        if (service == null && !binding) {
            logger.log("Initiate binding to the service.");
            pendingTasks.add(request);
            connection = new ServiceConnectionImpl(this);
            binding = true;
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                logger.log("Failed to bind to the service.");
                binding = false;
                pendingTasks.clear();
                activeCalls.set(0);
                onDisconnected();
            }
        } else if (binding) {
            logger.log("Waiting to bind to the service.");
            pendingTasks.add(request);
        } else {
            request.run();
        }
    }

    // The reply of one call has come; the connection is released once no call remains.
    public void release(TaskSource source) {
        synchronized (lock) {
            taskSources.remove(source);
        }
        getHandler().post(new UnbindTask(this, 0));
    }

    // Fails the calls still waiting for a reply: the service is gone, or it could not be bound.
    public void onDisconnected() {
        synchronized (lock) {
            for (TaskSource source : taskSources) {
                source.onFailure(new RemoteException(serviceName + " : disconnected."));
            }
            taskSources.clear();
        }
    }
}
