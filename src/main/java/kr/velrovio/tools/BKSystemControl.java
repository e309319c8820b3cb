/*
 * Reads and sets this window's screen brightness and the music stream volume, both as fractions
 * from 0 to 1.
 */
package kr.velrovio.tools;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

// 화면 밝기 (창), 음악 볼륨. 값은 0..1
public class BKSystemControl {
    public static float getBrightness(Window window) {
        float fValue = window.getAttributes().screenBrightness;
        // A negative window value means the window follows the system setting. In that case the
        // system value (0..255) is scaled down, so the default of 128 gives about 0.50.
        if( fValue < 0 ) {
            // 창에 값이 없으면 시스템 밝기 (0..255)
            int nValue = Settings.System.getInt(window.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
            fValue = nValue / 255.0f;
        }
        return fValue;
    }

    public static void setBrightness(Window window, float fValue) {
        WindowManager.LayoutParams params = window.getAttributes();
        // A negative value hands brightness back to the system setting. The change affects only
        // this window, not the system brightness.
        params.screenBrightness = fValue;
        window.setAttributes(params);
    }

    public static float getVolumn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The float cast avoids integer division: volume 7 out of a maximum of 15 gives about
        // 0.47.
        return am.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setVolumn(Context context, float fValue) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The fraction is scaled to a volume step and rounded, so 0.5 with a maximum of 15 gives
        // step 8. Flag 0 means no volume UI is shown.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(fValue * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
    }
}
