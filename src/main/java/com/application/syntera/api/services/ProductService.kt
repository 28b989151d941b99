/*
 * Retrofit interface that posts a ProductRequest, carrying gudangId and an optional kategoriId, to
 * product and returns the products in a ListResponse.
 */
package com.application.syntera.api.services

import com.application.syntera.api.model.ListResponse
import com.application.syntera.api.model.ProductRequest
import com.application.syntera.model.Product
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ProductService {
    @POST("product")
    suspend fun getAllProduct(@Body data: ProductRequest): Response<ListResponse<Product>>
}
