/*
 * Shows and edits the signed-in user's profile. onCreate wires the views, reads the user id from
 * the session and immediately requests the profile, whose reply fills the four text fields.
 * Tapping save checks that the name is not blank, then posts the user id and all four field
 * values. A reply with status and dataflow both equal to 1 closes the screen; any other parsed
 * reply only shows the server's message. Each request shows its own progress dialog, and both of
 * its callbacks dismiss that dialog before doing anything else.
 */
package com.jalnomex.receiptcatcherevo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * The signed-in user's profile (About → personal info): loaded from the server, and the edited
 * name, contact and company sent back. The e-mail is shown but not edited here.
 */
public class PersonalDetailActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    EditText et_name, et_email, et_contact, et_company;
    Button btn_save;
    /**
     * Starts empty and is replaced in onCreate from the session store; both requests send whatever
     * it holds at the moment they are built.
     */
    String user_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_detail);
        context = this;
        et_name = findViewById(R.id.et_name);
        et_email = findViewById(R.id.et_email);
        et_contact = findViewById(R.id.et_contact);
        et_company = findViewById(R.id.et_company);
        btn_save = findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must run before getUserProfile, because that request copies user_id into its params when
        // it is called.
        user_id = new SessionManager(this).getPreferences(SessionKeys.USER_ID);
        getUserProfile();
    }

    /**
     * Creates and shows the dialog in one step and returns it, so each request's callbacks dismiss
     * the same instance they opened.
     */
    private ProgressDialog showProgress() {
        final ProgressDialog progressDialog = Utills.Companion.showDialog(context, getString(R.string.please_wait));
        progressDialog.show();
        return progressDialog;
    }

    private void getUserProfile() {
        final ProgressDialog progressDialog = showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        // The call is asynchronous; Retrofit on Android delivers these callbacks on the main
        // thread, which is why they can touch the views directly.
        ApiClient.getClient().create(ApiInterface.class).getUserProfile(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    // A non-2xx reply or an empty body falls through silently: the dialog is gone
                    // but no message appears and the fields stay as they were.
                    if (response.body() != null && response.isSuccessful()) {
                        // string() consumes the body stream, which can be read only once, so the
                        // text is parsed straight into a JSON object.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Log.e("jsonObject", String.valueOf(jsonObject));
                        // optInt yields 0 for a missing key, so a reply lacking either flag counts
                        // as failure and shows its message, which is empty if "message" is absent
                        // too.
                        if (jsonObject.optInt("status") == 1 && jsonObject.optInt("dataflow") == 1) {
                            // getJSONObject throws if "response" is missing or is not an object;
                            // the catch below swallows that and leaves the fields untouched.
                            JSONObject res = jsonObject.getJSONObject("response");
                            // optString yields an empty string for an absent key, so a missing
                            // value clears the field.
                            et_name.setText(res.optString("name"));
                            et_email.setText(res.optString("email"));
                            et_contact.setText(res.optString("contact"));
                            et_company.setText(res.optString("company_name"));
                        } else {
                            Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the save button uses this listener; the back button has its own anonymous one.
        if (v == btn_save) {
            // Only the name is required; because of trim, a name of just spaces counts as empty
            // and nothing is sent.
            if (et_name.getText().toString().trim().isEmpty()) {
                Toast.makeText(context, "Enter your name", Toast.LENGTH_SHORT).show();
            } else {
                updateProfile();
            }
        }
    }

    private void updateProfile() {
        final ProgressDialog progressDialog = showProgress();
        // The key array and the value array line up position by position, so a key added to one
        // needs its value at the same index in the other; every value is trimmed before sending.
        ApiClient.getClient().create(ApiInterface.class).updateProfile(ApiClient.createbuilder(
                new String[]{"user_id", "name", "email", "contact", "company_name"},
                new String[]{user_id, et_name.getText().toString().trim(), et_email.getText().toString().trim(),
                        et_contact.getText().toString().trim(), et_company.getText().toString().trim()}).build())
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    if (response.body() != null && response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            Log.e("jsonObject", String.valueOf(jsonObject));
                            // The message is shown whether the update succeeded or not.
                            Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            // The screen closes only on success; otherwise the user keeps the
                            // edited values and can tap save again.
                            if (jsonObject.optInt("status") == 1 && jsonObject.optInt("dataflow") == 1) {
                                finish();
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
