package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Pkg;

/** Packages from other members. */
public interface PkgListener {
    void onPkgReceive(Pkg pkg);
}
