package com.jalnomex.receiptcatcherevo.bottomfragments

import androidx.lifecycle.MutableLiveData
import com.jalnomex.receiptcatcherevo.modal.BaseModel
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Pushes the response body into the given LiveData, with null standing for any failure. If the
 * LiveData itself is null, every outcome is ignored.
 */
class CurrencySymbolCallback internal constructor(private val mutabelLiveData: MutableLiveData<BaseModel>?):
    Callback<BaseModel> {

    override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
        try {
            if (response.body() != null) {
                //Callback of getting success response of webservice
                val baseModel = response.body()
                // Retrofit delivers these callbacks on the Android main thread, so value is set
                // directly rather than posted.
                mutabelLiveData?.value = baseModel
            } else {
                mutabelLiveData?.value = null
            }
        } catch (e: IOException) {
            mutabelLiveData?.value = null
            e.printStackTrace()
        }

    }

    override fun onFailure(call: Call<BaseModel>, t: Throwable) {
        //Callback of getting Error response of webservice
        mutabelLiveData?.value = null
    }
}
