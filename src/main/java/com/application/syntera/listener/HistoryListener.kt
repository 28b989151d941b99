/*
 * Callback that receives the order history entry the user picks.
 */
package com.application.syntera.listener

import com.application.syntera.model.History

interface HistoryListener {
    fun onSelectHistory(history: History)
}
