/*
 * Lists membership plans in a RecyclerView, binding each plan model to an item_mebership_plan row
 * through data binding. Each bind rewrites the plan's HTML description into bullet text. It also
 * wires the row's proceed button to purchasePlan1 on the hosting MebershipPlan activity, so the
 * adapter's context must be that activity or the click throws ClassCastException.
 */
package com.jalnomex.receiptcatcherevo.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.jalnomex.receiptcatcherevo.R
import com.jalnomex.receiptcatcherevo.activity.MebershipPlan
import com.jalnomex.receiptcatcherevo.databinding.ItemMebershipPlanBinding
import com.jalnomex.receiptcatcherevo.modal.MebershipModel

class AdapterMebership(
    var context: Context?,
    var list: ArrayList<MebershipModel.Data>
) :
    RecyclerView.Adapter<AdapterMebership.MyViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        position: Int
    ): MyViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)

        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params resolve against it.
        val mybinding = DataBindingUtil.inflate<ItemMebershipPlanBinding>(
            inflater,
            R.layout.item_mebership_plan,
            parent,
            false
        )
        return MyViewHolder(mybinding)

    }

    override fun getItemCount(): Int {
        return list!!.size
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // The binding is flushed at once so a recycled row shows this plan's values before it is
        // drawn, not on the next frame.
        holder.mybinding?.model = list!!.get(position)
        holder.mybinding?.executePendingBindings()
        // Turn the HTML list into plain bullet lines
        var description: String? =
            list!!.get(position).description?.replace("<ul>", "")
        description = description?.replace("</ul>", "")
        description = description?.replace("<li>", "● ")
        description = description?.replace("iTunes account", "Google Play Account")
        // Each closing item tag becomes a newline, so "<ul><li>A</li><li>B</li></ul>" ends up as
        // "● A\n● B\n", with a trailing newline.
        description = description?.replace("</li>", "\n")
        holder.mybinding?.description?.setText(description)
        holder.mybinding?.proceed?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {


                // The first row buys with product id "test_product_one_subs" and every other row
                // with "one_month_subs". Both pass the plan's id, which must be non-null or the !!
                // throws, together with the whole model.
                if (position == 0) {
                    (context as MebershipPlan).purchasePlan1(
                        list!!.get(
                            position
                        ).id!!,
                        list!!.get(
                            position
                        ), "test_product_one_subs"
                    )

                } else {
                    (context as MebershipPlan).purchasePlan1(
                        list!!.get(
                            position
                        ).id!!,
                        list!!.get(
                            position
                        ), "one_month_subs"
                    )
                }

            }

        })


    }

    inner class MyViewHolder(mybinding: ItemMebershipPlanBinding) :
        RecyclerView.ViewHolder(mybinding.root) {
        var mybinding: ItemMebershipPlanBinding? = mybinding

    }

}
