/*
 * Singleton dialog click handler that closes the dialog it is attached to, whichever button was
 * pressed, since `which` is ignored.
 */
package com.sollafen.utlobdriver.home.fragment

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
