/*
 * The web pay page outside the CN region, full screen. The page ends the payment by returning to
 * the SDK's redirect URL, which ThirdPartyPaymentSchemeHandler hands back here: its "code"
 * query value 0 is completed, 1 cancelled, anything else an error with the "msg" value. A page
 * that fails to load is an error; leaving the page with back is a cancel.
 */
package com.xd.intl.payment.ui;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xd.intl.common.scheme.SchemeDispatcher;

public class WebPaymentFragment extends DialogFragment {
    private static WebPaymentFragment showing;

    private String url;
    private WebPayCallback callback;

    public interface WebPayCallback {
        void payCompleted();

        void payCancel();

        void payError(String errorMsg);
    }

    public static WebPaymentFragment newInstance(String url, WebPayCallback callback) {
        WebPaymentFragment fragment = new WebPaymentFragment();
        fragment.url = url;
        fragment.callback = callback;
        fragment.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        return fragment;
    }

    /** Ends the showing payment with the redirect URL's result; false when none is showing. */
    public static boolean onRedirect(Uri uri) {
        WebPaymentFragment fragment = showing;
        if (fragment == null) return false;
        String code = uri.getQueryParameter("code");
        if ("0".equals(code)) {
            fragment.finish(() -> fragment.callback.payCompleted());
        } else if ("1".equals(code)) {
            fragment.finish(() -> fragment.callback.payCancel());
        } else {
            fragment.finish(() -> fragment.callback.payError(uri.getQueryParameter("msg")));
        }
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showing = this;
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
                return SchemeDispatcher.INSTANCE.dispatch(Uri.parse(loadUrl));
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    finish(() -> callback.payError(String.valueOf(error.getDescription())));
                }
            }
        });
        if (url != null) webView.loadUrl(url);
        return webView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        finish(() -> callback.payCancel());
    }

    private void finish(Runnable report) {
        if (showing != this) return;
        showing = null;
        if (callback != null) report.run();
        if (isAdded()) dismissAllowingStateLoss();
    }
}
