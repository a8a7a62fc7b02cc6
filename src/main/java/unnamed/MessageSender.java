package unnamed;

public class MessageSender
  implements Listener
{
  Listener sender;
  Connection2 message;
  
  MessageSender() {}
  
  public final void sendNow()
  {
    MenuDispatcher.getApp().getSession().send(message, sender, 50);
  }
  
  public final void onSent(Connection2 paramHeadlessLayer, byte paramByte, String paramString) {
    sender.handleResponse(paramHeadlessLayer, paramByte, paramString);
  }
}
