/*
 * Single logout callback; UserCenterDialog closes itself when it runs.
 */
package com.qw.sdk.dialog.callback;

public interface LogOutListern {
    void logOut();
}
