package kr.velrovio.iclooplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKCore;
import kr.velrovio.core.BKImageList;
import kr.velrovio.tools.BKDeviceInfo;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKTools;

public class MainActivity extends BKBillingActivity implements
		View.OnClickListener {
	public static MainActivity g_main = null;
	public static BKBillingActivity mForgroundActivity = null;

	public static BKDeviceInfo mDeviceInfo = null;

	/**
	 * The tag is "fragtag_BKFilePropertyFragment". It lets the property fragment be found later by
	 * tag, and it follows a rename of that class.
	 */
	static final String DEF_FRAGMENT_TAG_FILEPROPERTY = "fragtag_"
			+ BKFilePropertyFragment.class.getSimpleName();

	public boolean bCompareMode = false;
	BKFileFinderAdaptor adapter = null;

	BKNewRecordCamFragment2 mFragRecordcam2 = null;

	BKFilePropertyFragment mFragFileproperty = null;
	BKFilereloadFragment mFragFilereload = null;
	FrameLayout mPageGuide01 = null;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Extended menu items from the device info use ids 2..20
		if(item.getItemId() >= 2 && item.getItemId() < 21)
		{
			// Menu ids 2..20 map to extended-menu entries 0..18 (for example, id 2 gives entry 0
			// and id 20 gives entry 18), so mExtMenu must hold an entry for every such id that is
			// added to the menu.
			int index = (item.getItemId() - 2);

			BKDeviceInfo.BKExtendMenu exMenu = mDeviceInfo.mExtMenu.get(index);

			// Message 603 carries the link as its obj. menu_openweb posts the same message with a
			// fixed shortcut string. After posting, control still falls into the switch below.
			g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 603, 0, 0 , exMenu.link));
			
		}
		
		Log.d("MainActivityBilling", "onOptionsItemSelected  :" + item.getItemId());


		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				{
					onBackPressed();
				}
				// Home is the only case that returns here. Every other item ends up in
				// super.onOptionsItemSelected at the bottom.
				return true;
			case R.id.menu_removeplaybanner:
				{
					popupRemovePlaybanner();
				}
				break;
			case R.id.menu_mypage: {
				getPrefString("user_id");
				popupMyPage(null,false);
			}
			break;
			case R.id.menu_openweb: {
				g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 603, 0, 0 , "shortcut://10,5,detail/220"));
			}
			break;
			case R.id.action_menu:
			case R.id.action_menu01:
				{
					popupMenu(findViewById(R.id.action_menu01));
				}
				break;

			case R.id.menu_purchase:
				{
					popup_buysubscribe(this, mBiltools,"");
					
				}
				break;
			case R.id.menu_test_buy1:
				{
					// Test entries request a single in-app item directly, without the subscription
					// popup.
					mBiltools.reqBilling("inapp", ITEM_PURPOSE_NOADS);					
				}
				break;
			case R.id.menu_test_buy2:
				{
					mBiltools.reqBilling("inapp", ITEM_PURPOSE_DRAWPROTRACTOR);					
				}
				break;
			case R.id.menu_test_buy3:
				{
					mBiltools.reqBilling("inapp", ITEM_PURPOSE_DRAWTEXT);					
				}
				break;
			case R.id.menu_test_buy4:
				{
					mBiltools.reqBilling("inapp", ITEM_PURPOSE_SWINGTRACER);					
				}
				break;
			case R.id.menu_test_buy5:
				{
					mBiltools.reqBilling("inapp", ITEM_PURPOSE_BUY_LIFETIME);					
				}
				break;
			case R.id.menu_printdeviceinfo:
				{
					String strDebug = "";

					// Logs the registered state of each purchase item and subscription as
					// "key:state" pairs, grouped across lines.
					strDebug += ", " + ITEM_PREG_BANNER + ":" +  isPurchaseReg(ITEM_PREG_BANNER);
					strDebug += ", " + ITEM_PREG_DRAWPROTRACTOR + ":" +  isPurchaseReg(ITEM_PREG_DRAWPROTRACTOR);
					strDebug += ", " + ITEM_PREG_DRAWTEXT + ":" +  isPurchaseReg(ITEM_PREG_DRAWTEXT);
					
					strDebug += "\n, " + ITEM_PREG_REMOVE_WATERMARK + ":" +  isPurchaseReg(ITEM_PREG_REMOVE_WATERMARK);
					strDebug += ", " + ITEM_PREG_REMOVE_RECTIMELIMIT + ":" +  isPurchaseReg(ITEM_PREG_REMOVE_RECTIMELIMIT);
					strDebug += ", " + ITEM_PREG_RECFHD + ":" +  isPurchaseReg(ITEM_PREG_RECFHD);
					strDebug += ", " + ITEM_PREG_SWINGTRACER + ":" +  isPurchaseReg(ITEM_PREG_SWINGTRACER);

					strDebug += "\n, " + ITEM_PREG_NOFILEINFOAD + ":" +  isPurchaseReg(ITEM_PREG_NOFILEINFOAD);
					
					strDebug += ", " + ITEM_PREG_REMOVE_REWARDADS + ":" +  isPurchaseReg(ITEM_PREG_REMOVE_REWARDADS);

					strDebug += ", " + ITEM_PREG_USES_PRODOWNLOAD + ":" +  isPurchaseReg(ITEM_PREG_USES_PRODOWNLOAD);
					
					strDebug += ", " + ITEM_PREG_USES_GHOSTPRODOWNLOAD + ":" +  isPurchaseReg(ITEM_PREG_USES_GHOSTPRODOWNLOAD);
					
					strDebug += "\n, [SUB]" + ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH + ":" +  isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_MONTH);
					strDebug += ", [SUB]" + ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR + ":" +  isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_MANIA_YEAR);
					strDebug += ", [SUB]" + ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH + ":" +  isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_MONTH);
					strDebug += ", [SUB]" + ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR + ":" +  isPurchaseReg(ITEM_PURPOSE_SUBSCRIBE_PRO_YEAR);
					
					Log.d("MainActivityBilling", "LOG : " + strDebug);

				}
				break;
			case R.id.action_refresh:
				{
					// Reload runs only once the file list adapter exists.
					if(adapter != null)
						adapter.reload_async();
				}
				break;
			case R.id.menu_show_biglist:
				{
					// Listener is built but not handed to the fragment
					new BKFileFinderAdaptor.OnItemClickListener()
					{
						@Override
						public boolean onItemClick(Object parent, int pos, BKTools.BKMetaData ffd) {

							BKImageList imglist = new BKImageList();

							try {
								BKTools.filecopy(new File(ffd.strFilename), new File("/sdcard/_bigfile/big.big"));
							} catch (IOException e2) {
								e2.printStackTrace();
							}
							int rst = imglist.open(ffd.strFilename, "", false);
		
							if(rst == 0)
							{
								for(int ii=0;ii<imglist.getLength();ii++)
								{
									byte[] imgdata = imglist.getItemData(ii);
		
									if(imgdata != null)
									{
										try {
											BKTools.makeFolder("/sdcard/_bigfile");
											String path = String.format("/sdcard/_bigfile/dump%04d.png",ii);

											FileOutputStream fo = new FileOutputStream(new File(path));
		
		
											fo.write(imgdata);
		
											fo.close();
		
											BKTools.sendMediaScan(MainActivity.this, path);			
										} catch (Exception e) {
											e.printStackTrace();
										}
		
									}
								}
		
								imglist.closefiles ();
							}


							return true;
						}
					};
					
					// The big-file fragment is opened with no click listener.
					addFragment(this, new BKBigfileFragment(null , true, true));
				}
				break;
			case R.id.action_recordcam: {
					// One record-cam fragment is reused across presses. replace plus the back
					// stack lets Back return to the previous screen.
					if (mFragRecordcam2 == null)
						mFragRecordcam2 = new BKNewRecordCamFragment2();
					
					FragmentTransaction	fragTrans = getSupportFragmentManager().beginTransaction();

					fragTrans.setCustomAnimations(R.anim.recordcam_open, R.anim.recordcam_close,
							R.anim.recordcam_open, R.anim.recordcam_close);
					fragTrans.replace(R.id.fragmentContainer, mFragRecordcam2);
					fragTrans.addToBackStack(null);
					fragTrans.commit();
					
				}
				break;
			case R.id.menu_settings:
				{
					showsettings();
				}
				break;
			case R.id.menu_shownotice:
				{
					popup_notice(this);
				}
				break;
			case R.id.action_compare:
				{
					// Both selected filenames are cleared on every toggle, so a compare always
					// starts from an empty selection.
					if(adapter != null)
					{
						adapter.strSelItem_filename = "";
						adapter.strSelItem_filename2 = "";
					}
					
	
					// The menu icon mirrors bCompareMode: compare2 while on, compare1 while off.
					if(bCompareMode == false)
					{
	
						item.setIcon(R.drawable.ic_action_compare2);
						bCompareMode = true;
						
						// The warning is only offered when switching compare mode on, never when
						// switching it off.
						if(isNeedCompareNotice())
						{
							AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
							alert_confirm.setTitle(getString(R.string.notice_title_compare));
	
							final View dialogview_current = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_warnning, null);
							TextView txt = (TextView)dialogview_current.findViewById(R.id.txtNoticeDesc);
	
							txt.setText(getString(R.string.notice_compare_warnning));
	
							alert_confirm.setView(dialogview_current);
							alert_confirm.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CheckBox chk = (CheckBox)dialogview_current.findViewById(R.id.chkShowNever);
	
									// Only a checked box is persisted. Pressing OK unchecked
									// leaves the notice enabled for the next time.
									if(chk.isChecked())
									{
										setNeedCompareNotice(1);
									}
								}
							});
	
							alert_confirm.create().show();
						}		
					}
					else{
						item.setIcon(R.drawable.ic_action_compare1);
						bCompareMode = false;
					}
	
					adapter.notifyDataSetChanged();
				}
				break;
			case R.id.menu_cleardb:
				{
					// This clears every cached file-info row. Message 199 is posted 10 ms later
					// instead of being handled inline.
					getDB().execSQL("delete from TB_FILE_INFO ");

					MainActivity.g_main.mHandler.sendEmptyMessageDelayed(199, 10);
					
				}
				break;
			case R.id.menu_debugoption:
				{
					AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
					alert_confirm.setTitle("debug");
	
					final View dialogview = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_debug, null);
					((TextView)dialogview.findViewById(R.id.editCorememsize)).setText(String.format("%d", BKCore.nSizeOfMemAlloc));
					((CheckBox)dialogview.findViewById(R.id.chkColorspace)).setChecked(BKCore.bUseColorSpaceTran);
					
					((TextView)dialogview.findViewById(R.id.txtColor)).setText(String.valueOf(BKCore.nColor));
					((TextView)dialogview.findViewById(R.id.txtColorWidth)).setText(String.valueOf(BKCore.nColorScaleWidth));
					((TextView)dialogview.findViewById(R.id.txtColorHeight)).setText(String.valueOf(BKCore.nColorScaleHeight));

					((CheckBox)dialogview.findViewById(R.id.chkDebugInfo)).setChecked(BKCore.bShowDebugInfo);
					((CheckBox)dialogview.findViewById(R.id.chkSWDecode)).setChecked(BKCore.bUsesSWDecode);
					((CheckBox)dialogview.findViewById(R.id.chkDebugAccept)).setChecked(BKCore.bSuperAccept);
					
					
					alert_confirm.setView(dialogview);
					
					alert_confirm.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        }
				    });
				    // Each field is parsed and written back into the static BKCore settings only
				    // on OK. Cancel leaves every value unchanged.
				    alert_confirm.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	BKCore.nSizeOfMemAlloc = (Integer.valueOf(((TextView)dialogview.findViewById(R.id.editCorememsize)).getText().toString()));

				        	if(((CheckBox)dialogview.findViewById(R.id.chkColorspace)).isChecked())
				        		BKCore.bUseColorSpaceTran = true;
				        	else
				        		BKCore.bUseColorSpaceTran = false;

				        	BKCore.nColor = (Integer.valueOf(((TextView)dialogview.findViewById(R.id.txtColor)).getText().toString()));
				        	BKCore.nColorScaleWidth =  (Integer.valueOf(((TextView)dialogview.findViewById(R.id.txtColorWidth)).getText().toString()));
				        	BKCore.nColorScaleHeight =  (Integer.valueOf(((TextView)dialogview.findViewById(R.id.txtColorHeight)).getText().toString()));

				        	BKCore.bShowDebugInfo = ((CheckBox)dialogview.findViewById(R.id.chkDebugInfo)).isChecked();
				        	BKCore.bUsesSWDecode = ((CheckBox)dialogview.findViewById(R.id.chkSWDecode)).isChecked();
				        	BKCore.bSuperAccept = ((CheckBox)dialogview.findViewById(R.id.chkDebugAccept)).isChecked();

				        }
				    });
				    			    
					alert_confirm.create().show();
	
				}
				break;
			case R.id.action_debugmenu:
			{
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
				alert_confirm.setTitle("debug");
	
				final View dialogview = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_debug, null);
				((TextView)dialogview.findViewById(R.id.editCorememsize)).setText(String.format("%d", BKCore.nSizeOfMemAlloc));
				((CheckBox)dialogview.findViewById(R.id.chkColorspace)).setChecked(BKCore.bUseColorSpaceTran);
				
				((TextView)dialogview.findViewById(R.id.txtColor)).setText(String.valueOf(BKCore.nColor));
				((TextView)dialogview.findViewById(R.id.txtColorWidth)).setText(String.valueOf(BKCore.nColorScaleWidth));
				((TextView)dialogview.findViewById(R.id.txtColorHeight)).setText(String.valueOf(BKCore.nColorScaleHeight));
				
				
				alert_confirm.setView(dialogview);
				
				alert_confirm.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        }
			    });
			    // This dialog writes back only the memory size, the colour-space flag and the
			    // colour values. The debug-info, SW-decode and accept flags are neither shown nor
			    // changed here.
			    alert_confirm.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        	BKCore.nSizeOfMemAlloc = (Integer.valueOf(((TextView)dialogview.findViewById(R.id.editCorememsize)).getText().toString()));

			        	if(((CheckBox)dialogview.findViewById(R.id.chkColorspace)).isChecked())
			        		BKCore.bUseColorSpaceTran = true;
			        	else
			        		BKCore.bUseColorSpaceTran = false;

			        	BKCore.nColor = (Integer.valueOf(((TextView)dialogview.findViewById(R.id.txtColor)).getText().toString()));
			        	BKCore.nColorScaleWidth =  (Integer.valueOf(((TextView)dialogview.findViewById(R.id.txtColorWidth)).getText().toString()));
			        	BKCore.nColorScaleHeight =  (Integer.valueOf(((TextView)dialogview.findViewById(R.id.txtColorHeight)).getText().toString()));


			        }
			    });
			    			    
				alert_confirm.create().show();

			}
			break;
	
			case R.id.menu_showguide:
				{
					// Resets every never-show flag to 0 so each guide and notice can appear again,
					// then shows the first guide page.
					setPref("nevershow_guide01", 0);
					setPref("nevershow_guide02", 0);
					setPref("nevershow_guide04", 0);
					setPref("nevershow_guide05", 0);
					setPref("nevershow_guide06", 0);
					setPref("nevershow_guide07", 0);
					setPref("nevershow_guide08", 0);
					setPref("nevershow_guide09", 0);
					setPref("nevershow_pose", 0);
					setPref("nevershow_playbanner", 0);
					setPref("compare_notice_nevershow", 0);
					setPref("notice_reclimit_nevershow", 0);
					
					mPageGuide01.setVisibility(View.VISIBLE);
				}
			break;
	
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A new property fragment is created for each call. It is added on top of the container rather
	 * than replacing it, under the fixed tag, and pushed to the back stack.
	 */
	public void popupFileproperty(BKTools.BKMetaData ffd)
	{
		try {
			
			mFragFileproperty = new BKFilePropertyFragment();
			mFragFileproperty.setItemdata(ffd);
			
			FragmentTransaction	fragTrans = getSupportFragmentManager().beginTransaction();
	
			// Custom animations apply only to operations added after this call, so it must come
			// before add.
			fragTrans.setCustomAnimations(R.anim.fileprop_open, R.anim.fileprop_close,
										  R.anim.fileprop_open, R.anim.fileprop_close);
			fragTrans.add(R.id.fragmentContainer, mFragFileproperty, DEF_FRAGMENT_TAG_FILEPROPERTY);
			fragTrans.addToBackStack(null);
			fragTrans.commit();
			
		}
		catch (Exception e) {
				
		}
	}

	/**
	 * One reload fragment is reused. Showing replaces the container and pushes to the back stack.
	 * Hiding removes the fragment without adding a back-stack entry.
	 */
	public void showReloadUI(boolean bShow)
	{
		Log.d("MainActivityBilling", "showReloadUI  " + bShow);
		
		if (mFragFilereload == null)
			mFragFilereload = new BKFilereloadFragment();

		FragmentTransaction	fragTrans = getSupportFragmentManager().beginTransaction();
		// Set before replace or remove so the open and close animations apply to whichever
		// operation follows.
		fragTrans.setCustomAnimations(R.anim.filereload_open, R.anim.filereload_close,
				R.anim.filereload_open, R.anim.filereload_close);

		if (bShow)
		{
			fragTrans.replace(R.id.fragmentContainer, mFragFilereload);
			fragTrans.addToBackStack(null);
		}
		else
		{
			fragTrans.remove(mFragFilereload);
		}
		
		fragTrans.commit();
	}
	
	/**
	 * Returns nDefValue while no main activity is registered. SharedPreferences.getInt throws
	 * ClassCastException if the key was stored as a long, so each key must always go through the
	 * same overload. A literal 0 selects this int version, and 0L selects the long one.
	 */
	public static int getPref(String strKey, int nDefValue)
	{
		if(g_main == null)
			return nDefValue;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		int returnVal = prefs.getInt (strKey, nDefValue);

		return returnVal;
	
	}

	/**
	 * Does nothing while g_main is null. apply() writes asynchronously, but the in-memory value is
	 * visible to getPref right away.
	 */
	public static void setPref(String strKey, int nValue)
	{
		if(g_main == null)
			return ;

		Log.d("MainActivityBilling", "Preferences set int :" + strKey + ", value:" + nValue);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(strKey, nValue);
		editor.apply();
	}
	
		
	/**
	 * Long counterpart of getPref. The same no-main-activity default and type-matching rule apply.
	 */
	public static long getPref(String strKey, long nDefValue)
	{
		if(g_main == null)
			return nDefValue;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		long returnVal = prefs.getLong (strKey, nDefValue);

		return returnVal;
	
	}
	
	public static void setPref(String strKey, long nValue)
	{
		if(g_main == null)
			return ;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(strKey, nValue);
		editor.apply();
	}

	/**
	 * The compare checkbox writes 1 here. menu_showguide resets the key to 0.
	 */
	public static void setNeedCompareNotice(int bNeed)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("compare_notice_nevershow", bNeed);
		editor.apply();
		
	}
	
	
	/**
	 * Returns false when there is no main activity. Only a stored 1 suppresses the notice. An
	 * unset key reads as 2 and shows it.
	 */
	public static boolean isNeedReclimitNotice()
	{
		if(MainActivity.g_main == null)
			return false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		int returnVal = prefs.getInt ("notice_reclimit_nevershow", 2);

		if(returnVal == 1)
			return false;

		return true;
	}
	
	/**
	 * Writing 1 suppresses the record-limit notice. menu_showguide writes 0, which shows it again.
	 */
	public static void setNeedReclimitNotice(int bNeed)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mForgroundActivity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("notice_reclimit_nevershow", bNeed);
		editor.apply();
		
	}
	
}
