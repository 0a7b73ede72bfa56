/*
 * Cordova plugin that, for the gowxApplets action, launches a WeChat mini program through the
 * WeChat Open SDK. It reads the page path, the mini program's original ID and an environment name
 * from the call arguments. It maps the name to a mini program type and sends one launch request
 * from the host activity.
 */
package com.velridex.go.wxApplets.plugin;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class GowxAppletsPlugin extends CordovaPlugin {

    /**
     * Plugin Action Name
     */
    public static final String ACTION_GOWXAPPLETS = "gowxApplets";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Any exception, including a missing or mistyped argument, ends in returning false, which
        // Cordova answers on callbackContext with INVALID_ACTION.
        try {
            if (ACTION_GOWXAPPLETS.equals(action)) {

                String path = args.getString(0);
                String originalID = args.getString(1);
                String envVersion = args.getString(2);

                // Matching is exact and case-sensitive, so only "TEST" and "PREVIEW" change the
                // type. Any other value, such as "test" or "DEV", falls back to the release type.
                int miniprogramType = envVersion.equals("RELEASE") ? WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE :
                        envVersion.equals("TEST") ? WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST :
                                envVersion.equals("PREVIEW") ? WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW :
                                        WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

                IWXAPI api = WXAPIFactory.createWXAPI(this.cordova.getActivity(), "YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = originalID;
                req.path = path;
                req.miniprogramType = miniprogramType;// 0-正式版 1-开发版 2-体验版
                api.sendReq(req);

                // True tells Cordova the action was recognised; no result is sent on
                // callbackContext.
                return true;
            }
            return false;
        } catch (Exception e) {
        }
        return false;
    }

}
