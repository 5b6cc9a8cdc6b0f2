/*
 * Translates a numeric SCP character-set code into a Java charset name once, in the constructor,
 * and keeps both the code and the resulting name. The constructor either sets a name or throws for
 * the listed unsupported codes. equals and hashCode compare both the code and the name, and
 * toString gives just the name.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Contains methods for handling text encoding
 */

public final class EncodingInfo {    
    /**
     * Raw code as passed in. It takes part in equality, so two instances that map to the same
     * charset name but were built from different codes are not equal.
     */
    private short value;
    
    public String charsetName;    
    
    /**
    * EncodingInfo constructor
    *
    * @param encodinType SCP character set code
    * @param charsetName charset used for code 255 (us-ascii when null)
    *
    * @throws UnsupportedEncodingException
    */    
    public EncodingInfo(short encodinType, String charsetName) throws UnsupportedEncodingException {
        this.value = encodinType;

        // Even codes skip all the mapping and end at the us-ascii default below. For example, code
        // 2 gives us-ascii.
        if ((encodinType & 1) != 0) {
            // Odd codes whose low two bits are 01 (1, 5, 9, ...) all map to iso-8859-1. As a
            // result, the switch only ever sees codes whose low two bits are 11.
            if ((encodinType & 3) == 1) {
                this.charsetName = "iso-8859-1";
                return;
            }
            switch (encodinType) {
            case 3:
                this.charsetName = "iso-8859-2";
                return;
            case 7:
                this.charsetName = "unicode";
                return;
            case 11:
                this.charsetName = "iso-8859-4";
                return;
            case 15:
            case 23:
            case 31:
                // These codes make the constructor fail instead of falling back to a default.
                throw new UnsupportedEncodingException("Japanese language not supported!");
            case 19:
                this.charsetName = "iso-8859-5";
                return;
            case 27:
                this.charsetName = "iso-8859-6";
                return;
            case 35:
                this.charsetName = "iso-8859-7";
                return;
            case 39:
                throw new UnsupportedEncodingException("Chinase language not supported!");
            case 43:   //Hebrew
                this.charsetName = "iso-8859-8";
                return;
            case 47:
                throw new UnsupportedEncodingException("Korean language not supported!");
            case 51:
                this.charsetName = "iso-8859-11";
                return;
            case 59:
                this.charsetName = "iso-8859-15";
                return;
            case 255:
                // Only code 255 uses the caller's charset name.
                this.charsetName = charsetName == null ? "us-ascii" : charsetName;
                return;
            default:
                // Unlisted codes whose low bits are 11, such as 55, fall through to us-ascii.
                break;
            }
        }

        this.charsetName = "us-ascii";
    }
    
    @Override
    public final int hashCode() {
        return 31 * (31 + (charsetName == null ? 0 : charsetName.hashCode())) + value;
    }
    
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof EncodingInfo)) {
            return false;
        }
        EncodingInfo other = (EncodingInfo) obj;
        if (this.charsetName == null) {
            if (other.charsetName != null) {
                return false;
            }
        } else if (!this.charsetName.equals(other.charsetName)) {
            return false;
        }
        return this.value == other.value;
    }

    @Override
    public final String toString() {
        return charsetName;
    }    
}
