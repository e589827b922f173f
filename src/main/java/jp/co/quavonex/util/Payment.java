/*
 * Wraps Google Play In-app Billing v3 for a Unity game and reports each outcome to a Unity object
 * through UnitySendMessage. bind must connect the billing service first. start then gets a buy
 * intent and launches it under a fresh request code, and onActivityResult hands the returned
 * receipt to postServer on a worker thread. All methods share the static service, package name,
 * target object name and a map from request code to JSON; postServer puts the purchase token into
 * that map, and finishRequest later reads it to consume the purchase. The restore and consume
 * helpers query owned purchases the same way.
 */
package jp.co.quavonex.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Payment {
	/**
	 * Base for request codes; getNewRequestCode increments before use, so the first code issued is
	 * 1003.
	 */
	private final static int REQUEST_CODE = 1002;
	/**
	 * In-app Billing API version passed on every service call.
	 */
	private final static int VERSION = 3;
	// アプリのパッケージ名
	private static String packageName;
	// In-app Billing version 3 のサービス
	private static IInAppBillingService service;
	// サービスに接続するためのクラス
	private static ServiceConnection serviceConn;
	/**
	 * Name of the Unity GameObject that receives CallStart, CallCancel, CallPurchased and
	 * CallError; set it through setTargetObjectName before a purchase starts.
	 */
	private static String unityGameObjectName;
	// 購入情報から値を保持して次の処理での利用に備える
	private static HashMap<String,String> requestProductList = new HashMap<String,String>();
	/**
	 * Last request code issued; every flow shares it and it only increases.
	 */
	private static int requestCode = REQUEST_CODE;
	
	/** 課金サービスに接続 */
	public static void bind() {
		// bind reads Unity's current activity, so it must run after Unity has set one.
		Activity activity = UnityPlayer.currentActivity;
		packageName = activity.getPackageName();
		serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.i("quavonexUtil","Payment: onServiceDisconnected");
				// Clearing service makes later calls return early with a "not connected" log until
				// the connection returns.
				service = null;
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder ibinder) {
				Log.i("quavonexUtil","Payment: onServiceConnected");
				// Binding is asynchronous: service stays null, and start and the helpers do
				// nothing, until this callback runs.
				service = IInAppBillingService.Stub.asInterface(ibinder);
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Limiting the intent to the Play Store package makes bindService reach only that app's
		// billing service.
		serviceIntent.setPackage("com.android.vending");
		// サービスに接続する
        activity.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE);
	}
	
	/** 切断処理 */
	public static void unbind(){
		// Nothing happens if bind never ran; after unbinding, serviceConn and service keep their
		// values.
		if(serviceConn != null){
			UnityPlayer.currentActivity.unbindService(serviceConn);
		}
	}
	
	/**
	 * 課金処理を経由してこの処理に到達。
	 * 部分的にUnity側に処理を戻す。
	 */
	public static void onActivityResult(int requestCode, int resultCode, final Intent data){
		Log.i("quavonexUtil","onActivityResult(); requestCode=" + requestCode + " resultCode=" + resultCode);
		// リクエストした際に該当コードをキーに保持しておいた値を取得
		final String dataJson = getRequestInfo(requestCode);
		if(dataJson == null){
			Log.i("quavonexUtil","onActivityResult(); not exist resultCode data");
		}else{
			try {
				JSONObject jo = new JSONObject(dataJson);
				String productId = jo.getString("productId");
				int response = data.getIntExtra("RESPONSE_CODE", -1);
				final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				final String purchaseSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				// Cancel is checked before the receipt extras. Unity then gets
				// "productId,response,null"; for example, product "gem100" with response 1 gives
				// "gem100,1,null".
				if(resultCode == Activity.RESULT_CANCELED){
					// キャンセルされたらコールバックを呼ぶ
					Log.i("quavonexUtil","Payment user canceled");
					UnityPlayer.UnitySendMessage(unityGameObjectName, "CallCancel", productId + ","+ response + ",null");
					return;
				}
				if(purchaseData == null || purchaseSignature == null){
					Log.i("quavonexUtil","Payment no INAPP_PURCHASE_DATA or INAPP_DATA_SIGNATURE");
					UnityPlayer.UnitySendMessage(unityGameObjectName, "CallError", "no INAPP_PURCHASE_DATA or INAPP_DATA_SIGNATURE");
					return;
				}
				if(resultCode != Activity.RESULT_OK){
					Log.i("quavonexUtil","Payment error resultCode=" + resultCode);
					UnityPlayer.UnitySendMessage(unityGameObjectName, "CallError", "error resultCode=" + resultCode);
					return;
				}
				// postServerを別スレッドで呼ぶ
				Thread purchaseServerThread = new Thread(new Runnable() {
					public void run() {
						postServer(requestCode, data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
					}
				});
				purchaseServerThread.start();
				return;
			} catch (Exception e) {
				// A bad stored entry, or any other exception here, ends with only this log and no
				// Unity callback.
				Log.i("quavonexUtil","onActivityResult(); resultCode data json error");
			}
		}
	}
	
	/**
	 * onActivityResult() にて返すコールバック元のコンポーネント名を指定。
	 */
	public static void setTargetObjectName(String objectName){
		unityGameObjectName = objectName;
	}
	
	/**
	 * 購入処理開始
	 */
	public static void start(String material_id) {
		if(service == null){
			Log.i("quavonexUtil","Payment service not connected");
			return;
		}
		try {
			Activity activity = UnityPlayer.currentActivity;
			// The last argument is the developer payload, set to ViewerId.get().
			Bundle buyIntentBundle = service.getBuyIntent(
					VERSION,
					packageName,
					material_id,
					"inapp",
					ViewerId.get()
				);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// 0 means OK. 7 means the item is already owned, so the pending purchase is replayed
			// through restoreProducts instead. 3 means billing is unavailable for the account. Any
			// other code is only logged.
			if(pendingIntent == null || response != 0){
				if(response == 7){
					// 購入済みで未消費のアイテムが残っている場合は残りの処理を行う
					Dialog.showDialog(null, "お知らせ", "このアイテムを既に購入済みですが\n処理が未完了になっています。\n\nこれから残りの処理を行います。");
					restoreProducts();
					return;
				}else if (response == 3){
					Dialog.showDialog(null, "購入エラー", "アプリ内課金が有効ではありません。\nplayストアのアカウントをご確認ください。");
				}
				Log.i("quavonexUtil","Payment: Cannot start, probably there's no Google Play account or item " + material_id + " has been bought but not been consumed >> response:" + response);
				return;
			}
			Log.i("quavonexUtil","Payment starts");
			// A code is issued only after the buy intent succeeds, so a failed attempt leaves no
			// map entry; the entry holds just the productId until postServer adds the receipt.
			int newRequestCode = getNewRequestCode(material_id);
			if(newRequestCode <= 0){
				// リクエストコードの発行に失敗した場合は何もしない
				return;
			}
			// 課金処理を開始
			UnityPlayer.UnitySendMessage(unityGameObjectName, "CallStart", material_id);
			// The request code travels with the store activity so that onActivityResult can map
			// the result back to the product; the three zeros are the flag and mask arguments.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
						newRequestCode,
						new Intent(),
						0,
						0,
						0
					);
		} catch (Exception e) {
			Log.e("quavonexUtil","Payment error", e);
		}
	}
	
	/**
	 * 購入処理の完了（コンシューム）を別スレッドで行う。
	 */
	public static void finishRequest(final int requestCode){
		// requestCode must be the one sent to Unity in CallPurchased, whose map entry postServer
		// filled with the purchase token.
		Log.i("quavonexUtil","finishRequest() Payment :" + requestCode);
		Thread purchaseServerThread = new Thread(new Runnable() {
			public void run() {
				boolean ret = finishRequestProc(requestCode);
				Log.i("quavonexUtil","finishRequest() Payment ret:" + ret);
			}
		});
		purchaseServerThread.start();
	}
	
	/**
	 * 購入済みアイテムの復元処理を別スレッドで行う。
	 */
	public static void restoreProducts(){
		Thread purchaseServerThread = new Thread(new Runnable() {
			public void run() {
				// Runs on its own thread because restoreProductsProc makes a blocking billing call
				// and then processes each owned item.
				String ret = restoreProductsProc();
				Log.i("quavonexUtil","restoreProducts() Payment ret:" + ret);
			}
		});
		purchaseServerThread.start();
	}
	
	/**
	 * 全ての購入済みアイテムをコンシューム
	 */
	public static void allConsume(){
		Thread allConsumeThread = new Thread(new Runnable() {
			public void run() {
				String ret = allConsumeProc();
				Log.i("quavonexUtil","allConsume() Payment ret:" + ret);
			}
		});
		allConsumeThread.start();
	}
	
	/**
	 * restore処理のリストを取得する。
	 */
	public static String getRestoreProducts(){
		// Unlike restoreProducts, this runs on the caller's thread and sends nothing to Unity. It
		// returns the owned product IDs joined by commas, so owning "a" and "b" gives "a,b". It
		// returns "" when disconnected, on a nonzero response or on error.
		if(service == null){
			Log.i("quavonexUtil","getRestoreProducts() Payment service not connected");
			return "";
		}
		try{
			Bundle ownedItems = service.getPurchases(VERSION, packageName, "inapp", null);
		    int response = ownedItems.getInt("RESPONSE_CODE");
		    if(response != 0){
		    	return "";
		    }
		    String restoreProducts = "";
		    ArrayList<String> datas = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		    ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		    String splitText = "";
		    for(int i=0; i<datas.size(); i++){
		    	String receipt = datas.get(i);
		    	JSONObject jo = new JSONObject(receipt);
		    	String productId = jo.getString("productId");
				// Each listed item also gets a request-code entry that holds only its productId;
				// an item whose code could not be issued is left out of the string.
				int newRequestCode = getNewRequestCode(productId);
				if(newRequestCode <= 0){
					continue;
				}
		    	restoreProducts += splitText + productId;
		    	splitText = ",";
		    }
		    return restoreProducts;
		} catch (Exception e) {
			Log.e("quavonexUtil","getRestoreProducts() Payment error", e);
		}
		return "";
	}
	
	/**
	 * 指定した商品をコンシュームする。
	 */
	public static void consumeProc(String consumeProductId){
		if(service == null){
			Log.i("quavonexUtil","consumeProv() Payment service not connected");
		}
		try {
			Bundle ownedItems = service.getPurchases(VERSION, packageName, "inapp", null);
		    int response = ownedItems.getInt("RESPONSE_CODE");
		    if (response == 0) {
		        ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		        for(int i=0; i<ownedSkus.size(); i++){
		        	String receipt = ownedSkus.get(i);
		        	JSONObject jo = new JSONObject(receipt);
		        	String productId = jo.getString("productId");
		        	String purchaseToken = jo.getString("purchaseToken");
		        	// Every owned purchase of the given product is consumed, not only the first
		        	// match.
		        	if(consumeProductId.equals(productId) == false){
		        		// 対象外のコンシュームは処理しない
		        		continue;
		        	}
		        	int consumeRet = service.consumePurchase(VERSION, packageName, purchaseToken);
		    		// The code issued here is removed at once, so the map ends as it was and only
		    		// the counter advances; entries from earlier requests for this product stay.
		    		int newRequestCode = getNewRequestCode(productId);
					requestProductList.remove("" + newRequestCode);
		    		// A failed consume is only logged, and the loop moves on to the next item.
		    		if(consumeRet != 0){
			    		Log.i("quavonexUtil","consumeProc() Payment : consume failed");
			    	}
		        }
		    }
		} catch (Exception e) {
			Log.e("quavonexUtil","consumeProc() Payment error", e);
		}
	}
		
	/**
	 * 購入済みアイテムごとにpostServerを呼び、Unity側に通知する。
	 */
	private static String restoreProductsProc(){
		if(service == null){
			Log.i("quavonexUtil","restoreProductsProc() Payment service not connected");
			return "";
		}
		try{
			Bundle ownedItems = service.getPurchases(VERSION, packageName, "inapp", null);
		    int response = ownedItems.getInt("RESPONSE_CODE");
		    if(response != 0){
		    	return "";
		    }
		    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		    ArrayList<String> signatureDataList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		    String restoreProducts = "";
		    // The result starts as "count:N", where N is the number of owned items, and gains
		    // ",productId" for each item passed to postServer; two items give "count:2,a,b".
		    restoreProducts = "count:" + purchaseDataList.size();
			for(int i=0; i<purchaseDataList.size(); i++){
		    	String purchaseData = purchaseDataList.get(i);
		    	// The purchase and signature lists are read side by side by index.
		    	String signature = signatureDataList.get(i);
		    	JSONObject jo = new JSONObject(purchaseData);
		    	String productId = jo.getString("productId");
				int newRequestCode = getNewRequestCode(productId);
				if(newRequestCode <= 0){
					// リクエストコードの発行に失敗
					continue;
				}
				// Unity側に購入情報を通知する。
		    	postServer(newRequestCode, purchaseData, signature);
		    	restoreProducts += ",";
		    	restoreProducts += productId;
		    }
		    return restoreProducts;
		} catch (Exception e) {
			Log.e("quavonexUtil","restoreProductsProc() Payment error", e);
		}
		return "";
	}
	
	/**
	 * 全ての購入済みアイテムをコンシュームする。
	 */
	private static String allConsumeProc(){
		if(service == null){
			Log.i("quavonexUtil","allConsume() Payment service not connected");
			return "";
		}
		try {
			Bundle ownedItems = service.getPurchases(VERSION, packageName, "inapp", null);
		    int response = ownedItems.getInt("RESPONSE_CODE");
		    if(response != 0 ){
		    	return "";
		    }
		    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		    // As in restore, the result is "count:N" plus ",productId" for each successful
		    // consume; failures are logged and left out, and requestProductList is not touched.
		    String allConsume = "count:" + purchaseDataList.size();
		    for(int i=0; i<purchaseDataList.size(); i++){
		    	String receipt = purchaseDataList.get(i);
		    	JSONObject jo = new JSONObject(receipt);
		    	String productId = jo.getString("productId");
		    	String purchaseToken = jo.getString("purchaseToken");
		    	int consumeRet = service.consumePurchase(VERSION, packageName, purchaseToken);
		    	if(consumeRet != 0){
		    		Log.i("quavonexUtil","allConsume() Payment: consume failed");
		    	}else{
			    	allConsume += "," + productId;
		    	}
		    }
		    return allConsume;
		} catch (Exception e) {
			Log.e("quavonexUtil","allConsume() Payment error", e);
		}
		return "";
	}
	
	/** 購入処理用のリクエスト発行 */
	private static int getNewRequestCode(String materialId){
		// Increments first, so each code is new for the life of the process; 0 is returned only
		// when building the JSON fails, and callers treat that as "skip".
		requestCode++;
		try{
			JSONObject jo = new JSONObject();
			jo.put("productId", materialId);
			setRequestInfo(requestCode, jo.toString());
			return requestCode;
		} catch (Exception e) {
			Log.e("quavonexUtil","getNewRequestCode() error", e);
		}
		return 0;
	}
	
	/**
	 * 購入処理を完了させる（コンシュームしてリクエスト情報を削除する）。
	 */
	private static boolean finishRequestProc(int reqCode){
		if(service == null){
			Log.i("quavonexUtil","finishRequestProc() Payment service not connected");
			return false;
		}
		final String dataJson = getRequestInfo(reqCode);
		if(dataJson == null){
			Log.i("quavonexUtil","finishRequest() no requestInfo:" + reqCode);
		}else{
			try {
				JSONObject jo = new JSONObject(dataJson);
				// Needs the entry written by postServer; an entry holding only productId has no
				// purchaseToken, so getString throws and false is returned.
				String purchaseToken = jo.getString("purchaseToken");
		    	int consumeRet = service.consumePurchase(VERSION, packageName, purchaseToken);
		    	if(consumeRet != 0){
		    		Log.i("quavonexUtil","finishRequest() Payment: consume failed");
		    		return false;
		    	}
		    	// The entry is removed only after a successful consume, so a failed finishRequest
		    	// can be retried with the same code.
		    	requestProductList.remove("" + reqCode);
		    	// 成功！
		    	return true;
			} catch (Exception e) {
				Log.e("quavonexUtil","finishRequest() error", e);
			}
		}
		return false;
	}
	
	/**
	 * 情報番号を基にメッセージを決定。
	 */
	public static void showPaymentResult(int info_no){
		// Zero or negative means there is nothing to show; 6 and numbers above 8 match no case and
		// also show nothing.
		if(info_no <= 0){
			return;
		}
		String titleStr = null;
		String midStr = null;
		switch(info_no){
		case 1:
			titleStr = "購入完了";
			midStr = "ご購入ありがとうございました。";
			break;
		case 2:
			titleStr = "購入キャンセル";
			midStr = "またの機会をお待ちしています。";
			break;
		case 3:
			titleStr = "購入エラー";
			midStr = "電波の良いところで再度お試しください。";
			break;
		case 4:
			titleStr = "購入エラー";
			midStr = "購入情報が正しくありません。";
			break;
		case 5:
			titleStr = "購入エラー";
			midStr = "アイテム付与に失敗しました。ヘルプより問い合わせください。";
			break;
		case 7:
			titleStr = "購入エラー";
			midStr = "アイテムはすでに正しく購入済みです。";
			break;
		case 8:
			titleStr = "購入エラー";
			midStr = "すでにキャンセル済みです";
			break;
		}
		if(titleStr != null){
			Dialog.showDialog("", titleStr, midStr);
		}
	}
	
	/** 引数コードの解析結果をセット */
	private static void setRequestInfo(int reqCode, String value){
		// Keys are the codes as decimal strings, so 1003 is stored under "1003"; a later put for
		// the same code replaces the earlier JSON.
		requestProductList.put("" + reqCode, value);
	}
	/** 引数コードの解析結果を取得 */
	private static String getRequestInfo(int reqCode){
		String key = "" + reqCode;
		if(requestProductList.containsKey(key) == false){
			Log.i("quavonexUtil","getRequestInfo() no requestInfo:" + reqCode);
			return null;
		}
		return requestProductList.get(key);
	}
	
	/**
	 * 購入情報をUnity側に通知する。
	 */
	private static void postServer(int reqCode, String purchase_data, String purchase_signature){
		// Returns before parsing, so a disconnected service sends no callback to Unity at all.
		if(service == null){
			Log.i("quavonexUtil","Payment service not connected");
			return;
		}
		// ユニティに通知する。
		try{
			Log.i("quavonexUtil","postServer() requestCode:" + reqCode);
			JSONObject jo = new JSONObject(purchase_data);
			String orderId = jo.getString("orderId");
			String productId = jo.getString("productId");
			
			// With no signature, nothing is stored or sent to Unity.
			if(purchase_signature != null) {
				JSONObject googleSend = new JSONObject();
				// The signature is added to the receipt object itself, so the stored entry keeps
				// the receipt fields and the signature, including the purchaseToken that
				// finishRequestProc reads.
				jo.put("signature", purchase_signature);
				
				googleSend.put("signature", purchase_signature);
				// finishRequestProcで購入トークンを参照するため保存
				setRequestInfo(reqCode, jo.toString());
				googleSend.put("purchaseData", purchase_data);
				googleSend.put("requestCode", reqCode);
				// Base64 output contains no commas, so the payload cannot split the
				// comma-separated message; DEFAULT mode may insert line breaks.
				String postParam = Base64.encodeToString(googleSend.toString().getBytes(), Base64.DEFAULT);

				// Unity側に購入完了を通知
				String sendInfo = productId + "," + postParam + "," + orderId + "," + reqCode;
				// Unity receives "productId,payload,orderId,requestCode", and that last field is
				// the code finishRequest expects.
				UnityPlayer.UnitySendMessage(unityGameObjectName, "CallPurchased", sendInfo);
			}
		}catch(Exception e){
			Log.e("quavonexUtil","postServer() error", e);
			// Any parse error reaches Unity as CallError with the fixed text "postServer error".
			UnityPlayer.UnitySendMessage(unityGameObjectName, "CallError", "postServer error");
		}
	}	
}
