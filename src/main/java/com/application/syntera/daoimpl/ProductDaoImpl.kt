/*
 * Fetches products through the product service from ApiClientAdapter and returns only the data
 * list. It turns failures into a thrown Exception for the caller to handle.
 */
package com.application.syntera.daoimpl

import com.application.syntera.api.ApiClientAdapter
import com.application.syntera.api.model.ProductRequest
import com.application.syntera.dao.ProductDao
import com.application.syntera.model.Product

class ProductDaoImpl(private val apiClientAdapter: ApiClientAdapter) : ProductDao {
    /**
     * An HTTP failure throws with the HTTP code, e.g. 500 gives "status error 500". An HTTP
     * success whose body status is not 200, or whose body is null, throws with the body's status
     * and message. Network exceptions propagate uncaught.
     */
    override suspend fun getAllProducts(data: ProductRequest): List<Product> {
        val response = apiClientAdapter.getProductService().getAllProduct(data)
        if(response.isSuccessful){
            val value = response.body()
            if(value?.status == 200){
                return value.data
            }else{
                throw Exception("Terjadi kesalahan saat melakukan request data, ${value?.status} : ${value?.message}")
            }
        }else{
            throw Exception("Terjadi kesalahan saat melakukan request data, status error ${response.code()}")
        }
    }
}
