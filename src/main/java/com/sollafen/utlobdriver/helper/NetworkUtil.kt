package com.sollafen.utlobdriver.helper

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {

    /** 0 when there is no active connection, otherwise the active connection's type plus one */
    @Suppress("DEPRECATION")
    fun getConnectivityStatus(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        // Adding 1 keeps 0 free for "no connection": TYPE_MOBILE (0) gives 1 and TYPE_WIFI (1)
        // gives 2.
        return if (info != null && info.isConnected) info.type + 1 else 0
    }
}
