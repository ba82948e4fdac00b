/*
 * Holds one int, the root container id, set by the only constructor but public and writable.
 */
package com.dranotix.amgr.sdk.objects;

public class TmContext {
    public int mRootContainerId;

    public TmContext(int rootContainerId) {
        mRootContainerId = rootContainerId;
    }
}
