/*
 * Adapts a RouteSearch view to GuidanceMap. It owns a screen-sized GradientBlender and two
 * DisplayThemes, where themes[0] is used while dayTheme is true. init stores the data sources, and
 * start builds the blender, the themes and a fresh view from them. Setters first store their value
 * and then push it to the view if one exists, so settings made before start take effect when start
 * builds the view. Night and day changes cancel a view in state 1 and wait 50 ms before
 * recomputing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RouteInfo implements GuidanceMap {
    String label;
    static int sizeLimit = 40;
    private DataAccess source = null;
    private CellSource cellSource;
    private StatusListener statusListener;
    private DisplayTheme[] themes = new DisplayTheme[2];
    private GradientBlender blender = null;
    private NavigationView view = null;
    private int cameraAngle = 0;
    private boolean dark = false;
    private boolean manualMode = false;
    private boolean followMode = true;
    private boolean dayTheme = true;
    private boolean highQuality;
    private int span;
    private boolean camerasVisible = true;

    /**
     * Manual mode is always on; only followMode changes it through setMode.
     */
    public RouteInfo(boolean highQuality) {
        this.highQuality = highQuality;
        manualMode = true;
    }
    public final boolean init(DataAccess source, CellSource cellSource) {
        this.source = source;
        this.cellSource = cellSource;
        return true;
    }
    /**
     * The label is stored even when the size is invalid. The blender is rebuilt only when the
     * width or height differ. The themes are created once and then laid out again, and the stored
     * span is applied to them. A new RouteSearch is made on every call.
     */
    public final void start(int w, int h, FontRef font, String label) {
        this.label = label;
        if (w <= 0 || h <= 0)
            return;
        try {
            if (blender != null && (w != blender.stride || h != blender.rows))
                blender = null;
            if (blender == null) {
                blender = new GradientBlender();
                blender.newRegion(w, h);
            }
            if (themes[0] == null)
                themes[0] = new DisplayTheme(true);
            if (themes[1] == null)
                themes[1] = new DisplayTheme(false);
            int bw = 200, bh = 300;
            if (blender != null) {
                bw = blender.stride;
                bh = blender.rows;
            }
            themes[0].computeLayout(dark, bw, bh);
            themes[1].computeLayout(dark, bw, bh);
            themes[0].textStyle = font;
            themes[1].textStyle = font;
            setSpan(span);
            view = new RouteSearch(w, h);
            view.routeInfo = this;
            view.navigator = source;
            view.screen = cellSource;
            view.frameBuffer = blender;
            view.vehicle = themes[0];
            ((RouteSearch) view).camerasVisible = camerasVisible;
            view.init();
            // setCameraAngle returns the angle to keep, which is reused on the next switch.
            cameraAngle = view.setCameraAngle(dark, cameraAngle);
            view.setMode(manualMode, followMode);
        } catch (Throwable ex) {
        }
    }
    public final void setFollowMode(boolean follow) {
        followMode = follow;
        if (view != null)
            view.setMode(manualMode, followMode);
    }
    /**
     * With no live view, or no change, only the flag is stored. Otherwise the layouts and camera
     * angle are rebuilt, and a redraw is triggered with a null location.
     */
    public final void setNight(boolean dark) {
        if (view == null || view.isDisposed || dark == this.dark) {
            this.dark = dark;
            return;
        }
        if (view.state == 1) {
            view.cancel();
            try { Thread.sleep(50); } catch (Exception e) { }
        }
        this.dark = dark;
        themes[0].computeLayout(this.dark, blender.stride, blender.rows);
        themes[1].computeLayout(this.dark, blender.stride, blender.rows);
        cameraAngle = view.setCameraAngle(dark, cameraAngle);
        updateLocation(null, false, false);
    }
    public final void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }
    /**
     * Switching reloads the car images. The theme is then swapped by updateLocation.
     */
    public final void setDayTheme(boolean day) {
        if (view == null || day == dayTheme) {
            dayTheme = day;
            return;
        }
        if (view.state == 1) {
            view.cancel();
            try { Thread.sleep(50); } catch (Exception e) { }
        }
        dayTheme = day;
        if (view != null)
            view.loadCarImages(dayTheme);
        if (!view.isDisposed)
            updateLocation(null, false, false);
    }
    public final void handleMessage(ItemList message) {
        if (view != null)
            view.handleMessage(message);
    }
    public final void clear(String reason) {
        if (view != null)
            view.clearRoute();
    }
    public final void reset() {
        if (view != null)
            view.reset();
    }
    /**
     * Skipped while the view is in state 1. The theme is chosen on every call, so a day or night
     * change shows on the next update.
     */
    public final void updateLocation(Location location, boolean flag1, boolean flag2) {
        if (view == null || view.isDisposed)
            return;
        RouteSearch route = (RouteSearch) view;
        if (route.state == 1)
            return;
        route.vehicle = dayTheme ? themes[0] : themes[1];
        route.updateLocation(location, statusListener, false, flag2);
    }
    /** The map view: 0 flat (2D), otherwise tilted (3D). */
    public final void setViewMode(int level) {
        setNight(level != 0);
    }
    /** Metres of map across the screen (0: the theme's default). */
    public final void setSpan(int volume) {
        span = volume;
        for (int i = 0; i < 2; i++) {
            if (volume > 0 && themes[i] != null)
                themes[i].width = volume;
        }
    }
    /** Speed cameras on the map. */
    public final void setCamerasVisible(boolean visible) {
        camerasVisible = visible;
        if (view != null)
            ((RouteSearch) view).camerasVisible = visible;
    }
    /** A recorded name of the guidance (SoundIndex word), spoken through the host's player. */
    public final void playSound(String name) {
        // Plays every clip that the name maps to. Nothing plays when the name is unknown or no
        // client is attached.
        int[] clips = SoundIndex.lookupName(name);
        if (clips != null && cellSource != null && cellSource.client != null)
            cellSource.client.playClips(clips, clips.length, 1);
    }
    public final void paint(Graphics g, int arg1, int arg2) {
        if (view != null)
            view.paint(g, arg1, arg2, highQuality);
    }
}
