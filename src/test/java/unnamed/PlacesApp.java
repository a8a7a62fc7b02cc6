package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import midlet.SonyEr;
import navserver.NavServer;

/** Test helper of the places tests: the program started against NavServer, past a granted login. */
final class PlacesApp {
    static SonyEr app;

    /** Starts the program and goes on as a granted login does (StartupScreen.loadData): main menu 100. */
    static AppController start() throws Exception {
        welcome(open());
        run(new Runnable() {
            public void run() {
                ((StartupScreen) app.controller.getRegistered(211)).loadData();
            }
        });
        await(100);
        return app.controller;
    }

    /** Starts the program against NavServer. */
    static SonyEr open() throws Exception {
        NavServer server = new NavServer(0);
        server.start();
        Colors.defaultServerUrl = "http://localhost:" + server.getPort();
        return app = (SonyEr) Emu.start(SonyEr.class);
    }

    /** Waits for the start's package list 207; a new user's first start shows the welcome page 205 before it: Continue. */
    static void welcome(SonyEr a) throws Exception {
        app = a;
        NetworkTest.until(() -> a.controller != null && a.controller.screenStack != null
                && (a.controller.screenStack.getCurrentId() == 205 || a.controller.screenStack.getCurrentId() == 207));
        Emu.idle();
        for (int i = 0; i < 20 && a.controller.screenStack.getCurrentId() == 205; i++) {
            Emu.key(-6);                         // Continue (again if 205 was not ready for keys yet)
            Thread.sleep(250);
        }
        await(207);
    }

    static void run(Runnable r) throws Exception {
        Display.getDisplay(app).callSerially(r);
        Emu.idle();
    }

    static BaseScreen screen() {
        return (BaseScreen) app.controller.screenStack.current;
    }

    /** Waits (10 s at most) until screen id is shown. */
    static void await(int id) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && (app.controller == null || app.controller.screenStack == null || app.controller.screenStack.getCurrentId() != id);) {
            Thread.sleep(50);
        }
        Emu.idle();
        assertEquals(id, app.controller.screenStack.getCurrentId());
    }

    /** Moves the focus down to the item with this id and presses fire. */
    static void pick(int index) throws Exception {
        for (int i = 0; i < 40 && (screen().getSelectedItem() == null || screen().getSelectedItem().index != index); i++) {
            Emu.key(i < 20 ? -2 : -1);
        }
        Emu.key(-5);
    }

    /** Waits until the current list has items (a reply arrived). */
    static void awaitItems() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && screen().getMinHeight() == 0;) {
            Thread.sleep(50);
        }
        Emu.idle();
    }

    /** The label of item i of the current list. */
    static String label(int i) {
        return screen().getItemAt(i).getLabel();
    }

    /** Chooses the command labelled Strings.get(labelId) of the current screen, as its menu does. */
    static void command(int labelId) throws Exception {
        final Screen s = (Screen) app.controller.screenStack.current;
        Field f = Screen.class.getDeclaredField("commands");
        f.setAccessible(true);
        MenuCommand[] all = (MenuCommand[]) f.get(s);
        f = Screen.class.getDeclaredField("defaultCommand");
        f.setAccessible(true);
        MenuCommand found = (MenuCommand) f.get(s);
        for (int i = 0; i < all.length; i++) {
            if (all[i] != null && Strings.get(labelId).equals(all[i].label)) {
                found = all[i];
            }
        }
        final MenuCommand c = found;
        assertEquals(Strings.get(labelId), c.label);
        run(new Runnable() {
            public void run() {
                s.onCommandSelected(c);
            }
        });
    }

    /** The back key of the current screen (its onBack). */
    static void back() throws Exception {
        final Screen s = (Screen) app.controller.screenStack.current;
        run(new Runnable() {
            public void run() {
                s.onBack();
            }
        });
    }

    static String message() {
        String[] lines = app.controller.mainHandler.messageLines;
        return lines == null ? null : lines[0];
    }
}
