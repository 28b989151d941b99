package com.application.syntera.daoimpl

import com.application.syntera.api.ApiClientAdapter
import com.application.syntera.dao.CategoryDao
import com.application.syntera.model.Category

class CategoryDaoImpl(private val apiClientAdapter: ApiClientAdapter) : CategoryDao {
    override suspend fun getAllCategory(): List<Category> {
        val response = apiClientAdapter.getCategoryService().getAllCategory()
        if (response.isSuccessful) {
            val value = response.body()
            if (value?.status == 200) {
                return value.data
            } else {
                throw Exception("Terjadi kesalahan saat melakukan request data, ${value?.status} : ${value?.message}")
            }
        } else {
            throw Exception("Terjadi kesalahan saat melakukan request data, status error ${response.code()}")
        }
    }
}
