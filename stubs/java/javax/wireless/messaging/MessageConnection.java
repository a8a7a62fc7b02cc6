/*
 * Stand-in for the Wireless Messaging API (JSR 120): see Message.java.
 * Client mode ("sms://<number>:<port>") sends; server mode ("sms://:<port>") receives.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    /** A new message of the given type, addressed to the connection's address. */
    Message newMessage(String type);

    void send(Message message) throws IOException;

    /** Waits for the next message (server mode); IOException when the connection is closed. */
    Message receive() throws IOException;
}
