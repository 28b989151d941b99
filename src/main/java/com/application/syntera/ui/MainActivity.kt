/*
 * Hosts the app's navigation graph and links the action bar and the bottom navigation bar to one
 * NavController. onCreate has to look up the host fragment after setContentView, because that
 * fragment comes from the inflated layout. onSupportNavigateUp then passes the up arrow to the
 * same controller and AppBarConfiguration.
 */
package com.application.syntera.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.application.syntera.R
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {

    private lateinit var navController: NavController
    private lateinit var appBarConfiguration: AppBarConfiguration

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        navController = navHostFragment.navController
        // The new-sale and customer destinations count as top level, so neither of them shows an
        // up arrow.
        appBarConfiguration = AppBarConfiguration(setOf(R.id.nav_new_transaction, R.id.nav_customer))

        setupActionBarWithNavController(navController, appBarConfiguration)
        findViewById<BottomNavigationView>(R.id.bottomNavigation).setupWithNavController(navController)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Falls back to the activity's own up handling when the controller has nowhere to go up
        // to.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }
}
