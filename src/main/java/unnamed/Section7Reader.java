/*
 * Parses section 7 when the index lists it, reading its parts in strict order: counts, portion
 * headers, spike vector, spike details, rhythm bytes, status and dispersion entries. Each part
 * must be fully consumed because the next part is read straight after it. Only the spike values
 * reach the returned PacemakerSection; the other parts are read to advance the reader. Returns
 * null when the section is absent.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectCrcException;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;

public final class Section7Reader
    {
        public static PacemakerSection parse(byte[] data, SectionIndex[] sections) throws ScpReaderException
        {
            // sekcja opcjonalna - jesli sekcja ma trylone warosci, rezygnuje z jej parsowania
            SectionIndex index = SectionIndex.findSection(sections, 0x07);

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

                // section crc calculation
                Crc16Calculator calc = new Crc16Calculator(data, sectionStart, sectionLength);
                if (calc.getCrc() != sh.getCrc())
                {
                    //noinspection ThrowableInstanceNeverThrown
                    throw new IncorrectCrcException("Incorrect crc sum of section 7.");
                }

                // Both counts are single unsigned bytes, so each lies between 0 and 255 and needs
                // no range check.
                short numPortions = reader.readUInt8();
                short numSpikes = reader.readUInt8();
                // Two int counts follow and are only read past.
                reader.readInt(); // num bytes rhythm
                reader.readInt(); // num bytes non

                // Portion header decodeStructures
                Section7Entry[] portions = null;
                // Each portion header is eight unsigned shorts. A count of zero leaves portions
                // null and reads nothing.
                if (numPortions > 0)
                {
                    portions = new Section7Entry[numPortions];
                    for (int j = 0; j < numPortions; j++)
                    {
                        reader.readUnsignedShort(); // portion type
                        reader.readUnsignedShort(); // portion num rep in memory
                        reader.readUnsignedShort(); // portion other charastic
                        reader.readUnsignedShort(); // portion rhythm start
                        reader.readUnsignedShort(); // portion rhythm length
                        reader.readUnsignedShort(); // portion rhythm amp
                        reader.readUnsignedShort(); // portion rhythm offset
                        reader.readUnsignedShort(); // portion non start

                        portions[j] = new Section7Entry();
                    }
                }

                // Spike vector
                PacemakerSpike[] spikes = null;
                if (numSpikes > 0)
                {
                    spikes = new PacemakerSpike[numSpikes];
                    for (int i = 0; i < numSpikes; i++)
                    {
                        // Each spike is an int value followed by an unsigned short, and only the
                        // int is kept.
                        int spikeValue = reader.readInt();
                        reader.readUnsignedShort();
                        spikes[i] = new PacemakerSpike(spikeValue);
                    }
                }

                // Spike recognision info
                if (numSpikes > 0)
                {
                    // The per-spike detail records follow the whole spike vector. Each has two
                    // single-byte codes passed through ScpDeviceCode.apply and
                    // ScpFilterCode.apply, then two int parameters.
                    ScpFlagsValidator[] spikesInfo = new ScpFlagsValidator[numSpikes];
                    for (int i = 0; i < numSpikes; i++)
                    {
                        // narazie je pomieniamy bo wszystkie sa unkown
                        ScpDeviceCode.apply(reader.readUInt8());
                        ScpFilterCode.apply(reader.readUInt8());
                        reader.readInt(); // spike param A
                        reader.readInt(); // spike param B
                        ScpFlagsValidator st = new ScpFlagsValidator(); // do konkretyzacji
                        spikesInfo[i] = st;                    
                    }
                }

                // Place for beat matching
                int numRhythm = reader.readInt();
                // Rhythm counts above the buffer size are rejected. A zero or negative count reads
                // no rhythm bytes; otherwise one byte is read per entry.
                if (numRhythm > data.length)
                {
                    //noinspection ThrowableInstanceNeverThrown
                    throw new IncorrectCrcException("Incorrect rhythm count in section 7.");
                }
                if (numRhythm > 0)
                {
                    short[] rhythm = new short[numRhythm];
                    for (int i = 0; i < numRhythm; i++)
                        rhythm[i] = reader.readUInt8();                        
                }

                // Place for diagnostic statements 
                reader.readInt(); // num non
                reader.readInt(); // num pointer to memory
                reader.readInt(); // num in memory

                // One status byte goes through ScpStatusCode.apply after the three diagnostic
                // ints.
                ScpStatusCode.apply(reader.readUInt8());

                // numDispersion is bounded by the buffer size, like the rhythm count.
                int numDispersion = reader.readInt();
                if (numDispersion > data.length)
                {
                    //noinspection ThrowableInstanceNeverThrown
                    throw new IncorrectCrcException("Incorrect dispersion count in section 7.");
                }
                Section7Item[] dispersions = null;
                if (numDispersion > 0)
                    dispersions = new Section7Item[numDispersion];
                // Every dispersion entry spans seven bytes (type, one skipped unit byte and five
                // single-byte fields), so i steps by 7 and numDispersion acts as a byte count. For
                // example, 14 gives entries at i = 0 and i = 7. A NONE type ends the list after
                // only its first two bytes.
                for (int i = 0; i < numDispersion; i += 7)
                {
                    DispersionType type = DispersionType.fromValue(reader.readUInt8());
                    reader.skip(1); // dispersionUnit (constatnt)
                    if (type == DispersionType.NONE)
                        break;
                    reader.readUInt8(); // sel start
                    reader.readByte(); // sel length
                    reader.readByte(); // step size
                    reader.readByte(); // max value
                    reader.readByte(); // min value
                    dispersions[i] = new Section7Item();                    
                }
                // Any length the header declares beyond the reader's current position is read as
                // one block, consuming the trailing bytes. A zero or negative difference reads
                // nothing.
                int remainsCount = (int)(sh.getLength() - reader.getPosition());
                if (remainsCount > 0)
                    reader.readBytes(remainsCount);
                return new PacemakerSection(spikes);                
            }
            else return null;            
        }
    }
