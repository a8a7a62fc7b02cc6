/*
 * Fills the inherited input fields for Hebrew: an uncased alphabet bounded by the given first and
 * last letters, and a keypad character map.
 */
package unnamed;

public final class HebrewInput extends Place
{
  public HebrewInput()
  {
    this(false);
  }
  
  public HebrewInput(boolean paramBoolean) {
    super(paramBoolean);
    
    languageName = "Hebrew";
    
    sampleText = "אבג";
    
    languageCode = "he";
    
    firstChar = 'א';
    lastChar = 'ת';
    
    firstCapital = 'א';
    lastCapital = 'ת';
    
    hasCase = false;
    
    // Row n lists the characters for key n, with the digit itself last; key 0 gives a space and
    // key 1 gives punctuation.
    keyMap = new char[][] { { ' ', '0' }, { '.', ',', '-', '?', '!', '@', '/', ':', '(', ')', '1' }, { 'ד', 'ה', 'ו', '2' }, 
      { 'א', 'ב', 'ג', '3' }, { 'מ', 'ם', 'נ', 'ן', '4' }, 
      { 'י', 'כ', 'ך', 'ל', '5' }, { 'ז', 'ח', 'ט', '6' }, { 'ר', 'ש', 'ת', '7' }, 
      { 'צ', 'ץ', 'ק', '8' }, { 'ס', 'ע', 'פ', 'ף', '9' } };
  }
}
