package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectScpDataException;
import com.prirefen.ecg.scp.exceptions.OutOfDataRangeException;

import java.util.Calendar;

public final class DateTimeReader extends LeadMeasurementReader {
	

	@Override
	protected final Calendar readDate(ScpBufferReader reader) throws OutOfDataRangeException, IncorrectScpDataException {
		// Reads date and time fields in sequence: year, month, day, hour, minute and second.
		int year = reader.readInt();
		short month = reader.readUInt8();
		short dayOfMonth = reader.readUInt8();
		int hour = reader.readInt();
		short minute = reader.readUInt8();
		short seconds = reader.readUInt8();
		// A zero year, month or day makes the whole value unset and returns null; zero hour,
		// minute or second is a valid time.
		if (year == 0 || month == 0 || dayOfMonth == 0) {
			return null;
		}

		return ScpBytes.toCalendar(year, (int)month, (int)dayOfMonth, hour, (int)minute, (int)seconds);
	}
}
