package com.application.syntera.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object GeneralUtil {
    /**
     * The date picker hands back UTC midnight, so the date is read in UTC.
     */
    fun parseTimeMillisToDateYMD(timeMillis: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(Date(timeMillis))
    }

    /**
     * "15000" or "15000.0" gives "15.000"; text that is not a number comes back unchanged.
     */
    fun parseDecimalThousand(value: String): String {
        val number = value.toDoubleOrNull() ?: return value
        val symbols = DecimalFormatSymbols(Locale.getDefault()).apply {
            groupingSeparator = '.'
            decimalSeparator = ','
        }
        return DecimalFormat("#,##0", symbols).format(number)
    }

    fun parseTanggalSpecificFormat(date: String, fromFormat: String, toFormat: String): String {
        val parsed = SimpleDateFormat(fromFormat, Locale.getDefault()).parse(date) ?: return date
        return SimpleDateFormat(toFormat, Locale.getDefault()).format(parsed)
    }
}
