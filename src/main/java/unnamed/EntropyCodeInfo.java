/*
 * Mutable holder for one entropy-code entry's sizes, table mode, base value and base code;
 * toString lists every field.
 */
package unnamed;

final public class EntropyCodeInfo {
    
    public byte entireCodeSize;
    
    public byte prefixSize;
    
    public TableMode tableMode;
    
    public short baseValue;
    
    public long baseCode;

    public final String toString() {
        return "EntireCodeSize: " + this.entireCodeSize + ", PrefixSize: " + this.prefixSize + ", TableMode: " + this.tableMode + ", BaseValue: " + this.baseValue + ", BaseCode: " + this.baseCode;
    }
}
