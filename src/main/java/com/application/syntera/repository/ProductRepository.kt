/*
 * A lazily created singleton that forwards product queries to the ProductDaoImpl given through
 * init. Until init runs, getAllProducts returns null instead of querying. After init, anything the
 * DAO throws passes straight through.
 */
package com.application.syntera.repository

import com.application.syntera.api.model.ProductRequest
import com.application.syntera.daoimpl.ProductDaoImpl
import com.application.syntera.model.Product

class ProductRepository private constructor() {

    private var productDaoImpl: ProductDaoImpl? = null

    companion object {
        val instance: ProductRepository by lazy { ProductRepository() }
    }

    fun init(productDaoImpl: ProductDaoImpl) {
        this.productDaoImpl = productDaoImpl
    }

    suspend fun getAllProducts(data: ProductRequest): List<Product>? {
        return productDaoImpl?.getAllProducts(data)
    }
}
