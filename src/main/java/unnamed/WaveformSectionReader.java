/*
 * Decodes waveform sample sections into RhythmSection objects. readRhythmSection checks the
 * section CRC, reads the interval and count, then copies each lead's sample span as unsigned
 * shorts. readBimodalSection checks the CRC the same way, then reads leads raw or through the
 * Huffman decoder and undoes difference coding. Depending on whether bimodal compression is
 * flagged and whether beat or reference-beat data are present, it then runs resampling, filtering,
 * scaling and subtraction before converting the samples to short arrays.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectCrcException;
import com.prirefen.ecg.scp.exceptions.IncorrectScpDataException;
import com.prirefen.ecg.scp.exceptions.MissingSectionException;
import com.prirefen.ecg.scp.exceptions.NotSupportedException;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;

import java.util.ArrayList;
import java.util.List;

public final class WaveformSectionReader extends SectionFiveReader {
	

	@Override
	protected final RhythmSection readRhythmSection(byte[] buffer, int rhythmSectionOffset, LeadListSection leadSector) throws ScpReaderException {
		
		ScpBufferReader reader = new ScpBufferReader(buffer, rhythmSectionOffset);
		SectionHeader header = SectionHeader.read(reader, false);
		// The CRC covers header.length - 2 bytes starting two bytes into the section, which leaves
		// out the section's first two bytes. A mismatch throws before any sample is read.
		if (new Crc16Calculator(buffer, rhythmSectionOffset + 2, (int)header.length - 2).crc != header.crc) {
			throw new IncorrectCrcException("Incorrect crc sum of section 6.");
		}
		int samplesInterval = reader.readInt();
		int samplesCount = reader.readInt();
		DifferenceType.fromValue(reader.readUInt8());
		reader.readUInt8();
		
		short channelCount = leadSector.getLeadCount();
		// Two bytes per channel are skipped, so with 12 leads the sample data starts 24 bytes
		// later.
		reader.skip(channelCount * 2);

		List<short[]> samples = new ArrayList();

        for (int i = 0; i < channelCount; ++i) {
        	LeadInfo lead = leadSector.leads.get(i);
    		long startSample = lead.startSample, endSample = lead.endSample;
    		// A zero start, or a start after the end, is rejected.
    		if (startSample > endSample || startSample == 0) {
    			throw new ScpReaderException("Incorrect startingSampleNumber or endingSampleNumber value.");
    		}
    		// The span is bounded by half the bytes from the section offset to the buffer end,
    		// since each sample takes two bytes; for example, start 1 and end 500 need at least
    		// 1000 such bytes.
    		if (endSample - startSample + 1 > (long)(buffer.length - rhythmSectionOffset) / 2L) {
    			throw new ScpReaderException("Incorrect startingSampleNumber or endingSampleNumber value.");
    		}

    		int count = (int)(endSample - startSample + 1);
    		short[] samplesLern = new short[count];
    		for (int j = 0; j < count; ++j) {
    			samplesLern[j] = reader.readUnsignedShort();
    		}
        	samples.add(samplesLern);
        }

        return new RhythmSection(samplesInterval, samplesCount, samples);
	}


	@Override
	protected final RhythmSection readBimodalSection(byte[] data, long compressedDataPosition, LeadListSection leadListSection, HuffmanDecoder tree, BeatSection beatSection, ReferenceBeatSection refBeat) throws ScpReaderException {
		
		ScpBufferReader reader = new ScpBufferReader(data, (int)compressedDataPosition);
		SectionHeader header = SectionHeader.read(reader, false);
		if (new Crc16Calculator(data, (int)(compressedDataPosition + 2L), (int)header.length - 2).crc != header.crc) {
			throw new IncorrectCrcException("Incorrect crc sum of section 6.");
		}

		int samplingInterval = reader.readInt();
		int samplesCount = reader.readInt();
		DifferenceType diff = DifferenceType.fromValue(reader.readUInt8());
		int bimodalCompression = reader.readUInt8();
		boolean useBimodalCompression = bimodalCompression == 1;
		
		leadListSection.getLeadCount();
		List<List<Short>> samples = new ArrayList<>();

		// Only a flag value of 1 enables bimodal compression; any other value takes the else
		// branch.
		if (useBimodalCompression) {
			
			// Bimodal decoding needs both the beat section and the reference beat, and throws if
			// either is missing.
			if (beatSection == null) {
				throw new IncorrectScpDataException("Missing Qrs Location Section for bimodal compression.");
			} else if (refBeat == null) {
				throw new IncorrectScpDataException("Missing Encoded Reference Beat Data Section for bimodal compression.");
			}

			List<List<Double>> leadSamples;
			// Without a Huffman tree the leads are read directly and widened to doubles; with one,
			// they are decoded from the compressed stream.
			if (tree == null) {
				leadSamples = toDoubleLists(SectionFiveReader.<Short>readLeads(reader, leadListSection.leads));
			} else {
				leadSamples = readCompressedLeads(reader, leadListSection.leads, tree);
			}

			// Difference coding is undone right after reading, before any filtering or scaling,
			// and is skipped when the type is REAL.
			if (diff != DifferenceType.REAL) {
				DifferenceDecoder decoder = new DifferenceDecoder(diff);
				decoder.decodeAll(leadSamples);
			}

			int refBeatSampleRate = refBeat.height;
			// refBeat.height acts as the target sample count. A smaller stored count throws, and a
			// larger one is resampled by the ratio; for example, 1000 over 500 gives 2.0, and
			// samplesCount then becomes 500.
			if (samplesCount < refBeatSampleRate) {
				throw new NotSupportedException("Resampling to down of signal is not supported.");
			}

			if (samplesCount > refBeatSampleRate) {
				double coeff = (double)samplesCount / (double)refBeatSampleRate;
				Resampler resampler = new Resampler(beatSection.beatTypes, coeff);
				leadSamples = resampler.resampleAll(leadListSection.leads, leadSamples);
				samplesCount = refBeatSampleRate;
			}

			MovingAverageFilter filter = new MovingAverageFilter(beatSection.beatTypes);
			leadSamples = filter.filterAll(leadSamples);
			ScaleConverter scaler = new ScaleConverter(samplingInterval, refBeat.width);
			scaler.scaleAll(leadSamples);
			ZoneSubtractor processor = new ZoneSubtractor(beatSection);
			processor.applySubtraction(leadListSection.leads, refBeat.samples, leadSamples);
			samples.clear();

			samples.addAll(toShortLists(leadSamples));
			// The returned interval is replaced by the reference beat's width, matching the
			// scaling done above.
			samplingInterval = refBeat.width;

		} else {

			if (beatSection != null) {
				List<List<Double>> leadSamples;
				if (tree == null) {
					leadSamples = toDoubleLists(SectionFiveReader.<Short>readLeads(reader, leadListSection.leads));

				} else {
					leadSamples = readCompressedLeads(reader, leadListSection.leads, tree);
				}

				if (diff != DifferenceType.REAL) {
					DifferenceDecoder decoder = new DifferenceDecoder(diff);
					decoder.decodeAll(leadSamples);
				}

				// In this branch the beat types must be present, but a missing reference beat only
				// skips scaling and subtraction and keeps the stored interval.
				if (beatSection.beatTypes == null) {
					throw new MissingSectionException("Qrs Locations Section Protected Areas is NULL");
				}

				MovingAverageFilter filter = new MovingAverageFilter(beatSection.beatTypes);
				leadSamples = filter.filterAll(leadSamples);
				if (refBeat != null) {
					ScaleConverter scaler = new ScaleConverter(samplingInterval, refBeat.width);
					scaler.scaleAll(leadSamples);
					ZoneSubtractor processor = new ZoneSubtractor(beatSection);
					processor.applySubtraction(leadListSection.leads, refBeat.samples, leadSamples);
					samplingInterval = refBeat.width;
				}

				samples.clear();
				samples.addAll(this.toShortLists(leadSamples));
			
			} else {
				// With no beat section the leads are converted to shorts first, and difference
				// decoding then runs on those short lists.
				List<List<Double>> allLeadSamples;
				if (tree == null) {
					allLeadSamples = readLeads(reader, leadListSection.leads);
					samples.clear();
					samples.addAll(toShortLists(allLeadSamples));
				} else {
					allLeadSamples = readCompressedLeads(reader, leadListSection.leads, tree);
					samples.clear();
					samples.addAll(toShortLists(allLeadSamples));
				}

				if (diff != DifferenceType.REAL) {
					DifferenceDecoder decoder = new DifferenceDecoder(diff);
					decoder.decodeAll(samples);
				}
			}
		}

        List<short[]> ll = toShortArrays(samples);
        return new RhythmSection(samplingInterval, samplesCount, ll);
	}
}
