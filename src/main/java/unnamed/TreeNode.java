/*
 * A tree of nodes read recursively from a DataInputStream, with each child linked back to its
 * parent. All nodes share the PoiLoader given to the root. loadImage and getTitle both use the
 * image path of this node or of the nearest ancestor with a non-empty one, and return null when no
 * ancestor has one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class TreeNode
{
    TreeNode(PoiLoader poiloader)
    {
        resources = poiloader;
    }

    public final Image loadImage()
    {
        Image image = null;
        if(imagePath == null || imagePath.length() == 0)
        {
            if(parent != null)
                image = parent.loadImage();
        } else
        {
            PoiLoader poiloader;
            byte data[];
            // The image bytes come from the loader's strings resource table by path. A missing
            // resource leaves the result null.
            if((data = (poiloader = resources).strings.getResource(imagePath)) != null)
                image = Image.createImage(data, 0, data.length);
        }
        return image;
    }

    /**
     * This returns the inherited image path, not the title field.
     */
    public final String getTitle()
    {
        String s = null;
        if(imagePath == null || imagePath.length() == 0)
        {
            if(parent != null)
                s = parent.getTitle();
        } else
        {
            s = imagePath;
        }
        return s;
    }

    public final TreeNode getChild(int i)
    {
        TreeNode treenode = null;
        // A leaf node or an out-of-range index gives null rather than an exception.
        if(children != null && i >= 0 && i < children.length)
            treenode = children[i];
        return treenode;
    }

    void readFrom(DataInputStream datainputstream)
        throws IOException
    {
        // The record layout is an int id, a UTF title, a UTF image path and a short child count.
        // Each child's record follows depth-first. A count of zero or less leaves children null.
        nodeId = datainputstream.readInt();
        title = datainputstream.readUTF();
        imagePath = datainputstream.readUTF();
        short childCount;
        if((childCount = datainputstream.readShort()) > 0)
        {
            children = new TreeNode[childCount];
            for(int i = 0; i < childCount; i++)
            {
                children[i] = new TreeNode(resources);
                // The parent link is what lets loadImage and getTitle fall back to ancestors.
                children[i].parent = this;
                children[i].readFrom(datainputstream);
            }

        }
    }

    public final String toString()
    {
        // A null or empty title is shown as ROOT.
        if(title != null && !title.equals(""))
            return title;
        else
            return new String("ROOT");
    }

    public int nodeId;
    public String title;
    private String imagePath;
    public TreeNode parent;
    public TreeNode children[];
    private final PoiLoader resources;

}
