/*
 * Stand-in for the WeChat app, a host program that cannot run here; used by the tests only.
 * install() puts a "com.tencent.mm" package with a launcher activity, signed with the certificate
 * that the WeChat SDK checks for, into Robolectric's package manager, and registers this provider
 * for the authority that the SDK queries. Each mini-program launch it receives is kept as the
 * selection arguments the SDK sent: app id, user name, path, type and extData.
 */
package com.velridex.go.wxApplets.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WeChatAppStandIn extends ContentProvider {
    private static final String PACKAGE = "com.tencent.mm";

    public final List<String[]> miniProgramLaunches = new ArrayList<>();

    public static WeChatAppStandIn install() throws ReflectiveOperationException {
        // The SDK compares the installed app's signature with its own constant.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = PACKAGE;
        weChat.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(weChat);
        ComponentName launcher = new ComponentName(PACKAGE, PACKAGE + ".ui.LauncherUI");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addActivityIfNotPresent(launcher);
        packages.addIntentFilterForActivity(launcher, filter);
        return Robolectric.setupContentProvider(WeChatAppStandIn.class, "com.tencent.mm.sdk.comm.provider");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only records the arguments and returns a null cursor, whereas the real WeChat app opens
        // the requested mini program.
        if ("/launchWXMiniprogram".equals(uri.getPath())) {
            miniProgramLaunches.add(selectionArgs);
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
