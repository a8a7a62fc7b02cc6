package unnamed;

/**
 * The moving map of the guidance, RouteInfo's renderer. Each update draws, into the frame buffer, the roads
 * of the route around the car, turned so that the driving direction points up, flat (2D) or tilted (3D):
 * the roads of the visible area (TileGrid) by road class with the widths and colours of the theme
 * (DisplayTheme.borderWidths / borderShades / borderColors, class = road kind - 1), the route still to
 * drive over them in the route colour (primaryColor), the street labels (LabelLayout), the destination
 * balloon, the speed cameras of handleMessage and the car.
 * The car stands where the route store's matched position is (DataAccess.getIds / getValues: segment and
 * metres along it); a road id is the route store's segment number (1 to n), negative when walked backwards.
 */
final class RouteSearch extends NavigationView {
    private final MapQuery road = new MapQuery();
    private final PathWalker car = new PathWalker();
    private int[] flatX = new int[16];
    private int[] flatY = new int[16];
    private ItemList cameras;
    private boolean carImagesDay;
    private int routeStamp = -1;
    private int carX;
    private int carY;
    private int carHeading;
    /** Speed cameras shown (RouteInfo.setCamerasVisible). */
    boolean camerasVisible = true;

    RouteSearch(int width, int height) {
        super(width, height, width > height);
    }

    void init() {
        super.init();
        carImagesDay = vehicle == null || vehicle.darkMode;
        loadCarImages(carImagesDay);
    }

    /** The speed cameras on the route: SampleRecord.id = road id, level = metres along it. */
    final void handleMessage(ItemList message) {
        cameras = message;
        compass.reset();
    }

    final void updateLocation(Location location, StatusListener listener, boolean force, boolean redraw) {
        statusListener = listener;
        if (navigator == null || tileGrid == null || frameBuffer == null) {
            return;
        }
        long started = System.currentTimeMillis();
        markFrameStart(lastTickMs);
        try {
            int stamp = navigator.isReady() ? navigator.getCount() * 31 + navigator.getSize() : 0;
            if (stamp != routeStamp) {
                // another route: forget the old one's destination and labels
                routeStamp = stamp;
                reset();
            }
            if (vehicle.darkMode != carImagesDay) {
                carImagesDay = vehicle.darkMode;
                loadCarImages(carImagesDay);
                updateCarCorners();
            }
            if (!locateCar()) {
                frameBuffer.setGradient(vehicle.color, vehicle.style, vehicle.level != 0);
                state = 0;
                return;
            }
            resetStats();
            setHeading(carHeading, carX, carY);
            int span = vehicle.width > 0 ? vehicle.width : 400;
            if (is3dView) {
                span <<= 1;
            }
            int spanY = span * screenHeight / screenWidth;
            minX = carX - (span >> 1);
            maxX = minX + span;
            minY = carY - spanY / (is3dView ? 8 : 4);
            maxY = minY + spanY;
            fitViewport();
            if (state != 1) {
                return; // cancelled (RouteInfo changes the view)
            }
            frameBuffer.setGradient(vehicle.color, vehicle.style, vehicle.level != 0);
            renderer.setEnabled(is3dView);
            drawRoads((DisplayTheme) vehicle);
            if (state != 1) {
                return;
            }
            int[] destination = navigator.getRoadIds();
            currentRoadId = destination != null && tileGrid.findIndex(destination[0], 0) >= 0 ? destination[0] : 0;
            updateBalloon(vehicle.level);
            placeCamera();
            setCarColors(((DisplayTheme) vehicle).highlightColor, ((DisplayTheme) vehicle).activeColor);
            drawCarIcon(carX, carY, carHeading);
            if (overlayVisible) {
                placeLabels((DisplayTheme) vehicle);
            }
            stepCount++;
            markFrameEnd(started);
            setError(null, false);
        } catch (Throwable e) {
            error = e;
            state = 0;
            setError(e, false);
        }
    }

    /** The car's place and heading from the matched position; false without a route. */
    private boolean locateCar() {
        if (!navigator.isReady()) {
            return false;
        }
        int[] ids = navigator.getIds();
        int[] along = navigator.getValues();
        if (ids == null || ids.length == 0) {
            return false;
        }
        int roadId = ids[0];
        int metres = along != null && along.length > 0 ? along[0] : 0;
        if (navigator.readPath(roadId, road) != 1 || road.count < 1) {
            return false;
        }
        car.advanceAlong(metres, metres, roadId, road);
        carX = car.curX;
        carY = car.curY;
        carHeading = heading(car.dirPctX, car.dirPctY);
        return true;
    }

    /** Compass heading in degrees (0 north, 90 east) of the direction (east, north). */
    static int heading(int east, int north) {
        if (north == 0) {
            return east >= 0 ? 90 : 270;
        }
        // arctangent of east / north, microradians
        int rad = TrigMath.arctan((int) ((long) east * 1000000L / north));
        int deg = (int) ((long) rad * 180L / 3141593L);
        if (north < 0) {
            deg += 180;
        } else if (deg < 0) {
            deg += 360;
        }
        return deg;
    }

    /** The flat-map pixel of a route point (resultX, resultY). */
    private void flat(int x, int y) {
        projectToScreen(x, y, true);
    }

    private void drawRoads(DisplayTheme theme) {
        int border = lineWidth;
        // casings first, then the fills, the small roads under the big ones
        for (int pass = 0; pass < 2; pass++) {
            for (int cls = 5; cls >= 0; cls--) {
                int width = theme.borderWidths[cls];
                int color = pass == 0 ? theme.borderShades[cls] : theme.borderColors[cls];
                if (pass == 0) {
                    if (color == 0xFF000000) {
                        continue;
                    }
                    width += border << 1;
                }
                for (int i = 0; i < tileGrid.count; i++) {
                    if ((tileGrid.flags[i] & 64) != 0) {
                        continue;
                    }
                    int segment = tileGrid.ids[i];
                    if (roadClass(segment) != cls) {
                        continue;
                    }
                    if (navigator.readPath(segment, road) == 1) {
                        drawPath(road, 0, width, color);
                    }
                    if (state != 1) {
                        return;
                    }
                }
            }
        }
        // the route still to drive, in the route colour
        int current = car.speed;
        for (int i = 0; i < tileGrid.count; i++) {
            int segment = tileGrid.ids[i];
            if (segment < current || (tileGrid.flags[i] & 64) != 0) {
                continue;
            }
            int width = theme.borderWidths[roadClass(segment)] >> 1 | 1;
            if (navigator.readPath(segment, road) != 1) {
                continue;
            }
            if (segment == current) {
                // from the car on
                int from = car.segIndex;
                int keepX = road.xs[from];
                int keepY = road.ys[from];
                road.xs[from] = carX;
                road.ys[from] = carY;
                drawPath(road, from, width, theme.primaryColor);
                road.xs[from] = keepX;
                road.ys[from] = keepY;
            } else {
                drawPath(road, 0, width, theme.primaryColor);
            }
        }
    }

    /** Road class 0 (motorway) to 5 of a segment. */
    private int roadClass(int segment) {
        int cls = navigator.getKind(segment) - 1;
        return cls < 0 ? 0 : cls > 5 ? 5 : cls;
    }

    /** The polyline of the buffer from point 'from' on, as bands of the given width. */
    private void drawPath(MapQuery path, int from, int width, int color) {
        int n = path.count - from;
        if (n <= 0) {
            return;
        }
        if (flatX.length < n) {
            flatX = new int[n];
            flatY = new int[n];
        }
        for (int i = 0; i < n; i++) {
            flat(path.xs[from + i], path.ys[from + i]);
            flatX[i] = resultX;
            flatY[i] = resultY;
        }
        if (n == 1) {
            return;
        }
        for (int i = 1; i < n; i++) {
            if (projection.isVisible(flatX[i - 1], flatY[i - 1], flatX[i], flatY[i], width)) {
                renderer.drawBand(flatX[i - 1], flatY[i - 1], flatX[i], flatY[i], width, color);
            }
        }
    }

    /** The first speed camera ahead of the car that is on screen. */
    private void placeCamera() {
        compass.reset();
        if (!camerasVisible || cameras == null || speedCameraImage == null) {
            return;
        }
        int current = car.speed;
        for (int i = 0; i < cameras.count; i++) {
            SampleRecord camera = cameras.items[i];
            if (camera == null || camera.id < current || (camera.id == current && camera.level < car.leftover)) {
                continue;
            }
            if (tileGrid.findIndex(camera.id, 0) < 0 || navigator.readPath(camera.id, road) != 1) {
                continue;
            }
            compass.advanceAlong(camera.level, camera.level, camera.id, road);
            flat(compass.curX, compass.curY);
            int x = resultX;
            int y = resultY;
            if (is3dView) {
                if (isOffScreen(x, y)) {
                    compass.reset();
                    continue;
                }
                x = resultX;
                y = resultY;
            }
            if (x <= 0 || x >= screenWidth || y <= 0 || y >= screenHeight) {
                compass.reset();
                continue;
            }
            compass.startIndex = speedCameraImage.getWidth();
            compass.endIndex = speedCameraImage.getHeight();
            compass.setTarget(x - (compass.startIndex >> 1), y);
            return;
        }
    }

    /** The street names: the roads ahead first, kept off the car. */
    private void placeLabels(DisplayTheme theme) {
        overlay.setStyle(theme);
        int current = car.speed;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < tileGrid.count && overlay.getLabelCount() < 10; i++) {
                int roadId = tileGrid.ids[i];
                if ((pass == 0) != (roadId > current)) {
                    continue;
                }
                overlay.placeLabel(roadId, 1, 2);
            }
        }
        overlay.layoutLabels(resultX, resultY, boundsRight, boundsBottom);
        overlay.drawBorders();
    }
}
