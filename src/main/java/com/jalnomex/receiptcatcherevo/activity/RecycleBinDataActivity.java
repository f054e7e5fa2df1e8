/*
 * Shows the signed-in user's deleted receipts and lets them restore or permanently delete all of
 * them or only the ones ticked in the list. On start it reads the user id from the session and
 * calls getDeletedData, which fills deletedList and builds a new RecycleBinData adapter on every
 * reload. The adapter reports the number of ticked rows through passResultCallback, which keeps
 * selectedCount current, and the two selected-item buttons check that count before opening a
 * confirmation. openPopup turns the user's choice into one of four server calls. The selected-item
 * calls reload the list when they succeed, while the all-item calls close the screen instead.
 */
package com.jalnomex.receiptcatcherevo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnomex.receiptcatcherevo.Adapter.RecycleBinData;
import com.jalnomex.receiptcatcherevo.R;
import com.jalnomex.receiptcatcherevo.Rest.ApiClient;
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface;
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys;
import com.jalnomex.receiptcatcherevo.Utills.SessionManager;
import com.jalnomex.receiptcatcherevo.modal.RecycleBinDeletedData;
import com.jalnomex.receiptcatcherevo.modal.Type_view_receipt_modal;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class RecycleBinDataActivity extends AppCompatActivity implements  RecycleBinData.CallbackInterface{

    ImageView back_btn;
    TextView tv_nodata;
    RecyclerView recycler_bin_data;
    RecycleBinData recycler_bin_data_adapter;
    ImageView  delete_all_new, restore_all_new;
    TextView delete_selected, restore_selected;
    /**
     * Number of ticked rows, kept in step by passResultCallback and the all-item buttons; the
     * selected-item buttons check only this value, not the adapter.
     */
    int selectedCount=0;
    RelativeLayout option_layout;
    /**
     * Not read or written by any code here.
     */
    ArrayList<Type_view_receipt_modal> deleteData = new ArrayList<>();
    /**
     * Backing list for the adapter; it is cleared and refilled in place on each successful reload.
     */
    ArrayList<RecycleBinDeletedData.ResponseBean> deletedList = new ArrayList<>();
    /**
     * Receipt ids as strings, filled only by the all-item buttons; its size only sets
     * selectedCount, since the all-item requests send just the user id.
     */
    ArrayList<String> select_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycle_bin_data);

        back_btn=findViewById(R.id.back_btn);

        tv_nodata=findViewById(R.id.tv_nodata);
        recycler_bin_data=findViewById(R.id.recycler_bin_data);
        restore_all_new=findViewById(R.id.restore_all_new);
        delete_all_new=findViewById(R.id.delete_all_new);
        delete_selected=findViewById(R.id.delete_selected);
        restore_selected=findViewById(R.id.restore_selected);
        option_layout=findViewById(R.id.option_layout);


        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Ticks every row before asking, so the list shows what will be removed; if the user
        // answers No, the rows stay ticked and selectedCount keeps the full count.
        delete_all_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select_list.clear();
                for(int i=0;i<deletedList.size();i++){
                    deletedList.get(i).isSelected =true;
                    select_list.add(String.valueOf(deletedList.get(i).getReceiptID()));
                }

                // A non-empty deletedList is only filled next to the adapter's creation in
                // getDeletedData, so this guard keeps notifyDataSetChanged off a null adapter
                // before the first load.
                if(select_list.size()>0){
                    recycler_bin_data_adapter.notifyDataSetChanged();
                }
                selectedCount=select_list.size();

                openPopup("Are you sure you want to delete all data permanently?",1,"Delete All");
            }
        });
        
        // Same marking steps as the delete-all button, then asks to restore everything (option 2).
        restore_all_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                select_list.clear();
                for(int i=0;i<deletedList.size();i++){
                    deletedList.get(i).isSelected =true;
                    select_list.add(String.valueOf(deletedList.get(i).getReceiptID()));
                }
                if(select_list.size()>0){
                    recycler_bin_data_adapter.notifyDataSetChanged();
                }
                selectedCount=select_list.size();
                openPopup("Are you sure you want to restore all data?",2,"Restroe All");
            }
        });
        
        // Relies on selectedCount rather than the adapter, so a count left at a stale value would
        // pass or block this check.
        delete_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedCount==0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(RecycleBinDataActivity.this)
                            .setCancelable(false)
                            .setMessage("Please select at least one receipt to delete.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Logs the adapter's current selection before closing the
                                    // notice.
                                    Log.e("arraylist", "" + recycler_bin_data_adapter.getSelectedIds());
                                    dialog.dismiss();
                                }
                            });
                    builder.create();
                    builder.show();
                }else {
                    openPopup("Are you sure you want to delete selected data permanently?", 3, "");
                }
            }
        });
        
        // Same check as delete_selected; a count of zero shows a notice and sends no request.
        restore_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedCount==0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RecycleBinDataActivity.this)
                            .setCancelable(false)
                            .setMessage("Please select at least one receipt to restore.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create();
                    builder.show();
                }else{
                    openPopup("Are you sure you want to restore selected data?",4,"");
                }
            }
        });

        // The first load runs once here; later reloads happen only after a selected-item restore
        // or delete succeeds.
        SessionManager sessionManager = new SessionManager(this);
        String userId = sessionManager.getPreferences(SessionKeys.USER_ID);
        getDeletedData(userId);

    }

    // option: 1 delete all, 2 restore all, 3 delete selected, 4 restore selected
    private void openPopup(String message, int option, String title) {

        // The span covers the whole title so the dialog centres it; options 3 and 4 pass an empty
        // title.
        SpannableString centeredTitle = new SpannableString(title);
        centeredTitle.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, centeredTitle.length(), 0);

        // Not cancelable, so the dialog only closes through Yes or No.
        AlertDialog.Builder builder = new AlertDialog.Builder(RecycleBinDataActivity.this)
                .setCancelable(false)
                .setTitle(centeredTitle)
                .setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        // Each branch re-reads the user id from the session instead of taking it
                        // from onCreate.
                        if(option==1){
                            String userId = new SessionManager(RecycleBinDataActivity.this).getPreferences(SessionKeys.USER_ID);
                            permanentDeleteall(userId);
                        }else if(option==2){
                            String userId = new SessionManager(RecycleBinDataActivity.this).getPreferences(SessionKeys.USER_ID);
                            permanentRestoreall(userId);
                        }else if(option==3){

                            // String.join needs API level 26, so this log line only runs from
                            // Android O upward; the request below runs on every version.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                Log.e("jkdfhd","My model : "+ String.join(",", recycler_bin_data_adapter.getSelectedIds()));

                            }
                            String userId = new SessionManager(RecycleBinDataActivity.this).getPreferences(SessionKeys.USER_ID);
                            deleteselected(userId);
                        }
                        else if(option==4){
                            String userId = new SessionManager(RecycleBinDataActivity.this).getPreferences(SessionKeys.USER_ID);
                            restoreseleted(userId);
                        }
                    }
                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        builder.create();
        builder.show();

    }

    /**
     * Joins the adapter's selected ids with commas, for example ids 12 and 15 become "12,15", and
     * sends them as receiptIDs together with user_id.
     */
    private void restoreseleted(String userId) {
        ApiInterface client = ApiClient.getClient().create(ApiInterface.class);
        String id= TextUtils.join(",", recycler_bin_data_adapter.getSelectedIds());

        Call<ResponseBody> call = client.restoreSeleted(
                ApiClient.createbuilder(new String[]{"user_id","receiptIDs"},
                                        new String[]{userId,id}).build());
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    // Only status 200 triggers the reload; any other code does nothing.
                    if(response.code()==200){
                        String userId = new SessionManager(RecycleBinDataActivity.this).getPreferences(SessionKeys.USER_ID);
                        // getDeletedData only queues its request, so the selectedCount check below
                        // sees the count from before the reload, not the value the reload sets.
                        getDeletedData(userId);

                        if(selectedCount==0){
                            delete_selected.setVisibility(View.GONE);
                            restore_selected.setVisibility(View.GONE);
                            option_layout.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                }
            }
            // A network failure only shows a toast; the list and the selection are left as they
            // were.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(RecycleBinDataActivity.this, " CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds its request the same way as restoreseleted, with the comma-joined selected ids under
     * receiptIDs, but calls the delete endpoint.
     */
    private void deleteselected(String userId) {
        ApiInterface client = ApiClient.getClient().create(ApiInterface.class);
        String id= TextUtils.join(",", recycler_bin_data_adapter.getSelectedIds());

        Call<ResponseBody> call = client.deleteSelected(
                ApiClient.createbuilder(new String[]{"user_id","receiptIDs"},
                        new String[]{userId,id}).build());
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    if(response.code()==200){
                        String userId = new SessionManager(RecycleBinDataActivity.this).getPreferences(SessionKeys.USER_ID);
                        getDeletedData(userId);
                        if(selectedCount==0){
                            delete_selected.setVisibility(View.GONE);
                            restore_selected.setVisibility(View.GONE);
                            option_layout.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(RecycleBinDataActivity.this, " CHECK YOUR INTERNET CONNECTION", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends only user_id, so the server decides which receipts are removed; the ticked rows and
     * select_list are never sent.
     */
    private void permanentDeleteall(String userId) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiInterface client = ApiClient.getClient().create(ApiInterface.class);
        // The progress dialog stays up until the callback dismisses it in either onResponse or
        // onFailure.
        Call<ResponseBody> call = client.permanentDeleteAll(
                ApiClient.createbuilder(new String[]{"user_id"},
                        new String[]{userId}).build());
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    if(response.code()==200){
                        // A successful delete-all closes the screen rather than reloading it; any
                        // other status leaves the screen open with the old list still shown.
                        finish();
                    }

                } catch (Exception e) {
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Works like permanentDeleteall: it sends only user_id and closes the screen on status 200.
     */
    private void permanentRestoreall(String userId) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiInterface client = ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> call = client.permanentRestoreAll(
                ApiClient.createbuilder(new String[]{"user_id"},
                        new String[]{userId}).build());
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    if(response.code()==200){
                       finish();
                    }

                } catch (Exception e) {
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Loads the recycle bin for the given user and sets which views show: either the empty message
     * or the list with the all-item buttons.
     */
    private void getDeletedData(String userid) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        ApiInterface client = ApiClient.getClient().create(ApiInterface.class);
        Call<RecycleBinDeletedData> call = client.getDeletedReceipts(
                ApiClient.createbuilder(new String[]{"user_id"},
                                        new String[]{userid}).build());

        call.enqueue(new retrofit2.Callback<RecycleBinDeletedData>() {
            @Override
            public void onResponse(Call<RecycleBinDeletedData> call, retrofit2.Response<RecycleBinDeletedData> response) {
                progressDialog.dismiss();
                try {
                    // A null body makes the getStatus call throw, which lands in the catch below.
                    RecycleBinDeletedData data = response.body();
                    // Both status and dataflow must be 0 for the empty state; any other pair is
                    // treated as having data.
                    if(data.getStatus()==0 && data.getDataflow()==0)
                    {
                        tv_nodata.setVisibility(View.VISIBLE);
                       recycler_bin_data.setVisibility(View.GONE);
                        delete_all_new.setVisibility(View.GONE);
                        restore_all_new.setVisibility(View.GONE);
                        delete_selected.setVisibility(View.GONE);
                        restore_selected.setVisibility(View.GONE);
                        // The selected-item buttons are hidden here, but the data branch below
                        // never makes them visible again.
                        selectedCount=0;
                    }else {
                        tv_nodata.setVisibility(View.GONE);
                        recycler_bin_data.setVisibility(View.VISIBLE);
                        delete_all_new.setVisibility(View.VISIBLE);
                        restore_all_new.setVisibility(View.VISIBLE);
                        // Clearing and refilling the same list keeps deletedList's reference
                        // stable for the all-item buttons.
                        deletedList.clear();
                        deletedList.addAll(data.getResponse());
                            // A new adapter replaces the old one on every load, so any ticks from
                            // the previous adapter are gone and selectedCount is set back to 0 to
                            // match.
                            recycler_bin_data_adapter = new RecycleBinData(RecycleBinDataActivity.this,
                                                                                                        deletedList,"",
                                                                                                               RecycleBinDataActivity.this);

                        recycler_bin_data.setAdapter(recycler_bin_data_adapter);
                        selectedCount=0;
                    }
                } catch (Exception e) {
                    // An HTTP error comes with no body.
                    Toast.makeText(RecycleBinDataActivity.this, "Something went wrong! Try again", Toast.LENGTH_SHORT).show();
                }
            }
            // On a network failure only the progress dialog is closed; the views keep their
            // earlier state.
            @Override
            public void onFailure(Call<RecycleBinDeletedData> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Called by the adapter with the current number of ticked rows, for example 3 after three rows
     * are ticked; zero or any negative value sets the count to 0.
     */
    @Override
    public void passResultCallback(int arraySize) {

        if(arraySize>0){
            selectedCount=arraySize;

        }else {
            selectedCount=0;
        }

    }
}
