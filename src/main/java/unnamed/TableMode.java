/*
 * Defines the two Huffman table modes with their coded values: 0 for SwitchTable and 1 for
 * KeepTable. The static block passes the class to EnumLookup.of when the enum initialises.
 */
package unnamed;

public enum TableMode implements CodedValue<Short>
    {
        SwitchTable(0x0000),
        KeepTable(0x0001);

        private short value;

        TableMode(int value)
        {
            this.value = (short)value;
        }

        static
        {
            EnumLookup.of(TableMode.class);
        }

        public Short getValue()
        {
            return value;
        }
    }
