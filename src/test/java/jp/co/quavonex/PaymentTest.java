/*
 * Tests Payment's in-app billing flow against an UnpaidStore that is bound as the billing service.
 * Before each test, Payment's static service field is cleared so Payment starts unbound; bind then
 * registers the store for the billing bind intent and calls Payment.bind. A purchase starts an
 * intent sender, and the test answers its request code through callOnActivityResult. Results reach
 * the game as UnitySendMessage lines to the Shop object, and work that Payment finishes on other
 * threads is awaited through the log. One test maps each result code to the title of the dialog it
 * shows.
 */
package jp.co.quavonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.UnpaidStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import jp.co.quavonex.drapoker.MainActivity;
import jp.co.quavonex.util.Payment;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private Activity activity;
    private UnpaidStore store;

    @Before
    public void launchUnbound() throws Exception {
        Field service = Payment.class.getDeclaredField("service");
        service.setAccessible(true);
        // Setting the static field to null drops the binding left by an earlier test.
        service.set(null, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        store = new UnpaidStore(activity);
        // Shop is the object named in every UnitySendMessage these tests expect.
        Payment.setTargetObjectName("Shop");
    }

    /** The Play Store answers the billing intent with its service, as on a device. */
    private void bind() {
        // The bind intent, with the billing action and the com.android.vending package, is
        // answered with the store as the bound service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
        Payment.bind();
        // Idling the main looper lets the service connection callback run before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    private ArrayList<String> owned(String list) {
        // Reads the owned purchases straight from the store, using API version 3, type inapp and
        // no continuation token.
        return store.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList(list);
    }

    private int startBuying(String sku) {
        Payment.start(sku);
        // The request code of the last intent sender launch is the code that the buy screen's
        // result must carry.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        return request.requestCode;
    }

    private void buyScreenResult(int requestCode, int resultCode, Intent data) {
        shadowOf(activity).callOnActivityResult(requestCode, resultCode, data);
    }

    @Test
    public void aPurchaseIsStartedReportedAndConsumed() throws Exception {
        bind();
        int requestCode = startBuying("gem");
        assertEquals("UnitySendMessage Shop.CallStart(gem)", LaunchTest.lastLog("Unity"));

        // The store records the purchase, and its data and signature are then replayed as the buy
        // screen's result with response code 0.
        store.addPurchase("gem");
        String data = owned("INAPP_PURCHASE_DATA_LIST").get(0);
        String signature = owned("INAPP_DATA_SIGNATURE_LIST").get(0);
        buyScreenResult(requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));

        // The message has the form CallPurchased(sku,payload,orderId,requestCode), so splitting on
        // parentheses and commas gives the sku at index 1, the Base64 payload at 2, the order id
        // at 3 and the request code at 4; Base64 text contains neither commas nor parentheses.
        String[] sent = LaunchTest.awaitLog("Unity", "UnitySendMessage Shop.CallPurchased(").split("[(),]");
        assertEquals("gem", sent[1]);
        // The payload is Base64-encoded JSON that carries purchaseData, signature and requestCode.
        JSONObject payload = new JSONObject(new String(Base64.decode(sent[2], Base64.DEFAULT)));
        assertEquals(data, payload.getString("purchaseData"));
        assertEquals(signature, payload.getString("signature"));
        assertEquals(requestCode, payload.getInt("requestCode"));
        assertEquals(new JSONObject(data).getString("orderId"), sent[3]);
        assertEquals(String.valueOf(requestCode), sent[4]);

        // finishRequest consumes the purchase off the main thread, so the test waits for its log
        // line before checking that the store no longer owns it.
        Payment.finishRequest(requestCode);
        LaunchTest.awaitLog("quavonexUtil", "finishRequest() Payment ret:true");
        assertTrue(owned("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void aCancelledOrEmptyBuyScreenTellsTheGame() {
        bind();
        buyScreenResult(startBuying("gem"), Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        // A cancelled buy screen sends the sku, the response code and null to CallCancel.
        assertEquals("UnitySendMessage Shop.CallCancel(gem,1,null)", LaunchTest.lastLog("Unity"));

        // An OK result that carries neither purchase data nor a signature is reported through
        // CallError.
        buyScreenResult(startBuying("gem"), Activity.RESULT_OK, new Intent());
        assertEquals("UnitySendMessage Shop.CallError(no INAPP_PURCHASE_DATA or INAPP_DATA_SIGNATURE)", LaunchTest.lastLog("Unity"));
    }

    @Test
    public void ownedItemsAreListedRestoredAndConsumed() throws Exception {
        bind();
        store.addPurchase("a");
        store.addPurchase("b");
        // getRestoreProducts joins the owned skus with commas, in the store's order.
        assertEquals("a,b", Payment.getRestoreProducts());

        Payment.restoreProducts();
        // restoreProducts logs the count and the skus, then sends one CallPurchased for each item.
        LaunchTest.awaitLog("quavonexUtil", "restoreProducts() Payment ret:count:2,a,b");
        LaunchTest.awaitLog("Unity", "UnitySendMessage Shop.CallPurchased(a,");
        LaunchTest.awaitLog("Unity", "UnitySendMessage Shop.CallPurchased(b,");

        // consumeProc is checked at once, while allConsume is awaited through its log before the
        // list is read again.
        Payment.consumeProc("a");
        assertEquals("b", Payment.getRestoreProducts());
        Payment.allConsume();
        LaunchTest.awaitLog("quavonexUtil", "allConsume() Payment ret:count:1,b");
        assertEquals("", Payment.getRestoreProducts());
    }

    @Test
    public void startingAnOwnedItemRunsTheRestore() throws Exception {
        bind();
        store.addPurchase("c");
        // Starting an sku that is already owned shows a notice dialog and runs the restore instead
        // of opening the buy screen.
        Payment.start("c");
        assertEquals("お知らせ", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        LaunchTest.awaitLog("Unity", "UnitySendMessage Shop.CallPurchased(c,");
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void beforeBindStartDoesNothing() {
        // Before bind, start only logs that the service is not connected.
        Payment.start("gem");
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals("Payment service not connected", LaunchTest.lastLog("quavonexUtil"));
    }

    @Test
    public void eachResultCodeHasItsDialog() {
        // The titles are indexed by result code; null marks the codes, 0 and 6, that show no
        // dialog.
        String[] titles = {null, "購入完了", "購入キャンセル", "購入エラー", "購入エラー", "購入エラー", null, "購入エラー", "購入エラー"};
        for (int code = 0; code < titles.length; code++) {
            int before = ShadowDialog.getShownDialogs().size();
            Payment.showPaymentResult(code);
            // The count of shown dialogs grows by one only for codes that have a title.
            assertEquals("code " + code, titles[code] == null ? before : before + 1, ShadowDialog.getShownDialogs().size());
            if (titles[code] != null) {
                assertEquals(titles[code], shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
            }
        }
    }
}
