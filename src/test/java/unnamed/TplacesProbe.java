package unnamed;

import midlet.SonyEr;
import navserver.NavServer;
import org.junit.Test;

public class TplacesProbe {
    static SonyEr app;
    static void p() throws Exception { Thread.sleep(300); Emu.idle();
        Object c = app.controller.screenStack.current;
        System.out.println("PROBE " + app.controller.screenStack.getCurrentId() + " " + c + " msg=" + (app.controller.imageCache.messageLines == null ? null : app.controller.imageCache.messageLines[0]) + " prompt=" + app.controller.imageCache.getTitle());
        if (c instanceof BaseScreen) { BaseScreen s = (BaseScreen) c;
        for (int i = 0; i < s.getMinHeight(); i++) System.out.println("ITEM " + s.getItemAt(i).index + " " + s.getItemAt(i).getLabel() + " " + s.getItemAt(i).isSelectable() + " kind=" + s.getItemAt(i).kind + (s.getItemAt(i) instanceof FormField ? " text2=" + ((FormField) s.getItemAt(i)).text2 : ""));
        System.out.println("FOCUS " + (s.getSelectedItem() == null ? null : "" + s.getSelectedItem().index)); }
    }
    static void sel(int index) throws Exception {
        BaseScreen s = (BaseScreen) app.controller.screenStack.current;
        for (int i = 0; i < 20 && (s.getSelectedItem() == null || s.getSelectedItem().index != index); i++) Emu.key(-2);
        Emu.key(-5); p();
    }
    @Test
    public void probe() throws Exception {
        NavServer server = new NavServer(0);
        server.start();
        Colors.defaultAppKey = "http://localhost:" + server.getPort();
        app = (SonyEr) Emu.start(SonyEr.class);
        long end = System.currentTimeMillis() + 20000;
        while ((app.controller == null || app.controller.screenStack == null || app.controller.screenStack.getCurrentId() != 207) && System.currentTimeMillis() < end) Thread.sleep(50);
        javax.microedition.lcdui.Display.getDisplay(app).callSerially(new Runnable() { public void run() {
            ((StartupScreen) app.controller.getRegistered(211)).loadData(); }});
        p();
        sel(0); sel(3); sel(2); sel(6); Thread.sleep(3500); p(); sel(0);
        BaseScreen s = (BaseScreen) app.controller.screenStack.current; s.moveFocusTo(s.getItemAt(0), false); Emu.idle(); p(); Emu.key(-5); p();
        server.stop();
    }
}
