/*
 * A value object over one filter bitmap byte; the no-argument constructor leaves every bit 0.
 */
package unnamed;

/**
 * Filter bit map of section 1 (tag 29): bit 0 60 Hz notch, bit 1 50 Hz notch, bit 2 artifact, bit 3 baseline filter.
 */
public final class SectionData {
    private byte bitmap;

    public SectionData() {
    }

    public SectionData(byte bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public final int hashCode() {
        // The byte is sign-extended, so a map with bit 7 set hashes negative; equal bitmaps still
        // hash alike.
        return bitmap;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof SectionData && ((SectionData) obj).bitmap == bitmap;
    }
}
