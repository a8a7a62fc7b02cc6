package unnamed;

// A place received by SMS, as SmsSession reads it from the message (the inbox, SmsPanel, keeps it).
public final class SmsRecord {
   /** 0: a place message. */
   public int type;
   /** The sender's number. */
   public String sender;
   /** The text line of the message. */
   public String text;
   /** The subject line (the name of the place), often empty. */
   public String subject;
   /** The place. */
   public DataValue place;
}
