package kr.velrovio.iclooplayer;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.toolbox.Volley;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.tools.BKMultipartUtility;
import kr.velrovio.tools.BKProductInfo;
import kr.velrovio.tools.BKTools;
import kr.velrovio.tools.BKURLTools;

import org.json.JSONException;
import org.json.JSONObject;

public class BKVideoBaseActivity extends BKBillingActivity {

	public Handler mHandler;
	
	public void runMakeBIGImage(){
		
		String user_id = MainActivity.getPrefString("user_id");
		
		if(user_id==null || user_id.length() < 1){
			// Without a stored user id nothing is requested; confirming the popup closes this
			// screen and sends message 603 with a shortcut string to the main handler.
			BKTools.AlertConfirmPopup(this, getString(R.string.error_needtologinfirst), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(DialogInterface.BUTTON_POSITIVE == which){
						finish();
						MainActivity.g_main.mHandler.sendMessage(Message.obtain(MainActivity.g_main.mHandler, 603, 0,0,"shortcut://11"));
					}
				}
			});
			return;
		}
		
		//billing Table check
		new BKBillingActivity.CheckCashTask(getBaseContext(), null).start();
		
		// The cash check task is started but not awaited, so this check sees whatever product info
		// is already loaded.
		if(MainActivity.mProductInfo==null || MainActivity.mProductInfo.product2==null){
			Log.d(TAG, "runMakeBIGImage  fail  (MainActivity.mProductInfo.product2 is null)");
			return;
		}

		// Step 0 is chosen when product2 holds any format 1 item, otherwise step 1; the other
		// three arguments are always 0 here.
		if(isExistSquenceItem())
			sendMakeBIGImageStep(0,0,0,0);
		else
			sendMakeBIGImageStep(1,0,0,0);
	}
	
	/**
	 * Always returns null here; subclasses may override it.
	 */
	BKProductInfo.BKProductItem findProduct(int req_type){
		return null;
	}
	
	void onGestureTapup(MotionEvent e, boolean mTapOn) {
		
	}

	boolean isExistSquenceItem(){
		if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.product2!=null){
			
			// The outer null check is needed because synchronizing on a null reference throws
			// NullPointerException; the check is repeated inside so the list is read under the
			// lock.
			synchronized (MainActivity.mProductInfo) {
				if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.product2!=null){
					for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2) {
						if(item.req_format==1 ) {
							return true;
						}
					}
				}
			}
		}		
		return false;
	}
	
	/**
	 * Searches product2, then sproduct, then sproduct2, and returns true for the first item with
	 * this req_type and a positive available count; format and quality are not compared.
	 */
	boolean isAvailItem(int req_type){
		synchronized (MainActivity.mProductInfo) {
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.product2!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2) {
					Log.d(TAG, "item req:"+item.req_type+", cash:"+item.cash+",  reqtype:"+req_type);
					if(item.req_type == req_type && item.available>0) {
						return true;
					}
				}
			}
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.sproduct!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct) {
					// A null entry ends the scan of this list, so items after it are never
					// checked.
					if(item==null)
						break;
					
					Log.d(TAG, "item req (sproduct):"+item.req_type+", cash:"+item.cash+",  reqtype:"+req_type);
					if(item.req_type == req_type && item.available>0) {
						return true;
					}
				}
			}
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.sproduct2!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct2) {
					if(item==null)
						break;
					
					Log.d(TAG, "item req (sproduct2):"+item.req_type+", cash:"+item.cash+",  reqtype:"+req_type);
					if(item.req_type == req_type && item.available>0) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * The first item matching type, format and quality wins, product2 before sproduct; sproduct2
	 * is not searched. No match returns 0.
	 */
	int findCash(int req_type, int req_format, int req_quality){
		synchronized (MainActivity.mProductInfo) {
			Log.d(TAG, "item req   :"+req_type + MainActivity.mProductInfo + MainActivity.mProductInfo.product2);
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.product2!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2) {
					if(item==null)
						break;
					Log.d(TAG, "item req:"+item.req_type+", cash:"+item.cash);
					if(item.req_type == req_type && item.req_format==req_format && item.req_quality==req_quality) {
						return item.cash;
					}
				}
			}
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.sproduct!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct) {
					if(item==null)
						break;
					Log.d(TAG, "item req:"+item.req_type+", cash:"+item.cash);
					if(item.req_type == req_type && item.req_format==req_format && item.req_quality==req_quality) {
						return item.cash;
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Like findCash, but sproduct2 is searched too, and a matching item with a positive coupon
	 * count costs 0. In the two sproduct lists a positive auto_ghost_reward also gives 0. A null
	 * count is treated as none.
	 */
	int findCash2(int req_type, int req_format, int req_quality){
		synchronized (MainActivity.mProductInfo) {
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.product2!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2) {
					if(item==null)
						break;
					Log.d(TAG, "item req:"+item.req_type+", cash:"+item.cash);
					if(item.req_type == req_type && item.req_format==req_format && item.req_quality==req_quality) {
						if(item.couponcount!=null && item.couponcount>0)
							return 0;
						
						return item.cash;
					}
				}
			}
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.sproduct!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct) {
					if(item==null)
						break;
					Log.d(TAG, "item req:"+item.req_type+", cash:"+item.cash);
					if(item.req_type == req_type && item.req_format==req_format && item.req_quality==req_quality) {
						if(item.couponcount!=null && item.couponcount>0)
							return 0;
						
						if(item.auto_ghost_reward!=null && item.auto_ghost_reward>0)
							return 0;
						
						return item.cash;
					}
				}
			}
			if(MainActivity.mProductInfo!=null && MainActivity.mProductInfo.sproduct2!=null){
				for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.sproduct2) {
					if(item==null)
						break;
					Log.d(TAG, "item req:"+item.req_type+", cash:"+item.cash);
					if(item.req_type == req_type && item.req_format==req_format && item.req_quality==req_quality) {
						if(item.couponcount!=null && item.couponcount>0)
							return 0;
						if(item.auto_ghost_reward!=null && item.auto_ghost_reward>0)
							return 0;
						
						return item.cash;
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Since findCash returns 0 for no match, an unknown product shows the no-cash text. Example:
	 * cash 300 gives "300", a space and the cash label; a negative cash gives an empty string.
	 */
	String findCashString(int req_type, int req_format, int req_quality){
		int cash = findCash(req_type,req_format,req_quality);
		if(cash>0){
			return Integer.toString(cash)+" "+getString(R.string.cash);
		}
		else if(cash==0){
			return getString(R.string.nocash);
		}
		return "";
	}
	
	/**
	 * Format 1 uses one name for types 10 to 12; any other format or type gives an empty string.
	 * item must not be null.
	 */
	String findItemName(BKProductInfo.BKProductItem item){
		String strOut = "";
		
		if(item.req_format==1){
			switch(item.req_type){
			case 10:
				strOut= getString(R.string.title_makeghost_pname_format1_type2);
				break;
			case 11:
				strOut= getString(R.string.title_makeghost_pname_format1_type2);
				break;
			case 12:
				strOut= getString(R.string.title_makeghost_pname_format1_type2);
				break;
			}
		}
		else if(item.req_format==0){
			switch(item.req_type){
			case 10:
				strOut= getString(R.string.title_makeghost_pname_format0_type0);
				break;
			case 11:
				strOut= getString(R.string.title_makeghost_pname_format0_type1);
				break;
			case 12:
				strOut= getString(R.string.title_makeghost_pname_format0_type2);
				break;
			}
		}
		return strOut;
	}

	public void initLayout(){
		
	}
	
	/**
	 * Runs asynchronously through Volley; the listener gets onClose from the response callback, or
	 * -1 with empty strings on a network error.
	 */
	public void reqMakeGhost(final int req_format, final int req_type, final int req_quality, final String makeBmpPath, final String fileName, final  String videoPath, final BKMultipartUtility.OnProgressListener mProgListener) {
		// get URL string.
		String url = MainActivity.mDeviceInfo.ghost_upload_url;

		Log.d(TAG, "reqMakeGhost url:"+url);
		
		SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, url, new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {
	            Log.d(TAG, "onResponse :"+response);
	            
				Log.d(TAG, "onResponse (dec) :"+BKTools.makeAuthResult(response));
				
				int retcode=0;
				String desc="";
				try {
					// If the decoded reply is not valid JSON, retcode stays 0 and desc stays
					// empty, and onClose is still called.
					JSONObject jobj = new JSONObject(BKTools.makeAuthResult(response)); 
					retcode = BKTools.getJSONInt(jobj, "return");
					desc = BKTools.getJSONString(jobj, "retDesc");	
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				if (mProgListener != null) {
		            	mProgListener.onClose(retcode, desc, BKTools.makeAuthResult(response));
		        }
	        }
	    }, new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	            Log.e(TAG, "onErrorResponse :"+error);
	            
	            if (mProgListener != null) {
	            	mProgListener.onClose(-1,"","");
	            }
	        }
	    });
		
		Map<String,String> mapParam = new HashMap<String,String>(); 
		mapParam.put("req_format", Integer.toString(req_format));
		mapParam.put("req_type", Integer.toString(req_type));
		mapParam.put("req_quality", Integer.toString(req_quality));
		try {
			// Java always supports UTF-8, so this catch is not reached in practice.
			mapParam.put("filename", URLEncoder.encode(fileName,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mapParam.put("subscribe", MainActivity.getPrefString("subscribeid_last"));
		// The form values reach the server only inside the authinfo field built from this map.
		String auth_data = BKURLTools.makeAuthInfo(this, mapParam);
		String auth_info = BKTools.makeAuthString(getBaseContext(), auth_data);
		
		smr.addStringParam("authinfo", auth_info);
		if(makeBmpPath!=null){
			smr.addFile("image", makeBmpPath);
			Log.d(TAG, "CROP BITMAP  addFile image:"+makeBmpPath);
		}
		
		// A video is attached only for format 1; the image is attached whenever a path is given.
		if(videoPath!=null && req_format==1){
			smr.addFile("video", videoPath);
			Log.d(TAG, "CROP BITMAP  addFile video:"+videoPath);
		}
		
		smr.setOnProgressListener(new Response.ProgressListener() {
	        @Override
	        public void onProgress(long transferredBytes, long totalSize) {
	            Log.d(TAG, "onProgress :"+transferredBytes +", "+totalSize);
	            
	            if (mProgListener != null) {
	            	mProgListener.onProg(null, transferredBytes, totalSize);
	            }
	        }
	    });
		
		smr.setFixedStreamingMode(true);
		
		// Each call builds a new request queue.
		RequestQueue rq = Volley.newRequestQueue(this);
		rq.add(smr);
	}
	
	/**
	 * Returns only after multipart.finish() has returned the reply lines, so the calling thread
	 * waits for the whole upload.
	 */
	public int reqMakeGhost_old(int req_format, int req_type, int req_quality, String makeBmpPath, String fileName, String videoPath, BKMultipartUtility.OnProgressListener mProgListener) {
		String charset = "UTF-8";
		int retcode=0;

		String requestURL = MainActivity.mDeviceInfo.ghost_upload_url;
		Log.d(TAG, "reqMakeGhost  req_type:"+req_type+"  start :"+requestURL);

		try {
			File bmpFile =null;
			
			if(makeBmpPath!=null)
				bmpFile =  new File(makeBmpPath);
			
			File file =null;
			if(videoPath!=null)
				file = new File(videoPath);


			// The expected length is the sum of both file sizes, e.g. a 200,000 byte image plus a
			// 5,000,000 byte video gives 5,200,000; a missing path adds 0.
			BKMultipartUtility multipart = new BKMultipartUtility(requestURL, charset, ((bmpFile != null ? bmpFile.length() : 0) + (file != null ? file.length() : 0)));

			multipart.addHeaderField("User-Agent", "CodeJava");
			multipart.addHeaderField("Test-Header", "Header-Value");

			Log.d(TAG, "CROP BITMAP  filename:"+fileName);

			Map<String,String> mapParam = new HashMap<String,String>(); 
			
			mapParam.put("req_format", Integer.toString(req_format));
			mapParam.put("req_type", Integer.toString(req_type));
			mapParam.put("req_quality", Integer.toString(req_quality));
			mapParam.put("filename", URLEncoder.encode(fileName,"UTF-8"));

			String auth_data = BKURLTools.makeAuthInfo(this, mapParam);
			String auth_info = BKTools.makeAuthString(getBaseContext(), auth_data);
			
			multipart.addFormField("authinfo", auth_info);
			
			Log.d(TAG, "reqMakeGhost  1:"+makeBmpPath +",  2:"+videoPath );
			
			// Types 0 to 2 send only the image, type 3 sends image and video, and other types
			// decide by format. Files that do not exist are skipped without error.
			if ((req_type == 0) || (req_type == 1) || (req_type == 2)) {
				if (bmpFile != null) {
					if (bmpFile.exists()) {
						multipart.addFilePart("image", bmpFile, null);
					}
				}
			}
			else if (req_type == 3) {
				if (bmpFile != null) {
					if (bmpFile.exists()) {
						multipart.addFilePart("image", bmpFile, null);
					}
				}
				if (file != null) {
					if (file.exists()) {
						// Only the video part reports progress.
						multipart.addFilePart("video", file, mProgListener);
					}
				}
			}
			else {
				if (req_format == 1) {	// 비디오 Ghost라면 영상 전송
					if (bmpFile != null) {
						if (bmpFile.exists()) {
							multipart.addFilePart("image", bmpFile, null);
						}
					}
					if (file != null) {
						if (file.exists()) {
							multipart.addFilePart("video", file, mProgListener);
						}
					}
				}
				if (req_format == 0) {	// 이미지 Ghost라면 이미지만 전송
					if (bmpFile != null) {
						if (bmpFile.exists()) {
							multipart.addFilePart("image", bmpFile, null);
						}
					}
				}
			}

			Log.d(TAG, "reqMakeGhost  2 file upload complete ");


			List<String> response = multipart.finish();

			for(String line : response) {
				Log.d(TAG, "reqMakeGhost  response:"+line);
			}

			// Every reply line is parsed, so the last line that parses sets retcode; lines that
			// fail leave it unchanged.
			for(String line : response) {

				JSONObject jobj;
				try {
					jobj = new JSONObject(BKTools.makeAuthResult(line));
					retcode = BKTools.getJSONInt(jobj, "return");
					BKTools.getJSONString(jobj, "retDesc");	
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			Log.d(TAG, "reqMakeGhost  req_type:"+req_type+"  complete");
			
		} catch (IOException ex) {
			// Any IOException thrown while building or sending the request returns -1.
			retcode = -1;
			Log.d(TAG, "reqMakeGhost  error  IOException :"+ex.getMessage());
			
			System.err.println(ex);
		}
		
		return retcode;
	}
	
	public void onRunPlayer(int type){

		
	}
	
	/**
	 * Carries one format, type and quality triple.
	 */
	public static class BKGhostReq{
		int nReqFormat;
		int nReqType;
		int nReqQuality;
		
		BKGhostReq(int nFormat, int nType,int nQuality){
			nReqFormat = nFormat;
			nReqType = nType;
			nReqQuality = nQuality;
		}
	}

	public interface OnRunPopupListener{
		public boolean onComplete(View mainView, AlertDialog mainDlg);
		public void onPrepare(View mainView, AlertDialog mainDlg);
	}

	public static class BKVideoPoseSet{
		public String strFilename;
		public String strOutFilename;
		public int nValue1;
		public int nValue2;
		public int nValue3;
		public int nValue4;
		public Bitmap mMaskExclude;
	}
}
