package unnamed;

import midlet.SonyEr;
import navserver.NavServer;
import org.junit.Test;

public class DeckTest {
    static void dump(SonyEr app, String what) throws Exception {
        Emu.idle();
        Object c = app.controller.screenStack.current;
        StringBuffer b = new StringBuffer("PROBE " + what + " " + app.controller.screenStack.getCurrentId() + " " + c);
        if (c instanceof BaseScreen) { BaseScreen s = (BaseScreen) c; b.append(" title=" + s.title + " sel=" + (s.getSelectedItem() == null ? null : s.getSelectedItem().key));
            for (int i = 0; s.getItemAt(i) != null; i++) b.append(" [" + s.getItemAt(i).key + "|" + s.getItemAt(i).getLabel() + "|" + s.getItemAt(i).kind + "]"); }
        System.out.println(b);
    }

    @Test
    public void probe() throws Exception {
        NavServer server = new NavServer(0);
        server.start();
        Colors.defaultAppKey = "http://localhost:" + server.getPort();
        final SonyEr app = (SonyEr) Emu.start(SonyEr.class);
        long end = System.currentTimeMillis() + 20000;
        while ((app.controller == null || app.controller.screenStack == null || app.controller.screenStack.getCurrentId() != 207) && System.currentTimeMillis() < end) Thread.sleep(50);
        javax.microedition.lcdui.Display.getDisplay(app).callSerially(new Runnable() { public void run() {
            ((StartupScreen) app.controller.getRegistered(211)).loadData(); }});
        for (int i = 0; i < 20; i++) { Thread.sleep(250); Emu.idle();
            System.out.println("PROBE " + app.controller.screenStack.getCurrentId() + " " + Emu.current() + " " + app.controller.screenStack.current); }
        for (int i = 0; i < 8 && ((BaseScreen) app.controller.screenStack.current).getSelectedItem().index != 2; i++) Emu.key(-2);
        Emu.key(-5);
        Thread.sleep(500); Emu.idle(); dump(app, "open");
        Emu.key(50); Emu.key(51); dump(app, "typed");
        Emu.key(-2); dump(app, "down"); Emu.key(-5); dump(app, "fire select");
        Emu.key(-2); Emu.key(-2); dump(app, "down2"); Emu.key(-5); dump(app, "chose");
        Emu.key(-2); dump(app, "down"); Emu.key(-5);
        for (int i = 0; i < 8; i++) { Thread.sleep(250); dump(app, "search"); }
        Emu.key(-7); Thread.sleep(300); dump(app, "-7");
        Emu.key(-7); Thread.sleep(300); dump(app, "-7");
        Emu.key(-5); Thread.sleep(1000); dump(app, "reopen");
        server.stop();
    }
}
