/*
 * Drives the new-sale flow of MainActivity under Robolectric against the server started by
 * startServer. It covers the product list and cart summary, the delivery-note sheet on checkout
 * with its create and update screens, and the notification screen shown after an order. setUp
 * signs in and builds the activity for each test. Each test reads the current screen as the nav
 * host's primary navigation fragment. The row helper forces a layout pass so that a holder exists
 * at the position asked for.
 */
package com.application.syntera.ui.newtransaction

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.application.syntera.R
import com.application.syntera.api.model.ProductRequest
import com.application.syntera.component.dialog.bottomsheet.SuratJalanBottomSheet
import com.application.syntera.repository.ProductRepository
import com.application.syntera.signIn
import com.application.syntera.startServer
import com.application.syntera.ui.MainActivity
import com.application.syntera.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SaleTest {
    /**
     * Stored once in setUp, since no test here recreates the activity.
     */
    private lateinit var host: NavHostFragment
    private val nav get() = host.navController
    /**
     * The fragment shown for the current destination; throws when there is none.
     */
    private fun current(): Fragment = host.childFragmentManager.primaryNavigationFragment!!
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Measures the list at exactly 1000 px wide with an unspecified height and lays it out at that
     * size, so rows are bound before the holder is fetched. It throws when position i still has no
     * holder.
     */
    private fun RecyclerView.row(i: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0)
        layout(0, 0, 1000, measuredHeight)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Before
    fun setUp() {
        startServer()
        signIn(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        host = activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
    }

    @Test
    fun newSaleListsProductsFillsCartAndOpensCheckout() {
        // Products are fetched from the repository directly, to know how many rows to expect and
        // what the first one shows.
        val products = runBlocking { ProductRepository.instance.getAllProducts(ProductRequest(1)) }!!
        val view = current().requireView()
        val rv = view.findViewById<RecyclerView>(R.id.rvProduct)
        waitUntil { rv.adapter?.itemCount == products.size }

        // With the cart empty, checkout is refused with a toast and the destination stays on the
        // product list.
        view.click(R.id.btnCheckout)
        assertEquals("Keranjang masih kosong", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.nav_new_transaction, nav.currentDestination?.id)

        val row = rv.row(0)
        assertEquals(products[0].nama, row.text(R.id.tvName))
        row.performClick()
        // Two clicks on one product make one line with quantity two.
        row.performClick()
        waitUntil { view.text(R.id.tvCartCount) == "2 item" }
        // For example, a price of 3000 gives 6000, formatted as Rp. 6,000 and then turned into Rp.
        // 6.000; toInt drops any fraction of the price.
        assertEquals("Rp. %,d".format(2 * products[0].harga_jual.toInt()).replace(',', '.'), view.text(R.id.tvCartTotal))

        view.click(R.id.btnCheckout)
        waitUntil { nav.currentDestination?.id == R.id.checkoutFragment }
    }

    @Test
    fun deliveryNoteCreatedThenEditedFromTheCheckoutSheet() {
        nav.navigate(R.id.action_nav_new_transaction_to_checkoutFragment)
        waitUntil { current() is CheckoutFragment }
        val checkout = current()
        checkout.requireView().click(R.id.etSuratJalan)
        lateinit var sheet: SuratJalanBottomSheet
        waitUntil {
            // Returns false until the sheet has been added, then waits for its view.
            sheet = checkout.childFragmentManager.findFragmentByTag("surat_jalan_bottomsheet") as? SuratJalanBottomSheet
                ?: return@waitUntil false
            sheet.view != null
        }
        fun firstRow() = sheet.requireView().findViewById<RecyclerView>(R.id.rvSuratJalan).row(0)
        // Fills and saves whichever form is current, create or update. It then waits until
        // checkout is back and the same sheet instance has its view again.
        fun save(number: String) {
            val form = current().requireView()
            form.findViewById<EditText>(R.id.etNomorSuratJalan).setText(number)
            form.click(R.id.btnSave)
            waitUntil { nav.currentDestination?.id == R.id.checkoutFragment && sheet.view != null }
        }

        fun add() {
            sheet.requireView().click(R.id.ivAddSuratJalanFromBS)
            waitUntil { nav.currentDestination?.id == R.id.nav_create_surat_jalan && current().view != null }
        }
        add()
        // nanoTime makes the number differ between runs.
        val number = "SJ-T${System.nanoTime()}"
        save(number)
        // The newly saved note is expected as the first row.
        waitUntil { firstRow().text(R.id.tvDocumentNumber) == number }
        val count = sheet.requireView().findViewById<RecyclerView>(R.id.rvSuratJalan).adapter!!.itemCount
        // Opening the create screen and backing out without saving must not add a note; the count
        // taken above is checked at the end.
        add()
        nav.popBackStack()
        waitUntil { sheet.view != null }

        firstRow().click(R.id.tvEdit)
        waitUntil { nav.currentDestination?.id == R.id.nav_update_surat_jalan && current().view != null }
        // The update screen opens prefilled with the note's number.
        assertEquals(number, current().requireView().text(R.id.etNomorSuratJalan))
        save("$number-E")
        waitUntil { firstRow().text(R.id.tvDocumentNumber) == "$number-E" }
        // Editing replaces the note in place, so the list keeps its count.
        assertEquals(count, sheet.requireView().findViewById<RecyclerView>(R.id.rvSuratJalan).adapter!!.itemCount)
    }

    @Test
    fun notificationShowsOrderAndLeadsToNewSale() {
        // Opens the notification screen directly, with the same arguments checkout passes after an
        // order.
        nav.navigate(R.id.notificationFragment, bundleOf("message" to "Transaksi berhasil", "id" to 42))
        waitUntil { current() is NotificationFragment }
        val view = current().requireView()
        assertEquals("Transaksi berhasil", view.text(R.id.tvMessage))
        assertEquals("ID Pesanan: 42", view.text(R.id.tvOrderId))
        view.click(R.id.btnNewTransaction)
        waitUntil { current() is NewTransactionFragment }
        assertEquals(R.id.nav_new_transaction, nav.currentDestination?.id)
    }
}
