/*
 * Reads the bundled resource /customization.bin into the static fields of Flags. The resource is a
 * flat run of records: each is an int key followed by a value whose type and length the key
 * decides. load drives the loop and readSetting reads one value per key. Reading stops when no
 * further key can be read, and each setting present overwrites whatever Flags held before. Keys
 * whose values are read but not stored keep the stream aligned for the records after them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class CustomizationLoader extends ResourceLoader {

    /**
     * Emptied at the start of each load call; no other method in this class touches it.
     */
    private StringBuffer stringBuffer;

    /**
     * Passes null to the ResourceLoader constructor; the settings come from the classpath resource
     * opened in load, not from anything given here.
     */
    public CustomizationLoader() {
        super(null);
        this.stringBuffer = new StringBuffer();
    }

    /**
     * Left empty: load reads its stream directly and does not go through this hook, so a stream
     * passed here is ignored.
     */
    protected final void readData(DataInputStream dataInputStream) {
    }

    /**
     * Returns true once the key loop ends at end of stream. Returns false if opening, reading a
     * key or closing raises any other IOException. Values already applied to Flags stay set when
     * false is returned, since each record is stored as soon as it is read.
     */
    public final boolean load() {
        InputStream inputStream;
        // Clears the buffer so a repeated load does not start with text left from an earlier call.
        if (this.stringBuffer.length() != 0) {
            this.stringBuffer.delete(0, this.stringBuffer.length());
        }
        try {
            // The leading slash makes the path absolute on the classpath rather than relative to
            // the unnamed package.
            inputStream = CustomizationLoader.class
                    .getResourceAsStream("/customization.bin");
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            boolean endOfFile = false;
            // Each pass reads one key and lets readSetting consume its value. readSetting swallows
            // every exception itself, so an end of stream met while reading a value is absorbed
            // there. The loop only stops on the next readInt, which then throws EOFException at
            // once.
            while (!endOfFile) {
                try {
                    readSetting(dataInputStream, dataInputStream.readInt());
                } catch (EOFException e) {
                    // End of stream is the normal terminator; the loop reads no record count or
                    // end marker.
                    endOfFile = true;
                }
            }
            inputStream.close();
            return true;
        } catch (IOException e2) {
            return false;
        }
    }

    /**
     * Reads the value for one key and stores it in the matching Flags field. The key decides the
     * value's type: readBoolean takes one byte, readInt four big-endian bytes, readByte one signed
     * byte, and readUTF a two-byte length followed by modified UTF-8 data. Any exception,
     * including EOFException and the one thrown for an unrecognised key, is caught and dropped
     * here, so no bad record reaches load.
     */
    private static void readSetting(DataInputStream dataInputStream, int key) {
        try {
            switch (key) {
                case 1:
                    Flags.smsFeature = dataInputStream.readBoolean();
                    return;
                case 2:
                    Flags.trafficFeature = dataInputStream.readBoolean();
                    return;
                case 3:
                    Flags.flag3 = dataInputStream.readBoolean();
                    return;
                case 4:
                    Flags.flag4 = dataInputStream.readBoolean();
                    return;
                case 5:
                    Flags.flag5 = dataInputStream.readBoolean();
                    return;
                case 6:
                    Flags.flag6 = dataInputStream.readBoolean();
                    return;
                case 7:
                    Flags.flag7 = dataInputStream.readBoolean();
                    return;
                case 8:
                    Flags.flag8 = dataInputStream.readBoolean();
                    return;
                case 9:
                    Flags.flag9 = dataInputStream.readBoolean();
                    return;
                case 10:
                    Flags.flag10 = dataInputStream.readBoolean();
                    return;
                case 11:
                    Flags.flag11 = dataInputStream.readBoolean();
                    return;
                case 12:
                    Flags.flag12 = dataInputStream.readBoolean();
                    return;
                case 13:
                    Flags.flag13 = dataInputStream.readBoolean();
                    return;
                case 14:
                    Flags.flag14 = dataInputStream.readBoolean();
                    return;
                case 15:
                    Flags.flag15 = dataInputStream.readBoolean();
                    return;
                case 16:
                    Flags.flag16 = dataInputStream.readBoolean();
                    return;
                case 17:
                    Flags.flag17 = dataInputStream.readBoolean();
                    return;
                case 18:
                    Flags.flag18 = dataInputStream.readBoolean();
                    return;
                case 19:
                    Flags.supportFeature = dataInputStream.readBoolean();
                    return;
                case 20:
                    Flags.text1 = dataInputStream.readUTF();
                    return;
                case 21:
                    Flags.text2 = dataInputStream.readUTF();
                    return;
                case 22:
                    Flags.text3 = dataInputStream.readUTF();
                    return;
                case 23:
                    Flags.text4 = dataInputStream.readUTF();
                    return;
                case 24:
                    Flags.value1 = dataInputStream.readInt();
                    return;
                case 25:
                    Flags.byte1 = dataInputStream.readByte();
                    return;
                case 26:
                    Flags.byte2 = dataInputStream.readByte();
                    return;
                case 27:
                    Flags.number1 = dataInputStream.readInt();
                    return;
                case 28:
                    Flags.text5 = dataInputStream.readUTF();
                    return;
                case 29:
                    Flags.text6 = dataInputStream.readUTF();
                    return;
                case 30:
                    Flags.byte3 = dataInputStream.readByte();
                    return;
                case 31:
                    // A count-prefixed list: an int n followed by n strings. A negative n throws
                    // before the assignment, so the old languages array stays. A read failure
                    // after the assignment leaves the new array with null entries from the failing
                    // index onward.
                    int i = dataInputStream.readInt();
                    Flags.languages = new String[i];
                    for (int j = 0; j < i; j++) {
                        Flags.languages[j] = dataInputStream.readUTF();
                    }
                    return;
                case 32:
                    Flags.number2 = dataInputStream.readInt();
                    return;
                case 33:
                    Flags.text7 = dataInputStream.readUTF();
                    return;
                case 34:
                    Flags.text8 = dataInputStream.readUTF();
                    return;
                case 35:
                    Flags.number3 = dataInputStream.readInt();
                    return;
                case 36:
                    Flags.number4 = dataInputStream.readInt();
                    return;
                case 37:
                    // Bits 4 and 2 are not kept together: when both are set the mode collapses to
                    // 1. For example, 6 and 7 both have the two bits and become 1, while 5 has
                    // only bit 4 and stays 5.
                    Flags.mode = dataInputStream.readInt();
                    if ((Flags.mode & 4) != 0 && (Flags.mode & 2) != 0) {
                        Flags.mode = 1;
                        return;
                    }
                    return;
                case 38:
                    Flags.number5 = dataInputStream.readInt();
                    return;
                case 39:
                    Flags.number6 = dataInputStream.readInt();
                    return;
                case 40:
                    Flags.number7 = dataInputStream.readInt();
                    return;
                case 41:
                    Flags.number8 = dataInputStream.readInt();
                    return;
                case 42:
                    Flags.number9 = dataInputStream.readInt();
                    return;
                case 43:
                    Flags.number10 = dataInputStream.readInt();
                    return;
                case 44:
                    Flags.number11 = dataInputStream.readInt();
                    return;
                case 45:
                    Flags.number12 = dataInputStream.readInt();
                    return;
                case 46:
                    Flags.number13 = dataInputStream.readInt();
                    return;
                case 47:
                    Flags.number14 = dataInputStream.readInt();
                    return;
                case 48:
                    Flags.number15 = dataInputStream.readInt();
                    return;
                case 49:
                    Flags.number16 = dataInputStream.readInt();
                    return;
                case 50:
                    Flags.number17 = dataInputStream.readInt();
                    return;
                case 51:
                    Flags.number18 = dataInputStream.readInt();
                    return;
                case 52:
                    Flags.number19 = dataInputStream.readInt();
                    return;
                case 53:
                    Flags.number20 = dataInputStream.readInt();
                    return;
                case 54:
                    Flags.number21 = dataInputStream.readInt();
                    return;
                case 55:
                    Flags.number22 = dataInputStream.readInt();
                    return;
                case 56:
                    Flags.number23 = dataInputStream.readInt();
                    return;
                case 57:
                    Flags.number24 = dataInputStream.readInt();
                    return;
                case 58:
                    Flags.number25 = dataInputStream.readInt();
                    return;
                case 59:
                    Flags.number26 = dataInputStream.readInt();
                    return;
                case 60:
                    Flags.number27 = dataInputStream.readInt();
                    return;
                case 61:
                    Flags.number28 = dataInputStream.readInt();
                    return;
                case 62:
                    Flags.number29 = dataInputStream.readInt();
                    return;
                case 63:
                    Flags.text9 = dataInputStream.readUTF();
                    return;
                case 64:
                    Flags.text10 = dataInputStream.readUTF();
                    return;
                case 65:
                    Flags.flag20 = dataInputStream.readBoolean();
                    return;
                // Keys 66 to 73, 76, 91 and 96 read their value and discard it. The read is still
                // needed so that the next readInt starts at the following key and not inside this
                // value.
                case 66:
                    dataInputStream.readBoolean();
                    return;
                case 67:
                    dataInputStream.readUTF();
                    return;
                case 68:
                    dataInputStream.readUTF();
                    return;
                case 69:
                    dataInputStream.readUTF();
                    return;
                case 70:
                    dataInputStream.readUTF();
                    return;
                case 71:
                    dataInputStream.readUTF();
                    return;
                case 72:
                    dataInputStream.readUTF();
                    return;
                case 73:
                    dataInputStream.readBoolean();
                    return;
                case 76:
                    dataInputStream.readBoolean();
                    return;
                case 78:
                    Flags.flag21 = dataInputStream.readBoolean();
                    return;
                case 79:
                    Flags.number30 = dataInputStream.readInt();
                    return;
                case 80:
                    Flags.flag29 = dataInputStream.readBoolean();
                    return;
                case 81:
                    Flags.flag30 = dataInputStream.readBoolean();
                    return;
                case 82:
                    Flags.flag22 = dataInputStream.readBoolean();
                    return;
                case 83:
                    Flags.flag31 = dataInputStream.readBoolean();
                    return;
                case 84:
                    Flags.flag23 = dataInputStream.readBoolean();
                    return;
                case 85:
                    Flags.flag24 = dataInputStream.readBoolean();
                    return;
                case 86:
                    Flags.flag25 = dataInputStream.readBoolean();
                    return;
                case 87:
                    Flags.flag26 = dataInputStream.readBoolean();
                    return;
                case 88:
                    Flags.flag27 = dataInputStream.readBoolean();
                    return;
                case 89:
                    Flags.flag28 = dataInputStream.readBoolean();
                    return;
                case 91:
                    dataInputStream.readBoolean();
                    return;
                case 96:
                    dataInputStream.readBoolean();
                    return;
                case 74:
                case 90:
                    // Keys 74 and 90 hold a count-prefixed string list, laid out like key 31, that
                    // is skipped entry by entry; a count of zero or less skips nothing.
                    int i2 = dataInputStream.readInt();
                    for (int j2 = 0; j2 < i2; j2++) {
                        dataInputStream.readUTF();
                    }
                    return;
                case 75:
                    // Key 75 has a variable layout. When its first string is empty, that string is
                    // the whole record. Otherwise six more fields follow and are read in this
                    // fixed order and discarded: string, boolean, string, int, string, string.
                    if (dataInputStream.readUTF().length() != 0) {
                        dataInputStream.readUTF();
                        dataInputStream.readBoolean();
                        dataInputStream.readUTF();
                        dataInputStream.readInt();
                        dataInputStream.readUTF();
                        dataInputStream.readUTF();
                        return;
                    }
                    return;
                case 77:
                    // Key 77 is a single int, read and dropped.
                    dataInputStream.readInt();
                    return;
                default:
                    // Unknown keys such as 0, 92 to 95 or anything above 96 land here. The throw
                    // is caught below, so none of the value is consumed, and load reads the next
                    // four bytes as if they were the next key.
                    throw new Exception();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for any path; this loader serves no stream by name.
     */
    public final InputStream openStream(String path) {
        return null;
    }

    /**
     * Returns null for any id as well.
     */
    public final InputStream openStreamById(int id) {
        return null;
    }

}
