package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/*
 * The C-Deck XML parser. parse reads a whole deck document and hands its start tags, texts and end tags to the
 * handler on top of a stack: first the one given to parse (DeckScreen); a screen built while parsing
 * (ItemScreen.activate) attaches itself, a menu command (MenuCommand) is pushed by initCommand, and each pops
 * itself again at its own end tag (beginScreen at </screen>, refresh at </command>). At the end of the
 * document the handler then on top gets onDocumentEnd.
 * Tag and attribute names are given in lower case; attribute values and texts keep their case, with the
 * entities &lt; &gt; &amp; &quot; &apos; &#n; &#xn; decoded. Comments, <?...?> and <!...> are skipped,
 * CDATA sections are text.
 */
public final class ScreenManager {
   private static Vector handlers = new Vector();

   private ScreenManager() {
   }

   public static void parse(ElementHandler handler, DataInputStream in) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] chunk = new byte[1024];
      int n;
      while((n = in.read(chunk)) > 0) {
         buffer.write(chunk, 0, n);
      }

      String xml = new String(buffer.toByteArray(), "UTF-8");
      Vector saved = handlers;
      handlers = new Vector();
      handlers.addElement(handler);

      try {
         parseText(xml);
      } finally {
         handlers = saved;
      }
   }

   // the screen being built takes the following elements
   public static void attach(ElementHandler handler) {
      handlers.addElement(handler);
   }

   // a menu command takes the elements inside its <command>
   public static void initCommand(MenuCommand command) {
      handlers.addElement(command);
   }

   // the screen is complete: the elements go back to the handler before it
   public static void beginScreen() {
      refresh();
   }

   // the top handler is done: the elements go back to the handler before it
   public static void refresh() {
      if (handlers.size() > 1) {
         handlers.removeElementAt(handlers.size() - 1);
      }
   }

   private static ElementHandler current() {
      return (ElementHandler)handlers.lastElement();
   }

   private static void parseText(String xml) throws IOException {
      Vector open = new Vector();
      StringBuffer text = new StringBuffer();
      int length = xml.length();
      int pos = 0;
      if (length > 0 && xml.charAt(0) == '\ufeff') {
         pos = 1;
      }

      while(pos < length) {
         char c = xml.charAt(pos);
         if (c != '<') {
            int next = xml.indexOf('<', pos);
            if (next < 0) {
               next = length;
            }
            text.append(decode(xml.substring(pos, next)));
            pos = next;
         } else if (xml.startsWith("<!--", pos)) {
            pos = skipTo(xml, pos, "-->");
         } else if (xml.startsWith("<![CDATA[", pos)) {
            int end = xml.indexOf("]]>", pos);
            if (end < 0) {
               throw new IOException("unterminated CDATA");
            }
            text.append(xml.substring(pos + 9, end));
            pos = end + 3;
         } else if (xml.startsWith("<?", pos)) {
            pos = skipTo(xml, pos, "?>");
         } else if (xml.startsWith("<!", pos)) {
            pos = skipTo(xml, pos, ">");
         } else if (xml.startsWith("</", pos)) {
            int end = xml.indexOf('>', pos);
            if (end < 0) {
               throw new IOException("unterminated end tag");
            }
            String tag = xml.substring(pos + 2, end).trim().toLowerCase();
            if (open.isEmpty() || !tag.equals(open.lastElement())) {
               throw new IOException("unexpected </" + tag + ">");
            }
            open.removeElementAt(open.size() - 1);
            endElement(tag, text);
            pos = end + 1;
         } else {
            pos = startElement(xml, pos + 1, open, text);
         }
      }

      if (!open.isEmpty()) {
         throw new IOException("missing </" + open.lastElement() + ">");
      }

      current().onDocumentEnd();
   }

   private static int skipTo(String xml, int pos, String end) throws IOException {
      int found = xml.indexOf(end, pos);
      if (found < 0) {
         throw new IOException("unterminated markup");
      }
      return found + end.length();
   }

   // reads "name attr="value" ... [/]>" after the '<'; returns the position after the '>'
   private static int startElement(String xml, int pos, Vector open, StringBuffer text) throws IOException {
      int length = xml.length();
      int start = pos;
      while(pos < length && !isSpace(xml.charAt(pos)) && xml.charAt(pos) != '>' && xml.charAt(pos) != '/') {
         ++pos;
      }

      String tag = xml.substring(start, pos).toLowerCase();
      if (tag.length() == 0) {
         throw new IOException("empty tag");
      }

      Hashtable attributes = new Hashtable();
      boolean empty = false;

      while(true) {
         while(pos < length && isSpace(xml.charAt(pos))) {
            ++pos;
         }
         if (pos >= length) {
            throw new IOException("unterminated <" + tag + ">");
         }

         char c = xml.charAt(pos);
         if (c == '>') {
            ++pos;
            break;
         }
         if (c == '/') {
            if (pos + 1 >= length || xml.charAt(pos + 1) != '>') {
               throw new IOException("bad <" + tag + ">");
            }
            empty = true;
            pos += 2;
            break;
         }

         start = pos;
         while(pos < length && xml.charAt(pos) != '=' && xml.charAt(pos) != '>' && !isSpace(xml.charAt(pos))) {
            ++pos;
         }
         String name = xml.substring(start, pos).toLowerCase();
         while(pos < length && isSpace(xml.charAt(pos))) {
            ++pos;
         }
         if (pos >= length || xml.charAt(pos) != '=') {
            throw new IOException("attribute " + name + " without value");
         }
         ++pos;
         while(pos < length && isSpace(xml.charAt(pos))) {
            ++pos;
         }
         if (pos >= length || xml.charAt(pos) != '"' && xml.charAt(pos) != '\'') {
            throw new IOException("attribute " + name + " not quoted");
         }
         char quote = xml.charAt(pos);
         int end = xml.indexOf(quote, pos + 1);
         if (end < 0) {
            throw new IOException("unterminated attribute " + name);
         }
         attributes.put(name, decode(xml.substring(pos + 1, end)));
         pos = end + 1;
      }

      text.setLength(0);
      current().onElement(tag, attributes);
      if (empty) {
         endElement(tag, text);
      } else {
         open.addElement(tag);
      }
      return pos;
   }

   private static void endElement(String tag, StringBuffer text) {
      String value = text.toString().trim();
      text.setLength(0);
      if (value.length() > 0) {
         current().onText(tag, value);
      }
      current().onElementEnd(tag);
   }

   private static boolean isSpace(char c) {
      return c == ' ' || c == '\t' || c == '\n' || c == '\r';
   }

   private static String decode(String s) {
      int amp = s.indexOf('&');
      if (amp < 0) {
         return s;
      }

      StringBuffer out = new StringBuffer(s.length());
      int pos = 0;
      while(amp >= 0) {
         out.append(s.substring(pos, amp));
         int semi = s.indexOf(';', amp);
         if (semi < 0) {
            pos = amp;
            break;
         }
         String name = s.substring(amp + 1, semi);
         if (name.equals("lt")) {
            out.append('<');
         } else if (name.equals("gt")) {
            out.append('>');
         } else if (name.equals("amp")) {
            out.append('&');
         } else if (name.equals("quot")) {
            out.append('"');
         } else if (name.equals("apos")) {
            out.append('\'');
         } else if (name.startsWith("#x") || name.startsWith("#X")) {
            out.append((char)Integer.parseInt(name.substring(2), 16));
         } else if (name.startsWith("#")) {
            out.append((char)Integer.parseInt(name.substring(1)));
         } else {
            out.append(s.substring(amp, semi + 1));
         }
         pos = semi + 1;
         amp = s.indexOf('&', pos);
      }
      out.append(s.substring(pos));
      return out.toString();
   }
}
