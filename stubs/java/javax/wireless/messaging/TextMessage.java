/*
 * Stand-in for the Wireless Messaging API (JSR 120): see Message.java.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
