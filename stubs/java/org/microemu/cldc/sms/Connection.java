/*
 * Stand-in for the "sms" connection of MicroEmulator, which 2.0.4 does not have. Its Connector
 * (org.microemu.microedition.io.ConnectorImpl.openSecure) opens a scheme X through the class
 * org.microemu.cldc.X.Connection (a ClosedConnection: open(name)); this is that class for "sms://".
 * It must be on the class path MicroEmulator's Connector loads from (target/classes), not only in the MIDlet jar.
 *
 * - "sms://:<port>" (server mode) listens on UDP port <port> of this machine (loopback): receive() gives each
 *   datagram that arrives there as a TextMessage whose address is "sms://<sender>:<port>".
 * - "sms://<number>:<port>" (client mode): send() prints every message ("SMS to <number>:<port>: <text>"), so a
 *   person sees what left; a message to this phone's own number (system property polaris.sms.number, default
 *   +15550100; digits compared) or to "localhost" goes to UDP port <port> on this machine, i.e. to the open
 *   server connection sms://:<port> (the MIDlet's receive loop listens on 16792).
 * Datagram (UTF-8): the sender's number, '\n', the message text. deliver() sends one (for tests and other tools).
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {

    public static final String OWN_NUMBER_PROPERTY = "polaris.sms.number";

    /** This phone's number. */
    public static String ownNumber() {
        return System.getProperty(OWN_NUMBER_PROPERTY, "+15550100");
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!name.startsWith("sms://")) {
            throw new IllegalArgumentException("not an sms address: " + name);
        }
        String rest = name.substring(6);
        int colon = rest.lastIndexOf(':');
        String number = colon < 0 ? rest : rest.substring(0, colon);
        int port = 0;
        if (colon >= 0) {
            try {
                port = Integer.parseInt(rest.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad sms port: " + name);
            }
        }
        if (number.length() == 0) {
            if (port <= 0) {
                throw new IllegalArgumentException("a server connection needs a port: " + name);
            }
            return new Server(port);
        }
        return new Client(number, port);
    }

    /** Sends one message to the server connection on UDP port <port> of this machine. */
    public static void deliver(String sender, int port, String text) throws IOException {
        byte[] data = utf8(sender + "\n" + text);
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
        } finally {
            socket.close();
        }
    }

    static boolean isOwnNumber(String number) {
        return "localhost".equals(number) || "127.0.0.1".equals(number) || digits(number).equals(digits(ownNumber()));
    }

    private static String digits(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                b.append(c);
            }
        }
        return b.toString();
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    static final class Text implements TextMessage {
        private final String address;
        private String text;

        Text(String address, String text) {
            this.address = address;
            this.text = text;
        }

        public String getAddress() {
            return address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }

    /** Client mode: sends to one number. */
    static final class Client implements MessageConnection {
        private final String number;
        private final int port;
        private boolean closed;

        Client(String number, int port) {
            this.number = number;
            this.port = port;
        }

        public Message newMessage(String type) {
            if (!TEXT_MESSAGE.equals(type)) {
                throw new IllegalArgumentException("only text messages: " + type);
            }
            return new Text("sms://" + number + (port > 0 ? ":" + port : ""), null);
        }

        public void send(Message message) throws IOException {
            if (closed) {
                throw new IOException("connection closed");
            }
            String text = message instanceof TextMessage ? ((TextMessage) message).getPayloadText() : null;
            if (text == null) {
                text = "";
            }
            System.out.println("SMS to " + number + (port > 0 ? ":" + port : "") + ": " + text.replace("\n", "\\n"));
            if (port > 0 && isOwnNumber(number)) {
                deliver(ownNumber(), port, text);
            }
        }

        public Message receive() throws IOException {
            throw new IOException("a client connection does not receive");
        }

        public void close() {
            closed = true;
        }
    }

    /** Server mode: receives what arrives on UDP port <port> of this machine. */
    static final class Server implements MessageConnection {
        private final int port;
        private final DatagramSocket socket;

        Server(int port) throws IOException {
            this.port = port;
            socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        }

        public Message newMessage(String type) {
            throw new IllegalArgumentException("a server connection has no recipient");
        }

        public void send(Message message) throws IOException {
            throw new IOException("a server connection does not send");
        }

        public Message receive() throws IOException {
            byte[] buffer = new byte[4096];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            String data = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
            int nl = data.indexOf('\n');
            String sender = nl < 0 ? "" : data.substring(0, nl);
            String text = nl < 0 ? data : data.substring(nl + 1);
            return new Text("sms://" + sender + ":" + port, text);
        }

        public void close() {
            socket.close();
        }
    }
}
