/*
 * Decodes a Huffman-coded bit stream into 16-bit sample values using one or more code tables. The
 * constructor sorts each table's code structures by bit-reversed base code and builds one binary
 * tree per table. The roots live in nodes, indexed by zero-based table number. decode walks the
 * active tree one bit at a time. At a leaf it emits a fixed value, reads a signed value from extra
 * bits, or switches the active table, and then restarts at that table's root. Emitted values
 * collect in a DataStorage and are returned as a list.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectScpDataException;
import com.prirefen.ecg.scp.exceptions.NotDeffinedException;
import com.prirefen.ecg.scp.exceptions.OutOfDataRangeException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class HuffmanDecoder
    {
        /**
         * Blocks construction without tables, because decode needs the roots that the public
         * constructor builds.
         */
        private HuffmanDecoder()
        {
        }

        /**
         * Null tables throw NotDeffinedException and an empty array throws
         * IncorrectScpDataException, so nodes always holds at least one root for decode to start
         * from. Each table's structures array must be non-null, since its length is read.
         */
        public HuffmanDecoder(HuffmanTable[] tables) throws IncorrectScpDataException, NotDeffinedException
        {
            if (tables == null)
                //noinspection ThrowableInstanceNeverThrown
                throw new NotDeffinedException("tables");
            if (tables.length == 0)
                //noinspection ThrowableInstanceNeverThrown
                throw new IncorrectScpDataException("Lack of Huffman tables.");

            nodes = new Node[tables.length];

            // buduje binarne drzewo HuffmanCode dla kazdej tabeli Huffmana

            // przechodzi po wszystkich tabelach Huffmana
            for (int i = 0; i < tables.length; i++)
            {
                HuffmanTable table = tables[i]; // obecna tablela Huffmana
                int len = table.structures.length; // liczba struktur w tabeli
                // Sorting puts the structures in the order that buildNode relies on when it splits
                // a range by one code bit.
                EntropyCodeInfo[] structures = orderStructures(table.structures); // posortowane struktury tabeli

                // Each tree is built from depth 0 over the whole sorted range. The table count
                // lets leaves validate their switch targets.
                nodes[i] = buildNode(structures, 0, 0, len, i, tables.length);
            }
        }

        // Sortuje struktury entropii zgodnie z odwroconym kodem bazowym.
        private static EntropyCodeInfo[] orderStructures(EntropyCodeInfo[] structures)
        {
            // dane pomocnicze
            OrderEntry[] entries = new OrderEntry[structures.length];
            // buduje kolekcje pomocnicza do sortowania
            for (int i = 0; i < structures.length; i++)
            {
                entries[i] = new OrderEntry();
                entries[i].index = i;

                EntropyCodeInfo structure = structures[i];
                int len = structure.prefixSize;
                long code = structure.baseCode;

                // Reverses the low prefixSize bits of baseCode. For prefixSize 3 and baseCode 6
                // (binary 110), the loop takes bits 1, 1, 0 from the top down and places them at
                // positions 0, 1, 2, giving 011, so the sort key is 3. A prefixSize of 0 gives key
                // 0.
                int rSh = len - 1; // right shift
                long value = 0;// zmienna do odwrocenia bitow
                // odwraca bity
                for (int j = 0; j < len; j++)
                {
                    long bit = (code >> rSh) & 0x01;
                    value = value | (bit << j);
                    rSh--;
                }
                entries[i].order = value;
            }

            // sortuje kolekcje pomocnicza
            Arrays.sort(entries, new OrderComparator());

            // buduje kolekcje struktur zgodnie z kolejnoscia w kolekcji pomocniczej.
            EntropyCodeInfo[] ordered = new EntropyCodeInfo[structures.length];
            // Arrays.sort on objects is stable, so structures with equal keys keep their table
            // order. ordered is filled using the sorted entries' original indexes.
            for (int i = 0; i < structures.length; i++)                
                ordered[i] = structures[entries[i].index];

            return ordered;
        }

        // Rekurencyjnie tworzy binarne drzewo weznow dla wyszukiwania slow Huffmana.
        private static Node buildNode(EntropyCodeInfo[] structures, int len, int start, int end, int index, int buffersCount) throws IncorrectScpDataException
        {
            // len is the tree depth and also the baseCode bit tested at that depth: depth 0 tests
            // bit 0, depth 1 tests bit 1, and so on.
            final int rSh = len; // right shift
            final long bit = 0x01; // bit value
            // jesli jaki istnieja elementy w tabeli to tworzy wezel galezi
            if (end - start > 1)
            {
                // znajdz podzial tabeli
                int div = start;
                // div becomes the first entry in the range whose tested bit is 1, or end if there
                // is none. Entries before div form the zero branch and the rest form the one
                // branch, so the sort must have grouped the zero-bit entries first.
                for (int i = start; i < end; i++)
                {
                    // jesli bit na pozycji rSh jest 1 to zacznij prawa galaz drzewa binarnego
                    if (((structures[i].baseCode >> rSh) & bit) > 0)
                    {
                        div = i;
                        break;
                    }
                    div = end;
                }

                // sprawdza czy utworzyc galaz lewa lub prawa drzewa binarnego.
                BranchNode node = new BranchNode();
                node.leaf = false;
                // Both children go one bit deeper over their half of the range. Recursion stops
                // once a range holds at most one entry.
                node.zero = buildNode(structures, len + 1, start, div, index, buffersCount); // lewa galaz drzewa binarnego
                node.one = buildNode(structures, len + 1, div, end, index, buffersCount); // prawa galaz drzewa binarnego
                return node;
            }

            // zakonczenie branie kolejnych bitow Huffmana
            EntropyCodeInfo item = structures[start];
            // A range of at most one entry ends the code path, and its leaf is built from
            // structures[start].
            LeafNode node = new LeafNode();
            node.leaf = true;

            short value; // decoded value or index of the next decoding table
            switch (item.tableMode)
            {
                case SwitchTable:
                    // Switch targets are one-based in the table data and must name an existing
                    // table. With 3 tables, baseValue 2 is accepted and stored as index 1, while 0
                    // or 4 throw.
                    if (item.baseValue < 1 || item.baseValue > buffersCount)
                        //noinspection ThrowableInstanceNeverThrown
                        throw new IncorrectScpDataException("Incorrect base value for switching table.");
                    value = (short)(item.baseValue - 1);
                    break;
                case KeepTable:
                    // For KeepTable the leaf carries baseValue itself, either as the output value
                    // or, when extra bits follow, as their count.
                    value = item.baseValue;
                    break;
                default:
                    //noinspection ThrowableInstanceNeverThrown
                    throw new IncorrectScpDataException("Unknown table mode.");
            }
            node.value = value;

            // Counts the bits left after the prefix. With prefixSize 2 and entireCodeSize 10 there
            // are 8, and baseValue must then also be 8, because decode uses the leaf value as the
            // number of extra bits to read. A prefix longer than the whole code is rejected.
            int bitValue = item.entireCodeSize - item.prefixSize; // remaining bits count
            boolean extraBits;
            if (bitValue > 0)
            {
                if (item.baseValue != bitValue)
                {
                    //noinspection ThrowableInstanceNeverThrown
                    throw new IncorrectScpDataException("Remainder is varies then node value.");
                }
                extraBits = true;
            }
            else if (bitValue < 0)
            {
                //noinspection ThrowableInstanceNeverThrown
                throw new IncorrectScpDataException("PrefixSize can not be greater than EntireCodeSize.");
            }
            else
                extraBits = false;
            node.extraBits = extraBits;
            // switchFlag tells decode to change tables instead of emitting a value.
            node.switchFlag = item.tableMode == TableMode.SwitchTable;
            return node;
        }

        // Dekoduje binarne dane.
        public final <T extends Number> List<T> decode(byte[] data) throws OutOfDataRangeException
        {
            // duze zmienne
            @SuppressWarnings({"unchecked"})
            DataStorage<T> dataStorage = new DataStorage<T>(); // wyrastajaca tablica przetrzymywaica zdekodowane dane
            BitReader bitReader = new BitReader(data); // wskaznik bitow danych

            // zmienne pomocnicze
            Node node = nodes[0]; // obecny wezel dekodowania
            // tableIndex persists across codes. After a switch leaf, every following code is
            // decoded with the new table until another switch occurs.
            short tableIndex = 0; // index obecny tablicy Huffmana
            // bitIndex must advance once for every bitReader.read() call, because the main loop
            // stops on bitIndex rather than on the reader.
            int bitIndex = 0; // index bitu

            // glowna petla dekodowania
            while (bitIndex < bitReader.bitLength)
            {
                // jesli jest lisciem to przeskocz tablice lub wyznacz wartosc slowa Huffmana
                if (node.leaf)
                {
                    LeafNode lNode = (LeafNode)node;

                    // A switch leaf consumes no bits and emits nothing; only the active table
                    // changes.
                    if (lNode.switchFlag)
                        // przeskocz do tabeli
                        tableIndex = lNode.value;
                    else
                    {
                        short dword = (short)0; // new dword
                        DecodeResult result = new DecodeResult();
                        result.index = bitIndex;
                        result.value = dword;
                        if (lNode.extraBits)
                        {
                            int decoded = 0; // decoded data value
                            result.value = (short)decoded;
                            // Requires lNode.value bits still unread. For example, with 100 bits
                            // in total, bitIndex 95 and 8 extra bits, 103 exceeds 100, so nothing
                            // is stored and bitIndex stays at 95.
                            if (bitReader.bitLength < (result.index + lNode.value))
                                result.valid = false;
                            else
                            {
                                int bitCount = lNode.value; // number of bits which encode value

                                // The leaf value counts the sign bit plus the magnitude bits, so
                                // value - 2 is the highest magnitude bit position. With 8 extra
                                // bits, bitCount becomes 6: a leading 1 sets bits 15 to 7, then 7
                                // more bits fill bits 6 to 0. So 1 followed by 1111110 yields
                                // 0xFFFE, which is -2, and 0 followed by 0000101 yields 5.
                                bitCount -= 2;
                                // first bit determines the sign (1 - negative, 0 - positive)
                                if (bitReader.read())
                                    for (int k = 15; k > bitCount; k--)
                                        decoded = decoded | (1 << k);
                                // Accounts for the sign bit just read.
                                result.index++;
                                // extra bits >> pobieranie kolejnych wartosci
                                for (int k = bitCount; k >= 0; k--)
                                {
                                    if (bitReader.read())
                                        decoded = (short)(decoded | (1 << k));
                                    result.index++;

                                }
                                result.value = (short)decoded;
                                result.valid = true;
                            }
                        }
                        else
                        {
                            result.value = lNode.value;
                            result.valid = true;
                        }
                        // The next code starts after any extra bits consumed, and an invalid
                        // result leaves bitIndex unchanged. After any leaf, the walk restarts at
                        // the root of the active table.
                        bitIndex = result.index;
                        dword = result.value;
                        if (result.valid)
                            //noinspection unchecked
                            dataStorage.store((T)(Short)dword);
                    }

                    // uajawnij obecna tablice
                    node = nodes[tableIndex];
                }
                else
                {
                    // branie kolejnego bitu
                    boolean leftNode = bitReader.read();
                    // wybierz lewy lub prawy wezel
                    BranchNode bNode = (BranchNode)node;
                    // A 1 bit selects the one child and a 0 bit selects the zero child. Every
                    // branch step consumes exactly one bit.
                    node = leftNode ? bNode.one : bNode.zero;
                    bitIndex++;
                }
            }

            // ostatni wykonalny krok
            if (node.leaf)
            {
                // If the bits ran out exactly on a plain leaf, the loop exited before emitting it,
                // so it is stored here. A switch leaf or extra-bit leaf at the end produces
                // nothing.
                LeafNode lNode = (LeafNode)node;
                if (!lNode.switchFlag && !lNode.extraBits)                
                    //noinspection unchecked
                    dataStorage.store((T)(Short)lNode.value);
            }

            // Rewinds the storage cursor so next() returns values starting from the first one
            // stored.
            dataStorage.setPosition(0);
            // The elements are Short objects whatever T the caller chose, so reading them as any
            // other Number type fails with ClassCastException.
            List<T> ret = new ArrayList<T>(dataStorage.size());
            for (int i = 0; i < dataStorage.size(); i++)
            {
                if (dataStorage.getPosition() >= dataStorage.size())
                    //noinspection ThrowableInstanceNeverThrown
                    throw new OutOfDataRangeException("dataStorage out of range");

                T value = dataStorage.next();
                ret.add(value);
            }
            return ret;
        }

        /**
         * Holds one tree root per table, indexed by zero-based table number. decode always begins
         * at nodes[0].
         */
        private Node[] nodes;

        /**
         * Orders OrderEntry objects by ascending bit-reversed code, through a raw Comparator.
         */
        static class OrderComparator implements Comparator
        {

            public int compare(Object x, Object y)
            {
                OrderEntry ox = (OrderEntry)x;
                OrderEntry oy = (OrderEntry)y;
                return Long.valueOf(ox.order).compareTo(oy.order);
            }
        }

        /**
         * Pairs a structure's bit-reversed sort key with its position in the unsorted array.
         */
        static class OrderEntry
        {
            public long order;
            public int index;

            public OrderEntry()
            {
            }

            public String toString()
            {
                return "{ Order=" + order + ", Index=" + index + " }";
            }
        }

        /**
         * Base type of the decoding tree. leaf tells decode whether to cast the node to LeafNode
         * or BranchNode.
         */
        static class Node
        {
            boolean leaf;
        }

        static class BranchNode extends Node
        {
            Node zero;
            Node one;
        }

        static class LeafNode extends Node
        {
            /**
             * Holds an output value, a zero-based table index when switchFlag is set, or the
             * extra-bit count when extraBits is set.
             */
            short value; // dekodowana wartosc - liczba
            boolean extraBits;
            boolean switchFlag;
        }

        /**
         * Outcome of one extra-bit read. index is the bit position after the read, and valid is
         * false when too few bits remained.
         */
        class DecodeResult
        {
            public int index;
            public short value;
            boolean valid;
        }

        /**
         * A growable list with a cursor. store writes at the cursor and advances it; next reads at
         * the cursor and advances it.
         */
        class DataStorage<T>
        {
            List<T> items = new ArrayList<T>();
            int position = 0;

            public void store(T item)
            {
                if (items.size() < position)
                    items.set(position, item);
                else
                    items.add(item);
                position += 1;
            }

            public int size()
            {
                return items.size();
            }

            public int getPosition()
            {
                return position;
            }

            public void setPosition(int position)
            {
                this.position = position;
            }

            public T next()
            {
                T result = items.get(position);
                position += 1;
                return result;
            }
        }
    }
