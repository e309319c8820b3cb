/*
 * Plain data holders that Gson fills from server JSON, matching each field to the JSON key of the
 * same name. A boxed Integer field stays null when its key is missing, while an int field falls
 * back to 0. Callers can therefore tell "absent" from "zero" only for the Integer fields. A list
 * field stays null when its array is missing from the response.
 */
package kr.velrovio.tools;

import java.util.List;

// 로그인 / 캐시 응답 (login.php, user_cash_info.php, user_cash_update.php; Gson)
public class BKProductInfo {
    // 인앱 캐시 상품 (buypoint1..4) 과 충전 캐시
    public static class BKCashProductItem {
        public String name;
        public int    cash;
    }

    // 고스트 / 트레이서 작업 상품
    public static class BKProductItem {
        public int     id;
        public int     req_format;
        public int     req_type;
        public int     req_quality;
        public Integer cash;
        public Integer couponcount;
        public Integer auto_ghost_reward;
        public Integer auto_ghost_no_ad_no_cash;
        public int     available;
        public String  thumb_url;
    }

    // 레슨 상품
    public static class BKCashLessionItem {
        public String  name;
        public Integer price;
        public String  userid;
        public Integer type;
        public Integer available;
    }

    public Integer ret;
    public Integer cash;
    public String  chargecash_url;
    public List<BKCashProductItem> cashproduct;
    public List<BKProductItem>     product2;
    public List<BKProductItem>     sproduct;
    public List<BKProductItem>     sproduct2;
    public List<BKCashLessionItem> cashlessonproduct;
}
