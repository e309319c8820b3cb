package kr.velrovio.iclooplayer;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKImageList;
import kr.velrovio.tools.BKBigFileAdaptor;
import kr.velrovio.tools.BKDeviceInfo;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKFileObserver;
import kr.velrovio.tools.BKMultipartUtility;
import kr.velrovio.tools.BKProductInfo;
import kr.velrovio.tools.BKTools;
import kr.velrovio.tools.BKURLLinkAdaptor;
import kr.velrovio.tools.BKURLTools;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BKBillingActivity implements View.OnClickListener
{
	
	public static boolean   CHECKED_DEVICE_INFO = false;
	public static BKDeviceInfo mDeviceInfo = null;
	public static BKProductInfo mProductInfo = null;
	
	public static MainActivity g_main;
	public static BKBillingActivity mForgroundActivity = null;
	
	BKFileFinderAdaptor adapter = null;
	BroadcastReceiver scannerStartedReceiver = null;
	BKFileObserver mObserver = null;

	ServiceConnection mServiceConn = null;
	
	public List<sRunProces> mJobList = new ArrayList<>();
	
	public static class sRunProces
	{
		public int type;
		public String strFilename1;
		public String strFilename2;
	}
	
	public long req_perm_delete_key = -1;
	public String req_perm_renameFrom = "";
	public String req_perm_renameTo = "";
	
	public interface BKFileFinderOnItemClickListener
	{
		void onItemClick(BKFileFinderAdaptor mAdapter, int position, BKTools.BKMetaData item);
	}
	
	public interface OnRunPopupListener{
		void onPrepare(View rootView, AlertDialog mPupup);
		void onSelItem(View rootView, AlertDialog mPupup, Object item);
		boolean onComplete(View rootView, AlertDialog mPupup);
	}
	
	public static void runStreamURL(Context mContext, String url, BKURLLinkAdaptor mAdaptor)
	{
		int nURLOpenCount = getPref("streamurl_opencount", 0);
		boolean _bUseReward = false;
		Log.d("MainActivityBilling", "MainActivity   streamreward_freetime:" + (mDeviceInfo != null ? MainActivity.mDeviceInfo.streamreward_freetime : null) + ",  nURLOpenCount:" + nURLOpenCount);
		// A zero or missing streamreward_freetime turns the ad off. A value of 1 asks for one on
		// every open. Otherwise the ad is needed once the next open reaches the value: with 3 and
		// a stored count of 2, 2+1>=3 asks for it. The count is only ever reset to 0 in this
		// class.
		if(mDeviceInfo!=null && MainActivity.mDeviceInfo.streamreward_freetime != null)
		{
			int nReward = MainActivity.mDeviceInfo.streamreward_freetime;
			if(nReward!=0)
			{
				if (nReward == 1 || nURLOpenCount + 1 >= nReward)
					_bUseReward = true;
			}
			// Any listed subscription or purchase overrides the ad rule. It is checked only when
			// device info with a reward setting exists.
			if (isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH) ||
				isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR) ||
				isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH) ||
				isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR) ||
				isPurchaseReg(ITEM_PURPOSE_BUY_LIFETIME) ||
				isPurchaseReg(ITEM_PREG_REMOVE_REWARDADS))
			{
				_bUseReward = false;
			}

		}
		
		// The listener below can only capture an effectively final copy of the flag.
		boolean bUseReward = _bUseReward;
		DialogInterface.OnClickListener mListenerFinish = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if(DialogInterface.BUTTON_POSITIVE==which)
				{
					if(bUseReward) {
						// The progress shown here is cleared when the ad closes or fails to load.
						MainActivity.runRootProgress(mContext,
								mContext.getString(R.string.desc_showreward_waitting), true);
						final RewardedVideoAd mAds = MobileAds.getRewardedVideoAdInstance(mContext);
						// The listener is set before loadAd, so the ad is shown as soon as it has
						// loaded.
						mAds.setRewardedVideoAdListener(new RewardedVideoAdListener()
						{
							boolean bRewarded = false;
							@Override
							public void onRewardedVideoAdLoaded()
							{
								mAds.show();
							}
							
							@Override
							public void onRewardedVideoAdOpened()
							{
								
							}
							
							@Override
							public void onRewardedVideoStarted()
							{
								
							}
							
							@Override
							public void onRewardedVideoAdClosed()
							{
								// The stream opens only if onRewarded set the flag before the ad
								// closed. Otherwise an error message is posted.
								MainActivity.runRootProgress(mContext, null, false);
								if (bRewarded) {
									runStreamURL_getStreamInfo(mContext, url, mAdaptor);
								}
								else {
									g_main.mHandler.sendMessage(
											Message.obtain(g_main.mHandler,
													999, 1,
													0, mContext.getString(R.string.error_urlparse_watchreward)));
								}
							}
							
							@Override
							public void onRewarded(RewardItem rewardItem)
							{
								bRewarded = true;
								setPref("streamurl_opencount", 0);
							}
							
							@Override
							public void onRewardedVideoAdLeftApplication()
							{
								
							}
							
							@Override
							public void onRewardedVideoAdFailedToLoad(int i)
							{
								MainActivity.runRootProgress(mForgroundActivity, null, false);
								// Any load failure code other than 3 reports a connect error. Code
								// 3 counts as rewarded: the count is reset and the stream opens
								// anyway.
								if (i != 3) {
									g_main.mHandler.sendMessage(
											Message.obtain(g_main.mHandler,
													999, 1,
													0, mContext.getString(R.string.error_urlparse_toconnect)));
								}
								else {
									bRewarded = true;
									setPref("streamurl_opencount", 0);
									runStreamURL_getStreamInfo(mContext, url, mAdaptor);
								}
							}
							
							@Override
							public void onRewardedVideoCompleted()
							{
							}
						});
						AdRequest adRequest = (new AdRequest.Builder())
								.build();
						mAds.loadAd(mContext.getString(R.string.admob_streamurl_reward), adRequest);
					}
					else
					{
						runStreamURL_getStreamInfo(mContext, url, mAdaptor);
					}
				}
			}
		};

		if (_bUseReward)
		{
			BKTools.AlertConfirmPopup(mContext,
					mContext.getString(R.string.notice_content_waitting), mListenerFinish);
		}
		else
		{
			// With no ad needed, no dialog is shown and the listener runs at once as if OK were
			// pressed, with a null dialog.
			mListenerFinish.onClick(null, DialogInterface.BUTTON_POSITIVE);
		}
	}
	
	public static void popupMakeNewBigfile(AppCompatActivity act, BKJavaInterface.BKDownloadObj downitem)
	{
		BKFileFinderAdaptor.OnItemClickListener mItemClieckListener = new BKFileFinderAdaptor.OnItemClickListener() {
			@Override
			public boolean onItemClick(Object mAdapter, int position, BKTools.BKMetaData item)
			{
				BKImageList mList = new BKImageList();
				String strBigfile = item.strFilename;
				// A null temp name falls back to the downloaded file's name. The body is appended
				// to the chosen big file and that source file is then deleted.
				if(mList.open(strBigfile, "", true)==0) {
					if(downitem.strTempFilename==null) {
						downitem.strTempFilename = downitem.strNewFilename;
					}
					mList.addBody(downitem.strTempFilename);
					mList.closefiles();

					File file = new File(downitem.strTempFilename);
					if (file.exists()) {
						file.delete();
					}
				}

				BKTools.AlertNoticePopup(act,
						String.format(act.getString(R.string.notice_ghost_added), BKTools.getOnlyFiletitle(item.strFilename)), null);

				removeFragment(act);
				return true;
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(mForgroundActivity);
		builder.setTitle(mForgroundActivity.getString(R.string.notice))
				.setMessage(act.getString(R.string.notice_bigfile_downloadcomplete))
				.setCancelable(true);
		builder.setNeutralButton(act.getString(R.string.btn_bigfile_new), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no temp name, the downloaded file becomes the source and a fresh download
				// name is made for the new big file. makeBig then never reads and writes the same
				// path.
				if(downitem.strTempFilename==null) {
					downitem.strTempFilename = downitem.strNewFilename;
					downitem.strNewFilename = BKTools.getDownloadFilename(act, downitem.strName);
					Log.d("MainActivityBilling", "mList.makeBig  strTempFilename is null :");
					Log.d("MainActivityBilling", "mList.makeBig  2 :" + downitem.strTempFilename + ", " + downitem.strNewFilename);
				}
				BKImageList mList = new BKImageList();
				Log.d("MainActivityBilling", "mList.makeBig  :" + downitem.strTempFilename + ", " + downitem.strNewFilename);
				mList.makeBig(downitem.strTempFilename, downitem.strNewFilename);
				// The source is removed only after makeBig has copied it.
				File fileCap = new File(downitem.strTempFilename);
				if(fileCap.exists())
					fileCap.delete();
				BKBigFileAdaptor.addSingleItem(new File(downitem.strNewFilename), 1, 0, 0);

				g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 602, 0, 0, 0));
				BKTools.AlertNoticePopup(act,
						String.format(act.getString(R.string.notice_ghost_createnew), BKTools.getOnlyFiletitle(downitem.strNewFilename)), null);

			}
		});

		builder.setPositiveButton(act.getString(R.string.btn_bigfile_add), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.addFragment(act, new BKBigfileFragment(mItemClieckListener, false, true));
			}
		});

		builder.show();
	}
	
	/**
	 * Runs only the head of the queue on each call. It is removed before it runs, so it never
	 * repeats. Types other than 0 and 1 are dropped.
	 */
	public void runProcess()
	{
		if(mJobList.size()>0) {
			sRunProces runitem = mJobList.get(0);
			mJobList.remove(0);
			if(runitem!=null) {
				if (runitem.type == 0) //실행될 아이템이  일반 비디오 또는 빅파일 실행하는 플레이어인경우
				{
					BKVideoBaseActivity.StartPlayer(this, runitem.strFilename1, runitem.strFilename2
							, false);
				} else if (runitem.type == 1) //실행될 아이템이  포즈 셋팅하는 경우
				{
					BKVideoBaseActivity.StartPoseSetting(this, runitem.strFilename1);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		runProcess();
		// Assumes adapter has been set before the first resume.
		adapter.notifyDataSetChanged();
	}

	public static boolean isNeedCompareNotice()
	{
		return false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(mObserver!=null)
			mObserver.stopWatching();
		mObserver = null;
		if(mServiceConn!=null)
			unbindService(mServiceConn);
		if(scannerStartedReceiver!=null)
			unregisterReceiver(scannerStartedReceiver);
		// Resets the static flag so it does not carry past this instance.
		CHECKED_DEVICE_INFO = false;

	}



	/**
	 * Looks up the MediaStore video row whose DATA column equals the path. Returns the first
	 * match's content URI, or null when nothing matches.
	 */
	public Uri getUriFromPath(String videoPath) {
		Uri fileUri = Uri.parse(videoPath);
		String filePath = fileUri.getPath();
		Cursor cursor = getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				null,
				MediaStore.Video.Media.DATA + " = ?", new String[]{filePath}, null);
		Uri uri = null;
		if (cursor != null && cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
		}
		return uri;
	}

	//Android 11 이상 미디어폴더에 있는 데이타의 권한을 처리하기 위한 코드
	public boolean delete_file(String strFilename, long delKey)
	{
		File mFile = new File(strFilename);
		if(mFile.exists())
			mFile.delete();
		if(!mFile.exists()) {
			BKTools.sendMediaScan(MainActivity.this, strFilename);
			return true;
		}

		//Android 11 이상 미디어폴더에 있는 데이타의 권한을 처리하기 위한 코드
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			try {
				List<Uri> ll = new ArrayList<>();
				Uri uri = getUriFromPath(strFilename);
				if(uri!=null) {
					ll.add(uri);
					req_perm_delete_key = delKey;
					startIntentSenderForResult(MediaStore.createDeleteRequest(getContentResolver(),
							ll).getIntentSender(), 110, null, 0, 0, 0);
				}
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * Always returns false, whether or not the direct rename worked. On Android 11 and up, a write
	 * request with code 111 is raised, and both paths are kept for the result.
	 */
	public boolean rename_file(String strpath, String strNewPath)
	{
		File mFile = new File(strpath);
		File mNewFile = new File(strNewPath);
		if(mFile.getParentFile().exists() && mFile.exists() && !mNewFile.exists()) {
			mFile.renameTo(mNewFile);
		}
		//Android 11 이상 미디어폴더에 있는 데이타의 권한을 처리하기 위한 코드
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			try {
				List<Uri> ll = new ArrayList<>();
				Uri uri = getUriFromPath(strpath);
				if(uri!=null) {
					ll.add(uri);
					req_perm_renameFrom = strpath;
					req_perm_renameTo = strNewPath;
					startIntentSenderForResult(MediaStore.createWriteRequest(getContentResolver(),
							ll).getIntentSender(), 111, null, 0, 0, 0);
				}
			}
			catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
		return false;
	}


	public void reqLesson(String userID, String proID, String postID, String posttitle, BKMultipartUtility.OnProgressListener mProgListener)
	{
		String url = "https://lessons.example/community/lesson_request.php";

		Log.d("MainActivityBilling", "reqLesson  reqLesson url:" + url +", user:" + userID + ", reqPro:" + proID + ", postID:" + postID);
		SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST,url, new
				Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						int result = 0;
						String return_desc = "";
						Log.d("MainActivityBilling", "reqLesson  onResponse :" + response);
						try {
							JSONObject obj = new JSONObject(response);
							// If parsing fails, result stays 0 and the description stays empty. A
							// network error reports -1 instead.
							result = Integer.parseInt(BKTools.getJSONString(obj, "return"));
							return_desc = BKTools.getJSONString(obj, "retDesc");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						Log.d("MainActivityBilling", "reqLesson  onResponse2 :" + response);
						if(mProgListener!=null)
							mProgListener.onClose(result, return_desc, response);
					}
				},new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("MainActivityBilling", "reqLesson  onErrorResponse :" + error);
				if(mProgListener!=null)
					mProgListener.onClose(-1, "", "");
			}
		}
		);
		// These fields are sent only inside the auth string. The request itself carries just
		// authinfo.
		Map<String, String> param = new HashMap<>();
		param.put("user_id", userID);
		param.put("post_id", postID);
		param.put("pro_user_id", proID);
		param.put("type", posttitle);

		String buyId = getPrefString("subscribeid_last");
		param.put("subscribe", buyId);
		String auth = BKURLTools.makeAuthInfo(MainActivity.this, param);

		String strAuth = BKTools.makeAuthString(getBaseContext(), auth);
		Log.d("MainActivityBilling", "reqLesson    authinfo set");
		smr.addStringParam("authinfo", strAuth);
		smr.setFixedStreamingMode(true);
		Volley.newRequestQueue(this).add(smr);

	}

	/**
	 * The inflated layout must contain btnClose, btnCancel and btnOK, because their views are used
	 * without a null check.
	 */
	public static void runPayment_templete(Context mContext, final int nLayout, final OnRunPopupListener mOKListener)
	{
		Log.d("MainActivityBilling", "runPopup_templete  nLayout :" + nLayout);
		AlertDialog.Builder pop = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogview = inflater.inflate(nLayout, null);
		pop.setView(dialogview);
		final AlertDialog alertDialog = pop.create();

		// waits up to 5 seconds for the cash check to finish
		CheckCashTask  mCashTask = new CheckCashTask(mContext, null);
		mCashTask.start();
		int cnt = 0;
		try {
			// 50 checks of 100 ms each. An interrupt ends the wait early and the popup still
			// opens.
			while (cnt < 50 && mCashTask.isAlive()) {
				Thread.sleep(100);
				cnt++;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		View.OnClickListener mClickEvent = new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				int id = view.getId();
				if(id==R.id.btnClose || id==R.id.btnCancel) {
					alertDialog.dismiss();
				} else if (id == R.id.btnOK) {
					if (view.getId() == R.id.btnOK) {
						boolean bNeedClose = true;
						if (mOKListener != null)
							bNeedClose = mOKListener.onComplete(dialogview, alertDialog);
						if(bNeedClose) {
							alertDialog.dismiss();
						}
					}
				}
			}
		};
		View btn = dialogview.findViewById(R.id.btnClose);
		btn.setOnClickListener(mClickEvent);
		btn = dialogview.findViewById(R.id.btnCancel);
		btn.setOnClickListener(mClickEvent);
		btn = dialogview.findViewById(R.id.btnOK);
		btn.setOnClickListener(mClickEvent);


		if(mProductInfo!=null)
		{
			TextView mCash = dialogview.findViewById(R.id.txtMyCash);
			if(mCash!=null) {
				mCash.setText(String.format(mContext.getString(R.string.desc_mycash), mProductInfo.cash));
			}
			mCash = dialogview.findViewById(R.id.txtCash);
			// For the lesson popup, the first cash lesson product with available > 0 is chosen.
			// Its price is shown and it is passed to onSelItem. If none is found, the price text
			// stays as laid out.
			if(nLayout==R.layout.popup_buylesson) {
				BKProductInfo.BKCashLessionItem _item = null;
				for (int x = 0; x < mProductInfo.cashlessonproduct.size(); x++) {
					BKProductInfo.BKCashLessionItem item = mProductInfo.cashlessonproduct.get(x);
					if (item.available != null && item.available.intValue() > 0) {
						_item = item;
						break;
					}
				}
				if (_item != null && mCash != null) {
					mCash.setText(String.format(mContext.getString(R.string.title_buycontents_price), _item.price.intValue()));
					if (mOKListener != null)
						mOKListener.onSelItem(dialogview, alertDialog, _item);
				}
			}
		}
		final ScrollView viewScroll = (ScrollView) dialogview.findViewById(R.id.layScroll);
		if(viewScroll!=null)
		{
			// Posted so the scroll runs after the view has been laid out.
			viewScroll.post(new Runnable()
			{
				@Override
				public void run()
				{
					viewScroll.fullScroll(View.FOCUS_DOWN);
					Log.d("MainActivityBilling", "Scrollview Foucs-down");
				}
			});
		}
		// onPrepare sees the view after the defaults above are set and before the dialog is shown.
		if(mOKListener!=null)
			mOKListener.onPrepare(dialogview, alertDialog);
		alertDialog.show();
	}
	
	public interface popupRewardListener
	{
		public void onRewardOK();
		public void onRewardFailed(int errorCode);
	}

	/**
	 * Only the listed function codes are supported. Every other value, including 4 to 10, 17 and
	 * 19, returns false.
	 */
	public static boolean isFuncSupportsInfo(int func)
	{
		return  func==1 ||
				func==2 ||
				func==3 ||
				func==11 ||
				func==12 ||
				func==13 ||
				func==14 ||
				func==15 ||
				func==16 ||
				func==18 ||
				func==20 ||
				func==21;
	}

	interface BKCallback
	{
		public void onEvent(int eventID, SeekBar mSeekBar, boolean fromUser);
	}

}
