/*
 * Immutable pair of long bounds whose toString renders them in brackets, so start 1 and end 500
 * print as [1, 500].
 */
package unnamed;

public final class SampleRange {
	public final long start;
	public final long end;
	
	public SampleRange(long start, long end) {
		super();
		this.start = start;
		this.end = end;
	}
	
	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(this.start);
		sb.append(", ");
		sb.append(this.end);
		sb.append("]");
		return sb.toString();
	}
}
