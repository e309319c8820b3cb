/*
 * Plain fields that Gson fills from the server's device-info JSON by matching each field name to a
 * JSON key. A missing key leaves an object field null and an int field 0.
 */
package kr.velrovio.tools;

import java.util.List;

// get_device_info3.php 응답 (Gson)
public class BKDeviceInfo {
    public static class BKExtendMenu {
        public String title;
        public String link;
    }

    // 기능별 만료일 ("yyyy-MM-dd HH:mm:ss", BKTools.checkExpireDate)
    public static class BKFeatureInfo {
        public String no_banner_ad;
        public String protractor;
        public String text_effect;
        public String no_watermark;
        public String unlimited_rectime;
        public String fhd_record;
        public String swing_trace;
        public String no_fileinfo_ad;
        public String no_reward_ad;
        public String download;
        public String ghost_download;
    }

    /**
     * Each name must equal its JSON key exactly; renaming a field drops its value.
     */
    public String  eventitem_main_title;
    public String  eventitem_sub_title;
    public String  eventitem_thumb;
    public String  eventitem_url;
    public String  uses_eventitem;
    public Integer uses_eventlink;
    public String  eventlink_id;
    public String  eventlink_url;
    public String  eventlink_link;
    public Integer uses_video_banner;

    public String  community_url;
    public String  download_url;
    public String  mypage_url;
    public String  ghost_upload_url;
    public String  uses_errorlogurl;
    /**
     * A primitive int, unlike the Integer fields, so an absent value reads as 0 rather than null.
     */
    public int     download_waittime;
    public int     ghost_download_waittime;
    public Integer new_posts;
    public Integer streamreward_freetime;

    public BKFeatureInfo feature_info;
    /**
     * Filled only when the JSON has a key with exactly this name.
     */
    public List<BKExtendMenu> mExtMenu;
}
