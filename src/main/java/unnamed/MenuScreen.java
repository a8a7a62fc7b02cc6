/*
 * A form screen with a name field, a submit button and a submit command. Both the button and the
 * command pass the field's current text to the owning ScreenState through onSelect. refresh
 * reloads the field from the owner's title. buildLayout must run before refresh or handleCommand,
 * because it creates the field and the command those methods use.
 */
package unnamed;

public final class MenuScreen extends BaseScreen{

	public MenuScreen(int i, ScreenBase screen) {
		super(i, Strings.getString(180), 2);
		owner = null;
		// Throws ClassCastException unless the screen passed in is a ScreenState.
		owner = (ScreenState)screen;
		m_focusIndex = 0;
		m_scrollIndex = 0;
	}

	public final void buildLayout() {
		super.buildLayout();
		super.resetLayout();
		nameField = new FormField(this, 0, -1);
		nameField.setHint(Strings.get(219), 0);
		nameField.setStyle(1, 0, 0, 0);
		nameField.inputType = 12;
		submitButton = new FormOptionItem(this, 1);
		submitButton.setStyle(1, 0, 0, 0);
		submitButton.setTextId(395, 1, -1);
		// The label sits at a quarter of the width, for example 240 >> 2 = 60.
		submitButton.setLabelPosition(m_width >> 2, -1);
		addItem(nameField);
		addItem(submitButton);
		setDefaultFocus(5);
		submitCommand = new MenuCommand((short)395);
		addItem(submitCommand);
	}

	public final void refresh() {
		super.refresh();
		nameField.setText(owner.m_title);
	}

	public final void handleCommand(MenuCommand guicommand) {

		if(guicommand == submitCommand)
			owner.onSelect(nameField.text2);
		else
			super.handleCommand(guicommand);
	}

	protected final void onItemSelected(Cell cell) {
		// Only cell index 1, the index given to the submit button, acts on selection.
		switch(cell.index) {
			case 1:
				owner.onSelect(nameField.text2);
				break;

			default:
				break;
		}
	}

	private ScreenState owner;
	private FormOptionItem submitButton;
	private FormField nameField;
	private MenuCommand submitCommand;
}
