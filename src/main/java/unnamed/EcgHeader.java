/*
 * Immutable value holding the fields that ScpRecordReader.readAnalysisHeader parses from one
 * device block: checksum, size and count values, two type codes, serial number, height and weight,
 * encoding, status bits, analysis type, program revision and four device IDs. The constructor
 * stores each argument unchanged. hashCode and equals both cover all sixteen fields in the same
 * order.
 */
package unnamed;

public final class EcgHeader {
	private final int headerCrc;
	private final int fileSize;
	private final int sectionCount;
	private final ScpTypeA sex;
	private final ScpTypeB recordType;
	private final String serialNumber;
	/**
	 * Height and weight are each read from a single byte, at offsets 14 and 15 of the device
	 * block.
	 */
	private final short height;
	private final short weight;
	/**
	 * Public because ScpRecordReader.buildResult reads facility.charsetName from it to pick the
	 * text encoding for the patient fields read afterwards.
	 */
	public final EncodingInfo facility;
	private final StatusFlags statusFlags;
	private final ReportType analysisType;
	private final String analysingProgramRevision;
	private final String acquisitionDeviceId;
	private final String archivingDeviceId;
	private final String analysisDeviceId;
	private final String confirmingDeviceId;

	/**
	 * Parameter names differ from field names: crc, length, gender, ecgType, encoding and
	 * buildNumber are stored in headerCrc, fileSize, sex, recordType, facility and
	 * analysingProgramRevision.
	 */
	public EcgHeader(int crc, int length, int sectionCount, ScpTypeA gender, ScpTypeB ecgType, String serialNumber, short height, short weight, EncodingInfo encoding, StatusFlags statusFlags, ReportType analysisType, String buildNumber, String acquisitionDeviceId, String archivingDeviceId, String analysisDeviceId, String confirmingDeviceId) {

		super();
		this.headerCrc = crc;
		this.fileSize = length;
		this.sectionCount = sectionCount;
		this.sex = gender;
		this.recordType = ecgType;
		this.serialNumber = serialNumber;
		this.height = height;
		this.weight = weight;
		this.facility = encoding;
		this.statusFlags = statusFlags;
		this.analysisType = analysisType;
		this.analysingProgramRevision = buildNumber;
		this.acquisitionDeviceId = acquisitionDeviceId;
		this.archivingDeviceId = archivingDeviceId;
		this.analysisDeviceId = analysisDeviceId;
		this.confirmingDeviceId = confirmingDeviceId;
	}

	@Override
	public final int hashCode() {
		ReportType analysisType = this.analysisType;
		// The fold is seeded with 1 and multiplies by 31 per field. Null references add 0, and the
		// int and short fields add their raw values, so overflow simply wraps.
		int result = 1;
		result = 31 * result + (analysisType == null ? 0 : analysisType.hashCode());
		result = 31 * result + (this.analysisDeviceId == null ? 0 : this.analysisDeviceId.hashCode());
		result = 31 * result + (this.archivingDeviceId == null ? 0 : this.archivingDeviceId.hashCode());
		result = 31 * result + (this.analysingProgramRevision == null ? 0 : this.analysingProgramRevision.hashCode());
		result = 31 * result + this.fileSize;
		result = 31 * result + this.sectionCount;
		result = 31 * result + (this.sex == null ? 0 : this.sex.hashCode());
		result = 31 * result + this.headerCrc;
		result = 31 * result + (this.facility == null ? 0 : this.facility.hashCode());
		result = 31 * result + (this.recordType == null ? 0 : this.recordType.hashCode());
		result = 31 * result + (this.confirmingDeviceId == null ? 0 : this.confirmingDeviceId.hashCode());
		result = 31 * result + (this.serialNumber == null ? 0 : this.serialNumber.hashCode());
		result = 31 * result + this.weight;
		result = 31 * result + this.height;
		result = 31 * result + (this.acquisitionDeviceId == null ? 0 : this.acquisitionDeviceId.hashCode());
		result = 31 * result + (this.statusFlags == null ? 0 : this.statusFlags.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		EcgHeader other;
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof EcgHeader)) {
			return false;
		}

		other = (EcgHeader)obj;
		// The analysis type, sex and record type are compared by reference. Strings, facility and
		// status flags use equals with a null check, in which two nulls count as equal.
		if (this.analysisType != other.analysisType) {
			return false;
		}

		// Each null-safe block returns false when exactly one side is null, or when both are set
		// but unequal.
		if (this.analysisDeviceId == null) {
			if (other.analysisDeviceId != null) {
				return false;
			}

		} else if (!this.analysisDeviceId.equals(other.analysisDeviceId)) {
			return false;
		}

		if (this.archivingDeviceId == null) {
			if (other.archivingDeviceId != null) {
				return false;
			}

		} else if (!this.archivingDeviceId.equals(other.archivingDeviceId)) {
			return false;
		}

		if (this.analysingProgramRevision == null) {
			if (other.analysingProgramRevision != null) {
				return false;
			}

		} else if (!this.analysingProgramRevision.equals(other.analysingProgramRevision)) {
			return false;
		}

		// Numeric fields compare by value. The field order here mirrors hashCode, so a field added
		// to one method must also be added to the other.
		if (this.fileSize != other.fileSize) {
			return false;
		}

		if (this.sectionCount != other.sectionCount) {
			return false;
		}

		if (this.sex != other.sex) {
			return false;
		}

		if (this.headerCrc != other.headerCrc) {
			return false;
		}

		if (this.facility == null) {
			if (other.facility != null) {
				return false;
			}

		} else if (!this.facility.equals(other.facility)) {
			return false;
		}

		if (this.recordType != other.recordType) {
			return false;
		}

		if (this.confirmingDeviceId == null) {
			if (other.confirmingDeviceId != null) {
				return false;
			}

		} else if (!this.confirmingDeviceId.equals(other.confirmingDeviceId)) {
			return false;
		}

		if (this.serialNumber == null) {
			if (other.serialNumber != null) {
				return false;
			}

		} else if (!this.serialNumber.equals(other.serialNumber)) {
			return false;
		}

		if (this.weight != other.weight) {
			return false;
		}

		if (this.height != other.height) {
			return false;
		}

		if (this.acquisitionDeviceId == null) {
			if (other.acquisitionDeviceId != null) {
				return false;
			}

		} else if (!this.acquisitionDeviceId.equals(other.acquisitionDeviceId)) {
			return false;
		}

		if (this.statusFlags == null) {
			if (other.statusFlags != null) {
				return false;
			}

		} else if (!this.statusFlags.equals(other.statusFlags)) {
			return false;
		}

		return true;
	}
}
