/*
 * Exposes a single CategoryRepository whose getAllCategory forwards to the CategoryDaoImpl set by
 * init; before init it returns null rather than an empty list.
 */
package com.application.syntera.repository

import com.application.syntera.daoimpl.CategoryDaoImpl
import com.application.syntera.model.Category

class CategoryRepository private constructor() {

    private var categoryDaoImpl: CategoryDaoImpl? = null

    companion object {
        val instance: CategoryRepository by lazy { CategoryRepository() }
    }

    fun init(categoryDaoImpl: CategoryDaoImpl) {
        this.categoryDaoImpl = categoryDaoImpl
    }

    suspend fun getAllCategory(): List<Category>? {
        return categoryDaoImpl?.getAllCategory()
    }
}
