/*
 * Broadcasts an object to every registered Reachable, passing this bridge as the source.
 * Registering, unregistering and clearing lock on the bridge, and a listener already in the list
 * is not added again. transportSafe copies the list under that lock and then calls the copy
 * outside it, while transportFast walks the live list without locking.
 */
package com.zalritra.appframework.core.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 传递桥，可在任意位置传递 回调监听
 * 
 */
public class Bridge {
    List<Reachable> reachables = new ArrayList<Reachable>();

    public synchronized void regist(Reachable reachable) {
        if (!reachables.contains(reachable)) {
            reachables.add(reachable);
        }
    }

    public synchronized void unRegist(Reachable reachable) {
        if (reachables.contains(reachable)) {
            reachables.remove(reachable);
        }
    }

    public synchronized void clear() {
        reachables.clear();
    }

    public void transportSafe(Object t) {
        Reachable[] arrays = null;
        synchronized (this) {
            arrays = new Reachable[reachables.size()];
            reachables.toArray(arrays);
        }

        if (arrays != null) {
            for (Reachable reachable : arrays) {
                reachable.onReached(this, t);
            }
        }
    }

    public void transportFast(Object t) {
        for (Reachable reachable : reachables) {
            reachable.onReached(this, t);
        }
    }

    /**
     * Adds the listener only for one delivery; if it was already registered, regist adds nothing
     * but unRegist still removes it afterwards.
     */
    public void transportFastAndUnRegist(Reachable reachable, Object t) {
        regist(reachable);
        transportFast(t);
        unRegist(reachable);
    }

    public interface Reachable {
        void onReached(Bridge bridge, Object t);
    }
}
