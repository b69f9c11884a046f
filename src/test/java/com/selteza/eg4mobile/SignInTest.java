/*
 * Drives sign-in from MainActivity against the started service: the mobile number check, cluster
 * and library lists loaded from the service, the member code, the OTP screen and the home screen,
 * plus the shortcut for a member who is already signed in. signIn fills the form one field at a
 * time and asserts the validation toast before each step. Started activities are read from the
 * shadow and then built by hand with the same intent.
 */
package com.selteza.eg4mobile;

import static com.selteza.eg4mobile.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.LibraryService;

/** Sign in, OTP, the returning member and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private LibraryService service;

    @Before
    public void setUp() {
        // Only starts the app; no member is signed in, so MainActivity shows the form. The
        // returning-member test signs in on its own.
        service = AppTestSupport.startApp();
    }

    @Test
    public void emptyOrShortMobileNumberIsRefused() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty number gets one toast. Five digits get a different one.
        activity.findViewById(R.id.btn_verify_num).performClick();
        assertEquals("Mobile number cannot be empty!", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.txt_mobile_number)).setText("12345");
        activity.findViewById(R.id.btn_verify_num).performClick();
        assertEquals("Mobile number is invalid!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInAfterTheClusterListFailedAsksForACluster() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.txt_mobile_number)).setText(AppTestSupport.MOBILE);
        // AppTestSupport.unreachable wraps the verify click and must yield the error text. The
        // cluster list then has no choice, so sign-in asks for a cluster.
        assertEquals("Some error occured!..", AppTestSupport.unreachable(() -> activity.findViewById(R.id.btn_verify_num).performClick()));
        activity.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Please Select Cluster!", ShadowToast.getTextOfLatestToast());
    }

    /** Mobile number, cluster and library from the service, member code, then the sign-in button. */
    private MainActivity signIn(String memberCode) {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.txt_mobile_number)).setText(AppTestSupport.MOBILE);
        activity.findViewById(R.id.btn_verify_num).performClick();
        final Spinner clusters = activity.findViewById(R.id.Spinner_cluster);
        // Waits for at least two cluster entries and checks the one at position 1.
        waitFor(() -> clusters.getAdapter() != null && clusters.getCount() > 1);
        assertEquals("Central Library Cluster", clusters.getItemAtPosition(1));
        final Spinner libraries = activity.findViewById(R.id.Spinner_Library);
        waitFor(() -> libraries.getAdapter() != null);
        // Sign-in before a cluster is chosen must be refused with the cluster toast.
        activity.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Please Select Cluster!", ShadowToast.getTextOfLatestToast());

        clusters.setSelection(1);
        // Choosing the cluster loads its libraries, and the test waits until the spinner holds 3
        // entries.
        waitFor(() -> libraries.getAdapter() != null && libraries.getCount() == 3 && AppTestSupport.tasksDone());
        activity.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Please Select Library!", ShadowToast.getTextOfLatestToast());
        libraries.setSelection(1);
        // Selecting a library stores its code under LibrarycodeKey. The test waits for that value
        // and for idle tasks before going on.
        waitFor(() -> AppTestSupport.LIBRARY.equals(ConstantString.sharedpreferences.getString("LibrarycodeKey", ""))
                && AppTestSupport.tasksDone());
        activity.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("Member number cannot be empty!", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.txt_membercode)).setText(memberCode);
        // The reply to this last click arrives asynchronously, so callers wait for its outcome.
        activity.findViewById(R.id.btn_sign_in).performClick();
        return activity;
    }

    private Intent nextStarted(Activity activity) {
        // The one-element array lets the lambda keep the intent. getNextStartedActivity consumes
        // it, so it cannot be read a second time.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private OtpVerifyActivity otpScreen() {
        Intent next = nextStarted(signIn(AppTestSupport.MEMBER));
        assertEquals(OtpVerifyActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(OtpVerifyActivity.class, next).setup().get();
    }

    @Test
    public void unknownMemberIsRefused() {
        final MainActivity activity = signIn("NOBODY");
        String expected = "Incorrect info. or user doesn't exists, Contact system administrator..!";
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongOtpIsRefused() {
        OtpVerifyActivity otp = otpScreen();
        otp.findViewById(R.id.btn_verify_otp).performClick();
        assertEquals("OTP cannot be empty!", ShadowToast.getTextOfLatestToast());
        // Picks an OTP that cannot match the one sent: "000000" unless that was sent, otherwise
        // "111111".
        String wrong = service.lastOtp(AppTestSupport.MOBILE).equals("000000") ? "111111" : "000000";
        ((TextView) otp.findViewById(R.id.txt_otp)).setText(wrong);
        otp.findViewById(R.id.btn_verify_otp).performClick();
        waitFor(() -> "Incorrect OTP!..".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void otpFromTheSmsOpensHomeWithTheLibrary() {
        OtpVerifyActivity otp = otpScreen();
        ((TextView) otp.findViewById(R.id.txt_otp)).setText(service.lastOtp(AppTestSupport.MOBILE));
        otp.findViewById(R.id.btn_verify_otp).performClick();
        Intent home = nextStarted(otp);
        assertEquals(AuthActivity.class.getName(), home.getComponent().getClassName());
        // A successful OTP stores the member's name in preferences.
        assertEquals(AppTestSupport.NAME, ConstantString.sharedpreferences.getString("MembernameKey", ""));

        // Building AuthActivity from the started intent must show the library's name and its
        // parent body.
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, home).setup().get();
        assertEquals("Central Public Library", ((TextView) activity.findViewById(R.id.txt_lib_name)).getText().toString());
        assertEquals("Directorate of Public Libraries", ((TextView) activity.findViewById(R.id.txt_parent_body)).getText().toString());
    }

    @Test
    public void returningMemberIsWelcomedHome() {
        // With the member already signed in, MainActivity must go straight to AuthActivity on
        // creation and greet the member by name.
        AppTestSupport.signedIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Welcome : " + AppTestSupport.NAME, ShadowToast.getTextOfLatestToast());
    }
}
