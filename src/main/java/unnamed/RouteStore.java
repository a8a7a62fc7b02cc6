package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/*
 * The decoded route (NavigationState.dispatcher, also NavigationState.routeSource): RouteController hands it
 * the route replies with deliver(n, data) (reply 5 -> 1, 6 -> 2, 30 -> 3, 36 -> 4); guidance, the views and
 * the instruction builder read it through DataAccess.
 *
 * Route data (reply 5), big-endian as DataOutputStream writes it:
 *   int originLat, int originLon      route origin, millionths of a degree; points are metres from it
 *   int length, int time              whole route: metres, seconds
 *   short n                           segments, in driving order; segment i+1 starts where i ends
 *   n x {
 *     byte roadKind                   1 motorway, 2 main road, 3 road, 4 ramp, 5 street
 *     byte lanes
 *     UTF name                        "" if none
 *     UTF number                      road number, "" if none
 *     int length, int time            metres, seconds of the segment
 *     short k, k x {int x, int y}     points, metres east and north of the origin
 *     byte maneuver                   at the segment's end: 0 none (road goes on), 1 straight on, 2 slight
 *                                     right, 3 right, 4 sharp right, 5 u-turn, 6 sharp left, 7 left,
 *                                     8 slight left, 9 roundabout, 10 exit right, 11 exit left, 12 arrival
 *                                     (the arrow image /i/simple_nav/<maneuver>.png)
 *     byte exit                       roundabout exit number, 0 if none
 *     byte t, t x int token           the voice prompt of the maneuver: SoundIndex prompt codes
 *   }
 * Replies 6, 30 and 36 (traffic and alternative parts) are kept as they came (getBytes(n)).
 * The segments are numbered 1 to n in driving order (0 is no segment). Segment i's road record (getRecord):
 * line 0 the name, line 1 the number (only when the road has one); its RouteNode (writeState): id = row =
 * index = i, mode = the next segment (0 after the last), length = points, depth = metres left to the
 * destination from its start, extent = seconds left from its start, values = {previous, next}.
 */
public final class RouteStore implements DataAccess {
   private int originLat;
   private int originLon;
   private int totalLength;
   private int totalTime;
   private int count;
   private byte[] kinds = new byte[0];
   private byte[] lanes;
   private String[] names;
   private String[] numbers;
   private int[] lengths;
   private int[] times;
   private int[][] xs;
   private int[][] ys;
   private byte[] maneuvers;
   private byte[] exits;
   private int[][] tokens;
   private final byte[][] parts = new byte[5][];
   private boolean locked = true;
   private boolean waiting;
   private boolean open;
   private int position;
   private int positionOffset;
   private int mode;
   private final TileGrid grid = new TileGrid(this);

   // a route reply: 1 decodes the route, the others are kept
   public final synchronized void deliver(int part, byte[] data) {
      this.parts[part] = data;
      if (part == 1) {
         try {
            this.decode(data);
            this.locked = false;
            ++AppState.stateChangedCode;
            this.waiting = false;
         } catch (IOException e) {
            this.count = 0;
         }
      }
   }

   private void decode(byte[] data) throws IOException {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      this.originLat = in.readInt();
      this.originLon = in.readInt();
      this.totalLength = in.readInt();
      this.totalTime = in.readInt();
      int n = in.readShort();
      this.kinds = new byte[n];
      this.lanes = new byte[n];
      this.names = new String[n];
      this.numbers = new String[n];
      this.lengths = new int[n];
      this.times = new int[n];
      this.xs = new int[n][];
      this.ys = new int[n][];
      this.maneuvers = new byte[n];
      this.exits = new byte[n];
      this.tokens = new int[n][];
      for (int i = 0; i < n; ++i) {
         this.kinds[i] = in.readByte();
         this.lanes[i] = in.readByte();
         this.names[i] = in.readUTF();
         this.numbers[i] = in.readUTF();
         this.lengths[i] = in.readInt();
         this.times[i] = in.readInt();
         int k = in.readShort();
         this.xs[i] = new int[k];
         this.ys[i] = new int[k];
         for (int p = 0; p < k; ++p) {
            this.xs[i][p] = in.readInt();
            this.ys[i][p] = in.readInt();
         }
         this.maneuvers[i] = in.readByte();
         this.exits[i] = in.readByte();
         int t = in.readUnsignedByte();
         this.tokens[i] = new int[t];
         for (int p = 0; p < t; ++p) {
            this.tokens[i][p] = in.readInt();
         }
      }
      this.count = n;
      this.position = 1;
      this.positionOffset = 0;
   }

   // the reply ended
   public final void setWaiting(boolean waiting) {
      this.waiting = waiting;
   }

   // true drops the route (a new one is coming)
   public final synchronized void setLocked(boolean locked) {
      this.locked = locked;
      if (locked) {
         this.count = 0;
         this.grid.clear();
      }
   }

   public final int getOriginX() {
      return this.originLat;
   }

   public final int getOriginY() {
      return this.originLon;
   }

   public final int getOriginZ() {
      return this.originLon;
   }

   // the index of segment id in the arrays, -1 if there is no such segment
   private int at(int segment) {
      return segment >= 1 && segment <= this.count ? segment - 1 : -1;
   }

   // the segment's maneuver, exit number, voice prompt, name
   public final int getManeuver(int segment) {
      int i = this.at(segment);
      return i >= 0 ? this.maneuvers[i] : -1;
   }

   public final int getExit(int segment) {
      int i = this.at(segment);
      return i >= 0 ? this.exits[i] : 0;
   }

   public final int[] getTokens(int segment) {
      int i = this.at(segment);
      return i >= 0 ? this.tokens[i] : null;
   }

   public final synchronized String getName(int segment) {
      int i = this.at(segment);
      return i >= 0 ? this.names[i] : null;
   }

   // metres of segment i
   public final int getLength(int segment) {
      int i = this.at(segment);
      return i >= 0 ? this.lengths[i] : 0;
   }

   // metres left to the destination from the start of segment i (0 after the last)
   public final int distanceLeft(int segment) {
      int left = 0;
      for (int i = this.count - 1; i >= segment - 1 && i >= 0; --i) {
         left += this.lengths[i];
      }
      return left;
   }

   private int timeLeft(int segment) {
      int left = 0;
      for (int i = this.count - 1; i >= segment - 1 && i >= 0; --i) {
         left += this.times[i];
      }
      return left;
   }

   // the bytes of a recorded voice clip of the route (none in this format)
   public final byte[] readData(int clip) {
      return null;
   }

   // ---- DataAccess

   public final void setBoolean(int bufferIndex, boolean present) {
      this.open = present;
   }

   public final int writeBytes(int bufferIndex, byte[] data) {
      this.deliver(bufferIndex, data);
      return 1;
   }

   // the road record of segment i into the buffer's lines
   public final int writePath(int bufferIndex, PathBuffer path) {
      return this.getRecord(bufferIndex, path);
   }

   public final synchronized int getRecord(int segment, PathBuffer record) {
      int i = this.at(segment);
      if (this.locked || i < 0) {
         return 0;
      }
      record.clear();
      record.loader = this;
      record.laneCount = this.lanes[i];
      byte[] name = this.names[i].getBytes();
      byte[] number = this.numbers[i].getBytes();
      record.data = new byte[name.length + number.length + 2];
      System.arraycopy(name, 0, record.data, 0, name.length);
      System.arraycopy(number, 0, record.data, name.length + 1, number.length);
      record.ensureRecords(2);
      record.count = number.length > 0 ? 2 : 1;
      record.records[0].reset();
      record.records[0].index = 0;
      record.records[0].stringOffset = name.length > 0 ? 0 : -1;
      record.records[0].length = name.length;
      record.records[1].reset();
      record.records[1].index = 1;
      record.records[1].stringOffset = name.length + 1;
      record.records[1].length = number.length;
      return 1;
   }

   // the points of segment i
   public final synchronized int readPath(int segment, PathBuffer path) {
      int i = this.at(segment);
      if (this.locked || i < 0) {
         return 0;
      }
      int k = this.xs[i].length;
      path.ensurePoints(k);
      System.arraycopy(this.xs[i], 0, path.xs, 0, k);
      System.arraycopy(this.ys[i], 0, path.ys, 0, k);
      path.count = k;
      path.laneCount = this.lanes[i];
      return 1;
   }

   public final void setPath(PathBuffer path) {
      this.readPath(this.position, path);
   }

   // the name of segment i
   public final char[] getChars(int segment) {
      String name = this.getName(segment);
      return name != null ? name.toCharArray() : null;
   }

   // segment i as a node of the route chain
   public final synchronized int writeState(int segment, RouteNode state) {
      int i = this.at(segment);
      if (this.locked || i < 0) {
         return 0;
      }
      state.reset();
      state.id = segment;
      state.row = segment;
      state.index = segment;
      state.mode = segment < this.count ? segment + 1 : 0;
      state.length = this.xs[i].length;
      state.depth = this.distanceLeft(segment);
      state.extent = this.timeLeft(segment);
      state.selected = true;
      state.size = 2;
      state.values[0] = segment - 1;
      state.values[1] = state.mode;
      return 1;
   }

   public final int writeCursor(int bufferIndex, Cursor cursor) {
      return 0;
   }

   public final void setEnabled(boolean flag) {
      this.open = flag;
   }

   public final int getCount() {
      return this.count;
   }

   // the first segment of the route
   public final int getIndex() {
      return 1;
   }

   public final int getSize() {
      return this.totalLength;
   }

   public final int getMode() {
      return this.mode;
   }

   // 1 while a route is loaded
   public final int getStatus() {
      return !this.locked && this.count > 0 ? 1 : 0;
   }

   // where the route starts on its first segment (m)
   public final int getFlags() {
      return 0;
   }

   // the segment the position is on
   public final int[] getIds() {
      return new int[]{this.position};
   }

   public final boolean isSet(int flag) {
      return (this.mode & flag) != 0;
   }

   // how far along that segment (m)
   public final int[] getValues() {
      return new int[]{this.positionOffset};
   }

   public final boolean isReady() {
      return !this.locked && this.count > 0;
   }

   public final boolean isOpen() {
      return this.open;
   }

   public final void setOpen(boolean open) {
      this.open = open;
   }

   public final boolean isBusy() {
      return !this.waiting;
   }

   public final int getCapacity() {
      return this.count;
   }

   // 0 length, 1 time of the route
   public final int getValue(int param) {
      return param == 0 ? this.totalLength : this.totalTime;
   }

   // the matched position: segment and metres along it (GuidanceLog)
   public final void setPosition(int segment) {
      this.position = segment;
   }

   public final void setLength(int offset) {
      this.positionOffset = offset;
   }

   public final void setMode(int mode) {
      this.mode = mode;
   }

   public final void writeData(byte[] data, int offset, int length) {
      byte[] part = new byte[length];
      System.arraycopy(data, offset, part, 0, length);
      this.deliver(1, part);
   }

   public final void readData(byte[] data, int offset, int length) {
      if (this.parts[1] != null) {
         System.arraycopy(this.parts[1], 0, data, offset, Math.min(length, this.parts[1].length));
      }
   }

   public final void copyData(byte[] data, int offset, int length) {
      this.readData(data, offset, length);
   }

   public final int readBytes(byte[] buffer, int part) {
      byte[] data = this.parts[part];
      if (data == null) {
         return 0;
      }
      int n = Math.min(buffer.length, data.length);
      System.arraycopy(data, 0, buffer, 0, n);
      return n;
   }

   public final boolean addEvent(TrafficEvent event, int index) {
      return false;
   }

   public final boolean updateEvent(TrafficEvent event, int index) {
      return false;
   }

   public final long getTimestamp() {
      return 0L;
   }

   public final boolean setSelection(SelectionState selection, int index) {
      return false;
   }

   public final SelectionState[] getSelections(int startIndex, int count) {
      return null;
   }

   public final TileGrid getGrid() {
      return this.grid;
   }

   public final int addGrid(TileGrid grid) {
      return 0;
   }

   public final int removeGrid(TileGrid grid) {
      return 0;
   }

   public final byte getByte(int index) {
      return this.getKind(index);
   }

   // the road kind of segment i
   public final synchronized byte getKind(int segment) {
      int i = this.at(segment);
      return i >= 0 ? this.kinds[i] : 0;
   }

   public final byte[] getBytes(int part) {
      return this.parts[part];
   }

   // the destination: the last segment, at its end
   public final int getCurrentIndex() {
      return this.count;
   }

   public final int getCurrentOffset() {
      return this.getLength(this.count);
   }

   // metres from the matched position to the start of segment i
   public final int distanceTo(int segment) {
      return this.distanceLeft(this.position) - this.positionOffset - this.distanceLeft(segment);
   }

   // the destination for the moving map's balloon (NavigationView.reset): its segment and metres along it
   public final int[] getRoadIds() {
      return new int[]{this.getCurrentIndex()};
   }

   public final int[] getRoadDists() {
      return new int[]{this.getCurrentOffset()};
   }

   // the name record of road q.nodeId for a street label (LabelLayout), leaving q's points alone:
   // line 0's stringOffset = the first segment of that name (the id getChars reads), -1 without a name
   public final void fetchAt(MapQuery q) {
      q.ensureRecords(q.count + 1);
      LineBuffer line = q.records[0];
      line.reset();
      line.index = 0;
      line.stringOffset = -1;
      String name = this.getName(q.nodeId < 0 ? -q.nodeId : q.nodeId);
      for (int s = 1; name != null && name.length() > 0 && s <= this.count; ++s) {
         if (name.equals(this.getName(s))) {
            line.stringOffset = s;
            break;
         }
      }
   }
}
