/*
 * Retrofit interface that fetches every category with a GET to category, wrapped in ListResponse.
 */
package com.application.syntera.api.services

import com.application.syntera.api.model.ListResponse
import com.application.syntera.model.Category
import retrofit2.Response
import retrofit2.http.GET

interface CategoryService {
    @GET("category")
    suspend fun getAllCategory(): Response<ListResponse<Category>>
}
