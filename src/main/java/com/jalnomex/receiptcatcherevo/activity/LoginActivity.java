/*
 * Works as a small state machine over mode. setMode shows the fields and labels for a mode, and
 * submit checks only the fields that mode uses before sending the matching request. Each request's
 * Reply moves to the next mode on success. Sign-up and a login of an unverified account both lead
 * to the account OTP, whose success logs in again with the remembered credentials. Forgot password
 * leads to its own OTP, whose success opens ResetPassword with the user id. A successful login
 * stores the user, writes first-time defaults and opens Home_Activity.
 */
package com.jalnomex.receiptcatcherevo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Rest.ApiClient;
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.Utills.SessionManager;
import com.jalnomex.receiptcatcherevo.Utills.Utills;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher. A stored user id goes straight to Home_Activity. Otherwise one screen carries
 * sign in, sign up with the account OTP, and forgot password with its OTP (which then opens
 * ResetPassword); each mode only shows the fields it needs.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Modes are only compared for equality. The two OTP modes share one layout and differ only in
     * which endpoint verifies and resends.
     */
    static final int MODE_LOGIN = 0, MODE_SIGNUP = 1, MODE_ACCOUNT_OTP = 2, MODE_FORGOT = 3, MODE_FORGOT_OTP = 4;

    Context context;
    SessionManager sessionManager;
    TextView tv_title, tv_forgot, tv_signup, tv_resend, tv_back;
    EditText et_name, et_contact, et_company, et_email, et_password, et_otp;
    Button btn_submit;
    int mode = MODE_LOGIN;
    /** The account the OTP belongs to, from the sign-up, login or forgot-password reply. */
    String otp_user_id = "";
    /** Kept after sign-up so that a verified account is signed in without typing them again. */
    String signup_email = "", signup_password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        sessionManager = new SessionManager(this);
        // On this path the layout is never inflated and the view fields stay null.
        if (!sessionManager.getPreferences(SessionKeys.USER_ID).isEmpty()) {
            startActivity(new Intent(context, Home_Activity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        initView();
        // setMode touches the views found by initView, so it must run after initView.
        setMode(MODE_LOGIN);
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        et_name = findViewById(R.id.et_name);
        et_contact = findViewById(R.id.et_contact);
        et_company = findViewById(R.id.et_company);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        et_otp = findViewById(R.id.et_otp);
        btn_submit = findViewById(R.id.btn_submit);
        tv_forgot = findViewById(R.id.tv_forgot);
        tv_signup = findViewById(R.id.tv_signup);
        tv_resend = findViewById(R.id.tv_resend);
        tv_back = findViewById(R.id.tv_back);

        btn_submit.setOnClickListener(this);
        tv_forgot.setOnClickListener(this);
        tv_signup.setOnClickListener(this);
        tv_resend.setOnClickListener(this);
        tv_back.setOnClickListener(this);
    }

    void setMode(int newMode) {
        mode = newMode;
        // Example: MODE_FORGOT shows only the email field and the back link, with a send-OTP
        // button.
        boolean otp = mode == MODE_ACCOUNT_OTP || mode == MODE_FORGOT_OTP;
        show(et_name, mode == MODE_SIGNUP);
        show(et_contact, mode == MODE_SIGNUP);
        show(et_company, mode == MODE_SIGNUP);
        show(et_email, mode == MODE_LOGIN || mode == MODE_SIGNUP || mode == MODE_FORGOT);
        show(et_password, mode == MODE_LOGIN || mode == MODE_SIGNUP);
        show(et_otp, otp);
        show(tv_forgot, mode == MODE_LOGIN);
        show(tv_signup, mode == MODE_LOGIN);
        show(tv_resend, otp);
        show(tv_back, mode != MODE_LOGIN);
        // Clearing the OTP field on every mode change stops a code typed for one flow from being
        // sent for another.
        et_otp.setText("");
        if (mode == MODE_LOGIN) {
            tv_title.setText(R.string.scr_sign_in);
            btn_submit.setText(R.string.scr_sign_in);
        } else if (mode == MODE_SIGNUP) {
            tv_title.setText(R.string.scr_sign_up);
            btn_submit.setText(R.string.scr_sign_up);
        } else if (mode == MODE_FORGOT) {
            tv_title.setText(R.string.scr_forgot_password);
            btn_submit.setText(R.string.scr_send_otp);
        } else {
            tv_title.setText(R.string.scr_enter_otp);
            btn_submit.setText(R.string.scr_verify);
        }
    }

    private void show(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back from any mode other than sign in returns to sign in instead of leaving the screen.
        if (mode != MODE_LOGIN) {
            setMode(MODE_LOGIN);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == tv_forgot) {
            setMode(MODE_FORGOT);
        } else if (v == tv_signup) {
            setMode(MODE_SIGNUP);
        } else if (v == tv_back) {
            setMode(MODE_LOGIN);
        } else if (v == tv_resend) {
            resendOtp();
        } else if (v == btn_submit) {
            submit();
        }
    }

    private void submit() {
        String name = et_name.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        String password = et_password.getText().toString().trim();
        String otp = et_otp.getText().toString().trim();

        // Checks run in order and stop at the first failure, each applying only to the modes that
        // use its field; in MODE_FORGOT, for example, the password check is skipped.
        if (mode == MODE_SIGNUP && name.isEmpty()) {
            Toast.makeText(context, "Enter your name", Toast.LENGTH_SHORT).show();
        } else if ((mode == MODE_LOGIN || mode == MODE_SIGNUP || mode == MODE_FORGOT)
                && (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
            Toast.makeText(context, "Enter a valid email address", Toast.LENGTH_SHORT).show();
        } else if ((mode == MODE_LOGIN || mode == MODE_SIGNUP) && (password.isEmpty() || password.length() < 6)) {
            Toast.makeText(context, "Enter minimum 6 charcter length password", Toast.LENGTH_SHORT).show();
        } else if ((mode == MODE_ACCOUNT_OTP || mode == MODE_FORGOT_OTP) && otp.length() < 4) {
            Toast.makeText(context, "Enter the OTP sent to your email", Toast.LENGTH_SHORT).show();
        } else if (mode == MODE_LOGIN) {
            login(email, password);
        } else if (mode == MODE_SIGNUP) {
            signup(name, email, password, et_contact.getText().toString().trim(), et_company.getText().toString().trim());
        } else if (mode == MODE_FORGOT) {
            forgotPassword(email);
        } else if (mode == MODE_ACCOUNT_OTP) {
            verifyAccount(otp);
        } else {
            verifyForgotOtp(otp);
        }
    }

    private ProgressDialog showProgress() {
        final ProgressDialog progressDialog = Utills.Companion.showDialog(context, getString(R.string.please_wait));
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Reads the reply of one request; the server's message is shown whatever the outcome, and
     * onSuccess runs only when both status and dataflow are 1.
     */
    private abstract class Reply implements Callback<ResponseBody> {
        /**
         * The field initialiser runs when each anonymous Reply is created, just before enqueue, so
         * the dialog is up while the request is in flight.
         */
        final ProgressDialog progressDialog = showProgress();

        abstract void onSuccess(JSONObject jsonObject);

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            progressDialog.dismiss();
            try {
                if (response.body() != null && response.isSuccessful()) {
                    // The body can be read only once. An IO error here, or any non-JSON exception
                    // thrown from onSuccess, lands in the outer catch.
                    String data = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        Log.e("jsonObject", String.valueOf(jsonObject));
                        String message = jsonObject.optString("message");
                        // The message is shown on success and on failure alike, so each onSuccess
                        // adds no toast of its own.
                        if (!message.isEmpty()) {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                        // A reply with status 1 but dataflow 0 shows its message and leaves the
                        // mode unchanged.
                        if (jsonObject.optInt("status") == 1 && jsonObject.optInt("dataflow") == 1) {
                            onSuccess(jsonObject);
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            } catch (Exception ioException) {
                ioException.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            progressDialog.dismiss();
            Toast.makeText(context, "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
        }
    }

    private void login(String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("device_type", "android");
        params.put("device_token", "");
        ApiClient.getClient().create(ApiInterface.class).login(params).enqueue(new Reply() {
            @Override
            void onSuccess(JSONObject jsonObject) {
                // If response is missing, optJSONObject returns null; the NullPointerException
                // that follows escapes the JSONException catch and ends in Reply's outer catch.
                JSONObject res = jsonObject.optJSONObject("response");
                String user_id = res.optString("user_id");
                // An account that still waits for its e-mail OTP is verified before it is let in.
                if (res.optInt("is_verified") == 0) {
                    signup_email = email;
                    signup_password = password;
                    otp_user_id = user_id;
                    setMode(MODE_ACCOUNT_OTP);
                    return;
                }
                sessionManager.setPreferences(SessionKeys.USER_ID, user_id);
                sessionManager.setPreferences(SessionKeys.NAME, res.optString("name"));
                sessionManager.setPreferences(SessionKeys.CONTACT, res.optString("contact"));
                sessionManager.setPreferences(SessionKeys.COMPANY_NAME, res.optString("company_name"));
                // The user's currency is stored as the symbol CuurencyConverterActivity later maps
                // to a code.
                sessionManager.setPreferences(SessionKeys.CURRENCY_SYMBOL, res.optString("user_currency"));
                // Written before Home_Activity opens, so the next screens find the settings in
                // place.
                setDefaultSettings();
                startActivity(new Intent(context, Home_Activity.class));
                finish();
            }
        });
    }

    /** The PDF and form settings a first sign-in starts with; a value already stored is kept. */
    private void setDefaultSettings() {
        // PAGE_SIZE stands for all the defaults: if it is set, none is rewritten, so settings the
        // user changed survive later logins until LogoutUser clears them.
        if (!sessionManager.getPreferences(SessionKeys.PAGE_SIZE).isEmpty()) {
            return;
        }
        sessionManager.setPreferences(SessionKeys.PAGE_SIZE, "A4");
        sessionManager.setPreferences(SessionKeys.PAGE_SIZE_VALUE, getResources().getString(R.string.a4_210x297_mm));
        sessionManager.setPreferences(SessionKeys.ORIENTATION, "2");
        sessionManager.setPreferences(SessionKeys.ORIENTATION_VALUE, getResources().getString(R.string.portrait));
        sessionManager.setPreferences(SessionKeys.COLOUM, "1");
        sessionManager.setPreferences(SessionKeys.RECEIPT_ORDER, "DESC");
        sessionManager.setPreferences(SessionKeys.RECEIPT_ORDER_VALUE, getResources().getString(R.string.day_of_month_1_31));
        sessionManager.setPreferences(SessionKeys.CURRENCY_SYMBOL_POSITION, "1");
        sessionManager.setPreferences(SessionKeys.CURRENCY_SYMBOL_POSITION_VALUE, getResources().getString(R.string.system_locale));
        sessionManager.setPreferences(SessionKeys.APPEND_LOGO, "2");
        sessionManager.setPreferencesBoolean(SessionKeys.SWITCH_TAX, true);
        sessionManager.setPreferencesBoolean(SessionKeys.SWITCH_TIP, true);
        sessionManager.setPreferencesBoolean(SessionKeys.SWITCH_NOTES, true);
    }

    private void signup(String name, String email, String password, String contact, String company_name) {
        // Sent as a multipart form, not a plain map; contact and company may be empty strings.
        ApiClient.getClient().create(ApiInterface.class).signup(ApiClient.createbuilder(
                new String[]{"name", "email", "password", "contact", "company_name", "device_type", "device_token"},
                new String[]{name, email, password, contact, company_name, "android", ""}).build()).enqueue(new Reply() {
            @Override
            void onSuccess(JSONObject jsonObject) {
                signup_email = email;
                signup_password = password;
                // The id from the sign-up reply is what verifyAccount and resendOtp send next.
                otp_user_id = jsonObject.optJSONObject("response").optString("user_id");
                setMode(MODE_ACCOUNT_OTP);
            }
        });
    }

    private void verifyAccount(String otp) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", otp_user_id);
        params.put("otp", otp);
        ApiClient.getClient().create(ApiInterface.class).verifyAccount(params).enqueue(new Reply() {
            @Override
            void onSuccess(JSONObject jsonObject) {
                // setMode(MODE_LOGIN) runs first because it shows email and password; they are
                // then filled so the screen matches the automatic login that follows.
                setMode(MODE_LOGIN);
                et_email.setText(signup_email);
                et_password.setText(signup_password);
                // If the server still reports the account as unverified, this login leads back to
                // the account OTP.
                login(signup_email, signup_password);
            }
        });
    }

    private void forgotPassword(String email) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        ApiClient.getClient().create(ApiInterface.class).forgotpassword(params).enqueue(new Reply() {
            @Override
            void onSuccess(JSONObject jsonObject) {
                // The forgot-password reply supplies the user id that verifyForgotOtp and
                // resendOtp send.
                otp_user_id = jsonObject.optJSONObject("response").optString("user_id");
                setMode(MODE_FORGOT_OTP);
            }
        });
    }

    private void verifyForgotOtp(String otp) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", otp_user_id);
        params.put("otp", otp);
        ApiClient.getClient().create(ApiInterface.class).verifyOtp(params).enqueue(new Reply() {
            @Override
            void onSuccess(JSONObject jsonObject) {
                Intent intent = new Intent(context, ResetPassword.class);
                // ResetPassword receives the id under "user_id". Switching back to sign in
                // afterwards means the user finds the login screen on returning.
                intent.putExtra("user_id", otp_user_id);
                startActivity(intent);
                setMode(MODE_LOGIN);
            }
        });
    }

    private void resendOtp() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", otp_user_id);
        // For the account OTP this is the e-mail remembered at sign-up or login. For the forgot
        // OTP it is the email field, still holding the address typed in MODE_FORGOT, because
        // setMode only hides it.
        params.put("email", mode == MODE_ACCOUNT_OTP ? signup_email : et_email.getText().toString().trim());
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> call = mode == MODE_ACCOUNT_OTP ? apiInterface.resendOtp(params) : apiInterface.resendForgotOtp(params);
        // onSuccess is empty because Reply already shows the dialog and the server's message,
        // which is all a resend needs.
        call.enqueue(new Reply() {
            @Override
            void onSuccess(JSONObject jsonObject) {
            }
        });
    }
}
