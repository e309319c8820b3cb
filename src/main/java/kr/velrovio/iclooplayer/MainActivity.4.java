package kr.velrovio.iclooplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.core.BKCore;
import kr.velrovio.tools.BKBigFileAdaptor;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKTools;

public class MainActivity extends BKBillingActivity implements View.OnClickListener {
	
	public static MainActivity 		g_main = null;
	public static BKBillingActivity mForgroundActivity = null;

	BKFileFinderAdaptor 	adapter = null;
	ValueCallback<Uri[]> 	mFilePathCallback = null;
	
	private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener = null;
	TextView 				txtMenuBadge = null;
	
	public long  req_perm_delete_key = -1;
	public String  req_perm_renameFrom = "";
	public String  req_perm_renameTo = "";

	/**
	 * Shows a non-cancelable progress dialog and downloads mObj on a worker thread. Where the file
	 * goes and which handler message follows depend on nContentType. A null mObj does nothing.
	 */
	public void rundownload2(final BKJavaInterface.BKDownloadObj mObj) {
    	
    	if (mObj == null)
    		return;

		final LayoutInflater vInf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View dialogview = vInf.inflate(R.layout.popup_progress, null);
		final SeekBar mSeekbar = (SeekBar) dialogview.findViewById(R.id.mProgress);
		TextView txtFilesize = (TextView) dialogview.findViewById(R.id.txtFielsize);
		String tempTitle = BKTools.getOnlyFiletitle(mObj.strName);
		txtFilesize.setText((tempTitle != null && tempTitle.length() >= 1 ? tempTitle : mObj.strName));
		final Handler mHanderSeekProgress = new Handler(Looper.getMainLooper());
		AdView mAdviewBanner = (AdView) dialogview.findViewById(R.id.adView);
		bannerLoad(mAdviewBanner);

		// The banner is hidden once ITEM_PREG_NOFILEINFOAD has been purchased.
		if (isPurchaseReg(ITEM_PREG_NOFILEINFOAD))
			mAdviewBanner.setVisibility(View.GONE);

		// The dialog is built on mForgroundActivity, so that field must point to a live activity
		// before this is called.
		final AlertDialog.Builder mBuilder = new AlertDialog.Builder(mForgroundActivity);
		mBuilder.setView(dialogview);
		mBuilder.setTitle(getString(R.string.title_downloading));
		mBuilder.setCancelable(false);
		final AlertDialog mDialog = mBuilder.create();
		mDialog.show();
		
			new Thread() {
				public void run() {
					// A type 0 link whose URL contains "/tracer" is handled as type 4 from here
					// on. It takes the direct-save path and the 0/4 branch below.
					if (mObj.nContentType == 0 && mObj.strURL.contains("/tracer"))
						mObj.nContentType = 4;
					
					String filedir = BKTools.getDownloadFilename2(dialogview.getContext(), mObj);
					
					// Types 0 and 4 are written straight to their final name. Other types land in
					// strTempFilename, while strNewFilename holds a name derived from strName.
					if (mObj.nContentType == 0 
						||  mObj.nContentType == 4 ) {
						mObj.strNewFilename = filedir;
					}else {
						mObj.strTempFilename = filedir;
						mObj.strNewFilename = BKTools.getDownloadFilename(dialogview.getContext(), mObj.strName);
					}
					
					try {
					    URL downURL = new URL(mObj.strURL);
					    URLConnection conn = downURL.openConnection();
					    conn.setConnectTimeout(5000);
					    conn.setReadTimeout(5000);
					    int fileSize = conn.getContentLength();
					    
					    int maxWaittime = mObj.nWaittime;
						// Files above 15 MB (15,728,640 bytes) skip the wait phase entirely.
						if(fileSize > (15 * 1024 * 1024))
							maxWaittime = 0;
						
						InputStream in = downURL.openStream();
						DataInputStream mData = new DataInputStream(in);
						
					    byte[] buffer = new byte[32768];
					    int length = 0;
					    int total = 0;
					    
					    Log.d("MainActivityBilling", "COMM,DOWN,ASYNC,  download type :" + mObj.nContentType
								+ ", Src:" + mObj.strURL + ", filename :"+ filedir);
						
						FileOutputStream fos = new FileOutputStream(new File(filedir));
						
						mSeekbar.setMax(1000);
						// with a wait time, the first 900 of the progress bar is filled by waiting
						if(maxWaittime > 0)
						{
							// The wait phase runs 90 steps of nWaittime*10 ms. A wait time of 2
							// pauses 20 ms per step, 1.8 s in all, and moves the bar from 0 to 890
							// before any byte is read.
							for(int step=0 ; step < 90 ; step++)
							{
								try {
									Thread.sleep(maxWaittime * 10);
									final int prog_value = step * 10;
									 // Progress is posted to the main looper because this loop
									 // runs on a worker thread, and views may only be changed on
									 // the UI thread.
									 mHanderSeekProgress.post(new Runnable() {                      
								            @Override
								            public void run() {
								            	mSeekbar.setProgress(prog_value);
								            }
								        });  
								   
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}
						
					    while((length = mData.read(buffer)) > 0)
					    {
					        fos.write(buffer, 0, length);
					        total += length;
							if(maxWaittime > 0)
							{
								// After a wait, the transfer only fills 900..1000. Half of a 10 MB
								// file gives 50 + 900 = 950.
								final int prog_value = (int) ((float) total / fileSize * 100.0F) + 900;
								 mHanderSeekProgress.post(new Runnable() {                      
							            @Override
							            public void run() {
							            	mSeekbar.setProgress(prog_value);
							            }
							        });
							}
							else
							{
								// Without a wait, the transfer fills the whole 0..1000 range. Half
								// of the file gives 500.
								final int prog_value = (int) ((float) total / fileSize * 1000.0F);
								 mHanderSeekProgress.post(new Runnable() {                      
							            @Override
							            public void run() {
							            	mSeekbar.setProgress(prog_value);
							            }
							        });
							}
					    }

					    fos.close();
					    
		    			switch(mObj.nContentType) {
		    			case 0:
		    			case 4:
		    			{
							String extname = BKTools.getOnlyFileext(mObj.strURL).toLowerCase();
		    				// ".big" downloads go only to the big-file list. They get a text
		    				// notice (999) and message 602, with no file list entry, media scan or
		    				// 601 message.
		    				if(extname.equals("big")) {
		    					
		    					BKBigFileAdaptor.addSingleItem(new File(mObj.strNewFilename), 1, mObj.nContentType, mObj.nPrice);
		    					String tempname = getString(R.string.success_content_download_big);
								g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler
										, 999
										, 0, 0, tempname));
								
								g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler
										, 602
										, 0, 0, 0));
		    				}
		    				else {
	    						// For nPrice 1, the file is copied to temp.mp4 and repacked back
	    						// onto strNewFilename. The key is "PRO" plus the device's Android
	    						// ID, so it differs per device.
	    						if(mObj.nPrice == 1) {
	    							String temppath  = BKTools.getTempPath(dialogview.getContext())+"/temp.mp4"; 
	    							BKTools.filecopy(new File(mObj.strNewFilename),new File(temppath));
	    					    	BKCore mcore = new BKCore();
	    					    	String cryptkey = "PRO"+BKTools.getAndroidID(MainActivity.g_main);
			    					Log.d("MainActivityBilling", "repacking :"+ temppath +",  "+mObj.strNewFilename);	    					    	
	    					    	mcore.repacking(temppath
	    			    					, mObj.strNewFilename
	    			    					, "", cryptkey);
	    						}
								BKFileFinderAdaptor.addSingleItem(new File(mObj.strNewFilename).getParent(), mObj.strNewFilename, new File(mObj.strNewFilename).length(),0);
	    						BKTools.sendMediaScan(g_main, mObj.strNewFilename);
	    		    			BKFileFinderAdaptor.updateMetaDataToDB2(BKTools.getMediadata(g_main, mObj.strNewFilename),"");

	    		    			g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler
										, 601
										, mObj.nContentType, 0, mObj.strNewFilename));
							}
		    			}
		    				break;
		    			
		    			case 2:
		    			{
		    				String extname = BKTools.getOnlyFileext(mObj.strURL).toLowerCase();
		    				BKTools.sendMediaScan(g_main, filedir);
		    				// png and jpg files only get the media scan. Other case 2 files are
		    				// also added to the file list and announced with 601.
		    				if(!extname.equals("png") && !extname.equals("jpg")){
		    					File fp = new File(filedir);
							
		    		    		BKFileFinderAdaptor.addSingleItem(fp.getParent(), filedir,fp.length(),0);
							
		    		    		BKFileFinderAdaptor.updateMetaDataToDB2(BKTools.getMediadata(g_main, filedir),"");
								g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler
										, 601
										, mObj.nContentType, 0, filedir));
		    				}
		    			}
		    				break;
		    				
		    			case 1:
	    			    	// Type 1 hands the whole download object to the handler (610) instead
	    			    	// of registering a file here.
	    			    	g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler,
		    			    		610,
		    			    		mObj.nContentType, 0,
		    			    		mObj));
		    				break;
		    			}
		    			
						Log.d("MainActivityBilling", "rundownload2  mime:"+ mObj.strMimeType);
							
						mDialog.dismiss();
					} catch (MalformedURLException e) {
						Log.e("MainActivityBilling", "COMM,DOWN,ASYNC,  malformed url error", e);
			    		// Failures reuse message 999 with arg1 1. The success notice above uses
			    		// arg1 0.
			    		g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler
									, 999
									, 1, 0
									, getString(R.string.notice_error_comm)));
						mDialog.dismiss();
					} catch (IOException e) {
						Log.e("MainActivityBilling", "COMM,DOWN,ASYNC,  io error", e);
			    		g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler
									, 999
									, 1, 0
									, getString(R.string.notice_error_comm)));
						mDialog.dismiss();
					} catch (SecurityException e) {
						Log.e("MainActivityBilling", "COMM,DOWN,ASYNC,  security error", e);
			    		g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler
									, 999
									, 1, 0
									, getString(R.string.notice_error_comm)));
						mDialog.dismiss();
					}
				}
			}.start();
    }
	
	public static void popupSwingAd(AdView mAdv) {
		// A new request is skipped while one is still loading.
		if (mAdv != null && !mAdv.isLoading()) {
			AdRequest mReq = new AdRequest.Builder().build();
			mAdv.loadAd(mReq);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
		mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
		    @Override
		    public void onScrollChanged() {
		           WebView scr = null;
		          BottomNavigationView navview = (BottomNavigationView) findViewById(R.id.navigation);
		          switch(navview.getSelectedItemId()) {
		            case R.id.navigation_download:
		           	  scr = (WebView) findViewById(R.id.webview); 
		           	  break;
		            case R.id.navigation_community:	
		           	  scr = (WebView) findViewById(R.id.webview2); 
		           	  break;
		          }
		           // pull-to-refresh only when no web view is shown or it is scrolled to the top
		           if (scr == null || scr.getScrollY() == 0)
		                swipeLayout.setEnabled(true);
		           else
		                swipeLayout.setEnabled(false);
		    }
		};
		// onStart builds a new listener each time. onStop must remove it by this same reference,
		// or listeners would pile up on the tree observer.
		swipeLayout.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
		
	}
	
	@Override
	protected void onStop() {
		
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_layout);
        swipeLayout.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		super.onActivityResult(requestCode, resultCode, mIntent);

	      if (requestCode == 102) {
	    	  if(mIntent==null) return;
	    		ArrayList<Uri> arrayUri = mIntent.getParcelableArrayListExtra("uri");
	    		if(arrayUri==null) return;
	    			Uri[] arrayUristr = new Uri[arrayUri.size()];
	    			for(int i=0; i < arrayUri.size();i++)
	    				arrayUristr[i] = arrayUri.get(i);
	    			
	    		Log.d("MainActivityBilling", "=====onActivityResult URI ====");
	    		for(int i=0; i < arrayUristr.length;i++)
	    			Log.d("MainActivityBilling", "onActivityResult URI :"+ arrayUristr[i].toString());
	    	  
	    		// A file chooser callback must be answered once. Clearing it marks the request as
	    		// done.
	    		mFilePathCallback.onReceiveValue(arrayUristr);
		        mFilePathCallback = null;
		  }
	      else if (requestCode == 101 ) {

	    	  Uri[] arrayUristr;
	    	  // Multi-select results arrive in ClipData. A single pick comes only through getData.
	    	  if (mIntent != null && mIntent.getClipData() != null &&  mIntent.getClipData().getItemCount() > 0)
	    	  {
	    		  int mCount = mIntent.getClipData().getItemCount();
	    		  arrayUristr = new Uri[mCount];
	    		  int videocnt=0, imagecnt=0;
	    		  for(int i=0;i < mCount;i++)
	    		  {
	    			  arrayUristr[i] = mIntent.getClipData().getItemAt(i).getUri();
	    			  String ctype = getBaseContext().getContentResolver().getType(arrayUristr[i]);
	    			  if(ctype.contains("video")) videocnt++;
	    			  if(ctype.contains("image")) imagecnt++;
	    		  }
	    		  // Gallery picks are capped at 2 videos and 10 images. Over the cap, the chooser
	    		  // is answered with null so the page can open it again.
	    		  if(videocnt > 2)
	    		  {
	    			  mFilePathCallback.onReceiveValue(null);
	    		        mFilePathCallback = null;
	    		        g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 
	    						999, 1, 0, 
	    						String.format(getString(R.string.notice_error_community_upload_limit_video), 2)));
	    			  
	    			return;
	    		  }
	    		  if(imagecnt > 10)
	    		  {
	    			  mFilePathCallback.onReceiveValue(null);
	    		        mFilePathCallback = null;
		   		    g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 
		   					999, 1, 0, 
		   					String.format(getString(R.string.notice_error_community_upload_limit_image), 10)));
	    			return;
	    		  }
	    	  }else {
	    		  arrayUristr=new Uri[1];
	    		  if(mIntent == null)
	    		  {
	    	            mFilePathCallback.onReceiveValue(null);
	    	            mFilePathCallback = null;
	    	    		return;
	    		  }
	    		  arrayUristr[0] = mIntent.getData();
	    	  }
	    	  // Picked items go to BKVideoEditActivity first. The chooser callback is answered
	    	  // when that activity returns with request 102.
	    	  Intent mVideoEdit = new Intent(this, BKVideoEditActivity.class);
	    	  ArrayList<Uri> arratuprit = new ArrayList<Uri>();
	    	  for(Uri item : arrayUristr)
	    		  arratuprit.add(item);
	    		
	    	  Log.d("MainActivityBilling", "== Galary > MainActivity Uri Array== :"+ arratuprit.size());
	    	  for(Uri item: arratuprit)
	    		  Log.d("MainActivityBilling", " - item : "+item.toString());
	    	  mVideoEdit.putParcelableArrayListExtra("uri", arratuprit);
	    		
	    	  mVideoEdit.putExtra("usesArray", 1);
	    	  this.startActivityForResult(mVideoEdit, 102);
	      }
	      
	      else if(requestCode == 110) {
				if(resultCode == RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					Log.d("MainActivityBilling", "delete ok");
					// -1 means no pending delete. It is reset after use so a repeated result
					// cannot delete the same row twice.
					if(req_perm_delete_key >= 0) {
						getDB().execSQL(String.format(BKFileFinderAdaptor.QUERY_DELETE_FILE, Long.valueOf(req_perm_delete_key)));
						g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 
								202, Long.valueOf(req_perm_delete_key)));
						req_perm_delete_key = -1;
					}
				}
	      }
	      
	      else if(requestCode == 111) {
				if(resultCode == RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
		    		// The rename runs only when the source exists and the target name is free. The
		    		// pending names are cleared either way once the grant succeeds.
		    		if(new File(req_perm_renameFrom).getParentFile().exists()) {
		    			if(new File(req_perm_renameFrom).exists()) {
		    				if(!new File(req_perm_renameTo).exists()) {
	    						if(new File(req_perm_renameFrom).renameTo(new File(req_perm_renameTo))) {
		     		    			BKTools.sendMediaScan(this, req_perm_renameTo);
		    		    			g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 
		    		    					199, 0, 0, req_perm_renameTo));
	    						}
	    					}
		    			}
	    			}
		    		req_perm_renameFrom = "";
		    		req_perm_renameTo = "";
				}
	      }
		
	}

	@Override
	public void onClick(View v) {
		Log.d("MainActivityBilling", "onOptions onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.btnSearch:
			EditText navsearch = (EditText) findViewById(R.id.txtSearch);
			if(navsearch != null)
			{
				String str = navsearch.getText().toString();
				
				if(adapter != null) {
					// Under list type 1, the adapter's path field carries the search text.
					adapter.setFilelistType(1);
					adapter.setPath(str);
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(navsearch.getWindowToken(), 0);
			}
			
			break;
		}
	}	
	public void setBadge(int resid, int amount)
	{
		// The menu badge is a plain TextView; every other id is a bottom navigation badge. An
		// amount of 0 or less hides either one.
		if (resid == R.id.action_menu)
		{
			if(txtMenuBadge != null)
			{
				if (amount > 0)
				{
					txtMenuBadge.setText(String.valueOf(amount));
					txtMenuBadge.setVisibility(View.VISIBLE);
				}
				else
					txtMenuBadge.setVisibility(View.INVISIBLE);
			}
		}
		else 
		{
			BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
			BadgeDrawable bdg =  navigation.getOrCreateBadge(resid);
			
			if(bdg != null)
			{
				bdg.setNumber(amount);
				if(amount > 0)
					bdg.setVisible(true);
				else
					bdg.setVisible(false);
				navigation.invalidate();
			}

		}
	}
	
	/**
	 * This only logs. It counts the direct children of path, not subfolders, and a path that is
	 * not a readable directory logs a total of 0. Sizes are shown in whole MB, so 3,500,000 bytes
	 * shows as 3MB.
	 */
	void CheckSize(String path) {
		long mTotalSize = 0;
		File[] files = new File(path).listFiles();
		if(files != null) {
			for(File file : files) {
				mTotalSize += file.length();
				Log.d("MainActivityBilling", " get file " + path + "== :"+ file.getName() + ", size:"+ file.length());
			}
		}
		Log.d("MainActivityBilling", " get file " + path+ ", Totoal size :"+ ((mTotalSize/1024)/1024) + "MB");
	}
}
