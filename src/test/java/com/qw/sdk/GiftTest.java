/*
 * Tests the gift dialog opened from the user centre's 礼包 row: claiming a gift and copying its
 * code, a refused second claim, the row states, the claimed-codes tab, the detail dialog, and
 * whether the child dialogs survive a recreated activity. The gift dialog hosts its lists and
 * dialogs as child fragments, so child waits until a child is added and has a view. Rows are
 * rebuilt from the adapter on each call, so each read shows the adapter's current data.
 */
package com.qw.sdk;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Gifts from the user centre: claim, copy the code, the claimed tab and the detail dialog. */
public class GiftTest extends SdkTestBase {

    private Fragment child(DialogFragment parent, String tag) {
        // Both the fragment and its view are needed, as the view is created after the fragment is
        // added.
        await(tag, () -> parent.getChildFragmentManager().findFragmentByTag(tag) != null
                && parent.getChildFragmentManager().findFragmentByTag(tag).getView() != null);
        return parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static View row(ListView list, int position) {
        // Passing no convertView builds a new row from the adapter's current data, so a row kept
        // earlier, such as first below, keeps its old state.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void claimCopyListAndDetail() {
        loggedIn(null);
        QwApi.getInstance().accountCenter(activity);
        ListView menu = view(shown("userCenterDialog"), "qw_user_center_lv");
        // Position 2 is 礼包 in the user centre's list.
        menu.performItemClick(row(menu, 2), 2, 2);
        View bagView = shown("giftBagDialog");
        DialogFragment bag = fragment("giftBagDialog");
        ListView gifts = view(child(bag, "giftBagFragment").getView(), "qw_lv_gift_bag");
        // The gift list loads asynchronously, and the server offers three gifts.
        await("gift list", () -> gifts.getAdapter().getCount() == 3);
        assertEquals("新手礼包", text(row(gifts, 0), "qw_tv_gift_name"));

        View first = row(gifts, 0);
        click(first, "qw_btn_getgift");
        View codeView = child(bag, "getGiftCodeDialog").getView();
        String code = text(codeView, "qw_tv_giftcode");
        // The code is passed as the failure message so a wrong code shows itself.
        assertTrue(code, code.startsWith("GIFT1"));
        click(codeView, "qw_getgiftcode_copy");
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功！", toast());
        // A second tap on the row before it refreshes: the server refuses and no new code shows.
        click(first, "qw_btn_getgift");
        await("refused", () -> "您已领取过该礼包".equals(toast()));
        assertNull(bag.getChildFragmentManager().findFragmentByTag("getGiftCodeDialog"));

        // Claimed wins over what is left; a gift with no codes left cannot be claimed.
        await("claimed row", () -> "已领取".equals(text(row(gifts, 0), "qw_btn_getgift")));
        assertFalse(view(row(gifts, 0), "qw_btn_getgift").isEnabled());
        assertEquals("领取", text(row(gifts, 1), "qw_btn_getgift"));
        assertEquals("已领完", text(row(gifts, 2), "qw_btn_getgift"));
        assertFalse(view(row(gifts, 2), "qw_btn_getgift").isEnabled());

        // The radio button switches to the claimed tab, whose fragment tag is spelled
        // numberCaseFrgment.
        click(bagView, "qw_rb_select_case_number");
        Fragment claimed = child(bag, "numberCaseFrgment");
        assertFalse(claimed.isHidden());
        ListView codes = view(claimed.getView(), "qw_lv_number_case");
        await("claimed list", () -> codes.getAdapter().getCount() == 1);
        // The claimed tab lists one code, the one just copied.
        assertEquals(code, text(row(codes, 0), "qw_tv_gift_code"));

        // Tapping a gift row, not its button, opens the detail dialog for that gift.
        gifts.performItemClick(row(gifts, 1), 1, 1);
        View detail = child(bag, "giftContentDialog").getView();
        assertEquals("VIP礼包", text(detail, "qw_tv_gift_name_detail"));
        assertEquals("钻石x100, 高级宝箱x1", text(detail, "qw_tv_gift_content_detail"));

        // The detail and the code dialogs come back with their gift and code when the game's
        // activity is recreated.
        codes.performItemClick(row(codes, 0), 0, 0);
        child(bag, "getGiftCodeDialog");
        // Recreating replaces the activity, so the gift dialog and its children must be looked up
        // again on the restored fragments.
        activity = controller.recreate().get();
        DialogFragment restored = fragment("giftBagDialog");
        assertEquals("VIP礼包", text(child(restored, "giftContentDialog").getView(), "qw_tv_gift_name_detail"));
        assertEquals(code, text(child(restored, "getGiftCodeDialog").getView(), "qw_tv_giftcode"));
    }
}
