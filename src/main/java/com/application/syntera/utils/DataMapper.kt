/*
 * Converts City and SuratJalanList items into the KeyValue and SuratJalan shapes used by pickers
 * and sheets.
 */
package com.application.syntera.utils

import com.application.syntera.model.City
import com.application.syntera.model.KeyValue
import com.application.syntera.model.SuratJalan
import com.application.syntera.model.SuratJalanList

object DataMapper {
    /**
     * Each city's id becomes the key and its nama the shown text.
     */
    fun cityToKeyValue(data: List<City>): List<KeyValue> = data.map { KeyValue(it.id, it.nama) }

    fun suratJalanListToSuratJalan(data: List<SuratJalanList>): List<SuratJalan> =
        data.map { SuratJalan(it.id, it.nomor_surat_jalan, it.tanggal) }
}
