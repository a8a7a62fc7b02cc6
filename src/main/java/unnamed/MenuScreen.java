package unnamed;

public final class MenuScreen extends BaseScreen{

	public MenuScreen(int i, ScreenBase screen) {
		super(i, Strings.getString(180), 2);
		m_data = null;
		m_data = (ScreenState)screen;
		m_focusIndex = 0;
		m_scrollIndex = 0;
	}

	public final void buildLayout() {
		super.buildLayout();
		super.resetLayout();
		m_editField = new FormField(this, 0, -1);
		m_editField.setHint(Strings.get(219), 0);
		m_editField.setStyle(1, 0, 0, 0);
		m_editField.inputType = 12;
		m_choiceItem = new FormOptionItem(this, 1);
		m_choiceItem.setStyle(1, 0, 0, 0);
		m_choiceItem.setTextId(395, 1, -1);
		m_choiceItem.setLabelPosition(m_width >> 2, -1);
		addItem(m_editField);
		addItem(m_choiceItem);
		setDefaultFocus(5);
		m_command = new Command3((short)395);
		addItem(m_command);
	}

	public final void refresh() {
		super.refresh();
		m_editField.setText(m_data.m_title);
	}

	public final void handleCommand(Command3 guicommand) {

		if(guicommand == m_command)
			m_data.onSelect(m_editField.text2);
		else
			super.handleCommand(guicommand);
	}

	protected final void onItemSelected(Cell cell) {
		switch(cell.index) {
			case 1:
				m_data.onSelect(m_editField.text2);
				break;

			default:
				break;
		}
	}

	private ScreenState m_data;
	private FormOptionItem m_choiceItem;
	private FormField m_editField;
	private Command3 m_command;
}
