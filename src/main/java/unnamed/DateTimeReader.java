package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectScpDataException;
import com.prirefen.ecg.scp.exceptions.OutOfDataRangeException;

import java.util.Calendar;

public final class DateTimeReader extends LeadMeasurementReader {
	

	@Override
	protected final Calendar readDate(ScpBufferReader reader) throws OutOfDataRangeException, IncorrectScpDataException {
		// Reads date and time fields in sequence: year, month, day, hour, minute and second.
		int year = reader.readInt();
		short month = reader.readShort();
		short dayOfMonth = reader.readShort();
		int hour = reader.readInt();
		short minute = reader.readShort();
		short seconds = reader.readShort();
		// Any zero field, including hour, minute or second, makes the whole value unset and
		// returns null.
		if (year == 0 || month == 0 || dayOfMonth == 0 || hour == 0 || minute == 0 || seconds == 0) {
			return null;
		}

		return ScpBytes.toCalendar(year, (int)month, (int)dayOfMonth, hour, (int)minute, (int)seconds);
	}
}
