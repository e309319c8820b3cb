package kr.velrovio.iclooplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.HashMap;
import java.util.Map;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKProductInfo;
import kr.velrovio.tools.BKProgressDlg;
import kr.velrovio.tools.BKTools;
import kr.velrovio.tools.BKURLLinkAdaptor;
import kr.velrovio.tools.BKURLTools;
import kr.velrovio.tools.BKYoutube.StreamingData2;

public class MainActivity extends BKBillingActivity
		implements View.OnClickListener {
	
		public static boolean USING_NEW_LISTDB;
		public static MainActivity g_main = null;
		public static BKBillingActivity mForgroundActivity;
	
		public static AlertDialog g_mainProgressDlg = null;  

		public static String getPrefString(String _strKey) {
			if(g_main == null || _strKey == null) return "";
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
			String value = pref.getString(_strKey, "");
			return value;
		}
		public static void setPrefString(String _strKey, String _strValue) {
			if(g_main == null || _strKey == null || _strValue == null) return;
			Log.d("MainActivityBilling", "Preferences set string :" + _strKey + ", value:" + _strValue);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(_strKey, _strValue);
			editor.apply();
		}

		BKFileFinderAdaptor adapter = null;
		AlertDialog alertDialog = null;

		public static AlertDialog alertDialog_Biffile = null;

		public void popupFilelistClose() {
			if (alertDialog_Biffile != null) alertDialog_Biffile.dismiss();
		}

		BKFileFinderAdaptor adapter_popup = null;
		public void popupFilelist(Context ctx, BKFileFinderAdaptor.OnItemClickListener _listener) {
			AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
			View popup = inflater.inflate(R.layout.popup_filelist, null);
			if(USING_NEW_LISTDB) {
				popup.findViewById(R.id.listviewpopup).setVisibility(View.GONE);
			} else {
				RecyclerView listview_popup = popup.findViewById(R.id.listviewpopup);
				listview_popup.setVisibility(View.VISIBLE);
				Rect frame=new Rect();
				Window window = getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(frame);
				int height = frame.height();
				int nPopupHeight = (int)((float)height * 0.8F);
				listview_popup.setMinimumHeight(nPopupHeight);
				adapter_popup = new BKFileFinderAdaptor(ctx, listview_popup, 2, mPopupEvent, _listener);
				if(adapter_popup.isIconMode())
					listview_popup.setLayoutManager(new GridLayoutManager(MainActivity.this, 2));
				else
					listview_popup.setLayoutManager(new LinearLayoutManager(MainActivity.this));
				listview_popup.setAdapter(adapter_popup);
				if(adapter.getPath().length() > 0) adapter_popup.setPath(adapter.getPath());
				adapter_popup.notifyDataSetChanged();
			}

			popup.findViewById(R.id.btnPopupBack).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(adapter_popup.getPath().length() < 1) {
								if(alertDialog != null) alertDialog.dismiss();
							} else {
								adapter_popup.setFolder();
								TextView txtPathTitle = (TextView)alertDialog.findViewById(R.id.txtPopupPath);
								if(txtPathTitle != null) txtPathTitle.setText("");
								TextView txtPathDetail = (TextView)alertDialog.findViewById(R.id.txtPopupPathDetail);
								if(txtPathDetail != null) txtPathDetail.setText("");
							}
						}
					});
			popup.findViewById(R.id.btnPopupClose).setOnClickListener(new View.OnClickListener() {
								  @Override
								  public void onClick(View v) {
									  if(alertDialog != null) alertDialog.dismiss();
								  }
							  });
			alert.setView(popup);
			alertDialog = alert.create();
			alertDialog.show();
		}

		private static RewardedVideoAd rewardedVideoAd = null;

		static final String DEF_FRAGMENT_TAG_BIGFILE = "fragtag_" + BKBigfileFragment.class.getSimpleName();

		public static void addFragment(AppCompatActivity activity, Fragment fragment) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();

			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.fileprop_open, R.anim.fileprop_close, R.anim.fileprop_open, R.anim.fileprop_close);
			fragmentTransaction.add(R.id.fragmentContainer, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}

		public static void removeFragment(AppCompatActivity activity) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if(fragmentManager.getBackStackEntryCount() > 0) {
				fragmentManager.popBackStack();
				fragmentTransaction.commit();
			}
		}

		public static BKBigfileFragment popupBigFilelistss(FragmentActivity ctx, boolean _autoClose, BKFileFinderAdaptor.OnItemClickListener _listener) {
			BKBigfileFragment fragment = new BKBigfileFragment(_listener, true, true);
			FragmentManager fragmentManager = ctx.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.fileprop_open, R.anim.fileprop_close, R.anim.fileprop_open, R.anim.fileprop_close);
			fragmentTransaction.add(R.id.fragmentContainer, fragment, DEF_FRAGMENT_TAG_BIGFILE);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			return fragment;
		}

		public void popupRemoves(String strTag) {
			FragmentManager fragmentManager = mForgroundActivity.getSupportFragmentManager();
			if(fragmentManager == null) return;
			Fragment frg = fragmentManager.findFragmentByTag(strTag);
			if (frg != null) {
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.fileprop_open, R.anim.fileprop_close, R.anim.fileprop_open, R.anim.fileprop_close);
				fragmentTransaction.remove(frg);
				fragmentTransaction.commit();
				return;
			}
		}

		public FirebaseAnalytics mFirebaseAnalytics;

		public static void sendFBLog(String _strEvent, Bundle _bundle) {
			if(g_main == null) return;
			g_main.mFirebaseAnalytics.logEvent(_strEvent, _bundle);
		}

		public static void popup_notice(Activity _activity) {
			if(_activity == null || _activity.isFinishing() || _activity.isDestroyed()) return;
				String strEventID = getPrefString("eventlink_id");
				String strURL = getPrefString("eventlink_url");
			String strURLLink = getPrefString("eventlink_link");
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setTitle(g_main.getString(R.string.notice));
			LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(LAYOUT_INFLATER_SERVICE);
			View eventnotice = inflater.inflate(R.layout.popup_eventnotice, null);
			final CheckBox chkButton = (CheckBox) eventnotice.findViewById(R.id.chkCloseNeverShow);
			WebView webview = (WebView) eventnotice.findViewById(R.id.webview);
			BKTools.initWebview(webview, null, 0);
			String postString = "authinfo=" + BKTools.makeAuthString(_activity, BKURLTools.makeAuthInfo(_activity, null));
			webview.loadUrl(strURL);
			if (strEventID != null && strURLLink != null && strURL != null && strURL.length() >= 1) {
				final String finalURLLink_eventnotice = strURLLink;
				final String finalUrlID = strEventID;
				builder.setView(eventnotice);
				builder.setPositiveButton(g_main.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(chkButton.isChecked()) {
							if(finalUrlID != null && finalUrlID.length() > 0)
								setPrefString("eventlink_link_readid", finalUrlID);
						} else
							setPrefString("eventlink_link_readid", "0");
					}
				});
				if (finalURLLink_eventnotice != null && finalURLLink_eventnotice.trim().length() > 0)
					builder.setNeutralButton(g_main.getString(R.string.go_link), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 603: hand the event link over to the main handler
							if (g_main != null && g_main.mHandler != null)
								g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 603, 0, 0, finalURLLink_eventnotice));
						}
					});
				AlertDialog dialog = builder.create();
				dialog.show();
				Log.d("MainActivityBilling", "MainActivity.popup_notice");
			}
		}

	public void showsettings() {
		if(isFinishing()) return;
		BKSettingsFragment fragment = new BKSettingsFragment();
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fileprop_open, R.anim.fileprop_close, R.anim.fileprop_open, R.anim.fileprop_close);
		fragmentTransaction.replace(R.id.fragmentContainer, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	public static int getSettingInfo(int nType) {
		if(g_main == null) return 0;
		String strInfo = "";
		if(nType / 10 == 0) strInfo = String.format("setting_gesture%02d", nType % 10);
		else if(nType / 10 == 1) strInfo = String.format("setting_visible%02d", nType % 10);
		else if(nType / 10 == 2) strInfo = String.format("setting_record%02d", nType % 10);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		int nResult = pref.getInt(strInfo, 1);
		if(!isFuncSupportsInfo(nType)) nResult = 0;
		return nResult;
	}

	public static void setSettingInfo(int nType, int nValue) {
		if(g_main == null) return;
		String strInfo = "";
		if(nType / 10 == 0) strInfo = String.format("setting_gesture%02d", nType % 10);
		else if(nType / 10 == 1) strInfo = String.format("setting_visible%02d", nType % 10);
		else if(nType / 10 == 2) strInfo = String.format("setting_record%02d", nType % 10);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		SharedPreferences.Editor editor = pref.edit();
		if(editor == null) return;
		editor.putInt(strInfo, nValue);
		editor.apply();
		return;
	}

	public void run_rewardAds() {
		runRootProgress(mForgroundActivity, mForgroundActivity.getString(R.string.desc_showreward_waitting), true);
		popupReward(new RewardedVideoAdListener() {
			boolean bRewarded = false;
			@Override
			public void onRewarded(RewardItem rewardItem) {
				bRewarded = true;
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
			}

			@Override
			public void onRewardedVideoAdClosed() {
				runRootProgress(mForgroundActivity, null, false);
				if(bRewarded) run_hidebanner_today(System.currentTimeMillis());
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int i) {
				runRootProgress(mForgroundActivity, null, false);
				if(i == 3) run_hidebanner_today(System.currentTimeMillis());
			}

			@Override
			public void onRewardedVideoAdLoaded() {
				if(rewardedVideoAd == null) return;
				if(rewardedVideoAd.isLoaded()) rewardedVideoAd.show();
			}

			@Override
			public void onRewardedVideoAdOpened() {
			}

			@Override
			public void onRewardedVideoStarted() {
			}

			@Override
			public void onRewardedVideoCompleted() {
			}
		}, getString(R.string.admob_play_reward));
	}

	public void run_CashrewardAds() {
		runRootProgress(mForgroundActivity, mForgroundActivity.getString(R.string.desc_showreward_waitting), true);
		popupReward(new RewardedVideoAdListener() {
			boolean bRewarded = false;
			@Override
			public void onRewarded(RewardItem rewardItem) {
				bRewarded = true;
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
			}

			@Override
			public void onRewardedVideoAdClosed() {
				runRootProgress(mForgroundActivity, null, false);
				if(bRewarded) {
					Thread thread = new Thread() {
						@Override
						public void run() {
							Map<String, String> parmValue = new HashMap<String, String>();
							parmValue.put("cash", "1");
							parmValue.put("product", ITEM_PURPOSE_POINT_REWARD);
							String strAuthInfo = BKURLTools.makeAuthInfo(MainActivity.this, parmValue);
							String strEncAuthinfo = BKTools.makeAuthString(MainActivity.this.getBaseContext(), strAuthInfo);
							String postString = "authinfo=" + strEncAuthinfo;
							String strResult = BKTools.requestURL("http://api.example/player/users/user_cash_update.php", postString);
							Log.d("MainActivityBilling", "LOG onPurchasesUpdated: strResult :" + strResult);
							strResult = BKTools.makeAuthResult(strResult);
							BKProductInfo result = BKTools.parseJson(strResult, BKProductInfo.class);
							Log.d("MainActivityBilling", "LOG onPurchasesUpdated: ret" + result.ret);
							if(result.ret == 0) {
								// 607: the server accepted the cash reward
								g_main.mHandler.sendEmptyMessage(607);
							}
						}
					};
					thread.start();
				}
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int i) {
				runRootProgress(mForgroundActivity, null, false);
			}

			@Override
			public void onRewardedVideoAdLoaded() {
				if(rewardedVideoAd == null) return;
				if(rewardedVideoAd.isLoaded()) rewardedVideoAd.show();
			}

			@Override
			public void onRewardedVideoAdOpened() {
			}

			@Override
			public void onRewardedVideoStarted() {
			}

			@Override
			public void onRewardedVideoCompleted() {
			}
		}, getString(R.string.admob_cash_reward));
	}


	public void popupRemovePlaybanner() {
		if(getPref("nevershow_playbanner", 0) == 1) {
			run_rewardAds();
			return;
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getString(R.string.menu_remove_playbanner));
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View description = inflater.inflate(R.layout.popup_showreward, null);
		final TextView txtRemCount = (TextView) description.findViewById(R.id.txtDescription);
		alert.setView(description);
		alertDialog = alert.create();
		alertDialog.show();
		description.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						run_rewardAds();
						alertDialog.dismiss();
					}
				});
		description.findViewById(R.id.btnNeverShow).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setPref("nevershow_playbanner", 1);
						run_rewardAds();
						alertDialog.dismiss();
					}
				});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData data = cm.getPrimaryClip();
		if(data == null || data.getItemCount() <= 0) return;
		ClipData.Item item = data.getItemAt(0);
		String strLink = item.coerceToText(getBaseContext()).toString();
		TextView edtURL = (TextView) findViewById(R.id.txtAddLink);
		if(edtURL != null) edtURL.setText(strLink);
		Log.d("MainActivityBilling", "CLIPBOARD3 :" + strLink);
	}

	private void popupMyPage(String param, boolean _autoClose) {
		BKLoginFragment fragment = new BKLoginFragment();
		fragment.bAutoClose = _autoClose;
		fragment.strParam = param;
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.recordcam_open, R.anim.recordcam_close, R.anim.recordcam_open, R.anim.recordcam_close);
		fragmentTransaction.replace(R.id.fragmentContainer, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	private void popupWebview(String strURL) {
		BKWebViewFragment fragment = new BKWebViewFragment();
		fragment.bShowTopHeader = false;
		fragment.strURL = strURL;
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fileprop_open, R.anim.fileprop_close, R.anim.fileprop_open, R.anim.fileprop_close);
		fragmentTransaction.replace(R.id.fragmentContainer, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	public static void runRootProgress(Context _ctx, String desc, boolean _run) {
		if(g_mainProgressDlg != null) {
			g_mainProgressDlg.dismiss();
			g_mainProgressDlg = null;
		}
		if(_run) {
			g_mainProgressDlg = new BKProgressDlg(_ctx).setDescription(desc)
					.setCancelable(false)
					.show();
		}
	}

	public static StreamingData2 runStreamURL_getStreamInfo(Context mContext, String strURL, BKURLLinkAdaptor _adaptor) {
		runRootProgress(mContext, mContext.getString(R.string.desc_urlparse_waitting), true);
		final BKURLLinkAdaptor mAdaptor = _adaptor;
		final String url = strURL;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				StreamingData2 streamInfo = BKURLTools.getStreamURLFromYouTube4(mContext, url);
				int ret = -1;
				if(streamInfo != null) {
					ret = streamInfo.nReturn;
					// -999 carries its own error text in retDesc; a missing stream url counts as failure (-2)
					if (ret != -999 && (streamInfo.url == null || streamInfo.url.length() < 1))
						ret = -2;
				}
				Log.d("MainActivityBilling", "MainActivity   runStreamURL_getStreamInfo:" + ret);
				runRootProgress(mContext, null, false);
				if (ret != -999) {
					if (ret == 0) {
						setPref("streamurl_opencount", getPref("streamurl_opencount", 0) + 1);
						if(streamInfo != null) mAdaptor.addLink(url, streamInfo.title, streamInfo.thumbnail);
						BKVideoBaseActivity.StartPlayer(mContext, streamInfo.url, null, true);
						return;
					}
				} else {
					Log.e("MainActivityBilling", "ERROR :" + streamInfo.retDesc);
					g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 999, 1, 0, streamInfo.retDesc));
				}
				g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 999, 1, 0, mContext.getString(R.string.error_urlparse_toconnect)));
			}
		});
		thread.start();
		return null;
	}

}
