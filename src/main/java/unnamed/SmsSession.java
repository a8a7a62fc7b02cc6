/*
 * Sends and receives place-sharing text messages over SMS. sendMessage cleans the number, writes a
 * line-based body ending in the place's kind, coordinates and a format number, and starts a
 * SendThread. onSendResult reports the outcome unless onFinished cancelled the send meanwhile.
 * run() listens on the port and decodes each text with parseMessage and readField, which share a
 * cursor. It stores the results in screen 702's list and may raise an alert.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSession
    extends ScreenBase
    implements Callback, TimerCallback, Runnable {

    // ===== Configuration =====
    static final int PORT_NUMBER = 16792;
    static final String SMS_PREFIX = "sms://:";

    // ===== Internal state =====
    private MessageConnection receiveConnection = null;
    /**
     * Checked only between messages: receive() blocks, so the loop ends on the next message, or
     * when closing the connection makes receive() throw.
     */
    public boolean stopped = false;
    /**
     * Set by onFinished, tested by sendMessage and onSendResult, and cleared again at the end of
     * onSendResult.
     */
    private boolean cancelled = false;

    private StringBuffer messageBuffer = new StringBuffer();
    public DataValue place = null;
    public String messageText = null;
    private int parsePos;
    private int parseNext;

    public SmsSession(int id, AppController parent) {
        super(700, parent);
    }

    // ===================== Sending =====================

    public final void sendMessage(String address, String payload) {
        // A send that was cancelled but has not yet been reported through onSendResult leaves this
        // set, so a new send is refused until that result arrives.
        if(cancelled) {
            super.parent.showMessage(null,
                Strings.format(98,"<app_name>",ServerConfig.appName), 0);
            return;
        }

        // Normalises the number: digits only, and a leading +
        if(address == null || address.length() <= 0) {
            super.parent.showMessageTimed(null, Strings.get(96), 4, -1);
            return;
        }

        address = address.trim();
        char[] chars = address.toCharArray();
        int len = chars.length;
        if(len == 0) { address = new String(chars); }
        else {
            int j = 0;
            // Keeps digits, and keeps a '+' only while nothing has been kept yet: " +12 (345) 678"
            // becomes "+12345678", and "1+2" becomes "12".
            for(int i = 0; i < len; ++i) {
                char c = chars[i];
                if((c >= '0' && c <= '9') || (c == '+' && j == 0))
                    chars[j++] = c;
            }
            address = new String(chars, 0, j);
        }
        // Input made only of other characters, such as "abc", is empty here and is refused like a
        // missing number.
        if(address.length() == 0) {
            super.parent.showMessageTimed(null, Strings.get(96), 4, -1);
            return;
        }

        // Builds the text: the TLM header, the text and the place's data
        if(payload == null) { payload = ""; }
        // The receiver splits the body on line feeds, so a line feed inside the text would shift
        // every later field.
        payload = payload.replace('\n', ' ');

        // Progress prompt while sending
        cancelled = false;
        super.parent.popScreen(1);
        super.parent.showPrompt(this,
            Strings.get(148));
        CountryScreen picker = (CountryScreen)
            ((AppController)super.parent).getRegistered(601);
        // place is read here and below without a null check, so it must be set before sendMessage
        // is called.
        picker.onItemLoaded(place);

        // Writes the place
        messageBuffer.setLength(0);
        // Body layout: a header line, the text, then three empty lines that parseMessage reads as
        // notes, subject and an unused line, then "kind;[refId;]x;y;2". parseMessage reads the
        // final 2 after the last ';' as the format number and accepts only values up to 2.
        // Example: kind 5 at (100, 200) with text "hi" gives "TLM \nhi\n\n\n\n5;100;200;2".
        messageBuffer.append("TLM");
        messageBuffer.append(' ');
        messageBuffer.append('\n');
        messageBuffer.append(payload);
        messageBuffer.append('\n');
        messageBuffer.append('\n');
        messageBuffer.append('\n');
        messageBuffer.append('\n');

        messageBuffer.append(place.kind);
        messageBuffer.append(';');
        if(place.kind == 13)
        {
            messageBuffer.append(
                ((NamedItem)place).refId);
            messageBuffer.append(';');
        }
        messageBuffer.append(place.x);
        messageBuffer.append(';');
        messageBuffer.append(
            place.y);
        messageBuffer.append(';');
        messageBuffer.append(2);

        String message = messageBuffer.toString();

        // Sent on a thread of its own
        sendAsync(address, message, false);
    }

    public final void sendAsync(String address, String message, boolean silent) {
        if(address == null || address.length() < 1) return;

        SendThread thread = new SendThread(this, silent, address, message);

        thread.start();
    }

    // ===================== Receiving =====================

    private SmsRecord parseMessage(String senderAddr, String payload) {
        SmsRecord result = null;
        String senderName = "???";

        // The sender from the address, without prefix or port
        try {
            senderName = senderAddr.substring(6);

            int sep = senderName.indexOf(':');

            if(sep > -1) senderName = senderName.substring(0, sep);

            // The format version in the last field
            int msgType = Byte.parseByte(payload.substring(
                payload.lastIndexOf(';') + 1));

            // Higher format numbers leave result null, which shows the same error as a parse
            // failure.
            if(msgType <= 2) {
                result = new SmsRecord();
                result.type = 0;
                result.sender = senderName;

                // The text line
                parsePos = payload.indexOf('\n') + 1;
                result.text = readField(payload, '\n');

                // Second line: the place's notes
                String overlay = readField(payload, '\n');

                // The subject line
                result.subject = readField(payload, '\n');
                // A line not used
                readField(payload, '\n');

                // The kind of the place
                byte kind = Byte.parseByte(readField(payload, ';'));

                // Makes the place
                DataValue item;

                if(13 == kind) {
                    item = new NamedItem();
                    // Kind 13 carries an extra reference field before the coordinates, matching
                    // the extra field sendMessage writes for it.
                    int named = Integer.parseInt(readField(payload, ';'));
                    ((NamedItem)item).refId = named;
                }
                else if(15 == kind) {
                    item = new LabelItem();
                }
                else {
                    item = new MapMarker(kind);
                }

                item.x = Integer.parseInt(readField(payload, ';'));
                item.y = Integer.parseInt(readField(payload, ';'));

                if(13 == kind) {
                    ((NamedItem)item).name = result.subject;
                }
                else if(15 == kind) {
                    ((LabelItem)item).name = result.subject;
                }

                item.notes = overlay;
                item.text = result.text;

                result.place = item;
            }
        }
        catch(Exception e) {
            // Any failure, such as a bad number or a cut beyond the string's end, discards the
            // message. If the failure came before the sender was cut, the alert names "???".
            result = null;
        }

        if(result == null) {
            String userMessage = Strings.format(99,"<sender>",senderName);
            super.parent.showMessageTimed(null, userMessage, 4, -1);
        }
        return result;
    }

    private String readField(String payload, char parseChar) {
        // Returns the text from parsePos up to the next parseChar, or to the end, and moves
        // parsePos past that delimiter. With "5;100;2", parsePos 0 and ';', it returns "5" and
        // leaves parsePos at 2. Adjacent delimiters, or a cursor past the end, give an empty
        // string.
        String result = "";
        parseNext = payload.indexOf(parseChar, parsePos);
        if(parseNext == -1) parseNext = payload.length();
        if(parseNext > parsePos) {
            result = payload.substring(parsePos, parseNext);
        }
        parsePos = parseNext + 1;
        return result;
    }

    // ===================== Life cycle =====================

    public final void closeConnection() {
        if(receiveConnection != null) {
            try { receiveConnection.close(); } catch(Throwable t) {}
            receiveConnection = null;
        }
    }

    /** Cancels the send in progress. */
    public final void onFinished(boolean sent) {
        // Setting cancelled makes onSendResult skip its dialogs, messages and log entry when the
        // send thread finishes.
        cancelled = true;
        super.parent.popAndShow(1);
        super.parent.onIdle();
    }

    /** "Yes" (show it now): the inbox with the newest message opened. */
    public final void onAction() {
        SmsPanel inbox = (SmsPanel)
            ((AppController)super.parent).getRegistered(702);
        inbox.showEntry(0);
    }

    /** "Later": closes the alert and goes back to screen 100. */
    public final void onBack() {
        super.parent.popScreen(1);
        super.parent.navigateTo(100);
    }

    /** The SMS receive loop. */
    public final void run() {
        try {
            // receive() blocks until a message arrives, so this loop must run on a thread of its
            // own.
            receiveConnection =
                (MessageConnection)Connector.open(
                SmsSession.SMS_PREFIX + SmsSession.PORT_NUMBER);

            while(!stopped) {
                Message receivedMessage = receiveConnection.receive();
                if(receivedMessage instanceof TextMessage) {
                    String address = receivedMessage.getAddress();
                    String payload = ((TextMessage)receivedMessage).getPayloadText();

                    SmsRecord smsRecord;
                    // Parsing and storing happen only when Flags.smsReceive is set. The alert
                    // below does not depend on them, so it can appear even for a message that
                    // failed to parse.
                    if(Flags.smsReceive && (smsRecord = parseMessage(address, payload)) != null) {
                        SmsRecord[] list = new SmsRecord[1];
                        list[0] = smsRecord;
                        ((SmsPanel)((AppController)super.parent).getRegistered(
                            702)).addRecords(list);
                    }

                    if(Flags.smsAlert &&
                        ((AppController)super.parent).gameState
                        .stage == 0) {
                        super.parent.openPageFlagged(Strings.get(125),
                            this, true, (short)376,
                            (short)482);
                    }
                }
            }
        }
        catch(Exception e) {
            // the connection was closed: the loop ends
        }
        finally {
            closeConnection();
        }
    }

    // --------- Callbacks ---------
    static void onSendResult(SmsSession session, Exception error, boolean silent) {
        // When onFinished has cancelled the send, nothing is shown or logged, and only the flag is
        // cleared at the end.
        if(!session.cancelled) {
            if(!silent) session.parent.dismissIfCurrent(false);

            // A failed send disables Settings.sendEnabled when server parameter 16 is present.
            if(error != null && ServerConfig.hasParam((short)16)) {
                Settings.sendEnabled = false;
            }

            // The message shown to the user
            String userMessage = null;

            // Silent sends show text only on error, and only when Flags.showSilentError is set.
            // Other sends use separate strings for success, a SecurityException, and any other
            // error.
            if(silent) {
                if(error != null && Flags.showSilentError)
                    userMessage = Strings.get(75);
            }
            else
                if(error == null)
                    userMessage = Strings.get(93);
                else if(error instanceof SecurityException) {
                    userMessage = Strings.get(94);
                }
                else
                    userMessage = Strings.get(95);

            if(userMessage != null)
                session.parent.showMessageTimed(null, userMessage,
                    0, -1);

            AuditLog log = ((AppController)session.parent).auditLog;
            if(log != null) log.record(101);
        }

        // Clearing the flag here lets the next sendMessage pass its cancelled check.
        session.cancelled = false;
    }
}
