/*
 * Holds one actor's data read from a binary stream. read fills the index, level, area and
 * attribute block and reports status 0 when the attributes loaded, or -1 otherwise. readEntries
 * loads the item list in a separate pass. resolveText picks display text from the owning screen's
 * current step.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ActorRecord{


	public ActorRecord(MapScreen m, int i, boolean flag) {

		mapScreen = m;
		index = -1;
		type = (byte)i;
		attributes = new CachedImageData();
		status = -1;
	}

	/**
	 * Reads an int index, a byte level and a short area, in that order. It clears entries so a
	 * previous list is not kept, then returns the new status.
	 */
	final byte read(DataInputStream datainputstream) throws IOException {

		entries = null;
		index = datainputstream.readInt();
		level = datainputstream.readByte();
		area = datainputstream.readShort();
		status = -1;
		if(attributes != null) {

			attributes.readFrom(datainputstream, false);
			if(attributes.loaded)
				status = 0;
		}
		return status;
	}

	final void readEntries(DataInputStream datainputstream) throws IOException {

		// two leading header ints are skipped
		datainputstream.readInt();
		datainputstream.readInt();
		// A negative count becomes zero, giving an empty array instead of a
		// NegativeArraySizeException.
		int i = datainputstream.readInt();
		if(i < 0)
			i = 0;
		entries = new NamedItem[i];
		for(int j = 0; j < i; j++) {

			NamedItem entry;
			if((entry = entries[j]) == null)
				entries[j] = entry = new NamedItem();
			else
				entry.reset();
			entry.read(datainputstream, false, 1);
			// Each item's own kind is kept in originalType before the item is retagged as kind 13.
			entry.originalType = entry.kind;
			entry.kind = 13;
		}

	}

	/**
	 * Checks run in order. At step 1 the fixed string stays unless actorrecord has status >= 0,
	 * which sets text to null. Step 10 returns before any later check. At step 2 with a null o or
	 * an o of kind 12, control falls through to the actorrecord check.
	 */
	final void resolveText(DataValue o, ActorRecord actorrecord) {
		if(mapScreen.step == 1)
			text = Strings.getString(168);
		if(mapScreen.step == 10) {
			text = Strings.getString(327);
			return;
		}
		if(mapScreen.step == 2 && o != null && o.kind != 12)
			text = o.getText(true);
		else
			if(mapScreen.step == 3)
				text = null;
			else
				if(actorrecord != null && actorrecord.status >= 0)
					text = null;
	}

	final void reset() {

		if(attributes != null)
			attributes.imageData = null;
		status = -1;
	}

	public byte status;
	public short area;
	public CachedImageData attributes;
	private final MapScreen mapScreen;
	public NamedItem entries[];
	public String text;
	public int index;
	public byte type;
	public byte level;
	public int delay;

}
