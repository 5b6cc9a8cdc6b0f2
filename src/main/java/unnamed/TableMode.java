package unnamed;

public enum TableMode implements EcgWaveform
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

        public Object getValue()
        {
            return value;
        }
    }
