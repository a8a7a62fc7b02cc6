package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Handler 102: the place details card. AppController.sendPacket / sendPacketWithImage hand it a place and the
 * requester that showed it; it keeps what the card (ad 102, InfoForm) shows and opens the card.
 * The card's commands act on the place: Go (onFire) gives it to the requester, Map, Call (name = phone number),
 * SMS and Save use it through AppController.
 */
public final class InfoModel extends ScreenBase {
    /** Title line of the card. */
    public String header;
    public Image icon;
    /** Description (label 278). */
    public String body;
    /** Phone number (label 274). */
    public String phone;
    /** Source (label 276). */
    public String footer;
    /** Address (label 277): street, then city. */
    public char[] street;
    public char[] city;
    /** The requester of the place, or null. */
    public Routable requester;
    /** The place shown. */
    public DataValue place;
    /** The screen to come back to after saving the place (AppController.savePlace). */
    public int returnScreenId;

    public InfoModel(int id, AppController parent) {
        super(id, parent);
        this.returnScreenId = id;
    }

    public final void send(DataValue place, String title, Image image, String text, String phone, Routable current) {
        this.place = place;
        this.requester = current;
        this.header = title != null ? title : place.getText(false);
        this.icon = image != null ? image : place.getIcon(true);
        this.body = text;
        this.phone = phone;
        if (phone == null && place.kind == 13) {
            this.phone = ((NamedItem)place).phone;
        } else if (phone == null && place.kind == 15) {
            this.phone = ((LabelItem)place).phone;
        }

        this.street = null;
        this.city = null;
        if (place.street != null && place.street.length() > 0 && place.city != null && place.city.length() > 0) {
            this.street = place.street.toCharArray();
            this.city = place.city.toCharArray();
        }

        super.parent.pushScreenById(102, this);
    }

    /** Go: the place goes to the requester, or becomes the destination when nobody asked for it. */
    public final void onFire() {
        if (this.requester != null) {
            this.requester.handleItem(this.place);
        } else {
            super.parent.setDestination(this.place);
        }
    }
}
