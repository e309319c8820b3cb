package kr.velrovio.core;

/**
 * Swing trace parameters: filled by BKSwingTrace.getAutoParameters and read by runPoseTrace.
 * Field names and types are read by the native code.
 */
public class S_BKSWINGINFO {
    /** 구간 1..3 의 샘플링 간격 */
    public int samplerate1 = 1;
    public int samplerate2 = 1;
    public int samplerate3 = 1;
    /** 구간 1..3 의 참조 간격 */
    public int refinterval1 = 1;
    public int refinterval2 = 1;
    public int refinterval3 = 1;
    /** precise, slow mode, without last */
    public boolean bUsesSectino1 = false;
    public boolean bUsesSectino2 = false;
    public boolean bUsesSectino3 = false;
    public boolean bUsesVer2 = false;
}
