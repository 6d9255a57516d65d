/*
 * Shows a list of order models in a RecyclerView, one row per list element. onBindViewHolder
 * resets each row's fonts and passes the model at that position to the holder. The holder fills
 * the texts, picks the type label, arrow image and background, and sends row clicks to the
 * OrderInterface callback.
 */
package com.sollafen.utlobdriver.my_orders.adapter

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
import com.sollafen.utlobdriver.my_orders.model.MyOrdersPackageModel

import kotlinx.android.synthetic.main.lv_item_my_order_list.view.*

class MyOrderListAdapter(private val arrayListData: ArrayList<MyOrdersPackageModel>,
                         private val interfaceOrders: OrderInterface,
                         private val activity: Activity) : RecyclerView.Adapter<MyOrderListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is still
        // passed so the row layout's params are applied.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lv_item_my_order_list,
                parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Fonts are set again on every bind, so recycled rows always show the same typefaces.
        holder.itemView.txtTrackingIdLabel.typeface = Global.fontBold
        holder.itemView.txtTrackingId.typeface = Global.fontBold
        holder.itemView.txtDelivery.typeface = Global.fontRegular
        holder.itemView.txtToPersonLabel.typeface = Global.fontMedium
        holder.itemView.txtToPerson.typeface = Global.fontMedium
        holder.itemView.txtStatusLabel.typeface = Global.fontMedium
        holder.itemView.txtStatus.typeface = Global.fontMedium
        holder.itemView.txtType.typeface = Global.fontBold

        // The binding position is passed on so the click callback can report the index into
        // arrayListData.
        holder.bindItems(arrayListData[position], interfaceOrders, position, activity)
    }

    override fun getItemCount(): Int {
        return this.arrayListData.size
    }

    // on below line we are creating a class for our view holder.
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindItems(model: MyOrdersPackageModel?, interfaceOrders: OrderInterface, position: Int, activity: Activity) {

            // A null model or transaction_id renders as "#" alone.
            itemView.txtTrackingId.text = "#" + (model?.transaction_id ?: "")
            itemView.txtDelivery.text = model?.receiver_note ?: ""
            itemView.txtToPerson.text = model?.receiver_name ?: ""
            itemView.txtStatus.text = model?.status  ?: ""

            // Only type "R" shows the fetch label; any other value, including a null model, shows
            // send.
            if(model?.type == "R"){
                itemView.txtType.text = activity.resources.getString(R.string.fetch)
            }else{
                itemView.txtType.text = activity.resources.getString(R.string.send)
            }

            // The arrow drawable follows the app language: "ar" picks one variant, and every other
            // value picks the other.
            if (AppController.getInstance().getLanguage() == "ar") {
                itemView.imgArrow.setImageResource(R.drawable.ic_nav_back_ar)
            } else {
                itemView.imgArrow.setImageResource(R.drawable.ic_nav_back_en)
            }

            // Both branches set the background, so a recycled row that was highlighted is cleared
            // when is_send_now is not "1".
            if(model?.is_send_now == "1"){
                itemView.relMainHolder.setBackgroundColor(activity.resources.getColor(R.color.light_green))
            }else{
                itemView.relMainHolder.setBackgroundColor(Color.TRANSPARENT)
            }

            // position is captured at bind time, so if items move without a rebind, the click
            // reports the old index.
            itemView.relMainHolder.setOnClickListener {
                interfaceOrders.onOrderClick("orderDetail", position)
            }
        }
    }
}
