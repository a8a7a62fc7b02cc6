package unnamed;

import java.util.Hashtable;

/*
 * The action of a deck item or menu command: <action type="n" parameter="..." message="..."/>.
 * type (DeckScreen.dispatchAction, ItemScreen): -1 none, 0 load screen <parameter> (kept for later),
 * 1 back (this deck screen), 2 back, 3 home, 4 ask the server for screen <parameter> (23: the same,
 * replacing the current screen), 5 the focused item's own action (select, toggle, where-to), 6 details of
 * the place (screen <parameter>, else ad 901), 7 / 8 plan a route to it (AppController.setMode), 9 select
 * the place as the asked location, 10 select it and load screen <parameter>, 11 show it on the map,
 * 12 remove it, 13 send it by SMS, 14 save it in My places, 15 open the web page <parameter> (or the
 * place's "url"), 17 / 18 / 19 /
 * 20 / 21 / 22 open screens 101 / 5 / 110 / 213 / 6 / 1, 24 clear this screen's history, 25 show the note
 * of the focused text item. message: the text shown while the server answers.
 */
public final class ActionCommand {
   public int type = -1;
   public String parameter;
   public String message;

   public final void load(String tag, Hashtable attributes) {
      String value;
      if ((value = (String)attributes.get("type")) != null) {
         this.type = Integer.parseInt(value.trim());
      }

      if ((value = (String)attributes.get("parameter")) != null) {
         this.parameter = value;
      }

      if ((value = (String)attributes.get("message")) != null) {
         this.message = value;
      }
   }
}
