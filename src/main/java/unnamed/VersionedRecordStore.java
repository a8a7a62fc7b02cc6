/*
 * Keeps an ordered list of string keys, each tied to a slot of a RecordFile, plus a version
 * string. The constructor reads the version from record 1, or else from a bundled "/<name>.ver"
 * resource. saveRecords writes the keys to record 2 and the version to record 1, then closes the
 * store. The rest are static integer geometry helpers for points, segments, bearings and
 * polylines.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public class VersionedRecordStore
{
    public String name;
    public String version;
    public String[] records;
    public int recordCount;
    RecordFile store;
    boolean opened;

    public VersionedRecordStore(String name)
    {
        this(name, true);
    }

    /**
     * With open false, records and store stay null and version stays "", so saveRecords and
     * putRecord return at once.
     */
    public VersionedRecordStore(String name, boolean open)
    {
        this.version = "";
        this.opened = false;
        this.name = name;
        if (open)
        {
            this.recordCount = 0;
            this.records = new String[20];
            try
            {
                RecordStoreHelper helper = RecordUtil.recordStore;
                this.store = helper.openStore(this.name, true);
                if (!RecordUtil.isValid(this.store))
                {
                    RecordUtil.register(this);
                }
                String ver = null;
                byte[] data;
                if ((data = this.store.readRecord(1)) != null)
                {
                    DataInputStream dis;
                    ver = (dis = new DataInputStream(new ByteArrayInputStream(data))).readUTF();
                    dis.close();
                }
                // Fall back to the version file bundled with the application
                if (ver == null)
                {
                    StringBuffer sb = new StringBuffer().append("/");
                    String f = sb.append(this.name).append(".ver").toString();
                    InputStream is;
                    if ((is = this.getClass().getResourceAsStream(f)) != null)
                    {
                        ver = new DataInputStream(is).readUTF();
                        is.close();
                    }
                }
                // Version is null when neither record 1 nor the resource exists.
                this.version = ver;
            }
            catch (Exception e)
            {
                // Any failure leaves an empty key list; store may already be assigned by then.
                this.records = new String[0];
                this.recordCount = 0;
            }
        }
    }

    /**
     * Returns false only when the store is missing or the write reports -3, which also sets the
     * downloader's storageFull flag. Any other error, including an exception (-2), still returns
     * true. The store is closed whether or not doWrite is set.
     */
    public final boolean saveRecords(boolean doWrite)
    {
        if (store == null)
        {
            return false;
        }
        boolean flag = true;
        int result = 0;
        if (doWrite)
        {
            try
            {
                byte[] obj;
                DataOutputStream dos;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                obj = null;
                dos = new DataOutputStream(baos);
                int k = 0;
                while (k < recordCount)
                {
                    dos.writeUTF(records[k]);
                    k++;
                }
                dos.close();
                obj = baos.toByteArray();
                // The version is written only after the key list was stored with result 0.
                if ((result = store.setRecord(2, obj, 0, obj.length)) == 0)
                {
                    baos = new ByteArrayOutputStream();
                    obj = null;
                    dos = new DataOutputStream(baos);
                    dos.writeUTF(version == null ? "" : version);
                    dos.close();
                    obj = baos.toByteArray();
                    result = store.setRecord(1, obj, 0, obj.length);
                }
            }
            catch (Exception e)
            {
                result = -2;
            }
            if ((result != 0) && (result == -3))
            {
                Downloader.instance.storageFull = true;
                flag = false;
            }
        }
        store.close();
        return flag;
    }

    /**
     * Looks up the key by linear search and overwrites its slot if found; otherwise it appends the
     * key, growing the array by 20 when full (20 keys become room for 40).
     */
    public final void putRecord(String key, byte[] data)
    {
        if (store == null)
        {
            return;
        }
        int idx = -1;
        int i = 0;
        while (i < recordCount)
        {
            if (key.equals(records[i]))
            {
                idx = i;
                break;
            }
            i++;
        }
        if (idx != -1)
        {
            RecordUtil.writeRecord(store, data, idx);
        }
        else
        {
            if (recordCount == records.length)
            {
                int oldLen = records.length;
                String[] old = records;
                records = new String[oldLen + 20];
                System.arraycopy(old, 0, records, 0, oldLen);
            }
            records[recordCount] = key;
            RecordUtil.writeRecord(store, data, recordCount);
            recordCount += 1;
        }
    }

    /**
     * Writes at a given slot. The count rises only when that slot was empty, and an index at or
     * past the array length is ignored.
     */
    public final void setRecord(String key, byte[] data, int idx)
    {
        if (idx < records.length)
        {
            if (records[idx] == null)
            {
                recordCount += 1;
            }
            records[idx] = key;
            RecordUtil.writeRecord(store, data, idx);
        }
    }

    public VersionedRecordStore()
    {
    }

    /**
     * Squared distance from P to segment AB. u is the dot product of AP and AB and v is the
     * squared length of AB. u < 0 means A is nearest, u > v means B is, and otherwise the result
     * is the squared cross product divided by v. For P(0,5), A(0,0), B(10,0): u = 0, t = -50, 2500
     * / 100 = 25. The result is capped at Integer.MAX_VALUE.
     */
    public static int segmentDistanceSq(int px, int py, int ax, int ay, int bx, int by)
    {
        long result;
        if ((ax == bx) && (ay == by))
        {
            long dx = ax - px;
            long dy = ay - py;
            result = dx * dx + dy * dy;
        }
        else
        {
            long u;
            if ((u = (long) (ay - py) * (ay - by) + (long) (ax - px) * (ax - bx)) < 0L)
            {
                long dx = ax - px;
                long dy = ay - py;
                result = dx * dx + dy * dy;
            }
            else
            {
                long v = (long) (ax - bx) * (ax - bx) + (long) (ay - by) * (ay - by);
                if (u > v)
                {
                    long dx = bx - px;
                    long dy = by - py;
                    result = dx * dx + dy * dy;
                }
                else
                {
                    long t;
                    result = (t = (long) (ay - py) * (bx - ax) - (long) (ax - px) * (by - ay)) * t / v;
                }
            }
        }
        return (int) Math.min(result, Integer.MAX_VALUE);
    }

    public static long squaredDistance(int x1, int y1, int x2, int y2)
    {
        long dx = x1 - x2;
        long dy = y1 - y2;
        return dx * dx + dy * dy;
    }

    /**
     * Passes the squared distance, computed in long, to TrigMath.isqrtLong.
     */
    public static int distance(int x1, int y1, int x2, int y2)
    {
        long dx = x1 - x2;
        long dy = y1 - y2;
        return TrigMath.isqrtLong(dx * dx + dy * dy);
    }

    public static int bearing(int x1, int y1, int x2, int y2)
    {
        // A horizontal pair gives 270 when the second point lies at smaller x and 90 otherwise,
        // which includes two equal points.
        if (y1 == y2)
        {
            if (x1 > x2)
            {
                return 270;
            }
            return 90;
        }
        // The dx/dy ratio is scaled by 100000 for TrigMath.findBreakIndex; the result is then
        // moved by 180 when y falls, or by 360 when only x falls, and folded into 0..359.
        int a = TrigMath.findBreakIndex((x2 - x1) * 100000 / (y2 - y1));
        if (y1 > y2)
        {
            a += 180;
        }
        else if (x1 > x2)
        {
            a += 360;
        }
        if (a >= 360)
        {
            a -= 360;
        }
        return a;
    }

    /**
     * Smallest difference between two bearings, from 0 to 180: 350 and 10 give -340 + 360 = 20.
     */
    public static int angleDiff(int bearing1, int bearing2)
    {
        int diff;
        if ((diff = bearing2 - bearing1) < 0)
        {
            if (diff < -180)
            {
                diff += 360;
            }
            else
            {
                diff = -diff;
            }
        }
        else if (diff > 180)
        {
            diff = 360 - diff;
        }
        return diff;
    }

    /**
     * Turn from bearing1 to bearing2 in the increasing direction: 350 to 10 gives 20, and 10 to
     * 350 gives 340.
     */
    public static int angleForward(int bearing1, int bearing2)
    {
        int diff;
        if ((diff = bearing2 - bearing1) < 0)
        {
            diff += 360;
        }
        return diff;
    }

    /**
     * Length of the projection of AP onto AB, limited to 0..|AB| and rounded by adding r / 2. For
     * A(0,0), B(10,0), P(4,7): t = 40, r = 10, (40 + 5) / 10 = 4. A zero-length AB returns 0.
     */
    public static int projectionDistance(int px, int py, int ax, int ay, int bx, int by)
    {
        if ((ax == bx) && (ay == by))
        {
            return 0;
        }
        long t;
        if ((t = (long) (ax - bx) * (ax - px) + (long) (ay - by) * (ay - py)) < 0)
        {
            return 0;
        }
        long ab;
        if ((ab = squaredDistance(ax, ay, bx, by)) <= t)
        {
            return TrigMath.isqrtLong(ab);
        }
        int r = TrigMath.isqrtLong(ab);
        return (int) ((t + r / 2) / r);
    }

    /**
     * Walks the polyline from its first point (forward) or its last point, summing segment lengths
     * until the sum exceeds targetDist. It returns the index reached, never the starting point.
     * For x = 0, 10, 20, 30 on one line and target 15 forward, it returns 2; for target 40 it
     * returns -30.
     */
    public static int findIndexAlong(int[] xs, int[] ys, int count, int targetDist, boolean forward)
    {
        int dist = 0;
        int i;
        int end;
        int dir;
        if (forward)
        {
            dir = 1;
            i = 0;
            end = count - 1;
        }
        else
        {
            dir = -1;
            i = count - 1;
            end = 0;
        }
        while ((i != end) && (targetDist >= dist))
        {
            dist += distance(xs[i], ys[i], xs[(i + dir)], ys[(i + dir)]);
            i += dir;
        }
        // Path shorter than the target distance: report the negated length
        if (targetDist > dist)
        {
            return -dist;
        }
        int result = i;
        if (forward)
        {
            if (result == 0)
            {
                result++;
            }
        }
        else if (result == count - 1)
        {
            result--;
        }
        return result;
    }
}
