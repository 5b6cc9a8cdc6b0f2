/*
 * Decodes a fixed-layout header block into an EcgHeader. Fixed-offset fields fill the first 19
 * bytes, and five length-prefixed text fields start at byte 35. The encoding argument and the byte
 * at offset 16 go into EncodingInfo, and its charset name is used to decode the text fields.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectScpDataException;
import com.prirefen.ecg.scp.exceptions.OutOfDataRangeException;
import com.prirefen.ecg.scp.exceptions.UnknownParamException;

import java.io.UnsupportedEncodingException;

/**
 * Concrete implementation of {@link ScpPatientReader} that parses the header
 * data bytes and produces an {@link EcgHeader}.
 */
public final class HeaderParser extends ScpPatientReader {

    @Override
    protected final EcgHeader readAnalysisHeader(byte[] data, String encoding) throws UnsupportedEncodingException, OutOfDataRangeException, IncorrectScpDataException, UnknownParamException {
        // Preamble
        final int crc = ScpBytes.wordAt(data, 0);
        // Words at offsets 0, 2 and 4 take two bytes each; shortAt reads a single byte, as the
        // consecutive offsets 6, 7 and 14, 15 show.
        final int dataLength = ScpBytes.wordAt(data, 2);
        final int serialNumber = ScpBytes.wordAt(data, 4);
        final ScpTypeA sex = ScpTypeA.fromValue(ScpBytes.shortAt(data, 6));
        final ScpTypeB headerType = ScpTypeB.fromValue(ScpBytes.shortAt(data, 7));
        // Six ASCII characters at offsets 8-13; the next field begins at 14.
        final String date8601 = ScpBytes.stringAt(data, 8, 6, "ascii");
        final short height = ScpBytes.shortAt(data, 14);
        final short weight = ScpBytes.shortAt(data, 15);
        final EncodingInfo encodingInfo = new EncodingInfo(ScpBytes.shortAt(data, 16), encoding);
        // Offset 17 is passed as the raw signed byte, not widened through shortAt.
        final StatusFlags statusFlags = new StatusFlags(data[17]);
        final ReportType reportType = ReportType.fromValue(ScpBytes.shortAt(data, 18));

        // Text fields, each preceded by its length byte
        final String encodingTypeString = encodingInfo.charsetName;
        // Offsets 19-34 are not read; the text area begins at 35.
        int startPos = 35;
        // Each text field is one length byte followed by that many bytes; startPos++ steps past
        // the length byte, e.g. length 4 at 35 puts the text at 36-39 and the next length at 40.
        short tmpLen = ScpBytes.shortAt(data, startPos++);
        // Only the first text field must be non-empty; the later fields accept length 0.
        if (tmpLen == 0) {
            throw new IncorrectScpDataException("Incorrect analysing program revision number.");
        }
        // The first four strings are read with the extra true argument to stringAt; parentHeaderId
        // uses the four-argument form.
        final String analysingPRN = ScpBytes.stringAt(data, startPos, tmpLen, encodingTypeString, true);
        startPos += tmpLen;
        tmpLen = ScpBytes.shortAt(data, startPos++);
        final String secondText = ScpBytes.stringAt(data, startPos, tmpLen, encodingTypeString, true);
        startPos += tmpLen;
        tmpLen = ScpBytes.shortAt(data, startPos++);
        final String thirdText = ScpBytes.stringAt(data, startPos, tmpLen, encodingTypeString, true);
        startPos += tmpLen;
        tmpLen = ScpBytes.shortAt(data, startPos++);
        final String acquisitionDevice = ScpBytes.stringAt(data, startPos, tmpLen, encodingTypeString, true);
        startPos += tmpLen;
        tmpLen = ScpBytes.shortAt(data, startPos++);
        // startPos is not advanced after this last field, so any bytes after it are not read.
        final String parentHeaderId = ScpBytes.stringAt(data, startPos, tmpLen, encodingTypeString);

        return new EcgHeader(crc, dataLength, serialNumber, sex, headerType, date8601,
                height, weight, encodingInfo, statusFlags, reportType,
                analysingPRN, secondText, thirdText, acquisitionDevice, parentHeaderId);
    }
}
