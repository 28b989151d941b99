/*
 * Drives the customer screens of MainActivity's navigation graph against the stub server: list,
 * search, swipe-to-edit, detail, update, and create with their option pickers and date picker.
 * setUp starts the server, signs in and builds MainActivity. Each test then navigates straight to
 * a destination, passing a 'data' Customer and a 'source' string. UI results arrive from other
 * threads and from delayed main-thread messages, so helpers move the looper clock forward in 100
 * ms steps and poll until the views show the expected state. Expected texts come from the server's
 * seeded customers and regions, and records made through CustomerRepository are read back the same
 * way.
 */
package com.application.syntera.ui.customer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import androidx.test.core.app.ApplicationProvider
import com.application.syntera.R
import com.application.syntera.api.model.CreateCustomerRequest
import com.application.syntera.api.model.CustomerRequest
import com.application.syntera.database.AppPreference
import com.application.syntera.model.Customer
import com.application.syntera.repository.CustomerRepository
import com.application.syntera.signIn
import com.application.syntera.startServer
import com.application.syntera.ui.MainActivity
import com.application.syntera.waitUntil
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.R as MaterialR
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CustomerTest {
    /**
     * MainActivity's nav host; helpers read its controller and its current child fragment.
     */
    private lateinit var host: NavHostFragment
    private val nav get() = host.navController

    @Before
    fun setUp() {
        startServer()
        signIn(ApplicationProvider.getApplicationContext())
        host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
    }

    /**
     * Moves the main looper clock forward by ms, running anything posted or due within that time.
     */
    private fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Polls like waitUntil but also advances the clock 100 ms per round, so delayed main-thread
     * work gets its turn.
     */
    private fun until(c: () -> Boolean) = waitUntil { idle(); c() }
    /**
     * The fragment the nav host shows now; helpers fetch it again each time because navigation
     * replaces it.
     */
    private fun frag() = host.childFragmentManager.primaryNavigationFragment!!
    private fun <T : View> v(id: Int, root: View = frag().requireView()): T = root.findViewById(id)
    private fun text(id: Int, root: View = frag().requireView()) = v<TextView>(id, root).text.toString()
    private fun type(id: Int, s: String) { v<TextView>(id).text = s }
    private fun click(id: Int) = v<View>(id).performClick().also { idle() }
    /**
     * Current destination id paired with the Customer passed as 'data', so a test can check where
     * a tap led and with which record.
     */
    private fun at() = nav.currentDestination!!.id to frag().arguments?.getParcelable<Customer>("data")
    /**
     * Loads customers straight from the repository, outside the UI, to compare with what the
     * screens show.
     */
    private fun customers() = runBlocking { CustomerRepository.instance.getAllCustomer(CustomerRequest(1)) }!!
    /**
     * Both argument keys are put into the bundle even when null; the idle lets the new fragment be
     * created.
     */
    private fun open(dest: Int, c: Customer? = null, source: String? = null) =
        nav.navigate(dest, bundleOf("data" to c, "source" to source)).also { idle() }

    /**
     * Creates a customer with phone '0811' plus the name, the name as street, and the given
     * village; its first six characters form the district code, so '3273021001' gives '327302'.
     */
    private fun newCustomer(name: String, village: String = "3273021001") = runBlocking {
        CustomerRepository.instance.createCustomer(CreateCustomerRequest(name, "0811$name", null, null, name, "40135", "L", "123",
            "32", "3273", village.take(6), village))
    }!!.data!!

    /**
     * Child views the RecyclerView has laid out now, or empty when the root or the list is
     * missing, as for a sheet not yet shown.
     */
    private fun rows(id: Int = R.id.rvCustomer, root: View? = frag().view) =
        root?.findViewById<RecyclerView>(id)?.run { (0 until childCount).map { getChildAt(it) } }.orEmpty()
    /**
     * Adapter count, which includes rows not laid out on screen.
     */
    private fun count() = v<RecyclerView>(R.id.rvCustomer).adapter!!.itemCount
    private fun names(list: List<View>) = list.map { text(R.id.tvName, it) }

    /**
     * Opens a picker's bottom sheet (tag 'CREATE CUSTOMER'), waits for options, types query, waits
     * until the shown names equal the full list filtered by case-insensitive contains, then taps
     * choice. Returns the unfiltered option names so tests can assert what was offered.
     */
    private fun pick(picker: Int, choice: String, query: String = ""): List<String> {
        click(picker)
        val sheet = { frag().childFragmentManager.findFragmentByTag("CREATE CUSTOMER")?.view }
        val list = { rows(R.id.rvKeyValue, sheet()) }
        until { list().isNotEmpty() }
        val all = names(list())
        v<TextView>(R.id.etSearchQuery, sheet()!!).text = query
        until { names(list()) == all.filter { it.contains(query, true) } }
        // If choice was filtered out, indexOf gives -1 and the list access throws.
        list()[names(list()).indexOf(choice)].performClick().also { idle() }
        return all
    }

    /**
     * Calls the listener stored in the SwipeRefreshLayout's private mListener field, found by
     * reflection, to trigger a refresh without a pull gesture.
     */
    private fun refresh() = v<View>(R.id.srlCustomer).let {
        (it.javaClass.getDeclaredField("mListener").apply { isAccessible = true }.get(it) as OnRefreshListener).onRefresh()
    }
    /**
     * Sends one event per x at height y, 20 ms apart: DOWN at the first x, MOVE in between, UP at
     * the last; two xs make a tap, four a horizontal drag.
     */
    private fun touch(view: View, y: Float, vararg xs: Float) = xs.forEachIndexed { i, x ->
        val a = if (i == 0) MotionEvent.ACTION_DOWN else if (i == xs.lastIndex) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
        view.dispatchTouchEvent(MotionEvent.obtain(0, i * 20L, a, x, y, 0))
    }

    @Test
    fun listLoadsAndRefreshLoadsAgain() {
        val before = customers()
        open(R.id.nav_customer)
        until { count() == before.size && rows().isNotEmpty() }
        // The address line joins street, village, district, city, province and postal code with ',
        // '.
        assertEquals(before[0].run { listOf("TM", nama, telepon, "$alamat, $kelurahan_text, $kecamatan_text, $kabupaten_text, $provinsi_text, $kodepos") },
            listOf(R.id.tvInitialCustomer, R.id.tvName, R.id.tvPhone, R.id.tvAddressCustomer).map { text(it, rows()[0]) })
        // A customer added behind the screen shows up only after a refresh, raising the count by
        // one.
        newCustomer("Segar")
        refresh()
        until { count() == before.size + 1 }
    }

    @Test
    fun searchByNamePhoneOrAddress() {
        val c = newCustomer("Zulfa", "3173021002")
        open(R.id.nav_customer)
        // 'zulf' matches the name despite case and '0811Zulfa' the full phone; her street is just
        // 'Zulfa', so 'gondangdia' must match another part of her record.
        for (query in listOf("zulf", "0811Zulfa", "gondangdia")) {
            type(R.id.etSearchQuery, query)
            until { names(rows()) == listOf(c.nama) }
        }
    }

    @Test
    fun rowTapSwipeEditAndPlusNavigate() {
        open(R.id.nav_customer)
        until { rows().isNotEmpty() }
        // A plain row tap opens update with that row's customer, the first one the repository
        // returns.
        rows()[0].performClick().also { idle() }
        assertEquals(R.id.nav_update_customer to customers()[0], at())

        nav.popBackStack()
        idle()
        val second = customers()[1]
        // Searching for the second customer puts it in row 0 before the swipe.
        type(R.id.etSearchQuery, second.nama)
        until { names(rows()) == listOf(second.nama) }
        val rv = v<RecyclerView>(R.id.rvCustomer)
        val y = rows()[0].run { (top + bottom) / 2f }
        val w = rv.width.toFloat()
        // Drags leftward from near the right edge to x=10 along the row's middle.
        touch(rv, y, w - 10, w - 60, 10f, 10f)
        idle(1000)
        // Drawing the list runs its draw pass, where the swipe offset is applied; the row must
        // then rest 200 px to the left.
        rv.draw(Canvas(Bitmap.createBitmap(rv.width, rv.height, Bitmap.Config.RGB_565)))
        assertEquals(-200f, rows()[0].translationX)
        // A tap 20 px from the right edge, inside the uncovered strip, must open update for that
        // customer.
        touch(rv, y, w - 20, w - 20)
        idle()
        assertEquals(R.id.nav_update_customer to second, at())

        nav.popBackStack()
        until { names(rows()) == listOf(second.nama) }
        // Back on the list, the add button must open the create destination.
        click(R.id.fabAdd)
        assertEquals(R.id.nav_create_customer, at().first)
    }

    @Test
    fun failedLoadShowsItsMessageThenRefreshShowsList() {
        // A bad token makes the direct fetch fail, and the screen must show the same exception
        // message as a toast.
        AppPreference(ApplicationProvider.getApplicationContext()).setAccessToken("Bearer salah")
        val error = runCatching { customers() }.exceptionOrNull()!!.message
        open(R.id.nav_customer)
        until { getTextOfLatestToast() == error }
        // Signing in again restores a valid token, so the refresh can load and show the list.
        signIn(ApplicationProvider.getApplicationContext())
        refresh()
        until { v<View>(R.id.rvCustomer).visibility == View.VISIBLE && rows().isNotEmpty() }
    }

    @Test
    fun detailShowsCustomerAndEditOpensUpdate() {
        val c = customers()[0]
        open(R.id.nav_detail_customer, c)
        // Each field must show the matching Customer property as it is, with no formatting.
        assertEquals(c.run { listOf(nama, telepon, email, tanggal_lahir, alamat, kodepos, jenkel, ktp,
            provinsi_text, kabupaten_text, kecamatan_text, kelurahan_text) },
            listOf(R.id.tvName, R.id.tvPhone, R.id.tvEmail, R.id.tvBirthDate, R.id.tvAddress, R.id.tvPostalCode, R.id.tvGender,
                R.id.tvKtp, R.id.tvProvince, R.id.tvCity, R.id.tvDistrict, R.id.tvSubDistrict).map(::text))
        click(R.id.btnCustomerEdit)
        assertEquals(R.id.nav_update_customer to c, at())
    }

    @Test
    fun updateSavesAndReturnsToList() {
        val c = newCustomer("Lama")
        open(R.id.nav_update_customer, c)
        // Saving with no edits must still give a toast; the screen is then left and reopened for
        // the same customer.
        click(R.id.btnCreate)
        until { getTextOfLatestToast() != null }
        nav.popBackStack()
        idle(600)
        open(R.id.nav_update_customer, c)
        // Fields are prefilled from the argument: jenkel 'L' shows as 'Laki-laki' and village
        // 3273021001 shows as 'Dago'.
        assertEquals(listOf("Lama", "Laki-laki", "123", "Dago"), listOf(R.id.etName, R.id.etGender, R.id.etKtp, R.id.etSubDistrict).map(::text))
        type(R.id.etName, "Baru")
        type(R.id.etKtp, "777")
        // The gender picker offers two options; 'Perempuan' is saved as 'P'.
        assertEquals(listOf("Laki-laki", "Perempuan"), pick(R.id.etGender, "Perempuan"))
        click(R.id.btnCreate)
        // A successful update must navigate back to the customer list.
        until { at().first == R.id.nav_customer }
        val saved = customers().first { it.id == c.id }
        assertEquals(listOf("Baru", "777", "P"), listOf(saved.nama, saved.ktp, saved.jenkel))
    }

    @Test
    fun regionPickClearsLowerLevels() {
        // Reads the four region field texts, province first.
        val levels = { listOf(R.id.etProvince, R.id.etCity, R.id.etDistrict, R.id.etSubDistrict).map(::text) }
        // The update and create screens are each opened with a new customer as argument.
        for (dest in listOf(R.id.nav_update_customer, R.id.nav_create_customer)) {
            open(dest, newCustomer("Wilayah"))
            // Query 'jak' narrows the two provinces to DKI Jakarta before it is picked.
            assertEquals(listOf("Jawa Barat", "DKI Jakarta"), pick(R.id.etProvince, "DKI Jakarta", "jak"))
            // Picking a province clears city, district and village.
            assertEquals(listOf("DKI Jakarta", "", "", ""), levels())
            assertEquals(listOf("Jakarta Selatan", "Jakarta Pusat"), pick(R.id.etCity, "Jakarta Pusat"))
            assertEquals(listOf("Gambir", "Menteng"), pick(R.id.etDistrict, "Menteng"))
            assertEquals(listOf("Menteng", "Gondangdia"), pick(R.id.etSubDistrict, "Menteng"))
            // Picking another city clears district and village but keeps the province.
            pick(R.id.etCity, "Jakarta Selatan")
            assertEquals(listOf("DKI Jakarta", "Jakarta Selatan", "", ""), levels())
        }
    }

    @Test
    fun requiredFieldErrorsAndNon200SaveStays() {
        open(R.id.nav_create_customer)
        // Saving an empty create form must show one toast and set an error on each of these seven
        // fields.
        click(R.id.btnCreate)
        assertEquals("Data tidak lengkap", getTextOfLatestToast())
        assertEquals(listOf("Nama harus diisi", "Telepon harus diisi", "Jenis kelamin harus dipilih", "Provinsi harus dipilih",
            "Kota harus dipilih", "Kecamatan harus dipilih", "Kelurahan harus dipilih"),
            listOf(R.id.tilName, R.id.tilPhone, R.id.tilGender, R.id.tilProvince, R.id.tilCity, R.id.tilDistrict, R.id.tilSubDistrict)
                .map { v<TextInputLayout>(it).error })

        // A real customer's copy with an id the server lacks, so the form passes validation and
        // the server rejects the save.
        val c = customers()[0].copy(id = 99999)
        open(R.id.nav_update_customer, c)
        type(R.id.etName, "")
        click(R.id.btnCreate)
        // Clearing the name and saving must set the name error again.
        assertEquals("Nama harus diisi", v<TextInputLayout>(R.id.tilName).error)
        type(R.id.etName, "Siapa")
        click(R.id.btnCreate)
        // The server's message is shown and the screen stays on update with the same customer.
        until { getTextOfLatestToast() == "Pelanggan tidak ditemukan" }
        assertEquals(R.id.nav_update_customer to c, at())
    }

    /**
     * Fills every required field plus a birth date on the create form, saves, and waits until the
     * list destination is current.
     */
    private fun fillAndSave(name: String) {
        assertEquals("Tambah Pelanggan", text(R.id.tvLabelCustomer))
        type(R.id.etName, name)
        type(R.id.etPhone, "0822")
        click(R.id.etBirthDate)
        // The date picker is found under the same 'CREATE CUSTOMER' tag as the option sheets.
        val picker = { frag().childFragmentManager.findFragmentByTag("CREATE CUSTOMER")!!.requireView() }
        // Switches the Material date picker to text input so the date can be typed.
        v<View>(MaterialR.id.mtrl_picker_header_toggle, picker()).performClick()
        // '4/9/1990' is read month first and must be saved as 1990-04-09.
        v<TextInputLayout>(MaterialR.id.mtrl_picker_text_input_date, picker()).editText!!.setText("4/9/1990")
        v<View>(MaterialR.id.confirm_button, picker()).performClick().also { idle() }
        pick(R.id.etGender, "Perempuan")
        pick(R.id.etProvince, "Jawa Barat")
        pick(R.id.etCity, "Kota Bandung")
        pick(R.id.etDistrict, "Sukasari")
        // Jawa Barat, Kota Bandung, Sukasari and Isola must resolve to kelurahan_id 3273011002.
        pick(R.id.etSubDistrict, "Isola")
        click(R.id.btnCreate)
        until { at().first == R.id.nav_customer }
    }

    @Test
    fun createSavesThenReturnsToListOrSheet() {
        open(R.id.nav_create_customer)
        fillAndSave("Anyar")
        // single fails if the name is missing or saved twice.
        val c = customers().single { it.nama == "Anyar" }
        assertEquals(listOf("0822", "1990-04-09", "P", "3273011002", "Isola"),
            listOf(c.telepon, c.tanggal_lahir, c.jenkel, c.kelurahan_id, c.kelurahan_text))

        // With source 'customer_bottomsheet' the save still ends on the list; the new customer and
        // a false edit flag must be left in the current entry's savedStateHandle.
        open(R.id.nav_create_customer, source = "customer_bottomsheet")
        fillAndSave("Dari Sheet")
        val back = nav.currentBackStackEntry!!.savedStateHandle
        assertEquals(false, back.get<Boolean>("customer_bottomsheet_edit"))
        assertEquals(customers().single { it.nama == "Dari Sheet" }, back.get<Customer>("customer_bottomsheet"))
    }
}
