package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ActorRecord{


	public ActorRecord(MapScreen m, int i, boolean flag) {

		m_mapScreen = m;
		m_cellNameId = -1;
		cellType = (byte)i;
		imageData = new CachedImageData();
		m_arom = -1;
	}

	final byte read(DataInputStream datainputstream) throws IOException {

		entries = null;
		m_cellNameId = datainputstream.readInt();
		m_level = datainputstream.readByte();
		m_area = datainputstream.readShort();
		m_arom = -1;
		if(imageData != null) {

			imageData.readFrom(datainputstream, false);
			if(imageData.loaded)
				m_arom = 0;
		}
		return m_arom;
	}

	final void readEntries(DataInputStream datainputstream) throws IOException {

		// two leading header ints are skipped
		datainputstream.readInt();
		datainputstream.readInt();
		int i = datainputstream.readInt();
		if(i < 0)
			i = 0;
		entries = new TypedString[i];
		for(int j = 0; j < i; j++) {

			TypedString entry;
			if((entry = entries[j]) == null)
				entries[j] = entry = new TypedString();
			else
				entry.clear();
			entry.read(datainputstream, false, 1);
			entry.dataType = entry.type;
			entry.type = 13;
		}

	}

	final void resolveText(DataValue o, ActorRecord actorrecord) {
		if(m_mapScreen.step == 1)
			m_cellName = Strings.getString(168);
		if(m_mapScreen.step == 10) {
			m_cellName = Strings.getString(327);
			return;
		}
		if(m_mapScreen.step == 2 && o != null && o.type != 12)
			m_cellName = o.toText(true);
		else
			if(m_mapScreen.step == 3)
				m_cellName = null;
			else
				if(actorrecord != null && actorrecord.m_arom >= 0)
					m_cellName = null;
	}

	final void reset() {

		if(imageData != null)
			imageData.imageData = null;
		m_arom = -1;
	}

	public byte m_arom;
	public short m_area;
	public CachedImageData imageData;
	private final MapScreen m_mapScreen;
	public TypedString entries[];
	public String m_cellName;
	public int m_cellNameId;
	public byte cellType;
	public byte m_level;
	public int m_extra;

}
