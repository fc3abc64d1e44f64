/*
 * Base for the package manager. It keeps every received package in arrival order and passes each
 * one to the app's listeners. Subclasses call addPkg and onPkgReceive for each incoming package.
 */
package tv.buka.sdk.manager.secret;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.buka.sdk.entity.Pkg;
import tv.buka.sdk.listener.PkgListener;

/** The packages received so far and the app's PkgListeners. */
public class BasePkgManager {
    /**
     * Grows with every addPkg, and this class never removes entries; getPkgArr returns this live
     * list itself, not a copy.
     */
    private final List<Pkg> pkgArr = new CopyOnWriteArrayList<Pkg>();
    private final List<PkgListener> listeners = new CopyOnWriteArrayList<PkgListener>();

    protected void addPkg(Pkg pkg) {
        pkgArr.add(pkg);
    }

    public List<Pkg> getPkgArr() {
        return pkgArr;
    }

    public void addListener(PkgListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PkgListener listener) {
        listeners.remove(listener);
    }

    /**
     * Iterates a copy-on-write snapshot, so listeners may unregister themselves during the
     * callback.
     */
    protected void onPkgReceive(Pkg pkg) {
        for (PkgListener l : listeners) {
            l.onPkgReceive(pkg);
        }
    }
}
