/*
 * The signed-in user with optional gudang and distribusi ids. It nests Auth, the token and user
 * pair, and AuthResponse, the login reply whose data is null on failure.
 */
package com.application.syntera.model

data class User(
    val id: Int,
    val name: String,
    val email: String,
    val gudang_id: Int?,
    val distribusi_id: Long?
) {
    data class Auth(
        val access_token: String,
        val user: User
    ) {
        data class AuthResponse(
            val status: Int,
            val message: String,
            val data: Auth?
        )
    }
}
