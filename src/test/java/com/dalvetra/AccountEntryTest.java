/*
 * Robolectric tests that drive the account screens (login, registration, password recovery,
 * referral code and logout) against the TestBackend started before each test. Each test types into
 * EditTexts, clicks buttons, then checks the Intent of the next started Activity, the
 * SharedPreferences file named by Constant.PREFS_FILENAME, field errors, dialogs and toasts.
 * Server answers arrive asynchronously, so waitForStart and Ui.waitFor poll for a condition
 * instead of asserting at once. Started activities are never launched by Robolectric itself, so
 * each next screen is built by hand from the recorded Intent. Session state passes between steps
 * through the prefs file, which helpers clear or fill through logInAs.
 */
package com.dalvetra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvetra.activities.FragmentWrapperActivity;
import com.dalvetra.activities.LoginActivity;
import com.dalvetra.activities.MainActivity;
import com.dalvetra.activities.MyReferralCodeActivity;
import com.dalvetra.activities.PasswordRecoveryActivity;
import com.dalvetra.activities.RegistrationActivity;
import com.dalvetra.activities.TermsAndPrivacyActivity;
import com.dalvetra.fragments.PrivacyFragment;
import com.dalvetra.fragments.TermsFragment;
import com.dalvetra.utils.Constant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountEntryTest {

    /**
     * Exact error text the recovery and registration forms put on the password field; compared
     * with EditText.getError.
     */
    private static final String PASSWORD_RULE_ERROR = "Please use at least 1 special character & 1 number.";
    /**
     * Toast text expected when a request cannot reach the backend.
     */
    private static final String FAILED = "Something went wrong. Please try again.";
    /**
     * Handle returned by TestBackend.start, used to register members and post straight to the
     * backend without going through a screen.
     */
    private TestBackend backend;

    /**
     * Runs before every test, so each test gets its own backend handle.
     */
    @Before
    public void backend() {
        backend = TestBackend.start();
    }

    /** A new account registered through the form is logged in and can log in again. */
    @Test
    public void registeringThroughTheFormCreatesAMemberWhoCanLogIn() throws Exception {
        RegistrationActivity form = openRegistration();
        // nanoTime keeps this email distinct from the emails of other registrations.
        String email = "reg" + System.nanoTime() + "@mail.example";
        fillRegistration(form, email, "secret#9");
        form.findViewById(R.id.btn_register).performClick();
        // Registration finishes asynchronously, so this polls until the form starts its next
        // screen rather than reading it right after the click.
        Intent next = waitForStart(form);
        assertEquals(MyReferralCodeActivity.class.getName(), next.getComponent().getClassName());
        // The session written by registration must carry a non-empty member id and the email and
        // first name typed into the form.
        String id = pref(Constant.USER_REG_ID);
        assertFalse(id.isEmpty());
        assertEquals(email, pref(Constant.USER_EMAIL));
        assertEquals("Rita", pref(Constant.USER_FULLNAME));

        // Removing the session makes the next LoginActivity show its form instead of skipping
        // ahead, as a kept session does in the routing test.
        prefs().edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logInWith(login, email, "secret#9");
        assertEquals(MyReferralCodeActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        // The same id as after registration shows that login found the account the form created.
        assertEquals(id, pref(Constant.USER_REG_ID));
    }

    /** The form's Terms and Privacy links show the backend's pages 5 and 2. */
    @Test
    public void registrationLinksShowTermsAndPrivacyPages() throws Exception {
        RegistrationActivity form = openRegistration();
        form.findViewById(R.id.tv_terms).performClick();
        // The Terms tap only records an Intent, so the screen is built from it; its fragment and
        // title show which page was chosen.
        TermsAndPrivacyActivity terms = Robolectric.buildActivity(TermsAndPrivacyActivity.class, waitForStart(form)).setup().get();
        assertTrue(terms.getSupportFragmentManager().findFragmentById(R.id.main_contenier) instanceof TermsFragment);
        assertEquals("Terms & Conditions", ((TextView) terms.findViewById(R.id.txt_title)).getText().toString());
        // The page text view is looked up inside the fragment container, so it is the fragment's
        // own view.
        TextView termsText = terms.findViewById(R.id.main_contenier).findViewById(R.id.tv_pagedesc);
        // The text is loaded from the backend after setup, so this polls until the expected
        // opening words appear.
        Ui.waitFor("the terms text", () -> termsText.getText().toString().startsWith("Terms and Conditions: plans are billed"));

        // A fresh form is opened through the login screen again for the Privacy link.
        form = openRegistration();
        form.findViewById(R.id.tv_privacy).performClick();
        TermsAndPrivacyActivity privacy = Robolectric.buildActivity(TermsAndPrivacyActivity.class, waitForStart(form)).setup().get();
        assertTrue(privacy.getSupportFragmentManager().findFragmentById(R.id.main_contenier) instanceof PrivacyFragment);
        assertEquals("Privacy Policy", ((TextView) privacy.findViewById(R.id.txt_title)).getText().toString());
        TextView privacyText = privacy.findViewById(R.id.main_contenier).findViewById(R.id.tv_pagedesc);
        Ui.waitFor("the privacy text", () -> privacyText.getText().toString().startsWith("Privacy Policy: we keep your name"));
    }

    /** Login keeps the member's session in Prefs and sends an unlinked member to the referral-code screen. */
    @Test
    public void loginKeepsSessionAndOpensReferralCodeScreen() throws Exception {
        // register returns the member record; its email, regi_id, image and referral_code fields
        // are the values the session is compared with.
        JSONObject user = backend.register("Lena");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logInWith(login, user.getString("email"), TestBackend.PASSWORD);
        assertEquals(MyReferralCodeActivity.class.getName(), waitForStart(login).getComponent().getClassName());

        assertEquals(user.getString("regi_id"), pref(Constant.USER_REG_ID));
        assertEquals("Lena", pref(Constant.USER_FULLNAME));
        assertEquals("Tester", pref(Constant.USER_LASTNAME));
        assertEquals(user.getString("email"), pref(Constant.USER_EMAIL));
        assertEquals(TestBackend.PASSWORD, pref(Constant.USER_PASSWORD));
        assertEquals(user.getString("image"), pref(Constant.USER_PROFILE_IMAGE));
        assertEquals(user.getString("referral_code"), pref(Constant.REF_CODE));
        // Four flags are "0" for a freshly registered member, and the referral status "0" is what
        // sends the member to the referral-code screen.
        assertEquals("0", pref(Constant.ISFBUSER));
        assertEquals("0", pref(Constant.customerProfileStatus));
        assertEquals("0", pref(Constant.USER_REFFERL_STATUS));
        // The token must be stored in prefs and mirrored in the static Constant.api_token.
        assertFalse(pref(Constant.ACCESS_TOKEN).isEmpty());
        assertEquals(pref(Constant.ACCESS_TOKEN), Constant.api_token);
    }

    /** Rule: a wrong password shows the server's msg; a linked member goes to MainActivity; a kept session skips the form. */
    @Test
    public void loginRefusesWrongPasswordAndRoutesLinkedMembersAndKeptSessionsToMain() throws Exception {
        JSONObject referrer = backend.register("Otto");
        JSONObject user = backend.register("Mia");
        // Posting the genealogy insert directly links the member under the other member's code, so
        // the later login sees a referral status of "1".
        backend.post("api/Refferel/genealogy_structure_table_insert", new JSONObject()
                .put("user_id", user.getString("regi_id")).put("referal_code", referrer.getString("referral_code")));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logInWith(login, user.getString("email"), "wrong#123");
        // The failure dialog appears once the server answers, so it is polled for before its text
        // is read.
        Ui.waitFor("the failure dialog", () -> Ui.dialogMessage() != null);
        assertEquals("Invalid email or password.", Ui.dialogMessage());
        assertEquals("Failed", dialogTitle());
        // A refused login starts no screen and writes no member id to prefs.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", pref(Constant.USER_REG_ID));

        // The same LoginActivity is reused for the correct password.
        logInWith(login, user.getString("email"), TestBackend.PASSWORD);
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        // The stored referral status "1" is what routes a linked member to MainActivity.
        assertEquals("1", pref(Constant.USER_REFFERL_STATUS));

        // With the session from the previous login still in prefs, this new LoginActivity starts
        // MainActivity during setup and finishes itself, so the started Intent is read without
        // waiting.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /** Forgot password opens recovery for the member, the new password then logs in; an unknown email shows the msg. */
    @Test
    public void forgotPasswordSetsANewPasswordThatLogsIn() throws Exception {
        JSONObject user = backend.register("Fred");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_email)).setText(user.getString("email"));
        login.findViewById(R.id.tv_forgot).performClick();
        Intent recoveryIntent = waitForStart(login);
        assertEquals(PasswordRecoveryActivity.class.getName(), recoveryIntent.getComponent().getClassName());
        // The recovery screen receives the member's regi_id as the user_id extra.
        assertEquals(user.getString("regi_id"), recoveryIntent.getStringExtra("user_id"));

        PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class, recoveryIntent).setup().get();
        setPasswords(recovery, "fresh@42", "fresh@42");
        recovery.findViewById(R.id.btnsubmit).performClick();
        Intent back = waitForStart(recovery);
        // A successful password change leads back to the login screen.
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        // Logging in with the new password through the Intent recovery sent proves the change
        // reached the backend.
        LoginActivity relogin = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        logInWith(relogin, user.getString("email"), "fresh@42");
        assertEquals(MyReferralCodeActivity.class.getName(), waitForStart(relogin).getComponent().getClassName());
        assertEquals(user.getString("regi_id"), pref(Constant.USER_REG_ID));

        // Prefs are cleared so the next login screen shows its form and not the session of the
        // member who just logged in.
        prefs().edit().clear().commit();
        LoginActivity stranger = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) stranger.findViewById(R.id.edt_email)).setText("nobody" + System.nanoTime() + "@mail.example");
        stranger.findViewById(R.id.tv_forgot).performClick();
        // Only the server's message for an unknown email ends this wait; no recovery screen may
        // follow.
        Ui.waitFor("the failure dialog", () -> "No account uses this email.".equals(Ui.dialogMessage()));
        assertNull(shadowOf(stranger).getNextStartedActivity());
    }

    /** An install referral prefills the code; submitting links the member under the referrer. */
    @Test
    public void installReferralPrefillsCodeAndSubmittingLinksToReferrer() throws Exception {
        JSONObject referrer = backend.register("Rosa");
        JSONObject user = backend.register("Noah");
        String code = referrer.getString("referral_code");
        // The query-string form of the referrer; only the referral_code value, without the
        // utm_source pair, should be prefilled.
        sendInstallReferrer("referral_code=" + code + "&utm_source=x");

        // The referral screen needs a logged-in member, so the session is set after the broadcast
        // and before the screen is built.
        logInAs(user);
        MyReferralCodeActivity screen = Robolectric.buildActivity(MyReferralCodeActivity.class).setup().get();
        assertEquals(code, ((EditText) screen.findViewById(R.id.ed_refcode)).getText().toString());
        screen.findViewById(R.id.btn_ref_code_submit).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(screen).getComponent().getClassName());

        // The session is switched to the referrer to see the link from the other side.
        logInAs(referrer);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dashboard layout is polled for because it shows only after MainActivity has loaded
        // its data.
        Ui.waitFor("the dashboard", () -> main.findViewById(R.id.lyt_network) != null);
        main.findViewById(R.id.lyt_network).performClick();
        FragmentWrapperActivity network = Robolectric.buildActivity(FragmentWrapperActivity.class, waitForStart(main)).setup().get();
        RecyclerView list = network.findViewById(R.id.rv_app);
        // The network list is polled until it shows the new member's first name followed by the
        // last name the backend gives every member.
        Ui.waitFor("the new connection", () -> Ui.contains(list, "Noah Tester"));
    }

    /** Rule: a bare referral code from the install referrer is prefilled; an unknown code shows "Failed" with the msg. */
    @Test
    public void unknownReferralCodeIsRefusedWithServerMessage() throws Exception {
        // A referrer without "=" is taken whole as the code.
        sendInstallReferrer("NOSUCHCODE");
        logInAs(backend.register("Ivy"));
        MyReferralCodeActivity screen = Robolectric.buildActivity(MyReferralCodeActivity.class).setup().get();
        assertEquals("NOSUCHCODE", ((EditText) screen.findViewById(R.id.ed_refcode)).getText().toString());

        screen.findViewById(R.id.btn_ref_code_submit).performClick();
        // The server refuses an unknown code; its message and the "Failed" title are shown, and no
        // screen follows.
        Ui.waitFor("the failure dialog", () -> "Invalid referral code.".equals(Ui.dialogMessage()));
        assertEquals("Failed", dialogTitle());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Rule: a new password or a referral code that cannot reach the backend, as with no network, says so and stays. */
    @Test
    public void failedRecoveryAndReferralRequestsSaySo() throws Exception {
        JSONObject user = backend.register("Nina");
        // The recovery screen is built directly with a bare Intent carrying only the user_id
        // extra.
        PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class,
                new Intent().putExtra("user_id", user.getString("regi_id"))).setup().get();
        // The session is set before the referral screen is built, as that screen expects a member.
        logInAs(user);
        MyReferralCodeActivity referral = Robolectric.buildActivity(MyReferralCodeActivity.class).setup().get();
        ((EditText) referral.findViewById(R.id.ed_refcode)).setText("ANYCODE");
        // Both submits run inside offline, so their requests fail without reaching the server.
        backend.offline(() -> {
            setPasswords(recovery, "fresh@42", "fresh@42");
            recovery.findViewById(R.id.btnsubmit).performClick();
            Ui.waitFor("the recovery failure", () -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
            // Resetting the toast record keeps the second wait from passing on the first failure's
            // toast.
            ShadowToast.reset();
            referral.findViewById(R.id.btn_ref_code_submit).performClick();
            Ui.waitFor("the referral failure", () -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        });
        // Neither screen moves on after a failed request.
        assertNull(shadowOf(recovery).getNextStartedActivity());
        assertNull(shadowOf(referral).getNextStartedActivity());
    }

    /** The menu's logout button ends the session and opens the login form. */
    @Test
    public void logoutRemovesSessionAndOpensLogin() throws Exception {
        logInAs(backend.register("Lou"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The navigation button is tapped first, as a user would, before logout is pressed.
        Ui.tapNavigation(main.findViewById(R.id.toolbar_member_home));
        main.findViewById(R.id.logout_btn).performClick();

        // Logout starts login straight away, so the Intent is read without waiting.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The keys are written as literal stored names; each must be removed from the file, not
        // merely emptied.
        for (String key : new String[]{"uer_reg_id", "full_name", "last_name", "user_email", "user_pass", "user_image",
                "referellcode", "check_fbuser", "customer_profilestatus", "user_referral_status", "access_Token"}) {
            assertFalse(key, prefs().contains(key));
        }
        // Logout also clears the static token copy.
        assertNull(Constant.api_token);
        // A login screen opened after logout stays open and starts nothing, since no session is
        // left to skip on.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Rule: passwords without a special character or a digit, and mismatched confirmations, are refused and not sent. */
    @Test
    public void passwordRuleRefusesWeakPasswordsOnRecoveryAndRegistration() throws Exception {
        // The recovery Intent names its component explicitly, unlike the bare Intent used in the
        // offline test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordRecoveryActivity.class)
                .putExtra("user_id", backend.register("Pia").getString("regi_id"));
        PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class, intent).setup().get();
        // "fresh42" has a digit but no special character, so the rule error lands on the
        // new-password field.
        setPasswords(recovery, "fresh42", "fresh42");
        recovery.findViewById(R.id.btnsubmit).performClick();
        assertEquals(PASSWORD_RULE_ERROR, error(recovery, R.id.edt_new));
        // Both passwords pass the rule but differ, so the error moves to the confirmation field.
        setPasswords(recovery, "fresh@42", "fresh@43");
        recovery.findViewById(R.id.btnsubmit).performClick();
        assertEquals("Enter same new password.", error(recovery, R.id.edt_confirm));
        // No dialog and no next screen show that neither refused attempt was sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(recovery).getNextStartedActivity());

        RegistrationActivity form = openRegistration();
        // "secret#x" has a special character but no digit.
        fillRegistration(form, "weak" + System.nanoTime() + "@mail.example", "secret#x");
        form.findViewById(R.id.btn_register).performClick();
        assertEquals(PASSWORD_RULE_ERROR, error(form, R.id.edt_password));
        ((EditText) form.findViewById(R.id.edt_password)).setText("secret#7");
        form.findViewById(R.id.btn_register).performClick();
        assertEquals(MyReferralCodeActivity.class.getName(), waitForStart(form).getComponent().getClassName());
        // The stored password is the corrected one.
        assertEquals("secret#7", pref(Constant.USER_PASSWORD));
        assertNull(Ui.dialogMessage());
    }

    /** Rule: the registration form checks names, email and a 10-digit phone in order, sending nothing until all pass. */
    @Test
    public void registrationFormReportsTheFirstInvalidField() throws Exception {
        RegistrationActivity form = openRegistration();
        // Submitting an empty form flags only the first name, and the later fields have no error,
        // so checking stops at the first failure.
        form.findViewById(R.id.btn_register).performClick();
        assertEquals("Please enter first name.", error(form, R.id.edt_first_name));
        assertNull(error(form, R.id.edt_last_name));

        // fillRegistration fills every field, but "rita@mail" fails the email pattern.
        fillRegistration(form, "rita@mail", "secret#9");
        ((EditText) form.findViewById(R.id.edt_last_name)).setText("  ");
        form.findViewById(R.id.btn_register).performClick();
        assertEquals("Please enter last name.", error(form, R.id.edt_last_name));
        assertNull(error(form, R.id.edt_email));

        ((EditText) form.findViewById(R.id.edt_last_name)).setText("Ray");
        form.findViewById(R.id.btn_register).performClick();
        assertEquals("Please enter valid email.", error(form, R.id.edt_email));

        ((EditText) form.findViewById(R.id.edt_email)).setText("rita" + System.nanoTime() + "@mail.example");
        ((EditText) form.findViewById(R.id.edt_phone)).setText("555123456");
        form.findViewById(R.id.btn_register).performClick();
        assertEquals("Please enter valid phone number.", error(form, R.id.edt_phone));
        assertNull(error(form, R.id.edt_password));
        // No screen starts while any field is invalid.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /**
     * Clears prefs so LoginActivity shows its form, then builds the registration screen from the
     * Intent recorded by the register button.
     */
    private RegistrationActivity openRegistration() {
        prefs().edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        return Robolectric.buildActivity(RegistrationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * Fills a valid name and a 10-digit phone, so callers vary only the email and the password.
     */
    private static void fillRegistration(Activity form, String email, String password) {
        ((EditText) form.findViewById(R.id.edt_first_name)).setText("Rita");
        ((EditText) form.findViewById(R.id.edt_last_name)).setText("Ray");
        ((EditText) form.findViewById(R.id.edt_email)).setText(email);
        ((EditText) form.findViewById(R.id.edt_phone)).setText("5551234567");
        ((EditText) form.findViewById(R.id.edt_password)).setText(password);
    }

    private static void logInWith(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static void setPasswords(Activity recovery, String password, String confirmation) {
        ((EditText) recovery.findViewById(R.id.edt_new)).setText(password);
        ((EditText) recovery.findViewById(R.id.edt_confirm)).setText(confirmation);
    }

    /** Makes the member the session as LoginActivity does, then forgets the screen that opened. */
    private static void logInAs(JSONObject user) throws Exception {
        TestBackend.logIn(user);
        // getNextStartedActivity removes each Intent it returns, so the empty loop body pops the
        // queue until it is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /**
     * Reads the title view of the most recent dialog.
     */
    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    private static void sendInstallReferrer(String referrer) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        // Runs the queued main-looper work so the broadcast has been handled before the test goes
        // on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The one-element array carries the Intent out of the lambda; polling removes it from the
     * queue, so it is returned rather than read again.
     */
    private static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        Ui.waitFor("the next screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Returns the field's error as a String, or null when none is set.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.PREFS_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * Missing keys read as "", so the tests compare unset values with "".
     */
    private static String pref(String key) {
        return prefs().getString(key, "");
    }
}
