package unnamed;

/**
 * Confirm page 124 before the account status screen (server command 7) when the network may cost
 * money: accept opens the status screen 203, back leaves the application.
 */
final class ConfirmExit implements TimerCallback {
	private final StartupScreen startup;

	ConfirmExit(StartupScreen startup) {
		this.startup = startup;
	}

	public final void onAction() {
		this.startup.parent.popScreen(1);
		this.startup.openStatusScreen();
	}

	public final void onBack() {
		this.startup.parent.exitApp(false);
	}
}
