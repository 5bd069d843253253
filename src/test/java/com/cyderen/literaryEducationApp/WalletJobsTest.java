/*
 * Drives the wallet screens under Robolectric against the harness's server: each test seeds data
 * through api calls, opens activities, taps views, then checks toasts, the saved user and the
 * server's table rows. A seller only gets money through sellerWhoEarned, which runs a whole buy,
 * pay, ship and receive cycle between two users. Screens that return a pick (my cards, the bank
 * list) are driven by pickCard and pickBank, which capture the for-result intent and hand the
 * callee's result back to the caller by hand. The withdraw screen checks the saved user's balance,
 * so refreshSavedUser has to run before openWithdraw whenever the server balance has changed.
 */
package com.cyderen.literaryEducationApp;

import static com.cyderen.literaryEducationApp.RecruitmentJobsTest.find;
import static com.cyderen.literaryEducationApp.RecruitmentJobsTest.last;
import static com.cyderen.literaryEducationApp.RecruitmentJobsTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.activity.AddBankCardActivity;
import com.cyderen.literaryEducationApp.activity.BankListActivity;
import com.cyderen.literaryEducationApp.activity.BillDetailsActivity;
import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.MyBankCardActivity;
import com.cyderen.literaryEducationApp.activity.MyWalletActivity;
import com.cyderen.literaryEducationApp.activity.PersonInfoActivity;
import com.cyderen.literaryEducationApp.activity.WithdrawActivity;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.receiver.MyJPushReceiver;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Wallet balance, statements, withdrawal and bank cards. */
public class WalletJobsTest extends AppHarness {

    /** The Mine tab refreshes the profile, and 钱包 shows the balance a sale put in the wallet. */
    @Test
    public void walletShowsBalanceEarnedBySale() throws Exception {
        UserBean seller = sellerWhoEarned("13810000001", "35");
        // The bean from login holds the balance as it was at login, before the sale paid out, so
        // it still reads 0.00; the credit only shows once the profile is read again.
        assertEquals("0.00", seller.money);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.main_activity_linear4).performClick();
        // The refresh is asynchronous, so the test polls the saved user and does not read the
        // screen.
        waitFor(() -> "35.00".equals(UserInfoUtil.getUserBean(app()).money));
        main.findViewById(R.id.mine_fragment_my_wallet_linear).performClick();
        MyWalletActivity wallet = next(main, MyWalletActivity.class);
        // The price "35" comes back with two decimals and a ￥ prefix.
        assertEquals("￥35.00", ((TextView) wallet.findViewById(R.id.my_wallet_activity_money1)).getText().toString());
    }

    /** 账单明细 lists the money log; its second tab and a type-4 push show the withdrawals. */
    @Test
    public void statementsListMoneyLogAndWithdrawals() throws Exception {
        UserBean seller = sellerWhoEarned("13810000002", "50");
        String card = addCard(seller, "6222020200001234567");
        // The seller withdraws 20 directly through the API, so the log holds one income of +50.00
        // and one withdrawal of -20.00.
        api("/User/tx", "token", seller.token, "bank_card_id", card, "money", "20");
        MyWalletActivity wallet = start(MyWalletActivity.class, null);
        wallet.findViewById(R.id.head_right).performClick();
        BillDetailsActivity bills = next(wallet, BillDetailsActivity.class);
        // Waiting for the income row makes sure the list has loaded before its texts are read.
        waitFor(() -> texts(root(bills)).contains("订单收入"));
        String log = texts(root(bills));
        assertTrue(log, log.contains("+50.00") && log.contains("提现") && log.contains("-20.00"));
        // The second tab lists withdrawals; a fresh withdrawal shows the status 审核中.
        bills.findViewById(R.id.bill_details_activity_text2).performClick();
        waitFor(() -> texts(root(bills)).contains("审核中"));

        JSONObject extras = new JSONObject().put("type", "4");
        new MyJPushReceiver().onReceive(app(), new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", extras.toString()));
        // Robolectric records started activities without launching them, so the intent the
        // receiver started is fetched here and started by hand below.
        Intent pushed = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertEquals(BillDetailsActivity.class.getName(), pushed.getComponent().getClassName());
        BillDetailsActivity fromPush = start(BillDetailsActivity.class, pushed);
        waitFor(() -> texts(root(fromPush)).contains("审核中"));
        // Page index 1 is the second tab, so a type-4 push opens straight on the withdrawals.
        assertEquals(1, ((android.support.v4.view.ViewPager) fromPush.findViewById(R.id.bill_details_activity_viewpager)).getCurrentItem());
    }

    /** Withdraw to a card picked from my cards; the server and the saved balance go down. */
    @Test
    public void withdrawToPickedBankCard() throws Exception {
        UserBean seller = sellerWhoEarned("13810000003", "80");
        addCard(seller, "6222020200007654321");
        // Without this the saved balance would still be 0.00 and the screen would refuse any
        // amount.
        refreshSavedUser(seller);
        WithdrawActivity withdraw = openWithdraw();
        // The card list masks all but the last four digits, so 6222020200007654321 shows as ****
        // **** **** 4321.
        pickCard(withdraw, "**** **** **** 4321");
        assertEquals("6222020200007654321", ((TextView) withdraw.findViewById(R.id.withdraw_activity_bank_num)).getText().toString());
        ((EditText) withdraw.findViewById(R.id.withdraw_activity_money_edit)).setText("30");
        withdraw.findViewById(R.id.withdraw_activity_sure).performClick();
        waitFor(withdraw::isFinishing);
        assertEquals(app().getString(R.string.apply_success), ShadowToast.getTextOfLatestToast());
        // The screen lowers the saved balance itself: 80 - 30 = 50.00.
        assertEquals("50.00", UserInfoUtil.getUserBean(app()).money);
        Map<String, Object> tx = last(server.rows("tx_log"));
        assertEquals("30.00", tx.get("money"));
        assertEquals("6222020200007654321", tx.get("card_no"));
        // The server row drops by the same amount, and its tx_log row stores the amount as 30.00
        // with the full card number.
        assertEquals("50.00", userRow(seller).get("money"));
    }

    /** Checks: amount, card and local balance, then the server's own balance check. */
    @Test
    public void withdrawChecksAmountCardAndBalance() throws Exception {
        UserBean seller = sellerWhoEarned("13810000004", "10");
        addCard(seller, "6222020200001111222");
        refreshSavedUser(seller);
        WithdrawActivity withdraw = openWithdraw();
        EditText amount = withdraw.findViewById(R.id.withdraw_activity_money_edit);
        View sure = withdraw.findViewById(R.id.withdraw_activity_sure);
        // The checks run in order: an empty amount gives money_null before the card is looked at.
        sure.performClick();
        assertEquals(app().getString(R.string.money_null), ShadowToast.getTextOfLatestToast());
        amount.setText("5");
        sure.performClick();
        // With an amount but no card picked, the card check fires.
        assertEquals(app().getString(R.string.bank_null), ShadowToast.getTextOfLatestToast());
        pickCard(withdraw, "**** **** **** 1222");
        amount.setText("10.01");
        sure.performClick();
        // 10.01 is above the saved 10.00, so the local balance check refuses it before any request
        // is sent.
        assertEquals(app().getString(R.string.money_error), ShadowToast.getTextOfLatestToast());

        // The screen checks only the balance it has saved; the server refuses what was spent meanwhile.
        String card = String.valueOf(last(server.rows("bank_card")).get("id"));
        // The server balance drops to 2 while the saved one stays 10.
        api("/User/tx", "token", seller.token, "bank_card_id", card, "money", "8");
        amount.setText("5");
        sure.performClick();
        // 5 passes the local check (5 ≤ 10) but the server refuses it because only 2 is left.
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!withdraw.isFinishing());
        assertEquals("10.00", UserInfoUtil.getUserBean(app()).money);
        // Only the API withdrawal of 8 exists for this seller; the refused 5 left no row.
        assertEquals(1, server.rows("tx_log").stream().filter(r -> seller.uid.equals(r.get("uid"))).count());
    }

    /** 个人信息 → 银行卡 → add a card with a bank picked from the list; my card list reloads. */
    @Test
    public void addBankCardFromPersonInfo() throws Exception {
        UserBean user = login("13810000005");
        PersonInfoActivity info = start(PersonInfoActivity.class, null);
        info.findViewById(R.id.person_info_activity_card_linear).performClick();
        MyBankCardActivity cards = next(info, MyBankCardActivity.class);
        // A new user has no cards, so the list's no_data toast shows that it has loaded.
        waitFor(() -> app().getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
        cards.findViewById(R.id.head_right).performClick();
        AddBankCardActivity add = next(cards, AddBankCardActivity.class);
        pickBank(add, "招商银行");
        add.findViewById(R.id.add_bank_card_activity_bank_type_linear).performClick();
        // The type dialog uses the views camera and album for its two choices; album gives 信用卡, as
        // the next test shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        ((EditText) add.findViewById(R.id.add_bank_card_activity_name_edit)).setText("张三");
        ((EditText) add.findViewById(R.id.add_bank_card_activity_num_edit)).setText("6214830100002467");
        ((EditText) add.findViewById(R.id.add_bank_card_activity_khh)).setText("深圳分行");
        add.findViewById(R.id.add_bank_card_activity_save).performClick();
        waitFor(add::isFinishing);
        assertEquals(app().getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = last(server.rows("bank_card"));
        assertEquals(user.uid, row.get("uid"));
        // The bank picked by name is stored by its id, which is 5 for 招商银行 on this server.
        assertEquals("5", row.get("bank_id"));
        assertEquals("6214830100002467", row.get("card_no"));
        assertEquals("深圳分行", row.get("open_bank"));
        // The card list stays open under the add form and reloads after the save, showing the new
        // card masked to its last four digits.
        waitFor(() -> texts(root(cards)).contains("**** **** **** 2467"));
        assertTrue(texts(root(cards)).contains("招商银行"));
    }

    /** Checks: each empty field and a malformed card number toast their own message; nothing is sent. */
    @Test
    public void addBankCardChecksEachField() throws Exception {
        login("13810000006");
        AddBankCardActivity add = start(AddBankCardActivity.class, null);
        View save = add.findViewById(R.id.add_bank_card_activity_save);
        save.performClick();
        assertEquals(app().getString(R.string.card_name_null), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_bank_card_activity_name_edit)).setText("李四");
        save.performClick();
        assertEquals(app().getString(R.string.card_num_null), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_bank_card_activity_num_edit)).setText("12345");
        save.performClick();
        assertEquals(app().getString(R.string.bank_name_null), ShadowToast.getTextOfLatestToast());
        pickBank(add, "中国银行");
        save.performClick();
        assertEquals(app().getString(R.string.bank_type_null), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.add_bank_card_activity_bank_type_linear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        assertEquals("信用卡", ((TextView) add.findViewById(R.id.add_bank_card_activity_bank_type)).getText().toString());
        save.performClick();
        assertEquals(app().getString(R.string.khh_null), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_bank_card_activity_khh)).setText("北京分行");
        save.performClick();
        // The format check comes last, after all the emptiness checks.
        assertEquals(app().getString(R.string.card_num_error), ShadowToast.getTextOfLatestToast());
        // Pending work is run first so that any request the screen had sent would have reached the
        // server before the check.
        settle();
        assertTrue(server.rows("bank_card").stream().noneMatch(r -> "李四".equals(r.get("real_name"))));
    }

    // ---- helpers ----

    /** A user whose wallet got the price of a sale: another user buys, the order is paid, shipped and received. */
    private static UserBean sellerWhoEarned(String phone, String price) throws Exception {
        // The buyer's phone swaps the first three digits for 139: 13810000001 gives 13910000001,
        // so each seller gets a distinct buyer.
        UserBean buyer = login("139" + phone.substring(3));
        // commitOrder needs an address id, read back below from the newest address row.
        api("/Goods/addAddress", "token", buyer.token, "real_name", "买家", "phone", buyer.phone, "city", "北京市",
                "address", "东城区一号");
        String addressId = String.valueOf(last(server.rows("address")).get("id"));
        UserBean seller = login(phone);
        // One item in stock, at the given price.
        api("/Goods/addGoods", "token", seller.token, "type", "1", "price", price, "rest_no", "1", "name", "诗集",
                "imgs", "http://files.example/seed/goods.png");
        String goodsId = String.valueOf(last(server.rows("goods")).get("id"));
        String orderNo = api("/Goods/commitOrder", "token", buyer.token, "address_id", addressId,
                "goods_json", "[{\"goods_id\":\"" + goodsId + "\",\"number\":\"1\"}]")
                .getJSONObject("data").getString("order_no");
        // Marks the order as paid without a payment step; it is asserted true so that a failed
        // mark stops the setup here.
        assertTrue(server.markPaid(orderNo));
        api("/Goods/deliverGoods", "token", seller.token, "order_no", orderNo, "express", "顺丰", "express_no", "SF1");
        // Once the buyer confirms receipt, the first test expects the seller's balance to hold the
        // sale price.
        api("/Goods/confirmReceive", "token", buyer.token, "order_no", orderNo);
        return seller;
    }

    /**
     * Adds a card through the API with bank id 1 and returns the id of the newest bank_card row,
     * which is taken to be this card.
     */
    private static String addCard(UserBean user, String cardNo) throws Exception {
        api("/User/addBankCard", "token", user.token, "real_name", "王五", "card_no", cardNo, "bank_id", "1",
                "open_bank", "总行");
        return String.valueOf(last(server.rows("bank_card")).get("id"));
    }

    /** What the Mine tab does: the saved user gets the server's balance. */
    private static void refreshSavedUser(UserBean user) {
        // Copies the server's balance string into the bean and saves it, as the Mine tab refresh
        // does.
        user.money = String.valueOf(userRow(user).get("money"));
        UserInfoUtil.saveUserBean(app(), user);
    }

    private static WithdrawActivity openWithdraw() {
        MyWalletActivity wallet = start(MyWalletActivity.class, null);
        // The tx button on the wallet opens the withdraw screen.
        wallet.findViewById(R.id.my_wallet_activity_tx).performClick();
        return next(wallet, WithdrawActivity.class);
    }

    /** Opens my cards from the withdraw screen, taps the card, and hands its result back. */
    private static void pickCard(WithdrawActivity withdraw, String maskedNo) {
        withdraw.findViewById(R.id.withdraw_activity_no_bank_linear).performClick();
        // The request is peeked, not taken, so next can still start it; it is kept so the result
        // can be handed back against the same request.
        Intent request = shadowOf(withdraw).peekNextStartedActivityForResult().intent;
        MyBankCardActivity cards = next(withdraw, MyBankCardActivity.class);
        // Gives the card list a calling activity, as it would have when started for a result;
        // started by hand, it would have none.
        shadowOf(cards).setCallingActivity(withdraw.getComponentName());
        waitFor(() -> texts(root(cards)).contains(maskedNo));
        clickText(root(cards), maskedNo);
        // Tapping a card has to finish the list with a result.
        assertTrue(cards.isFinishing());
        // Robolectric does not pass results between activities started by hand, so the list's
        // result code and intent are delivered to the withdraw screen here.
        shadowOf(withdraw).receiveResult(request, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
    }

    /** Opens the bank list from the add-card form, taps the bank, and hands its result back. */
    private static void pickBank(AddBankCardActivity add, String bank) {
        add.findViewById(R.id.add_bank_card_activity_bank_name_linear).performClick();
        Intent request = shadowOf(add).peekNextStartedActivityForResult().intent;
        BankListActivity banks = next(add, BankListActivity.class);
        waitFor(() -> texts(root(banks)).contains(bank));
        clickText(root(banks), bank);
        assertTrue(banks.isFinishing());
        shadowOf(add).receiveResult(request, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        // After the result arrives, the form shows the chosen bank's name.
        assertEquals(bank, ((TextView) add.findViewById(R.id.add_bank_card_activity_bank_name)).getText().toString());
    }

    private static Map<String, Object> userRow(UserBean user) {
        // Matches the bean's uid against the row's id column; it gives null when no row matches.
        return server.rows("user").stream().filter(r -> user.uid.equals(r.get("id"))).findFirst().orElse(null);
    }

    /** Clicks the nearest clickable view that holds the text, as a tap on that row would. */
    private static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        // The text usually sits in a child view, so the loop climbs until it reaches a parent with
        // a click listener, which is the row.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Runs the work the click posted to the main looper before the caller checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

}
