/*
 * Callback that receives a picked KeyValue and a type string; KeyValueBottomSheet supplies its
 * title as that type.
 */
package com.application.syntera.listener

import com.application.syntera.model.KeyValue

interface KeyValueListener {
    fun onSelect(type: String, keyValue: KeyValue)
}
