/*
 * Creates Retrofit service proxies for the app's backend from one set of connection settings. The
 * defaults are the UriService.BASEURL base URL, a 90-second timeout and token handling on. Each
 * secondary constructor changes exactly one of these. Every getXService call builds a new
 * OkHttpClient and Retrofit instance, so clients are not shared between services. Only the Gson
 * converter factory is reused.
 */
package com.application.syntera.api

import android.content.Context
import android.content.pm.ApplicationInfo
import com.application.syntera.api.services.AuthService
import com.application.syntera.api.services.CategoryService
import com.application.syntera.api.services.CustomerService
import com.application.syntera.api.services.OrderService
import com.application.syntera.api.services.PaymentMethodService
import com.application.syntera.api.services.ProductService
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClientAdapter(var context: Context) {
    private val gsonConverterFactory: GsonConverterFactory = GsonConverterFactory.create(Gson())

    private var apiBaseUrl: String = UriService.BASEURL
    private var timeout = 90L
    private var timeUnit = TimeUnit.SECONDS
    /**
     * When false, InterceptorApi is still added as an interceptor but is not registered as the
     * authenticator.
     */
    private var isNeedToken = true

    constructor(context: Context, timeout: Long, timeUnit: TimeUnit) : this(context) {
        this.timeout = timeout
        this.timeUnit = timeUnit
    }

    constructor(context: Context, apiBaseUrl: String) : this(context) {
        this.apiBaseUrl = apiBaseUrl
    }

    constructor(context: Context, isNeedToken: Boolean) : this(context) {
        this.isNeedToken = isNeedToken
    }

    private fun okHttpClient(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor()
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS)
        // The second call replaces the first. BODY also logs headers, so only a debuggable build
        // logs at all.
        interceptor.setLevel(if (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
            HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        // The logging interceptor is added first, so it is outermost and logs requests before any
        // change InterceptorApi makes. The timeout covers connect and read only; the write timeout
        // stays at OkHttp's default.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(interceptor) // logging interceptor
            .connectTimeout(timeout, timeUnit)
            .readTimeout(timeout, timeUnit)
            .addInterceptor(InterceptorApi(context))

        if (isNeedToken) {
            // OkHttp calls the authenticator when a response is 401. This uses a separate
            // InterceptorApi instance from the interceptor above.
            okHttpClient.authenticator(InterceptorApi(context))
        }

        return okHttpClient.build()
    }

    private fun retrofitInstance(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(apiBaseUrl)
            .addConverterFactory(gsonConverterFactory) // Gson converter
            .client(okHttpClient())
            .build()
    }

    fun getProductService(): ProductService {
        // Each call creates a fresh client, so settings changed on this object apply to services
        // obtained afterwards.
        return retrofitInstance().create(ProductService::class.java)
    }

    fun getAuthService(): AuthService {
        return retrofitInstance().create(AuthService::class.java)
    }

    fun getCategoryService(): CategoryService {
        return retrofitInstance().create(CategoryService::class.java)
    }

    fun getPaymentMethodService(): PaymentMethodService {
        return retrofitInstance().create(PaymentMethodService::class.java)
    }

    fun getOrderService(): OrderService {
        return retrofitInstance().create(OrderService::class.java)
    }

    fun getCustomerService(): CustomerService {
        return retrofitInstance().create(CustomerService::class.java)
    }
}
