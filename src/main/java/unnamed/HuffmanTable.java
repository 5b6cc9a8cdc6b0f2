/*
 * Wraps one Huffman table's entropy code structures. toString reports how many there are, showing
 * 0 when the array is null.
 */
package unnamed;

public final class HuffmanTable
    {
        public EntropyCodeInfo[] structures;

        public String toString()
        {
            return structures == null ? "(0 structures)" : "(" + structures.length + " structures)";
        }
    }
