/*
 * Shows the user's storage quota as text, two progress bars and a two-slice pie chart, and offers
 * upgrade, downgrade and recycle-bin screens. getReceiptSize posts the session's user id, and only
 * a response whose status and dataflow are both 1 fills the views and arms the downgrade card. It
 * runs from onCreate and again from onPostResume, so a first start sends two requests.
 * downgradePlan posts the same id and, on HTTP 200, reloads the quota and resets the static
 * store_id that the upgrade card forwards to StoragePlan. The three string fields keep the last
 * response's GB figures for the downgrade click handler to read.
 */
package com.jalnomex.receiptcatcherevo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Rest.ApiClient;
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.Utills.SessionManager;
import com.jalnomex.receiptcatcherevo.modal.ReceiptSize;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalData extends AppCompatActivity {

    ImageView back_btn;
    PieChart chart;
    CardView upgrade,downgrade, recyclebin;
    ReceiptSize model;
    ProgressBar stats_progressbar,background_progressbar;
    TextView total_space,already_used,available_space,consumed;
    /**
     * Only the limit string starts as empty; the other two stay null until a successful response,
     * which is also when the downgrade listener that reads them is attached.
     */
    String getRemainingSpaceInGb,getOccupiedSpaceInGb,getUserStorageLimitInGb = "";
    /**
     * sliceLabels pair with sliceValues by index. Both must have length 2 for setupPieChart.
     */
    String[] sliceLabels = { "Availabe Space", "Occupied Space"};
    float[] sliceValues = new float[2];
    /**
     * Static, so all instances share it; it is taken from the "storage_id" extra, defaults to 0,
     * and is set back to 0 after a successful downgrade.
     */
    public static int store_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        initViews();
        // The request is asynchronous, so reading store_id on the next line still happens before
        // the callback runs.
        getReceiptSize(new SessionManager(this).getPreferences(SessionKeys.USER_ID));
        store_id = getIntent().getIntExtra("storage_id",0);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PersonalData.this.onBackPressed();
            }
        });
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonalData.this, StoragePlan.class);
                intent.putExtra("new_store_id",store_id);
                startActivity(intent);
            }
        });
        recyclebin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonalData.this, RecycleBinDataActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onPostResume() {
        super.onPostResume();
        getReceiptSize(new SessionManager(this).getPreferences(SessionKeys.USER_ID));
    }
    private void getReceiptSize(String user_id) {
        // Each call builds its own non-cancelable dialog, which both callbacks dismiss.
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Keys and values are passed as two parallel arrays, here one pair carrying the user id.
        apiInterface.getReceiptSize(ApiClient.createbuilder(new String[]{"user_id"}, new String[]{user_id}).build()).enqueue(new Callback<ReceiptSize>() {
            public void onResponse(Call<ReceiptSize> call, Response<ReceiptSize> response) {
                pd.dismiss();
                // Any exception thrown while filling the views, such as a null field or a figure
                // that does not parse as a number, is printed and ends the update at that point.
                try {
                    if (response.body() != null) {
                        model = response.body();
                        if (model.getStatus() == 1 && model.getDataflow() == 1) {
                            total_space.setText("Total Space: "+model.getUserStorageLimitInGb()+" GB");
                            // The comparison is on the exact string, so only a limit of "1.00"
                            // switches used and available space to MB; "1.0" or "1" would still
                            // show GB.
                            if (!model.getUserStorageLimitInGb().equals("1.00")){
                                already_used.setText("Already Used: "+model.getOccupiedSpaceInGb()+" GB");
                                available_space.setText("Available Space: "+model.getRemainingSpaceInGb()+" GB");
                            }
                            else {
                                already_used.setText("Already Used: "+model.getOccupiedSpaceInMb()+" MB");
                                available_space.setText("Available Space: "+model.getRemainingSpaceInMb()+" MB");
                            }
                           getRemainingSpaceInGb =  model.getRemainingSpaceInGb();
                           getOccupiedSpaceInGb = model.getOccupiedSpaceInGb();
                           getUserStorageLimitInGb = model.getUserStorageLimitInGb();
                            // The downgrade card is hidden only when the limit string is exactly
                            // "1.00".
                            if (getUserStorageLimitInGb.equals("1.00")){
                                downgrade.setVisibility(View.GONE);
                            }
                            else {
                                downgrade.setVisibility(View.VISIBLE);
                            }
                            // A new listener is attached on every successful response; it reads
                            // the string fields when clicked, so it uses the most recent figures.
                            downgrade.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A downgrade is offered only when the occupied GB fit in
                                    // the 1 GB plan. For example, 0.5 occupied passes, while 1.5
                                    // does not.
                                    if (Double.valueOf(getOccupiedSpaceInGb) > 1){
                                        Toast.makeText(PersonalData.this, "Not allow to downgrade your plan to 1 Gb", Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(PersonalData.this);
                                        builder.setMessage("Are you sure you want to downgrade your plan to 1 GB?");
                                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                 // The id is read from the session again here rather
                                                 // than taken from getReceiptSize's argument.
                                                 downgradePlan(new SessionManager(PersonalData.this).getPreferences(SessionKeys.USER_ID));
                                                 dialogInterface.dismiss();
                                            }
                                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        AlertDialog alert11 = builder.create();
                                        alert11.show();
                                    }
                                }
                            });
                            consumed.setText(model.totalOccupiedPercentage + "%");
                            // Remaining space as a share of the limit, truncated by the int cast:
                            // 0.75 remaining of a 2.00 limit gives 37.5, so 37, and the background
                            // bar gets 63.
                            int persent = (int)(Double.valueOf(model.getRemainingSpaceInGb())/Double.valueOf(model.getUserStorageLimitInGb())*100);
                            stats_progressbar.setProgress(persent);
                            background_progressbar.setProgress(100-persent);
                            // Slice 0 is remaining and slice 1 is occupied, in the same order as
                            // sliceLabels.
                            sliceValues[0] = Float.valueOf(model.getRemainingSpaceInGb());
                            sliceValues[1] = Float.valueOf(model.getOccupiedSpaceInGb());
                            // The centre text is the same percentage string that the consumed
                            // label shows.
                            setupPieChart(model.totalOccupiedPercentage + "%");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // On a network failure the views keep whatever the previous response set.
            public void onFailure(Call<ReceiptSize> call, Throwable t) {
                pd.dismiss();
                Toast.makeText(PersonalData.this, "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void downgradePlan(String user_id) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        apiInterface.DowngradeTo1GbPlan(ApiClient.createbuilder(new String[]{"user_id"}, new String[]{user_id}).build()).enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Only HTTP 200 reloads the quota and clears store_id. Other codes and network
                    // failures leave the screen unchanged with a message.
                    if (response.code() == 200) {
                        // The reload shows its own dialog and refreshes all figures, which also
                        // hides the downgrade card if the new limit is "1.00".
                        getReceiptSize(user_id);
                        // After this, the upgrade card sends 0 as new_store_id.
                        store_id = 0;
                    } else {
                        Toast.makeText(PersonalData.this, "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e2) {
                }
            }
            // A network failure leaves the plan display as it was.
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(PersonalData.this, "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupPieChart(String text) {
        List<PieEntry> pieEntries = new ArrayList<>();
        // Entries take their label from sliceLabels at the same index, so the loop length follows
        // sliceValues.
        for (int i = 0; i < sliceValues.length; i++) {
            pieEntries.add(new PieEntry(sliceValues[i], sliceLabels[i]));
        }
        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        // The first colour goes to the available slice and the second to the occupied slice,
        // following entry order.
        dataSet.setColors(new int[]{ColorTemplate.rgb("#34C937"), ColorTemplate.rgb("#C93437")});
        // Slice values are not drawn on the chart.
        dataSet.setDrawValues(false);
        PieData data = new PieData(dataSet);
        this.chart.setData(data);
        this.chart.invalidate();
        this.chart.setCenterText(text);
        this.chart.setCenterTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        this.chart.setCenterTextSize(25.0f);
        this.chart.setDrawEntryLabels(false);
        this.chart.setContentDescription("");
        this.chart.setEntryLabelTextSize(12.0f);
        // In this chart library the hole radius is a percentage of the chart radius, leaving a
        // thin ring around the centre text.
        this.chart.setHoleRadius(75.0f);
        this.chart.getDescription().setEnabled(false);
        Legend l = this.chart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(12.0f);
        l.setFormSize(20.0f);
        l.setFormToTextSpace(2.0f);
        this.chart.getLegend().setEnabled(false);
    }



    /**
     * Must run after setContentView and before getReceiptSize or any listener setup, since the
     * response callback and click handlers use these fields.
     */
    private void initViews() {
        back_btn = findViewById(R.id.back_btn);
        chart = findViewById(R.id.chart);
        upgrade = findViewById(R.id.upgrade);
        downgrade = findViewById(R.id.downgrade);
        recyclebin = findViewById(R.id.recyclebin);
        total_space = findViewById(R.id.total_space);
        already_used = findViewById(R.id.already_used);
        available_space = findViewById(R.id.available_space);
        consumed = findViewById(R.id.consumed);
        stats_progressbar = findViewById(R.id.stats_progressbar);
        background_progressbar = findViewById(R.id.background_progressbar);
    }


}
