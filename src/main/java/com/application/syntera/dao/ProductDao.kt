/*
 * Contract for loading the products that match a ProductRequest.
 */
package com.application.syntera.dao

import com.application.syntera.api.model.ProductRequest
import com.application.syntera.model.Product

interface ProductDao {
    suspend fun getAllProducts(data: ProductRequest): List<Product>
}
