package referrer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Base of a binder service stub: the binder object is itself the interface it serves.
 */
public abstract class BinderStub extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }
}
