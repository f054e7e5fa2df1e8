/*
 * Lists storage plans in a RecyclerView and disables the proceed button on the row whose id equals
 * store_id. On click, the used-space value saved in the session is compared with the plan's
 * storage. Only when that check passes does purchasePlan1 run on the hosting StoragePlan activity,
 * so the context must be that activity.
 */
package com.jalnomex.receiptcatcherevo.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.jalnomex.receiptcatcherevo.Application.MyApplication
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.Utills.SessionKeys
import com.jalnomex.receiptcatcherevo.activity.StoragePlan
import com.jalnomex.receiptcatcherevo.databinding.ItemStroagePlanBinding
import com.jalnomex.receiptcatcherevo.modal.StorageModel

class AdapterStorage(
    var context: Context?,
    var list: ArrayList<StorageModel.Data>,
    var store_id: Int
) :
    RecyclerView.Adapter<AdapterStorage.MyViewHolder>() {
    /**
     * Both fields hold the value read on the latest click and are shared by every row.
     */
    var alreadyused = ""
    var alreadyusednew = 0.0;
    override fun onCreateViewHolder(
        parent: ViewGroup,
        position: Int
    ): MyViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)

        val mybinding = DataBindingUtil.inflate<ItemStroagePlanBinding>(
            inflater,
            R.layout.item_stroage_plan,
            parent,
            false
        )
        return MyViewHolder(
            mybinding
        )

    }

    override fun getItemCount(): Int {
        return list!!.size
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.mybinding?.model = list!!.get(position)
        holder.mybinding?.executePendingBindings()

        // Turn the HTML list into plain bullet lines
        var description: String? =
            list!!.get(position).description
                ?.replace("<ul style=\"font-size: 60px;\">", "")
        description = description?.replace("</ul>", "")
        description = description?.replace("<li>", "● ")
        description = description?.replace("iTunes account", "Google Play Account")
        description = description?.replace("</li>", "\n")
        // The row of the plan already owned shows the hint "Purchased" and its button is disabled,
        // so it can't be bought again.
        if (store_id == list!!.get(position).id) {
            holder.mybinding?.proceed?.setHint("Purchased")
            holder.mybinding?.proceed?.isEnabled = false;
        }
        holder.mybinding?.description?.setText(description)
        holder.mybinding?.proceed?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Read at click time, so the latest value stored in the session is used.
                alreadyused = MyApplication.getInstance().sessionManager.getPreferences(
                    SessionKeys.ALREADY_USED
                )

                alreadyusednew = alreadyused.replace(Regex("[^\\d.]+|\\.(?!\\d)"), "").toDouble()
                // String compareTo orders character by character. For example, a plan storage of 5
                // becomes "5.0", and a stored "6.2" compares greater, so the toast is shown
                // instead of the purchase.
                if (alreadyused.compareTo(list!!.get(position).storage?.toDouble().toString()) >= 0) {

                    Toast.makeText(
                        context,
                        "You can't purchase a plan because used space is more then purcahse plan",
                        Toast.LENGTH_SHORT
                    ).show()

                } else {
                    (context as StoragePlan).purchasePlan1(
                        list!!.get(
                            position
                        )
                    )
                }

            }

        })


    }

    inner class MyViewHolder(mybinding: ItemStroagePlanBinding) :
        RecyclerView.ViewHolder(mybinding.root) {
        var mybinding: ItemStroagePlanBinding? = mybinding

    }

}
