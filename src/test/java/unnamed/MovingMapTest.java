package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The moving map (ad 400) while guiding. */
public class MovingMapTest {

    static int[] map() throws Exception {
        int[] px = new int[8];
        for (int i = 0; i < px.length; i++) {
            px[i] = Emu.pixel(30 * i, 200);
        }
        return px;
    }

    /** The road ahead of the car (east, north) shows above it; no two street labels overlap. */
    static void checkView(NavigationView view, int east, int north) throws Exception {
        map();
        view.projectToScreen(view.anchorX, view.anchorY, true);
        int carX = view.resultX;
        int carY = view.resultY;
        view.projectToScreen(view.anchorX + east, view.anchorY + north, true);
        assertTrue(view.resultY < carY - 10);
        assertEquals(carX, view.resultX, 3);
        PathWalker[] labels = (PathWalker[]) RouteTest.field(view.overlay, LabelLayout.class, "labels");
        for (int i = 0; i < view.overlay.getLabelCount(); i++) {
            PathWalker a = labels[i];
            for (int j = 0; j < i; j++) {
                PathWalker b = labels[j];
                assertFalse(a.speed != 0 && a.lastSeg >= 0 && b.speed != 0 && b.lastSeg >= 0
                        && a.targetX <= b.targetX + b.startIndex && b.targetX <= a.targetX + a.startIndex
                        && a.targetY <= b.targetY + b.endIndex + b.offset && b.targetY <= a.targetY + a.endIndex + a.offset);
            }
        }
    }

    @Test
    public void drawsTheRouteAroundTheCarAndSwitchesViews() throws Exception {
        final AppController c = GuidanceTest.guiding();
        NavigationView view = (NavigationView) RouteTest.field(c.routeController.result, RouteInfo.class, "view");
        GuidanceTest.drive(c, 0);
        checkView(view, 0, 50);
        int[] flat = map();
        Emu.key(-1);
        UiFrameworkTest.painted();
        assertTrue(Settings.soundLevel != 0);
        int[] tilted = map();
        assertFalse(java.util.Arrays.equals(flat, tilted));
        Settings.enabled = !Settings.enabled;
        c.routeController.result.setDayTheme(Settings.enabled);
        c.flushScreens();
        RouteTest.fix(c, 32081250, 34780000, 0, 36);
        Thread.sleep(1100);
        int[] night = map();
        assertFalse(java.util.Arrays.equals(tilted, night));
        GuidanceTest.drive(c, 1);
        checkView(view, 50, 0);
        c.routeController.progress.showLayer(401);
        assertEquals(401, c.screenStack.getCurrentId());
        c.routeController.progress.showLayer(400);
        assertEquals(400, c.screenStack.getCurrentId());
    }
}
