package unnamed;

// A piece of road ahead, as the instruction builder (RouteInstructionEncoder) measures it:
// start and end position along the route (m), road kind, lanes, link kind and the linked road.
public final class RoadSegment {
   public int startPos;
   public int endPos;
   public int roadType;
   public int lanes;
   public int linkType;
   public RoadSegment link;
   public boolean hasTolls;
}
