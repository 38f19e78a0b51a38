/*
 * Robolectric tests cover the pages and forms reached from the member home: profile edit and
 * photo, TV, FAQs, About, Contact, Settings with its password and card forms, inbox, the
 * small-business subscribe form and the PDF pages. Each test registers a member on a TestBackend
 * that is restarted before it and builds MainActivity. It then reaches a page either through a
 * drawer entry with open() or by placing a fragment straight into the main container with host().
 * Clicks idle the main looper so posted work has run before anything is read, and changePassword
 * clears old errors so each assertion reflects only the latest submit. The rule tests check
 * validations in order by asserting that the field after the failing one has no error, and they
 * use nothingSent to confirm that a refused form made no request.
 */
package com.dalvetra;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvetra.activities.MainActivity;
import com.dalvetra.fragments.AppSmallFragment;
import com.dalvetra.fragments.ChangePasswordFragment;
import com.dalvetra.fragments.CustomerEditFragment;
import com.dalvetra.fragments.FeaturesComparisionsFragment;
import com.dalvetra.fragments.InboxFragment;
import com.dalvetra.fragments.MarketingMaterialsFragment;
import com.dalvetra.fragments.MyOrderFragment;
import com.dalvetra.fragments.SmallFragment;
import com.dalvetra.fragments.WebsiteSmallBusinessFragment;
import com.dalvetra.utils.Prefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagesSettingsTest {

    /**
     * Replaced before every test by backend(), so registrations, password changes and saved
     * profiles stay within one test.
     */
    private TestBackend backend;

    @Before
    public void backend() {
        backend = TestBackend.start();
    }

    /** A fresh member logged in, on the member home. */
    private MainActivity member(String name) throws Exception {
        // Registering and logging in before the build makes the activity open as this member.
        TestBackend.logIn(backend.register(name));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup can record starts of its own, so clearing them means the next started intent a
        // test reads comes from its own clicks.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static Fragment open(MainActivity main, String entry) throws InterruptedException {
        Ui.openMenu(main, entry);
        // The page for the drawer entry is whatever fragment the container holds once the entry is
        // opened.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void host(MainActivity main, Fragment fragment) {
        // commitNow runs the replacement at once, so the fragment's views can be found right after
        // this call.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs work the click posted, such as fragment transactions and
        // dialogs, before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        // Null when the field has no error, which the order tests use to prove that a later field
        // was not checked.
        return e == null ? null : e.toString();
    }

    /** Whether a row of the list shows the text, once the list is laid out as on screen. */
    private static boolean shows(RecyclerView list, String text) {
        // Measuring and laying out creates the row views; unlike the helper in the member tests,
        // this one searches the list view as a whole.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return Ui.contains(list, text);
    }

    private static void changePassword(Activity a, String old, String fresh, String confirm) {
        // Errors from the previous attempt are cleared first; otherwise an error left on a field
        // would pass or fail the next assertion no matter what the new submit did.
        for (int id : new int[]{R.id.edt_old, R.id.edt_new, R.id.edt_confirm}) {
            ((EditText) a.findViewById(id)).setError(null);
        }
        type(a, R.id.edt_old, old);
        type(a, R.id.edt_new, fresh);
        type(a, R.id.edt_confirm, confirm);
        click(a, R.id.btnsave);
    }

    private static boolean nothingSent(Activity a) {
        // Taken as proof that nothing was sent: the progress bar is gone and no dialog message
        // appeared.
        return a.findViewById(R.id.progress_bar).getVisibility() == View.GONE && Ui.dialogMessage() == null;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void back(MainActivity main) {
        // Pops the page just opened from Settings, and idling lets the pop finish before the next
        // click.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The subscribe form for a plan, hosted in the main container with the arguments it reads. */
    private static void hostSubscribeForm(MainActivity main) {
        // The form reads its plan only from these arguments, and every value, price and ids
        // included, is put as a string.
        Bundle args = new Bundle();
        for (String[] kv : new String[][]{{"name", "Starter Website"}, {"price", "49.99"}, {"detail", "Five pages"},
                {"id", "101"}, {"cart_id", "0"}, {"recurring", "1"}, {"onetime_button", "0"}}) {
            args.putString(kv[0], kv[1]);
        }
        // Built directly with the activity and its toolbar; the form sets the toolbar title to the
        // plan name, as the small-business test checks.
        AppSmallFragment form = new AppSmallFragment(main, main.findViewById(R.id.toolbar_member_home), null);
        form.setArguments(args);
        host(main, form);
    }

    private static String webUrl(Activity a, int id) {
        // WebView loads nothing under Robolectric, and its shadow records the last URL passed to
        // it, which is what the tests compare.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
    }

    private static String dialogTitle() {
        // The dialogs are support AlertDialogs, so their title view has the appcompat alertTitle
        // id.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static int bitmapWidth(Activity a, int id) {
        // Width of the bitmap behind an image view, used to check that the cropped photo reached
        // that view.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    private static String image(Activity a) {
        // The stored profile image value, with an empty default when nothing is stored.
        return Prefs.getPrefInstance().getValue(a, "user_image", "");
    }

    /** Picks a 300 x 200 PNG from the gallery on the profile screen and crops it. */
    private static void pickAndCropPhoto(MainActivity main) throws Exception {
        // Both permissions are granted up front so that opening the picker is not held up by a
        // permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // nanoTime keeps each file name distinct within the shared cache directory.
        File png = new File(main.getCacheDir(), "photo" + System.nanoTime() + ".png");
        // A blank 300 x 200 RGB image written with ImageIO is a real PNG that the picker and
        // cropper can decode; the profile test expects width 200 after the crop.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        click(main, R.id.mysmrtrprofileimg);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_gallery).performClick();
        // The gallery pick was started for a result, and the test answers it with RESULT_OK and
        // the PNG's file URI, as a gallery would.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_crop).performClick();
    }

    /** Edit and save the profile, see it again on reopening; a cropped photo is kept and shown in the header. */
    @Test
    public void profileEditsAreSavedAndCroppedPhotoIsKept() throws Exception {
        MainActivity main = member("Pia");
        open(main, "My Smartr Profile");
        // The level is filled by a request, so waiting for it means the profile has loaded before
        // the name and phone are read.
        Ui.waitFor("the level", () -> text(main, R.id.smartrprofile_tv2).equals("Starter"));
        assertEquals("Pia  Tester", text(main, R.id.smartrprofile_tv1));
        assertEquals("5551234567", text(main, R.id.edt_phn));

        // The same button switches modes: the first click enters editing and relabels it Save, and
        // the next click saves and returns it to Edit Profile.
        click(main, R.id.tv_editSave);
        assertEquals("Save", text(main, R.id.tv_editSave));
        type(main, R.id.my_bio, "Websites for bakeries");
        type(main, R.id.edt_phn, "5559876543");
        type(main, R.id.edt_mail, "pia@bakery.example");
        type(main, R.id.edt_web_site, "www.bakery.example");
        click(main, R.id.tv_editSave);
        Ui.waitFor("view mode", () -> text(main, R.id.tv_editSave).equals("Edit Profile"));

        // Reopening builds the page again, so the values below show that the save outlived the
        // edited fields.
        open(main, "My Smartr Profile");
        Ui.waitFor("the saved bio", () -> text(main, R.id.my_bio).equals("Websites for bakeries"));
        assertEquals("5559876543", text(main, R.id.edt_phn));
        assertEquals("pia@bakery.example", text(main, R.id.edt_mail));
        assertEquals("www.bakery.example", text(main, R.id.edt_web_site));

        pickAndCropPhoto(main);
        // The stored image value must grow past two characters and hold no http link, which means
        // the kept photo is a local one.
        Ui.waitFor("the kept photo", () -> image(main).length() > 2);
        assertFalse(image(main).contains("http"));
        // Width 200 from the 300 x 200 source shows that the cropped bitmap, not the picked image,
        // is on the profile and, after reopening, in the header.
        assertEquals(200, bitmapWidth(main, R.id.mysmrtrprofileimg));
        open(main, "My Smartr Profile");
        assertEquals(200, bitmapWidth(main, R.id.iv_prfile_img));
    }

    /** The TV channel page loads the channel in its WebView; the cart icon works again after it; the page survives a restore. */
    @Test
    public void tvPageLoadsTheChannel() throws Exception {
        TestBackend.logIn(backend.register("Tom"));
        // The controller is kept, unlike in member(), so the activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        open(main, "My Smartr TV");
        assertEquals("My Smartr TV", text(main, R.id.tvToolbarTitle));
        assertEquals("https://vimeo.com/examplechannel", webUrl(main, R.id.tv_web));
        // Shop Now is opened in between so the cart icon is tried after the TV page has been
        // shown.
        open(main, "Shop Now");
        main.findViewById(R.id.iv_cart).performClick();
        assertEquals("My Cart", text(main, R.id.tvToolbarTitle));

        open(main, "My Smartr TV");
        controller.recreate(); // the system restores the page, e.g. after a rotation
        // The restored activity shows the Today's Deals title, which is what this test expects
        // from restoring the TV page.
        assertEquals("Today's Deals", text(controller.get(), R.id.tvToolbarTitle));
    }

    /** The FAQs list the backend's questions; tapping one expands its answer. */
    @Test
    public void faqsListQuestionsAndExpandAnAnswer() throws Exception {
        MainActivity main = member("Fay");
        open(main, "FAQs");
        RecyclerView list = main.findViewById(R.id.rv_app);
        // The adapter is set only when the questions arrive, so it is checked for null before the
        // count of three is compared.
        Ui.waitFor("the questions", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertTrue(shows(list, "How do I earn?"));
        assertTrue(shows(list, "Can I change my card?"));
        // Answers stay collapsed until their question is tapped.
        assertFalse(shows(list, "Open My Orders and tap Cancel on the subscription."));

        Ui.tapRow(list, "How do I cancel a monthly plan?");
        Ui.waitFor("the answer", () -> shows(list, "Open My Orders and tap Cancel on the subscription."));
    }

    /** About Us shows page 1's text. */
    @Test
    public void aboutUsShowsTheAboutPage() throws Exception {
        MainActivity main = member("Abe");
        open(main, "About Us");
        assertEquals("About Us", text(main, R.id.tv_pagetitle));
        // The page title is set at once while the text arrives later, so only the description is
        // awaited.
        Ui.waitFor("the About text", () -> text(main, R.id.tv_pagedesc).startsWith("Dalvetra helps small businesses get online."));
    }

    /** A valid contact form is sent and the SUCCESS dialog shows the backend's message; OK goes home. */
    @Test
    public void contactFormIsSentAndConfirmed() throws Exception {
        MainActivity main = member("Dan");
        open(main, "Contact Us");
        // Name and email are prefilled from the logged-in member, and the email begins with the
        // name in lower case.
        assertEquals("Dan Tester", text(main, R.id.edt_name));
        assertTrue(text(main, R.id.edt_email).startsWith("dan"));
        // A topic must be chosen first; the order test shows a toast when none is.
        click(main, R.id.check_customer);
        type(main, R.id.edt_message, "Please call me about a website.");
        click(main, R.id.btn_email);

        Ui.waitFor("the confirmation", () -> "Thank you for contacting us. We will get back to you soon.".equals(Ui.dialogMessage()));
        assertEquals("SUCCESS", dialogTitle());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // member() cleared the earlier starts, so this one is the MainActivity start that OK
        // triggers.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Settings shows Terms, Privacy and previous orders; change password refuses a wrong old one and keeps the new one. */
    @Test
    public void settingsPagesAndChangePassword() throws Exception {
        MainActivity main = member("Sam");
        open(main, "Settings");
        // Each Settings button opens its page in the same container, and back returns to Settings
        // so the next button is on screen again.
        click(main, R.id.btn_terms);
        Ui.waitFor("the terms", () -> text(main, R.id.tv_pagedesc).startsWith("Terms and Conditions: plans are billed as shown."));
        back(main);
        click(main, R.id.btn_privacy);
        Ui.waitFor("the privacy policy", () -> text(main, R.id.tv_pagedesc).startsWith("Privacy Policy: we keep your name"));
        back(main);
        click(main, R.id.btn_myOrder);
        assertTrue(shown(main) instanceof MyOrderFragment);
        back(main);

        click(main, R.id.LL_changepassword);
        assertTrue(shown(main) instanceof ChangePasswordFragment);
        changePassword(main, "wrong#1", "fresh#22", "fresh#22");
        // A wrong old password is refused with a field error right after the click, with no wait
        // for any reply.
        assertEquals("Please enter valid old password", error(main, R.id.edt_old));
        changePassword(main, TestBackend.PASSWORD, "fresh#22", "fresh#22");
        Ui.waitFor("the confirmation", () -> "Password changed.".equals(Ui.dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        // After the change the original password is refused as well, and only fresh#22 is accepted
        // as the old one, so the form follows the new password.
        changePassword(main, TestBackend.PASSWORD, "third#333", "third#333");
        assertEquals("Please enter valid old password", error(main, R.id.edt_old));
        changePassword(main, "fresh#22", "third#333", "third#333");
        Ui.waitFor("the second confirmation", () -> "Password changed.".equals(Ui.dialogMessage()));
    }

    /** Edit Card on File is prefilled from the backend, saves a valid form, and shows the stored masked card when reopened; card and address stay out of the log, and an empty card number sends nothing. */
    @Test
    public void editCardOnFileSavesAndShowsMaskedCard() throws Exception {
        MainActivity main = member("Cara");
        open(main, "Settings");
        assertEquals(View.VISIBLE, main.findViewById(R.id.edt_profile_btn).getVisibility());
        click(main, R.id.edt_profile_btn);
        assertTrue(shown(main) instanceof CustomerEditFragment);
        // The fields are filled from the stored profile later, so the first name is used as the
        // sign that loading is done.
        Ui.waitFor("the stored profile", () -> text(main, R.id.edt_firstname).equals("Cara"));
        assertEquals("Tester", text(main, R.id.edt_lastname));
        assertEquals("5551234567", text(main, R.id.edt_phone));
        assertTrue(text(main, R.id.edt_email).startsWith("cara"));

        type(main, R.id.edt_address, "1 Main St");
        type(main, R.id.edt_city, "Springfield");
        type(main, R.id.edt_state, "IL");
        type(main, R.id.edt_zipcode, "62701");
        // The spinner indexes 3 and 2 are real choices; index 0, the default, counts as nothing
        // chosen, as the order test shows.
        type(main, R.id.edt_cardnum, "4111111111111111");
        ((Spinner) main.findViewById(R.id.spn_month)).setSelection(3);
        ((Spinner) main.findViewById(R.id.spn_year)).setSelection(2);
        click(main, R.id.btn_update_profile);
        Ui.waitFor("the saved dialog", () -> "User Profile saved".equals(Ui.dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();

        back(main);
        click(main, R.id.edt_profile_btn);
        // Reopening shows only the last four digits behind XXXX, and neither the masked card nor
        // the address may appear in any log message.
        Ui.waitFor("the stored card", () -> text(main, R.id.edt_cardnum).equals("XXXX1111"));
        assertEquals("1 Main St", text(main, R.id.edt_address));
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, String.valueOf(log.msg).contains("XXXX1111") || String.valueOf(log.msg).contains("1 Main St"));
        }

        // With the card number cleared, the form stops with a field error before any request.
        type(main, R.id.edt_cardnum, "");
        ((Spinner) main.findViewById(R.id.spn_month)).setSelection(3);
        ((Spinner) main.findViewById(R.id.spn_year)).setSelection(2);
        click(main, R.id.btn_update_profile);
        assertEquals("please enter cardnum", error(main, R.id.edt_cardnum));
        assertTrue(nothingSent(main));
    }

    /** The notifications list shows the backend's messages with their dates. */
    @Test
    public void inboxListsNotificationsWithDates() throws Exception {
        MainActivity main = member("Ida");
        // Placed straight into the container rather than opened from the drawer.
        host(main, new InboxFragment());
        RecyclerView list = main.findViewById(R.id.rv_app);
        // Two notifications are expected, each shown with its date.
        Ui.waitFor("a notification", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertTrue(shows(list, "Welcome to Dalvetra!"));
        assertTrue(shows(list, "2024-01-05 09:00:00"));
        assertTrue(shows(list, "New Consulting plans are available in Shop Now."));
        assertTrue(shows(list, "2024-02-12 10:30:00"));
    }

    /** The small-business screen's Next opens the form; the service terms dialog checks on agree and unchecks on decline. */
    @Test
    public void smallBusinessFormAndServiceTerms() throws Exception {
        MainActivity main = member("Sal");
        Toolbar toolbar = main.findViewById(R.id.toolbar_member_home);
        // The small-business page gets the activity and toolbar like the subscribe form does, and
        // its title shows at once.
        host(main, new WebsiteSmallBusinessFragment(main, toolbar, null));
        assertEquals("Small Business", text(main, R.id.tvToolbarTitle));
        click(main, R.id.btn_next);
        // Next replaces it with the form fragment in the same container.
        assertTrue(shown(main) instanceof SmallFragment);

        hostSubscribeForm(main);
        assertEquals("Starter Website", text(main, R.id.tvToolbarTitle));
        CheckBox accepted = main.findViewById(R.id.cb_service);
        click(main, R.id.tv_service);
        Dialog terms = ShadowDialog.getLatestDialog();
        // Agree both checks the box and dismisses the dialog, while decline later unchecks it.
        terms.findViewById(R.id.btn_agree).performClick();
        assertTrue(accepted.isChecked());
        assertFalse(terms.isShowing());
        click(main, R.id.tv_service);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_decline).performClick();
        assertFalse(accepted.isChecked());
    }

    /** Features comparison loads link 8 and marketing materials link 7 in their WebViews. */
    @Test
    public void featurePagesLoadTheirLinks() throws Exception {
        MainActivity main = member("Fen");
        host(main, new FeaturesComparisionsFragment());
        // Each page loads its link only after fetching it, so the test waits for the exact URL to
        // appear.
        Ui.waitFor("link 8", () -> "https://site.example/admin/uploads/pdf/App_and_Web_Features.pdf".equals(webUrl(main, R.id.web)));
        host(main, new MarketingMaterialsFragment());
        Ui.waitFor("link 7", () -> "https://portal.example/promote/Company_Presentation.pdf".equals(webUrl(main, R.id.web)));

        WebView web = main.findViewById(R.id.web);
        // A minimal WebResourceRequest stands for a tapped main-frame GET link. Returning true
        // means the client handled it, and the next assertion shows that the client loaded the URL
        // into the same view itself.
        assertTrue("a tapped link is loaded once, by the app", shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://portal.example/promote/next.pdf"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        }));
        assertEquals("https://portal.example/promote/next.pdf", webUrl(main, R.id.web));
    }

    /** Rule: the subscribe form checks business name, a 10-digit number, the email, then accepted terms, in that order. */
    @Test
    public void subscribeFormChecksInOrder() throws Exception {
        MainActivity main = member("Sue");
        hostSubscribeForm(main);
        // An empty form fails on business name first, and the number is not checked yet.
        click(main, R.id.btn_next);
        assertEquals("Enter business name.", error(main, R.id.edt_bus_name));
        assertNull(error(main, R.id.edt_bus_number));

        type(main, R.id.edt_bus_name, "Sue's Bakery");
        // Nine digits fail the 10-digit rule.
        type(main, R.id.edt_bus_number, "555123456");
        click(main, R.id.btn_next);
        assertEquals("Enter valid business contact number.", error(main, R.id.edt_bus_number));
        assertNull(error(main, R.id.edt_bus_email));

        type(main, R.id.edt_bus_number, "5551234567");
        // An address without a dotted domain fails the email check.
        type(main, R.id.edt_bus_email, "sue@bakery");
        click(main, R.id.btn_next);
        assertEquals("Enter valid email address.", error(main, R.id.edt_bus_email));
        assertNull(error(main, R.id.tv_service));

        type(main, R.id.edt_bus_email, "sue@bakery.example");
        click(main, R.id.btn_next);
        // With the fields valid, the unchecked terms mark the service text with an error that has
        // no text, and agreeing clears it.
        assertEquals("", error(main, R.id.tv_service));
        click(main, R.id.tv_service);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        assertNull(error(main, R.id.tv_service));
    }

    /** Rule: Contact Us asks for a topic, then a name, a valid email and a message, in that order; a refused form sends nothing. */
    @Test
    public void contactFormChecksInOrderAndSendsNothingWhenRefused() throws Exception {
        MainActivity main = member("Cy");
        open(main, "Contact Us");
        click(main, R.id.btn_email);
        // The topic is checked before any field and reported as a toast.
        assertEquals("Please choose any option.", ShadowToast.getTextOfLatestToast());
        assertNull(error(main, R.id.edt_message));

        click(main, R.id.check_developer);
        // The name is prefilled, so it is emptied to reach its check.
        type(main, R.id.edt_name, "");
        click(main, R.id.btn_email);
        assertEquals("Please enter valid name.", error(main, R.id.edt_name));
        assertNull(error(main, R.id.edt_message));

        type(main, R.id.edt_name, "Cy Tester");
        type(main, R.id.edt_email, "cy@");
        click(main, R.id.btn_email);
        assertEquals("Please enter valid email.", error(main, R.id.edt_email));
        assertNull(error(main, R.id.edt_message));

        type(main, R.id.edt_email, "cy@mail.example");
        click(main, R.id.btn_email);
        assertEquals("Please enter valid message.", error(main, R.id.edt_message));
        assertTrue(nothingSent(main));
    }

    /** Rule: the card form checks name, address, city, state, zip, email, a 10-digit phone, month and year, in that order, and sends nothing until all pass. */
    @Test
    public void cardFormChecksInOrder() throws Exception {
        MainActivity main = member("Cal");
        open(main, "Settings");
        click(main, R.id.edt_profile_btn);
        Ui.waitFor("the stored profile", () -> text(main, R.id.edt_firstname).equals("Cal"));
        // Fields, wrong values, right values and errors line up by index. Every field gets its
        // wrong value first, then each submit must show only field i's error: the first submit
        // flags the first name while the last name stays clean, and fixing the first name makes
        // the last name the next error.
        int[] fields = {R.id.edt_firstname, R.id.edt_lastname, R.id.edt_address, R.id.edt_city, R.id.edt_state,
                R.id.edt_zipcode, R.id.edt_email, R.id.edt_phone};
        // Empty text for the six text fields, an email with no domain, and a nine-digit phone.
        String[] wrong = {"", "", "", "", "", "", "cal@", "555123456"};
        String[] right = {"Cal", "Tester", "1 Main St", "Springfield", "IL", "62701", "cal@mail.example", "5551234567"};
        String[] errors = {"Pleae enter valid firstname.", "Please enter valid lastname.", "Please enter valid address.",
                "Please enter valid city.", "Please enter valid state.", "Please enter valid zipcode.",
                "Please enter valid email.", "Please enter valid phone number."};
        for (int i = 0; i < fields.length; i++) {
            type(main, fields[i], wrong[i]);
        }
        for (int i = 0; i < fields.length; i++) {
            click(main, R.id.btn_update_profile);
            assertEquals(errors[i], error(main, fields[i]));
            if (i + 1 < fields.length) {
                assertNull(error(main, fields[i + 1]));
            }
            type(main, fields[i], right[i]);
        }
        click(main, R.id.btn_update_profile);
        // Month and year are reported by toast: the default index 0 counts as not chosen, and once
        // month index 1 is set the year is the next check.
        assertEquals("Please select month.", ShadowToast.getTextOfLatestToast());
        ((Spinner) main.findViewById(R.id.spn_month)).setSelection(1);
        click(main, R.id.btn_update_profile);
        assertEquals("Please select year.", ShadowToast.getTextOfLatestToast());
        assertTrue(nothingSent(main));
    }

    /** Rule: a new password needs a digit, a special character and 6-20 characters, and must match its confirmation; refused ones are not sent. */
    @Test
    public void changePasswordRule() throws Exception {
        MainActivity main = member("Pat");
        open(main, "Settings");
        click(main, R.id.LL_changepassword);
        String needs = "Please use one capital letter and one special character.";
        // The four failures lack a digit, lack a special character, have 4 characters and have 23
        // characters, and each one must give the same message.
        for (String weak : new String[]{"nodigit!", "nospecial1", "ab1!", "much#too#long#pass12345"}) {
            changePassword(main, TestBackend.PASSWORD, weak, weak);
            assertEquals(weak, needs, error(main, R.id.edt_new));
        }
        changePassword(main, TestBackend.PASSWORD, "fresh#22", "fresh#23");
        // The mismatch error lands on the confirmation only, and the new field stays clean, which
        // shows the new password itself passed.
        assertEquals("Enter confirm password same as new password.", error(main, R.id.edt_confirm));
        assertNull(error(main, R.id.edt_new));
        assertTrue(nothingSent(main));
    }

    /** Rule: a change password that cannot reach the backend crashes nothing and stays on its form. */
    @Test
    public void failedRequestsCrashNothing() throws Exception {
        MainActivity main = member("Nia");
        open(main, "Settings");
        click(main, R.id.LL_changepassword);
        // The block runs while the backend cannot be reached; once the progress bar leaves, the
        // shown page must still be the change-password form.
        backend.offline(() -> {
            changePassword(main, TestBackend.PASSWORD, "fresh#22", "fresh#22");
            Ui.waitFor("the failed request", () -> main.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
        });
        assertTrue(shown(main) instanceof ChangePasswordFragment);
    }

    /** Rule: a refused change password shows the backend's msg in "Failed"; a refused photo upload toasts its msg and keeps nothing. */
    @Test
    public void refusalsShowTheBackendsMessage() throws Exception {
        JSONObject user = backend.register("Rex");
        TestBackend.logIn(user);
        // The password is changed straight through the backend after logIn, so the app still has
        // the original one. The form's own old-password check passes, and the refusal comes from
        // the backend in a Failed dialog.
        backend.post("api/register/change_password", new JSONObject().put("user_id", user.getString("regi_id"))
                .put("old_password", TestBackend.PASSWORD).put("new_password", "elsewhere#1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(main, "Settings");
        click(main, R.id.LL_changepassword);
        changePassword(main, TestBackend.PASSWORD, "fresh#22", "fresh#22");
        Ui.waitFor("the refusal", () -> "Old password is incorrect.".equals(Ui.dialogMessage()));
        assertEquals("Failed", dialogTitle());

        // A copy with a fresh id the backend does not know is logged in so that the upload is
        // refused; copying through toString leaves the first user's object unchanged.
        TestBackend.logIn(new JSONObject(user.toString()).put("regi_id", "gone" + System.nanoTime()));
        MainActivity gone = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(gone, "My Smartr Profile");
        pickAndCropPhoto(gone);
        Ui.waitFor("the upload refusal", () -> "Unknown user.".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is stored after the refusal.
        assertEquals("", image(gone));
    }
}
