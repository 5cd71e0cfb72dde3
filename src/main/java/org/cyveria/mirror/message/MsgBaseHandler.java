package org.cyveria.mirror.message;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * A Handler on the main looper that names, in careAbout, the message codes it takes from its
 * centre; the centre hands it only those.
 */
public abstract class MsgBaseHandler extends Handler {

    private final Set<Integer> mCodes = new HashSet<>();

    public MsgBaseHandler() {
        super(Looper.getMainLooper());
        careAbout();
    }

    public abstract void careAbout();

    protected void addMsg(int what) {
        mCodes.add(what);
    }

    public boolean isAdded(int what) {
        return mCodes.contains(what);
    }
}
