/*
 * Wraps a Play Billing client for in-app items and subscriptions. initBilling connects the client,
 * and when setup succeeds, checkBilling loads product details on a background thread into
 * mListSKUDetails, using the SKU lists set beforehand. reqBilling decides whether an existing
 * subscription purchase is handed on, then calls reqBilling_auto, which launches the billing flow
 * only for a SKU found in the loaded details. The consume and acknowledge methods finish bought
 * items. Several methods synchronize and wait on mBillingClient itself to turn async callbacks
 * into blocking steps.
 */
package kr.velrovio.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import kr.velrovio.iclooplayer.MainActivity;

public class BKBillTools {
	
	public static final String TAG = BKBillTools.class.getSimpleName();

	/**
	 * Activity given to the client builder and to launchBillingFlow; it is set by initBilling and
	 * is null before that.
	 */
	private Activity mContext = null;
	private BillingClient mBillingClient=null;
	/**
	 * initBilling registers this listener on the client, so it receives the purchase updates.
	 */
	PurchasesUpdatedListener mPurchaseListenerCustom = null;				
	PurchaseHistoryResponseListener mPurchaseListenerCustom2 = null;				
	
	/**
	 * SKU ids read by checkBilling_async to build its two queries, so they must be filled through
	 * the setters before it runs.
	 */
	List<String> mListSKU_Inapp = new ArrayList<>();
	 List<String> mListSKU_Subs = new ArrayList<>();
	 /**
	  * Details from both queries, appended by the response callbacks. reqBilling_auto searches
	  * this list by SKU id, so it stays empty until checkBilling has had replies.
	  */
	 List<SkuDetails> mListSKUDetails = new ArrayList<>();
	
	 /**
	  * Replaces the list rather than appending: calling setSkuList_inapp(new String[]{"a","b"})
	  * after an earlier call leaves exactly a and b. A null array throws in the loop.
	  */
	 public void setSkuList_inapp(String[] lst){
		 mListSKU_Inapp.clear();
		 for(String s : lst)mListSKU_Inapp.add(s);
	 }
	 public void setSkuList_subs(String[] lst){
		 mListSKU_Subs.clear();
		 for(String s : lst)mListSKU_Subs.add(s);
	 }

	/**
	 * Ends the connection but keeps the reference, so later calls still reach the closed client. A
	 * call before initBilling does nothing.
	 */
	public void closeBilling(){
		if(mBillingClient!=null)mBillingClient.endConnection();
	}
	
	/**
	 * Must run before the other methods that use mBillingClient, since they dereference it without
	 * a null check. Pending purchases are enabled on the builder.
	 */
	public void initBilling(Activity act,PurchasesUpdatedListener listener,PurchaseHistoryResponseListener listener2){
		Log.d(TAG, "  initBilling");
		mContext = act;
		mPurchaseListenerCustom = listener;
		mPurchaseListenerCustom2 = listener2;
		mBillingClient = BillingClient.newBuilder(mContext).setListener(mPurchaseListenerCustom).enablePendingPurchases().build();
		mBillingClient.startConnection(new BillingClientStateListener() {
			
			@Override
			public void onBillingSetupFinished(BillingResult arg0) {
				arg0.getResponseCode();
				// Details are loaded only when setup reports OK; any other response code leaves
				// mListSKUDetails empty.
				if(arg0.getResponseCode() == BillingClient.BillingResponseCode.OK)
					checkBilling();
			}
			
			@Override
			public void onBillingServiceDisconnected() {
				
			}
		});
	}
	 
	 /**
	  * checkBilling_async blocks in wait() until the in-app reply arrives, so it runs on a new
	  * thread instead of the caller's. An interrupt during that wait is printed and ends the
	  * thread.
	  */
	 public void checkBilling(){
		 
		 new Thread(){
			 public void run() {
				 try {
					checkBilling_async();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		 }.start();
	 }
	 
	 /**
	  * Loads the in-app details first and waits for them. It then starts the subscription query
	  * and returns without waiting for that reply, which the callback appends to mListSKUDetails
	  * later.
	  */
	 public void checkBilling_async() throws InterruptedException{
			 mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
			 mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
		 // The async query is started while this thread holds the client's monitor. The callback's
		 // synchronized notify therefore cannot run until wait() below releases the monitor, so
		 // the notify cannot come before the wait.
		 synchronized (mBillingClient) {
			 // Clearing here drops details from an earlier run, so calling checkBilling again does
			 // not duplicate entries.
			 mListSKUDetails.clear();
			 SkuDetailsParams params	 = SkuDetailsParams.newBuilder().setSkusList(mListSKU_Inapp).setType(BillingClient.SkuType.INAPP).build();
		     
		     // wait until the in-app details have arrived before querying subscriptions
		     mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
				
				@Override
				public void onSkuDetailsResponse(BillingResult arg0, java.util.List<SkuDetails> arg1) {
					
					try{
						Log.d(TAG, Integer.toString(arg0.getResponseCode()));
						// If the reply's list is null, addAll throws. The catch logs it, so the
						// notify below still runs and the waiting thread is released.
						if(mListSKUDetails!=null)mListSKUDetails.addAll(arg1);
					}catch(Exception e){
						Log.d(TAG, "  > EXCEPTION onSkuDetailsResponse ");
					}
					synchronized (mBillingClient) {
						mBillingClient.notify();
					}
				}
			});
		     mBillingClient.wait();
		}

	    
	     SkuDetailsParams params2 = SkuDetailsParams.newBuilder().setSkusList(mListSKU_Subs).setType(BillingClient.SkuType.SUBS).build();
	    
		     mBillingClient.querySkuDetailsAsync(params2, new SkuDetailsResponseListener() {
				
				@Override
				public void onSkuDetailsResponse(BillingResult arg0, java.util.List<SkuDetails> arg1) {
					
					try{
						Log.d(TAG, Integer.toString(arg0.getResponseCode()));
					// Appended from the callback without taking the monitor, after the in-app
					// entries.
					if(mListSKUDetails!=null)mListSKUDetails.addAll(arg1);
					}catch(Exception e){
						Log.d(TAG, "  > EXCEPTION onSkuDetailsResponse ");
					}
				}
			});
		     

		 // Message 100 is sent once the in-app details are stored and the subscription query has
		 // started. It is skipped when the activity or its handler is null.
		 if(MainActivity.g_main!=null && MainActivity.g_main.mHandler!=null)MainActivity.g_main.mHandler.sendEmptyMessage(100);
	 }
	 
	 /**
	  * Returns the first SUBS purchase whose SKUs include any of the four subscription ids,
	  * stopping at the first match. Returns null when nothing matches or the purchase list is
	  * null.
	  */
	 public Purchase getOldSubscibe()
	 {
		 	Purchase.PurchasesResult purchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
		 	Purchase lastPurchase =null;
			
			List<Purchase> purchaseList = null;
			
			{
				
				if(purchases.getPurchasesList()!=null){
					purchaseList = purchases.getPurchasesList();
				
				{
					for(Purchase p : purchaseList)
					{
						for(String pos : p.getSkus())
						{
							if(pos.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH) || pos.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR) || pos.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) || pos.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR) )
							{
								lastPurchase=p;
								break;
							}
						}
						// The inner break leaves only the SKU loop, so this check is what ends the
						// purchase loop too.
						if(lastPurchase!=null)break;
					}	
					
				}
				}
			}
			return lastPurchase;
	 }
	 
	 /**
	  * True only when itemPurpose is one of the four subscription ids and some current SUBS
	  * purchase holds one of those ids. The held id need not equal itemPurpose: with itemPurpose
	  * as the pro-year id and a mania-month purchase present, the result is true.
	  */
	 public boolean isSubscibeChange(String itemPurpose)
	 {
		 Purchase.PurchasesResult purchases = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
	 	Purchase lastPurchase =null;
		
		List<Purchase> purchaseList = null;
		{
			
			if(itemPurpose.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH) || itemPurpose.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR) || itemPurpose.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) || itemPurpose.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR) 
					)
			{
				if(purchases.getPurchasesList()!=null){
					purchaseList = purchases.getPurchasesList();

				
				{
					for(Purchase p : purchaseList)
					{
						for(String pos : p.getSkus())
						{
							if(pos.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH) || pos.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR) || pos.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) || pos.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR) )
							{
								lastPurchase=p;
								break;
							}
						}
						
						if(lastPurchase!=null)break;
		
					}
				}
				}
				else{
					// A null purchase list gives false, the same result as no match.
					return false;
				}
			}
		}
		
		 return (lastPurchase!=null);
	 }
	
	/**
	 * Passes the purchase from getOldSubscibe to reqBilling_auto when isSubscibeChange holds for
	 * the item and the item is either a subscription or the lifetime in-app item. Otherwise it
	 * passes null. Returns reqBilling_auto's result unchanged.
	 */
	public int reqBilling(String itemtype, String itemPurpose){
		Log.d(TAG, " check reqBilling :"+itemtype +", :"+itemPurpose);

		if((itemtype.equals("subs")&&isSubscibeChange(itemPurpose)) || ((itemtype.equals("inapp")&& itemPurpose.equals(BKBillingActivity.ITEM_PURPOSE_BUY_LIFETIME) && isSubscibeChange(itemPurpose)) ))
			return reqBilling_auto(itemtype,itemPurpose,getOldSubscibe());
		
		return reqBilling_auto(itemtype,itemPurpose,null);
	}
	
	/**
	 * Launches the billing flow for the first entry in mListSKUDetails whose SKU equals
	 * itemPurpose and returns that response code. Returns -1 when no detail matches, as happens
	 * before checkBilling has loaded the list, or when any exception is thrown, since the catch
	 * discards it.
	 */
	public int reqBilling_auto(String itemtype, String itemPurpose, Purchase old ){
		int res=-1;
		
		try{
			for(SkuDetails sk : mListSKUDetails){

				Log.d(TAG, " check reqBilling_auto :"+itemPurpose +",  SkuDetails:"+sk.getSku());
				if(sk.getSku().equals(itemPurpose)){
					Log.d(TAG, "reqBilling_auto1 :"+itemPurpose);
					 
					BillingResult result = mBillingClient.launchBillingFlow(mContext, null);
					res=result.getResponseCode();
					
					Log.d(TAG, "reqBilling_auto3 :"+itemPurpose+",  res:"+res);
					Log.d(TAG, "reqBilling_auto4 :"+itemPurpose);
							
					break;
				}
			}					
		}catch(Exception e){
			
		}
		
		return res;
	}
	
	/**
	 * Consumes the purchase by its token and blocks the caller in wait() until the consume
	 * listener notifies, so it must not be called on the thread that runs that listener. After
	 * notifying, the listener sends message 607 to the main activity's handler. Always returns 0,
	 * and exceptions such as a null Item are discarded.
	 */
	public int reqBillingConsume_1(Purchase Item){
		
		try{
		synchronized (mBillingClient) {
			Log.d(TAG, "reqBillingConsume_1(consumeAsync) :"+Item.getSkus()+ ", state:"+Item.getPurchaseState());
			ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(Item.getPurchaseToken()).build();
			mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {

				@Override
				public void onConsumeResponse(BillingResult result, String token) {
					synchronized (mBillingClient) {
						mBillingClient.notify();
					}
					MainActivity.g_main.mHandler.sendEmptyMessage(607);
					Log.d(TAG, "reqBillingConsume_1 consume :"+result.getResponseCode()+", token:"+token);
				}
				
			});			
			mBillingClient.wait();
		}
		}catch(Exception e){
			
		}
		
		return 0;
	}
	
	/**
	 * Skips purchases already marked acknowledged. Unlike reqBillingConsume_1, it does not wait
	 * for the reply, which is only logged. Always returns 0 and discards exceptions.
	 */
	public int reqBillingConsume_2(Purchase Item){
		

		try{
		synchronized (mBillingClient) {
			Log.d(TAG, "reqBillingConsume_2(acknowledgePurchase) :"+Item.getSkus()+ ", state:"+Item.getPurchaseState()+", isAcknowledged:"+Item.isAcknowledged());
			if(Item.isAcknowledged()==false)
			{
				AcknowledgePurchaseParams acknowledgePurchaseParams =
					    AcknowledgePurchaseParams.newBuilder()
				        .setPurchaseToken(Item.getPurchaseToken())
				        .build();
				
				mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
					
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult result) {
						Log.d(TAG, "reqBillingConsume_2 :"+result.getResponseCode());
					}
				});
			}
		}
		}catch(Exception e){
			
		}
		
		return 0;
	}
}
