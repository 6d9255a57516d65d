/*
 * Binds a list of notifications to rows that show the title, the message and a reformatted date.
 * Every row switches between a delete-selection mode, with a check icon, and a normal mode, with
 * an arrow. Taps are not handled here: they go to the NotificationInterface with the row position.
 * The owner must therefore update is_checked in the shared list and refresh the adapter before the
 * icon changes. showCheckBox switches the mode and rebinds all rows.
 */
package com.sollafen.utlobdriver.notifications.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollafen.utlobdriver.R
import com.sollafen.utlobdriver.helper.Global
import com.sollafen.utlobdriver.notifications.interfaces.NotificationInterface
import com.sollafen.utlobdriver.notifications.model.NotificationsModel

/**
 * Reads the list it was given on each bind, so changes made to that list appear only after a
 * notify call.
 */
class NotificationAdapter(
    private var dataList: ArrayList<NotificationsModel>,
    private var activity: Activity,
    private var interfaceNotification: NotificationInterface,
    private var isEdited: Boolean
) : RecyclerView.Adapter<NotificationAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.lv_item_notification,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = dataList[position]
        holder.itemView.findViewById<TextView>(R.id.txtAction).typeface = Global.fontMedium
        holder.itemView.findViewById<TextView>(R.id.txtActionDesc).typeface = Global.fontRegular
        holder.itemView.findViewById<TextView>(R.id.txtDate).typeface = Global.fontMedium
        // Both visibilities are set in each branch because recycled rows keep whatever state the
        // previous bind left.
        if (isEdited) {
            holder.itemView.findViewById<ImageView>(R.id.checkDel).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.imgArrow).visibility = View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.checkDel).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.imgArrow).visibility = View.VISIBLE
        }
        // Only the exact value "No" counts as unseen and gets the selected background; any other
        // value gets the unselected one.
        if (model.seen.equals("No")) {
            holder.itemView.findViewById<LinearLayout>(R.id.linRadioButton)
                .setBackgroundResource(R.drawable.bg_radio_selected_notification)
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.linRadioButton)
                .setBackgroundResource(R.drawable.bg_radio_unselected_notification)
        }
        if (model.is_checked) {
            holder.itemView.findViewById<ImageView>(R.id.checkDel)
                .setImageResource(R.drawable.ic_check)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.checkDel)
                .setImageResource(R.drawable.ic_checkoff)
        }
        holder.itemView.findViewById<TextView>(R.id.txtAction).text = model.title
        holder.itemView.findViewById<TextView>(R.id.txtActionDesc).text = model.message
        // For example, "05-03-2021 02:15:30:PM" is shown as "05-03-2021 02:15:PM"; a null date is
        // passed as an empty string.
        holder.itemView.findViewById<TextView>(R.id.txtDate).text =
            Global.getFormattedDate(
                "dd-MM-yyyy hh:mm:ss:a", "dd-MM-yyyy hh:mm:a", model.create_date ?: ""
            )
        // Asks the owner for the opposite of the current is_checked; the adapter itself does not
        // change the flag.
        holder.itemView.findViewById<ImageView>(R.id.checkDel).setOnClickListener {
            if (model.is_checked) interfaceNotification.onChecked(position, false)
            else interfaceNotification.onChecked(position, true)
        }
        holder.itemView.setOnClickListener {
            interfaceNotification.onClick(position, model)
        }
        if (!Global.isEnglishLanguage(activity)) {
            // In non-English languages the arrow is turned 180 degrees so it points the other way.
            holder.itemView.findViewById<ImageView>(R.id.imgArrow).rotation = 180f
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The argument becomes the edit-mode flag, and notifyDataSetChanged rebinds every row so the
     * check icons and arrows swap visibility.
     */
    fun showCheckBox(isChecked: Boolean) {
        this.isEdited = isChecked
        notifyDataSetChanged()
    }
}
