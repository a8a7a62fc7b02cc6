/*
 * Converts between geographic and local integer coordinates, and measures, projects onto and walks
 * along poly-lines stored as parallel xs/ys arrays in a PathBuffer. init must run first: it stores
 * the DataAccess source, creates the shared route buffer and projector, and sets the started flag.
 * updateLocator then copies the source's origin into the projector before any conversion.
 * projectOntoRoute finds the nearest segment by squared distance and hands it to projectAtSegment,
 * which writes a projected point and a distance along the route into a caller array.
 * pointAtDistance does the reverse walk and returns a static buffer that every call overwrites.
 */
package unnamed;

public final class PolylineUtil {

    /**
     * Scratch buffer that routeLengthFor refills on every call; it is created by init.
     */
    private static PathBuffer route;
    private static DataAccess source;
    private static boolean started = false;
    private static GeoProjector locator;
    /**
     * Shared result array returned by pointAtDistance; callers must copy its values before the
     * next call.
     */
    private static int[] pointBuffer = new int[2];

    public static void init(DataAccess src) {
        PolylineUtil.source = src;
        PolylineUtil.route = new PathBuffer();
        started = true;

        locator = new GeoProjector();
    }

    /**
     * Must follow init, since locator is created there; the source's X, Y and Z origin values
     * become the projector's origin and scale.
     */
    public static void updateLocator() {

        final int crdX = source.getOriginX();
        final int crdY = source.getOriginY();
        final int scale = source.getOriginZ();

        locator.setOrigin(crdX, crdY, scale);
    }

    /**
     * Writes the projector's x and y into minutes[0] and minutes[1], or -1 into both when
     * toLocalOffset reports failure.
     */
    public static void toLocal(int lat, int lon, int[] minutes) {
        boolean found = (locator.toLocalOffset(lat, lon));
        if (found) {
            minutes[0] = locator.x;
            minutes[1] = locator.y;
        } else {
            minutes[0] = -1;
            minutes[1] = -1;
        }
    }

    /**
     * Note the order: dest[0] gets the projector's y and dest[1] its x. On failure both are 0, and
     * dest is still returned.
     */
    public static int[] toLatLon(int x, int y, int[] dest) {
        boolean found = locator.fromLocalOffset(x, y);
        if (found) {
            dest[0] = locator.y;
            dest[1] = locator.x;
        } else {
            dest[0] = 0;
            dest[1] = 0;
        }

        return dest;
    }

    public static void projectOntoRoute(int pointX, int pointY,
            PathBuffer rt, boolean warpable, int[] coords) {

        // first pass: find out where it is
        int dist = 0;

        // Stays 0 when rt has fewer than two points, so projectAtSegment still reads the first two
        // points.
        int segment = 0;
        int minDist = Integer.MAX_VALUE;
        int lastSegment = rt.count - 1;
        for (int d = 0; d < lastSegment; ++d) {
            dist = VersionedRecordStore.segmentDistanceSq(pointX, pointY,
                    rt.xs[d], rt.ys[d], rt.xs[d + 1], rt.ys[d + 1]);

            // The strict comparison keeps the earliest segment when two are equally near.
            if (dist < minDist) {
                minDist = dist;
                segment = d;
            }
        }

        // The point lies nearest to "segment"; it is projected forwards or backwards as asked

        projectAtSegment(pointX, pointY, rt, segment, warpable, coords);
    }

    /**
     * With warpable true, distance is measured from the first point: coords starts at the
     * segment's start point and is moved along it, and coords[2] is the length of all earlier
     * segments plus the projection distance. With false, everything is mirrored from the last
     * point and the segment's end point. Example: a segment from (0,0) to (100,0) with projection
     * distance 25 gives scaledDist 250000, ratio 2500 (a quarter, in ten-thousandths) and an x
     * shift of 2500*100/10000 = 25.
     */
    public static void projectAtSegment(int pointX, int pointY,
            PathBuffer rt, int segment, boolean warpable, int[] coords) {

        int addedLength = 0;
        int projectionDist;
        int dx;
        int dy;

        if (warpable) {
            // Sums the lengths of segments 0 to segment-1, i.e. the route before the chosen
            // segment.
            for (int d = 1; d <= segment; ++d) {
                dx = rt.xs[d] - rt.xs[d - 1];
                dy = rt.ys[d] - rt.ys[d - 1];
                final int sqrt = TrigMath.isqrtLong((long) dx * dx + (long) dy * dy);
                addedLength += sqrt;
            }
            projectionDist = VersionedRecordStore.projectionDistance(pointX, pointY,
                    rt.xs[segment], rt.ys[segment],
                    rt.xs[segment + 1], rt.ys[segment + 1]);
            dx = rt.xs[segment + 1] - rt.xs[segment];
            dy = rt.ys[segment + 1] - rt.ys[segment];
            coords[0] = rt.xs[segment];
            coords[1] = rt.ys[segment];
        } else {
            // Backwards
            for (int d = rt.count - 2; d > segment; --d) {
                // Sums the segments after the chosen one, walking down from the last point to
                // segment+1.
                dx = rt.xs[d] - rt.xs[d + 1];
                dy = rt.ys[d] - rt.ys[d + 1];
                final int sqrt = TrigMath.isqrtLong((long) dx * dx + (long) dy * dy);
                addedLength += sqrt;
            }
            // Points are passed end-first so the returned distance is measured from the segment's
            // end point.
            projectionDist = VersionedRecordStore.projectionDistance(pointX, pointY,
                    rt.xs[segment + 1], rt.ys[segment + 1],
                    rt.xs[segment], rt.ys[segment]);
            dx = rt.xs[segment] - rt.xs[segment + 1];
            dy = rt.ys[segment] - rt.ys[segment + 1];
            coords[0] = rt.xs[segment + 1];
            coords[1] = rt.ys[segment + 1];
        }

        // Scaling before dividing keeps four decimal digits of the fraction in integer math.
        final int scaledDist = projectionDist * 10000;

        // Sqrt
        final int segmentLength = TrigMath.isqrtLong(VersionedRecordStore.squaredDistance(
                rt.xs[segment], rt.ys[segment], rt.xs[segment + 1], rt.ys[segment + 1]));

        // For a zero-length segment, coords[0] and coords[1] stay at the base endpoint and
        // coords[2] is left untouched.
        if (segmentLength > 0) {
            // fraction of the segment, scaled by 10000
            final int ratio = scaledDist / segmentLength;

            // Long products keep ratio times the axis difference from overflowing int.
            coords[0] += (((long) ratio * (long) dx)) / 10000;
            coords[1] += (((long) ratio * (long) dy)) / 10000;

            coords[2] = addedLength + projectionDist;
        }

    }

    /**
     * Returns -1 when init has not run or readPath does not return 1. Otherwise it returns the
     * length of the path read into the shared route buffer.
     */
    public static int routeLengthFor(int rid) {
        int length = -1;

        if (started) {

            // 1: the route was loaded
            final boolean succ = source.readPath(rid, route) == 1;
            if (succ) {
                length = routeLength(route);
            }
        }

        return length;
    }

    /**
     * A null poly gives 0, but an empty one gives -1 from polylineLength, because count must be
     * positive.
     */
    public static int routeLength(PathBuffer poly) {
        if (poly == null) {
            return 0;
        }
        return polylineLength(poly, true, 0, poly.count);
    }

    /**
     * Sums the lengths of the segments between the first points of the
     * poly-line; returns -1 if the range is out of bounds.
     */
    private static int polylineLength(PathBuffer poly,
            boolean fwd, int offset, int count) {

        int[] xs = poly.xs;
        int[] ys = poly.ys;

        if (!(offset <= poly.count - 1 && count > 0 && count <= poly.count)) {
            return -1;
        }

        // This is the number of segments summed. For example, offset 0 and 3 points give 2,
        // covering points 0-1 and 1-2. The loop always starts at point 0.
        final int iterations = offset + count - 1;
        if (iterations > poly.count - 1) {
            return -1;
        }

        int length = 0;

        for (int d = 0; d != iterations; ++d) {
            final int dist = VersionedRecordStore.distance(xs[d], ys[d], xs[d + 1], ys[d + 1]);

            length += (dist);
        }

        return length;
    }

    /**
     * Walks from the first point (assending true) or the last point (false) until distance is used
     * up, and returns the point that far along. If the route is shorter, it returns the far end
     * point. A null rt or a negative distance gives null.
     */
    public static int[] pointAtDistance(PathBuffer rt, boolean assending,
            int distance) {

        if (rt == null || distance < 0) {
            return null;
        }

        int segmentLen = 1;
        int segment;
        int diffX = 0;
        int diffY = 0;

        if (assending) {

            segment = 1;
            while (distance >= 0 && segment < rt.count) {
                diffX = rt.xs[segment] - rt.xs[segment - 1];
                diffY = rt.ys[segment] - rt.ys[segment - 1];
                segmentLen = TrigMath.isqrtLong((long) diffX * diffX
                        + (long) diffY * diffY);

                distance -= segmentLen;
                ++segment;
            }
            // The loop has moved one past the segment whose length made distance negative, so this
            // steps back to that segment's end point.
            --segment;

        } else {

            segment = rt.count - 2;
            while (distance >= 0 && segment >= 0) {
                diffX = rt.xs[segment] - rt.xs[segment + 1];
                diffY = rt.ys[segment] - rt.ys[segment + 1];

                segmentLen = TrigMath.isqrtLong((long) diffX * diffX
                        + (long) diffY * diffY);

                distance -= segmentLen;
                --segment;
            }
            // Same correction for the backward walk: segment now indexes the point where the
            // crossed segment ends in the walk's direction.
            ++segment;
        }

        // A negative distance is the overshoot past that end point, and scaling the segment's
        // difference (which points along the walk) by it steps back. Example: points at x 0, 100,
        // 200, ascending, distance 150: 150-100 = 50, then 50-100 = -50. The base x is 200 and the
        // shift is 100*-50/100 = -50, giving x 150. segmentLen is positive here, since only a
        // positive length can make distance negative.
        if (distance < 0) {

            // Scales the displacement
            final int distX = (int) (((long) diffX * distance) / segmentLen);
            final int distY = (int) (((long) diffY * distance) / segmentLen);

            // Finally add the displacement
            pointBuffer[0] = rt.xs[segment] + distX;
            pointBuffer[1] = rt.ys[segment] + distY;

        } else {
            // distance was not used up, so the route is no longer than the requested distance and
            // the end reached by the walk is returned.
            if (assending) {
                pointBuffer[0] = rt.xs[rt.count - 1];
                pointBuffer[1] = rt.ys[rt.count - 1];
            } else {
                pointBuffer[0] = rt.xs[0];
                pointBuffer[1] = rt.ys[0];
            }
        }

        return pointBuffer;
    }
}
