/*
 * Binder wrapping the UBLService passed to its constructor; getService returns that same instance
 * to whoever holds the binder.
 */
package unnamed;

import android.os.Binder;

import com.belralor.ublservice.IUBLService;
import com.belralor.ublservice.UBLService;

public final class UBLServiceBinder extends Binder implements IUBLService {
    private UBLService service;

    public UBLServiceBinder(UBLService service) {
        this.service = service;
    }

    @Override
    public final UBLService getService() {
        return this.service;
    }
}
