/*
 * Receives the adapter position of the row whose button was tapped.
 */
package com.application.syntera.utils

interface MyButtonListener {
    fun onClick(pos: Int)
}
