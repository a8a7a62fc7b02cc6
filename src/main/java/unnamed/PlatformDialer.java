/*
 * Makes a platform request on its own thread, adding the tel: prefix only for type 0, then exits
 * the app if asked; any exception shows errorText when one is given.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

final class PlatformDialer extends Thread {

	private final byte type;
	private final String number;
	private final boolean  closeAfter;
	private final String errorText;
	private final Status owner;

	PlatformDialer(Status owner, byte type, String number, boolean closeAfter, String errorText) {
		this.owner       = owner;
		this.type        = type;
		this.number      = number;
		this.closeAfter  = closeAfter;
		this.errorText   = errorText;
	}

	public final void run() {
		try {
			// Waits 300 ms first; an interrupt only ends the wait early.
			Thread.sleep(300);
		} catch (InterruptedException ex) {}

		try {
			((MIDlet) owner).platformRequest(
				(type == 0 ? "tel:" : "") + number
			);

			if (closeAfter) {
				owner.controller.exitApp(true);
			}
		} catch (Exception ex) {
			if (errorText != null) {
				owner.controller.showMessage(null, errorText, 4);
			}
		}
	}
}
