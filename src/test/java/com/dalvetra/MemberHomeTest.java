/*
 * Robolectric tests drive the member home screens against a TestBackend that the @Before method
 * restarts for every test. Each test registers members, links them through referral codes and
 * makes them buy plans with post calls to the backend's api paths, then logs one in and builds and
 * clicks the real activities. Robolectric records started intents instead of launching them, so
 * the tests follow navigation by hand: they take the next started intent and build the target
 * activity from it. The helpers at the bottom set up a paying network, open the loaded home page,
 * read texts from activities and dialogs, lay out lists so their rows exist, and decode the shared
 * QR image.
 */
package com.dalvetra;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetra.activities.FragmentWrapperActivity;
import com.dalvetra.activities.MainActivity;
import com.dalvetra.activities.MyEarningActivity;
import com.dalvetra.activities.MyNetworkDetailActivity;
import com.dalvetra.fragments.ChildProfileFragment;
import com.dalvetra.fragments.MyConnectionFragment;
import com.dalvetra.utils.Prefs;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberHomeTest {

    /**
     * Replaced before every test by backend(), so each test builds its members, links and
     * purchases on its own backend.
     */
    private TestBackend backend;

    @Before
    public void backend() {
        backend = TestBackend.start();
    }

    /** Home shows the member's totals, keeps the taxes, shares the code as text or as a QR image. */
    @Test
    public void homeShowsTotalsKeepsTaxesAndSharesCodeAsTextOrQr() throws Exception {
        JSONObject ann = memberWithPayingConnection("Ann", "Bea");
        MainActivity main = home(ann);
        // The connection bought plan 102 at 199 and the member bought plan 202 at 79, so $19.90 is
        // 10 % of the connection's 199; the member's own purchase is not counted.
        assertEquals("$19.90", text(main, R.id.money));
        assertEquals("1", text(main, R.id.tv_network));
        assertEquals("1", text(main, R.id.tv_order));
        // The summary's tax settings are stored in preferences as strings, so they are compared as
        // strings and read through the activity as context.
        assertEquals("8", Prefs.getPrefInstance().getValue(main, "tax", ""));
        assertEquals("3", Prefs.getPrefInstance().getValue(main, "convenience_fees_percent", ""));
        assertEquals("1.50", Prefs.getPrefInstance().getValue(main, "convenience_fees", ""));

        main.findViewById(R.id.lyt_build_empire).performClick();
        // The share dialog shows the bare code and a link ending in ref/<code>; both are read
        // before any share so the shared text and the QR content can be compared with them.
        Dialog share = ShadowDialog.getLatestDialog();
        String code = ann.getString("referral_code"), url = text(share, R.id.txt_code);
        assertEquals(code, text(share, R.id.code));
        assertTrue(url, url.endsWith("ref/" + code));
        share.findViewById(R.id.txt_share_text).performClick();
        // The recorded start is a chooser wrapper, and the ACTION_SEND intent sits in its
        // EXTRA_INTENT extra, so it is unwrapped before its action and text are checked.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Hey, download Dalvetra for iOS or Android and enter the referral code: " + code
                + ". Then share your own referral code to earn!  " + url, send.getStringExtra(Intent.EXTRA_TEXT));

        share.findViewById(R.id.txt_share_QR).performClick();
        // Robolectric shows no permission prompt, so the test grants whatever the QR share asked
        // for and delivers the result itself; the results array holds two GRANTED entries, one for
        // each permission this request is expected to carry.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The granted result opens a second dialog holding the QR bitmap, and decoding it must
        // give back exactly the link shown in the share dialog.
        Dialog qr = ShadowDialog.getLatestDialog();
        assertEquals(url, decodeQr(qr.findViewById(R.id.img_qr_code)));
        qr.findViewById(R.id.txt_share_QR).performClick();
        Intent image = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, image.getAction());
        // The image goes out as a content URI under the app's provider authority.
        assertEquals("com.dalvetra.provider", ((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    /** The earnings tile lists the 10 % the member earned on each paid order of a connection, and the total. */
    @Test
    public void earningsTileListsEarningRowsAndTotal() throws Exception {
        // Here the connection buys plans 102 and 202, so the member earns 10 % of each: 19.90 from
        // 199 and 7.90 from 79, which add up to the 27.80 total; the member's own 202 purchase
        // adds no row.
        JSONObject ann = memberWithPayingConnection("Ann", "Bea", "202");
        MainActivity main = home(ann);
        main.findViewById(R.id.lyt_earnings).performClick();
        // The tile click only records an intent; start() checks that it targets MyEarningActivity
        // and builds that activity from it.
        MyEarningActivity earnings = start(main, MyEarningActivity.class);
        RecyclerView list = earnings.findViewById(R.id.rv_earning);
        Ui.waitFor("two earning rows", () -> list.getAdapter().getItemCount() == 2);

        assertEquals("$27.80", text(earnings, R.id.total));
        // shows() lays the list out first, because a RecyclerView has no child rows to search
        // until it has been measured and laid out.
        assertTrue(shows(list, "$19.90") && shows(list, "$7.90"));
    }

    /** The network tile lists the connections; a connection's profile shows its details, calls, mails, browses and survives a restore. */
    @Test
    public void networkTileListsConnectionsAndProfileCallsMailsAndBrowses() throws Exception {
        // The second member is linked under the first, and its about text and contact links are
        // saved straight through the backend so the profile has values to show.
        JSONObject ann = backend.register("Ann"), bea = backend.register("Bea");
        link(bea, ann);
        backend.post("api/register/about_us_update", new JSONObject().put("user_id", id(bea)).put("about_us", "I bake bread")
                .put("phone", "5550001111").put("mail_link", "bea@bakery.example").put("web_link", "bakery.example"));
        MainActivity main = home(ann);
        main.findViewById(R.id.lyt_network).performClick();
        // The controller is kept, not only the activity, so the same activity can be recreated at
        // the end of the test.
        ActivityController<FragmentWrapperActivity> controller = Robolectric.buildActivity(FragmentWrapperActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        FragmentWrapperActivity wrapper = controller.get();
        Ui.tapRow(wrapper.findViewById(R.id.rv_app), "Bea Tester");
        // The profile fragment is already in the container right after the tap, while its texts
        // arrive later, so the test waits on the name before reading the other fields.
        assertTrue(wrapper.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChildProfileFragment);
        Ui.waitFor("Bea's profile", () -> "Bea Tester".equals(text(wrapper, R.id.smartrprofile_tv1)));
        // A member with no connections of its own is at level Starter; the wallet tests show
        // Builder with one connection and Leader with three.
        assertEquals("Starter", text(wrapper, R.id.smartrprofile_tv2));
        assertEquals("5550001111 bea@bakery.example bakery.example", text(wrapper, R.id.edt_phn) + " "
                + text(wrapper, R.id.edt_mail) + " " + text(wrapper, R.id.edt_web_site));
        assertEquals("0", text(wrapper, R.id.tv_totalEmpire));
        assertEquals("I bake bread", text(wrapper, R.id.profile_below_text));

        // CALL_PHONE is granted here; the last test in this class checks the dial intent without
        // it.
        shadowOf(wrapper.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        wrapper.findViewById(R.id.edt_phn).performClick();
        assertStarted(wrapper, Intent.ACTION_DIAL, "tel:5550001111");
        wrapper.findViewById(R.id.edt_mail).performClick();
        assertStarted(wrapper, Intent.ACTION_SENDTO, "mailto:bea@bakery.example");
        wrapper.findViewById(R.id.edt_web_site).performClick();
        assertStarted(wrapper, Intent.ACTION_VIEW, "http://bakery.example");

        controller.recreate(); // the system restores the profile, e.g. after a rotation
        Ui.waitFor("the restored profile", () -> "Bea Tester".equals(text(controller.get(), R.id.smartrprofile_tv1)));
    }

    /** The wallet shows the member's level, earnings, bonus and totals; "In-app Connections" lists them. */
    @Test
    public void walletShowsLevelEarningsBonusAndOpensConnections() throws Exception {
        JSONObject ann = memberWithPayingConnection("Ann", "Bea");
        // menu() waits for the home summary and then opens the drawer entry; the wallet figures
        // come from a further request, so the test waits for a non-empty earning text.
        MainActivity main = menu(ann, "My Smartr Bnk");
        assertEquals("Smartr Wallet", text(main, R.id.tvToolbarTitle));
        Ui.waitFor("the wallet figures", () -> text(main, R.id.tv_earning).length() > 0);
        assertEquals("Current Level : Builder", text(main, R.id.tv_level));
        assertEquals("Your network is growing", text(main, R.id.tv_status));
        assertEquals("My Referral Code : " + ann.getString("referral_code"), text(main, R.id.tv_passCode));
        // The wallet texts start with a space and a "$ " prefix. The total 21.48 is the 19.90
        // earning plus the 1.58 bonus, and the locked empire earning adds nothing to it.
        assertEquals(" $ 19.90", text(main, R.id.tv_earning));
        assertEquals(" $ 1.58", text(main, R.id.tv_transation_bonus));
        assertEquals(" Locked", text(main, R.id.tv_empire_earning));
        assertEquals(" $ 21.48", text(main, R.id.tv_total_all));
        assertEquals("In-app Connections (1)", text(main, R.id.tv_connection));

        main.findViewById(R.id.tv_connection).performClick();
        // Idling the main looper runs the fragment transaction that the click posted before the
        // container is inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyConnectionFragment);
        Ui.waitFor("Bea in the list", () -> shows(main.findViewById(R.id.rv_app), "Bea Tester"));
    }

    /** A referral code entered from the menu links the member under its owner; an unknown code fails with the server's message. */
    @Test
    public void referralCodeFromMenuLinksMemberAndUnknownCodeFails() throws Exception {
        // The second member submits the first member's code and then an unknown one. Only the
        // second submission's failure is awaited, and the first is confirmed afterwards by the
        // owner's network count of 1.
        JSONObject ann = backend.register("Ann"), bea = backend.register("Bea");
        MainActivity main = menu(bea, "My Referral Code");
        EditText code = main.findViewById(R.id.ed_refcode);
        code.setText(ann.getString("referral_code"));
        main.findViewById(R.id.btn_ref_code_submit).performClick();
        code.setText("NOSUCHCODE");
        main.findViewById(R.id.btn_ref_code_submit).performClick();
        Ui.waitFor("the failure dialog", () -> Ui.dialogMessage() != null);
        assertEquals("Failed", text(ShadowDialog.getLatestDialog(), R.id.alertTitle));
        assertEquals("Invalid referral code.", Ui.dialogMessage());

        // home() logs the code's owner in and builds a new home, so the count comes from that
        // member's own summary.
        MainActivity annHome = home(ann);
        assertEquals("1", text(annHome, R.id.tv_network));
    }

    /** The network detail screen started by an intent shows its ten placeholder rows; back closes it. */
    @Test
    public void networkDetailShowsPlaceholderRowsAndBackCloses() throws Exception {
        // Built from an explicit intent with no extras; the ten rows are counted right after
        // setup, without any wait.
        MyNetworkDetailActivity detail = Robolectric.buildActivity(MyNetworkDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyNetworkDetailActivity.class)).setup().get();
        RecyclerView list = detail.findViewById(R.id.rv_network);
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(shows(list, "Name") && shows(list, "Code") && shows(list, "Earnings"));
        detail.findViewById(R.id.img_back).performClick();
        assertTrue(detail.isFinishing());
    }

    /** Rule: a member with no network, orders or earnings sees zeros (not the last member's figures), no earning rows and a no-connection notice. */
    @Test
    public void memberWithoutNetworkSeesZerosEmptyEarningsAndNoConnectionNotice() throws Exception {
        // Stale figures are planted in the shared session first, so the zero assertions below
        // prove that the new member's summary replaces them on screen.
        CurrentSession.getInstance().getUserData().setTotalEarnings("55");
        CurrentSession.getInstance().getUserData().setTotalConnections("4");
        CurrentSession.getInstance().getUserData().setTotalProducts("2");
        MainActivity main = home(backend.register("Cid"));
        assertEquals("$0.00", text(main, R.id.money));
        assertEquals("0", text(main, R.id.tv_network));
        assertEquals("0", text(main, R.id.tv_order));

        main.findViewById(R.id.lyt_earnings).performClick();
        MyEarningActivity earnings = start(main, MyEarningActivity.class);
        // With no earnings the list stays empty, so the test waits for the progress bar to leave
        // instead of waiting for a row count.
        Ui.waitFor("the earnings request", () -> earnings.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        assertEquals(0, ((RecyclerView) earnings.findViewById(R.id.rv_earning)).getAdapter().getItemCount());
        assertEquals("$0.00", text(earnings, R.id.total));

        main.findViewById(R.id.lyt_network).performClick();
        start(main, FragmentWrapperActivity.class);
        // With no connections, the wrapper shows a toast in place of a list.
        Ui.waitFor("the no-connection notice", () -> "No connection found".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Rule: the wallet's empire earning reads "Locked" below three connections and is an amount from three on. */
    @Test
    public void walletEmpireEarningIsLockedBelowThreeConnectionsAndAnAmountFromThree() throws Exception {
        // Two links keep the member below three connections, so the empire figure stays Locked.
        JSONObject ann = backend.register("Ann");
        link(backend.register("Bea"), ann);
        link(backend.register("Cid"), ann);
        MainActivity locked = menu(ann, "My Smartr Bnk");
        Ui.waitFor("the wallet figures", () -> text(locked, R.id.tv_earning).length() > 0);
        assertEquals(" Locked", text(locked, R.id.tv_empire_earning));

        // A third link unlocks it. The amount is 0.00 because none of these connections bought
        // anything, and the level moves to Leader.
        link(backend.register("Dee"), ann);
        MainActivity unlocked = menu(ann, "My Smartr Bnk");
        Ui.waitFor("the wallet figures", () -> text(unlocked, R.id.tv_earning).length() > 0);
        assertEquals(" $ 0.00", text(unlocked, R.id.tv_empire_earning));
        assertEquals("Current Level : Leader", text(unlocked, R.id.tv_level));
        assertEquals("In-app Connections (3)", text(unlocked, R.id.tv_connection));
    }

    /** Rule: a connection's profile dials without CALL_PHONE, which the dialer does not need, and empty mail / web do nothing. */
    @Test
    public void connectionProfileDialsWithoutCallPermissionAndIgnoresEmptyMailAndWeb() throws Exception {
        JSONObject ann = backend.register("Ann"), bea = backend.register("Bea");
        link(bea, ann);
        MainActivity main = home(ann);
        main.findViewById(R.id.lyt_network).performClick();
        FragmentWrapperActivity wrapper = start(main, FragmentWrapperActivity.class);
        Ui.tapRow(wrapper.findViewById(R.id.rv_app), "Bea Tester");
        Ui.waitFor("Bea's profile", () -> "Bea Tester".equals(text(wrapper, R.id.smartrprofile_tv1)));
        while (shadowOf(wrapper).getNextStartedActivity() != null) {
            // drops the screens started before the profile (login, home, connections)
        }

        wrapper.findViewById(R.id.edt_mail).performClick();
        wrapper.findViewById(R.id.edt_web_site).performClick();
        // With the queue drained, null proves that neither the empty mail field nor the empty web
        // field started anything.
        assertNull(shadowOf(wrapper).getNextStartedActivity());
        wrapper.findViewById(R.id.edt_phn).performClick();
        // Only the phone is set, from the registration data, and no permission was granted in this
        // test, yet ACTION_DIAL still starts.
        assertStarted(wrapper, Intent.ACTION_DIAL, "tel:5551234567");
    }

    // ---- setup and reading helpers ----

    /** A member whose connection paid for plan 102 (199) and the given plans, and who bought plan 202 (79) itself. */
    private JSONObject memberWithPayingConnection(String name, String connection, String... morePlans) throws Exception {
        // A static flag on the backend class, set before the purchases this helper makes.
        TestBackend.paid = true;
        JSONObject member = backend.register(name), child = backend.register(connection);
        link(child, member);
        // List.of gives an immutable list, so it is copied into an ArrayList before the extra
        // plans are appended; the plan 102 purchase always comes first.
        List<String> plans = new ArrayList<>(List.of("102"));
        plans.addAll(List.of(morePlans));
        buy(child, plans);
        buy(member, List.of("202"));
        return member;
    }

    private void link(JSONObject child, JSONObject parent) throws Exception {
        // Posts the child's id with the parent's referral code to the genealogy insert, which puts
        // the child in the parent's network.
        backend.post("api/Refferel/genealogy_structure_table_insert", new JSONObject().put("user_id", id(child))
                .put("referal_code", parent.getString("referral_code")));
    }

    private void buy(JSONObject user, List<String> plans) throws Exception {
        // Keeps one cart per plan and one quantity "1" per cart, in the same order. For plans 102
        // and 202 the payment sends cart_id "c1,c2" and quantity "1,1", where c1 and c2 are the
        // returned cart ids.
        List<String> carts = new ArrayList<>(), quantities = new ArrayList<>();
        for (String plan : plans) {
            carts.add(backend.post("api/Subscription/add_cart", new JSONObject().put("user_id", id(user)).put("p_id", plan)
                    .put("cart_recurring", "0")).getJSONObject("data").getString("cart_id"));
            quantities.add("1");
        }
        JSONObject paid = backend.post("api/Authorized/create_single", new JSONObject().put("user_id", id(user))
                .put("cart_id", String.join(",", carts)).put("quantity", String.join(",", quantities)));
        // The whole response is the assertion message, so a refused payment shows the backend's
        // reply.
        assertEquals(paid.toString(), "1", paid.getString("status"));
    }

    private static String id(JSONObject user) throws Exception {
        return user.getString("regi_id");
    }

    /** The member's home page once its summary has loaded. */
    private static MainActivity home(JSONObject user) throws Exception {
        // The user is logged in before the activity is built, so MainActivity opens on this
        // member's home.
        TestBackend.logIn(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The progress bar belongs to the fragment that setup put in the container. Once it is no
        // longer visible, the summary request has finished and its figures are on screen.
        View progress = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.progress_bar);
        Ui.waitFor("the member's summary", () -> progress.getVisibility() != View.VISIBLE);
        return main;
    }

    private static MainActivity menu(JSONObject user, String entry) throws Exception {
        MainActivity main = home(user);
        Ui.openMenu(main, entry);
        return main;
    }

    private static <T extends Activity> T start(Activity from, Class<T> type) {
        // Takes the oldest recorded start and fails if it targets another class, so calls must
        // follow the order in which screens were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void assertStarted(Activity activity, String action, String data) {
        // Consumes the next recorded start, so back-to-back calls check back-to-back intents.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    /** Whether a row of the laid-out list shows exactly this text. */
    private static boolean shows(RecyclerView list, String text) {
        // Fixed 480 x 4000 px bounds give the list room for many rows; a row that would fall below
        // that height is not created and so is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Ui.contains(list.getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String decodeQr(ImageView view) throws Exception {
        // The drawable must be a BitmapDrawable. Its pixels are copied row by row as ARGB ints,
        // the form RGBLuminanceSource takes.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer turns the luminance into black and white for QRCodeReader, which throws
        // if it finds no QR code, and that fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
