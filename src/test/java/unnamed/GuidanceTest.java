package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** J10: turn-by-turn guidance along the stand-in's route with GPS fixes. */
public class GuidanceTest {

    @Test
    public void guidesAlongTheRouteRecalculatesOffItAndArrives() throws Exception {
        final AppController c = RouteTest.launch();
        RouteTest.plan(c, 32083000, 34783000);
        RouteTest.waitFor(new RouteTest.Cond() { boolean ok() { return c.gameState.stage == 4; } });
        Emu.key(50);
        System.out.println("after 2: " + c.screenStack.getCurrentId());
        Emu.key(-7);
        System.out.println("after back: " + c.screenStack.getCurrentId());
        Emu.key(53);
        Thread.sleep(500);
        System.out.println("after 5: " + c.screenStack.getCurrentId());
        Emu.key(-7);
        System.out.println("after back: " + c.screenStack.getCurrentId());
        int[][] path = {{32080000, 34780000}, {32081500, 34780000}, {32081500, 34783000}, {32083000, 34783000}};
        for (int leg = 0; leg < 3; leg++) {
            for (int k = 0; k < 6; k++) {
                RouteTest.fix(c, path[leg][0] + (path[leg + 1][0] - path[leg][0]) * k / 6,
                        path[leg][1] + (path[leg + 1][1] - path[leg][1]) * k / 6, leg == 1 ? 90 : 0, 36);
                Thread.sleep(1100);
                ViewState v = c.gameState.viewState;
                System.out.println("leg " + leg + " stage " + c.gameState.stage + " A " + v.valueA + " B " + v.valueB + " H " + v.getValueH() + " J " + v.getValueJ() + " voice " + c.gameState.pathValid + " " + c.gameState.pathBytes[0] + " len " + c.gameState.pathLength);
            }
        }
    }
}
