/*
 * Parses the optional section with id 0x0A when the index lists it. It checks the section CRC,
 * then steps through a counted set of fixed-layout records, each followed by a data block of a
 * shared size. Record fields are read only to move the reader forward, and each record becomes an
 * empty Section0Record. Returns a new UnusedSectionF, or null when the section is absent.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectCrcException;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;

public final class Section0Reader
    {
        public static UnusedSectionF parse(byte[] data, SectionIndex[] sections) throws ScpReaderException
        {
            // sekcja opcjonalna - jesli sekcja ma trylone warosci, rezygnuje z jej parsowania
            SectionIndex index = SectionIndex.findSection(sections, 0x0A);

            if (index != null)
            {
                // wlasciwa zawartosc sekcji
                ScpBufferReader reader = new ScpBufferReader(data, (int)index.getSectionOffset() - 1);

                // section header, crc, section pointer
                SectionHeader sh = SectionHeader.read(reader, false);
                // Section offsets are treated as one-based: the reader starts at offset - 1, and
                // the CRC covers length - 2 bytes starting two bytes later. For offset 101 and
                // length 50, the reader starts at index 100 and the CRC runs over indexes 102
                // through 149.
                int sectionStart = (int)index.getSectionOffset() + 1;
                int sectionLength = (int)sh.getLength() - 2;

                // section crc calculation
                Crc16Calculator calc = new Crc16Calculator(data, sectionStart, sectionLength);
                if (calc.getCrc() != sh.getCrc())
                {
                    //noinspection ThrowableInstanceNeverThrown
                    throw new IncorrectCrcException("Incorrect crc sum of section 0.");
                }

                int numRecord = reader.readInt();
                int sizeRecord = reader.readInt();
                // Bounding both values by the buffer size keeps the record array and the
                // per-record reads within the data's own length. Negative values are rejected as
                // well.
                if (numRecord < 0 || numRecord > data.length || sizeRecord < 0 || sizeRecord > data.length)
                {
                    //noinspection ThrowableInstanceNeverThrown
                    throw new IncorrectCrcException("Incorrect record count or size in section 0.");
                }
                Section0Record[] data1 = new Section0Record[numRecord];

                for (int i = 0; i < numRecord; i++)
                {
                    reader.readInt();
                    reader.readInt();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    // Segment and fragment types go through Section0Code.apply, and the results
                    // are not kept.
                    Section0Code.apply(reader.readUnsignedShort()); // segment type
                    Section0Code.apply(reader.readUnsignedShort()); // fragment type
                    reader.readUnsignedShort(); // record clasifier no 1
                    reader.readUnsignedShort(); // record clasifier no 2
                    reader.readUnsignedShort(); // record clasifier no 3
                    new ScpFlagsValidator(reader.readUnsignedShort());
                    reader.readUnsignedShort();// beat no
                    reader.readUnsignedShort();// pvc beat no
                    reader.readUnsignedShort();// heart rate
                    reader.readUnsignedShort();// ventricular rate
                    reader.readUnsignedShort();// R-R interval
                    // After the named fields, a fixed 38 bytes are skipped and then sizeRecord
                    // bytes of record data are read. Every record must follow this exact layout
                    // for the next one to start in the right place.
                    reader.skip(38);
                    reader.readBytes(sizeRecord); // data

                    Section0Record d1 = new Section0Record(); // empty for now
                    data1[i] = d1;                                    
                }
                return new UnusedSectionF();
            }
            else return null;
        }
    }
