/*
 * Builds a ParsedRecord from an array of sections addressed by index. buildResult first reads the
 * acquiring-device header from section 14 and the analysing-device header, and takes the text
 * encoding from them. It then reads the patient, institution, acquisition and free-text fields in
 * a fixed sequence, and finally the optional sections 201 to 206. readAnalysisHeader decodes one
 * device block's fixed offsets and its chain of NUL-terminated IDs into an EcgHeader. Any
 * exception thrown by a read aborts the whole build.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectScpDataException;
import com.prirefen.ecg.scp.exceptions.OutOfDataRangeException;
import com.prirefen.ecg.scp.exceptions.PatientDataDoubleingException;
import com.prirefen.ecg.scp.exceptions.PatientDataRequiredException;
import com.prirefen.ecg.scp.exceptions.UnknownParamException;

import java.io.UnsupportedEncodingException;

public final class ScpRecordReader extends ScpPatientReader {
	

	@Override
	protected final ParsedRecord buildResult(ByteArrayList[] sections)
			throws PatientDataDoubleingException, UnsupportedEncodingException, PatientDataRequiredException, OutOfDataRangeException, IncorrectScpDataException, UnknownParamException {

		// This fallback encoding is kept when neither device header is present. The headers
		// themselves are read as ascii, because the encoding is not known yet.
		String mainEnc = "ascii";
		byte[] data;

		EcgHeader primaryHeader = this.readAcquiringDevice(sections, "ascii");
		EcgHeader secondaryHeader = this.readAnalyzingDevice(sections, "ascii");
		// The test is true when at least one header exists. The primary header's charset wins, and
		// the secondary's is used only when the primary is null; for example, a null primary and a
		// present secondary give the secondary's charset.
		if ((secondaryHeader == null ? primaryHeader : secondaryHeader) != null) {
			mainEnc = (primaryHeader != null ? primaryHeader : secondaryHeader).facility.charsetName;
		}

		// Read patient information fields with encoding.
		this.readLastName(sections, mainEnc);
		this.readFirstName(sections, mainEnc);
		this.readPatientId(sections, mainEnc);
		this.readSecondLastName(sections, mainEnc);
		this.readAge(sections);
		this.readBirthDate(sections);
		this.readHeight(sections);
		this.readWeight(sections);

		// Only this sex value and the two headers are placed in the returned record.
		Gender gender = this.readSex(sections);

		this.readRace(sections);
		this.readSystolicPressure(sections);
		this.readDiastolicPressure(sections);
		this.readAdditionalLines(sections, mainEnc);

		// String fields with encoding.
		this.readAcquiringInstitution(sections, mainEnc);
		this.readAnalyzingInstitution(sections, mainEnc);
		this.readAcquiringDepartment(sections, mainEnc);
		this.readAnalyzingDepartment(sections, mainEnc);
		this.readReferringPhysician(sections, mainEnc);
		this.readConfirmingPhysician(sections, mainEnc);
		this.readTechnician(sections, mainEnc);
		this.readRoom(sections, mainEnc);

		this.readStatCode(sections);

		this.readAcquisitionTime(sections);
		this.readBaselineFilter(sections);
		this.readLowPassFilter(sections);
		this.readFilterBitmap(sections);
		
		this.readFreeTextLines(sections, mainEnc);
		this.readSequenceNumber(sections, mainEnc);
		this.readElectrodeConfig(sections);
		
		this.readDateTimeZone(sections, mainEnc);
		this.readComments(sections, mainEnc);

		// Sections 201 to 206 are optional: a null result from readRequiredField skips the step,
		// and only present data is parsed.
		data = this.readRequiredField(sections[201], "Pro Plus exam category", false);
		if (data != null) {
			ScpBytes.readFlag(data, 0);
		}

		data = this.readRequiredField(sections[202], "Pro Plus force send sms", false);
		if (data != null) {
			ScpBytes.readFlag(data, 0);
		}

		data = this.readRequiredField(sections[203], "Pro Plus ambulanse mode", false);
		if (data != null) {
			ScpBytes.readFlag(data, 0);
		}

		data = this.readRequiredField(sections[204], "Avelable in rehabilitation", false);
		if (data != null) {
			ScpBytes.readFlag(data, 0);
		}

		// Latitude is read at offset 0 and longitude at offset 8, so the section holds two
		// doubles, 16 bytes in all.
		data = this.readRequiredField(sections[205], "Pro Plus patient gps coordinates", false);
		if (data != null) {
			double lat = ScpBytes.readDouble(data, 0);
			double lng = ScpBytes.readDouble(data, 8);
			// The coordinates are stored with the opposite byte order.
			long latBits = Double.doubleToLongBits(lat);
			long lngBits = Double.doubleToLongBits(lng);
			latBits = Long.reverseBytes(latBits);
			lngBits = Long.reverseBytes(lngBits);
			lat = Double.longBitsToDouble(latBits);
			lng = Double.longBitsToDouble(lngBits);
			// Out-of-range values throw and abort the build. For example, a latitude of 91 or a
			// longitude of -181 is rejected, while exactly 90 or -180 passes.
			if (lat < -90 || lat > 90) {
				throw new IncorrectScpDataException("Incorrect gps coordinates latitude value.");
			}
			if (lng < -180 || lng > 180) {
				throw new IncorrectScpDataException("Incorrect gps coordinates longitude value.");
			}

			new GpsCoordinate(lat, lng);
		}

		data = this.readRequiredField(sections[206], "Pro Plus address entered in to unit by patient", false);
		if (data != null) {
			ScpBytes.readString(data, mainEnc);
		}

		return new ParsedRecord(gender, primaryHeader, secondaryHeader, (byte) 0);
	}

	@Override
	protected final EcgHeader readAnalysisHeader(byte[] array, String encodingName) throws UnsupportedEncodingException, OutOfDataRangeException, IncorrectScpDataException, UnknownParamException {

		// Checksum, length and section count sit at offsets 0, 2 and 4, two bytes apart. Single
		// bytes at offsets 6 and 7 select the two type codes through fromValue.
		int crc = ScpBytes.readInt(array, 0);
		int headerLength = ScpBytes.readInt(array, 2);
		int sectionCount = ScpBytes.readInt(array, 4);
		ScpTypeA gender = ScpTypeA.fromValue(ScpBytes.readByte(array, 6));
		ScpTypeB ecgType = ScpTypeB.fromValue(ScpBytes.readByte(array, 7));
		// The serial number occupies six bytes starting at offset 8, ending just before the height
		// byte at 14.
		String serialNumber = ScpBytes.readString(array, 8, 6, "ascii");
		short height = ScpBytes.readByte(array, 14);
		short weight = ScpBytes.readByte(array, 15);
		EncodingInfo facility = new EncodingInfo(ScpBytes.readByte(array, 16), encodingName);
		// The raw status byte is passed unchanged, and StatusFlags tests only its upper four bits.
		StatusFlags statusFlags = new StatusFlags(array[17]);
		ReportType analysisType = ReportType.fromValue(ScpBytes.readByte(array, 18));

		// Bytes 19 to 34 are not read here. The revision length at offset 35 must be nonzero, or
		// the header is rejected.
		short revisionNumberLength = ScpBytes.readByte(array, 35);
		if (revisionNumberLength == 0) {
			throw new IncorrectScpDataException("Incorrect analysing program revision number.");
		}

		String analysingProgramRevision = ScpBytes.readString(array, 36, (int)revisionNumberLength, "ascii", true);
		// The four device IDs follow the revision as consecutive NUL-terminated fields, each
		// found by adding the previous field's length, its NUL included. For example, a revision
		// length of 5 puts the first ID at offset 41.
		int pos = 36 + revisionNumberLength;
		byte[] field = ScpBytes.readNulTerminated(array, pos);
		String acquisitionDeviceId = ScpBytes.readString(field, "ascii");
		int endPos = pos + field.length;
		field = ScpBytes.readNulTerminated(array, endPos);
		String archivingDeviceId = ScpBytes.readString(field, "ascii");
		endPos += field.length;
		field = ScpBytes.readNulTerminated(array, endPos);
		String analysisDeviceId = ScpBytes.readString(field, "ascii");
		// The confirming-device ID starts right after the analysis-device ID, and nothing after it
		// is read.
		String confirmingDeviceId = ScpBytes.readString(ScpBytes.readNulTerminated(array, endPos + field.length), "ascii");

		return new EcgHeader(crc, headerLength, sectionCount, gender, ecgType, serialNumber, height, weight, facility, statusFlags, analysisType, analysingProgramRevision, acquisitionDeviceId, archivingDeviceId, analysisDeviceId, confirmingDeviceId);
	}

	@Override
	protected final EcgHeader readAcquiringDevice(ByteArrayList[] sections, String currentEncoding) throws PatientDataDoubleingException, PatientDataRequiredException, UnsupportedEncodingException, OutOfDataRangeException, IncorrectScpDataException, UnknownParamException {

		// Section 14 holds the acquiring-device block. When it yields no data the method returns
		// null instead of throwing, and otherwise the encoding argument is passed into the
		// header's EncodingInfo.
		byte[] data = this.readRequiredField(sections[14], "Machine id acquiring device", false);
		EcgHeader header = data != null ? this.readAnalysisHeader(data, currentEncoding) : null;
		return header;
	}
}
