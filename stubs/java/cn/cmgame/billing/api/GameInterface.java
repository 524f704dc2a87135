/* Stand-in for the CMCC game billing SDK (a billing service, not rebuilt): every purchase answers
 * unpaid unless a test's own call to setBillingResult says otherwise. The answer comes later, on
 * the main thread, as after the player's confirmation. */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class GameInterface {
    public static final int BILLING_SUCCESS = 1;
    public static final int BILLING_FAILED = 2;

    private static int billingResult = BILLING_FAILED;
    private static boolean musicEnabled = true;

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object obj);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    /** For tests only: the answer of the next purchases. */
    public static void setBillingResult(int result) {
        billingResult = result;
    }

    public static void initializeApp(Activity activity) {
        Log.i("GameInterface", "initializeApp " + activity.getPackageName());
    }

    public static void doBilling(Activity activity, boolean useSms, boolean repeated, final String billingIndex, String cpParam,
            final IPayCallback callback) {
        final int result = billingResult;
        Log.i("GameInterface", "doBilling " + billingIndex + " -> " + result);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(result, billingIndex, null);
            }
        });
    }

    /** Asks the player to confirm leaving the game. */
    public static void exit(Activity activity, final GameExitCallback callback) {
        new AlertDialog.Builder(activity).setMessage("Exit the game?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                })
                .show();
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }
}
