package kr.velrovio.iclooplayer;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.ArrayList;

import kr.velrovio.billing.BKBillingActivity;
import kr.velrovio.tools.BKDeviceInfo;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKFirebaseMessageService;
import kr.velrovio.tools.BKTools;
import kr.velrovio.tools.BKURLLinkAdaptor;

/**
 * This is the main screen. It holds the file list, with single play and two-file compare play, the
 * link list, the action bar menu with its notification badge, and back navigation across
 * fragments, web views and folder levels.
 */
public class MainActivity extends BKBillingActivity implements View.OnClickListener
{
    public static MainActivity      g_main      = null;
    public static BKDeviceInfo      mDeviceInfo = null;
    public static String            strLastFilename = "";       //* 마지막으로 PLAY한 Info Filename

    public boolean                              bCompareMode    = false;
    BKFileFinderAdaptor                         adapter         = null;
    BKURLLinkAdaptor                            mLinkAdapter    = null;
    Menu                                        mMenuActionbar  = null;
    BKFilereloadFragment                        mFragFilereload = null;
    int                                         nFilelistType   = 0;
    TextView                                    txtMenuBadge    = null;
    public static  boolean                      USING_NEW_LISTDB = false;

    public void initFolderList()
    {
        RecyclerView                            listView = (RecyclerView)findViewById(R.id.listview);

        initActionbar();

        // The adapter is rebuilt on every call, so the pending compare selection is read from the
        // old one before it is replaced.
        String      strSelItem_filename="", strSelItem_filename2="";
        if( adapter != null ) {
            strSelItem_filename = adapter.strSelItem_filename;
            strSelItem_filename2 = adapter.strSelItem_filename2;
        }

        adapter = new BKFileFinderAdaptor(this, listView, nFilelistType, mHandler, new BKFileFinderAdaptor.OnItemClickListener() {
            @Override
            public boolean onItemClick(Object adaptor1, int pos, BKTools.BKMetaData fileinfo) {
                BKFileFinderAdaptor         adaptor = (BKFileFinderAdaptor)adaptor1;
                Log.d("MainActivityBilling", "ADAPTOR,BKFILEFINDER, item click :"+pos+", item.filename:"+fileinfo.strFolder+", type:"+fileinfo.type+", enctype:"+fileinfo.nEncType);

                // Subscription content (nEncType 4) is gated before any compare or playback logic.
                // Returning early means an unsubscribed user can neither select nor play it; they
                // only get the notice with a purchase option.
                if( fileinfo.nEncType == 4 ) {
                    //* SUBSCRIBE CONTENT
                    if (isCanUses(ITEM_PREG_USES_PRODOWNLOAD) == false) {
                        new AlertDialog.Builder(MainActivity.this)
                            .setTitle(getString(R.string.notice))
                            .setMessage(getString(R.string.error_content_subscribe))
                            .setCancelable(true)
                            .setNeutralButton(getString(R.string.menu_purchase), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    popup_buysubscribe(MainActivity.this, mBiltools, ITEM_PURPOSE_SWINGTRACER);
                                }
                            })
                            .setPositiveButton(getString(R.string.ok), null)
                            .show();
                        return true;
                    }
                }

                // In compare mode, the first file tapped is stored, and tapping the same file
                // again clears it. A different second file starts the player with both, records
                // the first as strLastFilename, and resets both names, so each pair starts a fresh
                // selection. Folders (type 2) are ignored here.
                if( bCompareMode )
                {
                    //* type 2 : folder
                    if( fileinfo.type != 2 ){
                        if( adaptor.strSelItem_filename.length() < 1) {
                            adaptor.strSelItem_filename = fileinfo.strFilename;
                        }
                        else {
                            if( adaptor.strSelItem_filename.equals( fileinfo.strFilename)) {
                                adaptor.strSelItem_filename = "";
                            }
                            else {
                                adaptor.strSelItem_filename2 = fileinfo.strFilename;

                                BKVideoBaseActivity.StartPlayer( listView.getContext(), adaptor.strSelItem_filename, adaptor.strSelItem_filename2, false);
                                strLastFilename = adaptor.strSelItem_filename;
                                adaptor.strSelItem_filename = "";
                                adaptor.strSelItem_filename2 = "";

                                //* compare 후 전체 redraw 시킨다.
                                adaptor.notifyDataSetChanged();
                            }
                        }
                    }
                }
                else {
                    if (fileinfo.type != 2) {
                        BKVideoBaseActivity.StartPlayer(listView.getContext(), fileinfo.strFilename, null, false);
                        strLastFilename = fileinfo.strFilename;
                    } else {
                        // A folder tap in normal mode is not handled inline. The folder name
                        // travels as the obj of message 603 to g_main's handler, so this depends
                        // on g_main being set.
                        g_main.mHandler.sendMessage(Message.obtain(g_main.mHandler, 603, 0, 0, fileinfo.strFilename));
                    }
                }
                // Rebinds the tapped row so it reflects the selection state changed above.
                adaptor.notifyItemChanged( pos );
                return true;
            }
        });


        // The saved selection is restored only when the first name has at least two characters.
        // Otherwise the new adapter keeps its own values.
        if( strSelItem_filename != null && strSelItem_filename.length() > 1 ) {
            adapter.strSelItem_filename = strSelItem_filename;
            adapter.strSelItem_filename2 = strSelItem_filename2;
        }

        // Icon mode shows files in a two-column grid; otherwise they appear in a single-column
        // list.
        if( adapter.isIconMode()){
            listView.setLayoutManager(new GridLayoutManager(this,2));
        }
        else {
            listView.setLayoutManager(new LinearLayoutManager(this));
        }
        listView.setAdapter( adapter );
    }

    public void initLinkList()
    {
        RecyclerView                            linkListView = (RecyclerView)findViewById(R.id.listviewLink);

        mLinkAdapter  = new BKURLLinkAdaptor( linkListView, new BKFileFinderAdaptor.OnItemClickListener() {
            @Override
            public boolean onItemClick(Object adapter1, int pos, BKTools.BKMetaData fileinfo) {
                Log.d("MainActivityBilling", "ADAPTOR,BKURLLINK, item click :"+pos+", item.filename:"+fileinfo.strFolder);
                return true;
            }
        });


        linkListView.setLayoutManager(new LinearLayoutManager(this));
        linkListView.setAdapter( mLinkAdapter );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menu1 = getMenuInflater();
        menu1.inflate(R.menu.main, menu);
        mMenuActionbar = menu;

        menu.findItem(R.id.action_golink).setVisible(false);
        menu.findItem(R.id.action_golink).setVisible(false);
        menu.findItem(R.id.action_compare).setVisible(true);
        menu.findItem(R.id.action_debugmenu).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);

        final MenuItem menuActionMenu = menu.findItem(R.id.action_menu);
        // An item with a custom action view does not route taps to onOptionsItemSelected by
        // itself, so the click is forwarded by hand.
        menuActionMenu.setActionView(R.layout.action_menu1);
        menuActionMenu.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MainActivityBilling", "onOptions getAction:"+v.getId());
                onOptionsItemSelected(menuActionMenu);
            }
        });

        final View badge = menu.findItem(R.id.action_menu).getActionView();
        // The badge view must be stored before message 620 is sent, so the handler has a view to
        // update.
        txtMenuBadge = (TextView) badge.findViewById(R.id.action_menu_count);

        //* set notification Count (620 : refresh badge)
        g_main.mHandler.sendEmptyMessage( 620 );

        return true;
    }

    @Override
    public void onBackPressed()
    {
        Log.d("MainActivityBilling", "onBackPressed");
        // While the reload fragment's view is visible, back is swallowed entirely.
        if( mFragFilereload != null && mFragFilereload.getView() != null && mFragFilereload.getView().getVisibility() == View.VISIBLE ) {
            // Do nothing if refresh check dialog is open
            return;
        }

        BottomNavigationView              navigation = findViewById(R.id.navigation);
        int selectedItemId = navigation.getSelectedItemId();
        WebView webview1 = null;
        // Only the download and community tabs have a web view. On other tabs webview1 stays null,
        // which skips both web view branches below.
        switch( selectedItemId )  {
            case R.id.navigation_download:
                webview1 = (WebView)findViewById(R.id.webview);
                break;
            case R.id.navigation_community:
                webview1 = (WebView)findViewById(R.id.webview2);
                break;
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Log.d("MainActivityBilling", "onBackPress :"+manager.getBackStackEntryCount());
        // The checks run in priority order: pop a fragment, then go back in web history, then
        // leave a visible web view for the home tab, then return from a non-folder list to the
        // folder list. Only when none applies does the default back run.
        if( manager.getBackStackEntryCount() > 0 ){
            manager.popBackStack();
            transaction.commit();
        }
        else
        if( (navigation.getSelectedItemId() == R.id.navigation_download || navigation.getSelectedItemId() == R.id.navigation_community) &&
                webview1 != null && webview1.canGoBack() ){                //*만일 웹뷰가 현재 display되고 있다면 back 버튼은 web backword버튼이다.
            webview1.goBack();
        }
        else
        if( findViewById(R.id.listview).getVisibility() == View.GONE && webview1 != null && webview1.getVisibility() == View.VISIBLE){
            navigation.setSelectedItemId(R.id.navigation_home);
        }
        else
        if( !USING_NEW_LISTDB && (adapter == null || adapter.isFolderMode() == false) ){
            initFolderList();
        }
        else {
            super.onBackPressed();
        }
    }

    private void popupMenu(View v) {
        int     index;

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.popup_menu, null, false);

        //* set Menu Adaptor
        class BKMenuItem {
            int     id;
            String  title;
            int     nBadge = 0; //* if 0, no display
            MenuItem    item = null;
        }

        final ArrayList<BKMenuItem> mAdaptorArray = new ArrayList<>();
        mAdaptorArray.clear();

        PopupMenu popup = new PopupMenu(getApplicationContext(), v);
        popup.inflate(R.menu.main_menu2);
        Menu        menu = popup.getMenu();
        if( menu != null )
            menu.findItem(R.id.menu_purchase).setVisible( true );
        menu.findItem(R.id.menu_debugoption).setVisible( false );
        menu.findItem(R.id.menu_show_biglist).setVisible( false );
        menu.findItem(R.id.menu_printdeviceinfo).setVisible( false );
        menu.findItem(R.id.menu_restore).setVisible( false );
        menu.findItem(R.id.menu_openweb).setVisible( false );
        menu.findItem(R.id.menu_cleardb).setVisible( false );

        if( isBannerShow() )
            menu.findItem(R.id.menu_removeplaybanner).setVisible( true );
        // With no stored user_id, the my page entry shows the login title instead.
        if( getPrefString("user_id").length() < 1 )
            menu.findItem(R.id.menu_mypage).setTitle( getString(R.string.menu_mypage_login) );

        //* add extend menu
        if( mDeviceInfo != null && mDeviceInfo.mExtMenu != null ) {
            Log.d("MainActivityBilling", " EXTEND :" + mDeviceInfo.mExtMenu.size());
            // Extra menu entries get sequential ids starting at 2, in list order. A tap on one
            // reaches onOptionsItemSelected with that id.
            int         extend_index = 2;
            for( BKDeviceInfo.BKExtendMenu extmenu : mDeviceInfo.mExtMenu ){
                Log.d("MainActivityBilling", " EXTEND DeviceInfo.Extend : "+extmenu.title+", "+extmenu.link);
                menu.add(0, extend_index++, 0, extmenu.title);
            }
        }

        // A lifetime purchase hides the purchase entry, overriding the setVisible(true) above.
        if( isPurchaseReg(ITEM_PURPOSE_BUY_LIFETIME )){
            menu.findItem(R.id.menu_purchase).setVisible( false );
        }

        int         notiCount = 0, notiCount1 = 0, notiCount2 = 0;
        notiCount1 = BKFirebaseMessageService.getNotificationCountChannel(MainActivity.this, 1);
        notiCount2 = BKFirebaseMessageService.getNotificationCountChannel(MainActivity.this, 4);
        notiCount  = BKFirebaseMessageService.getNotificationCountChannel(MainActivity.this, 2);

        for( index=0; index < menu.size(); index++ ) {
            MenuItem        item1 = menu.getItem( index );

            final BKMenuItem entry = new BKMenuItem();
            entry.id = item1.getItemId();
            entry.title = item1.getTitle().toString();
            entry.item = item1;

            // The my page badge is the sum of the counts for notification channels 1 and 4.
            if( entry.id == R.id.menu_mypage )
                entry.nBadge = notiCount1 + notiCount2;

            MenuItem        itemt = menu.findItem( entry.id);
            // Hidden menu items are left out, so the popup lists only visible entries, in menu
            // order.
            if( itemt == null || itemt.isVisible() != false ) {
                mAdaptorArray.add(entry);
                Log.d("MainActivityBilling", "GETMENU  tot:" + menu.size() + ", : " + item1.getItemId() + ", " + item1.getTitle());
            }
        }


        class BKMenuAdaptor extends BaseAdapter {
            LayoutInflater mLayoutInflater = null;
            BKMenuAdaptor( Context c )  {
                mLayoutInflater = LayoutInflater.from(c);
            }
            @Override
            public int getCount() {
                return mAdaptorArray.size();
            }

            @Override
            public Object getItem(int position) {
                return mAdaptorArray.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is inflated fresh with no view reuse. This is enough for the short menu
                // list.
                View        view1 = mLayoutInflater.inflate(R.layout.popup_menu_listitem, null);
                TextView    txtTitle1 = (TextView)view1.findViewById(R.id.txtTitle);
                final BKMenuItem item1 =  mAdaptorArray.get(position);
                txtTitle1.setText( item1.title );

                TextView    txtBadge = (TextView)view1.findViewById(R.id.txtBadgeCount);
                // A count of zero or less hides the badge.
                if( item1.nBadge > 0 ) {
                    txtBadge.setVisibility(View.VISIBLE);
                    txtBadge.setText(String.valueOf(item1.nBadge));
                }
                else{
                    txtBadge.setVisibility(View.GONE);
                }

                return view1;
            }
        };

        BKMenuAdaptor adaptor1 = new BKMenuAdaptor( this );
        ListView    rcv = (ListView)customView.findViewById(R.id.listview);
        rcv.setAdapter( adaptor1 );

        // A focusable window with outside touch enabled is dismissed by a tap outside it.
        final PopupWindow window1 = new PopupWindow(customView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
        window1.setElevation(10.0f);
        window1.setOutsideTouchable(true);
        window1.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        window1.showAsDropDown(v);
        rcv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list tap is handled like a real menu selection through the original MenuItem.
                // The window then closes.
                BKMenuItem item2 = mAdaptorArray.get( position );
                if( item2 != null ) {
                    onOptionsItemSelected(item2.item);
                    window1.dismiss();
                }
            }
        });
    }
}
