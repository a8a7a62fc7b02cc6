/*
 * Declares an access contract with no state or code of its own. It covers reads and writes of
 * path, state, cursor and raw byte records addressed by index, plain getters for counters, flags
 * and origin coordinates, storage for traffic events and selections, and adding and removing tile
 * grids. Callers rely only on these signatures, so each implementation decides what the returned
 * ints mean.
 */
package unnamed;

public interface DataAccess {
    public void setBoolean(int bufferIndex, boolean present);

    public int writeBytes(int bufferIndex, byte[] data);

    public int writePath(int bufferIndex, PathBuffer pathBuffer);

    public int readPath(int bufferIndex, PathBuffer pathBuffer);

    public void setPath(PathBuffer pathBuffer);

    public char[] getChars(int bufferIndex);

    public int writeState(int bufferIndex, RouteNode stateRecord);

    public int writeCursor(int bufferIndex, Cursor cursorRecord);

    public void setEnabled(boolean flag);

    public int getCount();

    public int getIndex();

    public int getSize();

    public int getMode();

    public int getStatus();

    public int getFlags();

    public int[] getIds();

    public boolean isSet(int flag);

    public int[] getValues();

    public boolean isReady();

    public boolean isOpen();

    public void setOpen(boolean open);

    public boolean isBusy();

    public int getCapacity();

    public int getValue(int param);

    public void setPosition(int position);

    public void setLength(int elementWidth);

    public void setMode(int mode);

    public void writeData(byte[] data, int offset, int length);

    public void readData(byte[] data, int offset, int length);

    public void copyData(byte[] data, int offset, int length);

    public int readBytes(byte[] buffer, int bufferType);

    /**
     * addEvent and updateEvent take the same event-and-index pair and report the outcome as a
     * boolean. Neither declares a checked exception, so a failure can only surface through that
     * result or an unchecked exception.
     */
    public boolean addEvent(TrafficEvent eventData, int eventIndex);

    public boolean updateEvent(TrafficEvent eventData, int eventIndex);

    public long getTimestamp();

    /**
     * setSelection writes one entry at an index, while getSelections returns an array for a start
     * index and count.
     */
    public boolean setSelection(SelectionState selectionState, int selectionIndex);

    public SelectionState[] getSelections(int startIndex, int count);

    public TileGrid getGrid();

    /**
     * addGrid and removeGrid take the grid object itself rather than an index, and each returns an
     * int.
     */
    public int addGrid(TileGrid tileGrid);

    public int removeGrid(TileGrid tileGrid);

    public byte getByte(int index);

    public byte getKind(int gridIndex);

    public byte[] getBytes(int byteIndex);

    public int getOriginX();

    public int getOriginY();

    public int getOriginZ();

    public int getRecord(int bufferIndex, PathBuffer pathBuffer);

    public int getCurrentIndex();

    public int getCurrentOffset();

    public int distanceTo(int bufferIndex);

    public int[] getRoadIds();

    public int[] getRoadDists();

    public void fetchAt(MapQuery query);
}
