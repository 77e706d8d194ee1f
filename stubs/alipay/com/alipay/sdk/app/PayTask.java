/*
 * Stand-in for the Alipay app-payment SDK (com.alipay.sdk.app.PayTask), which no registry serves.
 * Written from the app's one call (OrderPayActivity.alipayPay). It is a billing stand-in: there is
 * no Alipay app or account here, so no payment is ever made and every answer is unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Pays one order through Alipay; call it off the main thread. */
public class PayTask {
    /** Answer codes of resultStatus: the order string was unusable, or the payment was not made. */
    static final String FAILED = "4000";
    static final String CANCELLED = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Takes the signed order string from the server and answers resultStatus, memo and result.
     * An empty order string or a finishing screen fails; any other order is left unpaid, as a
     * user who leaves the payment page would leave it. "9000" (paid) is never answered.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> answer = new HashMap<>();
        if (orderInfo == null || orderInfo.trim().isEmpty() || activity == null || activity.isFinishing()) {
            answer.put("resultStatus", FAILED);
            answer.put("memo", "订单支付失败");
        } else {
            answer.put("resultStatus", CANCELLED);
            answer.put("memo", "用户中途取消");
        }
        answer.put("result", "");
        return answer;
    }
}
