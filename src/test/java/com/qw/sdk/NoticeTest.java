/*
 * Opens the notice dialog on the game's fragment manager and follows its two tabs, kept as child
 * fragments under fixed tags, through the data the test server gives. The first test walks from
 * the newest notice's web page to the history list, opens a row in CommonWebActivity and waits for
 * the server's read mark to come back through a fresh fetch of the list. The second checks that
 * which tab is hidden survives both a detach and attach of the tab views and a recreation of the
 * game activity.
 */
package com.qw.sdk;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.qw.sdk.activity.CommonWebActivity;
import com.qw.sdk.dialog.NoticeDialog;
import com.qw.sdk.model.NoticeBean;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notice dialog. Nothing in the SDK opens it yet, so it is shown as the SDK's dialogs are:
 * on the game's fragment manager.
 */
public class NoticeTest extends SdkTestBase {

    @Test
    public void newestPageHistoryAndReadMark() {
        loggedIn(null);
        new NoticeDialog().show(activity.getFragmentManager(), "noticeDialog");
        View dialog = shown("noticeDialog");
        DialogFragment notice = fragment("noticeDialog");
        // The tabs are found by tag on the dialog's child fragment manager, not the game's, so
        // both exist as soon as the dialog is shown.
        Fragment newest = notice.getChildFragmentManager().findFragmentByTag("newMessageFragment");
        Fragment history = notice.getChildFragmentManager().findFragmentByTag("noticeListFragment");
        WebView page = view(newest.getView(), "qw_wv_notice");
        // The newest notice is loaded as a URL on the server, with id 1, and the load is
        // asynchronous, so the test waits for the WebView's last URL.
        await("newest page", () -> (server.baseUrl() + "/notice?id=1").equals(shadowOf(page).getLastLoadedUrl()));
        // On opening, only the newest tab is visible.
        assertTrue(history.isHidden());

        click(dialog, "qw_rb_select_history");
        assertFalse(history.isHidden());
        assertTrue(newest.isHidden());
        ListView list = view(history.getView(), "listView");
        // The server holds three notices, so the history adapter has three rows.
        assertEquals(3, list.getAdapter().getCount());
        // A row view is built fresh from the adapter so its title shows the current read state.
        TextView title = view(list.getAdapter().getView(1, null, list), "qw_tv_title");
        assertEquals("充值优惠", title.getText().toString());
        // This colour marks row 1 as not yet read; the same row is checked again below after
        // reading.
        assertEquals(0xffff9a17, title.getCurrentTextColor());

        // Tapping row 1 starts CommonWebActivity with that notice's URL, id 2, as the url extra.
        list.performItemClick(title, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/notice?id=2", opened.getStringExtra("url"));
        // The read mark goes to the server; the list, fetched again, shows the row as read.
        await("read on the server", () -> ((NoticeBean.DataBean) list.getAdapter().getItem(1)).getRead() == 1);
        title = view(list.getAdapter().getView(1, null, list), "qw_tv_title");
        // After the refetch the title of row 1 takes a different colour, showing it as read.
        assertEquals(0xff616161, title.getCurrentTextColor());
        // Only the tapped row is marked; row 0 stays unread.
        assertEquals(0, ((NoticeBean.DataBean) list.getAdapter().getItem(0)).getRead());
    }

    @Test
    public void tabsSurviveANewViewAndARecreatedGame() {
        loggedIn(null);
        new NoticeDialog().show(activity.getFragmentManager(), "noticeDialog");
        shown("noticeDialog");
        FragmentManager tabs = ((DialogFragment) fragment("noticeDialog")).getChildFragmentManager();
        Fragment newest = tabs.findFragmentByTag("newMessageFragment");
        Fragment history = tabs.findFragmentByTag("noticeListFragment");
        // Each tab's view is made again while the tab lives on.
        tabs.beginTransaction().detach(newest).detach(history).commitNow();
        tabs.beginTransaction().attach(newest).attach(history).commitNow();
        // Rebuilding the views keeps the hidden state, so the newest tab is still the one in
        // front.
        assertTrue(history.isHidden());

        // After recreation the dialog and its tabs are restored by the framework as new instances,
        // so the child fragment manager is looked up again below.
        activity = controller.recreate().get();
        View dialog = shown("noticeDialog");
        click(dialog, "qw_rb_new_notice");
        // Switching new and then history shows that the restored radio buttons still drive the
        // restored tabs.
        click(dialog, "qw_rb_select_history");
        tabs = ((DialogFragment) fragment("noticeDialog")).getChildFragmentManager();
        assertFalse(tabs.findFragmentByTag("noticeListFragment").isHidden());
        assertTrue(tabs.findFragmentByTag("newMessageFragment").isHidden());
    }
}
