/*
 * Lets a signed-in user change their password. initView sets up three eye icons that show or mask
 * the current, new and confirm fields, and the submit button is handled in onClick. onClick trims
 * and checks the three inputs in a fixed order and calls changePassword only when all pass, so
 * changePassword relies on the password and old_pass fields that onClick just filled.
 * changePassword posts the session's user id and both passwords through Retrofit, blocking the
 * screen with a non-cancelable progress dialog that each callback dismisses. The screen closes
 * only when the server's JSON reports status 1 and dataflow 1.
 */
package com.jalnomex.receiptcatcherevo.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.Utills.SessionManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener {
    Button button2;
    Context context;
    /**
     * password, con_password and old_pass hold the trimmed inputs from the latest submit click,
     * and changePassword reads them when it builds the request.
     */
    String password, con_password, old_pass, firstname, lastname, user_id = "", email;
    SessionManager sessionManager;
    ImageView passEye, passEye2, passEye3;
    EditText old_pass_et, pass_et, con_pass_et;
    /**
     * Each flag belongs to one eye icon: true means the next tap on that icon shows the text as
     * plain characters, and false means the next tap masks it again.
     */
    public boolean passVisible = true, passVisible2 = true, passVisible3 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initView();
    }

    private void initView() {
        // context is kept so that the Retrofit callbacks can still show toasts and build the
        // progress dialog later.
        context = this;
        button2 = findViewById(R.id.button2);

        pass_et = findViewById(R.id.pass_et);
        con_pass_et = findViewById(R.id.con_pass_et);
        old_pass_et = findViewById(R.id.old_pass_et);

        sessionManager = new SessionManager(this);

        // The activity itself is the click listener, so onClick must compare the clicked view
        // against button2.
        button2.setOnClickListener(this);

        ImageView back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        passEye=findViewById(R.id.pass_eye);
        passEye2=findViewById(R.id.pass_eye2);
        passEye3=findViewById(R.id.pass_eye3);


        passEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // After each swap of the transformation method, setSelection puts the cursor at
                // the end of the text so that further typing appends.
                if(passVisible){
                    old_pass_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    old_pass_et.setSelection(old_pass_et.getText().length());
                    passVisible =false;
                    // The closed-eye icon is shown while the text is visible. The masking branch
                    // instead shows the open eye tinted black with SRC_ATOP, which recolours only
                    // the drawable's opaque pixels.
                    passEye.setImageDrawable(getResources().getDrawable(R.drawable.close_eye));
                }else{
                    old_pass_et.setTransformationMethod(new PasswordTransformationMethod());
                    old_pass_et.setSelection(old_pass_et.getText().length());
                    final Drawable drawableVisibilty = getResources().getDrawable(R.drawable.open_eye);
                    drawableVisibilty.setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);
                    passEye.setImageDrawable(drawableVisibilty);
                    passVisible =true;

                }

            }
        });


        // This is the same toggle as the current-password icon, applied to the new-password field
        // with its own flag.
        passEye2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(passVisible2){
                    pass_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pass_et.setSelection(pass_et.getText().length());
                    passVisible2 =false;
                    passEye2.setImageDrawable(getResources().getDrawable(R.drawable.close_eye));
                }else{
                    pass_et.setTransformationMethod(new PasswordTransformationMethod());
                    pass_et.setSelection(pass_et.getText().length());
                    final Drawable drawableVisibilty = getResources().getDrawable(R.drawable.open_eye);
                    drawableVisibilty.setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);
                    passEye2.setImageDrawable(drawableVisibilty);
                    passVisible2 =true;

                }

            }
        });

        // This is the same toggle again, for the confirmation field with passVisible3.
        passEye3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(passVisible3){
                    con_pass_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    con_pass_et.setSelection(con_pass_et.getText().length());
                    passVisible3 =false;
                    passEye3.setImageDrawable(getResources().getDrawable(R.drawable.close_eye));
                }else{
                    con_pass_et.setTransformationMethod(new PasswordTransformationMethod());
                    con_pass_et.setSelection(con_pass_et.getText().length());
                    final Drawable drawableVisibilty = getResources().getDrawable(R.drawable.open_eye);
                    drawableVisibilty.setColorFilter(getResources().getColor(android.R.color.black), PorterDuff.Mode.SRC_ATOP);
                    passEye3.setImageDrawable(drawableVisibilty);
                    passVisible3 =true;

                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        // Checks stop at the first failure and show one toast: an empty current password, then a
        // new password under six characters after trimming, then a confirmation that differs. For
        // example, a new password of " abc12 " trims to 5 characters and is rejected, while
        // "abc123" typed in both fields goes on to changePassword.
        if(v==button2){
            password = pass_et.getText().toString().trim();
            con_password = con_pass_et.getText().toString().trim();
            old_pass = old_pass_et.getText().toString().trim();
            if(old_pass.isEmpty()){
                Toast.makeText(context, "Enter current password", Toast.LENGTH_SHORT).show();
            } else if(password.isEmpty()|| password.length()<6){
                Toast.makeText(context, "Enter minimum 6 charcter length password", Toast.LENGTH_SHORT).show();
            } else if(con_password.isEmpty()||!con_password.equals(password)){
                Toast.makeText(context, "Password doesn't match", Toast.LENGTH_SHORT).show();
            }else{
                changePassword();
            }

        }
    }


    /**
     * The user cannot dismiss the dialog, so every path through both callbacks must call dismiss
     * or the screen stays blocked.
     */
    public void changePassword()
    {
        //calling change password api
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Map<String, String> params = new HashMap<String, String>();
        // user_id comes from the stored session rather than from the screen, so the call acts on
        // whoever is signed in.
        params.put("user_id", sessionManager.getPreferences(SessionKeys.USER_ID));
        params.put("password", password);
        params.put("current_password", old_pass);

        // Only the key set is logged, so the password values are not written to the log.
        Log.e("params", String.valueOf(params.keySet()));

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<ResponseBody> call = apiService.changePassword(params);
        // enqueue returns at once. Retrofit on Android delivers onResponse or onFailure on the
        // main thread, which is why the callbacks can dismiss the dialog and show toasts directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    // A null body (an HTTP error status) or a body that cannot be read or parsed
                    // shows the same toast as a failed call.
                    if (response.body() != null) {
                        //getting result from body
                        if(response.isSuccessful()) {
                            // string() reads the whole body once. An IOException here is caught by
                            // the outer handler and shows the generic toast.
                            String body_string = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(body_string);

                                Log.e("jsonObject", String.valueOf(jsonObject));

                                // getInt throws JSONException if either field is missing or not
                                // numeric. In that case the error toast is shown and the screen
                                // stays open.
                                int status = jsonObject.getInt("status");
                                int dataflow = jsonObject.getInt("dataflow");

                                // The server's message is shown before the status check, so the
                                // user sees it both when the change succeeds and when it is
                                // refused.
                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                                // Only the pair status 1 and dataflow 1 closes the screen. Any
                                // other pair, such as status 0, leaves the fields filled for
                                // another attempt.
                                if (status == 1 && dataflow == 1) {
                                    onBackPressed();
                                }


                            } catch (JSONException e) {
                                Toast.makeText(context, "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    Toast.makeText(context, "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The dialog is dismissed first because the request never produced a usable
                // response and nothing else will close it.
                progressDialog.dismiss();
                Toast.makeText(context, "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
            }
        });

    }

}
