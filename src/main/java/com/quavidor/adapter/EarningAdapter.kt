/*
 * Turns each EarningPojo into one item_earning row, whose three columns show date, sales and
 * charges. The adapter keeps the list it was given rather than a copy, so it shows whatever that
 * list holds when each row is bound. The date tag and the host-activity listener set on every row
 * are how a tap finds out which day was chosen.
 */
package com.quavidor.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quavidor.R
import com.quavidor.pojo.EarningPojo

/**
 * Shows each EarningPojo as a row ll_earning, tagged under R.string.earning with its date, whose
 * clicks go to the activity that hosts the list.
 */
class EarningAdapter(private val list: List<EarningPojo>) : RecyclerView.Adapter<EarningAdapter.ViewHolder>() {

    /**
     * Holds no view references, so onBindViewHolder looks up the three TextViews again on every
     * bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_earning, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = holder.itemView
        row.findViewById<TextView>(R.id.tv_first).text = list[position].date
        row.findViewById<TextView>(R.id.tv_second).text = list[position].sales
        row.findViewById<TextView>(R.id.tv_third).text = list[position].charges
        // setTag with a key requires an app resource id as that key, so R.string.earning serves as
        // one.
        row.setTag(R.string.earning, list[position].date)
        // The cast throws ClassCastException unless the context the list was inflated with
        // implements View.OnClickListener.
        row.setOnClickListener(row.context as View.OnClickListener)
    }
}
