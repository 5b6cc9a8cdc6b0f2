/*
 * Groups beat windows from all leads by overlap in time, then reshapes each lead so that it holds
 * exactly one waveform and marker pair per surviving group. alignWaves sorts the windows and
 * merges each one into the current group while that group's upper bound reaches the window. It
 * keeps per-group bounds in seven-slot rows and per-member measures in nine-slot rows, with -1
 * marking an unknown value. Groups with under five members are dropped. Each non-null lead then
 * passes through matchGroups, clampEdges and refineBoundaries in that order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class WaveAligner {

    /**
     * Member-row slots cleared when slot 6, the peak measured from the window start, is the
     * outlier.
     */
    private static final int[] durationClearIndices = new int[]{6, 7};

    /**
     * Cleared when slot 4, the window span, is the outlier. Slot 4 is in the set, so a repeated
     * suppressExtremes call moves on to the next widest row, and computeGroupExtents skips the row
     * because slot 2 is cleared.
     */
    private static final int[] amplitudeClearIndices = new int[]{2, 3, 4, 5};
    
    /**
     * Cleared when slot 8, the window start minus the marker onset, is the outlier.
     */
    private static final int[] boundaryClearIndices = new int[]{0, 1, 8};

    /**
     * r and m are read at the same positions, so r needs an entry wherever m has a non-null lead.
     * Returns m itself, with each non-null entry replaced.
     */
    public static List<LeadData2> alignWaves(List<LeadResultImpl> r, List<LeadData2> m) {
        List<IndexRange> rrs = new ArrayList<IndexRange>();
        List<int[]> times = new ArrayList<int[]>();
        List<int[]> boundaries = new ArrayList<int[]>();
        int leadIndex = 0;
        for (LeadData2 m1 : m) {
            if (m1 != null) {
                ExtendedBeatFiducials[] waveforms = m1.getWaveforms();
                for (int i = 0; i < waveforms.length; ++i) {
                    IndexRange t = new IndexRange();
                    t.start = waveforms[i].getP();
                    t.end = waveforms[i].getT();
                    // length stores the lead position, counting null leads so that positions match
                    // m; index stores the waveform's position within that lead.
                    t.length = leadIndex;
                    t.index = i;
                    rrs.add(t);
                }
            }
            ++leadIndex;
        }

        // Sorting with IndexRange's own ordering lets the single pass below compare each window
        // with only the most recent group.
        Collections.sort(rrs);
        
        IndexRange[] all = rrs.toArray(new IndexRange[rrs.size()]);
        
        // The first window seeds the first group here because the loop starts at position 1 and
        // always needs a last group.
        if (all.length > 0) {
            int[] t = createNineSlots();
            initGroup(t, all[0]);
            
            int[] r1 = createSevenSlots();
            copyGroupStats(r1, t);
            // getDuration and getIndex serve as the lead position and the beat position into m.
            // The group's slot 6 takes the raw secondary offset, even -1, while setPeakMeasure
            // skips -1.
            r1[6] = m.get(all[0].getDuration()).getSecondaryBeats()[all[0].getIndex()].getOffset();
            setPeakMeasure(t, r1[6]);
            // The group row takes onset and offset directly, so -1 is kept; setBoundsWithWidth
            // fills the member row only when both are known.
            r1[0] = m.get(all[0].getDuration()).getBeats()[all[0].getIndex()].getOnset();
            r1[1] = m.get(all[0].getDuration()).getBeats()[all[0].getIndex()].getOffset();
            setBoundsWithWidth(t, r1[0], r1[1]);
            times.add(t);
            boundaries.add(r1);
        }
        
        for (int pos = 1; pos < all.length; ++pos) {
            IndexRange m2 = all[pos];
            
            int j = boundaries.size() - 1;
            int[] subJ = boundaries.get(j);
            
            // Overlap test against the last group only. For example, a group whose slot 3 is 500
            // absorbs a window whose sample count is 480, but not one at 520.
            if (subJ[3] >= all[pos].getSampleCount()) {
                if (subJ[2] > all[pos].getSampleCount()) {
                    subJ[2] = all[pos].getSampleCount();
                }
                if (subJ[3] < all[pos].getBeatCount()) {
                    subJ[3] = all[pos].getBeatCount();
                }
                // Slot 5 counts members. It later decides which groups survive and whether
                // computeGroupExtents runs.
                ++subJ[5];
                int[] a1 = createNineSlots();
                initGroup(a1, all[pos]);
                int h = m.get(m2.getDuration()).getSecondaryBeats()[m2.getIndex()].getOffset();
                if (subJ[6] < h) {
                    subJ[6] = h;
                }
                setPeakMeasure(a1, h);
                int h1 = m.get(m2.getDuration()).getBeats()[m2.getIndex()].getOnset();
                int h2 = m.get(m2.getDuration()).getBeats()[m2.getIndex()].getOffset();
                int k = boundaries.get(j)[0];
                // A known onset replaces a larger one, and any onset replaces an unknown group
                // onset. For example, group 120 and member 110 give 110, while group -1 and member
                // -1 stay -1.
                if ((k > h1 && h1 != -1) || k == -1) {
                    boundaries.get(j)[0] = h1;
                }
                if (boundaries.get(j)[1] < h2) {
                    boundaries.get(j)[1] = h2;
                }
                setBoundsWithWidth(a1, h1, h2);
                times.add(a1);
            } else {
                int[] a1 = createSevenSlots();
                // groupSize counts lead positions, nulls included, so extents are recomputed only
                // when the group has that many members.
                int groupSize = m.size();
                double med = medianOf(times, 4);
                // Called twice with the same median, so up to two of the widest windows can be
                // cleared.
                suppressExtremes(times, med, 4, amplitudeClearIndices);
                suppressExtremes(times, med, 4, amplitudeClearIndices);
                boundaries.get(j)[2] = ByteUtil.minOf(times, 2);
                boundaries.get(j)[3] = ByteUtil.maxOf(times, 3);
                // The last group row is still the group being finished at this point.
                if (times.size() > 1 && groupSize == boundaries.get(boundaries.size() - 1)[5]) {
                    computeGroupExtents(boundaries, times);
                }
                // With one member the row's own values stand, and suppressExtremes would clear
                // nothing, so these passes are skipped.
                if (times.size() > 1) {
                    med = medianOf(times, 6);
                    suppressExtremes(times, med, 6, durationClearIndices);
                    // subJ is the same row as boundaries.get(j), the group being finished.
                    subJ[6] = ByteUtil.maxOf(times, 7);
                }
                if (times.size() > 1) {
                    med = medianOf(times, 8);
                    suppressExtremes(times, med, 8, boundaryClearIndices);
                    subJ[0] = ByteUtil.minOf(times, 0);
                    subJ[1] = ByteUtil.maxOf(times, 1);
                }
                
                // A fresh list, so the next group's medians and extremes see only its own members.
                times = new ArrayList<int[]>();
                int[] t = createNineSlots();
                initGroup(t, m2);
                copyGroupStats(a1, t);
                setPeakMeasure(t, m.get(m2.getDuration()).getSecondaryBeats()[m2.getIndex()].getOffset());
                // Slot 7 stays -1 when the secondary offset is unknown, so the group's slot 6 may
                // start as -1.
                a1[6] = t[7];
                int b1 = m.get(m2.getDuration()).getBeats()[m2.getIndex()].getOnset();
                int b2 = m.get(m2.getDuration()).getBeats()[m2.getIndex()].getOffset();
                setBoundsWithWidth(t, b1, b2);
                // Unlike the member row, the group row takes onset and offset even when either one
                // is -1.
                setOnsetOffset(a1, b1, b2);
                times.add(t);
                boundaries.add(a1);
            }
        }
            
        // Walking backward means a removal does not shift entries that are not yet checked.
        for (int z = boundaries.size() - 1; z >= 0; --z) {
            // Groups built from fewer than five windows are dropped; for example, a group of three
            // windows is discarded.
            if (boundaries.get(z)[5] < 5) {
                boundaries.remove(z);
            }
        }

        for (int m3 = 0; m3 < m.size(); ++m3) {
            if (m.get(m3) != null) {
                // Smoothed with a 5-sample moving window before onset refinement, taken from r at
                // the same position as the lead in m.
                double[] signal = MovingWindowFilter.movingAverage(r.get(m3).signalStraight, 5);
                // matchGroups must run first, because it rebuilds the arrays to one entry per
                // group and refineBoundaries indexes them by group position.
                m.set(m3, matchGroups(m.get(m3), boundaries));
                m.set(m3, clampEdges(m.get(m3)));
                m.set(m3, refineBoundaries(signal, m.get(m3), boundaries));
            }
        }

        return m;
    }

    /**
     * Moves a beat onset earlier, toward the group onset, when the group onset gives a clearly
     * larger deflection from the peak on the smoothed signal. Markers are changed in place, and
     * the same arrays are wrapped in a new LeadData2.
     */
    private static LeadData2 refineBoundaries(double[] signal, LeadData2 m, List<int[]> boundaries) {
        ExtendedBeatFiducials[] r = m.getWaveforms();
        BeatMarkers[] secBeats = m.getSecondaryBeats();
        BeatMarkers[] beats = m.getBeats();

        for (int i = 0; i < boundaries.size(); ++i) {
            int onset = boundaries.get(i)[0];
            if (beats[i].getOnset() != -1) {
                
                // Example: peak 2.0, own onset 0.8 and group onset 0.2 give l1 1.2 and l2 1.8; 1.2
                // < 1.35 with the same sign, so the search runs if the group onset is earlier.
                double l1 = signal[beats[i].getPeak()] - signal[beats[i].getOnset()];
                double l2 = signal[beats[i].getPeak()] - signal[onset];
                if (Math.abs(l1) < Math.abs(l2) * 0.75D && l1 * l2 > 0.0D && onset < beats[i].getOnset()) {
                    // Searches from the group onset through the beat's own onset inclusive; the
                    // returned positions are added to onset, that is, treated as offsets from it.
                    int[] indexes = ByteUtil.findLocalExtrema(signal, onset, beats[i].getOnset() + 1);
                    if (indexes.length == 1) {
                        ((BeatMarkersImpl) beats[i]).onset = indexes[0] + onset;
                    } else if (indexes.length > 1) {
                        // With several extrema the last two are compared, and the earlier one wins
                        // only if the last gives under 80% of its deflection from the peak.
                        int value1 = indexes[indexes.length - 1] + onset;
                        int value2 = indexes[indexes.length - 2] + onset;
                        if (ByteUtil.deflection(signal, beats[i].getPeak(), value1) < ByteUtil.deflection(signal, beats[i].getPeak(), value2) * 0.8D) {
                            ((BeatMarkersImpl) beats[i]).onset = value2;
                        } else {
                            ((BeatMarkersImpl) beats[i]).onset = value1;
                        }
                    }
                }
            }
        }

        LeadData2 result = new LeadData2();
        result.waveforms = r;
        result.secondaryBeats = secBeats;
        result.beats = beats;
        return result;
    }

    /**
     * Fills slots 2 to 5: the window bounds, their difference as the span, and a member count of
     * 1. For example, 100 and 460 give a span of 360.
     */
    private static void initGroup(int[] a, IndexRange a1) {
        a[2] = a1.getSampleCount();
        a[3] = a1.getBeatCount();
        a[4] = a1.getBeatCount() - a1.getSampleCount();
        a[5] = 1;
    }
    
    /**
     * Skips -1, so the row keeps it as unknown. Otherwise slot 6 is the peak minus the window
     * start, e.g. start 100 and peak 340 give 240. initGroup must run first.
     */
    private static void setPeakMeasure(int[] a, int peak) {
        if (peak != -1) {
            a[7] = peak;
            a[6] = peak - a[2];
        }
    }
    
    /**
     * Writes only when both ends are known. Slot 8 is the window start minus the onset, e.g. 100
     * and 80 give 20. It reads slot 2, so initGroup must run first.
     */
    private static void setBoundsWithWidth(int[] a, int start, int end) {
        if (start != -1 && end != -1) {
            a[0] = start;
            a[1] = end;
            a[8] = a[2] - start;
        }
    }
    
    /**
     * Resets a beat whose offset is after P, before its own onset, or after the secondary onset,
     * and resets a secondary marker whose peak is at or before T or whose onset is after its
     * offset. It then moves a remaining secondary onset at or before T to T + 5, e.g. T 420 and
     * onset 410 give 425.
     */
    private static LeadData2 clampEdges(LeadData2 m) {
        ExtendedBeatFiducials[] eb = m.getWaveforms();
        BeatMarkers[] sb = m.getSecondaryBeats();
        BeatMarkers[] beats = m.getBeats();
        
        for (int i = 0; i < eb.length; ++i) {
            if (beats[i].getOffset() > eb[i].getP() || beats[i].getOffset() < beats[i].getOnset()) {
                beats[i].reset();
            }

            if (sb[i].getOnset() != -1 && beats[i].getOffset() > sb[i].getOnset()) {
                beats[i].reset();
            }

            if (sb[i].getPeak() <= eb[i].getT() || sb[i].getOnset() > sb[i].getOffset()) {
                sb[i].reset();
            }

            if (sb[i].getOnset() != -1 && sb[i].getOnset() <= eb[i].getT()) {
                ((BeatMarkersImpl) sb[i]).onset = eb[i].getT() + 5;
            }
        }

        LeadData2 result = new LeadData2();
        result.waveforms = eb;
        result.secondaryBeats = sb;
        result.beats = beats;
        return result;
    }

    /**
     * Builds new arrays with exactly one entry per group, in group order: the first waveform
     * overlapping the group's slot 2 to slot 3 range, or else a placeholder. Matched objects are
     * clipped in place, so the caller's objects change too. The casts require ExtendedBeat
     * waveforms and BeatMarkersImpl markers.
     */
    private static LeadData2 matchGroups(LeadData2 m, List<int[]> boundaries) {
        ExtendedBeatFiducials[] r = m.getWaveforms();
        BeatMarkers[] s = m.getSecondaryBeats();
        BeatMarkers[] beats = m.getBeats();
        List<ExtendedBeatFiducials> u = new ArrayList<ExtendedBeatFiducials>();
        List<BeatMarkersImpl> v1 = new ArrayList<BeatMarkersImpl>();
        List<BeatMarkersImpl> v2 = new ArrayList<BeatMarkersImpl>();
        
        int group = 0;
        int i1 = 0;
        
        for (int[] groups : boundaries) {
            
            for (int i = 0; i < r.length; ++i) {
                ExtendedBeat i2 = (ExtendedBeat)r[i];
                // Overlap test; for example, group 100..500 and waveform 80..520 match and are
                // clipped to 100..500.
                if (i2.pOn <= groups[3] && i2.t >= groups[2]) {
                    if (i2.pOn < groups[2]) {
                        i2.pOn = groups[2];
                    }
                    if (i2.t > groups[3]) {
                        i2.t = groups[3];
                    }
                    if (s[i].getOffset() != -1 && s[i].getOffset() > boundaries.get(i1)[6]) {
                        ((BeatMarkersImpl) s[i]).offset = boundaries.get(i1)[6];
                    }
                    int[] samples = boundaries.get(i1);
                    BeatMarkersImpl beat = (BeatMarkersImpl) beats[i];
                    if (beat.onset != -1 && beat.onset < samples[0]) {
                        beat.onset = samples[0];
                    }
                    if (beat.offset != -1 && beat.offset > samples[1]) {
                        beat.offset = samples[1];
                    }
                    u.add(i2);
                    v1.add((BeatMarkersImpl) s[i]);
                    v2.add((BeatMarkersImpl) beats[i]);
                    // Only the first overlapping waveform is taken; a later group may pick the
                    // same waveform again.
                    break;
                }
            }
            
            // i1 and group both advance once per group, and u gains exactly one entry per group,
            // so group == u.size() below means nothing matched.
            ++i1;

            // no waveform overlaps this group: add an empty placeholder
            if (group == u.size()) {
                
                ExtendedBeat i2 = new ExtendedBeat();
                i2.pOn = groups[2];
                i2.t = groups[3];
                u.add(i2);
                
                BeatMarkersImpl beat = new BeatMarkersImpl();
                beat.reset();
                v1.add(beat);
                
                // The beats list gets a separate copy, so the two placeholder markers are distinct
                // objects.
                BeatMarkersImpl copy = new BeatMarkersImpl();
                copy.onset = beat.onset;
                copy.peak = beat.peak;
                copy.offset = beat.offset;
                v2.add(copy);
            }
            ++group;
        }

        LeadData2 result = new LeadData2();
        result.waveforms = u.toArray(new ExtendedBeatFiducials[u.size()]);
        result.secondaryBeats = v1.toArray(new BeatMarkers[v1.size()]);
        result.beats = v2.toArray(new BeatMarkers[v2.size()]);
        
        return result;
    }

    // Clears the given slots of the row with the largest value when it exceeds 1.5 times the median.
    private static void suppressExtremes(List<int[]> measures, double median, int index, int[] indexes) {
        double maxValue = Double.NEGATIVE_INFINITY;
        int targetRowId = -1;
        
        // The strict comparison keeps the first row when values tie.
        for (int i = 0; i < measures.size(); ++i) {
            if (maxValue < measures.get(i)[index]) {
                maxValue = measures.get(i)[index];
                targetRowId = i;
            }
        }

        SampledValue extremeValue = new SampledValue();
        extremeValue.amplitude = maxValue;
        extremeValue.index = targetRowId;
        
        // Nothing is cleared for a single row. For example, median 210 and largest 400 clear that
        // row, since 315 < 400.
        if (median * 1.5D < extremeValue.amplitude && measures.size() > 1) {
            for (int i = 0; i < indexes.length; ++i) {
                measures.get(extremeValue.index)[indexes[i]] = -1;
            }
        }
    }

    /**
     * Tracks the two largest slot-3 values (b1, b2) and the two smallest slot-2 values (e1, e2)
     * over rows whose slot 2 is set. It then gives the last group the second-smallest start and
     * the second-largest end, dropping one extreme window per side. Writes happen only for valid
     * rows after the third, so fewer than four valid rows leave the group unchanged.
     */
    private static void computeGroupExtents(List<int[]> k, List<int[]> m) {
        int b1 = Integer.MIN_VALUE;
        int b2 = Integer.MIN_VALUE;
        int e1 = Integer.MAX_VALUE;
        int e2 = Integer.MAX_VALUE;
        int count = 0;
        int group = 0;
        m.get(0);

        for (; group < m.size(); ++group) {
            int[] t = m.get(group);
            if (t[2] != -1) {
                ++count;

                // Top-two update: for example, 500, 520, 510 leave b1 at 520 and b2 at 510.
                if (b1 > t[3]) {
                    if (b2 < t[3]) {
                        b2 = t[3];
                    }
                } else {
                    if (b1 <= b2) {
                        b1 = b2;
                    }
                    b2 = b1;
                    b1 = t[3];
                }

                // Mirror of the update above, for the two smallest slot-2 values.
                if (e1 < t[2]) {
                    if (e2 > t[2]) {
                        e2 = t[2];
                    }
                } else {
                    if (e1 >= e2) {
                        e1 = e2;
                    }
                    e2 = e1;
                    e1 = t[2];
                }

                if (count > 2) {
                    ++group;
                    break;
                }
            }
        }

        for (; group < m.size(); ++group) {
            int[] t = m.get(group);
            if (t[2] != -1) {
                if (b1 > t[3]) {
                    if (b2 < t[3]) {
                        b2 = t[3];
                    }
                } else {
                    if (b1 <= b2) {
                        b1 = b2;
                    }
                    b2 = b1;
                    b1 = t[3];
                }

                if (e1 < t[2]) {
                    if (e2 > t[2]) {
                        e2 = t[2];
                    }
                } else {
                    if (e1 >= e2) {
                        e1 = e2;
                    }
                    e2 = e1;
                    e1 = t[2];
                }

                // For example, starts 90, 100, 102, 105 set slot 2 to 100.
                if (e2 != -1) {
                    k.get(k.size() - 1)[2] = e2;
                }

                if (b2 != -1) {
                    k.get(k.size() - 1)[3] = b2;
                }
            }
        }

    }

    // Median of one column, ignoring -1 entries.
    private static double medianOf(List<int[]> measures, int index) {
        int[] values = new int[measures.size()];
        int tail = 0;

        int hole;
        for (hole = 0; hole < values.length; ++hole) {
            values[hole] = measures.get(hole)[index];
        }

        hole = 0;

        for (int i = 0; i < values.length; ++i) {
            if (values[i] == -1) {
                ++hole;
            }
        }

        if (hole > 0) {
            // Keeps the values other than -1, in order; for example, 5, -1, 3, 8 becomes 5, 3, 8.
            int[] compact = new int[values.length - hole];

            for (int j = 0; tail < compact.length; ++j) {
                if (values[j] == -1) {
                    for (; j < values.length && values[j] == -1; ++j) {
                        ;
                    }
                }

                compact[tail] = values[j];
                ++tail;
            }

            values = compact;
        }

        Arrays.sort(values);
        // An odd count takes the middle value, an even count averages the two middle values, and
        // an empty set gives 0. For example, 3, 5, 8, 10 gives 6.5.
        double i = values.length / 2;
        return values.length > 0 ? (values.length % 2 == 0 ? (double) (values[(int) i - 1] + values[(int) i]) / 2.0D : (double) values[(int) i]) : 0.0D;
    }

    /**
     * Every slot starts at -1, the unknown marker that later steps test before they overwrite a
     * slot.
     */
    private static int[] createSevenSlots() {
        int[] t = new int[7];
        for (int i = 0; i < 7; ++i) {
            t[i] = -1;
        }
        return t;
    }

    private static int[] createNineSlots() {
        int[] t = new int[9];
        for (int i = 0; i < 9; ++i) {
            t[i] = -1;
        }
        return t;
    }

    /**
     * Writes both ends unconditionally, unlike setBoundsWithWidth.
     */
    private static void setOnsetOffset(int[] t, int onset, int offset) {
        t[0] = onset;
        t[1] = offset;
    }

    /**
     * Copies the bounds, span and member count into a group row, so a new group starts with one
     * member.
     */
    private static void copyGroupStats(int[] target, int[] source) {
        target[2] = source[2];
        target[3] = source[3];
        target[4] = source[4];
        target[5] = source[5];
    }
}
