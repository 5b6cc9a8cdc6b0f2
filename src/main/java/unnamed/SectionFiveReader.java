/*
 * Reads the rhythm data section, found under section number 6, into a RhythmSection that holds an
 * average-beat count, a beat length and one short array per lead. With neither a Huffman decoder
 * nor QRS location data, the samples are read raw, two bytes each. Otherwise readBimodalSection
 * decodes the leads, undoes difference encoding and, depending on the compression byte and the
 * reference data supplied, filters, resamples, rescales and subtracts reference beats. Static
 * helpers read lead blocks and convert between nested lists of Number, Short and Double and arrays
 * of short. Lead counts and sample ranges come from the LeadListSection passed in.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectCrcException;
import com.prirefen.ecg.scp.exceptions.IncorrectScpDataException;
import com.prirefen.ecg.scp.exceptions.MissingSectionException;
import com.prirefen.ecg.scp.exceptions.NotSupportedException;
import com.prirefen.ecg.scp.exceptions.OutOfDataRangeException;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;
import com.prirefen.ecg.scp.exceptions.UnknownParamException;

import java.util.ArrayList;
import java.util.List;

public class SectionFiveReader implements RhythmDataReader {
    @Override
    public final RhythmSection parseSectionWithRefs(byte[] scpData,
            SectionIndex[] indexes,
            LeadListSection leadSection,
            HuffmanDecoder huffman,
            BeatSection refInfo,
            ReferenceBeatSection refBeatSection) throws ScpReaderException {
        // Any supplied decoder or QRS location data routes to the decoding path. Both paths locate
        // section 6 the same way and pass its offset minus one as the reader start.
        if (huffman != null || refInfo != null) {
            SectionIndex currentSectionIdx = SectionIndex.findSection(indexes, 6);
            if (currentSectionIdx == null)
                throw new MissingSectionException("Section 6 - patient data - is not deffined.");
            int currentSectionOffset = (int) currentSectionIdx.sectionOffset;
            return this.readBimodalSection(scpData, currentSectionOffset - 1, leadSection, huffman, refInfo, refBeatSection);
        }
        SectionIndex currentSectionIdx = SectionIndex.findSection(indexes, 6);
        if (currentSectionIdx == null)
            throw new MissingSectionException("Section 6 - patient data - is not deffined.");
        int currentSectionOffset = (int) currentSectionIdx.sectionOffset;
        return this.readRhythmSection(scpData, currentSectionOffset - 1, leadSection);
    }

    /**
     * Reads an uncompressed section: header and CRC, the two counts, and the difference-type and
     * compression bytes, which are consumed to advance the reader but not used here. It then reads
     * one byte length per lead, followed by each lead's samples.
     */
    protected RhythmSection readRhythmSection(byte[] buffer, int offset, LeadListSection leadsInfo)
            throws ScpReaderException {
        ScpBufferReader reader = new ScpBufferReader(buffer, offset);
        SectionHeader header = SectionHeader.read(reader, false);
        // The CRC covers header.length - 2 bytes, starting two bytes past the reader start, so the
        // section's first two bytes are left out.
        Crc16Calculator crcCalc = new Crc16Calculator(buffer, offset + 2, (int) header.length
                - 2);
        if (crcCalc.crc != header.crc) {
            throw new IncorrectCrcException("Incorrect crc sum of section 6.");
        }

        // Both counts are passed to the result unchanged on this path.
        int nofAvgBeats = reader.readInt();
        int lengthOfAvgBeat = reader.readInt();
        DifferenceType.fromValue(reader.readUInt8());
        reader.readUInt8();

        short leadsCount = leadsInfo.getLeadCount();

        // lead data length is stored in bytes, two bytes per sample
        int[] leadDataLength = new int[leadsCount];
        for (int i = 0; i < leadsCount; i++) {
            // Byte lengths become sample counts. For example, 1000 bytes give 500 samples.
            leadDataLength[i] = reader.readInt() / 2;
        }

        List<short[]> leadsData = new ArrayList<short[]>();
        for (int i = 0; i < leadsCount; i++) {
            LeadInfo leadInfo = leadsInfo.leads.get(i);
            long startingSampleNumber = leadInfo.startSample;
            long endingSampleNumber = leadInfo.endSample;

            // Sample numbers are 1-based and inclusive, so a zero start or a start past the end is
            // rejected.
            if (startingSampleNumber > endingSampleNumber || startingSampleNumber == 0) {
                throw new ScpReaderException("Incorrect startingSampleNumber or endingSampleNumber value.");
            }

            long sampleSpan = endingSampleNumber - startingSampleNumber + 1;
            // Computed in long so a huge span cannot overflow. The span's bytes must not exceed
            // what lies in the buffer after the section start.
            if (sampleSpan * 2 > (long) buffer.length - offset) {
                throw new ScpReaderException("Incorrect startingSampleNumber or endingSampleNumber value.");
            }

            int leadLength = (int) sampleSpan;
            // The span must equal the declared length. For example, samples 1 to 500 need a stored
            // length of 1000 bytes.
            if (leadLength != leadDataLength[i]) {
                throw new ScpReaderException("Incorrect leadDataLength, startingSampleNumber"
                        + " or endingSampleNumber value.");
            }

            short[] currentLeadData = new short[leadLength];
            for (int s = 0; s < currentLeadData.length; s++) {
                currentLeadData[s] = reader.readUnsignedShort();
            }
            leadsData.add(currentLeadData);
        }

        return new RhythmSection(nofAvgBeats, lengthOfAvgBeat, leadsData);
    }

    /**
     * Handles decoded input in three ways, chosen by the compression byte and by which of refInfo
     * and refBeatSection are present. All branches end with leadsData holding one Short list per
     * lead.
     */
    protected RhythmSection readBimodalSection(byte[] buffer, long offset, LeadListSection leadsInfo,
            HuffmanDecoder huffman, BeatSection refInfo,
            ReferenceBeatSection refBeatSection) throws ScpReaderException {
        ScpBufferReader reader = new ScpBufferReader(buffer, (int) offset);

        SectionHeader header = SectionHeader.read(reader, false);

        // Same CRC coverage as the raw path, with the start computed in long before the cast.
        Crc16Calculator crcCalc = new Crc16Calculator(buffer, (int) (offset + 2L),
                (int) header.length - 2);
        if (crcCalc.crc != header.crc) {
            throw new IncorrectCrcException("Incorrect crc sum of section 6.");
        }

        int nofAvgBeats = reader.readInt();
        int lengthOfAvgBeat = reader.readInt();

        // The difference type read here decides below whether a decoding pass is needed.
        DifferenceType refDiffAlgorithmVer = DifferenceType.fromValue(reader.readUInt8());
        short refCompressionVer = reader.readUInt8();

        List<List<Short>> leadsData = new ArrayList<List<Short>>();

        boolean bimodal = false;

        // Only compression version 1 is bimodal; every other value takes the else branch.
        if (refCompressionVer == 1) {
          bimodal = true;
        }

        if (bimodal) {
            // Bimodal handling needs both the QRS locations and the reference beats, so either one
            // missing is reported as a format error.
            if (refInfo == null) {
                throw new IncorrectScpDataException("Missing Qrs Location Section for bimodal "
                        + "compression.");
            }

            if (refBeatSection == null) {
                throw new IncorrectScpDataException("Missing Encoded Reference Beat Data Section "
                        + "for bimodal compression.");
            }

            List<List<Double>> averagedBeats;
            // Without a decoder the leads are read raw and widened to doubles; with one, each
            // lead's compressed block is decoded.
            if (huffman == null) {
                averagedBeats = toDoubleLists(SectionFiveReader.<Short>readLeads(reader, leadsInfo.leads));
            } else {
                averagedBeats = readCompressedLeads(reader, leadsInfo.leads, huffman);
            }

            // REAL marks values stored as-is. Any other type is undone in place before filtering.
            if (refDiffAlgorithmVer != DifferenceType.REAL) {
                DifferenceDecoder<Double> differenceDecoder =
                        new DifferenceDecoder<Double>(refDiffAlgorithmVer);
                differenceDecoder.decodeAll(averagedBeats);
            }

            // rhythm amplitude values resampling
            int newNumberOfBeatSamples = refBeatSection.height;
            // The reference beat height is the target sample count and may not exceed the stored
            // beat length.
            if (lengthOfAvgBeat < newNumberOfBeatSamples) {
                throw new NotSupportedException("Resampling to down of signal is not supported.");
            }

            // The resampling factor is the ratio of the two lengths. For example, 1000 stored
            // against a target of 500 gives 2.0, after which the reported beat length is 500.
            if (lengthOfAvgBeat > newNumberOfBeatSamples) {
                List<List<Double>> resampledAveragedBeats =
                        new Resampler(refInfo.beatTypes,
                                (double) lengthOfAvgBeat / newNumberOfBeatSamples)
                        .resampleAll(leadsInfo.leads, averagedBeats);
                averagedBeats = resampledAveragedBeats;
                lengthOfAvgBeat = newNumberOfBeatSamples;
            }

            MovingAverageFilter filter =
                    new MovingAverageFilter(refInfo.beatTypes);
            List<List<Double>> rhytmAsTemplate = filter.filterAll(averagedBeats);

            // amplitude scale of rhythm section is different than amplitude scale of reference beat section
            int updatedLengthOfAvgBeat = refBeatSection.width;
            // The scale runs from nofAvgBeats to the reference width, and the width then replaces
            // nofAvgBeats in the result.
            ScaleConverter scaleConverter = new ScaleConverter(nofAvgBeats, updatedLengthOfAvgBeat);
            scaleConverter.scaleAll(rhytmAsTemplate);

            ZoneSubtractor zoneSubtractor = new ZoneSubtractor(refInfo);
            // The subtraction's effect reaches the output only through rhytmAsTemplate, which is
            // converted next.
            zoneSubtractor.applySubtraction(leadsInfo.leads, refBeatSection.samples,
                    rhytmAsTemplate);

            leadsData.clear();
            // Conversion to shorts truncates toward zero via shortValue. For example, 12.7 becomes
            // 12 and -12.7 becomes -12.
            leadsData.addAll(toShortLists(rhytmAsTemplate));
            nofAvgBeats = updatedLengthOfAvgBeat;
        } else {
            // bimodal == false
            if (refInfo != null) {
                // Non-bimodal with QRS locations: the same decoding and filtering, but no
                // resampling. Rescaling and subtraction happen only when reference beats are
                // present.
                List<List<Double>> averagedBeats;
                if (huffman == null) {
                    averagedBeats = toDoubleLists(SectionFiveReader.<Short>readLeads(reader, leadsInfo.leads));
                } else {
                    averagedBeats = readCompressedLeads(reader, leadsInfo.leads, huffman);
                }

                if (refDiffAlgorithmVer != DifferenceType.REAL) {
                    List<List<Double>> characteristicBeats = averagedBeats;
                    DifferenceDecoder<Double> decoder = new DifferenceDecoder<Double>(
                            refDiffAlgorithmVer);
                    decoder.decodeAll(characteristicBeats);
                }

                MovingAverageFilter filter = new MovingAverageFilter(refInfo.beatTypes);
                List<List<Double>> rhytmAsTemplate = filter.filterAll(averagedBeats);

                // reference beat template adjusting
                if (refBeatSection != null) {
                    // Same scaling and subtraction as the bimodal branch, but without resampling
                    // first.
                    int updatedLengthOfAvgBeat = refBeatSection.width;
                    ScaleConverter scaleConverter =
                            new ScaleConverter(nofAvgBeats, updatedLengthOfAvgBeat);
                    scaleConverter.scaleAll(rhytmAsTemplate);

                    ZoneSubtractor zoneSubtractor = new ZoneSubtractor(refInfo);
                    zoneSubtractor.applySubtraction(leadsInfo.leads, refBeatSection.samples,
                            rhytmAsTemplate);

                    nofAvgBeats = updatedLengthOfAvgBeat;
                }
                leadsData.clear();
                leadsData.addAll(toShortLists(rhytmAsTemplate));
            } else {
                // refInfo == null
                if (huffman == null) {
                    // Without QRS locations, the leads are converted to shorts first and no
                    // filtering is applied.
                    List<List<Double>> averagedBeats =
                            readLeads(reader, leadsInfo.leads);

                    leadsData.clear();
                    leadsData.addAll(toShortLists(averagedBeats));
                } else { // uncompress
                    List<List<Double>> averagedBeats = readCompressedLeads(reader, leadsInfo.leads,
                            huffman);

                    leadsData.clear();
                    leadsData.addAll(toShortLists(averagedBeats));
                }

                // In this branch, differences are undone on the Short lists after conversion,
                // whereas the other branches decode the doubles before filtering.
                if (refDiffAlgorithmVer != DifferenceType.REAL) {
                    DifferenceDecoder<Short>
                        characteristicBeatsDecoder =
                            new DifferenceDecoder<Short>(refDiffAlgorithmVer);
                    characteristicBeatsDecoder.decodeAll(leadsData);
                }
            }
        }

        // Data needs to have both bimodality & differencing processed and
        // reformatted to [num_leads][num_samples].
        List<short[]> leadsDataShortArrays = toShortArrays(leadsData);
        // lengthOfAvgBeat reflects any resampling done in the bimodal branch.
        return new RhythmSection(nofAvgBeats, lengthOfAvgBeat, leadsDataShortArrays);
    }

    /**
     * Converts a List&lt;List&lt;Number&gt;&gt; to List&lt;short[]&gt;.
     * @param listMatrix List&lt;List&lt;Number&gt;&gt; to convert.
     * @return Converted List&lt;short[]&gt;.
     * @throws UnknownParamException If parameter type is not Number.
     */
    public static <T extends Number> List<short[]> toShortArrays(List<List<T>> listMatrix)
            throws UnknownParamException {
        List<short[]> result = new ArrayList<short[]>();
        for (List<T> np : listMatrix) {
            short[] row = new short[np.size()];
            for (int j = 0; j < np.size(); j++) {
                T val = np.get(j);
                // T is bounded by Number, so only a null element fails this test. It then raises
                // UnknownParamException rather than a NullPointerException.
                if (!(val instanceof Number)) {
                    throw new UnknownParamException("Not a short");
                }
                // shortValue narrows wider values by truncation, so numbers outside the short
                // range wrap.
                row[j] = np.get(j).shortValue();
            }
            result.add(row);
        }
        return result;
    }

    /**
     * Converts a List&lt;Number&gt; to List&lt;Short&gt;.
     * @param list List&lt;Number&gt; to convert.
     * @return Converted List&lt;Short&gt;.
     */
    private static <T extends Number> List<Short> toShortList(List<T> list) {
        List<Short> resultList = new ArrayList<Short>(list.size());
        for (int i = 0; i < list.size(); i++) {
            resultList.add(Short.valueOf(list.get(i).shortValue()));
        }
        return resultList;
    }

    /**
     * Converts a List&lt;List&lt;Number&gt;&gt; to List&lt;List&lt;Short&gt;&gt;.
     * @param listMatrix List&lt;List&lt;Number&gt;&gt; to convert.
     * @return Converted List&lt;List&lt;Short&gt;&gt;.
     */
    public static <T extends Number> List<List<Short>> toShortLists(List<List<T>> listMatrix) {
        List<List<Short>> result = new ArrayList<List<Short>>();
        for (int i = 0; i < listMatrix.size(); i++) {
            result.add(toShortList(listMatrix.get(i)));
        }
        return result;
    }

    /**
     * Widens every element to Double, keeping row order and row lengths.
     */
    static <T extends Number> List<List<Double>> toDoubleLists(List<List<T>> listMatrix) {
        List<List<Double>> result = new ArrayList<List<Double>>();
        for (List<T> row : listMatrix) {
            List<Double> converted = new ArrayList<Double>(row.size());
            for (T val : row) {
                converted.add(Double.valueOf(val.doubleValue()));
            }
            result.add(converted);
        }
        return result;
    }

    private static <T extends Number> List<T> readLead(ScpBufferReader reader, LeadInfo leadInfo)
            throws IncorrectScpDataException, OutOfDataRangeException {
        if (leadInfo.startSample == 0) {
            throw new IncorrectScpDataException("Incorrect starting sample number value.");
        }
        // Also rejects a span whose size would not fit in an int. For example, start 1 with end
        // Integer.MAX_VALUE + 1 is rejected.
        if (leadInfo.endSample < leadInfo.startSample
                || leadInfo.endSample - leadInfo.startSample >= Integer.MAX_VALUE) {
            throw new IncorrectScpDataException("Incorrect starting or ending sample number value.");
        }

        // Inclusive count. For example, start 1 and end 500 give 500 samples.
        int sampleCount = (int) (leadInfo.endSample - leadInfo.startSample + 1);
        List<T> leadData =
                new ArrayList<T>();
        for (int i = 0; i < sampleCount; i++) {
            // Each element is stored as a Short regardless of T, through an unchecked cast.
            leadData.add((T) Short.valueOf(reader.readUnsignedShort()));
        }
        return leadData;
    }

    /**
     * Reads leads data.
     * @param reader Buffer in which parsing is located.
     * @param leadsInfo list of LeadInfo.
     * @return List of leads data.
     */
    public static <T extends Number> List<List<T>> readLeads(ScpBufferReader reader,
            List<LeadInfo> leadsInfo)
            throws OutOfDataRangeException, IncorrectScpDataException {
        int nofLeads = leadsInfo.size();

        // Skips two bytes per lead, for example 24 bytes for 12 leads. Sample counts here come
        // from each LeadInfo instead.
        reader.skip(nofLeads << 1);

        List<List<T>> leadsData = new ArrayList<List<T>>();
        for (int i = 0; i < nofLeads; i++) {
            LeadInfo leadInfo = leadsInfo.get(i);
            leadsData.add(readLead(reader, leadInfo));
        }
        return leadsData;
    }

    private static <T extends Number> List<T> readConvertedSamples(ScpBufferReader reader, int numOfCompressedBytes, HuffmanDecoder decoder) throws OutOfDataRangeException {
        // Reads exactly the block's byte count and leaves the number of samples to the decoder.
        byte[] compressedData = reader.readBytes(numOfCompressedBytes);
        return decoder.decode(compressedData);
    }

    public static <T extends Number> List<List<T>> readCompressedLeads(ScpBufferReader reader, List<LeadInfo> leadsInfo, HuffmanDecoder decoder) throws OutOfDataRangeException {
        int nofLeads = leadsInfo.size();
        int[] numOfCompressedBytes = new int[nofLeads];

        // All block lengths come before the blocks, so they are read first. Block i is then read
        // with length i in the loop below.
        for (int i = 0; i < nofLeads; i++) {
            numOfCompressedBytes[i] = reader.readInt();
        }

        List<List<T>> samplesForLeads = new ArrayList<List<T>>();
        for (int i = 0; i < leadsInfo.size(); i++) {
            LeadInfo leadInfo = leadsInfo.get(i);
            samplesForLeads.add(readConvertedSamples(reader, numOfCompressedBytes[i], decoder));
        }
        return samplesForLeads;
    }
}
