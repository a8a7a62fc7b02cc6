package unnamed;

import java.util.Hashtable;

public final class MenuCommand
  implements ElementHandler
{
  public short type;
  public ActionCommand action;
  public short priority;
  public short position;
  public String label;
  char[] labelChars;
  public boolean enabled;
  
  public MenuCommand(short labelId)
  {
    this(Strings.get(labelId), 2);
  }
  
  public MenuCommand(short labelId, int priority)
  {
    this(Strings.get(labelId), priority);
  }
  
  public MenuCommand(short labelId, int priority, int commandType)
  {
    this(Strings.get(labelId), priority, commandType);
  }
  
  public MenuCommand(String label)
  {
    this(label, 9);
  }
  
  public MenuCommand(String label, int priority)
  {
    this.type = 0;
    this.priority = ((short)priority);
    this.label = label;
    this.position = 0;
    this.enabled = true;
  }
  
  public MenuCommand(String label, int priority, int commandType)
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
