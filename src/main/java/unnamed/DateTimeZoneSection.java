/*
 * Extracts the date-time-zone field from the section buffers and decodes it into an ScpCodeKey
 * holding an index, an offset and a name. When the field yields null, the method returns null
 * instead of throwing.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectScpDataException;
import com.prirefen.ecg.scp.exceptions.OutOfDataRangeException;
import com.prirefen.ecg.scp.exceptions.PatientDataDoubleingException;
import com.prirefen.ecg.scp.exceptions.PatientDataRequiredException;

import java.io.UnsupportedEncodingException;

public final class DateTimeZoneSection extends ScpPatientReader
    {
        // pojedynczy rekord
        @Override
        protected final ScpCodeKey readDateTimeZone(ByteArrayList[] sections, String encoding) throws PatientDataDoubleingException, PatientDataRequiredException, UnsupportedEncodingException, OutOfDataRangeException, IncorrectScpDataException
        {
            // The field comes from slot 34 of sections. When readRequiredField returns null, this
            // method returns null as well.
            byte[] dateTimeZone = readRequiredField(sections[34], "Date time zone", false);
            if (dateTimeZone != null)
            {
                // Fixed layout: a short index at byte 0, an int offset at byte 2, and the name
                // made of every byte from offset 4 to the end, decoded with the caller's encoding.
                short timeZoneIndex = ScpBytes.readShort(dateTimeZone, 0);
                int ztimeZoneOffset = ScpBytes.readInt(dateTimeZone, 2);
                String timeZoneName = ScpBytes.readString(dateTimeZone, 4, dateTimeZone.length - 4, encoding, false);
                return new ScpCodeKey(timeZoneIndex, ztimeZoneOffset, timeZoneName);
            }
            else return null;
        }
    }
