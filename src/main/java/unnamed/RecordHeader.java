/*
 * Reads one record header from a stream: fixed fields, then a counted list of typed traffic-event
 * descriptions.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class RecordHeader {

	public byte type;
	public int offset;
	public String name;
	public byte flags;
	private TrafficEvent[] entries;
	public CachedImageData header;

	public final void readFrom(DataInputStream input) throws IOException {
		this.type = input.readByte();
		this.offset = input.readInt();
		this.name = input.readUTF();
		this.flags = input.readByte();
		short entryCount = input.readShort();
		
		// A count of zero or less reads nothing more and keeps any previous entries array.
		if (entryCount > 0) {
			this.entries = new TrafficEvent[entryCount];
			for (int i = 0; i < entryCount; i++) {
				this.entries[i] = new TrafficEvent();
				this.entries[i].type = input.readByte();
				this.entries[i].description = input.readUTF();
			}
		}
	}
}
