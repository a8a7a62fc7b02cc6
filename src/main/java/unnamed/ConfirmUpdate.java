package unnamed;

/**
 * Confirm page 361 shown on entering the application when an update is offered: accept goes on
 * into the application (as StartupScreen.loadData does without the offer), back leaves it.
 */
final class ConfirmUpdate implements TimerCallback {
	private final StartupScreen startup;

	ConfirmUpdate(StartupScreen startup) {
		this.startup = startup;
	}

	public final void onAction() {
		AppController app = this.startup.parent;
		app.popScreen(1);
		if (this.startup.updateRequest != null) {
			app.pushScreen(this.startup.updateRequest);
		} else {
			app.clearScreens(false);
		}
		app.launch();
		this.startup.startLoading();
	}

	public final void onBack() {
		this.startup.parent.exitApp(false);
	}
}
