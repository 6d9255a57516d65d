/*
 * Singleton click handler that closes its dialog for any button, since `which` is ignored.
 */
package com.sollafen.utlobdriver.home.fragment

import android.content.DialogInterface

object PermissionDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
