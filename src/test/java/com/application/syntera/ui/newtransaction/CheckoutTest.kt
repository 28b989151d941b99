/*
 * Drives the checkout screen of MainActivity under Robolectric against the server started by
 * startServer. Each test seeds the cart through CartRepository, opens the checkout destination and
 * works through its views, bottom sheets and dialogs. The helpers look up the activity, nav host
 * and fragment again on every access, so they reach the live objects after the activity is
 * recreated. Each interaction is followed by idle or waitUntil. Sheets are found by fragment tag
 * in the checkout fragment's child manager. Results are read from screen texts, toasts, the
 * navigation back stack and the repositories.
 */
package com.application.syntera.ui.newtransaction

import android.os.SystemClock
import android.view.*
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.application.syntera.*
import com.application.syntera.R
import com.application.syntera.api.model.ProductRequest
import com.application.syntera.model.*
import com.application.syntera.repository.*
import com.application.syntera.ui.MainActivity
import com.application.syntera.viewmodel.TransactionViewModel
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    private lateinit var app: ActivityController<MainActivity>
    // This is a getter, not a stored value, so after app.recreate() it finds the new activity's
    // nav host.
    private val host get() = app.get().supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
    // This cast throws ClassCastException when checkout is not the primary fragment, so use it
    // only while checkout is shown.
    private val f get() = host.childFragmentManager.primaryNavigationFragment as CheckoutFragment
    private val v get() = f.view
    private val nav get() = host.navController
    private val water = Product(1, "Air Mineral 600ml", 3000.0, 500, 1)

    // Cart lines go into CartRepository before the activity is built, so checkout finds them when
    // it first loads. The wait ends when the list shows one row per item passed; with no items it
    // ends as soon as the checkout view exists.
    private fun open(vararg items: CartItem) {
        startServer()
        signIn(RuntimeEnvironment.getApplication())
        runBlocking { items.forEach { CartRepository.instance.addItem(it) } }
        app = Robolectric.buildActivity(MainActivity::class.java).setup()
        host.navController.navigate(R.id.checkoutFragment)
        waitUntil { (host.childFragmentManager.primaryNavigationFragment as? CheckoutFragment)?.view?.let { rv(it).childCount } == items.size }
    }

    // The condition is already true, so the wait ends at its first check; it is called after each
    // click and tap.
    private fun idle() = waitUntil { true }
    // The receiver is asserted non-null, so a missing fragment view fails here with a
    // NullPointerException.
    private fun <T : View> View?.v(id: Int): T = this!!.findViewById(id)
    private fun rv(p: View?, id: Int = R.id.rvCartCheckout) = p.v<RecyclerView>(id)
    private fun View?.t(id: Int) = v<TextView>(id).text.toString()
    private fun click(p: View?, id: Int) { p.v<View>(id).performClick(); idle() }
    // Waits until the tagged fragment's view is attached to the window, then returns that view.
    private fun sheet(tag: String): View {
        waitUntil { f.childFragmentManager.findFragmentByTag(tag)?.view?.isAttachedToWindow == true }
        return f.childFragmentManager.findFragmentByTag(tag)!!.requireView()
    }
    // Reads only the rows currently laid out as children, not every adapter item.
    private fun texts(r: RecyclerView, id: Int = R.id.tvName) = (0 until r.childCount).map { r.getChildAt(it).t(id) }
    private fun pick(r: RecyclerView, text: String, id: Int = R.id.tvName) {
        waitUntil { text in texts(r, id) }
        r.getChildAt(texts(r, id).indexOf(text)).performClick(); idle()
    }
    private fun tap(i: Int) {
        val r = rv(v, R.id.rvPaymentMethod)
        val t = SystemClock.uptimeMillis()
        // Actions 0 and 1 are ACTION_DOWN and ACTION_UP at the same time and point, 5 px inside
        // row i, so the list receives a tap through its touch listeners; performClick would send
        // no touch events. Tapping a selected method again deselects it.
        for (a in 0..1) r.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 5f, r.getChildAt(i).top + 5f, 0))
        idle()
    }
    // Returns the sheet so a caller can still read its errors when Save was refused.
    private fun pay(i: Int, amount: String): View {
        tap(i)
        return sheet("bottom_sheet_payment_info").also { it.v<EditText>(R.id.etAmount).setText(amount); click(it, R.id.btnSave) }
    }
    private fun customers(): RecyclerView { click(v, R.id.etCustomer); return rv(sheet("customer_bottomsheet"), R.id.rvCustomer) }
    // The messages checked one after another all differ, so each wait is met only by a new toast.
    private fun payShows(m: String) { click(v, R.id.btnPayment); waitUntil { ShadowToast.getTextOfLatestToast() == m } }
    // Depth-first search for the first EditText in a view tree; returns null when there is none.
    private fun edit(p: View): EditText? =
        p as? EditText ?: (p as? ViewGroup)?.run { (0 until childCount).firstNotNullOfOrNull { edit(getChildAt(it)) } }

    @Test
    fun cartLinesChangeThenPaymentSucceeds() {
        // The total is 2 × 3000 + 1 × 5000 = 11000, shown as Rp. 11.000.
        open(CartItem(water, 2), CartItem(Product(2, "Teh Botol 350ml", 5000.0, 300, 1)))
        assertEquals("Rp. 11.000", v.t(R.id.tvTotal))
        assertEquals(listOf("2", "1"), texts(rv(v), R.id.tvQuantity))
        assertEquals("Rp. 3.000", rv(v).getChildAt(0).t(R.id.tvPrice))
        click(rv(v).getChildAt(0), R.id.btnAdd)
        // Adding one to the first row gives 3 × 3000 + 5000 = 14000.
        waitUntil { v.t(R.id.tvTotal) == "Rp. 14.000" && texts(rv(v), R.id.tvQuantity) == listOf("3", "1") }
        click(rv(v).getChildAt(1), R.id.btnRemove)
        // Removing the second line leaves 3 × 3000 = 9000 and only the water row.
        waitUntil { v.t(R.id.tvTotal) == "Rp. 9.000" && texts(rv(v)) == listOf(water.nama) }
        pick(customers(), "Toko Makmur")
        pay(0, "9000")
        click(v, R.id.btnPayment)
        waitUntil { nav.currentDestination?.id == R.id.notificationFragment }
        val args = nav.currentBackStackEntry!!.arguments!!
        assertTrue(args.getInt("id") > 0 && args.getString("message") != null)
        assertTrue(runBlocking { CartRepository.instance.getAllCart() }!!.isEmpty())
    }

    @Test
    fun turningTheScreenDuringPaymentPlacesOneOrder() {
        open(CartItem(water))
        pick(customers(), "Toko Makmur")
        pay(0, "3000")
        // Reads stock from the server on each call and takes the first listed product as the one
        // in the cart.
        val stock = { runBlocking { ProductRepository.instance.getAllProducts(ProductRequest(1)) }!![0].stok }
        val before = stock()
        v.v<View>(R.id.btnPayment).performClick()
        // Recreating only once the order request is loading puts the configuration change in the
        // middle of the payment.
        waitUntil { ViewModelProvider(f)[TransactionViewModel::class.java].orderViewState.value!!.isLoading }
        app.recreate()
        waitUntil { nav.currentDestination?.id == R.id.notificationFragment }
        // Stock falls by exactly one unit, so the recreation neither lost the order nor sent it
        // twice.
        assertEquals(before - 1, stock())
    }

    @Test
    fun noteNarrowsCustomersAndFieldsFill() {
        open(CartItem(water))
        click(v, R.id.etSuratJalan)
        val notes = rv(sheet("surat_jalan_bottomsheet"), R.id.rvSuratJalan)
        waitUntil { "SJ/2024/0002" in texts(notes, R.id.tvDocumentNumber) }
        assertFalse("SJ/2024/0003" in texts(notes, R.id.tvDocumentNumber))
        pick(notes, "SJ/2024/0001", R.id.tvDocumentNumber)
        assertEquals("SJ/2024/0001", v.t(R.id.etSuratJalan))
        val cs = customers()
        // With the note chosen, the customer list holds just these two names, in this order.
        waitUntil { texts(cs) == listOf("Toko Makmur", "Warung Bu Sri") }
        pick(cs, "Warung Bu Sri")
        assertEquals("Warung Bu Sri", v.t(R.id.etCustomer))
        click(v, R.id.ivClearSuratJalan)
        // Clearing the note also clears the customer; joining both texts checks that both are
        // empty.
        assertEquals("", v.t(R.id.etSuratJalan) + v.t(R.id.etCustomer))

        click(v, R.id.etCatatan)
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        edit(d.window!!.decorView)!!.setText("Kirim pagi")
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        assertEquals("Kirim pagi", v.t(R.id.etCatatan))

        // With the note cleared, the customer list is no longer narrowed.
        val all = customers()
        waitUntil { "Minimarket Sejahtera" in texts(all) }
        click(sheet("customer_bottomsheet"), R.id.ivAddCustomerFromBS)
        assertEquals(R.id.nav_create_customer, nav.currentDestination?.id)
        assertEquals("customer_bottomsheet", nav.currentBackStackEntry?.arguments?.getString("source"))
        val c = Customer(99, "Toko Baru", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null)
        // Plays the create screen's part: it stores the new customer, with the edit flag false, in
        // the checkout entry's saved state under the sheet's key, then pops back.
        nav.previousBackStackEntry!!.savedStateHandle.apply { set("customer_bottomsheet_edit", false); set("customer_bottomsheet", c) }
        nav.popBackStack()
        waitUntil { texts(rv(sheet("customer_bottomsheet"), R.id.rvCustomer)).firstOrNull() == "Toko Baru" }
    }

    @Test
    fun paymentSheetCapsAndDeselectDrops() {
        // Ten waters make 10 × 3000 = 30000, so 30001 is one over the bill and the amount field
        // shows an error.
        open(CartItem(water, 10))
        val c = pay(0, "30001")
        assertNotNull(c.v<TextInputLayout>(R.id.tilAmount).error)
        c.v<EditText>(R.id.etAmount).setText("10000")
        click(c, R.id.btnSave)
        assertEquals(1, rv(v, R.id.rvPaymentInfo).adapter!!.itemCount)
        tap(1)
        val giro = sheet("bottom_sheet_payment_info")
        // The second method's sheet opens prefilled with what remains: 30000 − 10000 = 20000.
        assertEquals("Metode Pembayaran Giro" + "20000", giro.t(R.id.bsTitle) + giro.t(R.id.etAmount))
        click(giro, R.id.btnSave)
        assertNotNull(giro.v<TextInputLayout>(R.id.tilDueDate).error)
        click(giro, R.id.btnCancel)
        val methods = rv(v, R.id.rvPaymentMethod)
        // Cancelling leaves the second method unselected, while the first stays selected.
        assertEquals(listOf(true, false), (0..1).map { methods.getChildAt(it).isActivated })
        tap(0)
        assertEquals(0, rv(v, R.id.rvPaymentInfo).adapter!!.itemCount)
    }

    @Test
    fun payShowsRulesInOrderThenRefusedStock() {
        // The bill is 6 × 25000 = 150000. The rules are met one by one, and each message appears
        // only after the earlier rule passes.
        open(CartItem(Product(4, "Sabun Cuci 800g", 25000.0, 5, 3), 6))
        payShows("Pelanggan harus dipilih")
        pick(customers(), "Toko Makmur")
        payShows("Jenis pembayaran harus dipilih")
        pay(0, "100000")
        payShows("Nominal pembayaran tidak sesuai dengan tagihan")
        // Deselecting drops the 100000 line so the method can be paid again with the exact bill.
        tap(0)
        pay(0, "150000")
        payShows("Stok Sabun Cuci 800g tidak mencukupi")
    }
}
