/*
 * Callback that receives the SuratJalan the user picks.
 */
package com.application.syntera.listener

import com.application.syntera.model.SuratJalan

interface SuratJalanListener {
    fun onSelectSuratJalan(suratJalan: SuratJalan)
}
