package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The panels are indexed by item number: 0 place, 1 results status, 2 query, 3 search button.
 * onItemSelected and onSelectionChanged test these numbers.
 */
public final class SearchScreen extends BaseScreen {

	// Margins as a share of the screen width
	private static final int padding = (DisplayMetrics.width * 5) / 100;	
	/**
	 * Computed once, when the class loads. A width of 240 gives 12 pixels.
	 */
	private static final int spacing = (DisplayMetrics.width * 5) / 100;

        private PoiListScreen model;
	private FormOptionItem[] panels;
	private MenuCommand[] buttons;
	private PoiHistoryScreen historyList;

	public SearchScreen(int id, ScreenBase screen) {

		super(id, Strings.get(174), 2);

		this.model 	= (PoiListScreen) screen;
		this.screenFlags       = 0;
                this.listMode   = 0;
	}

	public final void buildLayout() {
		super.buildLayout();
    super.resetLayout();
		historyList	        = new PoiHistoryScreen(this);
		historyList.open(this);
		
		// -- LABELS --
		panels	= new FormOptionItem[4];

		// -- Query --
		FormField query =  new FormField(this, 2, 2);
		query.setStyle(1, 0, 0, 0);
		query.setHint(Strings.get(215), 0);
		query.left	+= spacing;
		panels[2]       = query;

		// -- Search button --
		FormOptionItem btn    =  new FormOptionItem(this, 3);
		btn.setStyle(1, 0, 0, 0);
		// Stored as a byte, so it holds only margins up to 127.
		btn.left         = (byte) padding;
		btn.setFlag(8, true);
		btn.setTextId(388, 0, -1);
		// The button takes two fifths of the width: 240 gives 96.
		btn.setSize((m_width << 1) / 5, -1);
		panels[3]	= btn;

		// -- Page information --
		FormOptionItem info =  new FormOptionItem(this, 1);
		info.setStyle(1, 0, 0, 0);
		info.left         = (byte) spacing;
		panels[1]	= info;

		// -- Place information --
		FormOptionItem place =  new FormOptionItem(this, 0);
		place.setStyle(1, 0, 0, 0);
		panels[0]	= place;

		// Attaches it to the form
		setItems(panels);

		// -----------------------------------------------------------
		// -- BUTTONS --

		// Sets up the screen's commands
		buttons	= new MenuCommand[3];
		buttons[0] =  new MenuCommand((short) 388, 9);			// Buscar
		buttons[1]	= new MenuCommand((short) 424);
		
		removeCommand(display.menuItems[6]);	

		// Builds the commands
		for (int i=0;i<3;i++){
			if (buttons[i]!= null){
				addCommand(buttons[i]);
			}
		}
		
                removeCommand(display.menuItems[9]);
                removeCommand(display.menuItems[8]);
                removeCommand(display.menuItems[11]);
		removeCommand(display.menuItems[0]);
	}

	// Updates the state of the items
	private void updateResults() {

		// Updates the query information
		panels[3].setIcon(ImageLoader.get("/i/general/search.png"), true);

		model.refreshFix();

		// Updates the results information
		Cell    info  = panels[1];
		Image   ico   = model.statusImage();
		String  nota  = model.statusText();
		info.setIcon(ico, true);
		info.setLabel(nota);

		// Updates the place information
                Cell pl       = panels[0];
                TreeNode pos       = this.model.getPlace();
                // With no place, -1 is passed as the node id.
                int nodeId      = pos == null? -1: pos.nodeId;
                
          ico =  this.model.parent.getCellSource().loadPoiImage(nodeId, true);
          
		pl.setIcon(ico, true);
		 pl.setLabel(PoiListScreen.placeName(this.model.getPlace()));
		
		 super.refreshLayout();
	}

	// What is done when the screen appears
	public final void onPop() {

		super.onPop();

		// Clears the query text
		FormField query = (FormField) panels[2];
		// The query is cleared every time the screen is shown.
		query.setText((String) null);
		DataValue location = this.model.getLocation();

                boolean flag = false;
                
		// Chooses the item focused when the screen is shown
		if (location == null) {
			// Without a location, the query is focused only when area search is on. For kinds 12
			// and 16, it is focused when trySecondaryAction succeeds or area search is on. In all
			// other cases the status row gets focus.
			flag = (RuntimeFlags.areaSearch);
		} else {
			if (location.kind == 12 || location.kind == 16) {
				flag = this.model.parent.trySecondaryAction(false);
				if (!flag) {
					flag = (RuntimeFlags.areaSearch);
				}
			}
		}

		if (flag) {
			super.moveFocusTo(super.getItemAt(2), false);
		} else {
			super.moveFocusTo(super.getItemAt(1), false);
		}

		// Enabled on show. onSelectionChanged then keeps it enabled only while the query is
		// focused.
		buttons[1].enabled = (true);
	}

	public final void onRefresh() {
		// Cleared before the base refresh runs.
		this.model.multiSource = false;
		super.onRefresh();
	}

	protected final void rebuildItems() {

		model.refreshFix();
		updateResults();
		
	}

	// Handles the command received
	public final void handleCommand(MenuCommand c) {

		/* Runs the query
		 */
		if (c == buttons[0]) {

			// -- RESULT SEARCH --
			model.setQuery(((FormField) panels[2]).text2);
			model.checkGpsAndLoad();
                        
		}else if (c == buttons[1]) {
			PoiHistoryScreen.loadItems(historyList);
                        
		} else if (c == buttons[2]) {
                    
                    this.controller.showHelp(610, 0);
                    
		} else {

			super.handleCommand(c);
		}
	}

	// Catches the change of focus while a list is shown.
	public final void onSelectionChanged() {
		// Button 1 is enabled only while the query field is focused
		boolean flag = false;
		Cell op;
		if ((op = super.getSelectedItem()) != null) {
			flag = (op.index == 2);
		}

		buttons[1].enabled = (flag);
		super.refreshCommands();
	}

	// The actions started from the list
	protected final void onItemSelected(Cell op) {

		switch (op.index) {
                    // Place information
                    case 0:
                        // Opens the category screen at row 0 from the root of the cached POI data.
                        // A null root does nothing.
                        TreeNode pl = DataCache.getInstance().getPoiData().getRoot();
                        
                        if (pl != null){
                        
                            this.model.place= pl;
                            this.model.categoryRow = 0;

                            this.model.parent.pushScreen(this.model.categoryScreen);
                        }
                        break;
                        
                    case 1:
                        // Set before notifyListener so the listener sees status 6.
                        this.model.status = 6;

                        // Passes the event on
                        this.model.notifyListener();
                        break;
                    case 2:
                        PoiHistoryScreen.loadItems(historyList);
                        break;
                    case 3:
                        // -- RESULT SEARCH --
                        this.model.setQuery(((FormField) panels[2]).text2);
                        this.model.checkGpsAndLoad();
                        break;
		}
	}

	// ------------------------------------------------------------------------------------------------
	// Slow periodic check
	public final void onUpdate() {
		this.model.refreshFix();

		boolean flag	= false;

		// Checked only when the location is of kind 12
		if (this.model.getLocation() == null || this.model.getLocation().kind != 12) {
			return;
		}

		// Checks whether the items' information needs a refresh
		if (this.model.shownFixState != this.model.gpsFix.status) {

			this.model.shownFixState	= this.model.gpsFix.status;
			flag            = true;
		}

		if (flag) {

			// Updates the results information
			Cell    info  = panels[1];
			Image   ico   = this.model.statusImage();
			String  nota  = this.model.statusText();
			info.setIcon(ico, true);
			info.setLabel(nota);

			super.refreshLayout();
		}
	}
        
        /**
         * Updates the items and the list
         */
        public final void refresh() {
            
            // Updates
            this.updateResults();
            
            // Updates the list
            super.refreshLayout();
        }

	/**
	 * Puts the given String on the query field of this screen
	 */
	final void setQueryText(String s) {
		((FormField) panels[2]).setText(s);
	}
}
