/*
 * Abstract base for a navigation map view that rotates, scales and optionally perspective-projects
 * map coordinates into a pixel buffer, then copies that buffer to a Graphics. init must run after
 * navigator and frameBuffer are assigned, and loadCarImages must run before updateCarCorners or
 * setCameraAngle, which read both car sprites. A frame follows setHeading (rotation and base
 * extent), then fitViewport (scale, scroll, visible tile bounds), then the draw helpers. Those
 * helpers all report their output through the shared resultX/resultY fields and, for drawn shapes,
 * boundsRight/boundsBottom. The state field moves between 0, 1, 2, -1 and -2 through resetStats,
 * setHeading, setError and cancel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class NavigationView {
	/**
	 * OR with 1 makes the width odd and at least 1; scale 100 gives 3, scale 200 gives 6|1 = 7.
	 */
	protected static final int lineWidth = 3 * DisplayMetrics.scale / 100 | 1;
	/**
	 * Static, so every view shares one angle; setCameraAngle only accepts values from 110 to 230.
	 */
	private static int cameraAngle = 160;
	protected DataAccess navigator;
	protected ProjectionState projection;
	protected GradientBlender frameBuffer;
	protected CellSource screen;
	protected Vehicle vehicle;
	protected RouteInfo routeInfo;
	protected StatusListener statusListener;
	protected MapQuery routeBuffer = new MapQuery();
	protected RouteNode nodeList = new RouteNode();
	protected RouteNode nearbyNodes = new RouteNode();
	protected Sprite hudSprite;
	private PathWalker balloon = new PathWalker();
	protected PathWalker compass = new PathWalker();
	protected int messageCount;
	/**
	 * Two slots hold the road ids and distances reported by the navigator at reset; updateBalloon
	 * picks slot 0 when the current road matches the first id, otherwise slot 1.
	 */
	private int[] lastRoadIds;
	private int[] lastRoadDists;
	protected int currentRoadId;
	protected LabelLayout overlay;
	/**
	 * Four corners of the visible ground area, built and rotated in fitViewport before their
	 * bounding box goes to the tile grid.
	 */
	private int[] polyX = new int[4];
	private int[] polyY = new int[4];
	private Image balloonImage = null;
	protected Image speedCameraImage = null;
	private Sprite userMarkerSprite = null;
	private Sprite carSprite2d = null;
	private Sprite carSprite3d = null;
	/**
	 * Three car-triangle offsets; drawCarIcon points these at the wide set in 3D and at the narrow
	 * set in 2D.
	 */
	private int[] cornerX = new int[3];
	private int[] cornerY = new int[3];
	private int[] wideOffsetX = new int[3];
	private int[] wideOffsetY = new int[3];
	private int[] narrowOffsetX = new int[3];
	private int[] narrowOffsetY = new int[3];
	protected MapRenderer renderer;
	private int carSize;
	private int carFill;
	private int carOutline;
	protected int horizonY;
	private int focalOffset;
	private int focalLength;
	private int cameraDist;
	private int cameraHeight;
	protected int vanishY;
	protected int nearLeft;
	private int nearRight;
	/**
	 * 0 after construction or clearRoute, 1 while running, 2 or -1 after setError, -2 after
	 * cancel.
	 */
	protected int state;
	protected long lastTickMs;
	protected int stepCount;
	protected int idleCount;
	protected int warnCount;
	protected int mapScale;
	private int elapsedMs;
	private int lastStepMs;
	private int lastStepDelta;
	protected Throwable error;
	protected boolean is3dView = false;
	protected boolean overlayVisible = false;
	protected boolean followMode = false;
	protected int screenWidth;
	protected int screenHeight;
	protected int resultX;
	protected int resultY;
	protected int boundsRight;
	protected int boundsBottom;
	protected int nearestRoadIndex;
	protected int minX;
	protected int minY;
	protected int maxX;
	protected int maxY;
	protected int anchorX;
	protected int anchorY;
	private int headingDeg;
	/**
	 * Rotation factors scaled so 1024 stands for 1.0; each rotation adds 512 and shifts right by
	 * 10 to round.
	 */
	protected int cosine;
	protected int sine;
	protected int scrollX;
	protected int scrollY;
	protected TileGrid tileGrid;
	protected boolean isDisposed;
	private boolean savedIs3d = false;
	/**
	 * Extra pixel clearance added to the balloon's sideways shift in updateBalloon.
	 */
	static private int sideMargin = DisplayMetrics.scale * 7 / 100;

	protected NavigationView(int width, int height, boolean isLandscape) {
		isDisposed = false;
		this.screenHeight = height;
		this.screenWidth = width;
		this.minY = 0;
		this.minX = 0;
		this.maxX = 0;
		this.maxY = 0;
		this.warnCount = 0;
		this.idleCount = 0;
		this.stepCount = 0;
		this.messageCount = 0;
		this.state = 0; // STATE_INIT
		// An anchor of -1 marks it as not yet set by setHeading.
		this.anchorX = -1;
		this.anchorY = -1;
	}

	/**
	 * Reads navigator and frameBuffer, so both must be set first; replaces the query buffers and
	 * builds a renderer and projection sized to the frame buffer.
	 */
	void init() {
		tileGrid = navigator.getGrid();

		routeBuffer = new MapQuery();
		nodeList = new RouteNode();
		nearbyNodes = new RouteNode();

		renderer = new MapRenderer(frameBuffer);
		projection = new ProjectionState(this);
		projection.initScreen(0, 0, frameBuffer.width, frameBuffer.height, screenHeight);

		hudSprite = new Sprite();
		lastRoadIds = new int[2];
		lastRoadDists = new int[2];

		this.currentRoadId = 0;

		overlayVisible = false;
		followMode = false;
	}

	/**
	 * The overlay is created on the first call even when show is false; its style is only cleared
	 * when an existing overlay is hidden. followMode is updated even after disposal.
	 */
	final void setMode(boolean show, boolean follow) {
		if (!isDisposed) {
			if (overlay == null) {
				overlay = new LabelLayout(this, navigator, renderer);
			} else if (!show) {
				overlay.setStyle(null);
			}
			this.overlayVisible = show;
		}
		this.followMode = follow;
	}

	/**
	 * Loads the marker, balloon and speed-camera images once a route is known, then derives the
	 * car triangle from the vehicle size and the camera setup.
	 */
	final void updateCarCorners() {
		if (routeInfo != null) {
			Image img;
			if (userMarkerSprite == null) {
				userMarkerSprite = new Sprite();
				img = ImageLoader.get("/i/general/ur_here.png", true);
				if (img != null) {
					userMarkerSprite.width = img.getWidth();
					userMarkerSprite.height = img.getHeight();
					userMarkerSprite.pixels = new int[userMarkerSprite.width * userMarkerSprite.height];
					img.getRGB(userMarkerSprite.pixels, 0, userMarkerSprite.width,
							0, 0, userMarkerSprite.width, userMarkerSprite.height);
				}
			}
			// Runs before balloonImage is loaded, so on the first call updateBalloon returns at
			// once and the balloon stays hidden.
			updateBalloon(vehicle.level);
			if (balloonImage == null) {
				balloonImage = ImageLoader.get(routeInfo.label, true);
			}

			if (speedCameraImage == null) {
				speedCameraImage = ImageLoader.get("/i/traffic/speed_cameras.png", false);
			}
		}

		// focalDist is positive only in 3D with a vehicle; it then shrinks the car to match
		// perspective.
		int focalDist = 0;
		if (is3dView && vehicle != null) {
			focalDist = cameraDist - vehicle.offset;
		}

		if (vehicle == null) {
			carSize = DisplayMetrics.scale * 17 / 100;
		} else {
			int scale = DisplayMetrics.scale;
			int width = scale / 100 | 1;
			carSize = vehicle.bodyHeight;
			if (focalDist <= 0) {
				// Without perspective shrinking, two thin line widths are added so the outline is
				// not cut off.
				carSize += width << 1;
			}
		}
		int carW = carSize >> 1;
		if (focalDist > 0) {
			// Example: screenHeight 320 and focalOffset 80 give a divisor of 233 - 80 = 153, so
			// carW 20 with focalDist 306 becomes 40 before the line-width trim.
			carW = carW * focalDist / (screenHeight * 73 / 100 - focalOffset);
			carW -= (DisplayMetrics.scale / 100 | 1) << 1;
		}

		int w, h, halfH;
		if (carSprite3d.width > 0 && carSprite3d.height > 0) {
			h = carSprite3d.height;
			w = carSprite3d.width;
			// From the 3D sprite: height 32 gives 2 + 4 = 6 (3/16), width 32 gives 8 - 1 = 7.
			h = (h >> 4) + (h >> 3);
			w = (w >> 2) - 1;
		} else {
			int hm = (DisplayMetrics.scale / 100 | 1) << 2;
			// Shift binds after the addition, so scale 100 and carW 10 give (10 + 10) >> 1 = 10;
			// then w = 10 + 4 = 14 and h = 5 + 2 = 7.
			halfH = carW + carW * 100 / DisplayMetrics.scale >> 1;
			w = halfH + hm;
			h = (halfH >> 1) + (halfH >> 2);
		}

		// Two rear corners sit at (±w, h) and the tip at 1.5 h in front, in unrotated screen
		// units.
		wideOffsetX[0] = -w;
		wideOffsetY[0] = h;
		wideOffsetX[2] = w;
		wideOffsetY[2] = h;
		wideOffsetX[1] = 0;
		wideOffsetY[1] = -(h + (h >> 1));

		// Without a 2D sprite, the narrow triangle reuses the w and h of the wide one.
		if (carSprite2d.width > 0 && carSprite2d.height > 0) {
			h = carSprite2d.height;
			w = carSprite2d.width;
			w /= 5;
			h /= 6;
		}

		narrowOffsetX[0] = -w;
		narrowOffsetY[0] = h;
		narrowOffsetX[2] = w;
		narrowOffsetY[2] = h;
		narrowOffsetX[1] = 0;
		int hm = (DisplayMetrics.scale / 100 | 1);
		// Subtraction binds before the shift, so the tip is 2 × (h - hm) above the centre.
		narrowOffsetY[1] = -(h - hm << 1);

		// Wide offsets are the default until drawCarIcon chooses per mode.
		cornerX = wideOffsetX;
		cornerY = wideOffsetY;
	}

	/**
	 * Fresh sprites are created on every call; when an image fails to load, its sprite only has
	 * what a new Sprite has.
	 */
	public final void loadCarImages(final boolean isDay) {
		Image carImg2d = null;
		Image carImg3d = null;

		carSprite3d = null;
		carSprite2d = null;
		carSprite2d = new Sprite();
		carSprite3d = new Sprite();
		if (isDay) {
			carImg2d = ImageLoader.get("/i/general/car_icon_2d.png", true);
			carImg3d = ImageLoader.get("/i/general/car_icon_3d.png", true);
		} else {
			carImg2d = ImageLoader.get("/i/general/car_icon_2d_night.png", true);
			carImg3d = ImageLoader.get("/i/general/car_icon_3d_night.png", true);
		}

		if (carImg2d != null) {
			carSprite2d.width = carImg2d.getWidth();
			carSprite2d.height = carImg2d.getHeight();
			carSprite2d.pixels = new int[carSprite2d.width * carSprite2d.height];
			carImg2d.getRGB(carSprite2d.pixels, 0, carSprite2d.width, 0, 0,
					carSprite2d.width, carSprite2d.height);
		}

		if (carImg3d != null) {
			carSprite3d.width = carImg3d.getWidth();
			carSprite3d.height = carImg3d.getHeight();
			carSprite3d.pixels = new int[carSprite3d.width * carSprite3d.height];
			carImg3d.getRGB(carSprite3d.pixels, 0, carSprite3d.width, 0, 0,
					carSprite3d.width, carSprite3d.height);
		}
	}

	/**
	 * Saves the current mode and forces 2D; a second pause before resume3d saves false, so the
	 * pair must not nest.
	 */
	final void pause3d(boolean pause) {
		savedIs3d = is3dView;
		is3dView = false;
		renderer.setEnabled(false);
	}

	final void resume3d() {
		is3dView = savedIs3d;
		renderer.setEnabled(is3dView);
	}

	/**
	 * An angle outside 110..230 leaves the previous one in place; the angle actually used is
	 * returned.
	 */
	int setCameraAngle(boolean enable3d, int angle) {
		if ((angle >= 110) && (angle <= 230)) cameraAngle = angle;

		int vehicleMinH = 20;
		short focal = 0;
		if (vehicle != null) {
			vehicleMinH = vehicle.minHeight;
			focal = vehicle.offset;
		}
		horizonY = 105 + TrigMath.isqrtInt(cameraAngle);
		focalOffset = screenHeight / 4;
		// Example: screenHeight 320 and angle 160 give focalOffset 80 and focalLength 32000 / 320
		// = 100.
		focalLength = screenHeight * 100 / (2 * cameraAngle);

		// Continuing: 320 + 40 = 360, above the 340 floor from a default minimum height of 20.
		cameraDist = screenHeight + (focalOffset >> 1);
		if (cameraDist < screenHeight + vehicleMinH) {
			cameraDist = screenHeight + vehicleMinH;
		}
		cameraDist += focal;
		focalLength += focal;

		// Continuing: 320 - 36000 / (360 - 240) = 20.
		cameraHeight = screenHeight - cameraDist * focalLength
				/ (cameraDist - 3 * screenHeight / 4);
		vanishY = screenHeight * (cameraAngle - 90) / 180;
		vanishY = vanishY + cameraDist + focalOffset;
		// Continuing: 320 × 70 / 180 = 124, plus 360 + 80 gives 564, so vanishY = 20 + 36000 / 564
		// = 83.
		vanishY = cameraHeight + cameraDist * focalLength / vanishY;
		renderer.configure(focalOffset, focalLength, cameraDist, cameraHeight, enable3d);

		int startZ = cameraDist - focalOffset;
		int farZ = cameraDist + screenHeight + cameraHeight;
		// Continuing with width 240: farZ = 700 gives nearRight = 240 × 700 / 720 = 233, and
		// startZ = 280 gives nearLeft = 93.
		nearRight = screenWidth * farZ / (cameraDist << 1);
		nearLeft = screenWidth * startZ / (cameraDist << 1);
		projection.setDepths(nearRight, nearLeft);
		is3dView = enable3d;
		// Also saved so a later pause3d/resume3d pair restores this mode.
		savedIs3d = enable3d;

		// The car triangle depends on cameraDist and focalOffset, so it is rebuilt here.
		updateCarCorners();
		return cameraAngle;
	}

	/**
	 * Clears per-route state, then seeds the two road slots from the navigator; second slots are
	 * read only when the arrays hold more than one entry.
	 */
	void reset() {
		tileGrid.clear();
		handleMessage(null);
		clearRoute();
		messageCount = 0;

		lastRoadIds[1] = 0;
		lastRoadIds[0] = 0;
		currentRoadId = 0;

		int[] roadIds = navigator.getRoadIds();
		if (roadIds != null) {
			lastRoadIds[0] = roadIds[0];
			if (roadIds.length > 1) {
				lastRoadIds[1] = roadIds[1];
			}

			int[] roadDists = navigator.getRoadDists();
			if (roadDists != null) {
				lastRoadDists[0] = roadDists[0];
				if (roadDists.length > 1) {
					lastRoadDists[1] = roadDists[1];
				}
			}
		}
	}

	/**
	 * Needs overlay set by setMode, and vehicle set whenever frameBuffer is present.
	 */
	final void clearRoute() {
		currentRoadId = 0;
		balloon.reset();
		compass.reset();
		overlay.setStyle(null);
		if (frameBuffer != null) {
			frameBuffer.setGradient(vehicle.color, vehicle.style, vehicle.level != 0);
		}
		state = 0; // STATE_INIT
	}

	final void setCarColors(int fill, int outline) {
		carFill = fill;
		carOutline = outline;
	}

	abstract void handleMessage(ItemList message);

	/**
	 * Starts a run: state 1, timing and counters zeroed, tile grid emptied.
	 */
	final void resetStats() {
		state = 1; // STATE_RUNNING
		elapsedMs = 0;
		lastStepDelta = 0;
		lastStepMs = 0;
		warnCount = 0;
		idleCount = 0;
		stepCount = 0;

		tileGrid.clear();
		currentRoadId = 0;
	}

	/**
	 * Normalises the heading into 0..359 for ordinary input, e.g. -30 becomes 330 and 725 becomes
	 * 5, then sets the rotation factors and a square base extent.
	 */
	final void setHeading(int degrees, int anchorX, int anchorY) {
		state = 1; // STATE_RUNNING
		headingDeg = degrees;
		if (degrees < 0) degrees = -degrees;
		while (degrees >= 360) {
			degrees -= 360;
		}
		if (headingDeg < 0) {
			headingDeg = 360 - degrees;
		} else {
			headingDeg = degrees;
		}

		int trigInput = headingDeg * 1000000;
		long sinVal = TrigMath.cosine(trigInput);
		// The fixed 1024 added before the division rounds the 1024-scaled result.
		this.cosine = (int) (((sinVal << 10) + 1024L) / 100000000L);
		long cosVal = TrigMath.sine(trigInput);
		this.sine = (int) (((cosVal << 10) + 1024L) / 100000000L);

		this.anchorX = anchorX;
		this.anchorY = anchorY;

		// Base extent is a square of half the vehicle width around the origin; fitViewport widens
		// it to the screen's aspect.
		int carHalfW = vehicle.width >> 1;
		this.minX = -carHalfW;
		this.maxX = carHalfW;
		this.minY = -carHalfW;
		this.maxY = carHalfW;
	}

	/**
	 * Fills nearbyNodes with the roads reached from one end of the edge; if none of them except
	 * the edge's own reverse is found in the grid for the target, returns the negated edge. Then
	 * tries the other direction the same way; 0 when neither holds. nearbyNodes keeps the last
	 * query, which findNearestRoad scans.
	 */
	final int findConnectedRoad(int edgeId, int targetNodeId) {
		int result = 0;
		if (navigator.writeState(edgeId, nearbyNodes) == 1) {
			int ok = nearbyNodes.size;
			for (int scan = 0; scan < nearbyNodes.size; scan++) {
				int node = nearbyNodes.values[scan];
				if (node == -edgeId) {
					ok--;
				} else if (tileGrid.findIndex(node, targetNodeId) < 0) {
					ok--;
				}
			}
			if (ok == 0) result = -edgeId;
		}

		if (result == 0 && navigator.writeState(-edgeId, nearbyNodes) == 1) {
			int ok = nearbyNodes.size;
			for (int scan = 0; scan < nearbyNodes.size; scan++) {
				int node = nearbyNodes.values[scan];
				if (node == edgeId) {
					ok--;
				} else if (tileGrid.findIndex(node, targetNodeId) < 0) {
					ok--;
				}
			}
			if (ok == 0) result = edgeId;
		}
		return result;
	}

	/**
	 * Scores each road in nearbyNodes by how well its first segment matches the direction; the
	 * lowest score wins and the scan stops early at 0.
	 */
	final int findNearestRoad(int nodeId, int exclude, int dirX, int dirY) {
		int bestScore = 4000;
		int bestIdx = -1;
		int bestRoad = 0;
		int alignment;
		nearestRoadIndex = -1;
		int dot = dirX * dirX + dirY * dirY;
		// Squared direction components scaled to 32; dirX and dirY must not both be zero.
		int nx = (dirX * dirX << 5) / dot;
		int ny = (dirY * dirY << 5) / dot;
		int ok = nearbyNodes.size;
		for (int scan = 0; scan < nearbyNodes.size && bestScore > 0; scan++) {
			int child = nearbyNodes.values[scan];
			if (child != exclude && child != -exclude) {
				int nodeIdx = tileGrid.findIndex(child, nodeId);
				if (nodeIdx < 0) {
					ok--;
				} else if ((tileGrid.flags[nodeIdx] & 64) != 0) {
					ok--;
				} else if (navigator.readPath(child, routeBuffer) != 1) {
					ok--;
				} else if (routeBuffer.count < 2) {
					ok--;
				} else {
					routeBuffer.roadId = child;
					int axx, axy;
					// A negative id is walked from its end, so the last segment is taken in
					// reverse.
					if (child < 0) {
						dot = routeBuffer.count - 1;
						axx = routeBuffer.xs[dot - 1] - routeBuffer.xs[dot];
						axy = routeBuffer.ys[dot - 1] - routeBuffer.ys[dot];
					} else {
						axx = routeBuffer.xs[1] - routeBuffer.xs[0];
						axy = routeBuffer.ys[1] - routeBuffer.ys[0];
					}
					dot = axx * axx + axy * axy;
					// Compares squared axis proportions; example with direction (1,0): road (1,0)
					// scores 0, road (0,1) scores 1024. Squares drop signs, so the dot-product
					// test below separates opposite directions.
					alignment = (axx * axx << 5) / dot * ny -
							nx * ((axy * axy << 5) / dot);
					if (alignment < 0) alignment = -alignment;
					if (dirX * axx + dirY * axy < 0) {
						// Pointing backwards adds 2000, so road (-1,0) scores 2000 and loses to
						// any forward match under 2000.
						alignment += 2000;
					}
					if (alignment < bestScore) {
						bestScore = alignment;
						bestIdx = nodeIdx;
						bestRoad = child;
					}
				}
			} else {
				ok--;
			}
		}
		// A weak match (over 700) is rejected when more than one usable road remains.
		if (bestScore > 700 && ok > 1) {
			bestRoad = 0;
		}
		if (bestRoad != 0) {
			nearestRoadIndex = bestIdx;
			// routeBuffer holds the last road read, so it is re-read to leave the chosen road's
			// points in it on return.
			if (bestRoad != routeBuffer.roadId &&
					navigator.readPath(bestRoad, routeBuffer) != 1) {
				bestRoad = 0;
			}
		}
		return bestRoad;
	}

	/**
	 * Picks the largest 1024-scaled zoom that fits the extent on screen, pads the other axis
	 * evenly, then computes the visible ground area.
	 */
	final void fitViewport() {
		int axx = maxX - minX;
		int axy = maxY - minY;
		int scaleY = (screenHeight << 10) / axy;
		int scaleX = (screenWidth << 10) / axx;
		int zoomFactor = scaleX < scaleY ? scaleX : scaleY;
		// Example: extent 100×100 on a 240×320 screen gives zoom 2457; x needs no padding, y gets
		// 327680 / 2457 - 100 = 33, split 16 below and 17 above.
		int margin = (screenWidth << 10) / zoomFactor - axx;
		if (margin > 0) {
			minX -= margin >> 1;
			maxX = maxX + margin - (margin >> 1);
		}
		margin = (screenHeight << 10) / zoomFactor - axy;
		if (margin > 0) {
			minY -= margin >> 1;
			maxY = maxY + margin - (margin >> 1);
		}
		mapScale = zoomFactor;
		scrollX = minX;
		scrollY = minY;

		if (is3dView) {
			// Trapezoid of the ground area visible in perspective.
			int h4, h12;
			int h5 = maxX + minX >> 1;
			// The far edge uses nearRight, sits at 120% of the extent height and is 200 units
			// wider.
			int h2 = maxX - minX + 200 >> 1;
			h4 = h2;
			h4 = h4 * nearRight / screenWidth;
			polyX[1] = h5 - h4;
			polyX[2] = h5 + h4;
			h4 = maxY - minY;
			h2 = 120;
			h4 = minY + h4 * h2 / 100;

			polyY[1] = h4;
			polyY[2] = h4;

			// The near edge uses nearLeft, is 50 units wider and sits just below minY.
			h12 = maxX - minX + 50 >> 1;
			h2 = h12 * nearLeft / screenWidth;
			polyX[0] = h5 - h2;
			polyX[3] = h5 + h2;

			h5 = minY - 1;
			polyY[0] = h5;
			polyY[3] = h5;
		} else {
			polyX[0] = minX - 1;
			polyY[0] = minY - 1;
			polyX[1] = minX - 1;
			polyY[1] = maxY + 1;
			polyX[2] = maxX + 1;
			polyY[2] = maxY + 1;
			polyX[3] = maxX + 1;
			polyY[3] = minY - 1;
		}
		for (int corner = 0; corner < 4; corner++) {
			int ddx = polyX[corner] - anchorX;
			int ddy = polyY[corner] - anchorY;
			// Rotates each corner about the anchor by the view heading so the box covers the
			// turned view.
			polyX[corner] = anchorX + (ddx * this.cosine + ddy * sine + 512 >> 10);
			polyY[corner] = anchorY - (ddx * sine - ddy * this.cosine + 512 >> 10);
		}

		int minBx, maxBx, minBy, maxBy;
		minBx = maxBx = polyX[0];
		minBy = maxBy = polyY[0];
		for (int corner = 1; corner < 4; corner++) {
			int coord;
			coord = polyX[corner];
			if (coord < minBx) {
				minBx = coord;
			} else if (coord > maxBx) {
				maxBx = coord;
			}
			coord = polyY[corner];
			if (coord < minBy) {
				minBy = coord;
			} else if (coord > maxBy) {
				maxBy = coord;
			}
		}
		tileGrid.setBounds(minBx, minBy, maxBx, maxBy);

		// Rebases the extent to the origin and stores it in 1024 units.
		maxX -= minX;
		minX = 0;
		maxX <<= 10;
		maxY -= minY;
		minY = 0;
		maxY <<= 10;
	}

	/**
	 * Rotates the point about the anchor, applies scroll and scale, and flips y so larger map y
	 * moves up on screen; one extra bit of precision is kept and dropped at the end for rounding.
	 */
	final void projectToScreen(int mapX, int mapY, boolean shift) {
		long cosC = this.cosine;
		long sinC = this.sine;
		long bias = 512L;
		long px = (anchorX - scrollX << 10) + bias;
		long py = (anchorY - scrollY << 10) + bias;
		long dx = mapX - anchorX;
		long dy = mapY - anchorY;
		long sx = px + dx * cosC - dy * sinC >> 9;
		long sy = py + dx * sinC + dy * cosC >> 9;
		sx = sx * mapScale + bias >> 10;
		sy = (screenHeight << 1) - (sy * mapScale + bias >> 10);
		resultX = (int) (sx >> 1);
		resultY = (int) (sy >> 1);
	}

	/**
	 * Rotates and scales a map vector so a length of 100 map units becomes distance pixels (or its
	 * plain scaled length when distance ≤ 0), then applies the side rule: 1 reverses, 2 and 3 turn
	 * a quarter each way, others keep it.
	 */
	final int projectDirection(int dx, int dy, int distance, int side) {
		int px = dx * cosine - dy * sine + 512 >> 9;
		int py = dx * sine + dy * cosine + 512 >> 9;
		px = px * mapScale + 512 >> 10;
		py = -(py * mapScale + 512 >> 10);
		int normLen = 100 * mapScale + 512 >> 10;
		if (distance <= 0) distance = normLen;
		px = px * distance / normLen >> 1;
		py = py * distance / normLen >> 1;

		switch (side) {
		case 1:
			resultX = -px;
			resultY = -py;
			break;
		case 2:
			resultX = py;
			resultY = -px;
			break;
		case 3:
			resultX = -py;
			resultY = px;
			break;
		default:
			resultX = px;
			resultY = py;
			break;
		}

		// Returns 1 or 0 by the sign of resultY when the vertical part is larger, otherwise 2 or 3
		// by the sign of resultX; ties count as horizontal.
		if (px < 0) px = -px;
		if (py < 0) py = -py;

		int result;
		if (py > px) {
			if (side >= 4) {
				if (side == 5) {
					if (resultY <= 0) px <<= 1;
				}
				if (py > px >> 1) {
					result = resultY > 0 ? 1 : 0;
				} else {
					result = resultX < 0 ? 2 : 3;
				}
			} else {
				result = resultY > 0 ? 1 : 0;
			}
		} else {
			result = resultX < 0 ? 2 : 3;
		}
		return result;
	}

	/**
	 * Perspective-maps a flat screen point: x is spread about the centre and y placed by depth.
	 * Example with the camera numbers above: (120, 80) maps to (120, 120), which is below vanishY
	 * + 10 = 93, so it is on screen.
	 */
	final boolean isOffScreen(int px, int py) {
		int halfW = screenWidth + 1 >> 1;
		int dx = px - halfW;
		int dy = py - focalOffset;
		int denom = cameraDist - dy;
		resultX = halfW + cameraDist * dx / denom;
		resultY = cameraHeight + cameraDist * focalLength / denom;
		boolean off = false;
		if (resultX < 0 || resultX > screenWidth) {
			off = true;
		} else if (resultY > screenHeight) {
			off = true;
		} else {
			// Points within 10 pixels of the vanishing line count as off screen.
			off = resultY < vanishY + 10;
		}
		return off;
	}

	/**
	 * Draws the car at a map point; a negative heading draws it unturned, otherwise it is turned
	 * by its heading relative to the view.
	 */
	final void drawCarIcon(int mapX, int mapY, int heading) {
		int dx = mapX - anchorX;
		int dy = mapY - anchorY;
		int rx = dx * this.cosine - dy * sine;
		int ry = dx * sine + dy * this.cosine;
		rx = (rx + 512 >> 10) - scrollX + anchorX;
		ry = (ry + 512 >> 10) - scrollY + anchorY;
		int baseX = rx * mapScale + 512 >> 10;
		int baseY = screenHeight - (ry * mapScale + 512 >> 10) + 1;
		int cosA = 1024;
		int sinA = 0;
		if (heading >= 0) {
			int angle = (heading - headingDeg) * 1000000;
			cosA = (int) (TrigMath.cosine(angle) * 1024L / 100000000L);
			sinA = (int) (TrigMath.sine(angle) * 1024L / 100000000L);
		}
		Sprite sprite;
		if (is3dView) {
			isOffScreen(baseX, baseY);
			baseX = resultX;
			baseY = resultY;
			sprite = carSprite3d;
			cornerX = wideOffsetX;
			cornerY = wideOffsetY;
		} else {
			sprite = carSprite2d;
			cornerX = narrowOffsetX;
			cornerY = narrowOffsetY;
		}

		if (sprite.pixels != null) {
			// Post-increment moves the triangle one pixel right and down from the sprite position.
			sprite.x = baseX++;
			sprite.y = baseY++;
			frameBuffer.blendInto(sprite);
		}

		boundsRight = baseX;
		resultX = baseX;
		boundsBottom = baseY;
		resultY = baseY;
		// The path starts 3 units ahead along the heading, then visits the three corners while
		// growing the bounding box in resultX/resultY and boundsRight/boundsBottom.
		rx = 0 * cosA - 3 * sinA + 512 >> 10;
		ry = 0 * sinA + 3 * cosA + 512 >> 10;
		renderer.setColor(carFill, carOutline, 0);
		renderer.setStyle((byte) 4, false);
		renderer.lineTo(baseX + rx, baseY + ry);
		for (int i = 0; i < 3; i++) {
			rx = cornerX[i] * cosA - cornerY[i] * sinA + 512 >> 10;
			ry = cornerX[i] * sinA + cornerY[i] * cosA + 512 >> 10;
			rx += baseX;
			ry += baseY;
			renderer.lineTo(rx, ry);
			if (rx < resultX)
				resultX = rx;
			else if (rx > boundsRight)
				boundsRight = rx;
			if (ry < resultY)
				resultY = ry;
			else if (ry > boundsBottom)
				boundsBottom = ry;
		}
		renderer.endPath();
	}

	final void drawUserMarker(int mapX, int mapY, int size) {
		int dx = mapX - anchorX;
		int dy = mapY - anchorY;
		int px = dx * this.cosine - dy * sine;
		int py = dx * sine + dy * this.cosine;
		px = (px + 512 >> 10) - scrollX + anchorX + 1;
		py = (py + 512 >> 10) - scrollY + anchorY;
		px = px * mapScale + 512 >> 10;
		py = screenHeight - (py * mapScale + 512 >> 10) + 1;

		if (is3dView) {
			isOffScreen(px, py);
			px = resultX;
			py = resultY;
		}

		// A loaded marker image overrides the requested size; without one a diamond is drawn
		// through its top, right, bottom and left points.
		if (userMarkerSprite.pixels != null) size = userMarkerSprite.width;
		int half = size >> 1;
		resultX = px - half;
		boundsRight = px + half;
		resultY = py - half;
		boundsBottom = py + half;

		if (userMarkerSprite.pixels == null) {
			renderer.setColor(carFill, 0xFF000000, 0);
			renderer.setStyle((byte) 4, false);
			renderer.lineTo(px, py - half);
			renderer.lineTo(px + half, py - half + half);
			renderer.lineTo(px, py + half);
			renderer.lineTo(px - half, py + half - half);
			renderer.endPath();
		} else {
			userMarkerSprite.x = px;
			userMarkerSprite.y = py;
			frameBuffer.blendInto(userMarkerSprite);
		}
	}

	/**
	 * Resets first so every early return leaves the balloon hidden; startIndex and endIndex carry
	 * the image size that paint uses for centring.
	 */
	final void updateBalloon(int style) {
		balloon.reset();
		if (balloonImage == null || currentRoadId == 0) return;

		balloon.startIndex = balloonImage.getWidth();
		balloon.endIndex = balloonImage.getHeight();
		if (navigator.readPath(currentRoadId, routeBuffer) != 1) {
			return;
		}

		int dist;
		if (currentRoadId == lastRoadIds[0]) {
			dist = lastRoadDists[0];
		} else {
			dist = lastRoadDists[1];
		}
		balloon.advanceAlong(dist, dist, currentRoadId, routeBuffer);
		projectToScreen(balloon.curX, balloon.curY, true);
		int screenX = resultX;
		int screenY = resultY;

		if (screenY <= 0 || screenY >= screenHeight) {
			balloon.reset();
			return;
		}
		if (is3dView) {
			isOffScreen(screenX, screenY);
			screenX = resultX;
			screenY = resultY;
			// Example: screenHeight 320 and vanishY 83 give a margin of 29, so the balloon needs
			// screenY above 112.
			int margin = screenHeight - vanishY >> 3;
			if (screenY <= vanishY + margin) {
				balloon.reset();
				return;
			}
		}

		int placement;
		int offset = 0;
		placement = navigator.getKind(currentRoadId);
		// Kind 1 or a non-positive style keeps the balloon on the road; otherwise it shifts
		// sideways by style plus sideMargin pixels, but only when that shift is mostly horizontal.
		if (placement == 1 || style <= 0) {
			dist = 0;
			offset = 0;
		} else {
			int side = placement == 2 ? 2 : 3;
			int clearance = style + sideMargin;
			projectDirection(balloon.dirPctX, balloon.dirPctY, clearance, side);
			placement = resultX > 0 ? resultX : -resultX;
			int shift = resultY > 0 ? resultY : -resultY;
			if (placement < shift) {
				dist = 0;
				offset = 0;
			} else {
				dist = resultX;
				offset = resultY;
			}
		}

		screenX += dist;
		screenY += offset;
		if (screenY <= 0 || screenY >= screenHeight) {
			balloon.reset();
			return;
		}
		if (screenX <= 0 || screenX >= screenWidth) {
			balloon.reset();
			return;
		}
		balloon.setTarget(screenX, screenY);
	}

	final void paint(Graphics g, int ox, int oy, boolean showGrid) {
		// Masking with 0xFFFFFF compares RGB only; the first and last rows keep just the
		// background fill.
		int[] pixels = frameBuffer.pixels;
		if (showGrid) {
			int col = frameBuffer.color;
			int end = screenWidth - 1;
			int maxY = screenHeight - 1;
			int fill = col & 16777215;
			g.setColor(fill);
			g.fillRect(ox, oy, screenWidth, screenHeight);
			// Draw each row as runs of one colour, skipping background pixels.
			for (int y = 1; y < maxY; y++) {
				int display = fill;
				int cx = y * screenWidth + 1;
				int count = 0;
				while (count < end) {
					int background = col & 16777215;
					int refX = count;
					while (++refX < end && (display = pixels[cx++] & 16777215) == background) {
					}
					count = refX;
					fill = display;
					for (; count < end && (display = pixels[cx] & 16777215) == fill; cx++, count++) {
					}
					g.setColor(fill);
					g.drawLine(ox + refX, oy + y, ox + count, oy + y);
				}
			}
		} else {
			g.drawRGB(pixels, 0, screenWidth, ox, oy, screenWidth,
					screenHeight, false);
		}

		if (overlayVisible) {
			overlay.paint(g, ox, oy);
		}

		// A non-zero speed marks the icon as visible; flag 128 moves it left by its stored width,
		// and it is centred vertically.
		if (compass.speed != 0) {
			int targetX = compass.targetX;
			int targetY = compass.targetY - (compass.endIndex >> 1);
			if ((compass.flags & 128) != 0) {
				targetX -= compass.startIndex;
			}
			g.drawImage(speedCameraImage, ox + targetX, oy + targetY, 0);
		}

		if (balloon.speed != 0) {
			int targetX = balloon.targetX - (balloon.startIndex >> 1);
			int targetY = balloon.targetY - (balloon.endIndex >> 1);
			g.drawImage(balloonImage, ox + targetX, oy + targetY, 0);
		}
	}

	/**
	 * A forced reset or a running view goes to 2; otherwise a non-null error gives -1 and a null
	 * one leaves the state as is. The listener hears only non-forced changes.
	 */
	final void setError(Throwable e, boolean forceReset) {
		if (forceReset || state == 1) {
			state = 2;
		} else if (e != null) {
			state = -1;
		}
		if (statusListener != null && !forceReset) {
			statusListener.onStateChanged(state);
		}
	}

	/**
	 * Both frame marks add the milliseconds since the given tick to one running total and move
	 * lastTickMs to now.
	 */
	final void markFrameStart(long tickMs) {
		lastTickMs = System.currentTimeMillis();
		lastStepMs = (int) (lastTickMs - tickMs);
		elapsedMs += lastStepMs;
	}

	final void markFrameEnd(long tickMs) {
		lastTickMs = System.currentTimeMillis();
		lastStepDelta = (int) (lastTickMs - tickMs);
		elapsedMs += lastStepDelta;
	}

	final void cancel() {
		// Only a running view can be cancelled.
		if (state == 1) state = -2;
	}
}
