/*
 * Mutable record of an examination: a row id, a patient id, and date, time, length and filters
 * held as strings. Equality and the hash code use all six fields, and Objects.equals and
 * Objects.hash accept null strings. Two instances with the same row id but different text are
 * therefore unequal. Changing a field after the instance is placed in a hash set or map changes
 * its hash.
 */
package eu.fenterex.mtracepc.data_model;

import java.util.Objects;

public class Examination {

    private long rowID;
    private long patientId;
    private String date;
    private String time;
    private String length;
    private String filters;

    public void setRowID(long rowID) {
        this.rowID = rowID;
    }

    public long getRowID() {
        return rowID;
    }


    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }

    public long getPatientId() {
        return this.patientId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return this.date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return this.time;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getLength() {
        return this.length;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public String getFilters() {
        return this.filters;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The getClass comparison means a subclass instance never equals a plain Examination, and
        // neither does the reverse.
        if (o == null || getClass() != o.getClass())
            return false;
        Examination that = (Examination) o;
        return rowID == that.rowID && patientId == that.patientId && Objects.equals(date, that.date) && Objects.equals(time, that.time) && Objects.equals(length, that.length) && Objects.equals(filters, that.filters);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rowID, patientId, date, time, length, filters);
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null field prints as 'null'.
        return "Examination{" + "rowID=" + rowID + ", patientId=" + patientId + ", date='" + date + '\'' + ", time='" + time + '\'' + ", length='" + length + '\'' + ", filters='" + filters + '\'' + '}';
    }
}
