/*
 * Holds a profile record of text fields, two time bounds and an active flag, and serializes it as
 * a ServerRequest of type 2, protocol version 3. writeFields emits every field through
 * DataOutputStream in a fixed order that any reader must follow.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ProfileData extends ServerRequest
{
  public int id;
  public int kind;
  public String name;
  public String street;
  public String city;
  public String postcode;
  public String phone;
  public String website;
  public String notes;
  public String hours;
  private int lowTime;
  private int highTime;
  public String extra;
  public boolean active;
  
  /**
   * Strings start empty because writeUTF throws NullPointerException on null, so a field later set
   * to null makes writeFields throw.
   */
  public ProfileData()
  {
    this.id = 0;
    this.kind = 0;
    this.name = "";
    this.street = "";
    this.city = "";
    this.postcode = "";
    this.phone = "";
    this.website = "";
    this.notes = "";
    this.hours = "";
    this.extra = "";
    // Both time bounds start at Integer.MIN_VALUE, and no code in this class changes them, so they
    // are written with that value unless set otherwise.
    this.lowTime = Integer.MIN_VALUE;
    this.highTime = Integer.MIN_VALUE;
    this.active = false;
  }
  
  public final void writeFields(DataOutputStream out)
    throws IOException
  {
    out.writeInt(this.id);
    out.writeInt(this.kind);
    out.writeUTF(this.name);
    // Postcode goes out before street and city, not in declaration order.
    out.writeUTF(this.postcode);
    out.writeUTF(this.street);
    out.writeUTF(this.city);
    out.writeUTF(this.phone);
    out.writeUTF(this.website);
    out.writeUTF(this.notes);
    out.writeUTF(this.hours);
    out.writeUTF(this.extra);
    out.writeInt(this.lowTime);
    out.writeInt(this.highTime);
    out.writeBoolean(this.active);
  }
  
  public final byte getType()
  {
    return 2;
  }
  
  public final byte getProtocolVersion()
  {
    return 3;
  }
}
