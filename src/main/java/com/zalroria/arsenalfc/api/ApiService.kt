/*
 * Declares the one GET user call, keyed by user_id, returning raw text.
 */
package com.zalroria.arsenalfc.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService {

    @GET("user")
    fun fetchUser(@Query("user_id") userId: String): Call<String>
}
