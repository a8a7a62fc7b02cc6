package unnamed;

public class MessageSender
  implements LoginListener
{
  Listener sender;
  Connection2 message;
  
  MessageSender() {}
  
  public final void loadData()
  {
    MenuDispatcher.getApp().getSession().submit(message, sender, 50);
  }
  
  public final void showFailure(Connection2 request, byte code, String text) {
    sender.errorReceived(request, code, text);
  }
}
