package kr.velrovio.tools;

public class BKYoutube {
    // 스트림 링크 분석 결과. nReturn 0: 성공, 그 밖: 오류 (retDesc 에 내용)
    public static class StreamingData2 {
        public int    nReturn = -1;
        public String retDesc = "";
        public String url = "";
        public String title = "";
        public String thumbnail = "";
    }
}
