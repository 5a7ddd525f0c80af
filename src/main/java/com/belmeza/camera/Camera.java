/*
 * Cordova plugin that opens a capture activity for a front or back check image and returns the
 * captured picture to JavaScript as a one-line Base64 string. execute stores the callback, builds
 * the intent from the arguments and starts it, first asking for camera permission on Android 6 and
 * later. If permission is asked, onRequestPermissionResult launches the same intent.
 * onActivityResult then reads the image and answers the stored callback, so execute must run
 * before either of the other two.
 */
package com.belmeza.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Camera extends CordovaPlugin {

    /**
     * Kept from the latest execute call so the later permission and activity callbacks can answer
     * it; a second call replaces it.
     */
    public CallbackContext callbackContext;
    Intent intentCamera;

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {

        if (action.equals("cordovaCaptureCheckImage")) {
            this.callbackContext = callbackContext;

            RDCGlobal.init(cordova.getActivity().getApplicationContext());

            intentCamera = new Intent(cordova.getActivity(), CameraActivity.class);
            // Only the first character of args[0] counts: 'F' sets front extras, 'B' back extras,
            // and anything else adds neither. An empty string makes charAt throw.
            if (args.get(0).toString().charAt(0) == 'F') {
                intentCamera.putExtra("com.belmeza.FrontImage", true);
                intentCamera.putExtra("com.belmeza.CameraOverlayTitle", "FRONT CHECK IMAGE");
            } else if (args.get(0).toString().charAt(0) == 'B') {
                intentCamera.putExtra("com.belmeza.BackImage", false);
                intentCamera.putExtra("com.belmeza.CameraOverlayTitle", "BACK CHECK IMAGE");
            }
            // Arguments 1 to 4 are passed on as strings; fewer than five arguments makes args.get
            // throw JSONException.
            intentCamera.putExtra("quality", args.get(1).toString());
            intentCamera.putExtra("maxsize", args.get(2).toString());
            intentCamera.putExtra("width", args.get(3).toString());
            intentCamera.putExtra("height", args.get(4).toString());

            // Runtime permission exists only from API 23. If it is not yet granted, the outcome
            // arrives in onRequestPermissionResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                int cameraPermission = cordova.getActivity().checkSelfPermission(Manifest.permission.CAMERA);
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {

                    cordova.requestPermission(this, 0, Manifest.permission.CAMERA);
                } else {
                    cordova.startActivityForResult(this, intentCamera, 2000);
                }
            } else { //permission is automatically granted on sdk<23 upon installation
                cordova.startActivityForResult(this, intentCamera, 2000);
            }
        }
        return true;
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
        // Only the first entry decides, since both branches return. A denial sends an error and a
        // grant starts the camera. An empty array sends no reply.
        for (int r : grantResults) {
            if (r == PackageManager.PERMISSION_DENIED) {
                PluginResult result = new PluginResult(
                        PluginResult.Status.ERROR, "Permission Denied");
                callbackContext.sendPluginResult(result);
                return;
            } else if (r == PackageManager.PERMISSION_GRANTED) {
                cordova.startActivityForResult(this, intentCamera, 2000);

                return;
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A null intent means the activity returned nothing and is reported as cancelled.
        if (intent != null) {
            try {
                String filePath = intent.getStringExtra("tempImage");

                byte[] imgbyte;
                // The image arrives either as a temp file path or as the "ImageColor" byte extra.
                // The file is read into a buffer sized by its length and then deleted.
                if (filePath != null) {

                    File file = new File(filePath);
                    imgbyte = new byte[(int) file.length()];

                    FileInputStream fileInputStream = new FileInputStream(file);
                    fileInputStream.read(imgbyte);
                    fileInputStream.close();

                    file.delete();
                } else {
                    imgbyte = intent.getByteArrayExtra("ImageColor");
                }

                String imageString = Base64.encodeToString(imgbyte, Base64.DEFAULT);
                // Base64.DEFAULT inserts line breaks, so they are stripped to give a single-line
                // string.
                imageString = imageString.replaceAll("\n", "");

                callbackContext.success(imageString);
            } catch (Exception e) {
                e.printStackTrace();
                callbackContext.error(e.toString());
            }
        } else {
            callbackContext.error("Cancelled");
        }
    }
}
