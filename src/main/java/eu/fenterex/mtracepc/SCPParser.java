/*
 * Builds an ECG record file from one patient's stored data and writes it through FileUtils.
 * createSCP drives the work: it builds sections 3, 6, 1 and 0, in that order. It then fills
 * section 0's pointer table with each section's length and its 1-based file offset. Finally it
 * concatenates the sections behind a 6-byte file header, and writes the result. Each section
 * begins with a 2-byte CRC slot at offset 0, a section id, and a 4-byte little-endian length at
 * offsets 4..7. CRCCITT fills the CRC slot of each section and of the whole file, and it must run
 * after the bytes it covers are final.
 */
package eu.fenterex.mtracepc;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import eu.fenterex.mtracepc.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SCPParser {
    /**
     * Used for the app files directory in createSection6 and for the database lookups in
     * createSection1.
     */
    private Context mCtx;

    SCPParser(Context ctx) {
        mCtx = ctx;
    }

    /**
     * Returns without writing anything when createSection6 finds no data file; section 1's
     * database reads happen only after that check.
     */
    public void createSCP(ContentResolver cr, long patid, long exid) {

        byte b3[] = createSection3();
        byte b6[] = createSection6(patid, exid);
        if (b6 == null) return;
        byte b1[] = createSection1(patid, exid);
        byte b0[] = createSection0();

        System.out.println("--debug SCP sekcje len: 0:" + b0.length + " 1:" + b1.length + " 3:" + b3.length + " 6:" + b6.length);

        // Running 1-based file offset. It starts at 7 because sections begin after the 6-byte file
        // header; after each present section it advances by that section's length.
        int fa = 7;
        // Fills 12 pointer entries of 10 bytes from offset 16, ending exactly at 136 = section 0's
        // size. Each entry holds a 2-byte section id, the 4-byte length copied from the section's
        // own header, and a 4-byte little-endian offset.
        for (int s = 0, z = 16; s < 12; s++, z += 10) {
            b0[z] = (byte) (s & 0xFF);
            b0[z + 1] = 0;

            // Section 0's offset is always written as 7; fa is only advanced here, by the 136 read
            // back from b0's header.
            if (s == 0) {
                b0[z + 2] = b0[4];
                b0[z + 3] = b0[5];
                b0[z + 4] = b0[6];
                b0[z + 5] = b0[7];
                b0[z + 6] = 7;
                b0[z + 7] = 0;
                b0[z + 8] = 0;
                b0[z + 9] = 0;
                fa += toInt(b0[4], b0[5], b0[6], b0[7]);

            } else if (s == 1) {
                b0[z + 2] = b1[4];
                b0[z + 3] = b1[5];
                b0[z + 4] = b1[6];
                b0[z + 5] = b1[7];
                b0[z + 6] = (byte) (fa & 0xFF);
                b0[z + 7] = (byte) ((fa >> 8) & 0xFF);
                b0[z + 8] = (byte) ((fa >> 16) & 0xFF);
                b0[z + 9] = (byte) ((fa >> 24) & 0xFF);
                fa += toInt(b1[4], b1[5], b1[6], b1[7]);
            } else if (s == 3) {
                b0[z + 2] = b3[4];
                b0[z + 3] = b3[5];
                b0[z + 4] = b3[6];
                b0[z + 5] = b3[7];
                b0[z + 6] = (byte) (fa & 0xFF);
                b0[z + 7] = (byte) ((fa >> 8) & 0xFF);
                b0[z + 8] = (byte) ((fa >> 16) & 0xFF);
                b0[z + 9] = (byte) ((fa >> 24) & 0xFF);
                fa += toInt(b3[4], b3[5], b3[6], b3[7]);
            } else if (s == 6) {
                b0[z + 2] = b6[4];
                b0[z + 3] = b6[5];
                b0[z + 4] = b6[6];
                b0[z + 5] = b6[7];
                b0[z + 6] = (byte) (fa & 0xFF);
                b0[z + 7] = (byte) ((fa >> 8) & 0xFF);
                b0[z + 8] = (byte) ((fa >> 16) & 0xFF);
                b0[z + 9] = (byte) ((fa >> 24) & 0xFF);
                fa += toInt(b6[4], b6[5], b6[6], b6[7]);
            } else {
                b0[z + 2] = 0;
                b0[z + 3] = 0;
                b0[z + 4] = 0;
                b0[z + 5] = 0;
                b0[z + 6] = 0;
                b0[z + 7] = 0;
                b0[z + 8] = 0;
                b0[z + 9] = 0;
            }
        }

        // Section 0's CRC can only be computed now, because createSection0 leaves the pointer
        // table empty.
        short crc = CRCCITT(b0);
        b0[1] = (byte) ((crc >> 8) & 0xFF);
        b0[0] = (byte) (crc & 0xFF);

        // After the loop, fa = 7 + 136 + L1 + 90 + 80038, where L1 is section 1's length.
        // Subtracting 1 gives 6 + 136 + L1 + 90 + 80038, the total file size. For example, L1 = 60
        // gives 80330.
        fa -= 1;
        System.out.println("--debug filesize: " + fa);
        byte scp_file[] = new byte[fa];
        // The file header is 2 CRC bytes, then the total size as a 4-byte little-endian value.
        scp_file[0] = 0;
        scp_file[1] = 0;
        scp_file[2] = (byte) (fa & 0xFF);
        scp_file[3] = (byte) ((fa >> 8) & 0xFF);
        scp_file[4] = (byte) ((fa >> 16) & 0xFF);
        scp_file[5] = (byte) ((fa >> 24) & 0xFF);

        // Copies the sections in the order 0, 1, 3, 6, the same order in which fa assigned their
        // offsets.
        int z = 6;
        for (int j = 0; j < b0.length; j++, z++) scp_file[z] = b0[j];
        for (int j = 0; j < b1.length; j++, z++) scp_file[z] = b1[j];
        for (int j = 0; j < b3.length; j++, z++) scp_file[z] = b3[j];
        for (int j = 0; j < b6.length; j++, z++) scp_file[z] = b6[j];

        // The file CRC covers everything after its own 2 bytes, including the already-CRCed
        // sections.
        crc = CRCCITT(scp_file);
        scp_file[1] = (byte) ((crc >> 8) & 0xFF);
        scp_file[0] = (byte) (crc & 0xFF);

        // Only the second member of the returned pair is used as the destination stream.
        OutputStream os = FileUtils.getUriOutputStreamPair(cr, "EKG", "scp").second;
        try {
            System.out.println("--debug2 inBuf " + fa);
            os.write(scp_file);
        } catch (IOException e1) {
            System.out.println("--debug E read error");
            e1.printStackTrace();
        }
        // Flush and close run even when write failed, since the write error is only printed.
        try {
            os.flush();
            os.close();
        } catch (IOException e1) {
            System.out.println("--debug P cant close file");
            e1.printStackTrace();
        }
    }

    /**
     * Computes a 16-bit CRC over data[2..]. It uses polynomial 0x1021 and start value 0xFFFF,
     * feeds bits most significant first, and applies no final XOR. Callers store the result low
     * byte first at index 0, high byte at index 1.
     */
    private short CRCCITT(byte data[]) {
        int pr = 0x1021;
        int div = 0xFFFF;
        // The input needs at least 2 bytes; a shorter array makes this size negative and the
        // allocation throws.
        byte data_sectiov[] = new byte[data.length - 2];

        for (int i = 2; i < data.length; i++) {
            data_sectiov[i - 2] = data[i];
        }

        for (int i = 0; i < data_sectiov.length; i++) {
            byte b = data_sectiov[i];
            for (int j = 0; j < 8; j++) {
                // div is an int, so bits above 15 pile up after shifting. Only bit 15 is tested,
                // and the final mask drops the rest, so they never affect the result.
                boolean bit = ((b >> (7 - j) & 1) == 1);
                boolean c15 = ((div >> 15 & 1) == 1);
                div <<= 1;
                if (c15 ^ bit) div ^= pr;
            }
        }
        return (short) (div & 0xFFFF);
    }


    /**
     * Builds a fixed 90-byte section: the 16-byte header, 2 bytes, then 8 lead entries of 9 bytes
     * each (18 + 72 = 90).
     */
    byte[] createSection3() {
        byte section3[] = new byte[90];
        //header
        section3[0] = 0;                                          //indeks
        section3[1] = 0;
        section3[2] = 0x03;                                       //typ sekcji 3
        section3[3] = 0;                                          //wersja
        section3[4] = (byte) 90;       //dlugosc danych *
        section3[5] = 0;
        section3[6] = 0;
        section3[7] = 0;
        section3[8] = (byte) 13;                                  //sekcja wskaznikow 1 *
        section3[9] = (byte) 13;                                  //sekcja wskaznikow 2 *
        for (int j = 10; j < (10 + 6); j++) {
            section3[j] = 0;
        }

        //section 3 leads data
        section3[(16)] = 8;
        section3[(17)] = 4;
        // Byte 16 holds 8, the number of entries written here. Each entry stores a 4-byte
        // little-endian 1, then 0x1388 = 5000 (the number of samples per lead in section 6), then
        // a 1-byte lead id.
        for (int i = 0, j = (18); i < 72; i = i + 9, j = j + 9) {
            section3[j] = (byte) 0x01;                              //leads reference *
            section3[j + 1] = (byte) 0x00;
            section3[j + 2] = (byte) 0;

            section3[j + 3] = (byte) 0;
            section3[j + 4] = (byte) 0x88;                        //lead width *
            section3[j + 5] = 0x13;                                 //5000 *

            section3[j + 6] = 0;
            section3[j + 7] = 0;
            // Gives ids 1..8: i runs 0, 9, …, 63, so i / 9 + 1 runs 1..8.
            section3[j + 8] = (byte) ((i / 9) + 1);
        }
        // CRC is computed last, after every byte it covers is set.
        short crc = CRCCITT(section3);

        section3[1] = (byte) ((crc >> 8) & 0xFF);
        section3[0] = (byte) (crc & 0xFF);
        return section3;
    }

    /**
     * Reads <patid>_<exid>.dat from the app files directory, or returns null when it is missing.
     * The file needs at least 5000 * 16 = 80000 bytes; a shorter one makes the sample loop index
     * past inBuf. read() is called once and its return count is not checked.
     */
    byte[] createSection6(long patid, long exid) {
        String filePath = mCtx.getFilesDir().getAbsolutePath();
        File exDirectory = new File(filePath);
        File f = new File(exDirectory, patid + "_" + exid + ".dat");

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(f);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return null;
        }

        // Sized from the file length. The loop below always reads 5000 records of 16 bytes, each
        // as eight little-endian signed shorts.
        byte[] inBuf = new byte[(int) f.length()];
        try {
            inputStream.read(inBuf);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Twelve columns per sample. Columns 0, 1 and 6..11 come straight from the file; columns
        // 2..5 are derived from columns 0 and 1.
        short ecg_leads[][] = new short[5000][12];
        int x = 0;
        for (int i = 0; i < 5000; i++) {
            ecg_leads[i][0] = toShort(inBuf[x], inBuf[x + 1]);
            ecg_leads[i][1] = toShort(inBuf[x + 2], inBuf[x + 3]);
            // Integer division truncates toward zero and the short casts wrap. With column 0 = 100
            // and column 1 = 300, columns 2..5 become 200, -200, -50 and 250.
            ecg_leads[i][2] = (short) (ecg_leads[i][1] - ecg_leads[i][0]);
            ecg_leads[i][3] = (short) ((ecg_leads[i][1] + ecg_leads[i][0]) / -2);
            ecg_leads[i][4] = (short) (ecg_leads[i][0] - (ecg_leads[i][1] / 2));
            ecg_leads[i][5] = (short) (ecg_leads[i][1] - (ecg_leads[i][0] / 2));
            ecg_leads[i][6] = toShort(inBuf[x + 4], inBuf[x + 5]);
            ecg_leads[i][7] = toShort(inBuf[x + 6], inBuf[x + 7]);
            ecg_leads[i][8] = toShort(inBuf[x + 8], inBuf[x + 9]);
            ecg_leads[i][9] = toShort(inBuf[x + 10], inBuf[x + 11]);
            ecg_leads[i][10] = toShort(inBuf[x + 12], inBuf[x + 13]);
            ecg_leads[i][11] = toShort(inBuf[x + 14], inBuf[x + 15]);
            x += 16;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 38 header bytes plus 8 written leads × 5000 samples × 2 bytes = 80038, the same figure
        // stored in bytes 4..6.
        byte section6[] = new byte[80038];
        //header
        section6[0] = 0;                                          //indeks
        section6[1] = 0;
        section6[2] = 0x06;                                       //typ sekcji 6
        section6[3] = 0;                                          //wersja
        section6[4] = (byte) 0xA6;       //dlugosc danych * 0x138A6   80038
        section6[5] = 0x38;
        section6[6] = 0x01;
        section6[7] = 0;
        section6[8] = (byte) 13;                                  //sekcja wskaznikow 1
        section6[9] = (byte) 13;                                  //sekcja wskaznikow 2
        for (int j = 10; j < (10 + 6); j++) {
            section6[j] = 0;
        }
        //zakladam ze bedzie zapisane wszystko w rekord1 i ze mamy 12 odprowadzen
        section6[(16)] = (byte) 0xF4;
        section6[(17)] = 0x01;
        section6[(18)] = (byte) 0xD0;
        section6[(19)] = 0x07;
        section6[(20)] = 0;
        section6[(21)] = 0;
        // Writes eight little-endian 0x2710 = 10000 values, one per written lead. Each lead is
        // 5000 samples × 2 bytes.
        for (int i = 0, j = (22); i < 16; i = i + 2, j = j + 2) {
            section6[j] = 0x10;
            section6[j + 1] = 0x27;
        }

        // Columns 2..5 are skipped, so only 8 leads (0, 1, 6..11) are stored, matching section 3's
        // 8 entries. y persists across k, so the leads lie back to back from offset 38, with lead
        // 0 at 38..10037.
        for (int k = 0, y = 38; k < 12; k++) {
            //for odprowadzen
            if (k >= 2 && k <= 5)
                continue;
            for (int i = 0; i < 5000; i++, y += 2) {
                section6[y] = (byte) (ecg_leads[i][k] & 0xFF);
                section6[y + 1] = (byte) ((ecg_leads[i][k] >> 8) & 0xFF);
            }

        }
        // CRC goes last, covering the header and every sample.
        short crc = CRCCITT(section6);
        section6[1] = (byte) ((crc >> 8) & 0xFF);
        section6[0] = (byte) (crc & 0xFF);

        return section6;
    }


    /**
     * Builds a variable-length section of tagged fields from the patient and examination rows. Its
     * length is counted before allocation, so the count must match exactly what is written below.
     */
    byte[] createSection1(long patid, long exid) {
        // One optional field: a present flag, a 1-byte tag and a data array. Only fields with the
        // flag set are written or counted.
        class pole {
            public boolean jest;                //czy istnieje
            public byte wyroznik;            //typ
            public byte var[];            //dane
            public short dlugosc;            //dlugosc danych

            //zwraca 3 bajty typ+dlugosc + dane
            public byte[] gotowe() {
                // Output layout is the tag, the data length as 2 little-endian bytes, then the
                // data. Data of 9 bytes gives 12 bytes.
                byte pole[] = new byte[(var.length + 3)];
                pole[0] = wyroznik;
                pole[1] = (byte) (var.length & 0xFF);
                pole[2] = (byte) ((var.length >> 8) & 0xFF);
                for (int x = 0; x < var.length; x++) {
                    pole[x + 3] = var[x];
                }
                return pole;
            }
        }
        ;

        // Only slots 0..10 are filled below; slots 11..19 stay absent.
        pole pola[] = new pole[20];
        for (int i = 0; i < 20; i++) //bo mamy 20 pol
        {
            pola[i] = new pole();
            pola[i].jest = false;
        }
        // Both cursors are read by column index and closed at the end of the field setup.
        Cursor cursor = GlobalState.INSTANCE.getDB(mCtx).fetchPatient(patid);
        System.out.println("--debug cursor instance opened GlobalState.INSTANCE.getDB(mCtx).fetchPatient(patid): " + cursor);
        Cursor curexamination = GlobalState.INSTANCE.getDB(mCtx).fetchExamination(exid);
        System.out.println("--debug cursor instance opened GlobalState.INSTANCE.getDB(mCtx).fetchExamination(exid): " + curexamination);

        // The birth date in column 15 must be dot-separated day.month.year before it is split and
        // parsed for the age field.
        boolean dataok = validateDate(cursor.getString(15));

        pola[0].wyroznik = 0;
        // Text fields copy each char truncated to its low byte, followed by a terminating 0. A
        // 3-character value gives 4 data bytes.
        if (cursor.getString(2).length() == 0) {
            pola[0].jest = false;
        } else {
            pola[0].jest = true;
            pola[0].var = new byte[(cursor.getString(2).length() + 1)];    //+1 dla \0
            for (int i = 0; i < (cursor.getString(2).length()); i++) {
                pola[0].var[i] = (byte) (cursor.getString(2).charAt(i));
            }
            pola[0].var[cursor.getString(2).length()] = 0;
        }//nazwisko

        pola[1].wyroznik = 1;
        if (cursor.getString(1).length() == 0) {
            pola[1].jest = false;
        } else {
            pola[1].jest = true;
            pola[1].var = new byte[(cursor.getString(1).length() + 1)];    //+1 dla \0
            for (int i = 0; i < (cursor.getString(1).length()); i++) {
                pola[1].var[i] = (byte) (cursor.getString(1).charAt(i));
            }
            pola[1].var[cursor.getString(1).length()] = 0;
        } //imię

        // Unlike fields 0 and 1, this one is always present. An empty column 3 yields a single 0
        // byte.
        pola[2].wyroznik = 2;
        pola[2].jest = true;
        pola[2].var = new byte[(cursor.getString(3).length() + 1)];    //+1 dla \0
        for (int i = 0; i < (cursor.getString(3).length()); i++) {
            pola[2].var[i] = (byte) (cursor.getString(3).charAt(i));
        }
        pola[2].var[cursor.getString(3).length()] = 0;

        // Age is left out when the birth date fails validation or when getAge returns a negative
        // value.
        pola[3].wyroznik = 4;
        String age = "";
        if (dataok) {
            String[] birthdata = (cursor.getString(15)).split("\\.");
            if (getAge(Integer.parseInt(birthdata[2]), Integer.parseInt(birthdata[1]), Integer.parseInt(birthdata[0])) >= 0)
                age += getAge(Integer.parseInt(birthdata[2]), Integer.parseInt(birthdata[1]), Integer.parseInt(birthdata[0]));
        }
        if (age.length() == 0) {
            pola[3].jest = false;
        } else {
            pola[3].jest = true;
            // Stored as a 2-byte little-endian age followed by a 0 byte; an age of 43 gives 43, 0,
            // 0.
            pola[3].var = new byte[3];
            int tempage = Integer.valueOf(age);
            pola[3].var[0] = (byte) (tempage & 0xFF);
            pola[3].var[1] = (byte) ((tempage >> 8) & 0xFF);
            pola[3].var[2] = (byte) (0);
        } //age

        // Fields 4..7 are all left absent; field 7 gets a tag and data but is still not written.
        pola[4].jest = false;
        pola[5].jest = false;
        pola[6].jest = false;
        pola[7].jest = false;
        pola[7].wyroznik = 8;
        pola[7].var = new byte[1];
        pola[7].var[0] = 0;//gender x=0 m x=1 f x=2 nd

        //opis
        pola[8].wyroznik = 14;
        // Fixed 50-byte payload written as given.
        pola[8].jest = true;
        pola[8].var = new byte[50];
        pola[8].var[0] = 0;//opis + 0 na koniec
        pola[8].var[1] = 0;
        pola[8].var[2] = 0;
        pola[8].var[3] = 0;
        pola[8].var[4] = 0;
        pola[8].var[5] = 0;
        pola[8].var[6] = 0;
        pola[8].var[7] = (byte) 0xff;
        pola[8].var[8] = (byte) 0x4d;
        pola[8].var[9] = (byte) 0x54;
        pola[8].var[10] = (byte) 0x52;
        pola[8].var[11] = (byte) 0x41;
        pola[8].var[12] = (byte) 0x43;
        pola[8].var[13] = (byte) 0x0;
        pola[8].var[14] = (byte) 0xD;
        pola[8].var[15] = (byte) 0xa0;
        pola[8].var[16] = (byte) 0xff;
        pola[8].var[17] = (byte) 0xf0;
        pola[8].var[18] = (byte) 0x0;
        pola[8].var[19] = (byte) 0x0;
        pola[8].var[20] = (byte) 0x0;
        pola[8].var[21] = (byte) 0x0;
        pola[8].var[22] = (byte) 0x0;
        pola[8].var[23] = (byte) 0x0;
        pola[8].var[24] = (byte) 0x0;
        pola[8].var[25] = (byte) 0x0;
        pola[8].var[26] = (byte) 0x0;
        pola[8].var[27] = (byte) 0x0;
        pola[8].var[28] = (byte) 0x0;
        pola[8].var[29] = (byte) 0x0;
        pola[8].var[30] = (byte) 0x0;
        pola[8].var[31] = (byte) 0x0;
        pola[8].var[32] = (byte) 0x0;
        pola[8].var[33] = (byte) 0x0;
        pola[8].var[34] = (byte) 0x0;
        pola[8].var[35] = (byte) 0x05;//mozna roznice miedzy poziomami dac tu
        pola[8].var[36] = (byte) 0x31;//i tu
        pola[8].var[37] = (byte) 0x30;
        pola[8].var[38] = (byte) 0x0;
        pola[8].var[39] = (byte) 0x0;
        pola[8].var[40] = (byte) 0x0;
        pola[8].var[41] = (byte) 0x0;
        pola[8].var[42] = (byte) 0x4d;
        pola[8].var[43] = (byte) 0x2d;
        pola[8].var[44] = (byte) 0x54;
        pola[8].var[45] = (byte) 0x52;
        pola[8].var[46] = (byte) 0x41;
        pola[8].var[47] = (byte) 0x43;
        pola[8].var[48] = (byte) 0x45;
        pola[8].var[49] = (byte) 0x0;


        pola[9].wyroznik = 25;
        pola[9].jest = true;
        pola[9].var = new byte[4];
        // Expects a date of the form dd?mm?yyyy: day at positions 0..1, month at 3..4, year from 6
        // on. The separators are not checked.
        String datee = curexamination.getString(2);
        System.out.println("--debug66 " + datee + "    " + datee.substring(6));
        byte dd = (byte) Integer.valueOf(datee.substring(0, 2)).intValue();
        pola[9].var[3] = dd;
        byte mm = (byte) Integer.valueOf(datee.substring(3, 5)).intValue();
        pola[9].var[2] = mm;
        int yy = Integer.valueOf(datee.substring(6)).intValue();
        // Layout is year as 2 little-endian bytes, then month, then day. For example, 05.11.2023
        // gives 0xE7, 0x07, 11, 5.
        pola[9].var[0] = (byte) (yy & 0xFF);
        pola[9].var[1] = (byte) ((yy >> 8) & 0xFF);

        pola[10].wyroznik = 26;
        pola[10].jest = true;
        pola[10].var = new byte[3];
        // Expects hh?mm?ss, stored as three single bytes in that order.
        String timee = curexamination.getString(3);
        byte hh = (byte) Integer.valueOf(timee.substring(0, 2)).intValue();
        pola[10].var[0] = hh;
        byte min = (byte) Integer.valueOf(timee.substring(3, 5)).intValue();
        pola[10].var[1] = min;
        byte sec = (byte) Integer.valueOf(timee.substring(6)).intValue();
        pola[10].var[2] = sec;
        cursor.close();
        curexamination.close();

        // Counts 3 bytes of tag and length for each present field, plus its data. This matches
        // what gotowe produces.
        int dlugosc2 = 0;
        for (int i = 0; i < 20; i++)
            if (pola[i].jest)
                dlugosc2 += 3;//typ i dlugosc
        for (int i = 0; i < 20; i++)
            if (pola[i].jest)
                dlugosc2 += pola[i].var.length;//dane
        // The 20 extra bytes are the 16-byte header, the 3-byte closing field and one trailing 0
        // byte.
        dlugosc2 += 20; //naglowek i pole koncowe

        byte section1[] = new byte[dlugosc2];
        //header
        section1[0] = 0;                                        //indeks
        section1[1] = 0;
        section1[2] = 0x01;                                     //typ sekcji 1
        section1[3] = 0;                                        //wersja
        // Section length equals the array length, so createSCP's offset arithmetic can rely on
        // bytes 4..7.
        section1[4] = (byte) dlugosc2 ;    //dlugosc danych *
        section1[5] = (byte) ((dlugosc2 >> 8) & 0xFF);
        section1[6] = (byte) ((dlugosc2 >> 16) & 0xFF);
        section1[7] = (byte) ((dlugosc2 >> 24) & 0xFF);
        section1[8] = (byte) 13;                                //sekcja wskaznikow 1 *
        section1[9] = (byte) 13;                                //sekcja wskaznikow 2 *
        for (int j = 10; j < (10 + 6); j++) {
            section1[j] = 0;
        }
        // Counts bytes written after the 16-byte header; it ends at the total size of all present
        // fields.
        int licznik = 0;
        for (int i = 0; i < 20; i++)//leci po polach
        {
            if (pola[i].jest)// jesli istnieje
            {
                byte pp[] = pola[i].gotowe();//to robi 3 bajty typ+dlugosc + data
                for (int x = 0; x < pp.length; x++) //i wkłada do section1
                {
                    section1[licznik + 16] = pp[x];
                    licznik++;
                }
            }
        }
        //zerowe pole na koncu
        section1[licznik + 16] = (byte) 0xff;
        section1[licznik + 17] = 0;
        section1[licznik + 18] = 0;
        // The closing field is tag 0xFF with zero length. licznik is then moved to the last index,
        // dlugosc2 - 1, which gets the trailing 0.
        licznik += 19;
        section1[licznik] = 0;

        // CRC is taken after the closing bytes are in place.
        short crc = CRCCITT(section1);
        section1[1] = (byte) ((crc >> 8) & 0xFF);
        section1[0] = (byte) (crc & 0xFF);
        return section1;
    }

    /**
     * Builds section 0 with the "SCPECG" tag in the header and 120 zero bytes for the pointer
     * table. createSCP fills that table and computes this section's CRC, so the bytes returned
     * here have no CRC yet.
     */
    byte[] createSection0() {
        int s0_size = 136;

        byte section0[] = new byte[s0_size];

        //header
        section0[0] = 0;                                          //indeks
        section0[1] = 0;
        section0[2] = 0x00;                                       //typ sekcji 0
        section0[3] = 0;                                          //wersja
        // 136 fits in one byte, and the cast gives 0x88, so the upper length bytes stay 0.
        section0[4] = (byte) s0_size;    //dlugosc danych * zawsze 136
        section0[5] = 0;
        section0[6] = 0;
        section0[7] = 0;
        section0[8] = (byte) 13;                                  //sekcja wskaznikow 1 *
        section0[9] = (byte) 13;                                  //sekcja wskaznikow 2 *
        char naglowek[] = {'S', 'C', 'P', 'E', 'C', 'G'};
        for (int j = 10, x = 0; j < (10 + 6); j++, x++) {
            section0[j] = (byte) naglowek[x];
        }

        return section0;
    }

    /**
     * Returns whole years between the given date (month 1..12) and today; the result is negative
     * for future dates.
     */
    private int getAge(int year, int month, int day) {
        GregorianCalendar cal = new GregorianCalendar();
        int y, m, d, a;

        y = cal.get(Calendar.YEAR);
        m = cal.get(Calendar.MONTH);
        d = cal.get(Calendar.DAY_OF_MONTH);
        // month is 1-based, Calendar months are 0-based
        cal.set(year, month - 1, day);
        // Subtracts one year if today falls before the birthday. Born 15.06.1980 and asked on
        // 10.03.2024: 2024 - 1980 = 44, and March comes before June, so the result is 43.
        a = y - cal.get(Calendar.YEAR);
        if ((m < cal.get(Calendar.MONTH))
                || ((m == cal.get(Calendar.MONTH)) && (d < cal.get(Calendar.DAY_OF_MONTH)))) {
            --a;
        }
        return a;
    }

    /**
     * Accepts exactly three dot-separated integers with day 1..31, month 1..12 and year > 0. Days
     * per month are not checked: 31.02.2000 passes, and the lenient calendar in getAge rolls it
     * forward.
     */
    private boolean validateDate(String date) {
        String[] s = date.split("\\.");
        if (s.length != 3) return false;

        try {
            // Any part that is not an integer throws NumberFormatException, which is reported as
            // an invalid date.
            int day = Integer.parseInt(s[0]);
            int mon = Integer.parseInt(s[1]);
            int year = Integer.parseInt(s[2]);

            if (day > 0 && day <= 31
                    && mon > 0 && mon <= 12 && year > 0) return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
        return false;
    }

    /**
     * Assembles four bytes little-endian into an int; 0x88, 0, 0, 0 gives 136.
     */
    private int toInt(byte b0, byte b1, byte b2, byte b3) {
        return ((b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | (b0 & 0xFF);
    }

    /**
     * Assembles two bytes little-endian into a signed short: 0x10, 0x27 gives 10000, and 0xFF,
     * 0xFF gives -1.
     */
    private short toShort(byte b0, byte b1) {
        return (short) (((b1 & 0xFF) << 8) | (b0 & 0xFF));
    }

}
