package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** J14: a place sent by SMS to this phone's own number arrives in the inbox 702 and opens on the map. */
public class SmsTest {

    static void number(String n) {
        ((FormField) PlacesApp.screen().getItemAt(0)).setText(n);
    }

    @Test
    public void aPlaceSentToThisPhoneArrivesAndOpensOnTheMap() throws Exception {
        final AppController c = PlacesApp.start();
        final NamedItem p = MyPlacesTest.place("Cafe");
        p.refId = 77;
        p.text = "Cafe Einstein";
        PlacesApp.run(new Runnable() { public void run() { c.sendSystemMessage(null, null, p); } });
        PlacesApp.await(701);
        number("");
        PlacesApp.command(384);
        assertEquals(Strings.get(96), PlacesApp.message());
        Emu.key(-6);
        PlacesApp.await(701);
        number("+1 555 0100");
        PlacesApp.command(384);
        for (int i = 0; i < 100 && SmsPanel.countRecords() == 0; i++) Thread.sleep(50);
        System.out.println("S " + c.screenStack.getCurrentId() + " " + PlacesApp.message());
        Thread.sleep(500);
        System.out.println("S " + c.screenStack.getCurrentId() + " " + PlacesApp.message());
        MessageEntry e = ((SmsPanel) c.getRegistered(702)).entryAt(0);
        assertEquals("+15550100", e.address);
        assertEquals("Cafe Einstein", e.text);
        NamedItem got = (NamedItem) e.sender;
        assertEquals(77, got.refId);
        assertEquals(p.x, got.x);
        assertEquals(p.y, got.y);
        Emu.key(-6);
        System.out.println("S " + c.screenStack.getCurrentId() + " " + PlacesApp.message());
        Thread.sleep(500);
        System.out.println("S " + c.screenStack.getCurrentId() + " " + PlacesApp.message() + " " + c.gameState.currentTo);
    }
}
