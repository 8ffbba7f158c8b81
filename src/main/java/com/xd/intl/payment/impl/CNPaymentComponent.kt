/*
 * The CN QR code payment, used when the channel's app is missing: the server makes an order for
 * the channel and gives its QR code, shown with the product and price for a second device to scan.
 * When the user says the order is paid, its paid state is asked of the server: paid ends the
 * payment with success, unpaid with a failure; closing the screen cancels.
 */
package com.xd.intl.payment.impl

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.xd.intl.common.base.NetRespObserver
import com.xd.intl.common.base.XDGError
import com.xd.intl.common.callback.OnNetReqResultListener
import com.xd.intl.common.tracker.aliyun.PaymentLogTrace
import com.xd.intl.common.utils.Res
import com.xd.intl.common.widget.TDSToastManager
import com.xd.intl.payment.api.PayDetailsParams
import com.xd.intl.payment.callback.XDGPaymentCallback
import com.xd.intl.payment.entities.PayChannelTypeBean
import com.xd.intl.payment.entities.ProductSkuInfo
import com.xd.intl.payment.entities.XDGPurchaseEventParametersBean
import com.xd.intl.payment.utils.PaymentApiManager
import com.xd.intl.payment.wallet.XDGPaymentResult
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object CNPaymentComponent {
    private const val QR_SIZE = 400

    @JvmStatic
    fun startScanQRCodePaymentProcess(activity: Activity, params: PayDetailsParams, skuInfo: ProductSkuInfo,
                                      channelType: PayChannelTypeBean, eventBean: XDGPurchaseEventParametersBean,
                                      trace: PaymentLogTrace, callback: XDGPaymentCallback<Any>?) {
        request(activity, PaymentApiManager.createCNOrder(params, skuInfo, channelType.channel, true), callback) { order ->
            trace.tradeNo = order.orderId
            AlertDialog.Builder(activity)
                .setTitle(Res.getStringValue(activity, "tds_scan_qr_pay"))
                .setMessage("${skuInfo.productSkuName} ${skuInfo.salePrice} ${skuInfo.currency}")
                .setView(ImageView(activity).apply { setImageBitmap(qrCode(order.qrCode.orEmpty())) })
                .setPositiveButton(Res.getStringValue(activity, "tds_paid_check")) { _, _ ->
                    request(activity, PaymentApiManager.queryCNOrderState(order.orderId), callback) { state ->
                        callback?.onPaymentCallbackReal(
                            if (state.paid) XDGPaymentResult(0, "payment completed.") else XDGPaymentResult(-1, "order not paid"),
                            if (state.paid) eventBean else null)
                    }
                }
                .setNegativeButton(Res.getStringValue(activity, "tds_pay_cancel")) { dialog, _ -> dialog.cancel() }
                .setOnCancelListener { callback?.onPaymentCallbackReal(XDGPaymentResult(1, "payment cancelled"), null) }
                .show()
        }
    }

    /** The QR code of the text as a black on white bitmap. */
    private fun qrCode(text: String): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE)
        val pixels = IntArray(QR_SIZE * QR_SIZE) { if (matrix[it % QR_SIZE, it / QR_SIZE]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888)
    }

    private fun <T : Any> request(activity: Activity, request: Observable<T>, callback: XDGPaymentCallback<Any>?,
                                  onSuccess: (T) -> Unit) {
        TDSToastManager.instance().showLoading(activity)
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NetRespObserver(object : OnNetReqResultListener<T> {
                override fun onSuccess(result: T) {
                    TDSToastManager.instance().dismiss()
                    onSuccess(result)
                }

                override fun onFailure(code: Int, error: XDGError) {
                    TDSToastManager.instance().dismiss()
                    callback?.onPaymentCallbackReal(XDGPaymentResult(-1, error.message), null)
                }
            }))
    }
}
