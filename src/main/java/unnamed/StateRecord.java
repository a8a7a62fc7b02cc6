/*
 * Writes kind, count and enabled as one byte, one two-byte short and one boolean byte, four bytes
 * in all.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class StateRecord{

	public final void write(DataOutputStream dataoutputstream) throws IOException {

		dataoutputstream.writeByte(kind);
		dataoutputstream.writeShort(count);
		dataoutputstream.writeBoolean(enabled);
	}

	public short count;
	public boolean enabled;
	public byte kind;

}
