package com.pelvinex.mobileEnablement.pushProvisioning

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * An error the SDK reports.
 * @property errorCode The code, "VPERROR_ANDROID_" and the number of its [VPErrorType].
 * @property correlationID The server's correlation ID, if the error came from the server.
 * @property errorDescription What went wrong.
 */
@Parcelize
data class VPError(
    val errorCode: String,
    val correlationID: String? = null,
    val errorDescription: String? = null
) : Parcelable
