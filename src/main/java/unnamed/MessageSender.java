/*
 * Keeps a request and its listener: loadData submits the request to the app session, and
 * showFailure passes an error straight to the listener.
 */
package unnamed;

public class MessageSender
  implements LoginListener
{
  Listener listener;
  ServerRequest message;
  
  MessageSender() {}
  
  public final void loadData()
  {
    // Both fields must be set before this call, and 50 is passed to submit unchanged.
    MenuDispatcher.getApp().getSession().submit(message, listener, 50);
  }
  
  public final void showFailure(ServerRequest request, byte code, String text) {
    listener.errorReceived(request, code, text);
  }
}
