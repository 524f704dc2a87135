/* Stand-in for the MM purchase SDK (a billing service, not rebuilt). */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
    void onInitFinish(int statusCode);

    void onBillingFinish(int statusCode, HashMap result);
}
