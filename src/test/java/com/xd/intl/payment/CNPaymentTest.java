/*
 * Tests China-region payment through the bridge under the zh-rCN qualifier; each test signs in a
 * fake user and switches the region to CN first. pay opens a checkout dialog. With no WeChat app
 * installed, its WeChat entry shows a QR code pointing at the server's pay URL. payWithType
 * chooses the channel by name. The orders the server records are checked through server.payments.
 */
package com.xd.intl.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xd.intl.common.XDConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class CNPaymentTest extends PaymentTestBase {
    /**
     * Left without its closing brace, so each test can either close it or append a payType field
     * first.
     */
    private static final String ORDER = "{\"orderId\":\"g1\",\"productId\":\"com.jallatec.oversea.gem60\",\"productName\":\"60 Gems\","
            + "\"payAmount\":6,\"roleId\":\"r1\",\"serverId\":\"s1\"";

    @Before
    public void cnPlayer() {
        login();
        region(XDConfig.RegionType.CN);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void checkoutShowsProductAndWeChatWithoutAppPaysByQrCodeWhichStaysUnpaid() throws Exception {
        // pay gives no immediate reply; the outcome comes later through the dialogs.
        assertEquals(null, call("pay", ORDER + "}"));
        Fragment checkout = activity.getFragmentManager().findFragmentByTag("CheckoutDialog");
        assertEquals("60 Gems  6.00 CNY", ((TextView) ((ViewGroup) checkout.getView()).getChildAt(0)).getText().toString());
        // Moves the looper clock on one second, as call does before each command, before the
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        checkout.getView().findViewWithTag("WeChatPay").performClick();
        idle();
        AlertDialog qr = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("60 Gems 6.00 CNY", shadowOf(qr).getMessage().toString());
        // Copies the QR bitmap's pixels and decodes them with ZXing, so the test checks the
        // encoded URL rather than the image.
        Bitmap code = ((BitmapDrawable) ((ImageView) shadowOf(qr).getView()).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals(server.baseUrl() + "/pay/qr/CN100001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
        // The server records the order CN100001 with the WECHAT channel.
        assertEquals("WECHAT", server.payments.cnOrder("CN100001").get("channel"));
        // Confirming asks for the order's result. The server reports it unpaid, so the game gets a
        // -1 error and a "Payment failed" toast.
        qr.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("{\"error\":{\"code\":-1,\"error_msg\":\"order not paid\"}}", reply);
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payTypeWithAppRunsItsTaskUnpaidAndOtherTypesOrMissingIdsFail() {
        // Installing these packages makes the app checks pass, so the Alipay and UnionPay tasks
        // are started. Both still end unpaid, and the server keeps the order with the ALIPAY
        // channel.
        install("com.eg.android.AlipayGphone");
        install("com.unionpay");
        assertTrue(call("payWithType", ORDER + ",\"payType\":\"Alipay\"}").contains("Alipay app not available"));
        assertEquals("ALIPAY", server.payments.cnOrder("CN100001").get("channel"));
        assertTrue(call("payWithType", ORDER + ",\"payType\":\"CloudQuickPay\"}").contains("UnionPay payment not started"));
        assertTrue(call("payWithType", ORDER + ",\"payType\":\"Foo\"}").contains("unsupported payType:Foo"));
        // Removing "s1" leaves serverId empty, which fails validation before any channel runs.
        assertTrue(call("payWithType", ORDER.replace("s1", "") + ",\"payType\":\"Alipay\"}").contains("serverId or roleId is empty"));
    }
}
