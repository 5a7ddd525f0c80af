/*
 * Tests the VisaPushProvisioning Cordova plugin through CordovaHost. send runs an action as the
 * bridge would and waits for one error result, and call parses that result's message as JSON with
 * errorCode and errorName. One test drives the SDK interface directly with a Proxy listener.
 * Another checks every SDK code against the hybrid code and name that getHybridErrorString gives.
 */
package com.torsarex.cordova.plugin.visapushprovisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvinex.mobileEnablement.pushProvisioning.VPError;
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitRequest;
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterfaceFactory;
import com.valdetor.mobile.CordovaHost;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class VisaPushProvisioningTest {
    private final CordovaHost host = new CordovaHost();

    @Test
    public void actionsAnswerThroughTheSdk() throws Exception {
        // Android's org.json parser accepts these single quotes and bare keys. An empty appId is
        // answered with hybrid code 101, named emptyAppId.
        JSONObject answer = call("initialize", "{environment: 'sandbox', appId: ''}");
        assertEquals("VPERROR_HYBRID_101", answer.getString("errorCode"));
        assertEquals("emptyAppId", answer.getString("errorName"));

        // With Build.TAGS at "test-keys", initialization ends in 104. Setting "release-keys" again
        // lets the next call get past that check, so it ends in 103 instead.
        ShadowBuild.setTags("test-keys");
        assertEquals("VPERROR_HYBRID_104", call("initialize", "{appId: 'app'}").getString("errorCode"));
        ShadowBuild.setTags("release-keys");
        // The authorization request stops at the headers the code hides: the device is not authorized.
        assertEquals("VPERROR_HYBRID_103", call("initialize", "{appId: 'app'}").getString("errorCode"));

        // An empty payload is answered with 201 as JSON. The two answers after it are plain text,
        // so they are read through send rather than call.
        assertEquals("VPERROR_HYBRID_201", call("getSupportedWallets", "{payload: ''}").getString("errorCode"));
        // The payload validation request stops at the same headers: the plugin reports the exception.
        assertTrue(send("getSupportedWallets", "{payload: 'card'}").getStrMessage().contains("decodes nothing"));
        assertTrue(send("startCardProvisioning", "{walletCode: 'NOPE'}").getStrMessage().contains("NOPE"));
    }

    @Test
    public void anEmptyEnvironmentFailsInitialization() {
        VPError[] failure = new VPError[1];
        // Every listener method reaches this one handler, which stores args[1] as the error. So
        // any call to the listener is read as a failure whose second argument is a VPError.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {
                com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener.class},
                (proxy, method, args) -> failure[0] = (VPError) args[1]);
        VisaPushProvisioningInterfaceFactory.INSTANCE.createPushProvisioningInterface(host.activity,
                new VPInitRequest("", "app", null),
                (com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener) listener).initialize();
        // failure[0] is read right after initialize() with no wait, so this passes only if the
        // failure arrives before initialize returns. The table below maps 102 to emptyEnvironment.
        assertEquals("VPERROR_ANDROID_102", failure[0].getErrorCode());
    }

    @Test
    public void sdkErrorCodesMapToHybridCodesAndNames() throws Exception {
        VisaPushProvisioning plugin = (VisaPushProvisioning) host.plugins.getPlugin("VisaPushProvisioning");
        String[] names = {"101", "emptyAppId", "102", "emptyEnvironment", "103", "deviceAuthenticationFailed",
                "104", "deviceRootDetection", "201", "emptyEncryptedPayload", "202", "invalidCardLast4Digits",
                "203", "noWallets", "301", "unsupportedCard", "302", "cancelledByUser", "303", "cancelledBySystem",
                "304", "passKitUnknown", "305", "unableToCreatePaymentPassView", "306", "validCertificatesNotFound",
                "307", "provisioningNotAllowed", "401", "networkFailure", "402", "sessionExpired",
                "403", "invalidCardInfo", "404", "payloadDecryptionFailed", "999", "apiError (all others)"};
        for (int i = 0; i < names.length; i += 2) {
            JSONObject json = new JSONObject(plugin.getHybridErrorString(
                    new VPError("VPERROR_ANDROID_" + names[i], "id-7", "why")));
            // Each VPERROR_ANDROID_n maps to VPERROR_HYBRID_n, except 999. VPERROR_ANDROID_999
            // gives VPERROR_HYBRID_405 with the name "apiError (all others)". The correlation id
            // "id-7" comes back unchanged.
            assertEquals(names[i].equals("999") ? "VPERROR_HYBRID_405" : "VPERROR_HYBRID_" + names[i],
                    json.getString("errorCode"));
            assertEquals(names[i + 1], json.getString("errorName"));
            assertEquals("id-7", json.getString("correlationID"));
        }
    }

    private JSONObject call(String action, String argument) throws Exception {
        return new JSONObject(send(action, argument).getStrMessage());
    }

    /** Runs the action as the JavaScript bridge does and waits for the answer on the plugin's callback. */
    private PluginResult send(String action, String argument) throws Exception {
        int before = host.results.size();
        host.exec("VisaPushProvisioning", action, "[" + argument + "]");
        // The plugin may answer after exec returns, so this polls every 10 ms, up to 500 times
        // (about 5 seconds). If nothing comes, the size check below fails instead of the test
        // hanging.
        for (int i = 0; i < 500 && host.results.size() == before; i++) Thread.sleep(10);
        PluginResult result = host.last();
        // Exactly one new result is expected. getStatus gives the status as its ordinal, hence the
        // comparison with ordinal(). Every action sent here must end in ERROR.
        assertEquals(before + 1, host.results.size());
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        return result;
    }
}
