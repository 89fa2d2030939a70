/*
 * Lets a signed-in user add points to a wallet, either by opening a UPI payment app or by creating
 * a payment order on a server and showing its page in an in-app web screen. On creation it reads
 * the user id, mobile and mail from shared preferences. It then starts four Retrofit requests
 * together, which fill the profile header, the support contact numbers, the receiving UPI id, and
 * the deposit limits along with the latest fund request. Those asynchronous results land in fields
 * that the click handlers read later, so pay() needs the UPI id, and the submit check needs
 * min_amt and max_amt, to have arrived first. When a UPI app returns, onActivityResult parses its
 * key=value reply, and on success the transaction is reported to the server through
 * apiaddmoneyviaupi, which the Razorpay success callback also uses.
 */
package com.rendaza.milangames;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaza.milangames.Utility.APPApi;
import com.rendaza.milangames.Utility.ApiClient;
import com.rendaza.milangames.Utility.AppConstent;
import com.rendaza.milangames.Utility.ProgressRequestBody;
import com.rendaza.milangames.Utility.Utility;
import com.razorpay.PaymentResultListener;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Besides being the screen, the activity acts as the upload listener for ProgressRequestBody,
 * driving progressDoalog, and as the Razorpay PaymentResultListener, whose success path credits
 * the wallet the same way a UPI success does.
 */
public class PointAddActivity extends AppCompatActivity implements ProgressRequestBody.UploadCallbacks, PaymentResultListener {
    AppCompatButton btnsubmit,btnnexts,btnupload,Deposite;
    EditText edtpoint;
    LinearLayout mlnistremtkabacklayout;
    TextView tvtitleamount,tvrequestamount,tvrequestnumber,tvrequeststatus,tvrequestday;
    TextView mlnistremtkatvrequestview;
    RelativeLayout rl;
    ImageView mlnistremtkabackpagebtn;
    RelativeLayout rldetails;
    File file;
    /**
     * Filled by the asynchronous API callbacks. Each stays null (request_status stays empty) until
     * its response arrives, so a handler that reads one early passes null onward.
     */
    String request_status = "",request_number,request_amount,fund_request_id,ac_holder_name,account_number,whatsapp_no,upi_payment_id,mobile_1,ifsc_code,insert_date,wallet_balance,userid,user_name,mobile,email;

    /**
     * progressDoalog shows the upload percentage; pDialog is the loader shown while the
     * bank-details and last-request calls run.
     */
    ProgressDialog progressDoalog;
    ProgressDialog pDialog;
    APPApi appApi;
    SharedPreferences prefs;
    /**
     * Set by pay() just before the UPI app opens, and sent as the transaction id when that payment
     * reports success.
     */
    String transactionId;
    String str = "",paymentoption = "0";
    /**
     * Deposit limits from the last-fund-request call. Both stay 0 until it answers, so until then
     * the only entry that passes the submit check is exactly 0.
     */
    int min_amt = 0;
    int max_amt = 0;
    /**
     * Request code given to startActivityForResult and compared in onActivityResult.
     */
    final int UPI_PAYMENT = 0;
    /**
     * Becomes 1 only when pay() launches a UPI app; onActivityResult ignores every result while it
     * is still 0.
     */
    int methodchoose = 0;
    String txnref= "";

    /**
     * Opens a WhatsApp chat link for the given number only if the WhatsApp package is installed. A
     * null number, meaning contact details have not loaded yet, is joined into the link as the
     * text null.
     */
    public void whatappcall(String whatsapp_no) {
        String url = "https://api.whatsapp.com/send?phone=" + whatsapp_no ;
        try {
            PackageManager pm = this.getPackageManager();
            // Called only for its exception: getPackageInfo throws NameNotFoundException when the
            // package is absent, which skips the launch and shows the toast instead.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Places a direct phone call. Without CALL_PHONE permission it requests it under code 999 and
     * returns, so no call happens on that tap and the user has to tap again once permission is
     * granted.
     */
    public void callsend(String mobilesend) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + mobilesend));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 999);
            return;
        }
        startActivity(callIntent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_app_point);

        edtpoint = findViewById(R.id.edtpoint);
        mlnistremtkabacklayout = findViewById(R.id.mlnistremtkabacklayout);
        tvtitleamount = findViewById(R.id.tvtitleamount);
        rl = findViewById(R.id.rl);
        mlnistremtkabackpagebtn = findViewById(R.id.mlnistremtkabackpagebtn);
        btnsubmit = findViewById(R.id.btnnext);
        btnnexts = findViewById(R.id.btnnexts);
        Deposite = findViewById(R.id.Deposite);
        rldetails = findViewById(R.id.rldetails);
        btnupload = findViewById(R.id.btnupload);
        tvrequestnumber = findViewById(R.id.tvrequestnumber);
        tvrequestamount = findViewById(R.id.tvrequestamount);
        tvrequeststatus = findViewById(R.id.tvrequeststatus);
        tvrequestday = findViewById(R.id.tvrequestday);
        mlnistremtkabackpagebtn.setOnClickListener(v -> finish());

        progressDoalog = new ProgressDialog(PointAddActivity.this);
        progressDoalog.setCanceledOnTouchOutside(false);
        // Created through the shared Utility helper and dismissed at once so it starts hidden; the
        // bank-details and last-request calls below show it again.
        pDialog = Utility.progressDialog(PointAddActivity.this);
        pDialog.dismiss();
        appApi = ApiClient.getClient();
        // The preference values are read as stored; a missing userid is null, and that null is
        // then sent as user_id in every request.
        prefs = getSharedPreferences("MilnGMMEsNSharePrfs", Context.MODE_PRIVATE);
        userid = prefs.getString("userid", null);
        mobile = prefs.getString("mobile", null);
        email = prefs.getString("mail", null);
        // Focuses the amount field and asks for the soft keyboard so the user can type at once.
        edtpoint.requestFocus();
        InputMethodManager imgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(edtpoint, InputMethodManager.SHOW_IMPLICIT);

        // The four calls are enqueued together, and their responses can arrive in any order; each
        // one writes only its own fields and views.
        apigetprofile();
        apigetcontactdetails();
        apiadminbankdetails();
        apilastfundrequestdetail();
        // The support-call card and the WhatsApp card read mobile_1 and whatsapp_no at tap time,
        // so they use whatever the contact-details call has set by then.
        CardView rlmobile1 = findViewById(R.id.rlmobile1);
        rlmobile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callsend(mobile_1);
            }
        });
        CardView rlwhatapp = findViewById(R.id.rlwhatapp);
        rlwhatapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whatappcall(whatsapp_no);

            }
        });
        // This button opens the same WhatsApp chat as the card above.
        btnnexts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whatappcall(whatsapp_no);

            }
        });


        // Checks the typed amount against the server limits, both bounds inclusive, before
        // starting a UPI payment. For example, with min_amt 100 and max_amt 10000, an entry of 50
        // shows "minimum point 100 and Maximum point 10000", while 500 calls pay().
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // An empty field gets a snackbar and no payment is started.
                if (edtpoint.getText().toString().isEmpty()) {
                    pDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, "Please enter your point", Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                    snackbar.show();
                } else {
                    // The text is parsed as a double, so a decimal entry such as 100.5 is compared
                    // against the integer limits directly.
                    if(Double.parseDouble(edtpoint.getText().toString()) >=min_amt && Double.parseDouble(edtpoint.getText().toString()) <=max_amt){
                        pay();
                    }
                    else {
                        Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, "minimum point "+min_amt+" and Maximum point "+max_amt, Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                        snackbar.show();

                    }

                }

            }
        });
        // Creates a payment order on a worker thread, because HttpURLConnection must not run on
        // the main thread, then opens the returned payment page in UpiWebView2.
        Deposite.setOnClickListener(v -> {
            new Thread(() -> {
                try {
                    String apiUrl = AppConstent.createOrderUrl;
                    // Form-encoded body carrying the user's mobile, the typed amount, and an order
                    // id taken from the current epoch milliseconds, so taps in different
                    // milliseconds get different ids.
                    String parameters = "customer_mobile="+mobile+"&user_token=YOUR_USER_TOKEN&amount="+edtpoint.getText().toString()+"&order_id="+System.currentTimeMillis()+"&redirect_url=https://skb24pay.in&remark1=testremark&remark2=testremark2&route=1";
                    URL url = new URL(apiUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    try {
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.setDoOutput(true);

                        // try-with-resources closes the request stream, which finishes the body
                        // before the response is read.
                        try (OutputStream os = conn.getOutputStream()) {
                            byte[] input = parameters.getBytes(StandardCharsets.UTF_8);
                            os.write(input, 0, input.length);
                        }

                        StringBuilder response = new StringBuilder();
                        // Lines are appended without separators; the JSON parser does not need
                        // them.
                        try (Scanner scanner = new Scanner(conn.getInputStream())) {
                            while (scanner.hasNextLine()) {
                                response.append(scanner.nextLine());
                            }
                        }
                        Log.d("response", "Response: " + response);
                        // Expects a result object holding payment_url and orderId. A missing key
                        // throws JSONException, which the outer catch turns into the network error
                        // toast.
                        JSONObject jsonResponse = new JSONObject(response.toString());
                        JSONObject resultObject = jsonResponse.getJSONObject("result");
                        String paymentUrl = resultObject.getString("payment_url");
                        String orderId = resultObject.getString("orderId");  // Retrieve orderId
                            // Starting an activity and showing toasts must happen on the main
                            // thread, so that work is posted to the main looper from the worker.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                try {
                                    Intent upiintent = new Intent(PointAddActivity.this, UpiWebView2.class);
                                    upiintent.putExtra("amount",edtpoint.getText().toString());
                                    // The web screen receives the amount, the server's order id as
                                    // txn, and the page URL.
                                    upiintent.putExtra("txn",orderId);
                                    upiintent.putExtra("url", paymentUrl);
                                    startActivity(upiintent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(PointAddActivity.this, "Error starting payment activity", Toast.LENGTH_LONG).show();
                                }
                            });
                    } finally {
                        // Runs whether or not the response was read and parsed.
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure is reported with the exception's message, including an HTTP
                    // error status that makes getInputStream throw.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(PointAddActivity.this, "Network error: " + e.getMessage(), Toast.LENGTH_LONG).show());
                }
            }).start();
        });
    }


    /**
     * Builds a UPI pay URI addressed to the admin's upi_payment_id and launches it for a result.
     * The transaction id goes into both the tid and tr parameters and is kept in transactionId for
     * crediting later.
     */
    private void pay() {
        try {
            // Generate unique transaction details
            String tid = "TID" + (Calendar.getInstance().get(Calendar.MILLISECOND) * 60 * 60 * 60) + generateID();
            transactionId = tid;

            // Dynamic values for app name and amount
            String appName = getResources().getString(R.string.app_name);
            // Two decimals are appended, so an entry of 500 is sent as am=500.00.
            String amount = edtpoint.getText().toString() + ".00";

            // Build the UPI URI
            Uri uri = Uri.parse("upi://pay?pa=" + upi_payment_id +
                    "&pn=" + appName +
                    "&mc=0000" +
                    "&tid=" + tid +
                    "&tr=" + tid +
                    "&tn=" + appName +
                    "&am=" + amount +
                    "&cu=INR");

            // Create intent for UPI payment
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);

            // Create a chooser to select the UPI app
            Intent chooser = Intent.createChooser(intent, "Pay with");

            // Check if any UPI app can handle the intent
            if (chooser.resolveActivity(getPackageManager()) != null) {
                // Marks that the next activity result belongs to this UPI launch.
                methodchoose = 1;
                // The plain intent is launched, not the chooser. The chooser only serves to check
                // that at least one installed app handles upi links.
                startActivityForResult(intent, UPI_PAYMENT);
            } else {
                Toast.makeText(this, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }




    public void onTransactionCancelled() {
        toast("Cancelled by user");
    }

    /**
     * Credits the wallet with the id from pay() and then shows a toast; the neighbouring helpers
     * only show a toast.
     */
    private void onTransactionSuccess() {
        apiaddmoneyviaupi(transactionId);
        toast("Success");
    }

    private void onTransactionSubmitted() {
        toast("Pending | Submitted");
    }

    private void onTransactionFailed() {
        toast("Failed");
    }
    /**
     * Fetches the profile and, for each entry, sets user_name and wallet_balance and rewrites the
     * header, so with several entries the last one is shown. The balance is parsed as a float and
     * grouped by the default locale; for example, 1500.5 appears as 1,500.5 in an English locale.
     */
    private void apigetprofile() {
        final JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        internalObject.addProperty("user_id", userid);

        Call<JsonObject> call1 = appApi.apigetprofile(internalObject);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        // Gson writes the Retrofit body back to text so org.json can read it. A
                        // missing key throws JSONException, which is only logged, leaving the
                        // views as they were.
                        JSONObject jsob = new JSONObject(new Gson().toJson(response.body()));
                        String status = jsob.getString("status");
                        // The status field is compared as the string true, not as a boolean.
                        if (status.equals("true")) {
                            JSONArray jsonArray = jsob.getJSONArray("profile");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jobj = jsonArray.getJSONObject(j);
                                user_name = jobj.getString("user_name");
                                 wallet_balance = jobj.getString("wallet_balance");

                                TextView userdetails = findViewById(R.id.userdetails);
                                userdetails.setText(user_name +"\n"+ mobile);

                                TextView walletbalance = findViewById(R.id.walletBalance);
                                walletbalance.setText("₹" + NumberFormat.getInstance().format(Float.parseFloat(wallet_balance))+"\nCurrent Balance");
                            }
                        } else {
                            Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, jsob.getString("msg"), Snackbar.LENGTH_LONG);
                            View snackBarView = snackbar.getView();
                            snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                            snackbar.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 500) {
                    Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.internalserver, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.error404, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.serverError, Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                snackbar.show();

            }
        });
    }

    /**
     * Loads the support numbers read by the call and WhatsApp handlers. On success it also
     * dismisses pDialog, although this call did not show it.
     */
    public void apigetcontactdetails() {
        final JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        internalObject.addProperty("user_id", userid);
        Call<JsonObject> call1 = appApi.apigetcontactdetails(internalObject);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsob = new JSONObject(new Gson().toJson(response.body()));
                        String status = jsob.getString("status");
                        if (status.equals("true")) {
                            pDialog.dismiss();
                            whatsapp_no = jsob.getString("whatsapp_no");
                            mobile_1 = jsob.getString("mobile_1");

                        } else {
                            Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, jsob.getString("msg"), Snackbar.LENGTH_LONG);
                            View snackBarView = snackbar.getView();
                            snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                            snackbar.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 500) {
                    Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.internalserver, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.error404, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.serverError, Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.red_dark));
                snackbar.show();
            }
        });
    }
    /**
     * Returns a random 11-digit number. The first digit is drawn from 1 to 9, so there is no
     * leading zero, and the other ten from 0 to 9, giving a value from 10000000000 to 99999999999,
     * which fits in a long.
     */
    public long generateID() {
        Random rnd = new Random();
        char[] digits = new char[11];
        digits[0] = (char) (rnd.nextInt(9) + '1');
        for (int i = 1; i < digits.length; i++) {
            digits[i] = (char) (rnd.nextInt(10) + '0');
        }
        return Long.parseLong(new String(digits));
    }

    private void toast(String txt) {
        Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
    }
    /**
     * Hides the soft keyboard for the view that currently has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Handles only the UPI launch: both methodchoose and the request code must match. A reply with
     * data passes on its response extra. A missing reply, or a result code other than RESULT_OK or
     * 11, passes the text nothing instead, which upiPaymentDataOperation counts as a cancellation.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (methodchoose == 1) {
            if (requestCode == UPI_PAYMENT) {
                if ((RESULT_OK == resultCode) || (resultCode == 11)) {
                    if (data != null) {
                        // The UPI app's reply arrives as one response string of key=value pairs
                        // joined by &.
                        String trxt = data.getStringExtra("response");
                        Log.e("UPI", "onActivityResult: " + trxt);
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add(trxt);
                        upiPaymentDataOperation(dataList);
                    } else {
                        Toast.makeText(PointAddActivity.this, "bye", Toast.LENGTH_SHORT).show();

                        Log.e("UPI", "onActivityResult: " + "Return data is null");
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add("nothing");
                        upiPaymentDataOperation(dataList);
                    }
                } else {
                    Toast.makeText(PointAddActivity.this, "hi", Toast.LENGTH_SHORT).show();

                    Log.e("UPI", "onActivityResult: " + "Return data is null");
                    //when user simply back without payment
                    ArrayList<String> dataList = new ArrayList<>();
                    dataList.add("nothing");
                    upiPaymentDataOperation(dataList);
                }
            }
        }

    }


    /**
     * Reads the first list entry as the UPI reply and chooses among success, cancellation and
     * failure. For example, txnId=X&responseCode=00&Status=SUCCESS&txnRef=TID5 splits into four
     * pairs and status becomes success. The wallet is then credited with transactionId from pay(),
     * not with the ids in the reply.
     */
    private void upiPaymentDataOperation(ArrayList<String> data) {
        String str = "";
        String paymentCancel = "";
        String status = "";
        String approvalRefNo = "";
        // With no connection nothing is parsed or credited; only a toast is shown.
        if (isConnectionAvailable(PointAddActivity.this)) {
            str = data.get(0);
            Log.e("UPIPAY", "upiPaymentDataOperation: " + str);
            // A null extra becomes discard, which, like nothing, contains no = sign and so counts
            // as a cancellation.
            if (str == null) str = "discard";

            String[] response = str.split("&");
            // This exact reply, with empty ids and response code ZD, gets the cancellation toast
            // without any pair parsing.
            if(str.equals("txnId=&responseCode=ZD&Status=FAILURE&txnRef=")){
                Toast.makeText(PointAddActivity.this, "Payment cancelled by user.", Toast.LENGTH_SHORT).show();

            }else {

                for (int i = 0; i < response.length; i++) {

                    // Keys are lowered on both sides before comparing, so Status, STATUS and
                    // status all match; the status and txnref values are lowered too.
                    String[] equalStr = response[i].split("=");
                    // A piece with no value, such as nothing or txnRef= with nothing after it,
                    // splits into one part and sets the cancellation message.
                    if (equalStr.length >= 2) {

                        if (equalStr[0].toLowerCase().equals("Status".toLowerCase())) {
                            status = equalStr[1].toLowerCase();
                        }
                        if (equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                            txnref = equalStr[1].toLowerCase();
                        }else if (equalStr[0].toLowerCase().equals("ApprovalRefNo".toLowerCase()) || equalStr[0].toLowerCase().equals("txnRef".toLowerCase())) {
                            approvalRefNo = equalStr[1];
                        }
                    } else {
                        paymentCancel = "Payment cancelled by user.";
                    }
                }
            }

            // Success is checked first, so a reply with Status=SUCCESS is credited even if another
            // pair had an empty value.
            if (status.equals("success")) {
                Toast.makeText(PointAddActivity.this, "Transaction successful.", Toast.LENGTH_SHORT).show();
                apiaddmoneyviaupi(transactionId);
                Log.e("UPI", "payment successfull: " + approvalRefNo);
            } else if ("Payment cancelled by user.".equals(paymentCancel)) {
                Toast.makeText(PointAddActivity.this, "Payment cancelled by user.", Toast.LENGTH_SHORT).show();
                Log.e("UPI", "Cancelled by user: " + approvalRefNo);
            } else {
                Toast.makeText(PointAddActivity.this, "Transaction failed.Please try again", Toast.LENGTH_SHORT).show();
                Log.e("UPI", "failed payment: " + approvalRefNo);
            }
        } else {
            Log.e("UPI", "Internet issue: ");
            Toast.makeText(PointAddActivity.this, "Internet connection is not available. Please check and try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when the connectivity service exists and its active network reports
     * connected and available; with no active network it returns false.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected()
                    && netInfo.isConnectedOrConnecting()
                    && netInfo.isAvailable();
        }
        return false;
    }
    /**
     * Reports a completed payment with the amount now in the field, trimmed, and the given id as
     * both txn_id and txn_ref. Callers pass transactionId from pay() or the Razorpay payment id. A
     * true status only dismisses pDialog; every other outcome shows a snackbar.
     */
    private void apiaddmoneyviaupi(String txnre) {
        pDialog.dismiss();
        final JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        internalObject.addProperty("user_id", userid);
        // The amount is read when this runs, so it is whatever the field holds when the payment
        // returns.
        internalObject.addProperty("amount", edtpoint.getText().toString().trim());
        internalObject.addProperty("txn_id", txnre);
        internalObject.addProperty("txn_ref", txnre);
        Log.e("internalObject", "internalObject " + internalObject);

        Call<JsonObject> call1 = appApi.apiaddmoneyviaupi(internalObject);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsob = new JSONObject(new Gson().toJson(response.body()));
                        String status = jsob.getString("status");
                        if (status.equals("true")) {
                            pDialog.dismiss();
                        } else {
                            pDialog.dismiss();
                            Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, jsob.getString("msg"), Snackbar.LENGTH_LONG);
                            View snackBarView = snackbar.getView();
                            snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                            snackbar.show();
                        }
                    } catch (JSONException e) {
                        pDialog.dismiss();
                        e.printStackTrace();
                    }
                } else if (response.code() == 500) {
                    pDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.internalserver, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                    snackbar.show();
                } else {
                    pDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.error404, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.serverError, Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                snackbar.show();
                pDialog.dismiss();

            }
        });
    }

    /**
     * Loads the receiving bank details. The upi_payment_id set here is the payee that pay() puts
     * into the UPI URI, so a payment started before this call answers carries null. With several
     * entries, the last one wins.
     */
    private void apiadminbankdetails() {
        pDialog.show();
        final JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        Call<JsonObject> call1 = appApi.apiadminbankdetails(internalObject);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsob = new JSONObject(new Gson().toJson(response.body()));
                        String status = jsob.getString("status");
                        Log.e("paymentstatus", "onResponse: " + response.body());
                        if (status.equals("true")) {
                            pDialog.dismiss();
                            JSONArray jsonArray = jsob.getJSONArray("bank_details");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jobj = jsonArray.getJSONObject(j);
                                ac_holder_name = jobj.getString("ac_holder_name");
                                account_number = jobj.getString("account_number");
                                ifsc_code = jobj.getString("ifsc_code");
                                upi_payment_id = jobj.getString("upi_payment_id");
                            }
                        } else {
                            pDialog.dismiss();
                            Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, jsob.getString("msg"), Snackbar.LENGTH_LONG);
                            View snackBarView = snackbar.getView();
                            snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                            snackbar.show();
                        }
                    }catch (JSONException e) {
                        pDialog.dismiss();
                        e.printStackTrace();
                    }
                } else if (response.code() == 500) {
                    pDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.internalserver, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                    snackbar.show();
                } else {
                    pDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.error404, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.serverError, Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                snackbar.show();
                pDialog.dismiss();
            }
        });
    }
    /**
     * Loads the deposit limits and the user's latest fund request, and fills the request panel.
     */
    private void apilastfundrequestdetail() {
        pDialog.show();
        final JsonObject internalObject = new JsonObject();
        internalObject.addProperty("app_key", AppConstent.APPKeyCode);
        internalObject.addProperty("user_id", userid);
        Call<JsonObject> call1 = appApi.apilastfundrequestdetail(internalObject);
        call1.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsob = new JSONObject(new Gson().toJson(response.body()));
                        String status = jsob.getString("status");
                        Log.e("paymentstatus", "onResponse: " + response.body());
                        // The limits arrive as strings and are parsed before status is checked, so
                        // they are set even when status is false.
                        min_amt = Integer.parseInt(jsob.getString("min_amt"));
                        max_amt = Integer.parseInt(jsob.getString("max_amt"));
                        if (status.equals("true")) {
                            pDialog.dismiss();
                            JSONArray jsonArray = jsob.getJSONArray("last_req_detail");
                            // The details panel and the upload button become visible whenever
                            // status is true, even if the list is empty.
                            rldetails.setVisibility(View.VISIBLE);
                            btnupload.setVisibility(View.VISIBLE);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jobj = jsonArray.getJSONObject(j);
                                fund_request_id = jobj.getString("fund_request_id");
                                request_amount = jobj.getString("request_amount");
                                request_number = jobj.getString("request_number");
                                request_status = jobj.getString("request_status");
                                insert_date = jobj.getString("insert_date");

                                tvrequestnumber.setText(request_number);
                                tvrequestamount.setText(request_amount + " Points");
                                tvrequestday.setText(insert_date);

                                // A status of 0 shows Pending and reveals the amount row, its
                                // title and the submit button; 1 shows Rejected; any other value
                                // shows Approved. With several entries, the last one decides what
                                // is displayed.
                                if (request_status.equals("0")) {
                                    tvrequeststatus.setText("Pending");
                                    rl.setVisibility(View.VISIBLE);
                                    tvtitleamount.setVisibility(View.VISIBLE);
                                    btnsubmit.setVisibility(View.VISIBLE);
                                } else if (request_status.equals("1")) {
                                    tvrequeststatus.setText("Rejected");
                                } else {
                                    tvrequeststatus.setText("Approved");
                                }
                            }
                        } else {
                            pDialog.dismiss();
                            Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, jsob.getString("msg"), Snackbar.LENGTH_LONG);
                            View snackBarView = snackbar.getView();
                            snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                            snackbar.show();
                        }
                    } catch (JSONException e) {
                        pDialog.dismiss();
                        e.printStackTrace();
                    }
                } else if (response.code() == 500) {
                    pDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.internalserver, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                    snackbar.show();
                } else {
                    pDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.error404, Snackbar.LENGTH_LONG);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Snackbar snackbar = Snackbar.make(mlnistremtkabacklayout, R.string.serverError, Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(getResources().getColor(R.color.black_dark));
                snackbar.show();
                pDialog.dismiss();
            }
        });
    }
    /**
     * Copies the upload percentage, 0 to 100, into the horizontal dialog.
     */
    @Override
    public void onProgressUpdate(int percentage) {
        progressDoalog.setProgress(percentage);
    }

    @Override
    public void onError() {

    }
    /**
     * Forces the bar to 100 before closing, so it never closes part-filled.
     */
    @Override
    public void onFinish() {
        progressDoalog.setProgress(100);
        progressDoalog.dismiss();
    }

    /**
     * Style and message are set before show() because a ProgressDialog's style has to be chosen
     * before it is displayed.
     */
    @Override
    public void uploadStart() {
        progressDoalog.setMessage("Uploading....");
        progressDoalog.setProgress(0);
        progressDoalog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDoalog.show();
        Toast.makeText(this, "Upload started", Toast.LENGTH_SHORT).show();
    }

    /**
     * A Razorpay success credits the wallet, passing the Razorpay payment id as both transaction
     * fields.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {
        apiaddmoneyviaupi(razorpayPaymentId);
        toast("Success");
    }

    /**
     * Any Razorpay error code only shows Failed; nothing is sent to the server.
     */
    @Override
    public void onPaymentError(int i, String s) {
        toast("Failed");
    }
}
