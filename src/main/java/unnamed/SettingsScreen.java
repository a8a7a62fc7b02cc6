package unnamed;

/**
 * Activation code entry (ad 206, handler StartupScreen): the code the user types goes to the
 * server in the login request (mode 3, StartupScreen.setAppName).
 */
public final class SettingsScreen extends BaseScreen {
	private StartupScreen startup;
	private FormField codeField;
	private MenuCommand sendCommand;

	public SettingsScreen(int id, ScreenBase parent) {
		super(id, Strings.get(533), 2);
		this.startup = (StartupScreen) parent;
	}

	public final void buildLayout() {
		super.buildLayout();
		this.codeField = new FormField(this, 0, -1);
		this.codeField.setHint(Strings.get(533), 0);
		this.addItem(this.codeField);
		this.sendCommand = new MenuCommand((short) 380, 9);
		this.addCommand(this.sendCommand);
		this.addSoftKey(6);
	}

	public final void handleCommand(MenuCommand command) {
		if (command == this.sendCommand) {
			this.startup.setAppName(this.codeField.text2);
		} else {
			super.handleCommand(command);
		}
	}

	protected final void onItemSelected(Cell cell) {
		this.startup.setAppName(this.codeField.text2);
	}
}
