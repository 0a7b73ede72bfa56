/*
 * Overlay that inflates dialog_browser into itself and shows an HTML notice in a WebView, with a
 * title and two text buttons. Nothing is wired at construction. initEvent stores the content,
 * labels and listeners, then calls init, which fills the views and sets up and loads the WebView.
 * show and hide only change visibility, so owners call initEvent first. Taps on the policy page
 * URL go to an external app, and other links load inside the WebView.
 */
package com.velridex.eyuanding;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WebTipsView extends RelativeLayout {
    /**
     * These fields stay null until initEvent runs; init puts default text in place of a null title
     * or label.
     */
    private String mTitle, mRightBtnStr, mLeftBtnStr,mHtml;
    private View.OnClickListener mListenerL, mListenerR;
    private WebView mWebView;

    public WebTipsView(Context context) {
        this(context,null);
    }

    public WebTipsView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public WebTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Because this view is the root, the layout's children are attached to it, which is what
        // lets init find them with findViewById.
        inflate(context, R.layout.dialog_browser, this);
    }

    private void init(){
        TextView tvTitle = findViewById(R.id.textTitle);
        // For example, a null title shows the default title text instead.
        tvTitle.setText(mTitle == null ? "e园丁智慧系统" : mTitle);
        TextView textLeft = findViewById(R.id.textLeft);
        textLeft.setText(mLeftBtnStr == null ? "取消" : mLeftBtnStr);
        // A null listener leaves any click listener from an earlier call still attached, since
        // nothing clears it.
        if(mListenerL != null){
            textLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListenerL.onClick(v);
                }
            });
        }
        TextView textRight = findViewById(R.id.textRight);
        textRight.setText(mRightBtnStr == null ? "确定" : mRightBtnStr);
        if(mListenerR != null){
            textRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListenerR.onClick(v);
                }
            });
        }
        mWebView = findViewById(R.id.web);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // initWebView reads mHtml, so it must run after initEvent has assigned it; every call
        // reloads the content.
        initWebView();
    }

    /**
     * Each call rewires all views and reloads the content.
     */
    public void initEvent(String html, String title, String leftstr, String rightstr,
                          View.OnClickListener l, View.OnClickListener r){
        mHtml = html;
        mTitle = title;
        mLeftBtnStr = leftstr;
        mRightBtnStr = rightstr;
        mListenerL = l;
        mListenerR = r;

        init();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    //加载web
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // 移除系统注入的 JS 接口，规避 searchBoxJavaBridge_ 等漏洞
        mWebView.removeJavascriptInterface("accessibility");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        final WebSettings settings = mWebView.getSettings();
        // JavaScript is on for any content the view loads, including the pages behind the notice's
        // links.
        settings.setJavaScriptEnabled(true);
        //配置web的各种设置
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // With built-in zoom controls off, this display setting has no effect, so no zoom controls
        // appear.
        settings.setDisplayZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Resources are always fetched from the network rather than served from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(false);
        settings.setNeedInitialFocus(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // Returning true claims a new-window request, but no window is created, so such
            // requests open nothing.
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return true;
            }
        });
        // API 21 and later call the WebResourceRequest overload; older versions call the String
        // overload. Both branches apply the same rule.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
                    // This is an exact string match, so the same page with a query or fragment
                    // added is not intercepted and loads inside the WebView.
                    if(request.getUrl().toString().equals("http://policy-host.example:5080/uie/policy.html"))
                    {
                        Uri uri = Uri.parse("http://policy-host.example:5080/uie/policy.html");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        //启动该页面即可
                        getContext().startActivity(intent);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if(url.equals("http://policy-host.example:5080/uie/policy.html"))
                    {
                        Uri uri = Uri.parse("http://policy-host.example:5080/uie/policy.html");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        //启动该页面即可
                        getContext().startActivity(intent);
                        return true;
                    }
                    return false;
                }
            });
        }
        // The HTML is loaded as data rather than from a URL. Links in it are absolute, so tapping
        // them still passes through the client above.
        mWebView.loadData(mHtml, "text/html; charset=UTF-8", "UTF-8");
    }

    /**
     * Returns true only for VISIBLE; both INVISIBLE and GONE count as not showing.
     */
    public boolean isShowing() {
        return getVisibility()==VISIBLE;
    }
}
