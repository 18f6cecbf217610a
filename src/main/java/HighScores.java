import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Public interface for reading/writing High Scores.
*/
public final class HighScores {

    protected static boolean initialized = false;
    private static RecordStore store = null;

    private HighScores() {
    }

    /**
     *  Opens the high scores store, filling it with default records if it is empty.
     * @throws javax.microedition.rms.RecordStoreException
     */
    private static final void openStore()
            throws RecordStoreException, IOException {

        if (store == null) {
            // Passing true creates the store on first use.
            store = RecordStore.openRecordStore("hs.db", true);
        }

        // An empty store is seeded with three score/name pairs, so record ids 1 to 6 exist: level
        // n keeps its score at 2n-1 and its name at 2n.
        if (store.getNumRecords() == 0) {
            // define default best scores
            byte[] defaultScore, defaultName;

            defaultScore = encodeInt(100);

            // encode default best name
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            ds.writeUTF("Master");
            defaultName = bs.toByteArray();

            // add default records to best scores store
            int j;
            // Score is added before name because record ids are assigned in insertion order;
            // swapping these would break the 2n-1/2n layout.
            for (j = 0; j < 3; ++j) {
                store.addRecord(defaultScore, 0, defaultScore.length);
                store.addRecord(defaultName, 0, defaultName.length);
            }
        }
    }

    /**
     *  Close high scores store.
     * @throws javax.microedition.rms.RecordStoreException
     */
    private static final void closeStore()
            throws RecordStoreException {

        if (store != null) {
            store.closeRecordStore();
            store = null;
        }
    }

    /**
     * Encodes an integer into a byte array.
     *
     * @param score
     * @return
     * @throws java.io.IOException
     */
    private static final byte[] encodeInt(int score)
            throws IOException {

        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bs);
        ds.writeInt(score);
        return bs.toByteArray();
    }

    /**
     * Decodes an integer from a byte array.
     *
     * @param data
     * @return
     * @throws java.io.IOException
     */
    private static final int decodeInt(byte[] data)
            throws IOException {

        ByteArrayInputStream bs = new ByteArrayInputStream(data);
        DataInputStream ds = new DataInputStream(bs);
        return ds.readInt();
    }

    /**
     * Retrieves the best score for the specified difficulty level.
     * If no score can be retrieved a default value is used.
     *
     * @param level
     */
    public static final int getBestScore(int level) {
        if (level < 1 || level > 3) {
            throw new IllegalArgumentException("Level of difficulty out of range: " + level);
        }

        // Returned when the store cannot be read, matching the seeded default of 100.
        int score = 100;

        try {
            openStore();
            // The score for a level sits at record 2*level-1; for level 3 that is record 5.
            byte[] data = store.getRecord(level * 2 - 1);
            score = decodeInt(data);
            // Any exception is silently swallowed, and the default score is returned instead.
            closeStore();

        } catch (Exception e) {
        }

        return score;
    }

    /**
         * Stores a new high score for a certain difficulty level.
         *
     * @param level
     * @param score
     */
    public static final void setBestScore(int level, int score) {
        if (level < 1 || level > 3) {
            throw new IllegalArgumentException("Level of difficulty out of range: " + level);
        }

        try {
            openStore();


            byte[] data = encodeInt(score);
            // The score is written as a 4-byte big-endian int, the same form decodeInt reads back.
            store.setRecord(level * 2 - 1, data, 0, data.length);
            closeStore();

        } catch (Exception e) {
        }
    }

    /**
     * Retrieves the top player for the specified difficulty level.
     *   If no name can be retrieved a default value is used.
     *
     * @param level
     */
    public static final String getBestName(int level) {
        if (level < 1 || level > 3) {
            throw new IllegalArgumentException("Level of difficulty out of range: " + level);
        }

        String name = "Master";

        try {
            openStore();
            // The name for a level sits at record 2*level; for level 3 that is record 6.
            byte[] data = store.getRecord(level * 2);
            ByteArrayInputStream bs = new ByteArrayInputStream(data);
            DataInputStream ds = new DataInputStream(bs);
            // The name is stored in modified UTF-8 with a 2-byte length prefix, as written by
            // setBestName.
            name = ds.readUTF();
            closeStore();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * Stores a new top player for a certain difficulty level.
     *
     * @param level
     * @param name
     */
    public static final void setBestName(int level, String name) {
        if (level < 1 || level > 3) {
            throw new IllegalArgumentException("Level of difficulty out of range: " + level);
        }

        try {
            openStore();
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            ds.writeUTF(name);
            byte[] data = bs.toByteArray();
            store.setRecord(level * 2, data, 0, data.length);
            closeStore();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calculates a code for hard mode best score record.
     *
     * @param seed seed for the code algorithm
     * @return code
     */
    public static final StringBuffer makeCode(byte seed) {
        StringBuffer buf = new StringBuffer();

        short[] data;
        byte[] bytes;
        int bytesLen, i;

        bytes = getBestName(3).toLowerCase().getBytes();
        bytesLen = bytes.length;
        data = new short[bytesLen + seed];
        for (i = 0; i < bytesLen; ++i) {
            data[i] = (short) bytes[i];
        }

        short score = (short) getBestScore(3);
        // Only the low 16 bits of the score take part: the low byte goes here and the high byte
        // next.
        data[bytesLen] = (byte) (score & 0x00FF);
        data[bytesLen + 1] = (byte) ((score & 0x00FF00) >>> 8);
        data[bytesLen + 2] = seed;

        byte a = (byte) (seed - 3);
        byte b = 0;

        int length = data.length + 3;
        for (i = 3; i < length; ++i) {
            a += data[i - 3];
            b += data[i - 3] * (length - i);
        }

        // b is scaled by 65536 so that it occupies the upper part of the number, with a added
        // below it.
        buf.append(a + 65536 * b);

        i = crc16(data);
        String is = new Integer(i).toString();
        for (i = 0; i < is.length(); ++i) {
            // Each checksum digit is inserted at odd positions 1, 3, 5 and so on; for example,
            // "AB" with digits "12" becomes "A1B2".
            buf.insert(2 * i + 1, is.charAt(i));
        }

        return buf;
    }

    /**
     * Calculates a code for hard mode best score record, given an int seed
     *
     * @param seed seed for the code algorithm
     * @return code
     */
    public static final StringBuffer makeCodeFromInt(int seed) {
        StringBuffer buf = new StringBuffer();

        short[] data;
        byte[] bytes;
        int bytesLen, i;

        bytes = getBestName(3).toLowerCase().getBytes();
        bytesLen = bytes.length;
        data = new short[bytesLen + seed];
        for (i = 0; i < bytesLen; ++i) {
            data[i] = (short) bytes[i];
        }

        int score = getBestScore(3);
        data[bytesLen] = (short) (score & 0x00FF);
        data[bytesLen + 1] = (short) ((score & 0x00FF00) >>> 8);
        data[bytesLen + 2] = (short) seed;

        int a = seed - 3;
        int b = 0;

        int length = data.length + 3;
        for (i = 3; i < length; ++i) {
            a += data[i - 3];
            b += data[i - 3] * (length - i);
        }

        // Moves b into the high 16 bits before adding a, the same combination that makeCode builds
        // with multiplication.
        b <<= 16;
        b += a;
        buf.append(b);

        i = crc16(data);
        String is = new Integer(i).toString();
        for (i = 0; i < is.length(); ++i) {
            buf.insert(2 * i + 1, is.charAt(i));
        }

        return buf;
    }

    /**
     * Computes a CRC-16 checksum (reflected polynomial 0xA001) of the given data.
     */
    private static final int crc16(short[] data) {
        // Starts from 0xFFFF; 40961 is 0xA001, and because only right shifts follow, the result
        // stays within 0 to 65535.
        int crc = 65535;

        short[] values = data;
        for (int index = 0; index < values.length; ++index) {
            short b = values[index];
            crc ^= b;

            for (int i = 0; i < 8; ++i) {
                if ((crc & 1) == 1) {
                    crc >>>= 1;
                    crc ^= 40961;
                } else {
                    crc >>>= 1;
                }
            }
        }

        return crc;
    }
}
