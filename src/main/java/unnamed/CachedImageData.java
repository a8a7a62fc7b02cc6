/*
 * Holds one image record read from a DataInputStream: bounds, format, encoded image bytes, an
 * age-based timestamp and a list of TrafficEvent entries. readFrom reads the fields in stream
 * order and sets loaded at the end; toImage then decodes the stored bytes. The byte buffer is
 * reused when it is already large enough, so dataLength, not imageData.length, marks how many
 * bytes are valid.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class CachedImageData
{
	public long timestamp = 0L;
	public boolean loaded = false;
	public int recordId = -1;
	public int startX = -1;
	public int startY = Integer.MIN_VALUE;
	public int endX = Integer.MIN_VALUE;
	public int endY = Integer.MIN_VALUE;
	public int extra = Integer.MIN_VALUE;
	public short format = -1;
	private int dataLength = -1;
	public byte[] imageData = null;
	public TrafficEvent[] entries = null;

	/**
	 * The flag argument is not read. An IOException, including one for a negative length or count,
	 * leaves loaded unchanged and the fields partly overwritten.
	 */
	public final void readFrom(DataInputStream in, boolean flag) throws IOException {
		this.recordId = in.readInt();
		this.startX = in.readInt();
		this.startY = in.readInt();
		this.endX = in.readInt();
		this.endY = in.readInt();
		this.extra = in.readInt();
		this.format = in.readShort();
		int length = in.readInt();
		if (length < 0) {
			throw new IOException("Invalid image data length: " + length);
		}
		this.dataLength = length;
		if (imageData == null || imageData.length < length) {
			imageData = new byte[length];
		}
		in.readFully(imageData, 0, length);
		// age of the data in seconds
		int age = in.readInt();
		// The long cast keeps large ages from overflowing int; an age of 5 gives a timestamp of
		// now minus 5000 ms.
		this.timestamp = System.currentTimeMillis() - (long) age * 1000;
		short count = in.readShort();
		if (count < 0) {
			throw new IOException("Invalid entry count: " + count);
		}
		entries = new TrafficEvent[count];
		for (int i = 0; i < count; i++) {
			entries[i] = new TrafficEvent();
			entries[i].reset();
			entries[i].routeEnd = in.readByte();
			entries[i].description = in.readUTF();
		}
		this.loaded = true;
	}

	public final Image toImage() {
		return Image.createImage(this.imageData, 0, this.dataLength);
	}
}
