package unnamed;

/**
 * Confirm page 126 about a place the server synchronised whose time stamp is out of date
 * (RecordIndex.compareStamp): accept keeps it in My places, back leaves it.
 */
final class ConfirmSave implements TimerCallback {
	private final StartupScreen startup;
	private final SaveRecord record;

	ConfirmSave(StartupScreen startup, SaveRecord record) {
		this.startup = startup;
		this.record = record;
	}

	public final void onAction() {
		AppController app = this.startup.parent;
		app.popAndShow(1);
		LocationScreen places = (LocationScreen) app.getRegistered(650);
		places.record = this.record;
		places.saveRecord(false);
	}

	public final void onBack() {
		this.startup.parent.popAndShow(1);
	}
}
