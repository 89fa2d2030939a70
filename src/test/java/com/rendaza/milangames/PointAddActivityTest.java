package com.rendaza.milangames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.Phone.until;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.rendaza.milangames.Utility.AppConstent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import stubs.Phone;

/**
 * RobolectricTestRunner gives each test a fresh application, so the preferences written by
 * Phone.open and the recorded toasts start empty in every test.
 */
@RunWith(RobolectricTestRunner.class)
public class PointAddActivityTest {
    /**
     * JUnit makes one instance per test method, so each test gets new servers and panel data read
     * again from stubs/panel.json.
     */
    final Phone phone = new Phone();

    @Before
    public void start() throws IOException {
        // This must run before any open, because it points the AppConstent URLs at the new
        // servers; their ports change on every run since they bind port 0.
        phone.start();
    }

    @After
    public void stop() {
        phone.stop();
    }

    /**
     * Gives null when the screen has no view with that id, such as the Snackbar text before any
     * Snackbar is shown, so until can keep polling without failing.
     */
    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Opens the screen for userId once the four calls of its start have answered. */
    PointAddActivity loaded(String userId) {
        PointAddActivity activity = phone.open(userId);
        // Each condition waits for a value that one of the start calls fills in; max_amt also
        // counts for user 2, because the panel sends the limits even when it refuses for lack of a
        // fund request.
        until(() -> !text(activity, R.id.walletBalance).isEmpty() && activity.mobile_1 != null
                && activity.upi_payment_id != null && activity.max_amt > 0);
        return activity;
    }

    int balance() {
        // Reads the panel's stored number rather than the screen; getAsInt drops any fraction,
        // which is harmless while the credited amounts are whole.
        return phone.panel.user("1").get("wallet_balance").getAsInt();
    }

    /** User 1 asks to pay 500 points on a phone whose app chooser offers a UPI app. */
    PointAddActivity paying() throws Exception {
        PointAddActivity activity = loaded("1");
        // Registering a chooser activity with an ACTION_CHOOSER filter gives the payment intent a
        // handler; without it the screen shows the "No UPI app found" toast, as
        // pointsEmptyOrOutsideTheLimitsAreRefused checks.
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chooser, choose);
        activity.edtpoint.setText("500");
        // The click leaves the UPI intent queued as started for a result, which the tests read
        // back with peek or getNextStartedActivityForResult.
        activity.btnsubmit.performClick();
        return activity;
    }

    void upiAnswers(PointAddActivity activity, Intent upi, String response) {
        // A null response passes a null data intent, so the screen gets RESULT_OK with no data at
        // all.
        shadowOf(activity).receiveResult(upi, Activity.RESULT_OK, response == null ? null : new Intent().putExtra("response", response));
    }

    @Test
    public void opensWithTheSignedInUsersProfile() {
        PointAddActivity activity = loaded("1");
        // Both values come from user 1 in the panel's data; the balance of 1250 is shown with a
        // rupee sign and a grouping comma.
        assertEquals("Ravi Kumar\n9876543210", text(activity, R.id.userdetails));
        assertEquals("₹1,250\nCurrent Balance", text(activity, R.id.walletBalance));
    }

    @Test
    public void unknownUserGetsThePanelsMessage() {
        // User 99 is not in the panel's data, so Phone.open stores a placeholder mobile and an
        // empty mail, and the panel refuses the per-user calls with "User not found".
        PointAddActivity activity = phone.open("99");
        until(() -> "User not found".equals(text(activity, R.id.snackbar_text)));
        // The empty balance shows that the refused profile left the screen unfilled.
        assertEquals("", text(activity, R.id.walletBalance));
    }

    @Test
    public void panelOutOfReachIsTold() {
        // Port 1 on loopback normally has no listener, so the connection fails and the screen
        // shows its serverError string.
        AppConstent.baseUrl = "http://127.0.0.1:1/";
        PointAddActivity activity = phone.open("1");
        until(() -> activity.getString(R.string.serverError).equals(text(activity, R.id.snackbar_text)));
    }

    @Test
    public void wrongPathOnThePanelIsTold() {
        // The panel's /adminpanel/ context still matches, but the call arrives as old/<name>,
        // which is none of its five names, so the panel answers 404 and the screen shows error404.
        AppConstent.baseUrl = phone.panel.url() + "old/";
        PointAddActivity activity = phone.open("1");
        until(() -> activity.getString(R.string.error404).equals(text(activity, R.id.snackbar_text)));
    }

    @Test
    public void showsTheLastRequestAndTheLimits() {
        PointAddActivity activity = loaded("1");
        assertEquals(View.VISIBLE, activity.rldetails.getVisibility());
        assertEquals("FR1009 800 Points 2026-12-10 18:40 Pending", text(activity, R.id.tvrequestnumber) + " "
                + text(activity, R.id.tvrequestamount) + " " + text(activity, R.id.tvrequestday) + " "
                + text(activity, R.id.tvrequeststatus));
        // A second activity in the same test; until polls it separately through its own views.
        PointAddActivity noRequest = loaded("2");
        until(() -> "No fund request yet".equals(text(noRequest, R.id.snackbar_text)));
        assertEquals(View.GONE, noRequest.rldetails.getVisibility());
        // The limits arrive even with the refusal, because the panel adds min_amt and max_amt to
        // every apilastfundrequestdetail answer.
        assertEquals(100, noRequest.min_amt);
        assertEquals(50000, noRequest.max_amt);
    }

    @Test
    public void callsSupportOnlyWithThePermission() {
        PointAddActivity activity = loaded("1");
        View call = activity.findViewById(R.id.rlmobile1);
        call.performClick();
        // Without CALL_PHONE the first click only requests the permission with code 999, which
        // Robolectric records as a started permission-request activity.
        assertEquals(999, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the same click places an ACTION_CALL to the support
        // number.
        call.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:9800033344", dial.getDataString());
    }

    @Test
    public void whatsAppSupportNeedsWhatsApp() {
        PointAddActivity activity = loaded("1");
        activity.findViewById(R.id.rlwhatapp).performClick();
        // No com.whatsapp package is installed yet, so the screen refuses with a toast.
        assertEquals("Whatsapp app not installed in your phone", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsApp);
        // With the package installed, btnnexts starts an ACTION_VIEW on the WhatsApp send link.
        activity.btnnexts.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=919800011122", chat.getDataString());
    }

    @Test
    public void pointsEmptyOrOutsideTheLimitsAreRefused() {
        PointAddActivity activity = loaded("1");
        // The field is still empty here.
        activity.btnsubmit.performClick();
        until(() -> "Please enter your point".equals(text(activity, R.id.snackbar_text)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // it times out: one queued behind it is held weakly
        // 50 is below min_amt 100, so the limits message appears.
        activity.edtpoint.setText("50");
        activity.btnsubmit.performClick();
        until(() -> "minimum point 100 and Maximum point 50000".equals(text(activity, R.id.snackbar_text)));
        // 500 lies within the limits, but no chooser is registered in this test, so the toast
        // shows and no activity is started.
        activity.edtpoint.setText("500");
        activity.btnsubmit.performClick();
        assertEquals("No UPI app found, please install one to continue", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void successfulUpiPaymentCreditsTheWallet() throws Exception {
        PointAddActivity activity = paying();
        // peek leaves the intent queued, so upiAnswers below can still take it with getNext.
        Uri upi = shadowOf(activity).peekNextStartedActivityForResult().intent.getData();
        assertEquals("upi://pay", upi.getScheme() + "://" + upi.getHost());
        // pa is the payee address, am the amount with two decimals and cu the currency; tr must
        // equal transactionId, because the answer's txnRef below is built from it.
        assertEquals("milangames@upi 500.00 INR", upi.getQueryParameter("pa") + " " + upi.getQueryParameter("am")
                + " " + upi.getQueryParameter("cu"));
        assertEquals(upi.getQueryParameter("tr"), activity.transactionId);
        upiAnswers(activity, shadowOf(activity).getNextStartedActivityForResult().intent,
                "txnId=UPI77&responseCode=00&Status=SUCCESS&txnRef=" + activity.transactionId);
        assertEquals("Transaction successful.", ShadowToast.getTextOfLatestToast());
        until(() -> balance() == 1750);
        // The field still holds 500 and the chooser is still registered, so a second click pays
        // again; an empty txnId still counts as success, giving 1750 + 500 = 2250.
        activity.btnsubmit.performClick();
        upiAnswers(activity, shadowOf(activity).getNextStartedActivityForResult().intent,
                "txnId=&responseCode=00&Status=SUCCESS&txnRef=" + activity.transactionId);
        until(() -> balance() == 2250);
    }

    @Test
    public void failedOrCancelledUpiAnswersAreTold() throws Exception {
        PointAddActivity activity = paying();
        Intent upi = shadowOf(activity).getNextStartedActivityForResult().intent;
        // ZD with FAILURE and an empty txnRef is shown as a cancellation.
        upiAnswers(activity, upi, "txnId=&responseCode=ZD&Status=FAILURE&txnRef=");
        assertTrue(ShadowToast.showedToast("Payment cancelled by user."));
        // U30 with FAILURE is shown as a failed transaction.
        upiAnswers(activity, upi, "txnId=UPI78&responseCode=U30&Status=FAILURE&txnRef=TID1");
        assertEquals("Transaction failed.Please try again", ShadowToast.getTextOfLatestToast());
        // A result with no data is also treated as a cancellation.
        upiAnswers(activity, upi, null);
        assertEquals("Payment cancelled by user.", ShadowToast.getTextOfLatestToast());
        // With no active network even a SUCCESS answer is refused with a toast, and the panel
        // balance stays at 1250.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        upiAnswers(activity, upi, "txnId=UPI79&responseCode=00&Status=SUCCESS&txnRef=TID2");
        assertEquals("Internet connection is not available. Please check and try again", ShadowToast.getTextOfLatestToast());
        assertEquals(1250, balance());
    }

    @Test
    public void depositOpensTheGatewaysPage() {
        PointAddActivity activity = loaded("1");
        activity.edtpoint.setText("500");
        // The gateway's page address for the new order must reach UpiWebView2 as the url extra,
        // along with the amount and the order id as txn.
        activity.Deposite.performClick();
        // The order is created over HTTP, so the test waits for the activity to start.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpiWebView2.class.getName(), page.getComponent().getClassName());
        assertEquals("500", page.getStringExtra("amount"));
        String url = page.getStringExtra("url");
        assertEquals(phone.gateway.url() + "/pay/" + page.getStringExtra("txn"), url);
        // Building the web screen from the same intent shows that it loads the url extra
        // unchanged.
        UpiWebView2 web = Robolectric.buildActivity(UpiWebView2.class, page).setup().get();
        assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void depositRefusedByTheGatewayIsTold() {
        PointAddActivity activity = loaded("1");
        activity.Deposite.performClick();
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Network error: "));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void razorpayResultsAreTold() {
        PointAddActivity activity = loaded("1");
        activity.edtpoint.setText("300");
        // The payment callbacks are called directly; success credits the 300 in the field, so 1250
        // + 300 = 1550.
        activity.onPaymentError(0, "declined");
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        activity.onPaymentSuccess("pay_1");
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        until(() -> balance() == 1550);
    }

    @Test
    public void uploadProgressIsShown() {
        // Not waiting for the start calls is fine here, because only the upload dialog callbacks
        // are exercised.
        PointAddActivity activity = phone.open("1");
        activity.uploadStart();
        assertTrue(activity.progressDoalog.isShowing());
        assertEquals("Uploading....", shadowOf(activity.progressDoalog).getMessage().toString());
        activity.onProgressUpdate(40);
        assertEquals(40, activity.progressDoalog.getProgress());
        // onFinish leaves the progress at 100 and closes the dialog.
        activity.onFinish();
        assertEquals(100, activity.progressDoalog.getProgress());
        assertFalse(activity.progressDoalog.isShowing());
    }

    @Test
    public void backClosesTheScreen() {
        PointAddActivity activity = phone.open("1");
        // The back button finishes the activity.
        activity.mlnistremtkabackpagebtn.performClick();
        assertTrue(activity.isFinishing());
    }
}
