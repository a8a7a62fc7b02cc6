package unnamed;

/*
 * Builds the instruction lists of guidance (GameNavigationThread.playback): for the stretch of route from
 * the matched position up to the next maneuver, one InputBuffer of RouteSegments:
 *   8  the maneuver's arrow and exit, from here to the maneuver;
 *   1  the name of the road after it (at the destination: the last road's name);
 *   2  the voice prompt, from ANNOUNCE metres before the maneuver (the server's prompt codes of the
 *      segment turned into SoundIndex clips; without them RouteInstructionEncoder's maneuver phrase);
 *   32 arrival, in the last ARRIVE metres.
 */
public final class MediaPlayback implements ScreenListener {
   // the voice prompt starts this far before the maneuver (m)
   private static final int ANNOUNCE = 300;
   // arrival when this close to the destination (m)
   private static final int ARRIVE = 20;
   private RouteStore route;
   private String locale;
   private int delay;
   private final InstructionBuffer voice = new InstructionBuffer();
   private final PathBuffer record = new PathBuffer();

   public final void setRoute(DataAccess route, boolean performed, String locale) {
      this.route = (RouteStore)route;
      this.locale = locale;
   }

   public final void setDelay(int delay) {
      this.delay = delay;
   }

   // the list still covers the position
   public final boolean coversPosition(Location location, InputBuffer list) {
      return list.count > 0 && location.distanceLeft <= list.limit && location.distanceLeft >= list.sequence;
   }

   // builds into out the list from the position (segment, offset metres along it) to the next maneuver:
   // 1 done, -3 no route there
   public final int buildInstructions(Location location, InputBuffer current, InputBuffer out, boolean first, boolean voiced, int priority) {
      RouteStore route = this.route;
      int segment = location.segment;
      int n;
      if (route == null || segment < 1 || segment > (n = route.getCount())) {
         return -3;
      }
      int along = location.offset > 0 ? location.offset : 0;
      int here = route.distanceLeft(segment) - along;
      int end = segment;
      while (end < n && route.getManeuver(end) == 0) {
         ++end;
      }
      int at = route.distanceLeft(end + 1);
      out.reset();
      for (int s = segment; s <= end && out.historyCount < out.history.length; ++s) {
         out.history[out.historyCount++] = s;
      }
      out.limit = here;
      out.sequence = at;
      int maneuver = route.getManeuver(end);
      out.hidden = maneuver <= 0;

      RouteSegment entry = out.add(8);
      entry.param1 = maneuver;
      entry.param2 = route.getExit(end) > 0 ? route.getExit(end) : -1;
      entry.startDist = here;
      entry.endDist = at;
      entry.baseCost = here;

      entry = out.add(1);
      entry.label = route.getName(end < n ? end + 1 : end);
      entry.startDist = here;
      entry.endDist = at;
      entry.baseCost = here;

      this.voice.count = 0;
      int[] codes = route.getTokens(end);
      if (codes != null && codes.length > 0) {
         for (int i = 0; i < codes.length; ++i) {
            int clip = SoundIndex.lookupCode(codes[i]);
            if (clip >= 0 && this.voice.count < this.voice.tokens.length) {
               this.voice.tokens[this.voice.count++] = clip;
            }
         }
      } else if (maneuver > 0 && route.getRecord(end < n ? end + 1 : end, this.record) == 1) {
         RouteInstructionEncoder.encodeInstruction(1, route.getKind(end), 0, maneuver, false, this.voice,
            this.record.getLine(0), 0, null, null, 0, false);
      }
      if (voiced && this.voice.count > 0) {
         entry = out.add(2);
         entry.length = Math.min(this.voice.count, entry.values.length);
         System.arraycopy(this.voice.tokens, 0, entry.values, 0, entry.length);
         entry.startDist = at + ANNOUNCE < here ? at + ANNOUNCE : here;
         entry.endDist = at;
         entry.baseCost = entry.startDist;
         entry.priority = priority;
      }

      if (end == n) {
         entry = out.add(32);
         entry.startDist = ARRIVE;
         entry.endDist = Integer.MIN_VALUE;
         entry.baseCost = ARRIVE;
      }
      return 1;
   }
}
