package com.renvitec.doctor.views.maternal.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The header of a recording's data file. The file starts with HEADER_SIZE bytes: the magic "FHRD",
 * then the offset of the first sample as a 32-bit little-endian number, then zeros. From that
 * offset on come the samples, 6 bytes each, two per 500 ms: heart rate, contraction, motion,
 * flags1, flags2 and one spare byte.
 */
public class RecordHeader {
    public static final int HEADER_SIZE = 32;
    private static final byte[] MAGIC = {'F', 'H', 'R', 'D'};

    public long dataOffset;
    private boolean magicFound;
    private long fileLength;

    /**
     * Reads the header of file; a file shorter than a header is read as not valid.
     */
    public void read(File file) throws IOException {
        byte[] head = new byte[HEADER_SIZE];
        int count = 0;
        try (InputStream in = new FileInputStream(file)) {
            for (int n; count < HEADER_SIZE && (n = in.read(head, count, HEADER_SIZE - count)) > 0; ) {
                count += n;
            }
        }
        fileLength = file.length();
        magicFound = count == HEADER_SIZE;
        for (int i = 0; magicFound && i < MAGIC.length; i++) {
            magicFound = head[i] == MAGIC[i];
        }
        dataOffset = (head[4] & 0xFFL) | (head[5] & 0xFFL) << 8 | (head[6] & 0xFFL) << 16 | (head[7] & 0xFFL) << 24;
    }

    /**
     * True when the magic matches and the samples start after the header and inside the file.
     */
    public boolean isValid() {
        return magicFound && dataOffset >= HEADER_SIZE && dataOffset <= fileLength;
    }
}
