package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 11: the moving map (ad 400) while guiding. */
public class MovingMapTest {

    static int[] map() throws Exception {
        int[] px = new int[8];
        for (int i = 0; i < px.length; i++) {
            px[i] = Emu.pixel(30 * i, 200);
        }
        return px;
    }

    @Test
    public void drawsTheRouteAndSwitchesViews() throws Exception {
        final AppController c = GuidanceTest.guiding();
        GuidanceTest.drive(c, 0);
        int[] flat = map();
        Emu.key(-1);
        assertTrue(Settings.soundLevel != 0);
        int[] tilted = map();
        assertFalse(java.util.Arrays.equals(flat, tilted));
        Settings.enabled = !Settings.enabled;
        c.pageController.result.setDayTheme(Settings.enabled);
        assertFalse(java.util.Arrays.equals(tilted, map()));
        c.pageController.progress.showLayer(401);
        assertEquals(401, c.screenStack.getCurrentId());
        c.pageController.progress.showLayer(400);
        assertEquals(400, c.screenStack.getCurrentId());
    }
}
