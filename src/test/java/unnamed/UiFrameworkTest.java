package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The UI layer in the running program: a message, a prompt and its Callback, the Options menu. */
public class UiFrameworkTest {
    static AppController c;

    @BeforeClass
    public static void start() throws Exception {
        c = PlacesApp.start();
    }

    @Before
    public void home() throws Exception {
        PlacesApp.run(new Runnable() {
            public void run() {
                c.showHome(false, false);
            }
        });
        PlacesApp.await(100);
    }

    @Test
    public void messageShownAndDismissedWithOk() throws Exception {
        PlacesApp.pick(0);                       // Plan route
        PlacesApp.await(300);
        Emu.key(-6);                             // Navigate, no destination yet
        PlacesApp.await(2);
        assertEquals(Strings.get(85), c.mainHandler.messageLines[0]);
        Emu.key(-6);                             // OK
        PlacesApp.await(300);
    }

    @Test
    public void messageClosesItselfAfterItsTime() throws Exception {
        PlacesApp.run(new Runnable() {
            public void run() {
                c.showMessageTimed(null, Strings.get(47), 4, 300);
            }
        });
        PlacesApp.await(2);
        Thread.sleep(1000);
        PlacesApp.await(100);
    }

    @Test
    public void promptCancelledThroughItsCallback() throws Exception {
        PlacesApp.run(new Runnable() {
            public void run() {
                c.showPrompt(c, Strings.get(164));   // as openRequest does while the connection is being set up
            }
        });
        PlacesApp.await(3);
        Emu.key(-7);                             // the busy box's Back: AppController.onFinished pops the prompt
        PlacesApp.await(100);
        openOptions();                           // the menu opens again after a busy box (was: stayed disabled)
        Emu.key(-5);
        PlacesApp.await(6);
    }

    @Test
    public void newScreenPaintedWholeAtOnce() throws Exception {
        for (int i = 0; i < 100; i++) {
            PlacesApp.pick(0);                   // Plan route
            PlacesApp.await(300);
            PlacesApp.run(new Runnable() { public void run() { MainCanvas.instance.keyPressed(-7); } });
            painted();                           // Cancel comes up once its press is painted, as a user's key does
            PlacesApp.run(new Runnable() { public void run() { MainCanvas.instance.keyReleased(-7); } });
            PlacesApp.await(100);
            painted();
            int shown = Emu.pixel(120, 88);      // a row of the menu (was: the route page stayed, 1 in 10)
            MainCanvas.instance.forceRepaint();
            painted();
            assertEquals("screen change " + i, Emu.pixel(120, 88), shown);
        }
    }

    /** A style-4 border with its colours swapped (flag false) is drawn in the other state's colour. */
    @Test
    public void swappedBorderTakesTheOtherStatesColour() throws Exception {
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(20, 20);
        javax.microedition.lcdui.Graphics g = img.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 20, 20);
        DisplayUtil.drawBorder(g, 2, 2, 17, 17, 4, 0, false);
        int[] px = new int[2];
        img.getRGB(px, 0, 1, 2, 9, 1, 1);       // the outline
        img.getRGB(px, 1, 1, 3, 3, 1, 1);       // a corner
        assertEquals(Flags.lightColor, px[0] & 0xffffff);
        assertEquals(Flags.lightColor, px[1] & 0xffffff);
    }

    /** Waits until the render thread (MainCanvas.run) has painted what was asked and waits again. */
    static void painted() throws Exception {
        Thread render = (Thread) RouteTest.field(MainCanvas.instance, MainCanvas.class, "thread");
        for (int i = 0; i < 200 && (MainCanvas.instance.needsRepaint || render.getState() != Thread.State.WAITING); i++) {
            Thread.sleep(10);
        }
    }

    static void openOptions() throws Exception {
        Emu.key(-6);
        Thread.sleep(500);                       // keys wait for the menu to slide in
    }

    @Test
    public void optionsMenuOpenedAndHelpRun() throws Exception {
        openOptions();                           // Options: Help, About
        Emu.key(-2);                             // down moves in the menu, not in the list
        Emu.key(-1);
        Emu.key(-5);
        PlacesApp.await(6);
        assertEquals(100, c.mainHandler.helpSection);   // the help of the main menu
        assertEquals(0, ((BaseScreen) c.screenStack.stack.elementAt(0)).m_focusIndex);
    }

    /** A message closed without showing the screen below (ContentLoader, exit) is no longer the current screen. */
    @Test
    public void nextMessageShownAfterAMessageClosedWithoutShowingTheScreenBelow() throws Exception {
        PlacesApp.run(new Runnable() {
            public void run() {
                c.showMessageTimed(null, Strings.get(47), 4, -1);
                c.trySendScreen(false);
                c.showMessageTimed(null, Strings.get(85), 4, -1);
            }
        });
        PlacesApp.await(2);
        assertEquals(Strings.get(85), c.mainHandler.messageLines[0]);   // (was: dropped, the closed one counted as shown)
        Emu.key(-6);
        PlacesApp.await(100);
    }

    /** 110 opened over a message (the loading state) and popped: it is no longer the current screen. */
    @Test
    public void developerScreenPoppedOverAMessageIsNoLongerCurrent() throws Exception {
        PlacesApp.run(new Runnable() {
            public void run() {
                c.showMessageTimed(null, Strings.get(47), 4, -1);
                c.popToScreen(110);
            }
        });
        PlacesApp.await(110);
        PlacesApp.run(new Runnable() { public void run() { c.popScreen(1); } });
        assertEquals(-1, c.screenStack.getCurrentId());                // (was: 110, exited)
        PlacesApp.run(new Runnable() { public void run() { c.clearScreens(false); } });
        PlacesApp.await(2);
        Emu.key(-6);
        PlacesApp.await(100);
    }

    /** A menu of 30 commands: with the select row or Back it keeps 30 rows; the sub menu opens at its row after a scroll. */
    @Test
    public void menuOfThirtyCommandsAndItsSubMenuAfterAScroll() throws Exception {
        MenuCommand[] list = new MenuCommand[30];
        for (int i = 0; i < list.length; i++) {
            list[i] = new MenuCommand("C" + i, 2);
        }
        java.lang.reflect.Field second = DisplayUtil.class.getDeclaredField("secondary");
        second.setAccessible(true);
        second.set(null, RouteTest.field(null, DisplayUtil.class, "primary"));
        ServerConfig.twoLanguages = true;              // two input languages: the menu has the language sub menu
        DropDownMenu m = new DropDownMenu();
        m.configure(false, false);
        ServerConfig.twoLanguages = false;
        second.set(null, null);
        m.layout(PlacesApp.screen(), (Placement) RouteTest.field(MainCanvas.instance, MainCanvas.class, "menuLayer"));
        org.junit.Assert.assertTrue(m.loadItems(30, list, null, 2));                       // (was: index out of bounds)
        org.junit.Assert.assertTrue(m.loadItems(30, list, new MenuCommand("Back", -1), 0));
        int rows = (Integer) RouteTest.field(m, DropDownMenu.class, "visibleRows");
        for (int i = 0; i < 29 + rows - 1; i++) {
            m.valueAt(i < 29 ? 196608 : 65536);  // down to the last row, up to the first row shown
        }
        m.openSubMenu();
        int rowHeight = (Integer) RouteTest.field(m, DropDownMenu.class, "rowHeight");
        Object sub = RouteTest.field(m, DropDownMenu.class, "subMenu");
        int top = (Integer) RouteTest.field(sub, SubMenuPopup.class, "top");
        org.junit.Assert.assertTrue("sub menu at " + top, top <= m.top + Widget.pad + 1 + rowHeight);   // (was: at the bottom)
    }

    /** A removed left soft-key command (priority 9) leaves the key to the next one added. */
    @Test
    public void leftSoftKeyGoesToTheNextCommandAfterItsCommandIsRemoved() throws Exception {
        final Screen s = PlacesApp.screen();
        final MenuCommand a = new MenuCommand("A"), b = new MenuCommand("B");
        PlacesApp.run(new Runnable() {
            public void run() {
                s.addCommand(a);
                s.removeCommand(a);
                s.addCommand(b);
                s.refreshCommands();
            }
        });
        Object menuLayer = RouteTest.field(MainCanvas.instance, MainCanvas.class, "menuLayer");
        org.junit.Assert.assertSame(b, RouteTest.field(menuLayer, MenuLayer.class, "leftCommand"));   // (was: A)
        PlacesApp.run(new Runnable() { public void run() { s.removeCommand(b); s.refreshCommands(); } });
    }
}
