package kr.velrovio.iclooplayer;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.tools.BKProductInfo;
import kr.velrovio.tools.BKRadioButton2;

public class BKVideoBaseActivity extends BKBillingActivity
{
    public Handler mHandler = null;

    public static final int SEND_MAKEBIGIMAGESTEP		  = 20;
    public static final int SEND_MAKEBIGIMAGE             = 22;

    public interface OnRunPopupListener {
        boolean onComplete(View v, AlertDialog dialog);
        void onPrepare(View v, AlertDialog dialog);
    }

    /**
     * Builds and shows a popup from nLayout. The layout must contain btnClose, btnCancel and
     * btnOK, or the listener setup throws a NullPointerException. A null mOKListener is allowed.
     */
    public void runPopup_templete(int nLayout, final OnRunPopupListener mOKListener)
    {
        Log.d(BKBillingActivity.TAG, "runPopup_templete  nLayout :" + nLayout );

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final View dialogview = inflater.inflate( nLayout, null );
        builder.setView(dialogview);
        final AlertDialog alertDialog = builder.create();

        // 캐시 정보 갱신 (최대 5초 대기)
        if (nLayout == R.layout.popup_buyghost2 || nLayout == R.layout.popup_buyghost_select3)
        {
            {
                // Waits at most 50 × 100 ms = 5 s for the cash check, and stops early once the
                // thread ends. This blocks the calling thread while it waits. If the wait is
                // interrupted, the popup is built with whatever cash value is already present.
                BKBillingActivity.CheckCashTask mCheckCashTask = new BKBillingActivity.CheckCashTask();
                mCheckCashTask.start();

                try {
                    for (int i = 0; i < 50; i++) {
                        if (mCheckCashTask.isAlive()) {
                            Thread.sleep(100);
                        } else
                            break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        dialogview.findViewById(R.id.btnClose).setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

        dialogview.findViewById( R.id.btnCancel ).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

        dialogview.findViewById( R.id.btnOK ).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Returning false from onComplete keeps the dialog open. With no listener,
                        // OK simply dismisses.
                        if (mOKListener != null && mOKListener.onComplete(dialogview, alertDialog) != true)
                            return;
                        alertDialog.dismiss();
                    }
                });

        // onPrepare runs before the cash text and price buttons are filled in, so changes it makes
        // to txtMyCash can be overwritten below.
        if (mOKListener != null)
            mOKListener.onPrepare(dialogview, alertDialog);

        if (MainActivity.mProductInfo != null)
        {
            TextView txtMycash = (TextView)dialogview.findViewById( R.id.txtMyCash );
            if (txtMycash != null)
                txtMycash.setText( String.format(getString(R.string.desc_mycash), MainActivity.mProductInfo.cash) );

            switch (nLayout) {
                case R.layout.popup_image_confirm:
                    break;

                case R.layout.popup_buyghost_select:
                case R.layout.popup_buyghost_select2:
                {
                    BKRadioButton2 rad11 = (BKRadioButton2)dialogview.findViewById(R.id.chkPrice11);
                    if (rad11 != null) {

                        // 99999 and 0 are start values for the range. If no item has req_format 0,
                        // the label reads "99999~0".
                        int min_cash = 99999;
                        int max_cash = 0;
                        for ( BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2)
                        {
                            if (item.req_format == 0 )
                            {
                                min_cash = Math.min(item.cash, min_cash);
                                max_cash = Math.max(item.cash, max_cash);
                            }
                        }

                        rad11.setTextColor(getColor(R.color.colorActionbarTitle), getColor(R.color.colorFocus));
                        // For example, format-0 items costing 300, 500 and 1200 give "300~1200 "
                        // followed by the cash unit.
                        String strPrice = String.format("%d~%d ", min_cash, max_cash) + getString(R.string.cash);
                        rad11.setString("", getString(R.string.title_makeghost_pname_format0), strPrice);
                        rad11.setVisibility(View.VISIBLE);
                    }

                    BKRadioButton2 rad12 = (BKRadioButton2)dialogview.findViewById(R.id.chkPrice12);
                    if (rad12 != null) {
                        BKProductInfo.BKProductItem finditem = null;
                        // Only the first req_format 1 item is used. If there is none, chkPrice12
                        // is left as the layout defines it.
                        for ( BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2)
                            if (item.req_format == 1) {
                                finditem = item;
                                break;
                            }

                       if (finditem != null ) {

                           String strProductType = "";
                           // Only types 10 to 12 get a product name. Other types pass an empty
                           // name.
                           switch (finditem.req_type) {
                               case 10:
                               case 11:
                               case 12:
                                   strProductType = getString(R.string.title_makeghost_pname_format1_type2);
                                   break;
                               default:
                                   break;
                           }

                           rad12.setTextColor(getColor(R.color.colorActionbarTitle), getColor(R.color.colorFocus));

                           String stringPrice = findCashString(finditem.req_type, finditem.req_format, finditem.req_quality);
                           rad12.setString("", strProductType, stringPrice);
                           rad12.setVisibility(View.VISIBLE);
                       }
                    }

                    switchDesc(dialogview, R.id.chkPrice11, 10);
                    switchDesc(dialogview, R.id.chkPrice12, 11);
                    break;
                }

                default:
                {
                    final RadioGroup rlSubscribe = (RadioGroup) dialogview.findViewById(R.id.chkPrice1);
                    if (rlSubscribe != null) {

                        // Holds the lock on the shared product info so the ids assigned here match
                        // the items used to build the buttons.
                        synchronized (MainActivity.mProductInfo) {
                            // 상품마다 100부터 차례로 버튼 id 부여
                            int id = 100;
                            for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2) {
                                // Ids follow list position, including skipped format-1 items. For
                                // example, the third item gets 102, and switchDesc receives 2.
                                item.id = id;
                                id++;
                            }

                            // Only the first button added starts checked.
                            boolean set_focus = true;
                            for (BKProductInfo.BKProductItem item : MainActivity.mProductInfo.product2) {
                                if (item.req_format == 1)
                                    continue;

                                BKRadioButton2 newButton = new BKRadioButton2(getBaseContext());
                                newButton.setTextAppearance(R.style.txt_subscibe_radio_ghost);
                                // 55 dp becomes pixels for the current density, e.g. 110 px at
                                // density 2.0. The 3 dp margins become 6 px.
                                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
                                LinearLayout.LayoutParams newparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                                newparam.weight = 1.0f;
                                newparam.topMargin = newparam.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                                newButton.setBackground(getDrawable(R.drawable.radio_subscribe3));
                                newButton.setButtonDrawable(getDrawable(R.color.colorTransparent));
                                if (item.req_format != 1 && set_focus == true) {
                                    newButton.setChecked(true);
                                    set_focus = false;
                                }

                                String strPrice;
                                // cash is unboxed through toString, so a null cash throws here.
                                strPrice = item.cash.toString() + " " + getString(R.string.cash);
                                // A coupon hides the price, clears txtMyCash and shows the coupon
                                // count in txtCash. Later items without coupons do not restore
                                // these texts.
                                if ( item.couponcount != null && item.couponcount.intValue() > 0 ) {
                                    strPrice = "";

                                    TextView txtMycash = (TextView)dialogview.findViewById( R.id.txtMyCash );
                                    if (txtMycash != null)
                                        txtMycash.setText("");

                                    txtMycash = (TextView)dialogview.findViewById( R.id.txtCash );
                                    if (txtMycash != null)
                                        txtMycash.setText( String.format( getString(R.string.desc_mycashcoupon), item.couponcount) );
                                }

                                newButton.setTextColor(getColor(R.color.colorActionbarTitle), getColor(R.color.colorFocus));
                                newButton.setString("", findItemName(item), strPrice);

                                newButton.setId(item.id);
                                Log.d(BKBillingActivity.TAG, "newButton reg_type(id) : " + item.id);

                                rlSubscribe.addView(newButton, newparam);
                                switchDesc(dialogview, item.id, item.id - 100);
                            }
                        }
                    }
                }
                break;
            }
        }

        final ScrollView viewScroll = dialogview.findViewById(R.id.layScroll);
        if (viewScroll != null ) {
            // Posting delays the scroll until after layout, so fullScroll sees the final content
            // height.
            viewScroll.post(new Runnable() {
                @Override
                public void run() {
                    viewScroll.fullScroll(View.FOCUS_DOWN);
                    Log.d(BKBillingActivity.TAG, "Scrollview Foucs-down");
                }
            });
        }

        // Shown last, so every view is filled in before the user sees the dialog.
        alertDialog.show();
    }

    /**
     * Sends step nStep in arg1, with the request values in the data bundle. mHandler must be set
     * first, because sendMessage is called on it directly.
     */
    public void sendMakeBIGImageStep(int nStep, int req_format, int req_type, int req_quality) {
        Message msg = Message.obtain(mHandler, SEND_MAKEBIGIMAGESTEP, nStep, 0);
        Bundle b = new Bundle();
        b.putInt("req_format",  req_format);
        b.putInt("req_type",    req_type);
        b.putInt("req_quality", req_quality);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    public void sendMakeBIGImage(int req_format, int req_type, int req_quality, String filepath1, String filepath2) {
        Message msg = Message.obtain(mHandler, SEND_MAKEBIGIMAGE, 0, 0);
        Bundle b = new Bundle();
        b.putInt("req_format",  req_format);
        b.putInt("req_type",    req_type);
        b.putInt("req_quality", req_quality);
        // The file keys are present only for non-null paths, so the receiver must handle their
        // absence.
        if (filepath1 != null) b.putString("file1", filepath1);
        if (filepath2 != null) b.putString("file2", filepath2);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }
}
