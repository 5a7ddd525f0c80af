/*
 * Tests the wallet provider, the token-state mapping, the hardware-id callback and the root check
 * against the Robolectric application context. The first test shows that providers from
 * WalletServiceFactory share persisted storage: a fresh instance reads what another one wrote, and
 * reset through either instance clears the data for both. The remaining tests each drive one
 * helper directly with crafted input.
 */
package com.pelvinex.mobileEnablement

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Tasks
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.HardwareIdCallback
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.flow.ProvisionInfo
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.support.RootGuard
import com.pelvinex.mobileEnablement.featureModuleCore.pushProvisioning.walletsdk.WalletServiceFactory
import com.pelvinex.mobileEnablement.jwk.PrefsStore
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode.GOOGLE_PAY_PUSH_PROVISION
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode.SAMSUNG_PAY_PUSH_PROVISION
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class PushProvisioningTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun walletServiceKeepsIdsAndTokenReferencesPerWalletAcrossInstances() {
        val wallets = WalletServiceFactory.createProvider(context)
        wallets.saveWalletId(GOOGLE_PAY_PUSH_PROVISION, "wallet-1")
        wallets.saveDeviceId(GOOGLE_PAY_PUSH_PROVISION, "device-1")
        wallets.saveProvisionedCard(GOOGLE_PAY_PUSH_PROVISION, "1234", "wallet-1", "token-ref")

        // A new provider built from the same context sees what the first one saved, so the data
        // lives outside the instance.
        val again = WalletServiceFactory.createProvider(context)
        assertEquals("wallet-1", again.getWalletId(GOOGLE_PAY_PUSH_PROVISION))
        assertEquals("device-1", again.getDeviceId(GOOGLE_PAY_PUSH_PROVISION))
        // Values are kept per wallet code, so the other code has no wallet id.
        assertNull(again.getWalletId(SAMSUNG_PAY_PUSH_PROVISION))
        // A token reference is found only when both the card value and the wallet id match what
        // was saved; changing either one gives null.
        assertEquals("token-ref", again.requestTokenReference(GOOGLE_PAY_PUSH_PROVISION, "1234", "wallet-1"))
        assertNull(again.requestTokenReference(GOOGLE_PAY_PUSH_PROVISION, "1234", "wallet-2"))
        assertNull(again.requestTokenReference(GOOGLE_PAY_PUSH_PROVISION, "9999", "wallet-1"))

        again.reset()
        // A reset through the second instance also clears what the first instance reads.
        assertNull(wallets.getWalletId(GOOGLE_PAY_PUSH_PROVISION))
    }

    @Test
    fun walletTokenStatesMapToProvisionInfo() {
        // States 1, 2, 4 and 5 map to their own ProvisionInfo values, while 3 has no mapping of
        // its own and comes back as NOT_FOUND.
        assertEquals(ProvisionInfo.NOT_FOUND, PrefsStore.toStatus(1))
        assertEquals(ProvisionInfo.PENDING, PrefsStore.toStatus(2))
        assertEquals(ProvisionInfo.SUSPENDED, PrefsStore.toStatus(4))
        assertEquals(ProvisionInfo.ACTIVE, PrefsStore.toStatus(5))
        assertEquals(ProvisionInfo.NOT_FOUND, PrefsStore.toStatus(3))
    }

    @Test
    fun aFailedHardwareIdTaskAnswersAnEmptyId() {
        var answer: Result<String>? = null
        // The Continuation stores the Result it is resumed with, which must already be set when
        // answer is read on the next line.
        HardwareIdCallback(Continuation(EmptyCoroutineContext) { answer = it })
            .onComplete(Tasks.forException(ApiException(Status(CommonStatusCodes.API_NOT_CONNECTED))))
        // A failed task resumes with a success holding an empty string rather than an exception,
        // so getOrThrow returns "".
        assertEquals("", answer!!.getOrThrow())
    }

    @Test
    fun rootGuardSeesARootSignAndPassesADeviceWithout() {
        // With only the build tags changed, release-keys counts as not rooted and test-keys as
        // rooted.
        ShadowBuild.setTags("release-keys")
        assertFalse(RootGuard.isDeviceRooted(context))
        ShadowBuild.setTags("test-keys")
        assertTrue(RootGuard.isDeviceRooted(context))
    }
}
