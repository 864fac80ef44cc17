package store;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.play.core.install.model.InstallErrorCode;
import com.google.android.play.core.install.model.UpdateAvailability;

import play.appupdate.AppUpdateServiceBase;

import update.UpdateService;

import updatecallbacks.AppUpdateServiceCallback;
import updatecallbacks.UpdateInfoCallback;
import updatecallbacks.UpdateRequestCallback;

/**
 * Stand-in for the store's update service, which only the store app holds: a local Binder that
 * answers requestUpdateInfo from the installed version of the package and the version offered
 * with offerVersion. Nothing is offered unless a caller offers it, so it reports no update.
 */
public final class StoreUpdateService extends AppUpdateServiceBase {

    private final Context context;
    private long offeredVersion;

    public StoreUpdateService(Context context) {
        this.context = context;
        attachInterface(this, "com.google.android.play.core.appupdate.protocol.IAppUpdateService");
    }

    public void offerVersion(long versionCode) {
        offeredVersion = versionCode;
    }

    @Override
    public void requestUpdateInfo(String packageName, Bundle extras, UpdateInfoCallback callback) throws RemoteException {
        Bundle info = new Bundle();
        try {
            long installed = context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
            boolean available = offeredVersion > installed;
            info.putLong(UpdateService.VERSION_CODE, available ? offeredVersion : installed);
            info.putInt(UpdateService.AVAILABILITY, available ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE);
            if (available) {
                Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                info.putParcelable(UpdateService.UPDATE_FLOW, PendingIntent.getActivity(context, 0, store, PendingIntent.FLAG_IMMUTABLE));
            }
        } catch (PackageManager.NameNotFoundException e) {
            info.putInt(UpdateService.ERROR_CODE, InstallErrorCode.ERROR_APP_NOT_OWNED);
        }
        // The reply crosses the callback binder as a parcel, as it would from the store's process.
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(AppUpdateServiceCallback.DESCRIPTOR);
            data.writeInt(1);
            info.writeToParcel(data, 0);
            callback.asBinder().transact(3, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }

    @Override
    public void requestUpdate(String packageName, Bundle extras, UpdateRequestCallback callback) throws RemoteException {
        throw new RemoteException("the stand-in offers no update installs");
    }
}
