/*
 * Supplies location data and POI icons for an AppController: it reads the device's own fix from
 * the controller's navigation state, gathers cell identifiers from the host, and resolves POI icon
 * images. Icons are looked up through one Hashtable cache shared by the two image methods. Images
 * loaded by loadPoiImage are stored under the full branded path as well as the short id key. As a
 * result, a later hasBrandedPoiImage call for the same id finds the image in the cache instead of
 * reloading it.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class CellSource {
    public Hashtable imageCache = new Hashtable();
    public AppController client;

    public CellSource(AppController ownerRef) {
        this.client = ownerRef;
    }

    /**
     * Returns null when there is no navigation state, or when waypoint slot 30 does not have
     * status 1 and kind 0; otherwise returns the newly read Waypoint.
     */
    public Waypoint fetchOwnFix() {
        NavigationState gameState = this.client.gameState;
        if (gameState != null) {
            Waypoint item = new Waypoint();
            gameState.readWaypoint(item, 30);
            if (item.status == 1 && item.kind == 0) {
                return item;
            }
            return null;
        }
        return null;
    }

    /**
     * Builds the path from the type, for example 12 gives "/i/branded_poi/12.png", and checks the
     * cache before loading the file; a successful load is cached under that same path.
     */
    public boolean hasBrandedPoiImage(int poiType) {
        Image iconImage;
        String cacheKey = new StringBuffer("/i/branded_poi/").append(Integer.toString(poiType)).append(".png").toString();
        Object obj = this.imageCache.get(cacheKey);
        if (obj == null) {
            iconImage = null;
        } else {
            iconImage = (Image) obj;
        }
        if (!(iconImage != null || (iconImage = ImageLoader.get(cacheKey, false)) == null)) {
            this.imageCache.put(cacheKey, iconImage);
        }
        if (iconImage != null) {
            return true;
        }
        return false;
    }

    /**
     * Tries three sources in order: the short-key cache, the branded file, then the POI tree node
     * whose title names a cached image or a resource in the loader's string table.
     */
    public Image loadPoiImage(int id, boolean fallback) {
        DataCache poi;
        String assetKey = new StringBuffer(Integer.toString(id)).append(".png").toString();
        String imageKey = null;
        boolean cacheResult = false;
        Image iconImage = (Image) this.imageCache.get(assetKey);
        if (iconImage == null) {
            imageKey = new StringBuffer("/i/branded_poi/").append(assetKey).toString();
            iconImage = ImageLoader.get(imageKey, false);
            if (iconImage != null) {
                cacheResult = true;
            }
        }
        // Reached only when neither the short key nor the branded file produced an image; with no
        // DataCache or POI data the result stays null.
        if ((iconImage == null) && (poi = DataCache.getInstance()) != null) {
            PoiLoader poiInfo = poi.getPoiData();
            if (poiInfo != null) {
                TreeNode poiData = poiInfo.findNode(id);
                if (poiData == null) {
                    // The generic icon is returned but not cached, because cacheResult stays
                    // false.
                    if (fallback) {
                        iconImage = ImageLoader.get("/i/general/all_poi.png", true);
                    }
                } else {
                    imageKey = poiData.getTitle();
                    // A hit under the node title is returned without also being cached under the
                    // short key.
                    iconImage = (Image) this.imageCache.get(imageKey);
                    if (iconImage == null) {
                        byte[] buffer = null;
                        if (imageKey != null) {
                            buffer = poiInfo.strings.getResource(imageKey);
                        }
                        if (buffer != null) {
                            // A resource that fails to decode is ignored, so the method returns
                            // null for it.
                            try {
                                iconImage = Image.createImage(buffer, 0, buffer.length);
                                cacheResult = true;
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        // newly loaded images are cached under both the resolved key and the short id key
        if (!(!cacheResult || iconImage == null)) {
            // imageKey is non-null here, because cacheResult is only set after a load that used
            // imageKey.
            this.imageCache.put(imageKey, iconImage);
            this.imageCache.put(assetKey, iconImage);
        }
        return iconImage;
    }

    /**
     * The host fills the StringBuffers in place, and each one is then copied into a String field
     * of the returned LocationInfo.
     */
    public LocationInfo collectCellInfo() {
        LocationInfo info = new LocationInfo();
        this.client.midletHost.collectCellInfo(info.laCodeBuf, info.cellIdBuf, info.mccBuf, info.mncBuf, info.homeMccBuf, info.homeMncBuf, info.uniqueIdBuf);
        info.locationAreaCode = info.homeMccBuf.toString();
        info.cellId = info.homeMncBuf.toString();
        info.currentMcc = info.mccBuf.toString();
        info.currentMnc = info.mncBuf.toString();
        info.homeMcc = info.laCodeBuf.toString();
        info.homeMnc = info.cellIdBuf.toString();
        info.uniqueCellId = info.uniqueIdBuf.toString();
        info.signalStrength = info.signalBuf.toString();
        return info;
    }
}
