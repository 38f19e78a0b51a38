/*
 * Robolectric tests drive the shop app end to end against a TestBackend that is started before
 * every test, checking the text that rows, dialogs and toasts show. Each test first calls home,
 * which registers and logs in a member and builds MainActivity into the fields user and main; the
 * other helpers read those fields, so home must come first. Cart rows are mostly put at the
 * backend directly with addCart, and the UI is then opened on them. Backend answers arrive on
 * request threads, so lookups poll with Ui.waitFor, and lists are measured and laid out by hand so
 * that a RecyclerView creates its child rows.
 */
package com.dalvetra;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvetra.activities.FragmentWrapperActivity;
import com.dalvetra.activities.MainActivity;
import com.dalvetra.activities.ProductDetailActivity;
import com.dalvetra.fragments.CelebrityFragment;
import com.dalvetra.fragments.ConsultingFragment;
import com.dalvetra.fragments.CustomFragment;
import com.dalvetra.fragments.ListFragment;
import com.dalvetra.fragments.MarketingFragment;
import com.dalvetra.fragments.MonthlyCartItemFragment;
import com.dalvetra.fragments.ProductListFragment;
import com.dalvetra.fragments.PublishFragment;
import com.dalvetra.fragments.SingleCartItemFragment;
import com.dalvetra.model.ShopNowTypeData;
import com.dalvetra.utils.Prefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric so that views, the main Looper, toasts and dialogs work inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {

    /**
     * The exact message the payment tests expect when a charge is refused, which happens in each
     * test that pays without setting TestBackend.paid; it is compared with equals, so any change
     * in wording fails them.
     */
    private static final String DECLINED = "Payment declined: the billing service is a stand-in and charged nothing.";
    private TestBackend backend;
    /**
     * The registered member's JSON; addCart and the direct order posts read its regi_id.
     */
    private JSONObject user;
    /**
     * Built by home; every view lookup in the tests and helpers goes through it.
     */
    private MainActivity main;

    /**
     * Starts the backend before every test, so home can register a member on it.
     */
    @Before
    public void backend() {
        backend = TestBackend.start();
    }

    /** Shop Now's tabs, a category's plans, a plan's detail and its Add To Cart; reopening the shop starts no more request threads. */
    @Test
    public void shopShowsCategoriesPlansAndPutsAPlanInTheCart() throws Exception {
        home("Sam");
        openShop();
        // Counts the Volley dispatcher threads after the first visit; two more visits must leave
        // the count unchanged, so reopening the shop must not start another request queue.
        long threads = volleyThreads();
        openShop();
        openShop();
        assertEquals(threads, volleyThreads());
        TabLayout tabs = openShop();
        // Tab 5 being Custom is what the custom-amount tests rely on when they select index 5.
        assertEquals(6, tabs.getTabCount());
        assertEquals("Website", tabs.getTabAt(0).getText().toString());
        assertEquals("Custom", tabs.getTabAt(5).getText().toString());

        RecyclerView plans = visible(R.id.rv_app);
        View setup = row(plans, "Website Setup");
        assertTrue(Ui.contains(setup, "$199.00"));
        View starter = row(plans, "Starter Website");
        assertTrue(Ui.contains(starter, "$49.99") && Ui.contains(starter, "Five pages, hosted"));
        // Rebinds the Starter Website row's holder at the Website Setup position; tv_sell_upto
        // must come out empty, so binding must overwrite what the earlier plan left in a reused
        // row.
        plans.getAdapter().bindViewHolder(plans.getChildViewHolder(starter), plans.getChildAdapterPosition(setup)); // the row reused
        assertEquals("", text(starter.findViewById(R.id.tv_sell_upto)));
        Ui.tapRow(plans, "Website Setup");

        // The tap on the row started ProductDetailActivity; its intent is taken from the shadow so
        // the activity is built with what the list put in it.
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Website Setup", text(detail.findViewById(R.id.tv_name)));
        assertEquals("$199.00", text(detail.findViewById(R.id.tv_price)));
        assertEquals("One-time design and setup of your website with your logo and colours.", text(detail.findViewById(R.id.tv_detail)));
        detail.findViewById(R.id.btn_add_cart).performClick();
        // Adding goes through the backend, so the toast is awaited rather than asserted at once.
        Ui.waitFor("the toast", () -> "Added To Cart.".equals(ShadowToast.getTextOfLatestToast()));

        menu("My Cart");
        row(visible(R.id.rv_my_cart), "Website Setup");
    }

    /** A custom amount with a reference and the Monthly payment type lands in the monthly cart. */
    @Test
    public void customPlanGoesToTheCartOfItsPaymentType() throws Exception {
        home("Cody");
        TabLayout tabs = openShop();
        tabs.getTabAt(5).select();
        TextView description = visible(R.id.tv_desc);
        // The description arrives from the backend, so typing waits until the custom product has
        // loaded.
        Ui.waitFor("the custom product", () -> text(description).startsWith("Pay any amount"));
        // Typed as cents, "2500" becomes $25.00, which the Info dialog confirms below.
        typeAmount("2500");
        ((EditText) main.findViewById(R.id.edt_bus_number)).setText("REF-77");
        choose(main.findViewById(R.id.spn_choice), "Monthly");
        main.findViewById(R.id.tv_buyNow).performClick();
        Ui.waitFor("the toast", () -> "Added To Cart.".equals(ShadowToast.getTextOfLatestToast()));

        // Monthly was chosen, so the row is looked for in the monthly cart rather than the
        // one-time cart.
        host(new MonthlyCartItemFragment());
        row(visible(R.id.rv_my_cart), "Custom").findViewById(R.id.btn_Info).performClick();
        assertEquals("$25.00", dialogText(R.id.base_price_text));
    }

    /** The one-time cart from the toolbar icon: quantities, fees, delete, and a declined payment. */
    @Test
    public void oneTimeCartChangesQuantityDeletesAndKeepsRowsWhenPaymentIsDeclined() throws Exception {
        home("Cara");
        // Recurring "0" puts both rows (Website Setup and Flyer Pack) into the one-time cart that
        // the toolbar icon opens.
        addCart("102", "0");
        addCart("202", "0");
        main.findViewById(R.id.iv_cart).performClick();
        RecyclerView cart = visible(R.id.rv_my_cart);
        assertEquals("1", text(row(cart, "Flyer Pack").findViewById(R.id.tv_quantity)));
        row(cart, "Flyer Pack").findViewById(R.id.btn_plus).performClick();
        assertEquals("2", text(row(cart, "Flyer Pack").findViewById(R.id.tv_quantity)));
        // The expected values fit 8% tax, then 3% on the taxed sum, then a $1.50 flat fee once per
        // row: 2 × 79.00 = 158.00, plus 12.64 tax gives 170.64, 3% adds 5.12 and the flat fee
        // 1.50, so 177.26.
        assertEquals("177.26", text(row(cart, "Flyer Pack").findViewById(R.id.tv_price)));
        row(cart, "Flyer Pack").findViewById(R.id.btn_less).performClick();
        assertEquals("1", text(row(cart, "Flyer Pack").findViewById(R.id.tv_quantity)));

        row(cart, "Website Setup").findViewById(R.id.btn_Info).performClick();
        assertEquals("$199.00", dialogText(R.id.base_price_text));
        // Traced the same way: 199.00 + 15.92 = 214.92, plus 6.45 and 1.50 gives 222.87.
        assertEquals("$222.87", dialogText(R.id.totle_fee));
        row(cart, "Flyer Pack").findViewById(R.id.btn_del).performClick();
        // The first dialog only asks; the backend's answer opens a second dialog, which is
        // dismissed with another positive press.
        assertEquals("Are you sure you want to remove item?", Ui.dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        Ui.waitFor("the removal", () -> "Item removed from cart.".equals(Ui.dialogMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        row(cart, "Website Setup");
        // Only the undeleted row remains, so the total that Pay Now carries below is that row's
        // $222.87.
        assertEquals(1, cart.getAdapter().getItemCount());

        main.findViewById(R.id.total_pay).performClick();
        payWithCard("$222.87");
        Ui.waitFor("the answer", () -> DECLINED.equals(Ui.dialogMessage()));
        assertEquals("Failed", dialogText(R.id.alertTitle));
        // After a decline the cart is reopened from the menu to show that its rows were kept.
        menu("My Cart");
        row(visible(R.id.rv_my_cart), "Website Setup");
    }

    /** Monthly cart rows each pay on their own and can be deleted, also two at once. */
    @Test
    public void monthlyCartRowPaysAloneAndIsDeleted() throws Exception {
        home("Mona");
        // Recurring "1" puts Social Media Boost, Starter Website and Business Consulting into the
        // monthly cart.
        addCart("201", "1");
        addCart("101", "1");
        addCart("1401", "1");
        host(new MonthlyCartItemFragment());
        RecyclerView cart = visible(R.id.rv_my_cart);
        row(cart, "Social Media Boost").findViewById(R.id.btn_del).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Ui.waitFor("the removal", () -> "Item removed from cart.".equals(Ui.dialogMessage()));
        // Keeps the first "removed" dialog open and unanswered while the second delete is
        // confirmed.
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        row(cart, "Starter Website").findViewById(R.id.btn_del).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Answering the older dialog after the second confirmation checks that its dismissal does
        // not disturb the pending second removal.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the first row goes before the second answer
        // The newer dialog must differ from the first one, so the wait cannot be satisfied by the
        // first answer's dialog.
        Ui.waitFor("the second removal", () -> ShadowDialog.getLatestDialog() != first && "Item removed from cart.".equals(Ui.dialogMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        // Both deletions took effect, leaving only Business Consulting.
        assertEquals(1, cart.getAdapter().getItemCount());

        View consulting = row(cart, "Business Consulting");
        assertEquals(View.VISIBLE, consulting.findViewById(R.id.btn_pay).getVisibility());
        consulting.findViewById(R.id.btn_pay).performClick();
        // A single monthly row pays its own total: 59.99 + 4.80 tax = 64.79, plus 1.94 and 1.50 in
        // fees gives 68.23.
        payWithCard("$68.23");
        Ui.waitFor("the answer", () -> DECLINED.equals(Ui.dialogMessage()));
    }

    /** A paid cart becomes orders; a subscription can be cancelled; refund inquiry; other entries. */
    @Test
    public void paidCartBecomesOrdersWithCancelAndRefundInquiry() throws Exception {
        home("Otto");
        menu("My Orders");
        // With no orders yet the list answers with a toast instead of rows.
        Ui.waitFor("the empty answer", () -> "No Previous Orders.".equals(ShadowToast.getTextOfLatestToast()));
        // Static, so it stays set for every payment this test makes after this line.
        TestBackend.paid = true;
        // Records a paid subscription order for a Social Media Boost cart row directly at the
        // backend, so the orders list holds both kinds of order.
        backend.post("api/Authorized/create", new JSONObject().put("user_id", user.getString("regi_id"))
                .put("cart_id", addCart("201", "1")).put("quantity", "1").put("amount", "33.18"));
        addCart("1301", "0");
        menu("My Cart");
        row(visible(R.id.rv_my_cart), "Celebrity Shout-out");
        main.findViewById(R.id.total_pay).performClick();
        // Only Celebrity Shout-out is in the one-time cart: 99.00 + 7.92 = 106.92, plus 3.21 and
        // 1.50 gives 111.63.
        payWithCard("$111.63");
        Ui.waitFor("the payment", () -> "Payment successful.".equals(Ui.dialogMessage()));
        menu("My Cart");
        // A successful payment empties the one-time cart.
        assertEquals(0, rows(visible(R.id.rv_my_cart)));

        menu("My Orders");
        RecyclerView orders = visible(R.id.rv_app);
        View shout = row(orders, "Celebrity Shout-out");
        // Orders show the amount with a space after "$" and the order's date as ISO text.
        assertTrue(Ui.contains(shout, "$ 111.63") && Ui.contains(shout, LocalDate.now().toString()));
        // A one-time order offers no cancel button.
        assertEquals(View.GONE, shout.findViewById(R.id.btn_cancle_order).getVisibility());
        int boost = orders.getChildAdapterPosition(row(orders, "Social Media Boost"));
        // Rebinding the Shout-out row's holder at the subscription's position must make the cancel
        // button visible again, so binding sets the visibility both ways.
        orders.getAdapter().bindViewHolder(orders.getChildViewHolder(shout), boost); // the row reused
        assertEquals(View.VISIBLE, shout.findViewById(R.id.btn_cancle_order).getVisibility());
        row(orders, "Social Media Boost").findViewById(R.id.btn_cancle_order).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Ui.waitFor("the cancellation", () -> "your Subscription plan has been succesfully canceld..".equals(Ui.dialogMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        // Cancelling removes the subscription from the list, leaving the paid one-time order.
        assertEquals(1, orders.getAdapter().getItemCount());
        main.findViewById(R.id.btn_refund_request).performClick();
        assertEquals("Please give a brief explanation of your request or inquiry", Ui.dialogMessage());

        // Settings and Today's Deals reach the same orders list, the latter through
        // FragmentWrapperActivity.
        menu("Settings");
        visible(R.id.btn_myOrder).performClick();
        row(visible(R.id.rv_app), "Celebrity Shout-out");
        assertEquals(1, rows(visible(R.id.rv_app)));
        menu("Today's Deals");
        visible(R.id.lyt_order).performClick();
        FragmentWrapperActivity wrapper = Robolectric.buildActivity(FragmentWrapperActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        row(wrapper.findViewById(R.id.rv_app), "Celebrity Shout-out");
    }

    /** Each fixed-category list shows its own category's plans. */
    @Test
    public void fixedCategoryListsShowTheirPlans() throws Exception {
        home("Fay");
        // Empties the session's cached plans so that each list below must fetch its category from
        // the backend.
        for (List<ShopNowTypeData> cached : CurrentSession.getInstance().getProductList()) {
            cached.clear();
        }
        // Each entry holds a fragment, one plan name, that plan's price and the number of rows the
        // list must show.
        Object[][] lists = {{new ListFragment(), "Starter Website", "$49.99", 2}, {new MarketingFragment(), "Flyer Pack", "$79.00", 2},
                {new PublishFragment(), "eBook Publishing", "$149.00", 1}, {new CelebrityFragment(), "Celebrity Shout-out", "$99.00", 1},
                {new ConsultingFragment(), "Business Consulting", "$59.99", 1}};
        for (Object[] list : lists) {
            host((Fragment) list[0]);
            RecyclerView plans = visible(R.id.rv_app);
            assertTrue(list[1] + " price", Ui.contains(row(plans, (String) list[1]), (String) list[2]));
            // The expected count is a boxed Integer and getItemCount is boxed on the call, so
            // assertEquals compares the two with equals.
            assertEquals(list[0] + " rows", list[3], plans.getAdapter().getItemCount());
        }
    }

    /** Rule: each shop tab caches its own category's plans once, and first shows its own cached plans. */
    @Test
    public void shopTabsCacheTheirOwnPlans() throws Exception {
        home("Kit");
        // The same list objects the tabs fill, so the sizes read below reflect what the tabs
        // cached.
        List<ArrayList<ShopNowTypeData>> cached = CurrentSession.getInstance().getProductList();
        for (List<ShopNowTypeData> slot : cached) {
            slot.clear();
        }
        for (int visit = 0; visit < 2; visit++) {
            openShop();
            // The pager makes the selected page and its neighbour, so two lists are expected.
            Ui.waitFor("the first two tabs", () -> tabLists().size() == 2);
            for (ProductListFragment tab : tabLists()) {
                // A hidden progress bar means that tab has finished loading its plans.
                Ui.waitFor("a tab's plans", () -> tab.getView().findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
            }
        }
        // After two visits each filled slot still holds two plans, so a repeated visit does not
        // add them again.
        assertEquals(2, cached.get(1).size());
        assertEquals(2, cached.get(3).size());
        assertEquals("Social Media Boost", cached.get(3).get(0).getSub_name());

        // A fresh list for category "1", made after the cache is filled, must show only its own
        // plans and none from another slot.
        ProductListFragment website = new ProductListFragment();
        Bundle args = new Bundle();
        args.putString("category_id", "1");
        website.setArguments(args);
        host(website);
        RecyclerView plans = website.getView().findViewById(R.id.rv_app);
        plans.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        plans.layout(0, 0, 480, 4000);
        assertTrue(Ui.contains(plans, "Starter Website"));
        assertFalse(Ui.contains(plans, "Social Media Boost"));
    }

    /** Rule: a one-time cart longer than the screen totals every row, and again after a quantity change. */
    @Test
    public void longCartTotalsEveryRow() throws Exception {
        home("Lou");
        // Six one-time rows of Website Setup, more than a 400-pixel-high container shows at once.
        for (int i = 0; i < 6; i++) {
            addCart("102", "0");
        }
        menu("My Cart");
        View container = main.findViewById(R.id.container);
        container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 480, 400);
        // 6 × 222.87 = 1,337.22, so the total counts rows that are not laid out as well as those
        // that are.
        Ui.waitFor("the total", () -> "1,337.22".equals(text(main.findViewById(R.id.amount))));
        row(visible(R.id.rv_my_cart), "Website Setup").findViewById(R.id.btn_plus).performClick();
        container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 480, 400);
        // The row with quantity 2 is 398.00 + 31.84 = 429.84, plus 12.90 and 1.50 gives 444.24;
        // the five others add 1,114.35, so 1,558.59.
        assertEquals("1,558.59", text(main.findViewById(R.id.amount)));
    }

    /** Rule: the Custom tab's product, or a fixed-category list, that cannot be loaded, as with no network, says so. */
    @Test
    public void customProductThatFailsToLoadSaysSo() throws Exception {
        home("Nell");
        CustomFragment custom = new CustomFragment();
        Bundle args = new Bundle();
        // Category "6" is the one the shop's Custom tab uses.
        args.putString("category_id", "6");
        custom.setArguments(args);
        // The block runs while the backend cannot be reached.
        backend.offline(() -> {
            host(custom);
            Ui.waitFor("the failure", () -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
            // Cleared so the second wait cannot be met by the custom fragment's toast.
            ShadowToast.reset();
            host(new ConsultingFragment());
            Ui.waitFor("the list's failure", () -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    /** Rule: a total adds tax, then the percentage fee on that, then the flat fee, in cents, in carts, orders and payment. */
    @Test
    public void feeInclusiveTotalsRoundLikeTheBreakdown() throws Exception {
        home("Tia");
        TestBackend.paid = true;
        // Records a paid eBook Publishing order of 10.00 directly, then clears paid so later
        // payments are declined again.
        backend.post("api/Authorized/create_single", new JSONObject().put("user_id", user.getString("regi_id"))
                .put("cart_id", addCart("301", "10.00", "0")).put("quantity", "1").put("amount", "12.62"));
        TestBackend.paid = false;
        addCart("102", "10.00", "0");
        addCart("601", "1.00", "1");

        menu("My Cart");
        View row = row(visible(R.id.rv_my_cart), "Website Setup");
        assertEquals("12.62", text(row.findViewById(R.id.tv_price)));
        assertEquals("12.62", text(main.findViewById(R.id.amount)));
        row.findViewById(R.id.btn_Info).performClick();
        // 10.00 + 0.80 tax = 10.80; 3% of that is 0.324 and with the 1.50 flat fee becomes 1.82;
        // 10.80 + 1.82 = 12.62, which equals the sum of the rounded parts.
        assertEquals("$10.00 $0.80 $1.82 $12.62", dialogText(R.id.base_price_text) + " " + dialogText(R.id.tax_price)
                + " " + dialogText(R.id.convenience_fee_price) + " " + dialogText(R.id.totle_fee));
        menu("My Orders");
        assertTrue(Ui.contains(row(visible(R.id.rv_app), "eBook Publishing"), "$ 12.62"));
        host(new MonthlyCartItemFragment());
        row = row(visible(R.id.rv_my_cart), "Custom");
        // 1.00 + 0.08 = 1.08; 0.0324 + 1.50 rounds to 1.53; 1.08 + 1.53 = 2.61.
        assertEquals("2.61", text(row.findViewById(R.id.tv_price)));
        row.findViewById(R.id.btn_pay).performClick();
        assertEquals("$2.61", text(visible(R.id.tv_amount)));
    }

    /** Rule: + and - keep a cart row's quantity within 1..100, in both carts. */
    @Test
    public void quantityStaysBetweenOneAndHundred() throws Exception {
        home("Quin");
        addCart("102", "10.00", "0");
        addCart("201", "10.00", "1");
        menu("My Cart");
        RecyclerView single = visible(R.id.rv_my_cart);
        // Minus at quantity 1 leaves it at 1.
        assertEquals("1", tap(single, "Website Setup", R.id.btn_less, 1));
        // A hundred taps from 1 would reach 101; the quantity stops at 100.
        assertEquals("100", tap(single, "Website Setup", R.id.btn_plus, 100));
        // 100 × 10.00 = 1,000.00 + 80.00 tax = 1,080.00, plus 32.40 and 1.50 gives 1,113.90.
        assertEquals("1,113.90", text(row(single, "Website Setup").findViewById(R.id.tv_price)));
        host(new MonthlyCartItemFragment());
        RecyclerView monthly = visible(R.id.rv_my_cart);
        assertEquals("1", tap(monthly, "Social Media Boost", R.id.btn_less, 1));
        assertEquals("100", tap(monthly, "Social Media Boost", R.id.btn_plus, 100));
    }

    /** Rule: the custom amount is typed as cents behind "$" and only 0.99..29999.99 goes to the cart. */
    @Test
    public void customAmountIsTypedAsDollarsAndRefusedOutOfRange() throws Exception {
        home("Ruth");
        openShop().getTabAt(5).select();
        EditText amount = visible(R.id.edt_amount);
        typeAmount("25");
        // Digits fill the amount from the cents side, so "25" shows as $0.25.
        assertEquals("$0.25", text(amount));
        ((EditText) main.findViewById(R.id.edt_bus_number)).setText("REF-1");
        choose(main.findViewById(R.id.spn_choice), "One Time");
        // Both values lie just outside 0.99..29999.99; each must set the field's error instead of
        // adding to the cart.
        for (String refused : new String[] {"$0.98", "$30000.00"}) {
            amount.setText(refused);
            main.findViewById(R.id.tv_buyNow).performClick();
            assertEquals("minimum amount should be $ 0.99 and maximum amount should be $ 29999.99.", String.valueOf(amount.getError()));
        }
        // Idling first lets any pending request finish, so the missing toast shows that nothing
        // was added.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        amount.setText("$0.99");
        main.findViewById(R.id.tv_buyNow).performClick();
        Ui.waitFor("the toast", () -> "Added To Cart.".equals(ShadowToast.getTextOfLatestToast()));
        menu("My Cart");
        row(visible(R.id.rv_my_cart), "Custom");
        // Only the $0.99 row reached the cart.
        assertEquals(1, rows(visible(R.id.rv_my_cart)));
    }

    /** Rule: deleting the last one-time row leaves a zero total, which Pay Now does not pay. */
    @Test
    public void emptiedCartShowsZeroTotalAndDoesNotPay() throws Exception {
        home("Ivy");
        addCart("301", "0");
        menu("My Cart");
        row(visible(R.id.rv_my_cart), "eBook Publishing").findViewById(R.id.btn_del).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Ui.waitFor("the removal", () -> "Item removed from cart.".equals(Ui.dialogMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0.00", text(main.findViewById(R.id.amount)));
        main.findViewById(R.id.total_pay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pay Now with a zero total leaves the cart fragment in the container instead of opening
        // the payment page.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SingleCartItemFragment);
    }

    /** Rule: Pay needs a 13-19 digit card number and an expiry month and year before it asks the backend. */
    @Test
    public void paymentRefusesBadCardDetails() throws Exception {
        home("Penn");
        addCart("202", "0");
        menu("My Cart");
        row(visible(R.id.rv_my_cart), "Flyer Pack");
        main.findViewById(R.id.total_pay).performClick();
        EditText card = visible(R.id.edt_cardnum);
        // Twelve and twenty digits, one below and one above the accepted 13..19.
        for (String number : new String[] {"411111111111", "41111111111111111111"}) {
            card.setText(number);
            main.findViewById(R.id.btn_pay).performClick();
            assertEquals("Please enter valid card number.", String.valueOf(card.getError()));
        }
        // Thirteen digits pass the number check, so the next refusal comes from the expiry, which
        // still lacks a year.
        card.setText("4111111111111");
        ((Spinner) main.findViewById(R.id.spn_month)).setSelection(3);
        main.findViewById(R.id.btn_pay).performClick();
        assertEquals("Please select expiry month and year.", ShadowToast.getTextOfLatestToast());
        ((Spinner) main.findViewById(R.id.spn_year)).setSelection(2);
        main.findViewById(R.id.btn_pay).performClick();
        // With every field valid the request reaches the backend, which declines it.
        Ui.waitFor("the answer", () -> DECLINED.equals(Ui.dialogMessage()));
    }

    // ---- helpers ----

    /** A new member's home page, once the dashboard has put the backend's taxes into Prefs. */
    private void home(String name) throws Exception {
        // Registers and logs in first, since MainActivity reads the logged-in member as it starts.
        user = backend.register(name);
        TestBackend.logIn(user);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fee-inclusive totals depend on the tax values in Prefs, so nothing proceeds until
        // the dashboard has stored them.
        Ui.waitFor("the taxes", () -> !Prefs.getPrefInstance().getValue(main, "tax", "").isEmpty());
    }

    private void menu(String entry) throws InterruptedException {
        Ui.openMenu(main, entry);
    }

    private TabLayout openShop() throws InterruptedException {
        menu("Shop Now");
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Categories come from the backend; more than five tabs means all six are present.
        Ui.waitFor("the category tabs", () -> tabs.getTabCount() > 5);
        return tabs;
    }

    /** Puts a cart row for the member at the backend (setup); "" amount = the plan's price. */
    private String addCart(String planId, String amount, String recurring) throws Exception {
        // Returns the new row's cart_id from the answer's "data", which the order posts use to tie
        // an order to that row.
        return backend.post("api/Subscription/add_cart", new JSONObject().put("user_id", user.getString("regi_id"))
                .put("p_id", planId).put("amount", amount).put("cart_recurring", recurring)).getJSONObject("data").getString("cart_id");
    }

    /**
     * The tests pass recurring "0" for the one-time cart and "1" for the monthly cart.
     */
    private String addCart(String planId, String recurring) throws Exception {
        return addCart(planId, "", recurring);
    }

    /** Types digits one by one into the custom amount, as a keyboard would. */
    private void typeAmount(String digits) {
        EditText amount = main.findViewById(R.id.edt_amount);
        for (char digit : digits.toCharArray()) {
            // Appending one character at a time makes each digit a separate text change, unlike
            // one setText of the whole string.
            amount.append(String.valueOf(digit));
        }
    }

    private void choose(Spinner spinner, String entry) {
        // Selects the last matching entry; with no match the selection is left as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
            }
        }
        // A Spinner reports its selection only after it has been laid out, and idling the Looper
        // delivers that callback before the caller continues.
        spinner.measure(0, 0);
        spinner.layout(0, 0, 480, 48);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the PaymentFragment the cart opened: checks the amount, enters a valid card and pays. */
    private void payWithCard(String amount) throws InterruptedException {
        // The page's amount must match the cart total before paying, which checks what the cart
        // passed on.
        assertEquals(amount, text(visible(R.id.tv_amount)));
        ((EditText) main.findViewById(R.id.edt_cardnum)).setText("4111111111111111");
        ((Spinner) main.findViewById(R.id.spn_month)).setSelection(1);
        ((Spinner) main.findViewById(R.id.spn_year)).setSelection(2);
        // Sixteen digits and positions 1 and 2 in the month and year spinners pass the checks that
        // paymentRefusesBadCardDetails exercises.
        main.findViewById(R.id.btn_pay).performClick();
    }

    /** Taps a row's button the given times (re-finding it after each rebind); returns the quantity shown. */
    private static String tap(RecyclerView list, String name, int button, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            // Each click can rebind the rows, so the row is found again before every tap.
            row(list, name).findViewById(button).performClick();
        }
        return text(row(list, name).findViewById(R.id.tv_quantity));
    }

    /** The running Volley request threads. */
    private static long volleyThreads() {
        // Counts live threads that are Volley NetworkDispatcher instances; each started request
        // queue adds its own.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    /** The category lists that the shop's pager has made so far. */
    private List<ProductListFragment> tabLists() {
        List<ProductListFragment> lists = new ArrayList<>();
        // The shop fragment in the container holds its pages in its child fragment manager; only
        // pages with a view count as made.
        for (Fragment tab : main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments()) {
            if (tab instanceof ProductListFragment && tab.getView() != null) {
                lists.add((ProductListFragment) tab);
            }
        }
        return lists;
    }

    /** The number of rows once the list has loaded. */
    private static int rows(RecyclerView list) throws InterruptedException {
        // The adapter is set once the list's data has arrived, so counting earlier would fail with
        // a null adapter.
        Ui.waitFor("the list", () -> list.getAdapter() != null);
        return list.getAdapter().getItemCount();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the work that the click posted, such as the request or the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogText(int id) {
        // Reads from the most recently shown dialog, so it must be called before another dialog
        // opens.
        return text(ShadowDialog.getLatestDialog().findViewById(id));
    }

    private void host(Fragment fragment) {
        // commitNow attaches the fragment at once, so its views can be looked up on the next line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    /** The shown view with this id inside the container (pages of a pager hold several). */
    private <T extends View> T visible(int id) throws InterruptedException {
        View container = main.findViewById(R.id.container);
        // A 4000-pixel height gives room for every row, so lists lay out all of their children.
        container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 480, 4000);
        Ui.waitFor("view " + id, () -> container.findViewById(id) != null);
        return container.findViewById(id);
    }

    /** The row of a list that shows this text, after the list has laid out its rows. */
    private static View row(RecyclerView list, String text) throws InterruptedException {
        // A one-element array lets the polling lambda hand its result out, since the lambda may
        // only capture effectively final variables.
        View[] found = new View[1];
        Ui.waitFor("a row \"" + text + "\"", () -> {
            // Measuring and laying out on every poll lets rows that arrive after an earlier try be
            // created and searched.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            // Stops at the first row whose views contain the text.
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                if (Ui.contains(list.getChildAt(i), text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(View view) {
        // The id must belong to a TextView or one of its subclasses, otherwise the cast throws.
        return ((TextView) view).getText().toString();
    }
}
