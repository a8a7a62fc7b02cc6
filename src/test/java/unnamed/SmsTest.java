package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** A place sent by SMS to this phone's own number arrives in the inbox 702 and opens on the map. */
public class SmsTest {

    static void number(String n) {
        ((FormField) PlacesApp.screen().getItemAt(0)).setText(n);
    }

    /** The program past a granted login, its SMS receive loop listening on port 16792. */
    static AppController start() throws Exception {
        AppController c = PlacesApp.start();
        java.lang.reflect.Field f = SmsSession.class.getDeclaredField("receiveConnection");
        f.setAccessible(true);
        for (int i = 0; i < 100 && f.get(c.getRegistered(700)) == null; i++) Thread.sleep(50);
        assertNotNull("SMS port 16792 taken by another process", f.get(c.getRegistered(700)));
        return c;
    }

    @Test
    public void aPlaceSentToThisPhoneArrivesAndOpensOnTheMap() throws Exception {
        final AppController c = start();
        NamedItem p = MyPlacesTest.place("Cafe");
        p.refId = 77;
        MyPlacesTest.save(c, p, "Cafe Einstein");
        MyPlacesTest.openBook(c);
        PlacesApp.command(374);                        // Send by SMS
        PlacesApp.await(701);
        number("");
        PlacesApp.command(384);
        assertEquals(Strings.get(96), PlacesApp.message());
        Emu.key(-6);
        PlacesApp.await(701);
        number("+1 555 0100");
        PlacesApp.command(384);
        for (int i = 0; i < 100 && (c.mainHandler.text != Strings.get(125) || !Strings.get(93).equals(PlacesApp.message())); i++) Thread.sleep(50);
        MessageEntry e = ((SmsPanel) c.getRegistered(702)).entryAt(0);
        assertEquals("+15550100", e.address);
        assertEquals("Cafe Einstein", e.text);
        NamedItem got = (NamedItem) e.place;
        assertEquals(77, got.refId);
        assertEquals(p.x, got.x);
        assertEquals(p.y, got.y);
        if (c.screenStack.getCurrentId() == 2) Emu.key(-6);   // the message "sent" above the page
        PlacesApp.await(4);
        Emu.key(-6);                                   // "Show it now?" of 125
        PlacesApp.await(499);
        assertSame(got, ((MapScreen) c.getRegistered(499)).getSelectedItem());
    }

    @Test
    public void theNumberFieldTakesDigits() throws Exception {
        final AppController c = PlacesApp.start();
        String language = Status.languageCode;
        Status.languageCode = "ar";                    // a place without a title in Arabic (was: NullPointerException)
        PlacesApp.run(new Runnable() { public void run() { c.sendPlaceBySms(null, null, MyPlacesTest.place("Cafe")); } });
        Status.languageCode = language;
        PlacesApp.await(701);
        PlacesApp.back();
        PlacesApp.run(new Runnable() { public void run() { c.sendPlaceBySms("Cafe", null, MyPlacesTest.place("Cafe")); } });
        PlacesApp.await(701);
        number("");
        String keys = "5550100";
        for (int i = 0; i < keys.length(); i++) Emu.key(keys.charAt(i));
        assertEquals(keys, ((FormField) PlacesApp.screen().getItemAt(0)).text2);
    }

    /** A place name of 30 or more characters without a word break is cut to 27 and an ellipsis for the title. */
    @Test
    public void aLongPlaceNameWithoutAWordBreakIsCutForTheTitle() throws Exception {
        final AppController c = PlacesApp.start();
        final String[] names = {"Schlossgartenrestaurant-Charlottenburg", " Schlossgartenrestaurant-Charlottenburg"};
        for (final String name : names) {
            PlacesApp.run(() -> c.sendPlaceBySms(name, null, MyPlacesTest.place("Cafe")));
            PlacesApp.await(701);                  // (was: a StringIndexOutOfBoundsException for the leading space)
            assertEquals(name.substring(0, 27) + "...", ((FormField) PlacesApp.screen().getItemAt(1)).text2);   // (was: "...")
            PlacesApp.back();
        }
    }

    @Test
    public void readsAPlaceFromAnotherPhoneAndRefusesALaterFormat() throws Exception {
        final AppController c = start();
        int n = SmsPanel.countRecords();
        Connection.deliver("+4930123", 16792, "TLM \nMeet me here\nby the door\nCafe\n\n15;52516000;13377000;2");
        for (int i = 0; i < 100 && SmsPanel.countRecords() == n; i++) Thread.sleep(50);
        MessageEntry e = ((SmsPanel) c.getRegistered(702)).entryAt(0);
        assertEquals("+4930123", e.address);
        assertEquals("Meet me here", e.text);
        LabelItem got = (LabelItem) e.place;
        assertEquals("Cafe", got.name);
        assertEquals("by the door", got.notes);
        assertEquals(13377000, got.y);
        Connection.deliver("+4930123", 16792, "TLM \nMeet me here\n\n\n\n15;1;2;3");
        for (int i = 0; i < 100 && !Strings.format(99, "<sender>", "+4930123").equals(PlacesApp.message()); i++) Thread.sleep(50);
        assertEquals(Strings.format(99, "<sender>", "+4930123"), PlacesApp.message());
        assertEquals(n + 1, SmsPanel.countRecords());
        PlacesApp.await(2);                            // the message screen takes keys once it is shown
        Emu.key(-6);                                   // closes the message
        PlacesApp.run(() -> ((SecondHandler) c.getRegistered(100)).showInbox());
        int[][] entries = {{394, 499}, {377, 102}, {374, 701}, {375, 651}};   // show on map, details, send by SMS, save
        for (int[] a : entries) {
            PlacesApp.await(702);
            PlacesApp.command(a[0]);
            PlacesApp.await(a[1]);
            PlacesApp.back();
        }
        PlacesApp.await(702);
        PlacesApp.command(387);                        // Delete
        assertEquals(n, SmsPanel.countRecords());
    }

    @After
    public void stop() throws Exception {
        Emu.stop(PlacesApp.app);
    }
}
