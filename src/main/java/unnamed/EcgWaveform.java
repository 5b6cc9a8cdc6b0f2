package unnamed;

import com.prirefen.ecg.scp.enums.LeadId;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public interface EcgWaveform<T>
    {
        T getValue();

        LeadId getLeadId();

        double getFrequency();

        long getStartTime();

        long getLength();

        double getSample(int ind);

        EcgWaveform fromString(String value);

        ScpRecord readRecord(byte[] data) throws ScpReaderException, IOException;

        BeatDataSection readBeatData(byte[] data, SectionIndex[] sections, LeadDefinitionSection leads, HuffmanDecoder decoder) throws ScpReaderException;

        HeaderSection readHeader(byte[] data, SectionIndex[] sections) throws ScpReaderException, UnsupportedEncodingException;

        RhythmDataSection readRhythmData(byte[] data, SectionIndex[] sections, LeadDefinitionSection leads, HuffmanDecoder decoder, QrsLocationSection qrsLocations, BeatDataSection beatData) throws ScpReaderException;

        TextSection readText(byte[] data, SectionIndex[] sections, String encoding) throws ScpReaderException, UnsupportedEncodingException;

        BinaryDataSection readBinaryData(byte[] data, SectionIndex[] sections) throws ScpReaderException, IOException;
    }
