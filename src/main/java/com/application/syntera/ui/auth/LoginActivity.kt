/*
 * Signs a user in and keeps the session in AppPreference, sending an already signed-in user
 * straight to MainActivity. onCreate builds LoginViewModel through LoginFactory, registers this
 * activity as its LoginListener and wires the login button. The button copies the typed
 * credentials into the view model and calls doLogin. The view model reports back through
 * onStarted, onSuccess and onFailure, which toggle the loading overlay. A status of 200 saves the
 * user data and then reuses isLoggedIn to route forward.
 */
package com.application.syntera.ui.auth

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.application.syntera.R
import com.application.syntera.database.AppPreference
import com.application.syntera.databinding.ActivityLoginBinding
import com.application.syntera.factory.LoginFactory
import com.application.syntera.listener.LoginListener
import com.application.syntera.model.User.Auth.AuthResponse
import com.application.syntera.repository.LoginRepository
import com.application.syntera.ui.MainActivity
import com.application.syntera.utils.RouterUtil
import com.application.syntera.utils.ViewUtil
import com.application.syntera.viewmodel.LoginViewModel

class LoginActivity : AppCompatActivity(), LoginListener {

    private lateinit var viewModel: LoginViewModel
    private lateinit var appPreference: AppPreference
    private lateinit var appRouter: RouterUtil
    /**
     * The binding is created on its first access in onCreate; NONE skips synchronization of the
     * lazy initializer.
     */
    private val binding: ActivityLoginBinding by lazy(LazyThreadSafetyMode.NONE){
        ActivityLoginBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        viewModel = ViewModelProvider(
            this,
            LoginFactory(LoginRepository.instance)
        )[LoginViewModel::class.java]

        viewModel.apply {
            setLoginListener(this@LoginActivity)
        }

        appPreference = AppPreference(this)

        // appPreference and appRouter must be set before isLoggedIn runs, since reading an
        // uninitialized lateinit property throws.
        appRouter = RouterUtil(this)

        initializePageTitleAndBottomTitle()
        isLoggedIn()
        processLogin()
    }

    private fun initializePageTitleAndBottomTitle() {
        binding.titlePage.tvTitlePage.text = getString(R.string.title_login)
        binding.titlePage.tvSubtitlePage.text = getString(R.string.title_sub_login)

        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        binding.tvVersionCode.text = "Versi ${packageInfo.versionName}"
    }

    private fun showLoading() {
        binding.loading.llLoading.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        binding.loading.llLoading.visibility = View.GONE
    }

    private fun processLogin() {
        binding.btnLogin.setOnClickListener {
            viewModel.apply {
                username = binding.etUsername.text.toString()
                password = binding.etPassword.text.toString()
                doLogin()
            }
        }
    }

    /**
     * A null response does nothing. Id, email, name and token are required: a missing one throws
     * at its !! before setIsLoggedin(true), so the session is not marked active. Absent gudang_id
     * and distribusi_id fall back to 0.
     */
    private fun retrieveAndSaveData(responseLogin: AuthResponse?) {
        responseLogin?.let {
            val userId = responseLogin.data?.user?.id
            val distribusi_id = responseLogin.data?.user?.distribusi_id
            val userEmail = responseLogin.data?.user?.email
            val userName = responseLogin.data?.user?.name
            val gudang_id = responseLogin.data?.user?.gudang_id
            val accessToken = responseLogin.data?.access_token


            appPreference.apply {
                setUserId(userId!!)
                setEmail(userEmail!!)
                setName(userName!!)
                // Saved with the Bearer prefix, e.g. token abc becomes "Bearer abc".
                setAccessToken("Bearer ${accessToken!!}")
                setGudangId(gudang_id ?: 0)
                setDistribusiId(distribusi_id ?: 0L)
                setIsLoggedin(true)
            }

        }
    }

    private fun isLoggedIn() {
        val isLoggedIn: Boolean = appPreference.getIsLoggedin()

        if (isLoggedIn) {
            appRouter.openActivityAndClearAllPrevious(MainActivity::class.java)
        }
    }

    override fun onStarted() {
        showLoading()
    }

    override fun onSuccess(responseLogin: AuthResponse?) {
        hideLoading()

        if (responseLogin?.status == 200) {
            retrieveAndSaveData(responseLogin)
            // The flag was just set to true, so this routes to MainActivity the same way a stored
            // session does at startup.
            isLoggedIn()
        } else {
            // Any other status shows the server message; a null message throws at the !!.
            ViewUtil.showToast(this, responseLogin?.message!!)
        }
    }

    override fun onFailure(message: String) {
        ViewUtil.showToast(this, message)
        hideLoading()
    }
}
