/*
 * Shows a list of orders in a RecyclerView, one row per entry in the given list, which is held by
 * reference so getItemCount follows its current size. onBindViewHolder sets the row fonts and then
 * hands the model to ViewHolder.bindItems, which fills the texts, arrow, type label and highlight.
 * The type string is fixed per adapter: "new" masks receiver names until acceptance and makes row
 * clicks report "orderDetailNew" to OrderInterface. Any other type reports "orderDetailMyOrders".
 * Each click passes the position the row was bound at.
 */
package com.sollafen.utlobdriver.home.adapter

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sollafen.utlobdriver.R
import com.sollafen.utlobdriver.helper.AppController
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.home.interfaces.OrderInterface
import com.sollafen.utlobdriver.home.model.OrderListPackageModel

class HomeOrderListAdapter(private val arrayListData: ArrayList<OrderListPackageModel?>, private val interfaceOrders: OrderInterface, private val type: String, private val activity: Activity) : RecyclerView.Adapter<HomeOrderListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_home_order_list, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Fonts are looked up and set again on every bind, so recycled rows always get the same
        // typefaces.
        holder.itemView.findViewById<TextView>(R.id.txtTrackingIdLabel).typeface = Global.fontBold
        holder.itemView.findViewById<TextView>(R.id.txtTrackingId).typeface = Global.fontBold
        holder.itemView.findViewById<TextView>(R.id.txtDelivery).typeface = Global.fontRegular
        holder.itemView.findViewById<TextView>(R.id.txtToPersonLabel).typeface = Global.fontMedium
        holder.itemView.findViewById<TextView>(R.id.txtToPerson).typeface = Global.fontMedium
        holder.itemView.findViewById<TextView>(R.id.txtStatusLabel).typeface = Global.fontMedium
        holder.itemView.findViewById<TextView>(R.id.txtStatus).typeface = Global.fontMedium
        holder.itemView.findViewById<TextView>(R.id.txtType).typeface = Global.fontBold

        // The model may be null; bindItems then fills blanks instead of failing.
        holder.bindItems(arrayListData[position], interfaceOrders, position, type,activity)
    }

    override fun getItemCount(): Int {
        return arrayListData.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindItems(model: OrderListPackageModel?, interfaceOrders: OrderInterface, position: Int, type: String, activity: Activity) {

            // A null model or transaction_id shows "#" alone.
            itemView.findViewById<TextView>(R.id.txtTrackingId).text = "#" + (model?.transaction_id ?: "")

            itemView.findViewById<TextView>(R.id.txtDelivery).text = model?.receiver_note ?: ""

            // Receiver name stays hidden on new orders until the order is accepted
            if (type == "new" && model?.accepted?.lowercase() != "yes") {
                itemView.findViewById<TextView>(R.id.txtToPerson).text = "**********"
            } else {
                itemView.findViewById<TextView>(R.id.txtToPerson).text = model?.receiver_name ?: ""
            }

            itemView.findViewById<TextView>(R.id.txtStatus).text = model?.status ?: ""

            // Only the exact code "ar" selects the Arabic arrow drawable; every other language
            // value gets the English one.
            if (AppController.getInstance().getLanguage() == "ar") {
                itemView.findViewById<ImageView>(R.id.imgArrow).setImageResource(R.drawable.ic_nav_back_ar)
            } else {
                itemView.findViewById<ImageView>(R.id.imgArrow).setImageResource(R.drawable.ic_nav_back_en)

            }


            // Only the value "R" gives the fetch label; any other value, including a null model,
            // shows send.
            if (model?.type == "R") {
                itemView.findViewById<TextView>(R.id.txtType).text = activity.resources.getString(R.string.fetch)
            } else {
                itemView.findViewById<TextView>(R.id.txtType).text = activity.resources.getString(R.string.send)
            }

            // The elvis operator binds tighter than ==, so this compares (is_send_now ?: "") with
            // "1"; a null model or field gives "" and no highlight.
            if (model?.is_send_now ?: "" == "1") {
                itemView.findViewById<RelativeLayout>(R.id.relMainHolder).setBackgroundColor(activity.resources.getColor(R.color.light_green))
            } else {
                // The transparent reset is needed because a recycled row would otherwise keep the
                // green background from a previous order.
                itemView.findViewById<RelativeLayout>(R.id.relMainHolder).setBackgroundColor(Color.TRANSPARENT)
            }


            // The listener is replaced on every bind and captures this bind's position, so a click
            // reports the index the row had when it was last bound.
            itemView.findViewById<RelativeLayout>(R.id.relMainHolder).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (type == "new") {
                        interfaceOrders.onOrderClick("orderDetailNew", position)

                    } else {
                        interfaceOrders.onOrderClick("orderDetailMyOrders", position)

                    }

                }

            })
        }
    }


}
