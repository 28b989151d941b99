/*
 * Shows AlertDialogs on the given context: a two-button prompt answered through one listener, and
 * a text input sent to an OrderListener.
 */
package com.application.syntera.component.dialog

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.application.syntera.listener.OrderListener

class Dialog(private val context: Context) {

    /**
     * Both buttons call the same listener, which tells them apart by its which argument; the
     * dialog is not cancelable, so back or an outside tap cannot dismiss it.
     */
    fun requestPermissionDialog(message: String, listener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("Ya", listener)
            .setNegativeButton("Tidak", listener)
            .show()
    }

    /**
     * Only OK calls onInputCatatan, with empty text when nothing was typed; Batal closes with no
     * callback.
     */
    fun inputReason(orderListener: OrderListener) {
        val etCatatan = EditText(context)
        etCatatan.hint = "Catatan"
        AlertDialog.Builder(context)
            .setTitle("Catatan Pesanan")
            .setView(etCatatan)
            .setPositiveButton("OK") { _, _ ->
                orderListener.onInputCatatan(etCatatan.text.toString())
            }
            .setNegativeButton("Batal", null)
            .show()
    }
}
