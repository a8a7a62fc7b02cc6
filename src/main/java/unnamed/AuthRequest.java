package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class AuthRequest extends Connection2
{

    private byte messageType;
    private String appName;
    private String appKey;
    private String carrierCode;
    private String osVersion;
    private String deviceSerial;
    private String deviceModel;
    private String locale;

    public AuthRequest(String s, String s1, String s2, String s3, String s4, String s5, String s6)
    {
        messageType = 19;
        appName = s;
        appKey = s1;
        carrierCode = s2;
        osVersion = s3;
        deviceSerial = s4;
        deviceModel = s5;
        locale = s6;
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
        dataoutputstream.writeInt(7);
        dataoutputstream.writeInt(1);
        dataoutputstream.writeUTF(deviceSerial);
        dataoutputstream.writeInt(2);
        dataoutputstream.writeUTF(deviceModel);
        dataoutputstream.writeInt(3);
        dataoutputstream.writeUTF(carrierCode);
        dataoutputstream.writeInt(4);
        dataoutputstream.writeUTF(osVersion);
        dataoutputstream.writeInt(5);
        dataoutputstream.writeUTF(appName);
        dataoutputstream.writeInt(6);
        dataoutputstream.writeUTF(appKey);
        dataoutputstream.writeInt(7);
        dataoutputstream.writeUTF(locale);
    }
}
