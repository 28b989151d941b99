/*
 * Fetches categories through the API's category service and unwraps the list reply with dataOf,
 * which throws unless the server reports status 200.
 */
package com.application.syntera.daoimpl

import com.application.syntera.api.ApiClientAdapter
import com.application.syntera.dao.CategoryDao
import com.application.syntera.model.Category

class CategoryDaoImpl(private val apiClientAdapter: ApiClientAdapter) : CategoryDao {
    override suspend fun getAllCategory(): List<Category> {
        return dataOf(apiClientAdapter.getCategoryService().getAllCategory())
    }
}
