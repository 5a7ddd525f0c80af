/*
 * Connects a JavaScript app, through Cordova, to a card push-provisioning SDK. JavaScript calls
 * execute with one of four actions. Each action reads its first argument object and calls the SDK
 * on Cordova's thread pool. pluginInitialize builds one listener that the SDK calls back: each
 * success is serialized with Gson, and each failure is turned into a JSON error string by
 * getHybridErrorString. All listener results, and any exception caught along the way, go to the
 * callback stored by the initialize action, which is kept open so it can receive many results.
 * initialize must therefore run first, since it creates the SDK interface the other actions use
 * and sets that shared callback.
 */
package com.torsarex.cordova.plugin.visapushprovisioning;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningRequest;
import com.pelvinex.mobileEnablement.pushProvisioning.VPCardProvisioningResponse;
import com.pelvinex.mobileEnablement.pushProvisioning.VPError;
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitRequest;
import com.pelvinex.mobileEnablement.pushProvisioning.VPInitResponse;
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletCode;
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletRequest;
import com.pelvinex.mobileEnablement.pushProvisioning.VPSupportedWalletResponse;
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterface;
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningInterfaceFactory;
import com.pelvinex.mobileEnablement.pushProvisioning.VisaPushProvisioningListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android Plugin for Cordova.
 *
 * Visa Push Provisioning.
 */
public class VisaPushProvisioning extends CordovaPlugin {

    /**
     * Tag name for logging.
     */
    protected static final String TAG = "VisaPushProvisioning";

    /**
     * Instance of the Plugin.
     */
    protected VisaPushProvisioning instance = null;
    /**
     * Callback from the latest initialize call and the single channel for all listener results and
     * caught exceptions, whichever action caused them; null until initialize reaches the point
     * where it stores it.
     */
    private CallbackContext initializeCallBackContext;

    /**
     * Static, so it is shared by every instance of the plugin, and each pluginInitialize
     * overwrites it with the current activity's application context.
     */
    protected static Context applicationContext;

    /**
     * Set only by initialize; getSupportedWallets, startCardProvisioning and setupWallet
     * dereference it, so calling them first throws inside their runnables, and the exception
     * handler then logs or reports that.
     */
    private VisaPushProvisioningInterface visaPushProvisioningInterface;
    /**
     * Built once in pluginInitialize and handed to every interface that initialize creates, so a
     * repeated initialize reuses the same listener.
     */
    private VisaPushProvisioningListener visaPushProvisioningListener;
    private Activity cordovaActivity = null;
    private Gson gson;


    /**
     * Overridden pluginInitialize in Cordova Plugin class.
     * <p>
     * This is overridden here so that initialization logic can be performed during the
     * app initialize state, the point where Cordova is ready.
     */
    @Override
    protected void pluginInitialize() {
        instance = this;

        // The activity is kept because initialize passes it to the SDK factory.
        cordovaActivity = cordova.getActivity();
        applicationContext = cordovaActivity.getApplicationContext();
        try {
            // Created before the listener because the listener serializes with it.
            gson = new Gson();
            // Each success callback sends OK with the Gson JSON of the response, and each failure
            // sends ERROR with the mapped error string. setKeepCallback(true) keeps the JavaScript
            // callback registered; without it Cordova would release the callback after the first
            // result, and later wallet or provisioning results would have nowhere to go.
            visaPushProvisioningListener = new VisaPushProvisioningListener() {

                @Override
                public void initializationSuccess(VisaPushProvisioningInterface visaPushProvisioningInterface, VPInitResponse vpInitResponse) {
                    String string = gson.toJson(vpInitResponse);
                    PluginResult data = new PluginResult(PluginResult.Status.OK, string);
                    data.setKeepCallback(true);
                    initializeCallBackContext.sendPluginResult(data);
                }

                @Override
                public void initializationFailure(VisaPushProvisioningInterface visaPushProvisioningInterface, VPError vpError) {
                    // Failures are mapped rather than serialized, so JavaScript receives hybrid
                    // error codes instead of the SDK's Android codes.
                    String string = getHybridErrorString(vpError);
                    PluginResult data = new PluginResult(PluginResult.Status.ERROR, string);
                    data.setKeepCallback(true);
                    initializeCallBackContext.sendPluginResult(data);
                }

                @Override
                public void supportedWalletSuccess(VisaPushProvisioningInterface visaPushProvisioningInterface, VPSupportedWalletResponse vpSupportedWalletResponse) {
                    String string = gson.toJson(vpSupportedWalletResponse);
                    PluginResult data = new PluginResult(PluginResult.Status.OK, string);
                    data.setKeepCallback(true);
                    initializeCallBackContext.sendPluginResult(data);
                }

                @Override
                public void supportedWalletFailure(VisaPushProvisioningInterface visaPushProvisioningInterface, VPError vpError) {
                    String string = getHybridErrorString(vpError);
                    PluginResult data = new PluginResult(PluginResult.Status.ERROR, string);
                    data.setKeepCallback(true);
                    initializeCallBackContext.sendPluginResult(data);
                }

                @Override
                public void cardProvisioningSuccess(VisaPushProvisioningInterface visaPushProvisioningInterface, VPCardProvisioningResponse vpCardProvisioningResponse) {
                    String string = gson.toJson(vpCardProvisioningResponse);
                    PluginResult data = new PluginResult(PluginResult.Status.OK, string);
                    data.setKeepCallback(true);
                    initializeCallBackContext.sendPluginResult(data);
                }

                @Override
                public void cardProvisioningFailure(VisaPushProvisioningInterface visaPushProvisioningInterface, VPError vpError) {
                    String string = getHybridErrorString(vpError);
                    PluginResult data = new PluginResult(PluginResult.Status.ERROR, string);
                    data.setKeepCallback(true);
                    initializeCallBackContext.sendPluginResult(data);
                }

            };
        } catch (final Exception e) {
            // At plugin start initializeCallBackContext is still null, so a failure here is only
            // logged.
            handleExceptionWithoutContext(e);
        }
    }

    /**
     * Handle the action from JavaScript.
     *
     * @param action          the action to execute.
     * @param args            the args from JavaScript.
     * @param callbackContext the context required for the execution.
     * @return whether the action was valid.
     * @throws JSONException any exception occured during json parsing.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {

        // Each action queues its work on Cordova's thread pool and returns true at once; the
        // outcome arrives later, asynchronously, through the initialize callback rather than the
        // callbackContext passed with that call.
        if (action.equals("initialize")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        // args[0] must be a JSON object. A JSONException here happens before the
                        // callback is stored, so on a first initialize it is only logged, and on a
                        // repeat it goes to the previous callback.
                        JSONObject jsonObject = args.getJSONObject(0);

                        // The environment defaults to "Production", and only an environment of
                        // "sandbox" in any letter case changes it. For example, "SandBox" gives
                        // "Sandbox", while "test" or a missing key stays "Production".
                        String[] strings = {"Production"};
                        try {
                            String environment = jsonObject.getString("environment");
                            if (environment.equalsIgnoreCase("sandbox")) {
                                strings[0] = "Sandbox";
                                Log.e(TAG, "Env" + strings[0]);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Stored before the interface is created, so listener results and later
                        // exceptions, a missing "appId" among them, have somewhere to go. A
                        // repeated initialize replaces the earlier callback.
                        initializeCallBackContext = callbackContext;
                        // Unlike environment, appId is required: a missing key throws and is
                        // reported through the callback just stored.
                        String appId = jsonObject.getString("appId");
                        VPInitRequest vpInitRequest = new VPInitRequest(strings[0], appId, null);
                        visaPushProvisioningInterface =
                                VisaPushProvisioningInterfaceFactory.INSTANCE.createPushProvisioningInterface(cordovaActivity, vpInitRequest, visaPushProvisioningListener);
                        visaPushProvisioningInterface.initialize();
                    } catch (final Exception e) {
                        handleExceptionWithoutContext(e);
                    }
                }
            });
            return true;
        } else if (action.equals("getSupportedWallets")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonObject = args.getJSONObject(0);
                        // The "payload" key is required; without it the JSONException goes to the
                        // handler and no SDK call is made.
                        String payLoad = jsonObject.getString("payload");
                        VPSupportedWalletRequest vpSupportedWalletRequest = new VPSupportedWalletRequest(payLoad);
                        visaPushProvisioningInterface.getSupportedWallets(vpSupportedWalletRequest);
                    } catch (final Exception e) {
                        handleExceptionWithoutContext(e);
                    }
                }
            });
            return true;

        } else if (action.equals("startCardProvisioning")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonObject = args.getJSONObject(0);
                        String walletCode = jsonObject.getString("walletCode");
                        // valueOf needs the exact, case-sensitive name of an enum constant. Any
                        // other string throws IllegalArgumentException, which the catch reports
                        // like any other error.
                        VPCardProvisioningRequest vpCardProvisioningRequest = new VPCardProvisioningRequest(VPSupportedWalletCode.valueOf(walletCode));
                        Log.e(TAG, String.valueOf(vpCardProvisioningRequest.getWalletCode()));
                        visaPushProvisioningInterface.startCardProvisioning(VisaPushProvisioning.this.cordova.getContext(), vpCardProvisioningRequest);
                    } catch (final Exception e) {
                        handleExceptionWithoutContext(e);
                    }
                }
            });
            return true;

        } else if (action.equals("setupWallet")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonObject = args.getJSONObject(0);
                        String walletCode = jsonObject.getString("walletCode");
                        // walletCode follows the same exact-name rule as in startCardProvisioning.
                        visaPushProvisioningInterface.setupWallet(VPSupportedWalletCode.valueOf(walletCode));
                    } catch (final Exception e) {
                        handleExceptionWithoutContext(e);
                    }
                }
            });
            return true;

        } else {
            // Any other action returns false, which Cordova treats as an action this plugin does
            // not handle.
            return false;

        }
    }

    /**
     * Maps the SDK's Android error code to a hybrid code and a name, then packs them with the
     * error's correlation ID and description into one JSON string. For example,
     * "VPERROR_ANDROID_302" gives errorCode "VPERROR_HYBRID_302" and errorName "cancelledByUser";
     * each listed code keeps its numeric part.
     */
    public String getHybridErrorString(VPError vpError) {
        String hybridErrorCode;
        String errorName;
        switch (vpError.getErrorCode()) {
            case "VPERROR_ANDROID_101":
                hybridErrorCode = "VPERROR_HYBRID_101";
                errorName = "emptyAppId";
                break;
            case "VPERROR_ANDROID_102":
                hybridErrorCode = "VPERROR_HYBRID_102";
                errorName = "emptyEnvironment";
                break;
            case "VPERROR_ANDROID_103":
                hybridErrorCode = "VPERROR_HYBRID_103";
                errorName = "deviceAuthenticationFailed";
                break;
            case "VPERROR_ANDROID_104":
                hybridErrorCode = "VPERROR_HYBRID_104";
                errorName = "deviceRootDetection";
                break;
            case "VPERROR_ANDROID_201":
                hybridErrorCode = "VPERROR_HYBRID_201";
                errorName = "emptyEncryptedPayload";
                break;
            case "VPERROR_ANDROID_202":
                hybridErrorCode = "VPERROR_HYBRID_202";
                errorName = "invalidCardLast4Digits";
                break;
            case "VPERROR_ANDROID_203":
                hybridErrorCode = "VPERROR_HYBRID_203";
                errorName = "noWallets";
                break;
            case "VPERROR_ANDROID_301":
                hybridErrorCode = "VPERROR_HYBRID_301";
                errorName = "unsupportedCard";
                break;
            case "VPERROR_ANDROID_302":
                hybridErrorCode = "VPERROR_HYBRID_302";
                errorName = "cancelledByUser";
                break;
            case "VPERROR_ANDROID_303":
                hybridErrorCode = "VPERROR_HYBRID_303";
                errorName = "cancelledBySystem";
                break;
            case "VPERROR_ANDROID_304":
                hybridErrorCode = "VPERROR_HYBRID_304";
                errorName = "passKitUnknown";
                break;
            case "VPERROR_ANDROID_305":
                hybridErrorCode = "VPERROR_HYBRID_305";
                errorName = "unableToCreatePaymentPassView";
                break;
            case "VPERROR_ANDROID_306":
                hybridErrorCode = "VPERROR_HYBRID_306";
                errorName = "validCertificatesNotFound";
                break;
            case "VPERROR_ANDROID_307":
                hybridErrorCode = "VPERROR_HYBRID_307";
                errorName = "provisioningNotAllowed";
                break;
            case "VPERROR_ANDROID_401":
                hybridErrorCode = "VPERROR_HYBRID_401";
                errorName = "networkFailure";
                break;
            case "VPERROR_ANDROID_402":
                hybridErrorCode = "VPERROR_HYBRID_402";
                errorName = "sessionExpired";
                break;
            case "VPERROR_ANDROID_403":
                hybridErrorCode = "VPERROR_HYBRID_403";
                errorName = "invalidCardInfo";
                break;
            case "VPERROR_ANDROID_404":
                hybridErrorCode = "VPERROR_HYBRID_404";
                errorName = "payloadDecryptionFailed";
                break;
            // Any code not listed above, such as "VPERROR_ANDROID_999", falls through to
            // "VPERROR_HYBRID_405".
            default:
                hybridErrorCode = "VPERROR_HYBRID_405";
                errorName = "apiError (all others)";
        }
        JSONObject json = new JSONObject();
        // The keys are fixed non-null strings, so put does not throw here. A null correlation ID
        // or description leaves that key out of the JSON instead of failing.
        try {
            json.put("errorCode", hybridErrorCode);
            json.put("correlationID", vpError.getCorrelationID());
            json.put("errorName", errorName);
            json.put("description", vpError.getErrorDescription());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Logs the exception and reports it through the initialize callback.
     *
     * @param e the exception.
     */
    protected void handleExceptionWithoutContext(final Exception e) {
        // toString gives the exception's class name followed by its message, and that text is the
        // string JavaScript receives.
        String string = e.toString();
        Log.e(TAG, string);
        // Before any initialize has stored a callback there is no channel to JavaScript, so the
        // error is only logged.
        if (initializeCallBackContext == null) {
            return;
        }
        PluginResult data = new PluginResult(PluginResult.Status.ERROR, string);
        // Kept open like the listener's results, so the same callback still receives later results
        // after an error.
        data.setKeepCallback(true);
        initializeCallBackContext.sendPluginResult(data);
    }

}
