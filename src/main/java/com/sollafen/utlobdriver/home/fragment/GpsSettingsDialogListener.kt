/*
 * Singleton dialog click handler that runs a guarded step before closing the dialog.
 */
package com.sollafen.utlobdriver.home.fragment

import android.content.DialogInterface
import android.content.Intent

object GpsSettingsDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The catch swallows any exception from building the intent, so a failure there never
        // reaches the caller.
        try {
            val gpsOptionsIntent = Intent("android.location.GPS_ENABLED_CHANGE")
                .putExtra("enabled", true)
        } catch (e: Exception) {
        }
        // This sits after the try/catch, so the dialog still closes when the guarded step throws.
        dialog.dismiss()
    }
}
