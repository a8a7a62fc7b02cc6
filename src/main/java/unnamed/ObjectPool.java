package unnamed;

public final class ObjectPool {

	public final StateRecord2 state;
	
	FlaggedCounter[]       events;
	int                    count   = 0;
	
	FlaggedItem[]          slots;
	int                    bitmapCount   = 0;

	public ObjectPool() {
		
            new PathBuffer();
		
		state = new StateRecord2();
		
		events	= new FlaggedCounter[100];
		slots	= new FlaggedItem[20];

		events[0]       = new FlaggedCounter(this, 0);
		count           = 0;
		
		slots[0]        = new FlaggedItem(this, 0);
		bitmapCount     = 0;
	}

	// Re/servar un evento. Regresa el token del registro
	public final StateRecord2 obtainState() {

		int pos = -1;
		FlaggedCounter idr;

		idr     = this.events[this.count];
		idr.free = false;

		// Busca el siguiente hueco libre
		for (int i = this.count + 1; i < this.events.length; i++) {

			if (this.events[i] == null) {

				this.events[i] = new FlaggedCounter(this, i);
				pos = i;

				break;

			} else if (this.events[i].free) {

                                pos = i;
				break;
			}
		}

		// Houston, tenemos un problema de overflow
		if (pos == -1) {
			pos         	= this.events.length;
			this.growStates();
			events[pos]	= new FlaggedCounter(this, pos);
		}

		this.count    = pos;
		return idr;
	}

  // Expande el rango de busqueda para el vector de resolucion de huecos
	void growStates() {

          int rest = 100;

          FlaggedCounter[] rang = this.events;
          this.events            = new FlaggedCounter[rang.length+rest];

        System.arraycopy(rang, 0, this.events, 0, rang.length);

	}
        
        // Libera el evento y lo devuelve a la lista de libres
	public final void release(StateRecord2 goe) {

		if (goe!= null) {

			int idx = ((FlaggedCounter)goe).count;

			if ((idx >= 0) && (idx < this.events.length)) {
				
				this.events[idx].free = true;
				this.events[idx].reset();

				// Si el elemento liberado esta antes del ultimo asignado en la tabla se actualiza la
				// siguiente lectura a idx
				if (idx < this.count) {
					this.count = idx;
				}
			}
		}
	}
        
        // Re/servar un FlaggedItem. Regresa el token del FlaggedItem
	public final PathBuffer obtainRecord() {

		int pos = -1;
		FlaggedItem idr;

		idr     = this.slots[this.bitmapCount];
		idr.free = false;

		// Busca el siguiente hueco libre
		for (int i = this.bitmapCount + 1; i < this.slots.length; i++) {

			if (this.slots[i] == null) {

				this.slots[i] = new FlaggedItem(this, i);
				pos = i;

				break;

			} else if (this.slots[i].free) {

				pos = i;
				break;
			}
		}

		// Houston, tenemos un problema de overflow
		if (pos == -1) {
			pos         	= this.slots.length;

			this.growRecords();
			slots[pos]		= new FlaggedItem(this, pos);
		}

		this.bitmapCount = pos;
		return idr;
		
	}

  // Expande el rango de busqueda para el vector de resolucion de huecos
	void growRecords() {

          int rest = 20;

          FlaggedItem[] rang = this.slots;
          this.slots            = new FlaggedItem[rang.length+rest];

        System.arraycopy(rang, 0, this.slots, 0, rang.length);

	}
        
        // Libera el FlaggedItem y lo devuelve a la lista de libres
	public final void releaseRecord(PathBuffer pb) {

		if (pb!= null) {

			int idx = ((FlaggedItem)pb).index;

			if ((idx >= 0) && (idx < this.slots.length)) {

				this.slots[idx].free = true;
				this.slots[idx].clear();

				// Si el elemento liberado esta antes del ultimo asignado en la tabla se actualiza la
				// siguiente lectura a idx
				if (idx < this.bitmapCount) {
					this.bitmapCount = idx;
				}
			}
		}
	}
}
