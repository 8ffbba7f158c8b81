/*
 * The CN web pay page in a dialog with a title bar. The page reports its outcome through the
 * JavaScript object "XDPay": payResult(0) is completed, 1 cancelled, any other code a failure
 * with its message. Closing the dialog cancels.
 */
package com.xd.intl.payment.ui;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Each instance reports one outcome at most, and only through the callback set with
 * setWebPayCallback. Once it has reported, the dialog closes.
 */
public class CNWebPayDialogFragment extends DialogFragment {
    private String title;
    private String url;
    private WebPayCallback webPayCallback;
    /**
     * Set by the first finish call. After that, any later close or page result is ignored, so the
     * callback hears one outcome.
     */
    private boolean finished;

    public interface WebPayCallback {
        void payCompleted();

        void payCancel();

        void payFailed(int code, String msg);
    }

    public static CNWebPayDialogFragment newInstance(String title, String url) {
        CNWebPayDialogFragment fragment = new CNWebPayDialogFragment();
        fragment.title = title;
        fragment.url = url;
        // STYLE_NO_TITLE with theme 0 keeps the default dialog theme and drops the window title.
        // The bar built in onCreateView shows the title instead.
        fragment.setStyle(STYLE_NO_TITLE, 0);
        return fragment;
    }

    /**
     * If no callback is set, finish still closes the dialog but reports nothing.
     */
    public void setWebPayCallback(WebPayCallback webPayCallback) {
        this.webPayCallback = webPayCallback;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(getActivity());
        TextView titleView = new TextView(getActivity());
        titleView.setText(title);
        // Width 0 with weight 1 lets the title take the space the close button leaves free.
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(getActivity());
        close.setText("X");
        // Code 1 takes the same path as a page-reported cancel, so the callback gets payCancel.
        close.setOnClickListener(v -> finish(1, null));
        bar.addView(close);
        root.addView(bar);
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the page's navigation inside this WebView instead of handing
        // links to another app.
        webView.setWebViewClient(new WebViewClient());
        // Only methods marked @JavascriptInterface on this object can be called from the page as
        // XDPay.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void payResult(int code, String msg) {
                // The WebView calls JavaScript interface methods on a background thread. Posting
                // to the view moves the callback and the dismiss onto the UI thread.
                webView.post(() -> finish(code, msg));
            }
        }, "XDPay");
        webView.loadUrl(url);
        // Height 0 with weight 1 gives the page all the height below the bar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a touch outside the dialog reports a cancel. If the page already reported a
        // result, the finished flag drops this call.
        finish(1, null);
    }

    /**
     * Maps the page's code to a callback. For example, payResult(2, "timeout") calls payFailed(2,
     * "timeout"), 0 calls payCompleted, and 1 calls payCancel, which ignores msg.
     */
    private void finish(int code, String msg) {
        if (finished) return;
        finished = true;
        if (webPayCallback != null) {
            if (code == 0) webPayCallback.payCompleted();
            else if (code == 1) webPayCallback.payCancel();
            else webPayCallback.payFailed(code, msg);
        }
        // Dismisses only while the fragment is still attached to an activity.
        if (isAdded()) dismissAllowingStateLoss();
    }
}
