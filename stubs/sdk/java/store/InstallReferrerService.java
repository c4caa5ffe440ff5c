// Stand-in for the app store's install-referrer service (the binder the store app serves; not a
// served library): it answers the referrer call for one package with a fixed referrer.
package store;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import R.IGetInstallReferrerService;
import referrer.ParcelCodec;

public class InstallReferrerService extends IGetInstallReferrerService.Stub {
    private static final String DESCRIPTOR =
            "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    private final String packageName;
    private final String referrer;

    public InstallReferrerService(String packageName, String referrer) {
        this.packageName = packageName;
        this.referrer = referrer;
    }

    /** The referrer of the package named under "package_name"; an empty Bundle for any other. */
    @Override
    public Bundle getInstallReferrer(Bundle request) {
        Bundle details = new Bundle();
        if (request != null && packageName.equals(request.getString("package_name"))) {
            details.putString("install_referrer", referrer);
        }
        return details;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        Bundle details = getInstallReferrer(ParcelCodec.readParcelable(data, Bundle.CREATOR));
        reply.writeNoException();
        ParcelCodec.writeParcelable(reply, details);
        return true;
    }
}
