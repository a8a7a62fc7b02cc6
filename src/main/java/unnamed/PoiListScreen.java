/*
 * Runs a paged point-of-interest search. Query, place, source and location each exist twice (an A
 * set and a B set), and multiSource selects which set all accessors use. checkGpsAndLoad decides
 * whether a search location is available: it waits for a GPS fix through onChanged, or reports
 * status 6 or 7 to the callback. Otherwise it calls requestPage, which fills the shared PoiQuery
 * and submits it. responseReceived decodes up to 20 NamedItem records, remaps their category ids,
 * and either hands them to the source or shows results screen 612. onEnter must run before a
 * search, since it creates items, poiRequest and gpsFix.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class PoiListScreen extends ScreenBase implements Listener, Callback, Routable, BoolListener {
    /**
     * Page buffer of 20 slots; its NamedItem objects are reused across responses, and slots past
     * the current count are nulled.
     */
    public NamedItem[] items;
    private PoiQuery poiRequest;
    public Waypoint gpsFix;
    public CountryScreen callback;
    public TreeNode place;
    public View searchScreen;
    public View categoryScreen;
    private View resultsScreen;
    public int selectedIndex;
    public boolean loadingPage;
    /**
     * Result window: pageEnd is pageStart plus the number of items in the last single-source
     * response.
     */
    public int totalCount;
    public int pageStart;
    public int pageEnd;
    public int categoryRow;
    public int shownFixState;
    /**
     * When true, every get/set pair below uses the B fields instead of the A fields.
     */
    public boolean multiSource;
    private Routable sourceA;
    private TreeNode placeA;
    private String labelA;
    private DataValue locationA;
    private Routable sourceB;
    private TreeNode placeB;
    private String labelB;
    private DataValue locationB;
    public NavigationState navigationState;
    /**
     * 6 means no location with GPS disabled and 7 means the search failed; getType returns it.
     */
    public int status;

    public final int getType() {
        return status;
    }

    public PoiListScreen(int screenId, AppController parent) {
        super(screenId, parent);

        this.navigationState = parent.gameState;

        // The image is loaded here, but the returned reference is not kept.
        ImageLoader.get("/i/general/all_poi.png");
        multiSource = false;
    }

    public final String getLabel() {
        return Strings.getString(249);
    }

    public final String getDescription() {
        return null;
    }

    public final void onEnter() {
        this.items = new NamedItem[20];

        this.poiRequest = new PoiQuery();
        this.gpsFix = new Waypoint();
        new Hashtable();

        this.searchScreen = super.parent.lookupScreenWith(610, this);
        this.categoryScreen = super.parent.lookupScreenWith(611, this);

        this.loadingPage = false;
        this.shownFixState = -1;
    }

    /**
     * Aborts any pending POI request before cancelling the session and leaving the screen.
     */
    public final void onFinished(boolean userInitiated) {
        super.parent.getSession().abortRequest(this.poiRequest);
        super.parent.cancelSession();
        super.parent.popAndShow(1);
        super.parent.onIdle();
    }

    /**
     * A missing location with GPS disabled fails at once with status 6. A location that is the
     * navigation state's current item is replaced by a GPS marker when a valid fix exists. Without
     * a valid fix, the search pauses for a fix prompt and resumes in onChanged; with GPS disabled,
     * it fails with status 7. Every other location searches directly.
     */
    public final void checkGpsAndLoad() {
        boolean canSearch = true;
        if (this.getLocation() == null && !Settings.gpsEnabled) {
            super.parent.showMessage(null, Strings.getString(111), 4);
            canSearch = false;
            this.status = 6;
            this.notifyListener();
        } else if (this.getLocation() == this.navigationState.currentItem && !super.parent.trySecondaryAction(false)) {
            if (Settings.gpsEnabled) {
                if (this.navigationState.coordinates.isValid()) {
                    final DataValue gpsLoc = new MapMarker((byte) 16);
                    final ItemFactory in = new ItemFactory();
                    in.setFrom(this.navigationState.coordinates);
                    // The marker's y is set from lon and its x from lat.
                    gpsLoc.y = in.lon;
                    gpsLoc.x = in.lat;
                    this.setLocation(gpsLoc);
                } else {
                    // wait for a GPS fix; the search resumes through onChanged
                    super.parent.showPrompt(this, Strings.getString(139));
                    super.parent.startSession(this, true, 50, false);
                    canSearch = false;
                }
            } else {
                super.parent.showMessageTimed(null, Strings.getString(110), 1, -1);
                canSearch = false;
                this.status = 7;
                this.notifyListener();
            }
        }
        
        // Only a search that was not deferred or refused requests the first page and records the
        // query in CountryStore.
        if (canSearch) {
            this.requestPage(0, -1);
            CountryStore.addQuery(this.getQuery());
        }
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void requestCancelled() {
    }

    public final void endOfResponse(ServerRequest session) {
    }

    public void notifyListener() {
        // A source of type 5 is never pushed onto the callback's levels.
        if (this.getSource().getType() == 5) {
            return;
        }
        if (this.callback != null) {
            if (this.callback.canPushLevel()) {
                this.callback.pushLevel(this);
            }
        }
    }

    /**
     * Moves one level down the place tree and resets the category row.
     */
    public final void openChild(final int index) {
        this.place = this.place.getChild(index);
        this.categoryRow = 0;
        // a place without children becomes the search place, otherwise the next level is listed
        if (this.place.children == null) {
            this.setPlace(this.place);
            super.parent.popToAndShow(610);
            return;
        }
        super.parent.popScreen(1);
        super.parent.pushScreen(this.categoryScreen);
    }

    public final void errorReceived(final ServerRequest session, final byte code, final String details) {
        // The error is reported to the user and to the callback only when MenuDispatcher does not
        // handle the code itself.
        if (!MenuDispatcher.handleCommand(code, session, this)) {
            super.parent.dismissIfCurrent(false);
            final String message = MenuDispatcher.lookupLabel(code, details);
            super.parent.showMessage(null, message, 4);
            this.status = 7;
            this.notifyListener();
        }
    }

    /**
     * Only action 7 is decoded. The payload is three ints (total, first index, count) followed by
     * count item records.
     */
    public final void responseReceived(ServerRequest session, byte action, byte[] data) {
        if (action != 7) {
            return;
        }
        this.selectedIndex = 0;
        super.parent.dismissIfCurrent(false);
        try {
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            NamedItem[] items;
            int count;
            if (this.multiSource) {
                // In multi-source mode a fresh array is used and the total and first index are
                // ignored, so the page fields keep the single-source window.
                items = new NamedItem[20];
                in.readInt();
                in.readInt();
                count = in.readInt();
                // The count is capped at 20 to fit the buffer, so a larger page is cut off.
                if (count > 20) {
                    count = 20;
                }
            } else {
                items = this.items;
                this.totalCount = in.readInt();
                this.pageStart = in.readInt();
                count = in.readInt();
                if (count > 20) {
                    count = 20;
                }
                // For example, pageStart 20 and count 15 give pageEnd 35.
                this.pageEnd = this.pageStart + count;
                // Pages after the first start the selection at 1 instead of 0.
                if (this.pageStart > 0) {
                    this.selectedIndex = 1;
                }
            }
            final CellSource canvas = super.parent.getCellSource();
            final PoiLoader cache = DataCache.getInstance().getPoiData();
            for (int i = 0; i < count; ++i) {
                NamedItem element = items[i];
                if (element == null) {
                    element = (items[i] = new NamedItem());
                } else {
                    element.reset();
                }
                element.read(in, false, 1);
                // The item's own kind is kept in originalType, and kind is forced to 13.
                element.originalType = element.kind;
                element.kind = 13;
                // Items without a branded image take the category node id from the POI cache. If
                // no cache node exists, they fall back to the current place's node id.
                if (!canvas.hasBrandedPoiImage(element.categoryId)) {
                    int id = -1;
                    if (cache != null) {
                        final TreeNode node = cache.findNode(element.categoryId);
                        if (node != null) {
                            id = node.nodeId;
                        }
                    }
                    if (id < 0) {
                        final TreeNode place;
                        element.categoryId = (place = this.getPlace()).nodeId;
                    } else {
                        element.categoryId = id;
                    }
                }
            }
            // Clearing the trailing slots keeps items from an earlier, longer page from showing.
            for (int i = count; i < items.length; ++i) {
                items[i] = null;
            }
            if (this.multiSource) {
                this.getSource().onItemsChanged(items, count);
            } else {
                // If screen 612 is not already on the stack, the results screen is pushed.
                if (!super.parent.popToAndShow(612)) {
                    super.parent.pushScreen(this.resultsScreen);
                }
            }
        } catch (Exception ex) {
            // Any decoding failure returns to the search screen.
            super.parent.popToAndShow(610);
        }
    }

    public final void onShow() {
    }

    /**
     * Called after the GPS prompt; with items the search is retried, otherwise it fails with
     * status 7.
     */
    public final void onChanged(final boolean hasItems) {
        super.parent.dismissIfCurrent(false);
        if (hasItems) {
            this.checkGpsAndLoad();
        } else {
            this.status = 7;
            this.notifyListener();
        }
    }

    public final void onItemsChanged(final DataValue[] item, final int linkIndex) {
    }

    /**
     * Asks for a window of 20 results starting at startIndex, for example 40 to 59. A null query
     * is sent as an empty string.
     */
    private void requestPage(final int startIndex, final int geoHash) {
        super.parent.showPrompt(this, Strings.getString(139));
        // Sources of kind 2 get no results screen and do not set loadingPage.
        if (this.getSource().getKind() != 2) {
            if (this.resultsScreen == null) {
                this.resultsScreen = super.parent.lookupScreenWith(612, this);
            }
            this.loadingPage = true;
        }
        this.poiRequest.nodeId = this.getPlace().nodeId;
        this.poiRequest.location = this.getLocation();
        this.poiRequest.text = ((this.getQuery() != null) ? this.getQuery() : "");
        this.poiRequest.sortKey = geoHash;
        this.poiRequest.firstIndex = startIndex;
        this.poiRequest.lastIndex = startIndex + 20 - 1;
        super.parent.getSession().submit(this.poiRequest, this, 50);
    }

    /**
     * Returns null when the selection lies outside the current window, for example on an empty
     * page where pageEnd equals pageStart.
     */
    public NamedItem currentItem() {
        NamedItem item = null;
        final int size = this.pageEnd - this.pageStart;
        if (this.selectedIndex >= 0 && this.selectedIndex < size) {
            item = this.items[this.selectedIndex];
        }
        return item;
    }

    public final void showCurrentItem() {
        final NamedItem currentItem;
        if ((currentItem = this.currentItem()) != null) {
            super.parent.sendPacketWithImage(currentItem, currentItem.name, this.iconFor(currentItem), currentItem.subtitle, currentItem.phone, this);
        }
    }

    public final Image iconFor(final NamedItem item) {
        final int n = (item == null) ? -1 : item.categoryId;
        return super.parent.getCellSource().loadPoiImage(n, true);
    }

    /**
     * false requests the next page if pageEnd is below the total. true requests the previous page,
     * clamped at 0, so pageStart 10 restarts at 0. At either end nothing is requested.
     */
    public final void scrollPage(final boolean dir) {
        int start = -1;
        if (!dir) {
            if (this.pageEnd < this.totalCount) {
                start = this.pageEnd;
            }
        } else {
            if (this.pageStart > 0) {
                start = this.pageStart - 20;
                if (start < 0) {
                    start = 0;
                }
            }
        }
        if (start >= 0) {
            this.requestPage(start, -1);
        }
    }

    /**
     * Uses selectedIndex without a range check. Sources of kind 1 show the item's details, and
     * other sources receive the item.
     */
    public final void openItem() {
        final NamedItem item = this.items[this.selectedIndex];
        CountryScreen.selectItem(item);
        if (this.getSource().getKind() == 1) {
            this.showCurrentItem();
        } else {
            this.getSource().handleItem(item);
        }
    }

    public final void refreshFix() {
        this.navigationState.readWaypoint(this.gpsFix, 60);
    }

    /**
     * No location shows the GPS-off icon and kinds 12 and 16 show near-me. Any other location
     * supplies its own icon, told whether the last fix has status 1.
     */
    public final Image statusImage() {
        Image image;
        if (this.getLocation() == null) {
            image = ImageLoader.get("/i/general/gps_off.png");
        } else if (this.getLocation().kind == 12 || this.getLocation().kind == 16) {
            image = ImageLoader.get("/i/general/near_me.png");
        } else {
            image = this.getLocation().getIcon(this.gpsFix.status == 1);
        }
        return image;
    }

    /**
     * Builds the location line the same way: strings 328 or 532 by GPS setting, strings
     * 531/532/328 for the near-me kinds, and formatted text for any other location.
     */
    public final String statusText() {
        String s;
        final DataValue location;
        if ((location = this.getLocation()) == null) {
            if (Settings.gpsEnabled) {
                s = Strings.getString(328);
            } else {
                s = Strings.getString(532);
            }
        } else if (location.kind == 12 || location.kind == 16) {
            if (super.parent.trySecondaryAction(false)) {
                s = Strings.getString(531);
            } else if (super.parent.trySecondaryAction(false) || !Settings.gpsEnabled) {
                s = Strings.getString(532);
            } else {
                s = Strings.getString(328);
            }
        } else {
            s = super.parent.formatText(location, true, 1, 3);
        }
        return s;
    }

    public static String placeName(final TreeNode treeNode) {
        String string = null;
        if (treeNode != null) {
            // The root node (no parent) is shown with string 264 instead of its own text.
            string = ((treeNode.parent == null) ? Strings.getString(264) : treeNode.toString());
        }
        return string;
    }

    /**
     * This accessor and the other get/set pairs below read or write the B field when multiSource
     * is true and the A field otherwise.
     */
    private String getQuery() {
        final String s;
        if (this.multiSource) {
            s = this.labelB;
        } else {
            s = this.labelA;
        }
        return s;
    }

    public final void setQuery(final String s) {
        if (this.multiSource) {
            this.labelB = s;
        } else {
            this.labelA = s;
        }
    }

    public final TreeNode getPlace() {
        final TreeNode treeNode;
        if (this.multiSource) {
            treeNode = this.placeB;
        } else {
            treeNode = this.placeA;
        }
        return treeNode;
    }

    public final void setPlace(final TreeNode treeNode) {
        if (this.multiSource) {
            this.placeB = treeNode;
        } else {
            this.placeA = treeNode;
        }
    }

    private Routable getSource() {
        final Routable routable;
        if (this.multiSource) {
            routable = this.sourceB;
        } else {
            routable = this.sourceA;
        }
        return routable;
    }

    public void setSource(final Routable routable) {
        if (this.multiSource) {
            this.sourceB = routable;
        } else {
            this.sourceA = routable;
        }
    }

    public final int getKind() {
        return 0;
    }

    public final DataValue getLocation() {
        final DataValue dataValue;
        if (this.multiSource) {
            dataValue = this.locationB;
        } else {
            dataValue = this.locationA;
        }
        return dataValue;
    }

    public void setLocation(final DataValue location) {
        if (this.multiSource) {
            this.locationB = location;
        } else {
            this.locationA = location;
        }
    }

    public final void handleItem(final DataValue location) {
        // Takes the chosen location for the active set and returns to the search screen.
        this.setLocation(location);
        super.parent.popToAndShow(610);
    }

    public final void execute() {
        this.getSource().execute();
    }
}
