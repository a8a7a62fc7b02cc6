/*
 * Stand-in for the Wireless Messaging API (JSR 120, javax.wireless.messaging), which no registry serves:
 * only the members the MIDlet calls (SmsSession, SendThread). The sms connection that implements it is
 * org.microemu.cldc.sms.Connection (MicroEmulator's Connector opens it for "sms://" addresses).
 */
package javax.wireless.messaging;

public interface Message {
    /** "sms://<number>:<port>": the sender of a received message, the recipient of one to send. */
    String getAddress();
}
