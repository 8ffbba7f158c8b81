/*
 * The CN checkout: the product, its price and the pay methods. Choosing a method continues the
 * CN payment with that pay type; closing the dialog cancels the payment under its trace.
 */
package com.xd.intl.payment.ui.checkout;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xd.intl.common.tracker.aliyun.PaymentLogTrace;
import com.xd.intl.common.tracker.aliyun.PaymentLogger;
import com.xd.intl.common.utils.Res;
import com.xd.intl.payment.XDGPayment;
import com.xd.intl.payment.api.PayDetailsParams;
import com.xd.intl.payment.callback.XDGPaymentCallback;
import com.xd.intl.payment.entities.ProductSkuInfo;
import com.xd.intl.payment.wallet.XDGPaymentResult;

public class CheckoutDialog extends DialogFragment {
    /**
     * This array and PAY_TYPE_NAMES are read by the same index. Entry i pairs a pay type with the
     * string resource name of its button label. The loop runs over PAY_TYPES, so PAY_TYPE_NAMES
     * needs at least as many entries, in the same order.
     */
    private static final String[] PAY_TYPES = {"WeChatPay", "Alipay", "CloudQuickPay"};
    private static final String[] PAY_TYPE_NAMES = {"tds_pay_wechat", "tds_pay_alipay", "tds_pay_unionpay"};

    private PayDetailsParams params;
    private ProductSkuInfo skuInfo;
    private PaymentLogTrace logTrace;
    /**
     * This callback hears the cancel result from onCancel. It is also passed on to XDGPayment.pay
     * when a method is chosen.
     */
    private XDGPaymentCallback<Object> callback;

    public static CheckoutDialog newInstance(PayDetailsParams params, ProductSkuInfo skuInfo, PaymentLogTrace logTrace,
                                             XDGPaymentCallback<Object> callback) {
        CheckoutDialog dialog = new CheckoutDialog();
        dialog.params = params;
        dialog.skuInfo = skuInfo;
        dialog.logTrace = logTrace;
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title text comes from the string resource named tds_checkout_title.
        getDialog().setTitle(Res.getStringValue(getActivity(), "tds_checkout_title"));
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView product = new TextView(getActivity());
        // For example, a product "Gems" at 6 CNY shows as "Gems  6 CNY", with two spaces before
        // the price.
        product.setText(skuInfo.productSkuName + "  " + skuInfo.salePrice + " " + skuInfo.currency);
        root.addView(product);
        for (int i = 0; i < PAY_TYPES.length; i++) {
            // Copied into a local per iteration so each click lambda captures its own pay type.
            String payType = PAY_TYPES[i];
            Button button = new Button(getActivity());
            button.setText(Res.getStringValue(getActivity(), PAY_TYPE_NAMES[i]));
            button.setTag(payType);
            button.setOnClickListener(v -> {
                // Dismissing does not call onCancel, so choosing a method reports no cancel. The
                // payment then continues with the chosen pay type and the same callback.
                dismissAllowingStateLoss();
                XDGPayment.pay(payType, params, callback);
            });
            root.addView(button);
        }
        return root;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The cancel is logged under the payment's trace with code "1" before the caller is told.
        PaymentLogger.paymentFailed(logTrace, "1", "user cancel");
        if (callback != null) {
            // Result code 1 tells the caller the payment was cancelled. No payload is passed with
            // it.
            callback.onPaymentCallbackReal(new XDGPaymentResult(1, "payment cancelled"), null);
        }
    }
}
