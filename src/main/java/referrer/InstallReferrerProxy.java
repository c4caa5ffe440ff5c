package referrer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

/**
 * Base for a hand-written binder client. Subclasses build a request with newRequestParcel() and
 * send it with transact().
 */
public abstract class InstallReferrerProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected InstallReferrerProxy(IBinder binder) {
        this.binder = binder;
        this.descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    }

    @Override
    @NonNull
    public final IBinder asBinder() {
        return binder;
    }

    /**
     * Creates a request parcel with the interface descriptor written as its token.
     *
     * @return The parcel to send through the transaction.
     */
    @NonNull
    protected final Parcel newRequestParcel() {
        final Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * Invoked for performing remote procedural call (RPC).
     *
     * @param data The {@link android.os.Parcel} to send through transaction.
     * @return The remote-provided {@link android.os.Parcel} result of transaction.
     * @throws RemoteException for any transaction-time raised exception.
     */
    @NonNull
    protected final Parcel transact(@NonNull final Parcel data) throws RemoteException {
        // The caller owns the returned parcel and must recycle it. The request parcel is always
        // recycled here, so it must not be used after this call.
        final Parcel result = Parcel.obtain();
        try {
            // Flag 0 makes the call synchronous, so the reply is filled when transact returns.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, result, 0);
            // Rethrows an exception written by the remote side. On a RuntimeException the reply is
            // recycled before rethrowing.
            result.readException();
        } catch (final RuntimeException e) {
            result.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return result;
    }
}
