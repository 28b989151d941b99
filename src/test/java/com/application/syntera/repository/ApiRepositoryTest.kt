/*
 * Exercises the repository singletons end to end against the stub API server, which setUp starts
 * before signing in as the default sales user, so every call carries a stored token. Expected
 * names, ids, counts and messages come from the server's seeded customers, regions, categories,
 * products and orders. Records created here are found again by the id the server returns, so the
 * checks use any/none rather than exact list sizes. Failures the server reports come back as
 * results with a status code, not as exceptions.
 */
package com.application.syntera.repository

import com.application.syntera.api.model.*
import com.application.syntera.model.CartItem
import com.application.syntera.model.PaymentInfo
import com.application.syntera.signIn
import com.application.syntera.startServer
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiRepositoryTest {
    /**
     * ISO yyyy-MM-dd form, matching the date strings the server returns for new records.
     */
    private val today = LocalDate.now().toString()

    @Before
    fun setUp() {
        // The server must be running first because signIn calls its login endpoint.
        startServer()
        signIn(RuntimeEnvironment.getApplication())
    }

    @Test
    fun login() = runBlocking {
        // The second account is expected to have distribusi_id 2; a wrong password gives a 401
        // result carrying the server message instead of throwing.
        assertEquals(2L, LoginRepository.instance.getUser("sales2", "sales456")!!.data!!.user.distribusi_id)
        val wrong = LoginRepository.instance.getUser("sales", "salah")!!
        assertEquals(401 to "Username atau password salah", wrong.status to wrong.message)
    }

    @Test
    fun customersAndRegions() = runBlocking {
        val repo = CustomerRepository.instance
        // Passing the second request argument narrows the list to customer 3 alone.
        assertEquals(listOf(3), repo.getAllCustomer(CustomerRequest(1), InquiryCustomerBySuratJalanRequest(2))!!.map { it.id })
        val req = CreateCustomerRequest("Toko Uji", "0812", null, null, "Jl. Uji", null, "L", null, "32", "3273", "327302", "3273021002")
        val created = repo.createCustomer(req)!!.data!!
        // The create response fills in region names from the submitted codes: kabupaten 3273 gives
        // 'Kota Bandung' and kelurahan 3273021002 gives 'Lebakgede'.
        assertEquals("Kota Bandung/Lebakgede", "${created.kabupaten_text}/${created.kelurahan_text}")
        assertEquals("Toko Uji 2", repo.updateCustomer(req.copy(nama = "Toko Uji 2", id = "${created.id}"))!!.data!!.nama)
        // Updating an id the server does not know returns status 404 in the result.
        assertEquals(404, repo.updateCustomer(req.copy(id = "9999"))!!.status)
        assertTrue(repo.getAllCustomer(CustomerRequest(1))!!.any { it.id == created.id && it.nama == "Toko Uji 2" })
        // The province lookup is called with the string 'null' as parent and is expected to return
        // two entries.
        assertEquals(2, repo.getCity("Provinsi", "null")!!.size)
        // Villages under district 327302 come back as 'Dago' then 'Lebakgede'.
        assertEquals(listOf("Dago", "Lebakgede"), repo.getCity("Kelurahan/Desa", "327302")!!.map { it.nama })
    }

    @Test
    fun deliveryNotes() = runBlocking {
        val repo = CustomerRepository.instance
        // Only the number is given, so the id keeps its default; the server dates the new note
        // today.
        val note = repo.createSuratJalan(CreateSuratJalanRequest(nomor_surat_jalan = "SJ-UJI"))!!.data!!
        assertEquals(today, note.tanggal)
        assertEquals(200, repo.updateSuratJalan(CreateSuratJalanRequest(note.id, "SJ-UJI-2"))!!.status)
        val notes = repo.getAllSuratJalan(InquiryCustomerBySuratJalanRequest(distributorId = 1))!!
        assertTrue(notes.any { it.id == note.id && it.nomor_surat_jalan == "SJ-UJI-2" })
    }

    @Test
    fun categoriesAndProducts() = runBlocking {
        assertEquals(listOf("Minuman", "Makanan Ringan", "Kebutuhan Rumah"), CategoryRepository.instance.getAllCategory()!!.map { it.nama })
        // This product request is expected to match only product 4.
        assertEquals(listOf(4), ProductRepository.instance.getAllProducts(ProductRequest(1, 3))!!.map { it.id })
    }

    @Test
    fun orders() = runBlocking {
        val repo = OrderRepository.instance
        // Reloads product 2 so its stock can be compared before and after payment.
        suspend fun teh() = ProductRepository.instance.getAllProducts(ProductRequest(1))!!.first { it.id == 2 }
        val product = teh()
        // Asking for one unit more than the current stock fails the check with a message naming
        // the product.
        assertEquals("Stok Teh Botol 350ml tidak mencukupi", repo.checkStock(CheckStockRequest(listOf(CartItem(product, product.stok + 1))))!!.message)
        val line = CartItem(product, 2)
        assertEquals(200, repo.checkStock(CheckStockRequest(listOf(line)))!!.status)
        // Pays 10000 for two units with a single PaymentInfo of the same amount; the returned
        // order id drives the checks below.
        val id = repo.payment(OrderRequest(null, 1, "uji", 10000.0, 1, listOf(line), listOf(PaymentInfo("1", 10000.0, null))))!!.data!!.id
        // Payment lowers stock by the two units sold.
        assertEquals(product.stok - 2, teh().stok)
        assertTrue(repo.historyOrder(HistoryOrderRequest(1, today, today))!!.any { it.id == id && it.total == 10000L })
        // With 2 as the first history argument, the same day's history must not include the new
        // order.
        assertTrue(repo.historyOrder(HistoryOrderRequest(2, today, today))!!.none { it.id == id })
        assertEquals(listOf("TRX00001"), repo.historyOrder(HistoryOrderRequest(1, "2024-01-15", "2024-01-15"))!!.map { it.kode_transaksi })
        assertEquals(listOf(2), repo.detail(VoidOrderRequest(id))!!.orders.map { it.quantity })
        // Voiding changes the detail's status_label to 'Void', the receipt shows 'Total: Rp.
        // 10.000', and an unknown id gets 404.
        assertEquals(200, repo.void(VoidOrderRequest(id, "salah input"))!!.status)
        assertEquals("Void", repo.detail(VoidOrderRequest(id))!!.status_label)
        assertTrue(repo.printReceipt(VoidOrderRequest(id))!!.data!!.contains("Total: Rp. 10.000"))
        assertEquals(404, repo.void(VoidOrderRequest(99999))!!.status)
    }
}
