/*
 * Carries seven cell identifier strings as a server request. The constructor stores them, getType
 * reports 19 and getProtocolVersion reports 1, and writeFields appends the strings as numbered
 * pairs after the header that NetworkRequest writes.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/** Position by cell (request type 19): the phone's cell ids, each as i32 key and UTF value; the server answers with reply 29. */
public final class AuthRequest extends ServerRequest
{

    private byte messageType;
    private String homeMcc;
    private String homeMnc;
    private String currentMcc;
    private String currentMnc;
    private String areaCode;
    private String cellId;
    private String uniqueCellId;

    /**
     * The arguments reach the wire in a different order than they arrive: s4 goes out as key 1, s5
     * as 2, s2 as 3, s3 as 4, s as 5, s1 as 6 and s6 as 7.
     */
    public AuthRequest(String s, String s1, String s2, String s3, String s4, String s5, String s6)
    {
        messageType = 19;
        homeMcc = s;
        homeMnc = s1;
        currentMcc = s2;
        currentMnc = s3;
        areaCode = s4;
        cellId = s5;
        uniqueCellId = s6;
    }

    @Override
    public final byte getType()
    {
        return messageType;
    }

    public final byte getProtocolVersion()
    {
        return 1;
    }

    public final void writeFields(DataOutputStream dataoutputstream)
            throws IOException
    {
        // Seven key/UTF pairs follow this count, using the same keys 1 to 7 as NetworkRequest's
        // cell block; writeUTF throws NullPointerException on a null field.
        dataoutputstream.writeInt(7);
        dataoutputstream.writeInt(1);
        dataoutputstream.writeUTF(areaCode);
        dataoutputstream.writeInt(2);
        dataoutputstream.writeUTF(cellId);
        dataoutputstream.writeInt(3);
        dataoutputstream.writeUTF(currentMcc);
        dataoutputstream.writeInt(4);
        dataoutputstream.writeUTF(currentMnc);
        dataoutputstream.writeInt(5);
        dataoutputstream.writeUTF(homeMcc);
        dataoutputstream.writeInt(6);
        dataoutputstream.writeUTF(homeMnc);
        dataoutputstream.writeInt(7);
        dataoutputstream.writeUTF(uniqueCellId);
    }
}
