/*
 * Wraps the Play Billing client for one activity. initBilling connects, loads product details for
 * the in-app and subscription SKU lists into one shared list, and replays already owned purchases
 * to the caller's listener. A purchase starts with reqBilling, which decides whether the new
 * product should replace an owned subscription and then launches the flow for the matching entry
 * in that list, so product details must have arrived before any purchase can start. Finished
 * purchases are then consumed or acknowledged with the two reqBillingConsume methods, whose
 * outcome comes back through a BKBillResponseListener. Most methods rely on the client created in
 * initBilling, so initBilling must run first.
 */
package kr.velrovio.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import kr.velrovio.iclooplayer.MainActivity;

public class BKBillTool2
{
	// =============================================================================
	//  Tag.
	public static final String TAG = "BKBillTool2";
	// =============================================================================
	//  public
	public List<SkuDetails> mListSKUDetails = new ArrayList<>();
	
	// =============================================================================
	//  private / protected
	private BillingClient                  mBillingClient   = null;
	/**
	 * Receives both the new purchase results delivered by the library and the owned-purchase lists
	 * this class replays after setup and after a launched flow.
	 */
	private PurchasesUpdatedListener       mUpdateListener  = null;
	/**
	 * Activity handed to launchBillingFlow when a purchase screen is opened.
	 */
	private Activity mContext = null;

	// =============================================================================
	//  method.
	// ----------------------------------------------------------------------------
	//  
	public void closeBilling()
	{
		// The guard lets closeBilling run before initBilling. The field is not cleared afterwards,
		// so a second call ends the same connection again.
		if( mBillingClient != null )
		{
			mBillingClient.endConnection();
		}
	}
	
	// ----------------------------------------------------------------------------
	//  
	public void initBilling( final Activity act, final PurchasesUpdatedListener listener, final List<String> listInApp, final List<String> listInSubs)
	{
		Log.d(TAG, "  initBilling");
		
		mContext = act;
		mUpdateListener = listener;
		
		// The listener set on the builder is the same one used for replays below, so it sees
		// library updates and replays alike.
		mBillingClient = BillingClient.newBuilder(act).setListener(mUpdateListener).enablePendingPurchases().build();
		
		mBillingClient.startConnection(new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(BillingResult billingResult)
			{
				billingResult.getResponseCode();
				// Any other response code does nothing, and onBillingServiceDisconnected is empty,
				// so a failed or lost connection is not retried here.
				if( billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK )
				{
					// The BillingClient is ready. You can query purchases here.
					
					//	SKU 데이터 요청
					synchronized( mBillingClient )
					{
						// Clearing before the queries keeps a repeated successful setup from
						// adding the same products twice.
						mListSKUDetails.clear();
						
						SkuDetailsParams params_inapp = SkuDetailsParams.newBuilder().setSkusList(listInApp).setType(BillingClient.SkuType.INAPP).build();
						// Both detail answers arrive asynchronously, possibly after the
						// owned-purchase replay and the handler message below have already run.
						mBillingClient.querySkuDetailsAsync(params_inapp, new SkuDetailsResponseListener() {
							@Override
							public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
								// Process the result.
								
								try
								{
									Log.d(TAG, Integer.toString(billingResult.getResponseCode()));
									// A null skuDetailsList makes addAll throw; the catch only
									// logs it, so that product type adds no entries.
									if( mListSKUDetails != null )	mListSKUDetails.addAll(skuDetailsList);
								}
								catch (Exception e)
								{
									Log.d(TAG, "  > EXCEPTION onSkuDetailsResponse ");
								}
							}
						});
						
						SkuDetailsParams params_subs = SkuDetailsParams.newBuilder().setSkusList(listInSubs).setType(BillingClient.SkuType.SUBS).build();
						mBillingClient.querySkuDetailsAsync(params_subs, new SkuDetailsResponseListener() {
							@Override
							public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
								// Process the result.
								
								try
								{
									Log.d(TAG, Integer.toString(billingResult.getResponseCode()));
									if( mListSKUDetails != null )	mListSKUDetails.addAll(skuDetailsList);
								}
								catch (Exception e)
								{
									Log.d(TAG, "  > EXCEPTION onSkuDetailsResponse ");
								}
							}
						});
					}
					
					// Owned in-app purchases, then owned subscriptions, are passed to the listener
					// as if they were new updates, so the listener must tolerate purchases it has
					// already handled.
					Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
					if( purchasesResult.getPurchasesList() != null && mUpdateListener != null )
					{
						// report already owned purchases
						mUpdateListener.onPurchasesUpdated(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList());
					}
					
					purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
					if( purchasesResult.getPurchasesList() != null && mUpdateListener != null )
					{
						// report already owned subscriptions
						mUpdateListener.onPurchasesUpdated(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList());
					}
					
					if( MainActivity.g_main != null && MainActivity.g_main.mHandler != null )
					{
						// Sent only when both the main activity and its handler exist, and only
						// after a successful setup.
						MainActivity.g_main.mHandler.sendEmptyMessage(100);
					}
				}
			}
			
			@Override
			public void onBillingServiceDisconnected()
			{
			}
		});
	}
	
	/**
	 * Returns the first owned subscription purchase that holds any of the four known subscription
	 * SKUs. It returns null when none matches or when the purchase list is null.
	 */
	public Purchase getOldSubscibe()
	{
		Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
		if( purchasesResult.getPurchasesList() != null )
		{
			for(Purchase subitem : purchasesResult.getPurchasesList() )
			{
				for( String sku : subitem.getSkus() )
				{
					if (sku.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH) ||
							sku.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR) ||
							sku.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) ||
							sku.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR))
					{
						return subitem;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * True only when state is itself one of the four subscription SKUs and an owned subscription
	 * holds one of them. For example, state PRO_YEAR with MANIA_MONTH owned gives true, while any
	 * other state gives false without looking at the purchases.
	 */
	public boolean isSubscibeChange( String state )
	{
		Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
		
		if( state.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH) ||
				state.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR) ||
				state.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) ||
				state.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR)
		)
		{
			if( purchasesResult.getPurchasesList() != null )
			{
				for(Purchase subitem : purchasesResult.getPurchasesList() )
				{
					for( String sku : subitem.getSkus() )
					{
						if (sku.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH) ||
								sku.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR) ||
								sku.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) ||
								sku.equals(BKBillingActivity.ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR))
						{
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
	
	public int reqBilling(String skuType, String state)
	{
		Log.d(TAG, " check reqBilling :" + skuType + ", :" + state);
		
		// && binds tighter than ||, so this reads as (SUBS and change) or (INAPP and lifetime and
		// change). The replacement path calls getOldSubscibe, which queries subscriptions a second
		// time.
		if (skuType.equals(BillingClient.SkuType.SUBS) && isSubscibeChange(state) || ( skuType.equals(BillingClient.SkuType.INAPP) && state.equals(BKBillingActivity.ITEM_PURPOSE_BUY_LIFETIME) && isSubscibeChange(state) ) )
		{
			//	replace the existing subscription
			return reqBilling_auto(skuType, state, getOldSubscibe());
		}
		else
		{
			return reqBilling_auto(skuType, state, null);
		}
	}
	
	/**
	 * res starts at -1 and stays there when no loaded SkuDetails matches state, for example before
	 * the detail queries have answered, or when an exception occurs before the launch result is
	 * read.
	 */
	public int reqBilling_auto(String skuType, String state, final Purchase oldpu)
	{
		int res = -1;
		try
		{
			for( SkuDetails skuDetails : mListSKUDetails )
			{
				Log.d(TAG, " check reqBilling_auto :" + state + ",  SkuDetails:" + skuDetails.getSku());
				if( skuDetails.getSku().equals(state) )
				{
					Log.d(TAG, "reqBilling_auto1 :" + state);
					
					BillingFlowParams flowParams;
					// With an old purchase, its token goes into the subscription update parameters
					// so that the new product replaces it.
					if( oldpu != null )
					{
						Log.d(TAG, "reqBilling_auto2  up/down grade   sku:" + state + ", oldsku:" + oldpu.getSkus());
						
						BillingFlowParams.SubscriptionUpdateParams params = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
								.setOldSkuPurchaseToken(oldpu.getPurchaseToken())
								.setReplaceSkusProrationMode(5)
								.build();
						
						flowParams = BillingFlowParams.newBuilder()
								.setSkuDetails(skuDetails)
								.setSubscriptionUpdateParams(params)
								.build();
					}
					else
					{
						Log.d(TAG, "reqBilling_auto2  sku:" + state);
						flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
					}
					
					BillingResult result = mBillingClient.launchBillingFlow(mContext, flowParams);
					
					res = result.getResponseCode();
					
					Log.d(TAG, "reqBilling_auto3 :" + state + ",  res:" + res);
					
					// OK here means only that the flow was launched. The real purchase outcome
					// still reaches the listener through the client, and the owned purchases of
					// the requested type are also replayed at this point.
					if( res == BillingClient.BillingResponseCode.OK )	//	이전 상태 갱신
					{
						//	복원
						Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(skuType);
						
						if( mUpdateListener != null )
						{
							mUpdateListener.onPurchasesUpdated(purchasesResult.getBillingResult(), purchasesResult.getPurchasesList());
						}
					}
					
					Log.d(TAG, "reqBilling_auto4 :" + state);
					
					// Only the first matching entry is used, so later duplicates in the list are
					// ignored.
					break;
				}
			}
		}
		catch (Exception e)
		{
		
		}
		
		return res;
	}
	
	/**
	 * Consumes the purchase by its token and always returns 0; the outcome arrives only through
	 * mListener, together with the original purchase object. Exceptions are swallowed, including
	 * the one thrown when synchronizing on a client that initBilling never created.
	 */
	public int reqBillingConsume_1(final Purchase mPurchase, final BKBillResponseListener mListener)
	{
		try
		{
			synchronized( mBillingClient )
			{
				Log.d(TAG,
						"reqBillingConsume_1(consumeAsync) :" + mPurchase.getSkus() + ", state:" + mPurchase.getPurchaseState());
				
				ConsumeParams consumeParams =
						ConsumeParams.newBuilder()
								.setPurchaseToken(mPurchase.getPurchaseToken())
								.build();
				
				mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener()
				{
					@Override
					public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
					{
						if( mListener != null )
						{
							mListener.onResponse(billingResult, mPurchase);
						}
					}
				});
			}
		}
		catch (Exception e)
		{
		}
		
		return 0;
	}
	
	public int reqBillingConsume_2(final Purchase mPurchase, final BKBillResponseListener mListener)
	{
		try
		{
			synchronized( mBillingClient )
			{
				Log.d(TAG, "reqBillingConsume_2(acknowledgePurchase) :" + mPurchase.getSkus() + ", state:" + mPurchase.getPurchaseState() + ", isAcknowledged:" + mPurchase.isAcknowledged() );
				// Purchases that are already acknowledged skip the library call entirely.
				if( !mPurchase.isAcknowledged() )
				{
					AcknowledgePurchaseParams acknowledgePurchaseParams =
							AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(mPurchase.getPurchaseToken())
									.build();
					
					mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener()
					{
						@Override
						public void onAcknowledgePurchaseResponse(BillingResult billingResult)
						{
							if( mListener != null )
							{
								mListener.onResponse(billingResult, mPurchase);
							}
						}
					});
				}
				else
				{
					// already acknowledged: report without a billing result
					if( mListener != null )
					{
						// Listeners must check for a null result before reading it, because this
						// branch passes none.
						mListener.onResponse(null, mPurchase);
					}
				}
			}
		}
		catch (Exception e)
		{
		
		}
		
		return 0;
	}
	
	// =============================================================================
	//  callback
	static class BKBillResponseListener
	{
		/**
		 * Does nothing by default; callers subclass and override it to receive consume and
		 * acknowledge outcomes.
		 */
		public void onResponse( final BillingResult result, final Purchase purchase )
		{
		}
	}
}
