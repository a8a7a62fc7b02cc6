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
            Emu.key(Integer.parseInt(steps[i]));
            Thread.sleep(300); Emu.idle();
            System.out.println("key " + steps[i]);
            dump(c);
        }
        server.stop();
    }
}
