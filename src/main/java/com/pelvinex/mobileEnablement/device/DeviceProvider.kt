package com.pelvinex.mobileEnablement.device

/**
 * Exposes a device's id, its key and its combined credentials, any of which may be null.
 */
interface DeviceProvider {

    val deviceId :String?
    val  deviceKey:String?
    val credentials:DeviceCredentials?
}
