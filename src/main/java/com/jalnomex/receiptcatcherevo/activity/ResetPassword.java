/*
 * Lets a user set a new password for the account named by the "user_id" intent extra. Two fields
 * take the password and its confirmation, and each field has an eye icon that switches it between
 * masked text and plain text. Pressing button2 checks the trimmed input for a minimum length of 6
 * and for a match, then resetPass posts user_id and password. When the server answers with
 * dataflow 1 and status 1, the whole task is cleared and the login screen is opened.
 */
package com.jalnomex.receiptcatcherevo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Rest.ApiClient;
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ResetPassword extends AppCompatActivity implements View.OnClickListener {
    Button button2;
    /**
     * user_id comes from the intent extra and is null if the extra was not passed.
     */
    EditText pass_et,con_pass_et;String user_id="";
    Context context;
    String email,firstname,lastname;
    /**
     * Set only in onClick just before resetPass runs, which then sends password as the new value.
     */
    String password, con_password;
    /**
     * True while pass_et is masked; despite the name, a true value means the text is hidden.
     */
    public boolean passVisible = true;
    public boolean passVisible2 = true;

    ImageView passEye,passEye2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initView();
    }

    private void initView() {
        context = ResetPassword.this;

        button2 = findViewById(R.id.button2);
        pass_et = findViewById(R.id.pass_et);
        con_pass_et = findViewById(R.id.con_pass_et);
        user_id = getIntent().getStringExtra("user_id");

        button2.setOnClickListener(this);

        ImageView buttonBack = findViewById(R.id.back_btn);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        passEye = findViewById(R.id.pass_eye);
        passEye2 = findViewById(R.id.pass_eye2);

        passEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passVisible) {
                    pass_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moves the cursor back to the end of the text after the transformation
                    // changes.
                    pass_et.setSelection(pass_et.getText().length());
                    passVisible = false;
                    // Plain text is shown now, so the icon switches to close_eye; it goes back to
                    // a black-tinted open_eye when the text is masked again.
                    passEye.setImageDrawable(getResources().getDrawable(R.drawable.close_eye));
                } else {
                    pass_et.setTransformationMethod(new PasswordTransformationMethod());
                    pass_et.setSelection(pass_et.getText().length());

                    Drawable mDrawable = getResources().getDrawable(R.drawable.open_eye);
                    mDrawable.setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);


                    passEye.setImageDrawable(mDrawable);
                    passVisible= true;
                }
            }
        });

        // Same toggle as passEye, but for the confirmation field, tracked by passVisible2.
        passEye2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passVisible2) {
                    con_pass_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    con_pass_et.setSelection(con_pass_et.getText().length());
                    passVisible2 = false;
                    passEye2.setImageDrawable(getResources().getDrawable(R.drawable.close_eye));

                } else {
                    con_pass_et.setTransformationMethod(new PasswordTransformationMethod());
                    con_pass_et.setSelection(con_pass_et.getText().length());

                    Drawable mDrawable = getResources().getDrawable(R.drawable.open_eye);
                    mDrawable.setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);


                    passEye2.setImageDrawable(mDrawable);
                    passVisible2= true;
                }
            }
        });

    }


    @Override
    public void onClick(View v) {

        // button2 is the only view that uses this listener, so all other views are ignored.
        if (v == button2) {
            // Both values are trimmed before checking, so " abcdef " passes as "abcdef" and the
            // trimmed text is what gets sent.
            password = pass_et.getText().toString().trim();
            con_password = con_pass_et.getText().toString().trim();


            // The length check already rejects empty input; for example "abc12" has 5 characters
            // and is rejected.
            if (password.isEmpty() || password.length() < 6) {
                Toast.makeText(context, "Enter minimum 6 charcter length password", Toast.LENGTH_SHORT).show();
            }
            else if (con_password.isEmpty() || !con_password.equals(password)) {
                Toast.makeText(context, "Password doesn't match", Toast.LENGTH_SHORT).show();
            } else {
                resetPass();
            }
        }
    }

    /**
     * Reads user_id and the password field set in onClick, so it must run only after that check
     * passes.
     */
    public void resetPass() {

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("password", password);

        // Only the key names are logged; the password value itself is not.
        Log.e("params", String.valueOf(params.keySet()));

        ApiClient.getClient().create(ApiInterface.class).resetPassword(params).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();

                try {
                    // A non-2xx status or an empty body only closes the progress dialog, and no
                    // message is shown.
                    if (response.body() != null && response.isSuccessful()) {
                        String data = response.body().string();

                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            Log.e("jsonObject", String.valueOf(jsonObject));

                            // getInt throws JSONException if either key is missing, which leads to
                            // the toast below.
                            int dataflow = jsonObject.getInt("dataflow");
                            int status = jsonObject.getInt("status");

                            // Any other pair of values, such as status 0, leaves the screen open
                            // with no message.
                            if (dataflow == 1 && status == 1) {
                                // finishAffinity closes this activity and every activity below it
                                // in the task, so the login screen opens on a fresh stack and Back
                                // cannot return here.
                                finishAffinity();
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                            }

                        } catch (JSONException jsonException) {
                            Toast.makeText(context, "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ioException) {
                    ioException.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(ResetPassword.this.context, "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
