// Stand-in for the outside channel SDK layer (used when the build is not official): it records role data.
package com.qw.plugin;

import com.qw.UserExtraData;

public class UserPlugin {
    private static UserPlugin instance;
    private UserExtraData lastData;

    public static synchronized UserPlugin getInstance() {
        if (instance == null) {
            instance = new UserPlugin();
        }
        return instance;
    }

    public synchronized void submitExtraData(UserExtraData data) {
        lastData = data;
    }

    /** Test hook: the last role data submitted, or null. */
    public synchronized UserExtraData getLastData() {
        return lastData;
    }
}
