package unnamed;

// A message of the inbox (SmsPanel, handler 702): a place someone sent.
public final class MessageEntry {
   /** The sender's number, empty when the server gave the place. */
   public String address;
   public boolean read;
   /** The name of the place, often empty. */
   public String subject;
   /** The text line of the message. */
   public String text;
   /** The place sent. */
   public DataValue place;
}
