package kr.velrovio.core;

/**
 * Media information the native engine fills in BKCore.getMediaInfo / getMediaInfo2.
 * Field names and types are read by the native code.
 */
public class S_BKMEDIAINFO {
    /** 영상 크기 (회전 전) */
    public int width = 0;
    public int height = 0;
    /** 회전 각도 0, 90, 180, 270 */
    public int rotation = 0;
    /** 1 일반 파일, 3/4 다운로드(암호화) 컨텐츠 */
    public int enctype = 0;
    /** 재생 시간 (ms) */
    public long duration = 0;
}
