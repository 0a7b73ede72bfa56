/*
 * Splash screen that either shows a privacy notice or goes straight on to MainActivity, depending
 * on an int stored in the "tyoa" preferences. initViews posts a delayed message, and mHandler's
 * callback sends it to showPrivacy or gotoLogin. Accepting the notice stores the flag, starts
 * AppInitService and posts the login message. Refusing leads through two non-cancelable dialogs,
 * and the second can finish the activity. onDestroy drops any pending messages.
 */
package com.velridex.eyuanding;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.view.View;

public class LauncherActivity extends Activity {
    private static final int MESSAGE_READ_PRIVACY = 4;
    private static final int MESSAGE_LOGIN = 5;
    /**
     * A value of 0, which is also the default when the key is missing, means the notice has not
     * been accepted. Accepting writes 100, and initViews treats any nonzero value as accepted.
     */
    public static final String KEY_PRIVACY = "EYD_PRIVACEY_READ";
    SharedPreferences sp;

    /**
     * The callback returns true for the two codes it handles and false for any other what value.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case MESSAGE_READ_PRIVACY:
                    showPrivacy();
                    return true;
                case MESSAGE_LOGIN:
                    gotoLogin();
                    return true;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // sp must be assigned before initViews, because initViews reads it straight away.
        sp = getSharedPreferences("tyoa", Context.MODE_PRIVATE);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // A launcher left before its delayed message must not open the notice or MainActivity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews() {
        // On a first launch the key is absent, so getInt returns 0 and the notice appears after
        // 100 ms. Once the key holds 100, the service starts and MainActivity opens after 2000 ms.
        if(sp.getInt(KEY_PRIVACY,0)==0) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_READ_PRIVACY,100);
        }
        else {
            startService(new Intent(this, AppInitService.class));
            mHandler.sendEmptyMessageDelayed(MESSAGE_LOGIN,2000);
        }

    }
    /**
     * HTML body for the notice, shown in WebTipsView's WebView; it holds links to the privacy
     * policy and the user agreement pages.
     */
    private static final String privacy = "<p style=\"font-size:36pt\">\n" +
        "    本应用需<strong>联网</strong>，调用<strong>相机、相册</strong>权限，\n" +
        "    以及获取您使用本应用的信息，部分权限您可以在手机设置中关闭该权限，也可以在使用过程中拒绝权限获取请求，点击“同意”，\n" +
        "    即表示您已完全了解并同意上述内容及<a style=\"text-decoration:none\" href=\"http://203.0.113.10:8000/api/sysmgr/document/PRIVACY_POLICY.html\" >e园丁隐私政策</a>和<a style=\"text-decoration:none\" href=\"http://203.0.113.10:8000/api/sysmgr/document/USER_AGREE.html\" >e园丁用户协议</a>。\n" +
        "</p>";
    private void showPrivacy(){
        // initEvent must run before show, so the labels, listeners and content are in place when
        // the view becomes visible.
        final WebTipsView privacyView = findViewById(R.id.webTipView);
        privacyView.initEvent(privacy,
                "e园丁智慧系统使用须知",
                "拒绝",
                "同意",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNoDialog();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // apply updates the in-memory value at once and writes it to disk in the
                        // background, so later reads in this process already see 100.
                        sp.edit().putInt(KEY_PRIVACY,100).apply();
                        privacyView.hide();
                        startService(new Intent(LauncherActivity.this, AppInitService.class));
                        // After accepting, the wait is 1000 ms rather than the 2000 ms used on
                        // later launches.
                        mHandler.sendEmptyMessageDelayed(MESSAGE_LOGIN,1000);
                    }
                });
        privacyView.show();
    }
    private void showNoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Non-cancelable, so back or an outside tap cannot close it; the user must pick one of the
        // two buttons.
        builder.setCancelable(false);
        builder.setTitle("您需要同意本隐私政策才能继续使用");
        builder.setMessage("若您不同意本隐私政策，很遗憾我们无法为您服务.");
        builder.setPositiveButton("查看协议",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The policy page opens in an external app through ACTION_VIEW. The notice
                        // view stays on screen beneath it.
                        Uri uri = Uri.parse("http://policy-host.example:5080/uie/policy.html");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("仍不同意",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The follow-up dialog is opened before this one is dismissed.
                        showNo2Dialog();
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private void showNo2Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("您要不要再想想");
        builder.setMessage("");
        builder.setPositiveButton("再次看看",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing returns the user to the notice, which is still showing.
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("退出应用",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // finish ends the launcher, and onDestroy then clears any pending
                        // messages.
                        finish();
                    }
                });
        builder.show();
    }


    private void gotoLogin() {
        Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
        // The extras this launcher was started with are copied onto MainActivity's intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
        // Runs right after startActivity and finish, so the fade replaces the default transition
        // for this switch.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
