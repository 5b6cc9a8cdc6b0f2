package com.prirefen.ecg.alg.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirefen.common.alg.ecg.api.enums.EcgPointTypeEnum;
import com.prirefen.common.alg.ecg.api.model.EcgAlgorithmResult;
import com.prirefen.common.alg.ecg.api.model.EvolutionRepresentative;
import com.prirefen.common.alg.ecg.api.model.EvolutionResult;
import com.prirefen.common.alg.ecg.api.model.GlobalMeasurment;
import com.prirefen.ecg.alg.configuration.Configuration;
import com.prirefen.ecg.scp.factory.ScpFormat;

import java.util.Random;

import org.junit.Test;

import unnamed.ScpReadingTest;

/** EcgAlgConnector.start on 10 s recordings of 8 leads, written as the app writes SCP (AnalysisUtil.getSCP). */
public class EcgAlgConnectorTest {

    private static final int N = 5000;

    private static double tri(double t, double a, double b, double c) {
        return t <= a || t >= c ? 0 : t < b ? (t - a) / (b - a) : (c - t) / (c - b);
    }

    private static double hann(double t, double start, double width) {
        return t < start || t > start + width ? 0 : Math.pow(Math.sin(Math.PI * (t - start) / width), 2);
    }

    private static double gauss(double t, double centre, double deviation) {
        return Math.exp(-(t - centre) * (t - centre) / (2 * deviation * deviation));
    }

    /**
     * I, II, V1-V6 in mV from one heart vector: QRS of 100 ms (q, R of 1.2 mV, S) at 60 degrees, P of
     * 100 ms starting 160 ms before it at 50 degrees, T of 200 ms ending qt after the QRS onset at
     * 40 degrees; lead I takes the cosine to 0 degrees, II to 60, the chest leads set gains. Soft
     * waves are Gaussians with edges that fade out, as the ECG stand-in's: q, R and S 30 ms apart,
     * P and T of 20 and 40 ms deviation centred in their windows.
     */
    public static double[][] record(int bpm, double qt, boolean soft) {
        double[][] chest = {{-0.5, -0.2, 0.4, 1, 1.2, 0.9}, {0.4, 0.6, 0.7, 0.8, 0.8, 0.7}, {-0.2, 0.5, 0.8, 1, 0.9, 0.7}};
        double[] angle = {60, 50, 40};
        double[] size = {1.2, 0.15, 0.35};
        double[][] mv = new double[8][N];
        for (int i = 0; i < N; i++) {
            double t = i / 500.0;
            double[] wave = new double[3];
            for (double on = 0.4; on + qt < 9.95; on += 60.0 / bpm) {
                if (soft) {
                    wave[0] += -0.1 * gauss(t, on + 0.015, 0.008) + gauss(t, on + 0.045, 0.01) - 0.25 * gauss(t, on + 0.075, 0.008);
                    wave[1] += gauss(t, on - 0.11, 0.02);
                    wave[2] += gauss(t, on + qt - 0.1, 0.04);
                    continue;
                }
                wave[0] += -0.1 * tri(t, on, on + 0.01, on + 0.02) + tri(t, on + 0.02, on + 0.045, on + 0.07)
                        - 0.25 * tri(t, on + 0.07, on + 0.085, on + 0.1);
                wave[1] += hann(t, on - 0.16, 0.1);
                wave[2] += hann(t, on + qt - 0.2, 0.2);
            }
            for (int w = 0; w < 3; w++) {
                double a = Math.toRadians(angle[w]);
                mv[0][i] += size[w] * Math.cos(a) * wave[w];
                mv[1][i] += size[w] * Math.cos(a - Math.PI / 3) * wave[w];
                for (int v = 0; v < 6; v++) {
                    mv[2 + v][i] += size[w] * chest[w][v] * wave[w];
                }
            }
        }
        return mv;
    }

    /** Sections 0, 1, 3 and 6 as the app writes them: 500 nV a unit (2000 a millivolt), 2000 us a sample. */
    static byte[] scp(double[][] mv) {
        short[][] units = new short[8][N];
        for (int l = 0; l < 8; l++) {
            for (int i = 0; i < N; i++) {
                units[l][i] = (short) Math.round(mv[l][i] * 2000);
            }
        }
        return ScpReadingTest.scp(units, 1, 3, 6);
    }

    @Test
    public void measuresRecordingsOfKnownBeats() throws Exception {
        Configuration app = new Configuration();
        app.setCalculateIzoline(true);
        // bpm, QT of the waves, soft; the P, PR, QRS and QT expected (ms): where lead II stands 20 to 40 uV
        // off its baseline (for the triangles' QRS and PR, the windows' own)
        int[][] recordings = {{90, 360, 1, 72, 148, 91, 347}, {60, 400, 0, 72, 160, 100, 378}};
        for (int[] known : recordings) {
            int bpm = known[0];
            for (Configuration configuration : new Configuration[]{app, null}) {
                EcgAlgorithmResult result = EcgAlgConnector.start(scp(record(bpm, known[1] / 1000.0, known[2] == 1)),
                        ScpFormat.DEFAULT, configuration);
                GlobalMeasurment global = result.getGlobalMeasurment();
                assertEquals(bpm, global.getHr());
                assertEquals(known[3], global.getP(), 15);
                assertEquals(known[4], global.getPr(), 12);
                assertEquals(known[5], global.getQrs(), 15);
                assertEquals(known[6], global.getQt(), 12);
                assertEquals(known[6] / Math.sqrt(60.0 / bpm), global.getQtc(), 15);
                assertEquals(50, global.getpAngle(), 3);
                assertEquals(60, global.getQrsAngle(), 3);
                assertEquals(40, global.gettAngle(), 3);
                assertEquals(configuration != null, !result.getIzoelectricStepLines().isEmpty());
                assertEquals(8, result.getEvolutionRepresentatives().size());
                assertTrue(result.getEcgPoints().stream().anyMatch(point -> point.getType() == EcgPointTypeEnum.ON_T));
                for (EvolutionRepresentative representative : result.getEvolutionRepresentatives()) {
                    EvolutionResult beat = representative.getEvolutionResult();
                    assertTrue(0 <= representative.getBegin() && representative.getEnd() < N);
                    // both records have an ST segment of at least 80 ms before the T wave
                    assertTrue(beat.gettOn() - beat.getQrsOff() >= 40);
                    for (int point : new int[]{beat.getpOn(), beat.getpOff(), beat.getQrsOn(), beat.getQrsOff(), beat.gettOn(), beat.gettOff()}) {
                        assertTrue(representative.getBegin() <= point && point <= representative.getEnd());
                    }
                }
            }
        }
    }

    @Test
    public void intervalAnalysisGivesARepresentativeForEachLead() throws Exception {
        Configuration interval = new Configuration();
        interval.setInterval(1000, 4000);
        EcgAlgorithmResult result = EcgAlgConnector.start(scp(record(75, 0.4, true)), ScpFormat.DEFAULT, interval);
        assertEquals(8, result.getEvolutionRepresentatives().size());
    }

    @Test
    public void flatOrNoiseOnlyRecordingGivesAnEmptyResult() throws Exception {
        Random random = new Random(7);
        double[][] noise = new double[8][N];
        for (double[] lead : noise) {
            for (int i = 0; i < N; i++) {
                lead[i] = 0.2 * random.nextGaussian();
            }
        }
        for (double[][] mv : new double[][][]{new double[8][N], noise}) {
            EcgAlgorithmResult result = EcgAlgConnector.start(scp(mv), ScpFormat.DEFAULT, null);
            assertEquals(0, result.getGlobalMeasurment().getHr());
            assertEquals(0, result.getGlobalMeasurment().getQrs());
            assertTrue(result.getEvolutionRepresentatives().isEmpty());
            assertTrue(result.getEcgPoints().isEmpty());
            assertFalse(result.getFilteredSignals().isEmpty());
        }
    }
}
