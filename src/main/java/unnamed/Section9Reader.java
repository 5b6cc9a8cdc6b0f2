/*
 * When the index lists section 9, checks its CRC and reads its body as one raw block. Returns an
 * empty UnusedSectionG, or null when the section is absent.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectCrcException;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;

public final class Section9Reader
    {
        public static UnusedSectionG parse(byte[] data, SectionIndex[] sections) throws ScpReaderException
        {
            // sekcja opcjonalna - jesli sekcja ma trylone warosci, rezygnuje z jej parsowania
            SectionIndex index = SectionIndex.findSection(sections, 0x09);

            if (index != null)
            {
                // wlasciwa zawartosc sekcji
                ScpBufferReader reader = new ScpBufferReader(data, (int)index.getSectionOffset() - 1);

                // section header, crc, section pointer
                SectionHeader sh = SectionHeader.read(reader, false);
                // The CRC covers length - 2 bytes starting two bytes after the one-based offset,
                // as in the other section readers.
                int sectionStart = (int)index.getSectionOffset() + 1;
                int sectionLength = (int)sh.getLength() - 2;

                // section crc calculation
                Crc16Calculator calc = new Crc16Calculator(data, sectionStart, sectionLength);
                if (calc.getCrc() != sh.getCrc())
                {
                    //noinspection ThrowableInstanceNeverThrown
                    throw new IncorrectCrcException("Incorrect crc sum of section 0.");
                }

                // The body is read as getLength() - 16 bytes in one block, and its contents are
                // not interpreted.
                reader.readBytes((int)(sh.getLength() - 16));
                return new UnusedSectionG();
            }
            else return null;
        }
    }
