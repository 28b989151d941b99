package com.application.syntera.utils

import java.util.Locale

object ExtensionFunction {
    /**
     * The first letters of the first two words, upper-cased: "budi santoso" gives "BS".
     */
    fun getInitial(text: String): String =
        text.trim().split(" ").filter { it.isNotEmpty() }.take(2)
            .joinToString("") { it.first().toString().uppercase(Locale.getDefault()) }

    @JvmName("initialOf")
    fun String.getInitial(): String = getInitial(this)

    /**
     * A copy of the list with every item that matches predicate replaced by newValue.
     */
    fun <T> List<T>.replace(newValue: T, predicate: (T) -> Boolean): List<T> =
        map { if (predicate(it)) newValue else it }
}
