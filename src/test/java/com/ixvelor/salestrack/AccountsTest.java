package com.ixvelor.salestrack;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.salestrack.activity.AdminLoginActivity;
import com.ixvelor.salestrack.activity.Company_SignUp_Activity;
import com.ixvelor.salestrack.activity.CreditActivity;
import com.ixvelor.salestrack.activity.Dashboard_Tab_Activity;
import com.ixvelor.salestrack.activity.Employee_TabActivity;
import com.ixvelor.salestrack.activity.LoginActivity;
import com.ixvelor.salestrack.activity.OtpActivity;
import com.ixvelor.salestrack.activity.PrivacyPolicyActivity;
import com.ixvelor.salestrack.activity.WelcomeActivity;
import com.ixvelor.salestrack.data.AppSharedPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Welcome, company sign-up and OTP, admin login, employee login, privacy policy and credits. */
public class AccountsTest extends AppTestCase {

    /** Waits until the activity has started the expected screen; returns that intent (the screen is not run). */
    private Intent started(final Activity from, Class<?> expected) throws Exception {
        // peek leaves the intent queued; it is taken below only once one is there.
        waitFor(expected.getSimpleName(), () -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so a later check on the same activity sees
        // only newer starts.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // The full class name is compared, so starting any other screen fails here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // null means no error is set, which lets a test assert that an error was cleared.
        return error == null ? null : error.toString();
    }

    private String latestDialogText() {
        // The dialog layout is expected to hold its message in R.id.texdata; if the latest dialog
        // has been dismissed, the result is null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.isShowing() ? (TextView) dialog.findViewById(R.id.texdata) : null; // null too while the wait dialog shows
        return text == null ? null : text.getText().toString();
    }

    private String adminRegistered() {
        // This is read straight from the testapp preferences file rather than through
        // AppSharedPrefs; the empty default means the flag was never written.
        return context.getSharedPreferences("testapp", Context.MODE_PRIVATE).getString("registerAsAdmin", "");
    }

    // ---------------------------------------------------------------- welcome

    @Test
    public void welcomeSlidesLeadToAdminLogin() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Four dots mean four slides, and the pager starts on the first one.
        assertEquals(4, ((LinearLayout) welcome.findViewById(R.id.layoutDots)).getChildCount());
        // Three taps move from slide 0 to slide 3, the last one, where Next reads start and Skip
        // is hidden.
        for (int i = 0; i < 3; i++) tap(welcome, R.id.btn_next);
        Button next = (Button) welcome.findViewById(R.id.btn_next);
        assertEquals(context.getString(R.string.start), next.getText().toString());
        assertEquals(View.GONE, welcome.findViewById(R.id.btn_skip).getVisibility());
        tap(welcome, R.id.btn_next);
        // The fourth tap leaves the slides and finishes the welcome screen.
        started(welcome, AdminLoginActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void welcomeIsShownOnlyOnce() throws Exception {
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        tap(first, R.id.btn_skip);
        started(first, AdminLoginActivity.class);

        // The first run's skip recorded the welcome as seen, so a new instance forwards at once
        // without any tap.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        started(again, AdminLoginActivity.class);
        assertTrue(again.isFinishing());
    }

    // ---------------------------------------------------------------- sign-up, OTP

    private Company_SignUp_Activity signUpForm() throws Exception {
        AdminLoginActivity login = Robolectric.buildActivity(AdminLoginActivity.class).setup().get();
        tap(login, R.id.btn_signup);
        // The form is reached through the login screen's sign-up button, so it gets the same
        // Intent it gets in the app.
        return next(login, Company_SignUp_Activity.class);
    }

    private void fillSignUp(Activity form, String email) {
        type(form, R.id.signup_edtFullName, "Ann Admin");
        type(form, R.id.signup_edtCmpName, "Acme Traders");
        type(form, R.id.signup_edtCmpPhone_no, "9000000000");
        type(form, R.id.signup_edtCmpEmail, email);
        type(form, R.id.signup_edtaddress, "1 Main St, Pune");
        type(form, R.id.signup_edtCmpPassword, "secret123");
    }

    @Test
    public void companySignUpThenOtpThenAdminLogin() throws Exception {
        Company_SignUp_Activity form = signUpForm();
        fillSignUp(form, "ann@acme.test");
        tap(form, R.id.btn_register);
        Intent otpIntent = started(form, OtpActivity.class);
        // After a successful sign-up the form closes, the company exists on the server, and the
        // email is saved for the OTP screen.
        assertTrue(form.isFinishing());
        assertNotNull(StubServer.companyIdOf("ann@acme.test"));
        assertEquals("ann@acme.test", pref("email"));

        // Built from the captured Intent, so the OTP screen receives the email that the form
        // passed on.
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class, otpIntent).setup().get();
        assertEquals("ann@acme.test", ((TextView) otp.findViewById(R.id.textView3)).getText().toString());
        tap(otp, R.id.btn_ok);
        // An empty OTP is rejected locally, without a request.
        assertEquals("Please enter the OTP", error(otp, R.id.editOtp));
        type(otp, R.id.editOtp, "000000");
        tap(otp, R.id.btn_ok);
        // The server refuses the wrong code asynchronously, so the test waits for the field error;
        // nothing starts and emailVerified stays false.
        waitFor("the server's refusal", () -> "Invalid OTP.".equals(error(otp, R.id.editOtp)));
        assertNull(Shadows.shadowOf(otp).peekNextStartedActivity());
        assertEquals(false, AppSharedPrefs.getInstance(context).getBoolean("emailVerified"));
        // The code issued for this email is read back from StubServer.
        type(otp, R.id.editOtp, StubServer.otpOf("ann@acme.test"));
        tap(otp, R.id.btn_ok);
        started(otp, AdminLoginActivity.class);
        assertTrue(AppSharedPrefs.getInstance(context).getBoolean("emailVerified"));
    }

    @Test
    public void signUpShowsEachValidationMessageAndSendsNothing() throws Exception {
        Company_SignUp_Activity form = signUpForm();
        tap(form, R.id.btn_register);
        // Submitting the empty form marks all six fields at once, so this form checks every field
        // rather than stopping at the first.
        assertEquals("Full name is required", error(form, R.id.signup_edtFullName));
        assertEquals("Company name is required", error(form, R.id.signup_edtCmpName));
        assertEquals("Minimum 10 digit number required", error(form, R.id.signup_edtCmpPhone_no));
        assertEquals("Enter valid email ID", error(form, R.id.signup_edtCmpEmail));
        assertEquals("Address is required", error(form, R.id.signup_edtaddress));
        assertEquals("Between 8 and 16 alphanumeric characters", error(form, R.id.signup_edtCmpPassword));

        fillSignUp(form, "ann@acme");
        // Eleven digits give a length message that differs from the empty-field one. The email has
        // no dot after the @, and the password has 17 characters, one more than 16.
        type(form, R.id.signup_edtCmpPhone_no, "90000000001");
        type(form, R.id.signup_edtCmpPassword, "12345678901234567");
        tap(form, R.id.btn_register);
        assertEquals("Invalid number length", error(form, R.id.signup_edtCmpPhone_no));
        assertEquals("Enter valid email ID", error(form, R.id.signup_edtCmpEmail));
        assertEquals("Between 8 and 16 alphanumeric characters", error(form, R.id.signup_edtCmpPassword));
        // Allows a second for a request to arrive, had one been sent, before checking that none
        // was.
        idleFor(1000);
        assertNull(Shadows.shadowOf(form).peekNextStartedActivity());
        assertNull(StubServer.companyIdOf("ann@acme"));
    }

    @Test
    public void signUpWithKnownEmailShowsServerMsg() throws Exception {
        // The email is registered beforehand, so the server refuses the duplicate.
        Api.company("ann@acme.test");
        Company_SignUp_Activity form = signUpForm();
        fillSignUp(form, "ann@acme.test");
        tap(form, R.id.btn_register);
        waitFor("the server's msg", () -> "This EmailID already exists.".equals(latestDialogText()));
        assertNull(Shadows.shadowOf(form).peekNextStartedActivity());
        // email is stored only on success, and the typed value stays in the field for correction.
        assertEquals("", pref("email"));
        assertEquals("ann@acme.test", ((EditText) form.findViewById(R.id.signup_edtCmpEmail)).getText().toString());
    }

    @Test
    public void signUpNetworkFailureIsShownAndFormKept() throws Exception {
        Company_SignUp_Activity form = signUpForm();
        fillSignUp(form, "ann@acme.test");
        // This is changed after the form opened, so the form must read accountIp at submit time.
        pref("accountIp", "http://127.0.0.1:9/");
        tap(form, R.id.btn_register);
        waitFor("the failure", () -> "Something went wrong".equals(latestDialogText()));
        assertNull(Shadows.shadowOf(form).peekNextStartedActivity());
        assertEquals("Ann Admin", ((EditText) form.findViewById(R.id.signup_edtFullName)).getText().toString());
    }

    // ---------------------------------------------------------------- admin login

    @Test
    public void adminLoginStoresCompanyAndOpensDashboard() throws Exception {
        String companyId = Api.company("ann@acme.test");
        // The credit of 12 and the plan Premium come back from login and are stored as strings.
        StubServer.setCompanyPlan(companyId, 12, "Premium");
        AdminLoginActivity login = Robolectric.buildActivity(AdminLoginActivity.class).setup().get();
        type(login, R.id.email_id, "ann@acme.test");
        type(login, R.id.pwd, "secret1");
        tap(login, R.id.btn_submit);
        started(login, Dashboard_Tab_Activity.class);
        assertTrue(login.isFinishing());
        assertEquals("true", adminRegistered());
        assertEquals(companyId, pref("companyId"));
        // The company id and name are also stored under the generic userId and userName keys.
        assertEquals(companyId, pref("userId"));
        assertEquals("Acme", pref("companyName"));
        assertEquals("Acme", pref("userName"));
        assertEquals("Ann Admin", pref("fullName"));
        assertEquals("ann@acme.test", pref("companyEmail"));
        assertEquals("12", pref("cmpCredit"));
        assertEquals("Premium", pref("cmpType"));
        assertEquals("9000000000", pref("companyMobileNo"));
        assertEquals("1 Main St", pref("companyAddress"));
        // No log line may contain the typed password.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, String.valueOf(item.msg).contains("secret1"));
    }

    @Test
    public void adminLoginChecksEmailAndShowsRefusal() throws Exception {
        Api.company("ann@acme.test");
        AdminLoginActivity login = Robolectric.buildActivity(AdminLoginActivity.class).setup().get();
        type(login, R.id.email_id, "ann-at-acme");
        type(login, R.id.pwd, "secret1");
        // A malformed email is caught locally: the field error and the dialog appear without any
        // wait.
        tap(login, R.id.btn_submit);
        assertEquals(context.getString(R.string.emailerror), error(login, R.id.email_id));
        assertEquals("Invalid Credentials", latestDialogText());

        type(login, R.id.email_id, "ann@acme.test");
        type(login, R.id.pwd, "wrong");
        tap(login, R.id.btn_submit);
        waitFor("the server's msg", () -> "Incorrect password.".equals(latestDialogText()));
        // The error from the malformed address is cleared once a valid one is submitted.
        assertNull(error(login, R.id.email_id));
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
        // registerAsAdmin is written only when login succeeds.
        assertEquals("", adminRegistered());

        pref("accountIp", "http://127.0.0.1:9/");
        tap(login, R.id.btn_submit);
        // The earlier refusal dialog may still be the latest, so the wait looks for the failure
        // text specifically.
        waitFor("the failure, not the earlier reply", () -> "Something went wrong".equals(latestDialogText()));
    }

    // ---------------------------------------------------------------- employee login

    private LoginActivity employeeLogin() throws Exception {
        // The permission and a fixed device ID are set before LoginActivity exists, so it can read
        // them.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        AdminLoginActivity admin = Robolectric.buildActivity(AdminLoginActivity.class).setup().get();
        tap(admin, R.id.goback);
        // LoginActivity is reached through the admin screen's goback button.
        return next(admin, LoginActivity.class);
    }

    @Test
    public void employeeLoginStoresEmployeeAndOpensHome() throws Exception {
        String companyId = Api.company("ann@acme.test");
        StubServer.setCompanyPlan(companyId, 7, "Basic");
        Api.employee(companyId, "9111111111", "Ravi Kumar");
        LoginActivity login = employeeLogin();
        type(login, R.id.emp_id, "9111111111");
        type(login, R.id.password, "pass1");
        tap(login, R.id.btn_submit);
        started(login, Employee_TabActivity.class);
        assertTrue(AppSharedPrefs.getInstance(context).getBoolean("empSignedIn"));
        assertEquals(companyId, pref("companyId"));
        assertEquals(pref("empId"), pref("userId"));
        assertEquals("9111111111", pref("mobileNo"));
        assertEquals("Ravi Kumar", pref("empName"));
        assertEquals("Ravi Kumar", pref("userName"));
        // The plan's credit of 7, set above, is stored as the string "7".
        assertEquals("7", pref("credit"));
        JSONObject employee = Api.get(companyId + "/getEmployeeList").getJSONObject(0);
        assertEquals(pref("empId"), employee.getString("empId"));
        // The device ID read at login is saved on the server's employee record as imeiNo.
        assertEquals("356938035643809", employee.getString("imeiNo"));
        // the company's name is fetched with the companyId this login returned
        waitFor("the company name", () -> "Acme".equals(pref("companyName")));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, String.valueOf(item.msg).contains("pass1"));
    }

    @Test
    public void employeeLoginWithoutDeviceIdOpensHome() throws Exception {
        String companyId = Api.company("ann@acme.test");
        StubServer.setCompanyPlan(companyId, 7, "Basic");
        Api.employee(companyId, "9111111111", "Ravi Kumar");
        LoginActivity login = employeeLogin();
        // The ID is cleared after the screen is built, so it is read at submit time; login must
        // still succeed without it.
        Shadows.shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        type(login, R.id.emp_id, "9111111111");
        type(login, R.id.password, "pass1");
        tap(login, R.id.btn_submit);
        started(login, Employee_TabActivity.class);
    }

    @Test
    public void employeeLoginRequiresBothFieldsAndShowsRefusal() throws Exception {
        String companyId = Api.company("ann@acme.test");
        StubServer.setCompanyPlan(companyId, 7, "Basic");
        Api.employee(companyId, "9111111111", "Ravi Kumar");
        LoginActivity login = employeeLogin();
        tap(login, R.id.btn_submit);
        // The messages must match exactly, including the leading space.
        assertEquals(" mobile no is required", error(login, R.id.emp_id));
        assertEquals("password is required", error(login, R.id.password));

        type(login, R.id.emp_id, "9111111111");
        type(login, R.id.password, "wrong");
        tap(login, R.id.btn_submit);
        waitFor("the server's msg", () -> "Incorrect password.".equals(latestDialogText()));
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
        // empSignedIn stays false after a refused login.
        assertEquals(false, AppSharedPrefs.getInstance(context).getBoolean("empSignedIn"));

        pref("accountIp", "http://127.0.0.1:9/");
        tap(login, R.id.btn_submit);
        waitFor("the failure, not the earlier reply", () -> "Something went wrong".equals(latestDialogText()));
    }

    // ---------------------------------------------------------------- privacy policy, credits

    @Test
    public void privacyPolicyLoadsPageAndAcceptCloses() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView webView = (WebView) policy.findViewById(R.id.tv);
        // Only the file name at the end of the loaded URL is checked.
        assertTrue(Shadows.shadowOf(webView).getLastLoadedUrl().endsWith("/privacyPolicy.html"));
        tap(policy, R.id.accept);
        assertTrue(policy.isFinishing());
    }

    @Test
    public void creditsCallButtonPlacesCall() throws Exception {
        // ACTION_CALL needs CALL_PHONE, so the permission is granted before the screen exists.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        CreditActivity credits = Robolectric.buildActivity(CreditActivity.class).setup().get();
        tap(credits, R.id.bcall);
        Intent call = Shadows.shadowOf(credits).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Only the tel scheme is checked, not the number dialled.
        assertEquals("tel", call.getData().getScheme());
    }
}
