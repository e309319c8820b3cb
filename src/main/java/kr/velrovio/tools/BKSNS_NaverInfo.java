package kr.velrovio.tools;

// 네이버 프로필 조회 (/v1/nid/me) 응답: {"resultcode":"00","response":{"id":"..."}}
public class BKSNS_NaverInfo {
    public static class BKNaverResponse {
        public String id;
    }

    public Integer resultcode;
    public BKNaverResponse response;
}
