/*
 * Holds a module selection and either asks for confirmation or starts a download. onEnter binds
 * the screen to the controller's game state and clears the selection. submitSelection stores the
 * ids and may open a confirmation page with this screen as handler; onAction then resubmits the
 * stored ids without asking again.
 */
package unnamed;

public final class NavigationScreen extends ScreenBase implements TimerCallback {

	public String title;
	public String subtitle;
	public NavigationState model;
	public ItemEntry selection;
	public int selectedIndex;
	private int[] selectedIds;

	public NavigationScreen(int id, AppController host) {
		super(id, host);
	}

	public final void onEnter() {
		super.onEnter();
		this.model = ((AppController) super.parent).gameState;
		this.selection = null;
		this.selectedIndex = -1;
		this.selectedIds = null;
		String cfg;
		// Title and subtitle are only replaced when the state has a value, so earlier text stays
		// otherwise.
		if ((cfg = this.model.playerName) != null) {
			this.title = cfg;
		}
		if ((cfg = this.model.playerAddress) != null) {
			this.subtitle = cfg;
		}
	}

	public final void submitSelection(int[] modules, boolean askConfirm) {
		this.selectedIds = modules;
		if (modules.length > 0) {
			// When confirmation applies, selection must be non-null; a null or empty value skips
			// the page and starts the download at once.
			if (!Flags.SKIP_CONFIRM && askConfirm && this.selection.value != null && !this.selection.value.equals("")) {
				super.parent.openPageWithHandler(this.selection.value,
						this, false, (short) 378, (short) 379, ServerConfig.smallFont);
			} else {
				StartupScreen screen = (StartupScreen) ((AppController) super.parent).getRegistered(211);
				screen.startDownload(modules);
			}
		} else {
			super.parent.showMessage(null, Strings.get(122), 4);
		}
	}

	public final void onCommand(Cell cell) {
		if (cell != null) {
			// Type-26 cells do nothing without a selection and go to screen 209 for a non-primary
			// one; every other non-null cell goes to 208.
			if (cell.isType(26)) {
				if (this.selection == null) {
					return;
				}
				if (!this.selection.primary) {
					super.parent.popToScreen(209);
					return;
				}
			}
			super.parent.popToScreen(208);
		}
	}

	public final void onAction() {
		super.parent.popScreen(1);
		submitSelection(this.selectedIds, false);
	}

	public final void onBack() {
		((AppController) super.parent).popAndShow(1);
	}
}
