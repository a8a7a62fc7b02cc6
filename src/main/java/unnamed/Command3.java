package unnamed;

import java.util.Hashtable;

public final class Command3
  implements ElementHandler
{
  public short type;
  public ActionCommand action;
  public short priority;
  public short position;
  public String label;
  char[] labelChars;
  public boolean enabled;
  
  public Command3(short labelId)
  {
    this(Strings.get(labelId), 2);
  }
  
  public Command3(short labelId, int priority)
  {
    this(Strings.get(labelId), priority);
  }
  
  public Command3(short labelId, int priority, int commandType)
  {
    this(Strings.get(labelId), priority, commandType);
  }
  
  public Command3(String label)
  {
    this(label, 9);
  }
  
  public Command3(String label, int priority)
  {
    this.type = 0;
    this.priority = ((short)priority);
    this.label = label;
    this.position = 0;
    this.enabled = true;
  }
  
  public Command3(String label, int priority, int commandType)
  {
    this.type = ((short)commandType);
    this.priority = ((short)priority);
    this.label = label;
    this.position = 0;
    this.enabled = true;
  }
  
  public final void setLabel(String label)
  {
    this.label = label;
    this.labelChars = null;
  }
  
  public final void onDocumentEnd() {}
  
  public final void onElementEnd(String tag)
  {
    if (tag.equals("command"))
    {
      if ((this.label != null) && (this.label.length() > 0)) {
        this.enabled = true;
      }
      ScreenManager.refresh();
    }
  }
  
  public final void onElement(String tag, Hashtable attributes)
  {
    if (tag.equals("action"))
    {
      if (this.action == null) {
        this.action = new ActionCommand();
      }
      this.action.load(tag, attributes);
    }
  }
  
  public final void onText(String tag, String text)
  {
  }
}
