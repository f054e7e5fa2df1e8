/*
 * On start it loads the country list from the server into the list shared with CountryAdapter.
 * Tapping a row records its index through setData. Pressing convert checks the amount and the
 * selection, then sends the amount, the picked code and the user's own currency to the convertor
 * endpoint. A successful reply ends the activity with RESULT_OK. Both requests show a progress
 * dialog that is dismissed on any reply or failure.
 */
package com.jalnomex.receiptcatcherevo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.receiptcatcherevo.Adapter.CountryAdapter;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Rest.ApiClient;
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.Utills.SessionManager;
import com.jalnomex.receiptcatcherevo.Utills.Utills;
import com.jalnomex.receiptcatcherevo.modal.CountryModel;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Converts an amount from a currency picked in the country list into the user's currency, and
 * returns the result to the caller as the String extra "converted".
 */
public class CuurencyConverterActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    EditText et_amount;
    TextView tv_selected;
    Button btn_convert;
    RecyclerView rv_country;
    /**
     * Shared by reference with CountryAdapter, so refilling it and notifying the adapter updates
     * the rows. selected indexes into this list.
     */
    ArrayList<CountryModel> list = new ArrayList<>();
    CountryAdapter countryAdapter;
    /** The list row picked last; -1 until a currency is chosen. */
    int selected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuurency_converter);
        context = this;
        et_amount = findViewById(R.id.et_amount);
        tv_selected = findViewById(R.id.tv_selected);
        btn_convert = findViewById(R.id.btn_convert);
        rv_country = findViewById(R.id.rv_country);
        rv_country.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        countryAdapter = new CountryAdapter(this, list);
        rv_country.setAdapter(countryAdapter);
        btn_convert.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getCountries();
    }

    /** Called by CountryAdapter when a row is tapped. */
    public void setData(int position) {
        selected = position;
        CountryModel model = list.get(position);
        // Example label: name "Japan", code "JPY", symbol "¥" reads "Japan (JPY ¥)".
        tv_selected.setText(model.getName() + " (" + model.getCode() + " " + model.getSymbol() + ")");
    }

    private ProgressDialog showProgress() {
        final ProgressDialog progressDialog = Utills.Companion.showDialog(context, getString(R.string.please_wait));
        progressDialog.show();
        return progressDialog;
    }

    private void getCountries() {
        final ProgressDialog progressDialog = showProgress();
        ApiClient.getClient().create(ApiInterface.class).getCountries().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    // An unsuccessful HTTP status or an empty body is passed over without a
                    // message, and the dialog is already gone.
                    if (response.body() != null && response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONArray array = jsonObject.optJSONArray("response");
                        // The old list is replaced only when status and dataflow are both 1 and
                        // response is an array. Otherwise the server's message is shown and the
                        // rows stay as they were.
                        if (jsonObject.optInt("status") == 1 && jsonObject.optInt("dataflow") == 1 && array != null) {
                            // Cleared before refilling, so loading again does not duplicate rows.
                            list.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                list.add(new CountryModel(item.optString("name"), item.optString("code"),
                                        item.optString("symbol"), item.optString("image")));
                            }
                            countryAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is only logged; the list keeps its previous
                    // contents.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                // The dialog is dismissed first in both callbacks, so it never stays up after the
                // request ends.
                Toast.makeText(context, "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == btn_convert) {
            String amount = et_amount.getText().toString().trim();
            // Only emptiness is checked; the trimmed text is sent as typed and its number format
            // is left to the server.
            if (amount.isEmpty()) {
                Toast.makeText(context, "Enter amount", Toast.LENGTH_SHORT).show();
            } else if (selected < 0) {
                Toast.makeText(context, "Select a currency", Toast.LENGTH_SHORT).show();
            } else {
                // from is the code of the selected row, as loaded from the server.
                convert(amount, list.get(selected).getCode());
            }
        }
    }

    /**
     * The user's currency is stored as a symbol; it is sent as the code of the first listed
     * currency with that symbol, or as the symbol itself when none matches. With no symbol set
     * yet, the currency of the device's locale is used, as the View tab does.
     */
    private String userCurrency() {
        // A fresh SessionManager still reads the shared file, so the symbol saved at login is the
        // one found here.
        String symbol = new SessionManager(this).getPreferences(SessionKeys.CURRENCY_SYMBOL).trim();
        if (symbol.isEmpty()) {
            try {
                // Currency.getInstance throws for a locale with no supported country, such as a
                // language-only locale, and that case falls back to "".
                return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
            } catch (Exception e) {
                return "";
            }
        }
        // The list searched is the one loaded at start; if that load failed it is empty, and the
        // symbol itself is sent. Example: stored "$" with rows A ($) then B ($) returns A's code,
        // because rows are checked in server order.
        for (CountryModel model : list) {
            if (symbol.equals(model.getSymbol())) {
                return model.getCode();
            }
        }
        return symbol;
    }

    private void convert(String amount, String from) {
        final ProgressDialog progressDialog = showProgress();
        Map<String, String> params = new HashMap<>();
        // A missing user id reads as "" from SessionManager, so the request always carries the
        // key.
        params.put("user_id", new SessionManager(this).getPreferences(SessionKeys.USER_ID));
        params.put("amount", amount);
        params.put("from", from);
        params.put("to", userCurrency());
        Log.e("params", String.valueOf(params));
        ApiClient.getClient().create(ApiInterface.class).convertor(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    if (response.body() != null && response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        Log.e("jsonObject", String.valueOf(jsonObject));
                        // optString returns the response field as text whatever its JSON type, so
                        // a number 12.5 comes back as "12.5".
                        if (jsonObject.optInt("status") == 1 && jsonObject.optInt("dataflow") == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("converted", jsonObject.optString("response"));
                            // setResult must come before finish so that the caller's
                            // onActivityResult receives RESULT_OK with the "converted" extra.
                            setResult(RESULT_OK, intent);
                            finish();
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
}
