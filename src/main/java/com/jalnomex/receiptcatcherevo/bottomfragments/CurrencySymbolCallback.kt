package com.jalnomex.receiptcatcherevo.bottomfragments

import androidx.lifecycle.MutableLiveData

import com.jalnomex.receiptcatcherevo.modal.BaseModel

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Observers get the body, or null for a network failure, an empty body or an IOException. A null
 * liveData discards every result.
 */
class CurrencySymbolCallback(private val liveData: MutableLiveData<BaseModel?>?) : Callback<BaseModel> {

	override fun onFailure(call: Call<BaseModel>, t: Throwable) {
		//Callback of getting Error response of webservice
		liveData?.value = null

	}

	override fun onResponse(call: Call<BaseModel>, response: Response<BaseModel>) {
		try {
			val res = response.body()
			if (res != null) {
				//Callback of getting success response of webservice
				// Assigning value needs the main thread, where Retrofit delivers callbacks on
				// Android.
				liveData?.value = res
			} else {
				liveData?.value = null
			}
		} catch (e: IOException) {
			liveData?.value = null
			e.printStackTrace()
		}
	}
}
