/*
 * Parses section 4 when the index lists it. After the same CRC check as the other section readers,
 * it reads the sample spacing, a section info word and a record count. It then reads that many
 * beat windows followed by the same number of sample ranges. Returns a BeatSection, or null when
 * the section is absent.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectCrcException;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;

public final class Section4Reader
    {
        public static BeatSection parse(byte[] data, SectionIndex[] sections) throws ScpReaderException
        {
            SectionIndex index = SectionIndex.findSection(sections, 4);
            if (index != null)
            {
                // wlasciwa zawartosc sekcji
                ScpBufferReader reader = new ScpBufferReader(data, (int)index.getSectionOffset() - 1);

                // section header, crc, section pointer
                SectionHeader sh = SectionHeader.read(reader, false);
                // The CRC starts two bytes past the one-based section offset and covers length - 2
                // bytes, as in the other section readers.
                int sectionStart = (int)index.getSectionOffset() + 1;
                int sectionLength = (int)sh.getLength() - 2;

                Crc16Calculator calc1 = new Crc16Calculator(data, sectionStart, sectionLength);
                if (calc1.getCrc() != sh.getCrc())
                {
                    //noinspection ThrowableInstanceNeverThrown
                    throw new IncorrectCrcException("Incorrect crc sum of section 4.");
                }
                reader.readInt(); // time between samples, microseconds
                int sectionInfo = reader.readInt();

                int count = reader.readInt(); // liczba rekordow opisujacych qrs
                // Counts above the buffer size are rejected. A zero or negative count skips both
                // loops and leaves beats and ranges null in the result.
                if (count > data.length)
                {
                    //noinspection ThrowableInstanceNeverThrown
                    throw new IncorrectCrcException("Incorrect record count in section 4.");
                }
                BeatWindow[] beats = null;
                SampleRange[] ranges = null; // muscle noise
                if (count > 0)
                {
                    beats = new BeatWindow[count];
                    for (int i = 0; i < count; i++)
                    {
                        // Each beat window is a signed type followed by unsigned onset, peak and
                        // end values.
                        int qrsUnused2FBeatType = reader.readInt(); // beat type
                        long qrsUnused3FOnset = reader.readUnsignedInt(); // qrs onset
                        long qrsUnused3FPeak = reader.readUnsignedInt(); // Qrs peak
                        long qrsUnused3FEnd = reader.readUnsignedInt(); // Qrs end

                        beats[i] = new BeatWindow(
                                qrsUnused2FBeatType,
                                qrsUnused3FOnset,
                                qrsUnused3FPeak,
                                qrsUnused3FEnd);
                    }
                    // Ranges are read only after all the beats, in a second pass with the same
                    // count, so the section must store the two tables one after the other.
                    ranges = new SampleRange[count];
                    for (int i = 0; i < count; i++)
                    {
                        long qrsRangeNo1Start = reader.readUnsignedInt();
                        long qrsRangeNo1End = reader.readUnsignedInt();

                        ranges[i] = new SampleRange(
                                qrsRangeNo1Start,
                                qrsRangeNo1End);
                    }
                }
                return new BeatSection(sectionInfo, beats, ranges);                
            }
            else return null;            
        }
    }
