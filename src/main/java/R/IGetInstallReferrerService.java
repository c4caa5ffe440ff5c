/*
 * Declares a binder interface that fetches an install referrer as a Bundle, with a Stub whose
 * asInterface turns an IBinder into an implementation and a Proxy that forwards the call across
 * the binder. A caller hands an IBinder to asInterface and calls getInstallReferrer on what comes
 * back. For a remote binder the Proxy writes the argument bundle into a request parcel through
 * ParcelCodec and sends it with the inherited transact. It then reads a Bundle from the reply and
 * recycles the reply.
 */
package R;

import referrer.BinderStub;
import referrer.ParcelCodec;
import referrer.InstallReferrerProxy;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetInstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    abstract class Stub extends BinderStub implements IGetInstallReferrerService {
        /**
         * A null binder gives null. A local object implementing the interface is returned as is;
         * anything else is wrapped in Proxy.
         */
        public static IGetInstallReferrerService asInterface(IBinder binder) {
            if (binder == null) return null;
            // Looks up a local object registered under this descriptor string; a remote binder
            // yields null here and so gets a Proxy.
            IInterface iin = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            // A local object of some other interface type fails the instanceof test and falls
            // through to the Proxy.
            if (iin != null && iin instanceof IGetInstallReferrerService)
                return (IGetInstallReferrerService) iin;
            return new Proxy(binder);
        }

        public static class Proxy extends InstallReferrerProxy implements IGetInstallReferrerService {
            Proxy(IBinder remote) {
                super(remote);
            }

            @Override
            public final Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                Parcel request = newRequestParcel();
                ParcelCodec.writeParcelable(request, bundle);
                Parcel reply = transact(request);
                // The result must be read before the reply is recycled, because recycling hands
                // the parcel back for reuse.
                Bundle details = ParcelCodec.readParcelable(reply, Bundle.CREATOR);
                reply.recycle();
                return details;
            }
        }
    }
}
