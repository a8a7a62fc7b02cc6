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
    public String name;
    /** Source (label 276). */
    public String footer;
    /** Address (label 277): street, then city. */
    public char[] data;
    public char[] dataAlt;
    /** The requester of the place, or null. */
    public Routable session;
    /** The place shown (InfoForm reads it under this name; it hides ScreenBase.screenId). */
    public DataValue screenId;
    /** The screen to come back to after saving the place (AppController.savePlace). */
    public int extraArg;

    public InfoModel(int id, AppController parent) {
        super(id, parent);
        this.extraArg = id;
    }

    public final void send(DataValue place, String title, Image image, String text, String phone, Routable current) {
        this.screenId = place;
        this.session = current;
        this.header = title != null ? title : place.getText(false);
        this.icon = image != null ? image : place.getIcon(true);
        this.body = text;
        this.name = phone;
        if (phone == null && place.kind == 13) {
            this.name = ((NamedItem)place).phone;
        } else if (phone == null && place.kind == 15) {
            this.name = ((LabelItem)place).phone;
        }

        this.data = null;
        this.dataAlt = null;
        if (place.street != null && place.street.length() > 0 && place.city != null && place.city.length() > 0) {
            this.data = place.street.toCharArray();
            this.dataAlt = place.city.toCharArray();
        }

        super.parent.pushScreenById(102, this);
    }

    /** Go: the place goes to the requester, or becomes the destination when nobody asked for it. */
    public final void onFire() {
        if (this.session != null) {
            this.session.handleItem(this.screenId);
        } else {
            super.parent.setDestination(this.screenId);
        }
    }
}
