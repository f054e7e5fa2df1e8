/*
 * Declares the app's server endpoints as a Retrofit service interface, so a Retrofit instance can
 * build a client from it that resolves each relative path against its base URL. Each method
 * returns an unexecuted Call, which the caller either executes or enqueues. Most methods post a
 * caller-built RequestBody as is, a group of account methods send url-encoded fields from a map,
 * and one GET takes no arguments. Methods typed with a model class have the reply converted by the
 * Retrofit instance's converter, while ResponseBody methods leave parsing to the caller.
 */
package com.jalnomex.receiptcatcherevo.Rest

import com.jalnomex.receiptcatcherevo.modal.Advnace_filter_list_modal
import com.jalnomex.receiptcatcherevo.modal.BaseModel
import com.jalnomex.receiptcatcherevo.modal.GetLogo
import com.jalnomex.receiptcatcherevo.modal.MebershipModel
import com.jalnomex.receiptcatcherevo.modal.PurchaseStoragePlan
import com.jalnomex.receiptcatcherevo.modal.ReceiptSize
import com.jalnomex.receiptcatcherevo.modal.RecycleBinDeletedData
import com.jalnomex.receiptcatcherevo.modal.StorageModel
import com.jalnomex.receiptcatcherevo.modal.Updatesetting_RAte_modal

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiInterface {
    @POST("signup")
    fun signup(@Body body: RequestBody): Call<ResponseBody>

    /**
     * The body is the multipart form built by AlwaysRunningService.add_receipt_detail, which reads
     * the raw reply's status and dataflow fields itself.
     */
    @POST("AddReceipt")
    fun AddReceipt(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("convertor")
    @FormUrlEncoded
    fun convertor(
            @FieldMap params: Map<String, String>
    ): Call<ResponseBody>

    @POST("Viewreceiptdetails")
    fun Viewreceiptdetails(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("ViewReceipt2")
    fun ViewReceipt2(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("Viewreceiptdetailsbymonth")
    fun Viewreceiptdetailsbymonth(
            @Body requestBody: RequestBody
    ): Call<ResponseBody>

    @POST("facebooklogin")
    fun facebooklogin(@Body body: RequestBody): Call<ResponseBody>

    /**
     * Shares the Updatesetting_RAte_modal reply type with updatesetting, so a change to that model
     * affects both endpoints.
     */
    @POST("globalsetting")
    fun globalsetting(@Body requestBody: RequestBody): Call<Updatesetting_RAte_modal>

    @POST("purchaseStoragePlan")
    fun purchaseStoragePlan(@Body requestBody: RequestBody): Call<PurchaseStoragePlan>

    @POST("ViewReceipt")
    fun ViewReceipt(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("delete")
    fun delete(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("deleteRecieptImage")
    fun deleteRecieptImage(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("EditReceipt")
    fun EditReceipt(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("UpdateReceipt")
    fun UpdateReceipt(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("getfilterdata")
    fun getfilterdata(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("getReceiptForFilteredData")
    fun getReceiptForFilteredData(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("deletebytype")
    fun deletebytype(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("deletebytypetwo")
    fun deletebytypetwo(@Body requestBody: RequestBody): Call<ResponseBody>

    /**
     * The reply is converted straight into ReceiptSize, so a server reply that does not fit that
     * model fails in the converter rather than in the caller.
     */
    @POST("getReceiptSize")
    fun getReceiptSize(@Body requestBody: RequestBody): Call<ReceiptSize>

    @POST("deletebycategory")
    fun deletebycategory(@Body requestBody: RequestBody): Call<ResponseBody>
    @POST("deletebymonthyear")
    fun deletebymonthyear(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("exportreceipt")
    fun exportreceipt(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("deletebyyear")
    fun deletebyyear(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("deletebyvendor")
    fun deletebyvendor(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("updateProfile")
    fun updateProfile(@Body body: RequestBody): Call<ResponseBody>
    /**
     * The Kotlin name differs from the path, and only the annotation string decides which URL is
     * called.
     */
    @POST("Getdatabyfield")
    fun Getdatabyfieldtype(@Body requestBody: RequestBody): Call<ResponseBody>
    /**
     * This is the only GET, so it sends no body and no parameters.
     */
    @GET("countrylist")
    fun getCountries(): Call<ResponseBody>
    @POST("advancefilter")
    fun advancefilter(@Body requestBody: RequestBody): Call<Advnace_filter_list_modal>

    @POST("deleteSelected")
    fun deleteSelected(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("permanentDeleteAll")
    fun permanentDeleteAll(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("permanentDelete")
    fun permanentDelete(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("restoreDeleted")
    fun restoreDeleted(@Body requestBody: RequestBody): Call<ResponseBody>

    /**
     * Posts to restoreAllDeleted despite the permanentRestoreAll name.
     */
    @POST("restoreAllDeleted")
    fun permanentRestoreAll(@Body requestBody: RequestBody): Call<ResponseBody>

    /**
     * The path string must match the server's spelling exactly, because editing it changes the
     * URL.
     */
    @POST("restoreSeleted")
    fun restoreSeleted(@Body requestBody: RequestBody): Call<ResponseBody>


    @POST("Getalldata")
     fun Getalldata(@Body requestBody: RequestBody): Call<ResponseBody>

    /**
     * Kotlin name and path differ; callers use getStoragePlan while the request goes to
     * getStoragePlanList.
     */
    @POST("getStoragePlanList")
     fun getStoragePlan(@Body requestBody: RequestBody): Call<StorageModel>

    @POST("getDeletedReceipts")
     fun getDeletedReceipts(@Body requestBody: RequestBody): Call<RecycleBinDeletedData>


    @POST("getLogo")
     fun getLogo(@Body requestBody: RequestBody): Call<GetLogo>

    @POST("downgradeTo1GbPlan")
     fun DowngradeTo1GbPlan(@Body requestBody: RequestBody): Call<ResponseBody>

    @POST("updatesetting")
     fun updatesetting(@Body requestBody: RequestBody): Call<Updatesetting_RAte_modal>

    /**
     * Posts to subscriptionList and returns the reply as MebershipModel.
     */
    @POST("subscriptionList")
     fun getMebershipPlan(@Body requestBody: RequestBody): Call<MebershipModel>

    @POST("purchaseSubscription")
     fun purchaseSubscription(@Body requestBody: RequestBody): Call<BaseModel>


    /**
     * changeSettings and changeSettingsRaw hit the same path, and only the declared return type
     * chooses between converting the reply to BaseModel and returning it raw.
     */
    @POST("updateUserSettings")
     fun changeSettings(@Body requestBody: RequestBody): Call<BaseModel>

    /** The same request as changeSettings, for the caller that reads the raw reply. */
    @POST("updateUserSettings")
    fun changeSettingsRaw(@Body requestBody: RequestBody): Call<ResponseBody>


    /**
     * Posts to saveLogo, while getLogo reads the logo back as GetLogo.
     */
    @POST("saveLogo")
     fun addLogo(@Body requestBody: RequestBody): Call<BaseModel>


    @FormUrlEncoded
    @POST("resendOtp")
     fun resendOtp(@FieldMap params: Map<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("forgotpassword")
     fun forgotpassword(@FieldMap params: Map<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("login")
     fun login(@FieldMap params: Map<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("getUserProfile")
     fun getUserProfile(@FieldMap params: Map<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("resendForgotOtp")
     fun resendForgotOtp(@FieldMap params: Map<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("changePassword")
     fun changePassword(@FieldMap params: Map<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("verifyOtp")
     fun verifyOtp(@FieldMap params: Map<String, String>): Call<ResponseBody>

    /**
     * The path carries an Android suffix that the method name drops.
     */
    @FormUrlEncoded
    @POST("verifyAccountAndroid")
     fun verifyAccount(@FieldMap params: Map<String, String>): Call<ResponseBody>

    @FormUrlEncoded
    @POST("resetPassword")
     fun resetPassword(@FieldMap params: Map<String, String>): Call<ResponseBody>
}
