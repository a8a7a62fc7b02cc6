package unnamed;

import midlet.SonyEr;
import navserver.NavServer;
import org.junit.Test;

public class TuiProbe {
    static void dump(AppController c) {
        StringBuffer sb = new StringBuffer("stack:");
        for (int i = 0; i < c.screenStack.stack.size(); i++) sb.append(' ').append(((Command2) c.screenStack.stack.elementAt(i)).getId());
        sb.append(" current=").append(c.screenStack.getCurrentId());
        Command2 cur = c.screenStack.current;
        if (cur instanceof BaseScreen) {
            BaseScreen b = (BaseScreen) cur;
            sb.append(" title=").append(b.title).append(" focus=").append(b.m_focusIndex).append(" items:");
            for (int i = 0; b.getItemAt(i) != null; i++) sb.append(" [").append(b.getItemAt(i).index).append(' ').append(b.getItemAt(i).getLabel()).append(']');
        } else if (cur instanceof Screen) sb.append(" title=").append(((Screen) cur).title).append(" ").append(cur.getClass().getSimpleName());
        try {
            Object ml = f(MainCanvas.instance, "menuLayer"), dd = f(MainCanvas.instance, "gameLayer");
            sb.append("\n   bar mode=").append(f(ml, "mode")).append(" exp=").append(f(ml, "expanded")).append(" L=").append(lab(f(ml, "leftCommand"))).append(" R=").append(lab(f(ml, "rightCommand"))).append(" M=").append(lab(f(ml, "modalCommand")));
            sb.append(" menu visible=").append(((Widget) dd).visible).append(" sel=").append(f(dd, "selectedIndex")).append(" [");
            Command3[] it = (Command3[]) f(dd, "items");
            for (int i = 0; i < ((Widget) dd).itemCount; i++) sb.append(lab(it[i])).append(',');
            sb.append(']');
        } catch (Exception e) { sb.append(e); }
        System.out.println(sb);
    }
    static String lab(Object c) { return c == null ? "-" : ((Command3) c).label + "/" + ((Command3) c).type; }
    static Object f(Object o, String n) throws Exception {
        for (Class k = o.getClass(); k != null; k = k.getSuperclass()) {
            try { java.lang.reflect.Field x = k.getDeclaredField(n); x.setAccessible(true); return x.get(o); } catch (NoSuchFieldException e) { }
        }
        throw new NoSuchFieldException(n);
    }

    @Test
    public void probe() throws Exception {
        NavServer server = new NavServer(0);
        server.start();
        Colors.defaultAppKey = "http://localhost:" + server.getPort();
        SonyEr app = (SonyEr) Emu.start(SonyEr.class);
        long end = System.currentTimeMillis() + 20000;
        while ((app.controller == null || app.controller.screenStack == null || app.controller.screenStack.getCurrentId() != 207) && System.currentTimeMillis() < end) Thread.sleep(50);
        AppController c = app.controller;
        dump(c);
        ((StartupScreen) c.getRegistered(211)).loadData();
        Thread.sleep(2000); Emu.idle();
        dump(c);
        String[] steps = System.getenv("STEPS").split(",");
        for (int i = 0; i < steps.length; i++) {
            if (steps[i].length() == 0) continue;
            if (steps[i].equals("H")) { final AppController cc = c; PlacesApp.app = app; PlacesApp.run(new Runnable() { public void run() { cc.showHome(false, false); } }); }
            else if (steps[i].equals("P")) { final AppController cc = c; PlacesApp.app = app; PlacesApp.run(new Runnable() { public void run() { cc.showPrompt(cc, "prompt"); } }); }
            else Emu.key(Integer.parseInt(steps[i]));
            Thread.sleep(300); Emu.idle();
            System.out.println("key " + steps[i]);
            dump(c);
        }
        server.stop();
    }

    static volatile navserver.Request audit;
    static SonyEr startToMenu(NavServer server) throws Exception {
        SonyEr app = (SonyEr) Emu.start(SonyEr.class);
        long end = System.currentTimeMillis() + 20000;
        while ((app.controller == null || app.controller.screenStack == null || app.controller.screenStack.getCurrentId() != 207) && System.currentTimeMillis() < end) Thread.sleep(50);
        ((StartupScreen) app.controller.getRegistered(211)).loadData();
        Thread.sleep(1000); Emu.idle();
        dump(app.controller);
        return app;
    }
    @Test
    public void exit() throws Exception {
        NavServer server = new NavServer(0);
        NavServer.register(23, new navserver.Handler() {
            public void handle(navserver.Request r, navserver.Reply reply) { audit = r; }
        });
        server.start();
        Colors.defaultAppKey = "http://localhost:" + server.getPort();
        SonyEr app = startToMenu(server);
        AppController c = app.controller;
        Emu.key(-7); Thread.sleep(300); dump(c);
        System.out.println("page text " + c.imageCache.text);
        Emu.key(-6);
        for (int i = 0; i < 40; i++) { Thread.sleep(100); System.out.println(i + " " + c.screenStack.getCurrentId() + " " + org.microemu.MIDletBridge.getMIDletAccess()); if (i == 3) dump(c); }
        System.out.println("rms " + java.util.Arrays.asList(Emu.rmsDir.list()));
        System.out.println("audit before restart " + audit);
        SonyEr again = startToMenu(server);
        Thread.sleep(2000);
        System.out.println("audit " + audit);
        AuditLog log = new AuditLog(); log.read(audit.in());
        java.io.ByteArrayOutputStream bo = new java.io.ByteArrayOutputStream(); log.write(new java.io.DataOutputStream(bo));
        System.out.println("audit slot " + log.slot + " label " + log.label + " bytes " + bo.size());
        server.stop();
    }
}
