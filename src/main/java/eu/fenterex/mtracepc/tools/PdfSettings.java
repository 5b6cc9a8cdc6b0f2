package eu.fenterex.mtracepc.tools;

public class PdfSettings {

    /**
     * Each call returns a new array, so callers may modify it. The values are in seconds per mm.
     */
    public static float[] getPdfTimeScale(){
        return new float[]{0.005f, 0.01f, 0.02f, 0.05f, 0.1f, 0.2f}; //sec per mm
    }

    public static float[] getPdfAmplitude(){
        // Five amplitude steps, each double the previous one.
        return new float[]{2.5f, 5f, 10f, 20f, 40f};
    }


}
