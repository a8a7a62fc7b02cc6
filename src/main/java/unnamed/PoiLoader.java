/*
 * Loads a tree of nodes and a table of named byte blocks from one binary resource on first use.
 * findNode and getRoot call load() while root is null, and readData fills root and the string
 * table from the stream. Streams by name come from the shared data cache under the altName set
 * here.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PoiLoader extends ResourceLoader {

    TreeNode root;
    public ResourceTable strings;

    PoiLoader(RecordStoreHelper recordStore) {
        super(recordStore);
        this.altName = "poi";
        this.resourceName = "/poi.bin";
    }

    public final TreeNode findNode(int x) {
        if (root == null) {
            load();
        }
        return findNodeIn(root, x);
    }

    /**
     * Depth-first pre-order search: a node is checked before its children and the first match is
     * returned, so duplicate ids resolve to the one met first; null when none matches.
     */
    private TreeNode findNodeIn(TreeNode node, int x) {
        TreeNode result;
        if (node.nodeId == x) {
            return node;
        } else {
            TreeNode[] children = node.children;
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    if ((result = findNodeIn(children[i], x)) != null) {
                        return result;
                    }
                }
            }
            return null;
        }
    }

    protected final void readData(DataInputStream input) throws IOException {
        root = new TreeNode(this);
        strings = new ResourceTable(this);
        // A leading short is read and discarded before the tree.
        input.readShort();
        root.readFrom(input);
        // string table: count, then name and length-prefixed bytes per entry
        short count = input.readShort();
        // A zero or negative count leaves keys and data unassigned.
        if (count > 0) {
            strings.keys = new String[count];
            strings.data = new byte[count][];
            for (int i = 0; i < count; i++) {
                strings.keys[i] = input.readUTF();
                short length = input.readShort();
                strings.data[i] = new byte[length];
                input.readFully(strings.data[i]);
            }
        }
    }

    public final TreeNode getRoot() {
        if (root == null) {
            load();
        }
        return root;
    }

    public final InputStream openStream(String name) {
        return DataCache.getInstance().openResource(altName, name);
    }

    public final InputStream openStreamById(int i) {
        // Always yields null; only lookup by name returns a stream.
        return null;
    }
}
