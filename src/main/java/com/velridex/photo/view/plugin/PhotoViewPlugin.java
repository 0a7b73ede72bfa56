/*
 * Cordova plugin that, for the picturePreview action, opens ViewPagerActivity. It joins the image
 * names in the first argument with commas and takes a start index and base URL from the second and
 * third arguments. All three are passed to the viewer as intent extras.
 */
package com.velridex.photo.view.plugin;

import android.content.Intent;

import com.velridex.photo.view.activity.ViewPagerActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PhotoViewPlugin extends CordovaPlugin {

    /**
     * Plugin Action Name
     */
    public static final String ACTION_SHOW_IMAGE = "picturePreview";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Any exception, including a missing or mistyped argument, ends in returning false, which
        // Cordova answers on callbackContext with INVALID_ACTION.
        try {
            if (ACTION_SHOW_IMAGE.equals(action)) {
                JSONArray paths = args.getJSONArray(0);
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < paths.length(); i++) {
                    buffer.append(paths.getString(i));
                    buffer.append(",");
                }
                // Drops the trailing comma: ["a","b"] builds "a,b," and becomes "a,b". An empty
                // array leaves the buffer empty and yields "", which the viewer shows as one page.
                String imagePaths = buffer.length() > 0 ? buffer.substring(0, buffer.length() - 1) : "";
                int index = args.getInt(1);
                String url = args.getString(2);

                Intent intent = new Intent(this.cordova.getActivity(), ViewPagerActivity.class);
                intent.putExtra(ViewPagerActivity.KEY_IMAGE_PATHS, imagePaths);
                intent.putExtra(ViewPagerActivity.KEY_IMAGE_URL, url);
                intent.putExtra(ViewPagerActivity.KEY_INDEX, index);
                // The viewer is started from the host activity, and true is returned without
                // waiting for it.
                this.cordova.getActivity().startActivity(intent);

                return true;
            }
            return false;
        } catch (Exception e) {
        }

        return false;
    }

}
