package kr.velrovio.iclooplayer;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kr.velrovio.tools.BKBigFileAdaptor;
import kr.velrovio.tools.BKFileFinderAdaptor;
import kr.velrovio.tools.BKTools;

/**
 * The ghost-file (.big) list. A pick goes to the listener with the picked BKMetaData; the callers'
 * listeners close the list themselves. bAutoClose closes it when there is no listener or the
 * listener leaves the pick unhandled (returns false). bFromMain is true where the list is opened on
 * the main screen; opened from the player (false) it also offers the "new ghost" entry (type 21,
 * "NEWGHOSTMAKE"), which goes to the same listener. Message 602 calls refresh() on the open list.
 */
public class BKBigfileFragment extends Fragment implements View.OnClickListener {
    static final String TAG = "BKBigfileFragment";
    public static final int TYPE_NEWGHOST = 21;
    public static final String NAME_NEWGHOST = "NEWGHOSTMAKE";

    public static BKBigfileFragment g_biglist_fragment = null;

    BKFileFinderAdaptor.OnItemClickListener mListener = null;
    boolean bAutoClose = true;
    boolean bFromMain = true;
    BKBigFileAdaptor mAdapter = null;

    public BKBigfileFragment(BKFileFinderAdaptor.OnItemClickListener listener, boolean _autoClose, boolean _fromMain) {
        mListener = listener;
        bAutoClose = _autoClose;
        bFromMain = _fromMain;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bigfile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btnBack).setOnClickListener(this);
        view.findViewById(R.id.btnNewGhost).setOnClickListener(this);
        view.findViewById(R.id.btnNewGhost).setVisibility(bFromMain ? View.GONE : View.VISIBLE);

        RecyclerView listView = view.findViewById(R.id.listBigfile);
        mAdapter = new BKBigFileAdaptor(getContext(), listView, new BKFileFinderAdaptor.OnItemClickListener() {
            @Override
            public boolean onItemClick(Object adaptor, int position, BKTools.BKMetaData item) {
                Log.d(TAG, "onItemClick : " + position + ", " + item.strFilename);
                return onPick(position, item);
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(mAdapter);

        g_biglist_fragment = this;
        refresh();
    }

    @Override
    public void onDestroyView() {
        if (g_biglist_fragment == this)
            g_biglist_fragment = null;
        super.onDestroyView();
    }

    /**
     * Reads the ghost-file list again (a file was added or made).
     */
    public void refresh() {
        if (mAdapter != null)
            mAdapter.reload();
    }

    boolean onPick(int position, BKTools.BKMetaData item) {
        boolean bHandled = false;
        if (mListener != null)
            bHandled = mListener.onItemClick(mAdapter, position, item);

        if (!bHandled && bAutoClose && getActivity() != null)
            getActivity().onBackPressed();
        return bHandled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                getActivity().onBackPressed();
                break;
            case R.id.btnNewGhost: {
                // 새 고스트 만들기 항목
                BKTools.BKMetaData item = new BKTools.BKMetaData();
                item.type = TYPE_NEWGHOST;
                item.strFilename = NAME_NEWGHOST;
                onPick(-1, item);
            }
            break;
        }
    }
}
