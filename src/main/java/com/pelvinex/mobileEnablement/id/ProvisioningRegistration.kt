/*
 * Each instance builds its own HttpService from the configuration during construction, while
 * toJson shares one Gson across all instances and writes a null value as the text null.
 */
package com.pelvinex.mobileEnablement.id

import com.google.gson.Gson
import com.pelvinex.network.http.HttpClientFactory
import com.pelvinex.network.http.HttpConfiguration
import com.pelvinex.network.http.HttpService

/**
 * A request to the provisioning server: its [registrationConfig] and the [httpService] it is sent
 * through.
 */
open class ProvisioningRegistration(val registrationConfig: RegistrationConfig, httpConfiguration: HttpConfiguration) {
    val httpService: HttpService = HttpClientFactory.createClient(httpConfiguration)

    companion object {
        private val gson = Gson()

        fun toJson(value: Any?): String = gson.toJson(value)
    }
}
