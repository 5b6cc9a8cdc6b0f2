package com.prirefen.ecg.alg.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirefen.common.alg.ecg.api.model.EcgAlgorithmResult;
import com.prirefen.common.alg.ecg.api.model.EvolutionRepresentative;
import com.prirefen.common.alg.ecg.api.model.EvolutionResult;
import com.prirefen.common.alg.ecg.api.model.GlobalMeasurment;
import com.prirefen.ecg.alg.configuration.Configuration;
import com.prirefen.ecg.scp.factory.ScpFormat;

import java.util.Random;

import org.junit.Test;

/** EcgAlgConnector.start on 10 s recordings of 8 leads, written as the app writes SCP (AnalysisUtil.getSCP). */
public class EcgAlgConnectorTest {

    private static final int N = 5000;

    private static double tri(double t, double a, double b, double c) {
        return t <= a || t >= c ? 0 : t < b ? (t - a) / (b - a) : (c - t) / (c - b);
    }

    private static double hann(double t, double start, double width) {
        return t < start || t > start + width ? 0 : Math.pow(Math.sin(Math.PI * (t - start) / width), 2);
    }

    /**
     * I, II, V1-V6 in mV from one heart vector: QRS of 100 ms (q, R of 1.2 mV, S) at 60 degrees, P of
     * 100 ms starting 160 ms before it at 50 degrees, T of 200 ms ending qt after the QRS onset at
     * 40 degrees; lead I takes the cosine to 0 degrees, II to 60, the chest leads set gains.
     */
    public static double[][] record(int bpm, double qt) {
        double[][] chest = {{-0.5, -0.2, 0.4, 1, 1.2, 0.9}, {0.4, 0.6, 0.7, 0.8, 0.8, 0.7}, {-0.2, 0.5, 0.8, 1, 0.9, 0.7}};
        double[] angle = {60, 50, 40};
        double[] size = {1.2, 0.15, 0.35};
        double[][] mv = new double[8][N];
        for (int i = 0; i < N; i++) {
            double t = i / 500.0;
            double[] wave = new double[3];
            for (double on = 0.4; on + qt < 9.95; on += 60.0 / bpm) {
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

    private static void put(byte[] b, int off, long v, int n) {
        for (int i = 0; i < n; i++) {
            b[off + i] = (byte) (v >> (8 * i));
        }
    }

    /** Section id's header (or, for -1, the record's length) and CRC-CCITT over bytes 2.. as the app's CRCCITT. */
    private static byte[] crc(byte[] b, int id) {
        if (id < 0) {
            put(b, 2, b.length, 4);
        } else {
            put(b, 2, id, 2);
            put(b, 4, b.length, 4);
            b[8] = 13;
            b[9] = 13;
        }
        int crc = 0xFFFF;
        for (int i = 2; i < b.length; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        put(b, 0, crc, 2);
        return b;
    }

    /** Sections 0, 1, 3 and 6 as the app writes them: 500 nV a unit, 2000 us a sample, no compression. */
    static byte[] scp(double[][] mv) {
        byte[] s1 = new byte[16 + 74];
        byte[] fields = {2, 2, 0, '1', 0, 14, 50, 0, 0, 0, 0, 0, 0, 0, 0, -1, 'M', 'T', 'R', 'A', 'C', 0, 13, -96, -1, -16};
        System.arraycopy(fields, 0, s1, 16, fields.length);
        s1[16 + 43] = 5;
        System.arraycopy("10\0\0\0\0M-TRACE".getBytes(), 0, s1, 16 + 44, 13);
        byte[] time = {25, 4, 0, (byte) 0xE8, 7, 5, 17, 26, 3, 0, 10, 20, 30, -1, 0, 0};
        System.arraycopy(time, 0, s1, 16 + 58, time.length);
        byte[] s3 = new byte[16 + 2 + 9 * 8];
        byte[] s6 = new byte[16 + 22 + 16 * N];
        s3[16] = 8;
        s3[17] = 4;
        put(s6, 16, 500, 2);
        put(s6, 18, 2000, 2);
        for (int l = 0; l < 8; l++) {
            put(s3, 18 + 9 * l, 1, 4);
            put(s3, 22 + 9 * l, N, 4);
            s3[26 + 9 * l] = (byte) (l + 1);
            put(s6, 22 + 2 * l, 2 * N, 2);
            for (int i = 0; i < N; i++) {
                put(s6, 38 + 2 * (l * N + i), Math.round(mv[l][i] * 2000), 2);
            }
        }
        byte[][] sections = {new byte[136], crc(s1, 1), null, crc(s3, 3), null, null, crc(s6, 6)};
        System.arraycopy("SCPECG".getBytes(), 0, sections[0], 10, 6);
        int offset = 7;
        for (int i = 0; i < 12; i++) {
            put(sections[0], 16 + 10 * i, i, 2);
            if (i < sections.length && sections[i] != null) {
                put(sections[0], 18 + 10 * i, sections[i].length, 4);
                put(sections[0], 22 + 10 * i, offset, 4);
                offset += sections[i].length;
            }
        }
        crc(sections[0], 0);
        byte[] file = new byte[offset - 1];
        int pos = 6;
        for (byte[] s : sections) {
            if (s != null) {
                System.arraycopy(s, 0, file, pos, s.length);
                pos += s.length;
            }
        }
        return crc(file, -1);
    }

    @Test
    public void measuresRecordingsOfKnownBeats() throws Exception {
        Configuration app = new Configuration();
        app.setCalculateIzoline(true);
        for (int bpm : new int[]{60, 90}) {
            double qt = bpm == 60 ? 0.4 : 0.36;
            for (Configuration configuration : new Configuration[]{app, null}) {
                EcgAlgorithmResult result = EcgAlgConnector.start(scp(record(bpm, qt)), ScpFormat.DEFAULT, configuration);
                GlobalMeasurment global = result.getGlobalMeasurment();
                assertEquals(bpm, global.getHr());
                assertEquals(100, global.getP(), 15);
                assertEquals(160, global.getPr(), 12);
                assertEquals(100, global.getQrs(), 15);
                assertEquals(qt * 1000, global.getQt(), 12);
                assertEquals(qt * 1000 / Math.sqrt(60.0 / bpm), global.getQtc(), 15);
                assertEquals(50, global.getpAngle(), 3);
                assertEquals(60, global.getQrsAngle(), 3);
                assertEquals(40, global.gettAngle(), 3);
                assertEquals(configuration != null, !result.getIzoelectricStepLines().isEmpty());
                assertEquals(8, result.getEvolutionRepresentatives().size());
                for (EvolutionRepresentative representative : result.getEvolutionRepresentatives()) {
                    EvolutionResult beat = representative.getEvolutionResult();
                    assertTrue(0 <= representative.getBegin() && representative.getEnd() < N);
                    for (int point : new int[]{beat.getpOn(), beat.getpOff(), beat.getQrsOn(), beat.getQrsOff(), beat.gettOn(), beat.gettOff()}) {
                        assertTrue(representative.getBegin() <= point && point <= representative.getEnd());
                    }
                }
            }
        }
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
