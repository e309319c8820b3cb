/*
 * Holds a BKVideoBaseActivity for upload callbacks from BKMultipartUtility, but both onProg and
 * onClose have empty bodies, so progress and completion reports have no effect.
 */
package kr.velrovio.iclooplayer;

import kr.velrovio.tools.BKMultipartUtility;

class BKVideoBaseActivityProgressListener implements BKMultipartUtility.OnProgressListener {
    final BKVideoBaseActivity activity;
    BKVideoBaseActivityProgressListener(BKVideoBaseActivity a)
    {
        activity = a;
    }

    @Override
    public void onProg(String name, long uploaded, long total) {
    }

    @Override
    public void onClose(int responseCode, String response, String trackId) {
    }

}
