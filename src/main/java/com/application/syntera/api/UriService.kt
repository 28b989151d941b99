/*
 * Base URL for API calls; the system property syntera.api.url overrides the default.
 */
package com.application.syntera.api

object UriService {
    val BASEURL: String = System.getProperty("syntera.api.url", "http://127.0.0.1:8089/")
}
