package unnamed;

import javax.microedition.lcdui.Image;

public final class SearchScreen extends BaseScreen {

	// Margenes como porcentaje del ancho de la pantalla
	private static final int padding = (DisplayMetrics.width * 5) / 100;	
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
		
		// -- ETIQUETAS --
		panels	= new FormOptionItem[4];

		// -- Consulta --
		FormField query =  new FormField(this, 2, 2);
		query.setStyle(1, 0, 0, 0);
		query.setHint(Strings.get(215), 0);
		query.left	+= spacing;
		panels[2]       = query;

		// -- Boton de busqueda --
		FormOptionItem btn    =  new FormOptionItem(this, 3);
		btn.setStyle(1, 0, 0, 0);
		btn.left         = (byte) padding;
		btn.setFlag(8, true);
		btn.setTextId(388, 0, -1);
		btn.setSize((m_width << 1) / 5, -1);
		panels[3]	= btn;

		// -- Informacion de la pagina --
		FormOptionItem info =  new FormOptionItem(this, 1);
		info.setStyle(1, 0, 0, 0);
		info.left         = (byte) spacing;
		panels[1]	= info;

		// -- Informacion del place --
		FormOptionItem place =  new FormOptionItem(this, 0);
		place.setStyle(1, 0, 0, 0);
		panels[0]	= place;

		// Lo asocia al formulario
		setItems(panels);

		// -----------------------------------------------------------
		// -- BOTONES --

		// Inicializa los comandos de la aplicación
		buttons	= new MenuCommand[3];
		buttons[0] =  new MenuCommand((short) 388, 9);			// Buscar
		buttons[1]	= new MenuCommand((short) 424);
		
		removeCommand(display.menuItems[6]);	

		// Construye los comandos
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

	// Actualiza el estado del objetos
	private void updateResults() {

		// Actualiza la informacion del query
		panels[3].setIcon(ImageLoader.get("/i/general/search.png"), true);

		model.refreshFix();

		// Actualiza la informacion de resultados
		Cell    info  = panels[1];
		Image   ico   = model.statusImage();
		String  nota  = model.statusText();
		info.setIcon(ico, true);
		info.setLabel(nota);

		// Actualiza la informacion del place
                Cell pl       = panels[0];
                TreeNode pos       = this.model.getPlace();
                int nodeId      = pos == null? -1: pos.nodeId;
                
          ico =  this.model.parent.getCellSource().loadPoiImage(nodeId, true);
          
		pl.setIcon(ico, true);
		 pl.setLabel(PoiListScreen.placeName(this.model.getPlace()));
		
		 super.refreshLayout();
	}

	// Realiza las acciones pertinentes al aparecer la pantalla
	public final void onPop() {

		super.onPop();

		// Limpia el texto de la consulta
		FormField query = (FormField) panels[2];
		query.setText((String) null);
		DataValue localizacion = this.model.getLocation();

                boolean flag = false;
                
		// Decide que elemento queda seleccionado al mostrar la pantalla
		if (localizacion == null) {
			flag = (RuntimeFlags.areaSearch);
		} else {
			if (localizacion.kind == 12 || localizacion.kind == 16) {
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

		buttons[1].enabled = (true);
	}

	public final void onRefresh() {
		this.model.multiSource = false;
		super.onRefresh();
	}

	protected final void rebuildItems() {

		model.refreshFix();
		updateResults();
		
	}

	// Procesa el comando recibido
	public final void handleCommand(MenuCommand c) {

		/* Realiza la consulta
		 */
		if (c == buttons[0]) {

			// -- BUSQUEDA DEL RESULTADO --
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

	// Detecta el evento para el cambio de estado de la UI durante visualizar una lista.
	public final void onSelectionChanged() {
		// El boton 1 solo se habilita si esta seleccionado el campo de consulta
		boolean flag = false;
		Cell op;
		if ((op = super.getSelectedItem()) != null) {
			flag = (op.index == 2);
		}

		buttons[1].enabled = (flag);
		super.refreshCommands();
	}

	// Implementa las acciones generadas desde la lista
	protected final void onItemSelected(Cell op) {

		switch (op.index) {
                    // Informacion de place
                    case 0:
                        TreeNode pl = DataCache.getInstance().getPoiData().getRoot();
                        
                        if (pl != null){
                        
                            this.model.place= pl;
                            this.model.categoryRow = 0;

                            this.model.parent.pushScreen(this.model.categoryScreen);
                        }
                        break;
                        
                    case 1:
                        this.model.status = 6;

                        // Propaga el evento
                        this.model.notifyListener();
                        break;
                    case 2:
                        PoiHistoryScreen.loadItems(historyList);
                        break;
                    case 3:
                        // -- BUSQUEDA DEL RESULTADO --
                        this.model.setQuery(((FormField) panels[2]).text2);
                        this.model.checkGpsAndLoad();
                        break;
		}
	}

	// ------------------------------------------------------------------------------------------------
	// Evento monitoreado lento
	public final void onUpdate() {
		this.model.refreshFix();

		boolean flag	= false;

		// Solo se revisa cuando la ubicacion es de tipo 12
		if (this.model.getLocation() == null || this.model.getLocation().kind != 12) {
			return;
		}

		// Verifica si es necesario refrescar la informacion de los objetos
		if (this.model.shownFixState != this.model.gpsFix.status) {

			this.model.shownFixState	= this.model.gpsFix.status;
			flag            = true;
		}

		if (flag) {

			// Actualiza la informacion de resultados
			Cell    info  = panels[1];
			Image   ico   = this.model.statusImage();
			String  nota  = this.model.statusText();
			info.setIcon(ico, true);
			info.setLabel(nota);

			super.refreshLayout();
		}
	}
        
        /**
         * Actualiza los elementos y la lista
         */
        public final void refresh() {
            
            // Actualiza
            this.updateResults();
            
            // Actualiza la lista
            super.refreshLayout();
        }

	/**
	 * Puts the given String on the query field of this screen
	 */
	final void setQueryText(String s) {
		((FormField) panels[2]).setText(s);
	}
}
