package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

// Sends one SMS to port 16792 of a number (sms://<number>:16792) and tells SmsSession.onSendResult.
final class SendThread extends Thread {
   private final SmsSession session;
   private final boolean silent;
   private final String number;
   private final String text;

   SendThread(SmsSession session, boolean silent, String number, String text) {
      this.session = session;
      this.silent = silent;
      this.number = number;
      this.text = text;
   }

   public final void run() {
      Exception error = null;
      MessageConnection connection = null;
      try {
         connection = (MessageConnection)Connector.open("sms://" + number + ":" + SmsSession.PORT_NUMBER);
         TextMessage message = (TextMessage)connection.newMessage(MessageConnection.TEXT_MESSAGE);
         message.setPayloadText(text);
         connection.send(message);
      } catch (Exception e) {
         error = e;
      }
      if (connection != null) {
         try {
            connection.close();
         } catch (Exception e) {
         }
      }
      SmsSession.onSendResult(session, error, silent);
   }
}
