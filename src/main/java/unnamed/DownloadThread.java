package unnamed;

/**
 * Buys the package the user chose (its server id) through the billing server: finds the package's
 * billing name and rate (set by StartupScreen.processItems) and runs a PurchaseTask for it.
 */
final class DownloadThread extends Thread {
	private final RemoteConfig config;
	private final int id;

	DownloadThread(RemoteConfig config, int id) {
		this.config = config;
		this.id = id;
	}

	public final void run() {
		ParamSlot slot = null;
		if (this.config.items != null) {
			for (int i = 0; i < this.config.items.length; i++) {
				if (this.config.items[i].slot == this.id) {
					slot = this.config.items[i];
					break;
				}
			}
		}
		if (slot == null) {
			this.config.listener.onFailure();
			return;
		}
		PurchaseTask task = new PurchaseTask(this.config, slot.pkg, slot.rate);
		this.config.sink = task;
		task.start();
	}
}
