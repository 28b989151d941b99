/*
 * Runs the API client against a JDK HttpServer on a free loopback port whose reply function is
 * swapped per case; the server records each request's Authorization and Accept headers. One test
 * covers tokens: the stored token is sent, a 401 is retried with the new token when the stored one
 * changed in the meantime, and a 401 with an unchanged token becomes an error. The other checks
 * how the DAO implementations turn JSON error statuses, HTTP error codes, non-JSON bodies and a
 * refused connection into either exceptions or results carrying a status.
 */
package com.application.syntera.api

import com.application.syntera.api.model.*
import com.application.syntera.daoimpl.*
import com.application.syntera.database.AppPreference
import com.application.syntera.model.CreateCustomer
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.logging.*
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiLayerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val seen = mutableListOf<String>()
    private var reply: (String?) -> Pair<Int, String> = { 200 to "{}" }
    /**
     * Port 0 lets the OS choose a free port; the adapter below reads the real one from
     * server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val auth = ex.requestHeaders.getFirst("Authorization")
            seen += "$auth ${ex.requestHeaders.getFirst("Accept")}"
            val (code, body) = reply(auth)
            ex.sendResponseHeaders(code, body.length.toLong())
            ex.responseBody.use { it.write(body.toByteArray()) }
        }
        start()
    }
    private val adapter = ApiClientAdapter(context, "http://127.0.0.1:${server.address.port}/")
    /**
     * Shared prefix of the DAO error messages; each expected message is this prefix plus a status
     * detail.
     */
    private val fail = "Terjadi kesalahan saat melakukan request data, "

    @After
    fun stop() = server.stop(0)

    /**
     * Runs a suspend call and returns the message of any exception it throws, or null when it
     * completes.
     */
    private fun failure(call: suspend () -> Any?) = runCatching { runBlocking { call() } }.exceptionOrNull()?.message

    @Test
    fun sendsStoredTokenAndRetriesA401OnceWithTheNewToken() = runBlocking {
        val preference = AppPreference(context).apply { setAccessToken("Bearer lama") }
        val log = java.io.ByteArrayOutputStream()
        // Captures output of the okhttp3.OkHttpClient logger so the retry path can be shown to log
        // nothing there.
        val handler = StreamHandler(log, SimpleFormatter()).also { Logger.getLogger("okhttp3.OkHttpClient").addHandler(it) }
        // The first request carries 'Bearer lama' and gets a 401 while the stored token becomes
        // 'Bearer baru', so the retry must read the preference again and succeed.
        reply = { if (it == "Bearer lama") 401.also { preference.setAccessToken("Bearer baru") } to "{}" else 200 to """{"status":200,"message":"OK","data":[]}""" }
        assertEquals(emptyList<Any>(), CategoryDaoImpl(adapter).getAllCategory())
        // Both requests must carry Accept 'application/json'; the empty data array maps to an
        // empty list.
        assertEquals(listOf("Bearer lama application/json", "Bearer baru application/json"), seen)
        handler.flush()
        assertEquals("", "$log")

        seen.clear()
        // The stored token no longer changes on 401, and exactly one request is expected, so no
        // retry is made and the 401 surfaces as 'status error 401'.
        reply = { 401 to "{}" }
        assertEquals(fail + "status error 401", failure { CategoryDaoImpl(adapter).getAllCategory() })
        assertEquals(listOf("Bearer baru application/json"), seen)
    }

    @Test
    fun daoErrorPaths() = runBlocking {
        // An HTTP 200 whose JSON status is 400 must fail with '400 : ' plus the server message,
        // for both order history and customer list.
        reply = { 200 to """{"status":400,"message":"Tanggal tidak valid","data":null}""" }
        assertEquals(fail + "400 : Tanggal tidak valid", failure { OrderDaoImpl(adapter).historyOrder(HistoryOrderRequest(1, "x", "y")) })
        assertEquals(fail + "400 : Tanggal tidak valid", failure { CustomerDaoImpl(adapter).getAllCustomer(CustomerRequest(1), null) })
        // An HTTP 503 fails with 'status error 503' instead.
        reply = { 503 to "{}" }
        assertEquals(fail + "status error 503", failure { OrderDaoImpl(adapter).historyOrder(HistoryOrderRequest(1, null, null)) })
        // For create, a 422 with a JSON body is not thrown but returned as a CreateCustomer with
        // that status, message and null data.
        reply = { 422 to """{"status":422,"message":"Nama wajib diisi"}""" }
        val request = CreateCustomerRequest("", "", null, null, null, null, null, null, "", "", "", "")
        assertEquals(CreateCustomer(422, "Nama wajib diisi", null), CustomerDaoImpl(adapter).create(request))
        // A non-JSON 500 body still yields a getUser result with status 500 rather than an
        // exception.
        reply = { 500 to "<html>error</html>" }
        assertEquals(500, UserDaoImpl(adapter).getUser("sales", "sales123")!!.status)
        // Nothing is expected to listen on loopback port 1, and createSuratJalan then returns a
        // result with status 500 rather than throwing.
        val closed = ApiClientAdapter(context, "http://127.0.0.1:1/")
        assertEquals(500, CustomerDaoImpl(closed).createSuratJalan(CreateSuratJalanRequest(0, "SJ"))!!.status)
    }
}
