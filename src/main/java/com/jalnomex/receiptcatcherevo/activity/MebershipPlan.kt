/*
 * Lists membership plans fetched from the backend in a horizontal list and sells them as Google
 * Play subscriptions, then reports each completed purchase back to the backend. onCreate binds the
 * layout, calls getPlans to fill the list and connects a BillingClient; once the connection
 * succeeds, buySkus loads the subscription details into skuList. purchasePlan1 matches a plan's
 * Play id against skuList, stores the subscription id, Play id and price in fields, and launches
 * the billing flow. The builder's listener passes each returned purchase to handlepurchase, which
 * consumes it and calls purchasePlan with those stored fields. So skuList must be loaded before
 * purchasePlan1 can find anything, and purchasePlan1 must run before the purchase arrives.
 */
package com.jalnomex.receiptcatcherevo.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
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
import com.jalnomex.receiptcatcherevo.Adapter.AdapterMebership
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Rest.ApiClient
import com.jalnomex.receiptcatcherevo.Rest.ApiInterface
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.Utills.SessionManager
import com.jalnomex.receiptcatcherevo.Utills.Utility
import com.jalnomex.receiptcatcherevo.Utills.Utills
import com.jalnomex.receiptcatcherevo.databinding.ActivityMebershipPlanBinding
import com.jalnomex.receiptcatcherevo.modal.BaseModel
import com.jalnomex.receiptcatcherevo.modal.MebershipModel
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MebershipPlan : AppCompatActivity() , PurchasesUpdatedListener {
    /**
     * The same ArrayList instance is handed to the adapter in onCreate, so getPlans refills it in
     * place rather than replacing it.
     */
    var list: ArrayList<MebershipModel.Data> = ArrayList()
    var adapter: AdapterMebership? = null
    var binding: ActivityMebershipPlanBinding? = null
    var billingClient: BillingClient? = null
    var planIdList: MutableList<String> = ArrayList()

    /**
     * subscription_id1, google_play_id1 and amout carry the chosen plan from purchasePlan1 to
     * handlepurchase, which runs later in the billing callback. Until a plan is picked they hold 0
     * and empty strings.
     */
    var subscription_id1 = 0
    //------------------------- for android inapp purchase
    var subs1 = "test_product_one_subs"
    /**
     * These two ids are the only SKUs buySkus asks Play for, as SUBS type, so a plan whose Play id
     * is neither of them is never found in skuList.
     */
    var subs2 = "one_month_subs"

    var google_play_id1 = ""
    /**
     * Holds the formatted price string from SkuDetails.getPrice, which purchasePlan sends as
     * amount_paid.
     */
    var amout = ""
    var selectedPlan: MebershipModel.Data? = MebershipModel.Data()
    var subsModel: MebershipModel = MebershipModel()
    /**
     * Stays empty until the billing connection succeeds and the SKU query returns OK; while it is
     * empty, purchasePlan1 does nothing.
     */
    var skuList: ArrayList<SkuDetails> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this@MebershipPlan, R.layout.activity_mebership_plan)

        binding?.backBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        val manager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding?.recyclerView?.setLayoutManager(manager)
        binding?.recyclerView?.setItemAnimator(DefaultItemAnimator())
        adapter = AdapterMebership(this@MebershipPlan, list)
        binding?.recyclerView?.adapter = adapter
        // Without a network the plan request is never sent and the list stays empty.
        if (Utility.isNetworkAvailable()) {
            getPlans()
        }

        //--------------- for inapp in android
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(object : PurchasesUpdatedListener{
            override fun onPurchasesUpdated(
                result: BillingResult,
                list: MutableList<Purchase>?
            ) {
                // Purchases are handled only when the code is OK and a list is present. Codes
                // other than the two checked below end silently.
                if (list != null && result.responseCode == BillingClient.BillingResponseCode.OK) {
                    for (purchase in list) {
                        handlepurchase(purchase);
                    }
                } else if (result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Toast.makeText(this@MebershipPlan, "Try Purchasing Again", Toast.LENGTH_SHORT).show()
                    // Handle an error caused by a user cancelling the purchase flow.
                } else if (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    Toast.makeText(this@MebershipPlan, "Already Purchased", Toast.LENGTH_SHORT).show()
                }
            }

        }).build();
        if (billingClient != null) {
            // The connection is asynchronous, so buySkus runs only from the OK branch of the setup
            // callback.
            billingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        buySkus()
                        //connected
                    } else {
                        Toast.makeText(this@MebershipPlan, "Failed to connect", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onBillingServiceDisconnected() {
                    Toast.makeText(this@MebershipPlan, "Disconnected from the Client", Toast.LENGTH_SHORT).show()
                }

            })
        }
    }

    fun getPlans() {
        // The dialog is dismissed in both onResponse and onFailure, so it closes whatever the
        // outcome.
        val progressDialog = Utills.showDialog(this, getResources().getString(R.string.please_wait))
        progressDialog!!.show()
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        // Empty key and value arrays build a request with no parameters.
        val request = ApiClient.createbuilder(arrayOf<String>(), arrayOf<String>()).build()
        apiInterface.getMebershipPlan(request).enqueue(object : Callback<MebershipModel?> {
            override fun onResponse(
                call: Call<MebershipModel?>,
                response: Response<MebershipModel?>
            ) {
                progressDialog.dismiss()
                try {
                    val baseModel: MebershipModel? = response.body()
                    // Proceeds when there is either a body or an error body. The list is replaced
                    // only when status and dataflow are both 1, but the adapter is refreshed in
                    // either case.
                    if (response.errorBody() != null || baseModel != null) {
                        Log.e("getPrescriptionDetail", Gson().toJson(baseModel))
                        if (baseModel?.status == 1) {
                            if (baseModel?.dataflow == 1) {
                                list!!.clear()
                                list!!.addAll(baseModel.data)
                            }
                        }
                        if (adapter != null) {
                            adapter!!.notifyDataSetChanged()
                        }
                    } else {
                        Toast.makeText(this@MebershipPlan, "Something went wrong! please try again", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // A network failure closes the dialog and shows no message.
            override fun onFailure(call: Call<MebershipModel?>, t: Throwable) {
                progressDialog.dismiss()
            }
        })
    }

    /**
     * Tells the backend that a Play purchase completed. On status and dataflow both 1, it clears
     * the task and opens Home_Activity.
     */
    fun purchasePlan(subscription_id: Int, txn_id: String, amount_paid: String) {
        val progressDialog = Utills.showDialog(this, getResources().getString(R.string.please_wait))
        progressDialog!!.show()
        val apiInterface = ApiClient.getClient().create(ApiInterface::class.java)
        // Keys and values pair up by position. The user id comes from the session, and the int id
        // is sent as text.
        val request = ApiClient.createbuilder(
            arrayOf<String>("user_id", "subscription_id", "txn_id", "amount_paid"),
            arrayOf<String>(
                SessionManager(this).getPreferences(SessionKeys.USER_ID),
                subscription_id.toString() + "",
                txn_id,
                amount_paid
            )
        ).build()
        apiInterface.purchaseSubscription(request).enqueue(object : Callback<BaseModel?> {
            override fun onResponse(
                call: Call<BaseModel?>,
                response: Response<BaseModel?>
            ) {
                progressDialog.dismiss()
                try {
                    val baseModel: BaseModel? = response.body()
                    if (response.errorBody() != null || baseModel != null) {
                        Log.e("getPrescriptionDetail", Gson().toJson(baseModel))
                        if (baseModel?.status == 1) {
                            if (baseModel?.dataflow == 1) {
                                Toast.makeText(this@MebershipPlan, baseModel.message, Toast.LENGTH_SHORT).show()
                                // finishAffinity drops this activity and those below it before
                                // Home_Activity starts, so Back does not return to the plan
                                // screen.
                                finishAffinity()
                                startActivity(
                                    Intent(
                                        applicationContext,
                                        Home_Activity::class.java
                                    )
                                )
                            }
                        }
                    } else {
                        Toast.makeText(this@MebershipPlan, "Something went wrong! please try again", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<BaseModel?>, t: Throwable) {
                progressDialog.dismiss()
            }
        })
    }


    // in_app purchase........

    fun purchasePlan1(
        subscription_id: Int,
        plan: MebershipModel.Data?,
        google_play_id: String
    ) {
        // Stored so that handlepurchase, called later from the purchase listener, can match the
        // SKU and report the right subscription.
        subscription_id1 = subscription_id
        google_play_id1 = google_play_id
        var selectedSkuDetails: SkuDetails? = null
        // Linear search that takes the first SKU whose id equals the given one. For example, with
        // skuList holding the details for both ids, passing "one_month_subs" selects that entry
        // and copies its price into amout.
        for (i in 0..skuList.size - 1) {
            if (google_play_id.equals(skuList.get(i).getSku())) {
                selectedSkuDetails = skuList.get(i)
                amout = selectedSkuDetails.getPrice()
                break
            }
        }
        // If no SKU matched, there is no billing flow and no message, and selectedPlan keeps its
        // previous value.
        if (selectedSkuDetails != null) {
            selectedPlan = plan
            val billingFlowParamsBuilder =
                BillingFlowParams.newBuilder().setSkuDetails(selectedSkuDetails).build()
            // The non-null assertion relies on billingClient having been built in onCreate.
            billingClient!!.launchBillingFlow(this@MebershipPlan, billingFlowParamsBuilder)
        }
    }

    /**
     * Requests details for both subscription ids. The callback replaces skuList only on an OK
     * response with a non-null list.
     */
    fun buySkus() {
        // Clearing first keeps repeated calls from adding the ids twice.
        planIdList.clear()
        planIdList.add(subs1)
        planIdList.add(subs2)
        val params =
            SkuDetailsParams.newBuilder().setSkusList(planIdList)
                .setType(BillingClient.SkuType.SUBS)
        billingClient!!.querySkuDetailsAsync(
            params.build()
        ) { result, list ->
            if (list != null && result!!.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Clear-then-add replaces the previous details. On a failed query, skuList keeps
                // whatever it held before.
                skuList!!.clear()
                skuList!!.addAll(list)
                if (skuList!!.size > 0) {
                    for (skuDetail in list) {
                        Log.e("skuDetail", Gson().toJson(skuDetail))
                    }
                }
            }
        }
    }

    /**
     * Only shows a toast. Purchase results from launchBillingFlow go to the listener given to the
     * builder in onCreate.
     */
    override fun onPurchasesUpdated(
        result: BillingResult,
        list: MutableList<Purchase>?
    ) {
        Toast.makeText(this@MebershipPlan, "onPurchases Updated", Toast.LENGTH_SHORT).show()
    }
    /**
     * Acts only on purchases in PURCHASED state whose SKU equals the id stored by purchasePlan1.
     * Pending purchases and other SKUs are ignored.
     */
    private fun handlepurchase(purchase: Purchase) {
        try {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (purchase.sku == google_play_id1) {
                    // Consuming needs the purchase token from the same Purchase.
                    val params = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    val responseListener =
                        ConsumeResponseListener { billingResult, purchaseToken ->
                            Log.e("id", billingResult.toString() + "")
                        }
                    Log.e("check", purchase.orderId + "price" + amout)
                    // consumeAsync returns at once and its result is only logged, so purchasePlan
                    // runs without waiting for consumption, using the Play order id and the stored
                    // price.
                    billingClient!!.consumeAsync(params, responseListener)
                    params.purchaseToken
                    this.purchasePlan(
                        subscription_id1,
                        purchase.orderId,
                        amout
                    )
                }
            }
        } catch (e: java.lang.Exception) {
            // Any exception thrown while handling the purchase is reported to the user as a toast
            // with its message.
            Toast.makeText(this@MebershipPlan, e.message, Toast.LENGTH_SHORT).show()
        }
    }
}
