/*
 * Contract for loading every product category from a coroutine.
 */
package com.application.syntera.dao

import com.application.syntera.model.Category

interface CategoryDao {
    suspend fun getAllCategory(): List<Category>
}
