/* Stand-in for the MM purchase SDK (a billing service, not rebuilt): an order answers unpaid
 * unless a test's own call to setOrderResult says otherwise. The answer comes later, on the main
 * thread, as after the player's confirmation. */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Purchase {
    public static final int INIT_OK = 100;
    public static final int ORDER_OK = 1001;
    public static final int ORDER_FAILED = 402;

    private static final Purchase instance = new Purchase();
    private static int orderResult = ORDER_FAILED;

    private String appId;

    public static Purchase getInstance() {
        return instance;
    }

    /** For tests only: the answer of the next orders. */
    public static void setOrderResult(int result) {
        orderResult = result;
    }

    public void setAppInfo(String appId, String appKey) {
        this.appId = appId;
    }

    public void init(Context context, OnPurchaseListener listener) {
        Log.i("MMPurchase", "init " + appId);
        listener.onInitFinish(INIT_OK);
    }

    public void order(Context context, String payCode, final OnPurchaseListener listener) {
        final int code = orderResult;
        Log.i("MMPurchase", "order " + payCode + " -> " + code);
        final HashMap<String, String> result = new HashMap<String, String>();
        result.put("Paycode", payCode);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onBillingFinish(code, result);
            }
        });
    }
}
