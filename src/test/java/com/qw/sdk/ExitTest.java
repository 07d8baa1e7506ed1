/*
 * Exercises QwApi.exit on a logged-in game: the exit dialog's cancel button (named qw_exit_cencal)
 * closes it and leaves the activity and float button as they were, while its confirm button
 * finishes the activity and hides the float button.
 */
package com.qw.sdk;

import com.qw.sdk.floatView.FloatView;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** QwApi.exit: the exit dialog's cancel keeps the game, its confirm closes the float button and finishes it. */
public class ExitTest extends SdkTestBase {

    @Test
    public void cancelKeepsTheGameConfirmFinishesIt() {
        loggedIn(null);
        QwApi.getInstance().exit(activity);
        click(shown("exitDialog"), "qw_exit_cencal");
        assertTrue(gone("exitDialog"));
        assertFalse(activity.isFinishing());
        assertTrue(FloatView.getInstance().isShowing());

        QwApi.getInstance().exit(activity);
        click(shown("exitDialog"), "qw_exit_sure");
        assertTrue(gone("exitDialog"));
        assertTrue(activity.isFinishing());
        assertFalse(FloatView.getInstance().isShowing());
    }
}
