package unnamed;

import java.util.Hashtable;

/*
 * Receives the parts of a C-Deck XML document from ScreenManager.parse. The handler that gets them is the one
 * on top of ScreenManager's handler stack (ScreenManager.attach / initCommand push one, beginScreen / refresh
 * pop it). Tag and attribute names arrive in lower case.
 */
public interface ElementHandler {
   // a start tag with its attributes (a tag like <x/> is followed by onElementEnd at once)
   void onElement(String tag, Hashtable attributes);

   // an end tag
   void onElementEnd(String tag);

   // the text inside an element (trimmed, not empty), just before its end tag
   void onText(String tag, String text);

   // the end of the document
   void onDocumentEnd();
}
