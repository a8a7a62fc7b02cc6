/*
 * Pooled node of a search tree over route pieces. Each node holds a RouteNode state and PathBuffer
 * geometry, both filled by SearchContext.reader for a version. Nodes are shared through
 * reference-counted child slots. Nodes added for marking also go into SearchContext.bestList.
 * chooseBest and tryJoin score the geometry against SearchContext.origin and heading, and they
 * record the winning segment in bestScore, bestIndex and bestAngle.
 */
package unnamed;

public final class PathNode {
	public RouteNode state;
	public PathBuffer path;
	public boolean used = false;
	public PathNode[] children = null;

	public int kind = 0;
	public int bestScore = -1;
	public int bestIndex = -1;
	public int bestAngle = Integer.MAX_VALUE;
	public boolean onRoad = false;
	public boolean penalized = false;
	public int dist = Integer.MAX_VALUE;
	/**
	 * Number of parents holding this node; release returns the node to the pool only at zero or
	 * below.
	 */
	public byte refCount = 0;
	public int length = 0; // path length
	private PathNode() {
		state = new RouteNode();
		path = new PathBuffer();
	}

	final void clear() {
		children = null;
		state = null;
		path = null;
	}

	/**
	 * Reuses the top of the 1-based nodePool when one is available. If reading state or path
	 * returns anything but 1, the node is released and null is returned.
	 */
	public static PathNode obtain(int version) {
		PathNode n;
		if (SearchContext.poolCount > 0) {
			n = SearchContext.nodePool[SearchContext.poolCount];
			SearchContext.nodePool[SearchContext.poolCount] = null;
			SearchContext.poolCount--;
		} else {
			n = new PathNode();
		}
		if (SearchContext.reader.writeState(version, n.state) != 1) {
			n.release();
			return null;
		}
		if (SearchContext.reader.readPath(version, n.path) != 1) {
			n.release();
			return null;
		}
		int cnt = 0;
		for (int i = 0; i < n.state.size; i++)
			if (n.state.marked[i])
				cnt++;
		// The children array fits the number of marked entries and has at least 3 slots. For
		// example, 5 marked on a 3-slot array gives a new 5-slot array, and 2 marked on a larger
		// array just nulls its slots.
		if (n.children == null || cnt > n.children.length) {
			n.children = new PathNode[Math.max(cnt, 3)];
		} else {
			for (int i = 0; i < n.children.length; i++)
				n.children[i] = null;
		}
		n.length = PolylineUtil.routeLength(n.path);
		return n;
	}
	/**
	 * Increments poolCount before storing, so slot 0 of nodePool stays unused. A node with parents
	 * left is not pooled.
	 */
	public final void release() {
		if (refCount <= 0) {
			if (path != null)
				path.clear();
			SearchContext.poolCount++;
			SearchContext.nodePool[SearchContext.poolCount] = this;
			refCount = 0;
		}
	}
	/**
	 * A child whose state.id is already present counts as added, with no extra reference taken.
	 * Returns false only when no slot is free. Marked children are appended to bestList at index
	 * bestCount after it is incremented.
	 */
	public final boolean addChild(PathNode child, boolean useForMarking) {
		int slot = -1;
		for (int i = 0; i < children.length; i++) {
			if (children[i] == null) {
				if (slot == -1)
					slot = i;
				continue;
			}
			if (children[i].state.id == child.state.id)
				return true;
		}
		if (slot == -1)
			return false;
		children[slot] = child;
		child.refCount++;
		if (useForMarking) {
			SearchContext.bestCount++;
			SearchContext.bestList[SearchContext.bestCount] = child;
		}
		return true;
	}
	/**
	 * When the last reference goes, the node is swapped out of bestList by moving the last entry
	 * into its place. Its own children are removed recursively only if it was found there. The
	 * node is then pooled, and it is still returned to the caller.
	 */
	public final PathNode removeChild(int slot) {
		if (slot < 0 || slot >= children.length || children[slot] == null)
			return null;
		PathNode r = children[slot];
		children[slot] = null;
		r.refCount--;
		if (r.refCount <= 0) {
			int idx = 0;
			while (idx <= SearchContext.bestCount && (SearchContext.bestList[idx] == null || SearchContext.bestList[idx].state.id != r.state.id))
				idx++;
			if (idx <= SearchContext.bestCount) {
				SearchContext.bestList[idx] = SearchContext.bestList[SearchContext.bestCount];
				SearchContext.bestList[SearchContext.bestCount] = null;
				SearchContext.bestCount--;
				for (int i = 0; i < r.children.length; i++) {
					if (r.children[i] != null)
						r.removeChild(i);
				}
			}
			r.release();
		}
		return r;
	}
	// Scores each segment against the current position and heading and keeps the best one.
	public final void chooseBest() {
		bestScore = -1;
		bestIndex = -1;
		// run is the distance mark at the start of the segment. For positive ids it counts up from
		// dist; for negative ids it starts at dist + length and counts down, because the path is
		// travelled backwards.
		int run = dist;
		if (state.id < 0)
			run += length;
		int i = 0;
		while (i < path.count - 1) {
			int d = VersionedRecordStore.distance(path.xs[i], path.ys[i], path.xs[i + 1], path.ys[i + 1]);
			int next = state.id > 0 ? run + d : run - d;
			int md = VersionedRecordStore.segmentDistanceSq(SearchContext.origin[0], SearchContext.origin[1], path.xs[i], path.ys[i], path.xs[i + 1], path.ys[i + 1]);
			if (md > 70 * 70) {
				run = next;
				i++;
				continue;
			}
			int closeness = distanceScore(md);
			int angle, sr = 0, or = 0, near = 0;
			if (state.id > 0)
				angle = VersionedRecordStore.bearing(path.xs[i], path.ys[i], path.xs[i + 1], path.ys[i + 1]);
			else
				angle = VersionedRecordStore.bearing(path.xs[i + 1], path.ys[i + 1], path.xs[i], path.ys[i]);
			if (SearchContext.heading > -1)
				sr = headingScore(VersionedRecordStore.angleDiff(angle, SearchContext.heading));
			if (onRoad)
				or = 1000;
			if (penalized)
				or += SearchContext.penalty;
			if (onRoad) {
				// Near when either end of the segment lies within nearRange, or when run and next
				// differ in sign, so that zero falls inside the segment.
				if ((run >= 0 && run <= SearchContext.nearRange) || (next >= 0 && next <= SearchContext.nearRange) || run * next <= 0)
					near = 10000;
			}
			// For example, sr 10000, near 10000 and closeness 5000 give (450000 + 100000 + 100000)
			// / 100 = 6500, plus 1000 on road.
			int rt = (sr * 45 + near * 10 + closeness * 20) / 100 + or;
			if (rt > bestScore) {
				bestScore = rt;
				bestIndex = i;
				bestAngle = angle;
			}
			run = next;
			i++;
		}
	}
	// Scores the end of this path as the joint towards the given node.
	public final boolean tryJoin(PathNode previous) {
		// Only the exit end of the path, in its travel direction, is tested. The result competes
		// with the bestScore already stored, so chooseBest should run first. The path and
		// previous.path each need at least two points.
		long ds;
		int angle = Integer.MIN_VALUE;
		int dir;
		if (state.id > 0) {
			ds = VersionedRecordStore.squaredDistance(SearchContext.origin[0], SearchContext.origin[1], path.xs[path.count - 1], path.ys[path.count - 1]);
		} else {
			ds = VersionedRecordStore.squaredDistance(SearchContext.origin[0], SearchContext.origin[1], path.xs[0], path.ys[0]);
		}
		if (ds <= 70 * 70) {
			int closeness = distanceScore((int) ds);
			int sr = 0, near = 0, or = 0, ar;
			if (SearchContext.heading > -1) {
				if (state.id > 0)
					ar = VersionedRecordStore.bearing(path.xs[path.count - 2], path.ys[path.count - 2], path.xs[path.count - 1], path.ys[path.count - 1]);
				else
					ar = VersionedRecordStore.bearing(path.xs[1], path.ys[1], path.xs[0], path.ys[0]);
				if (previous.state.id > 0)
					dir = VersionedRecordStore.bearing(previous.path.xs[0], previous.path.ys[0], previous.path.xs[1], previous.path.ys[1]);
				else
					dir = VersionedRecordStore.bearing(previous.path.xs[previous.path.count - 1], previous.path.ys[previous.path.count - 1], previous.path.xs[previous.path.count - 2],
							previous.path.ys[previous.path.count - 2]);
				int fd = VersionedRecordStore.angleForward(ar, dir);
				// The heading is accepted when its forward angle to dir lies on the same side of
				// fd as the turn: below fd when fd is under 180, and above it otherwise.
				if (fd < 180) {
					if (VersionedRecordStore.angleForward(SearchContext.heading, dir) < fd)
						angle = SearchContext.heading;
					else
						angle = Integer.MIN_VALUE;
				} else {
					if (VersionedRecordStore.angleForward(SearchContext.heading, dir) > fd)
						angle = SearchContext.heading;
					else
						angle = Integer.MIN_VALUE;
				}
				if (angle != Integer.MIN_VALUE)
					sr = 9850;
			}
			if (onRoad)
				or = 1000;
			if (penalized)
				or += SearchContext.penalty;
			if (onRoad) {
				if (dist + length <= SearchContext.nearRange)
					near = 10000;
			}
			int rt = (sr * 45 + near * 10 + closeness * 20) / 100 + or;
			if (rt > bestScore) {
				bestScore = rt;
				bestIndex = state.id > 0 ? path.count - 2 : 0;
				bestAngle = angle;
				return true;
			}
		}
		return false;
	}
	/**
	 * Linear falloff from 10000 at zero down to 0 at maxDistance. Callers pass squared distances,
	 * so with a maxDistance of 4900, an input of 1225 gives 7500.
	 */
	public static int distanceScore(int distance) {
		if (distance >= SearchContext.maxDistance)
			return 0;
		return 10000 - distance * 10000 / SearchContext.maxDistance;
	}
	/**
	 * Quadratic falloff that is then squared. A difference of 30 gives 10000 − 2500 = 7500, then
	 * 7500² / 10000 = 5625; differences of 60 or more score 0.
	 */
	public static int headingScore(int angleDiff) {
		if (angleDiff >= 60)
			return 0;
		int v = 10000 - angleDiff * angleDiff * 10000 / 3600;
		return v * v / 10000;
	}
}
