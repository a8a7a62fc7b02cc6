package unnamed;

public class MessageSender
  implements LoginListener
{
  Listener listener;
  Connection2 message;
  
  MessageSender() {}
  
  public final void loadData()
  {
    MenuDispatcher.getApp().getSession().submit(message, listener, 50);
  }
  
  public final void showFailure(Connection2 request, byte code, String text) {
    listener.errorReceived(request, code, text);
  }
}
