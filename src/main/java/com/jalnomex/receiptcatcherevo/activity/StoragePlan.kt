/*
 * Shows the storage plans fetched from the server and lets the user buy one as a Google Play
 * subscription, then reports the purchase to the server. onCreate loads the plans into the adapter
 * and opens the billing connection. Once connected, buySkus fills skuList with the four
 * subscription products. purchasePlan1 matches a plan to a product by its storage value, remembers
 * the plan in selectedPlan and launches checkout. The billing listener passes each completed
 * purchase to handlepurchase, which consumes it and calls purchaseStoragePlan, so selectedPlan
 * must be set by purchasePlan1 before a purchase arrives.
 */
package com.jalnomex.receiptcatcherevo.activity

import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.jalnomex.receiptcatcherevo.Adapter.AdapterStorage
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.Utills.Utills
import com.jalnomex.receiptcatcherevo.databinding.ActivityStoragePlanBinding
import com.jalnomex.receiptcatcherevo.modal.PurchaseStoragePlan
import com.jalnomex.receiptcatcherevo.modal.StorageModel
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoragePlan : AppCompatActivity() ,PurchasesUpdatedListener{

    var binding : ActivityStoragePlanBinding? = null

    var adapter : AdapterStorage? = null
    var list = ArrayList<StorageModel.Data>()

    var alreadyused = ""
    var store_id = 0
    var alreadyusednew = 0.0

    var billingClient: BillingClient? = null
    var planIdList : MutableList<String> = ArrayList()
    /**
     * These are the product ids queried from Play; each id's first character is compared with a
     * plan's storage value, so "3_subs" serves a plan whose storage is 3.
     */
    var subs1 = "2_subs"
    var subs2 = "3_subs"
    var subs3 = "4_subs"
    var subs4 = "5_subs"
    var subscription_id1 = 0
    /**
     * Holds the plan the user last started checkout for; purchasePlan1 sets it and handlepurchase
     * reads it when the purchase result comes back.
     */
    var selectedPlan : StorageModel.Data? = StorageModel.Data()

    var subsModel = StorageModel()
    /**
     * Holds the product details from the last successful query; it stays empty until buySkus
     * completes, and while empty purchasePlan1 launches nothing.
     */
    var skuList = ArrayList<SkuDetails>()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this,R.layout.activity_storage_plan)

        binding?.backBtn?.setOnClickListener {
            onBackPressed()
        }
        // This id defaults to 0 when the caller supplies no "new_store_id" extra, and it is handed
        // to the adapter.
        store_id = intent.getIntExtra("new_store_id",0)

        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)


        binding?.strogeRecyclerView?.layoutManager = mLayoutManager
        binding?.strogeRecyclerView?.itemAnimator = DefaultItemAnimator()

         adapter = AdapterStorage(this@StoragePlan,list,store_id)
         binding?.strogeRecyclerView?.adapter = adapter

        // Plans are fetched only when online; otherwise the list stays empty, though the billing
        // connection still opens.
        if (Utility.isNetworkAvailable()) {
            getPlans()
        }

        billingClient = BillingClient.newBuilder(this@StoragePlan)
            .enablePendingPurchases()
            .setListener { billingResult, mutableList ->
                if (mutableList != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    for (purchase in mutableList) {
                        handlepurchase(purchase)
                    }
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Toast.makeText(this@StoragePlan, "Try Purchasing Again", Toast.LENGTH_SHORT).show()
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    Toast.makeText(this@StoragePlan, "Already Purchased", Toast.LENGTH_SHORT).show()

                }
            }
            .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Products can only be queried once the connection is ready, so buySkus runs from
                // here rather than directly in onCreate.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                   buySkus()

                } else {
                    Toast.makeText(this@StoragePlan, "Failed to connect", Toast.LENGTH_SHORT).show()

                }
            }

            override fun onBillingServiceDisconnected() {
                Toast.makeText(this@StoragePlan, "Disconnected from the Client", Toast.LENGTH_SHORT).show()

            }
        })

    }

    /**
     * Asks Play for details of the four subscription ids and, on an OK result with a list,
     * replaces skuList with them; a failed query leaves the previous contents in place.
     */
    fun buySkus(){
        planIdList.clear()
        planIdList.add(subs1)
        planIdList.add(subs2)
        planIdList.add(subs3)
        planIdList.add(subs4)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(planIdList).setType(BillingClient.SkuType.SUBS)

        billingClient!!.querySkuDetailsAsync(params.build()) { billingResult, list ->

            if (list != null && billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                skuList.clear()
                skuList.addAll(list)
                if (skuList.size>0){
                    for (skudetail in list){
                        Log.e("skuDetail","check skudetails"+Gson().toJson(skudetail))
                    }
                }
            }
        }
    }

    private fun handlepurchase(purchase: Purchase) {

        try {
            // Pending and other states are skipped, so nothing is reported to the server until
            // Play marks the purchase as purchased.
            if (purchase.purchaseState== Purchase.PurchaseState.PURCHASED){

                // The first character of the SKU id is the plan's storage size
                if (purchase.sku.substring(0,1) == selectedPlan?.storage.toString()){

                    // The purchase token is consumed and the server is told of the plan, with the
                    // order id as its transaction id; the consume result is not checked, and the
                    // server call starts without waiting for it.
                    val consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build()
                    val listner = object : ConsumeResponseListener {
                        override fun onConsumeResponse(result: BillingResult, p1: String) {
                        }
                    }
                    billingClient!!.consumeAsync(consumeParams,listner)
                    consumeParams.purchaseToken
                    purchaseStoragePlan(selectedPlan,purchase.orderId)

                }
            }
        }catch (e: Exception){

            // Any exception thrown while handling the purchase is shown as a toast instead of
            // propagating.
            Toast.makeText(this@StoragePlan, e.message, Toast.LENGTH_SHORT).show()

        }

    }


    /**
     * Posts an empty form to the storage-plan endpoint behind a progress dialog. When status and
     * dataflow are both 1, it replaces list with the returned plans before refreshing the adapter.
     */
    private fun getPlans() {
        val progressDialog =
            Utills.showDialog(
                this@StoragePlan,
                resources.getString(R.string.please_wait)
            )
        progressDialog.show()
        val apiInterface: ApiInterface =
            ApiClient.getClient().create(ApiInterface::class.java)
        val body =
                ApiClient.createbuilder(
                    arrayOf(),
                    arrayOf()
                ).build()
        val call: Call<StorageModel> =
            apiInterface.getStoragePlan(body)



        call.let {
            it.enqueue(object : Callback<StorageModel> {
                override fun onResponse(
                    call: Call<StorageModel>,
                    response: Response<StorageModel>
                ) {
                    progressDialog.dismiss()
                    try {
                        val jsonResponse = response.body()
                        // A response with neither a body nor an error body is treated as a
                        // failure; an error body alone falls through and leaves the list
                        // unchanged.
                        if (response.errorBody() == null && jsonResponse == null) {
                                Toast.makeText(this@StoragePlan,"Something went wrong! please try again",Toast.LENGTH_SHORT).show()
                            return
                        }

                        Log.e("getPrescriptionDetail", Gson().toJson(jsonResponse))


                        if (jsonResponse?.status == 1) {

                            if (jsonResponse!!.dataflow == 1) {

                                    list.clear()
                                    list.addAll(jsonResponse.data)
                            }
                        }
                        // Runs whether or not the list was replaced, so the adapter redraws after
                        // every response that passes the check above.
                        adapter?.notifyDataSetChanged()
                    } catch (e:Exception) {
                        e.printStackTrace()
                    }

                }

                // A network failure only closes the dialog; the list keeps whatever it held
                // before.
                override fun onFailure(call: Call<StorageModel>, t: Throwable) {
                    progressDialog.dismiss()
                }
            })
        }

    }


    /**
     * Reports a completed purchase by sending the saved user id, the plan id and the Play order
     * id. On any HTTP response it shows the server message, records the plan id in
     * PersonalData.store_id and closes the screen.
     */
    private fun purchaseStoragePlan(stroge_plan : StorageModel.Data?,transection_id : String) {
        val progressDialog =
            Utills.showDialog(
                this@StoragePlan,
                resources.getString(R.string.please_wait)
            )
        progressDialog.show()
        val apiInterface: ApiInterface =
            ApiClient.getClient().create(ApiInterface::class.java)
        val body =
            ApiClient.createbuilder(
                arrayOf("user_id", "plan_id","txn_id"),
                arrayOf( SessionManager(applicationContext).getPreferences(SessionKeys.USER_ID),stroge_plan?.id.toString(),transection_id)
            ).build()
        val call: Call<PurchaseStoragePlan>? =
            apiInterface.purchaseStoragePlan(body)

        call!!.enqueue(object : Callback<PurchaseStoragePlan> {
            override fun onResponse(call: Call<PurchaseStoragePlan>, response: Response<PurchaseStoragePlan>) {
                progressDialog.dismiss()
                try {
                    Toast.makeText(applicationContext,response.body()?.message, Toast.LENGTH_SHORT).show()
                    // If the plan is null, !! throws here, the catch logs it, and the activity
                    // stays open.
                    PersonalData.store_id = stroge_plan?.id!!

                  finish()

                } catch (e:Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<PurchaseStoragePlan>, t: Throwable) {
                progressDialog.dismiss()
            }


        })
    }

    /**
     * Finds the first product whose id starts with the plan's storage value; for a plan with
     * storage 4, the loop stops at "4_subs". Without a match, no plan is remembered and no
     * checkout opens.
     */
    fun purchasePlan1(stroge_plan : StorageModel.Data){

        var selectedSubscription: SkuDetails? = null
        for (i in 0..skuList.size-1){
            if ((stroge_plan.storage).toString() == (skuList.get(i).sku).substring(0,1)){

                selectedSubscription = skuList.get(i)
                break
            }
        }

        if (selectedSubscription != null){
            selectedPlan = stroge_plan

            val billingFlowParams =
                BillingFlowParams.newBuilder().setSkuDetails(selectedSubscription).build()
            billingClient!!.launchBillingFlow(this@StoragePlan,billingFlowParams)
        }
    }


    /**
     * Only shows a toast; purchases are handled by the listener given to the billing client
     * builder in onCreate.
     */
    override fun onPurchasesUpdated(p0: BillingResult, p1: MutableList<Purchase>?) {
        Toast.makeText(this, "onPurchases Updated", Toast.LENGTH_SHORT).show();
    }
}
