package unnamed;

/**
 * Language choice (ad 214, handler ContentLoader): the languages of this build (Flags.languages);
 * choosing one downloads its content (ContentLoader.run on a thread of its own).
 */
public final class StatusScreen extends BaseScreen {
	private ContentLoader loader;

	public StatusScreen(int id, ScreenBase parent) {
		super(id, Strings.get(204), 1);
		this.loader = (ContentLoader) parent;
	}

	public final void buildLayout() {
		super.buildLayout();
		for (int i = 0; i < Flags.languages.length; i++) {
			FormOptionItem row = new FormOptionItem(this, i);
			row.setLabel(Strings.normalize(Flags.languages[i]));
			this.addItem(row);
		}
		this.addSoftKey(5);
	}

	protected final void onItemSelected(Cell cell) {
		this.loader.currentLanguage = Flags.languages[cell.index];
		this.loader.newLanguage = Status.languageCode;
		Settings.chosenLanguage = this.loader.currentLanguage;
		Settings.dirty = true;
		new Thread(this.loader).start();
	}
}
