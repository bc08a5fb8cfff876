package com.jc.self;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jc.activity.BaseActivity;

/**
 * A WebView that keeps navigation inside itself and hands file choosing to its activity's
 * openfile01/openfile02. The pending upload callback is kept here; the activity reads it back
 * through the fragment's getters when the chooser returns.
 */
public class CjWebView extends WebView {
    /**
     * setActivity must run before a page opens a file chooser, since both callbacks call into it.
     */
    private BaseActivity activity;
    /**
     * 文件选择回调(安卓5.0以下)
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * 文件选择回调(安卓5.0及以上)
     */
    private ValueCallback<Uri[]> uploadMessage;

    public CjWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // false: the page loads in this view rather than in an outside browser
                return false;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is stored before the activity opens its chooser, so it can be read
                // back when the result returns.
                setUploadMessage(filePathCallback);
                // WebView takes true to mean this callback will be invoked. So openfile02's result
                // must match whether the activity answers it.
                return activity.openfile02(fileChooserParams);
            }

            // 安卓5.0以下的文件选择(系统以反射调用)
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // This is stored first for the same reason as above.
                setmUploadMessage(uploadMsg);
                activity.openfile01();
            }
        });
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public ValueCallback<Uri> getmUploadMessage() {
        return mUploadMessage;
    }

    public void setmUploadMessage(ValueCallback<Uri> mUploadMessage) {
        this.mUploadMessage = mUploadMessage;
    }

    public ValueCallback<Uri[]> getUploadMessage() {
        return uploadMessage;
    }

    /**
     * A new chooser replaces the pending callback, so only the latest one is answered.
     */
    public void setUploadMessage(ValueCallback<Uri[]> uploadMessage) {
        this.uploadMessage = uploadMessage;
    }
}
