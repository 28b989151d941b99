/*
 * A bottom sheet form whose fields are built once in onCreateView from title, paymentId and
 * maxAmount. Save checks the amount first and then the due date, stops at the first failing check
 * and shows its message on that field's TextInputLayout. Only when every check passes does it send
 * a PaymentInfo to the listener and close. The due date field opens a MaterialDatePicker and
 * receives the picked day as text. Cancel reports onCancel(true) and closes.
 */
package com.application.syntera.component.dialog.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.application.syntera.R
import com.application.syntera.listener.PaymentInfoListener
import com.application.syntera.model.PaymentInfo
import com.application.syntera.utils.GeneralUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout

/**
 * Asks the amount of one payment, and its due date when the method is not cash ("1").
 * title, paymentId and maxAmount are read when the view is created, so set them before show.
 */
class PaymentInfoBottomSheet(
    private val listener: PaymentInfoListener,
) : BottomSheetDialogFragment() {

    var title: String = ""
    var paymentId: String = ""
    var maxAmount: String = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.AppBottomSheetDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottomsheet_payment_info, null)

        val bsTitle: TextView = view.findViewById(R.id.bsTitle)
        val tilAmount: TextInputLayout = view.findViewById(R.id.tilAmount)
        val etAmount: EditText = view.findViewById(R.id.etAmount)
        val tilDueDate: TextInputLayout = view.findViewById(R.id.tilDueDate)
        val etDueDate: EditText = view.findViewById(R.id.etDueDate)
        val btnSave: Button = view.findViewById(R.id.btnSave)
        val btnCancel: Button = view.findViewById(R.id.btnCancel)

        val isCash = paymentId == "1"

        bsTitle.text = title
        // The amount starts at the full remaining sum, so saving without edits pays all of it.
        etAmount.setText(maxAmount)
        tilDueDate.visibility = if (isCash) View.GONE else View.VISIBLE

        etDueDate.setOnClickListener {
            val datePicker =
                MaterialDatePicker.Builder.datePicker()
                    .setTheme(R.style.ThemeOverlay_App_DatePicker)
                    .setTitleText("Tanggal pelunasan")
                    .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
                    .build()

            datePicker.show(childFragmentManager, "PAYMENT INFO")
            // The selection arrives as UTC milliseconds and is written into the field as text
            // through GeneralUtil.
            datePicker.addOnPositiveButtonClickListener {
                etDueDate.setText(GeneralUtil.parseTimeMillisToDateYMD(it))
            }
        }

        btnSave.setOnClickListener {
            // Empty or non-numeric text becomes 0.0 and so fails the first check below.
            val amount = etAmount.text.toString().toDoubleOrNull() ?: 0.0
            val dueDate = etDueDate.text.toString()

            // Errors from an earlier press are cleared first, so only the current failure stays
            // visible.
            tilAmount.error = null
            tilDueDate.error = null

            // Only the first failing branch runs. With maxAmount "100000", typing 150000 sets the
            // over-the-remainder error on tilAmount, and the due date is not checked until the
            // amount passes.
            when {
                amount <= 0 -> tilAmount.error = "Nominal harus lebih dari 0"
                amount > maxAmount.toDouble() ->
                    tilAmount.error = "Nominal melebihi sisa tagihan Rp. ${GeneralUtil.parseDecimalThousand(maxAmount)}"
                !isCash && dueDate.isEmpty() -> tilDueDate.error = "Tanggal pelunasan harus diisi"
                else -> {
                    // For cash the due date goes out as null, since its field is hidden.
                    listener.onInput(PaymentInfo(paymentId, amount, if (isCash) null else dueDate))
                    dismiss()
                }
            }
        }

        btnCancel.setOnClickListener {
            listener.onCancel(true)
            dismiss()
        }

        return view
    }
}
