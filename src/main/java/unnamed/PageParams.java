package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The first request of the client (type 8): the login / licence handshake StartupScreen sends.
 * The server answers with reply 11 (or 29).
 */
public final class PageParams extends ServerRequest {
	public byte mode;
	public String name;
	public int[] selection;
	public byte stageMode;
	public long lastSyncTime;
	public String defaultHost;
	public String sessionToken;
	public int screenWidth;
	public int screenHeight;
	public int fontSize;
	public String deviceKey;
	public String languageCode;
	public String languageCodeAlt;
	// device ids (type, value), filled by the host
	public int themeName;
	public byte[] nameKey = new byte[2];
	public String[] nameVariant = new String[2];
	// audio formats (type, value), filled by the host
	public byte fontFamily;
	public byte[] familyKey = new byte[8];
	public String[] fontStyle = new String[8];
	public byte paramCount;
	public short[] paramCodes;
	public String[] paramNames;

	public final byte getType() {
		return 8;
	}

	public final byte getProtocolVersion() {
		return 1;
	}

	public final void writeFields(DataOutputStream out) throws IOException {
		out.writeByte(this.mode);
		out.writeByte(this.stageMode);
		out.writeLong(this.lastSyncTime);
		out.writeUTF(this.defaultHost == null ? "" : this.defaultHost);
		out.writeUTF(this.sessionToken == null ? "" : this.sessionToken);
		out.writeShort(this.screenWidth);
		out.writeShort(this.screenHeight);
		out.writeByte(this.fontSize);
		out.writeUTF(this.deviceKey == null ? "" : this.deviceKey);
		out.writeUTF(this.languageCode == null ? "" : this.languageCode);
		out.writeUTF(this.languageCodeAlt == null ? "" : this.languageCodeAlt);
		out.writeByte(this.themeName);
		for (int i = 0; i < this.themeName; i++) {
			out.writeByte(this.nameKey[i]);
			out.writeUTF(this.nameVariant[i]);
		}
		out.writeByte(this.fontFamily);
		for (int i = 0; i < this.fontFamily; i++) {
			out.writeByte(this.familyKey[i]);
			out.writeUTF(this.fontStyle[i]);
		}
		out.writeByte(this.paramCount);
		for (int i = 0; i < this.paramCount; i++) {
			out.writeShort(this.paramCodes[i]);
			out.writeUTF(this.paramNames[i]);
		}
		out.writeUTF(this.name == null ? "" : this.name);
		int count = this.selection == null ? 0 : this.selection.length;
		out.writeByte(count);
		for (int i = 0; i < count; i++) {
			out.writeInt(this.selection[i]);
		}
	}
}
