/*
 * Returns the byte array stored under a key by scanning the parallel keys and data arrays, giving
 * the first match or null.
 */
package unnamed;

public final class ResourceTable {
    byte[][] data;
    String[] keys;

    public ResourceTable(PoiLoader poiLoader) {
    }

    public final byte[] getResource(String key) {
        byte[] result = null;
        for (int i = 0; i < this.keys.length; i++) {
            if (this.keys[i].equals(key)) {
                result = this.data[i];
                break;
            }
        }
        return result;
    }
}
