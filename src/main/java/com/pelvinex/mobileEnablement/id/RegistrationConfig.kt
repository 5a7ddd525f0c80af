/*
 * Five strings fixed at construction and read back only through accessor functions; with no
 * setters, a changed value needs a new instance.
 */
package com.pelvinex.mobileEnablement.id

/**
 * Who the provisioning requests come from and where they go.
 */
class RegistrationConfig(
    private val appId: String,
    private val clientId: String,
    private val region: String,
    private val tenantId: String,
    private val baseUrl: String
) {
    fun appId() = appId
    fun clientId() = clientId
    fun region() = region
    fun tenantId() = tenantId
    fun baseUrl() = baseUrl
}
