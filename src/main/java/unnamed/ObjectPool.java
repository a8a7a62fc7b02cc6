package unnamed;

/**
 * Pools records in two tables. nextState and nextRecord always point at an allocated free entry.
 * Entries are created lazily, one past the last one handed out.
 */
public final class ObjectPool {

	public final RouteNode state;
	
	FlaggedCounter[]       events;
	int                    nextState   = 0;
	
	FlaggedItem[]          slots;
	int                    nextRecord   = 0;

	public ObjectPool() {
		
            new PathBuffer();
		
		state = new RouteNode();
		
		events	= new FlaggedCounter[100];
		slots	= new FlaggedItem[20];

		events[0]       = new FlaggedCounter(this, 0);
		nextState           = 0;
		
		slots[0]        = new FlaggedItem(this, 0);
		nextRecord     = 0;
	}

	// Takes a free state record from the pool
	public final RouteNode obtainState() {

		int pos = -1;
		FlaggedCounter idr;

		// Relies on that invariant: the entry at nextState is non-null and free.
		idr     = this.events[this.nextState];
		idr.free = false;

		// finds the next free slot
		for (int i = this.nextState + 1; i < this.events.length; i++) {

			if (this.events[i] == null) {

				this.events[i] = new FlaggedCounter(this, i);
				pos = i;

				break;

			} else if (this.events[i].free) {

                                pos = i;
				break;
			}
		}

		// no free slot left: the table grows
		if (pos == -1) {
			// The table grows by 100. A full table of 100 becomes 200, and the next entry is
			// created at index 100.
			pos         	= this.events.length;
			this.growStates();
			events[pos]	= new FlaggedCounter(this, pos);
		}

		this.nextState    = pos;
		return idr;
	}

  // Grows the table of slots
	void growStates() {

          int rest = 100;

          FlaggedCounter[] rang = this.events;
          this.events            = new FlaggedCounter[rang.length+rest];

        System.arraycopy(rang, 0, this.events, 0, rang.length);

	}
        
        // Gives the state record back to the pool
	public final void release(RouteNode goe) {

		if (goe!= null) {

			// goe must be a FlaggedCounter from this pool, or the cast throws. An index out of
			// range is ignored.
			int idx = ((FlaggedCounter)goe).slot;

			if ((idx >= 0) && (idx < this.events.length)) {
				
				this.events[idx].free = true;
				// Cleared on release, so the next caller gets a reset record.
				this.events[idx].reset();

				// a slot freed before the next one to hand out becomes the next one
				if (idx < this.nextState) {
					this.nextState = idx;
				}
			}
		}
	}
        
        // Takes a free path record from the pool
	public final PathBuffer obtainRecord() {

		int pos = -1;
		FlaggedItem idr;

		idr     = this.slots[this.nextRecord];
		idr.free = false;

		// finds the next free slot
		for (int i = this.nextRecord + 1; i < this.slots.length; i++) {

			if (this.slots[i] == null) {

				this.slots[i] = new FlaggedItem(this, i);
				pos = i;

				break;

			} else if (this.slots[i].free) {

				pos = i;
				break;
			}
		}

		// no free slot left: the table grows
		if (pos == -1) {
			// The table grows by 20. A full table of 20 becomes 40, and the next entry goes to
			// index 20.
			pos         	= this.slots.length;

			this.growRecords();
			slots[pos]		= new FlaggedItem(this, pos);
		}

		this.nextRecord = pos;
		return idr;
		
	}

  // Grows the table of slots
	void growRecords() {

          int rest = 20;

          FlaggedItem[] rang = this.slots;
          this.slots            = new FlaggedItem[rang.length+rest];

        System.arraycopy(rang, 0, this.slots, 0, rang.length);

	}
        
        // Gives the path record back to the pool
	public final void releaseRecord(PathBuffer pb) {

		if (pb!= null) {

			// pb must be a FlaggedItem, or the cast throws. An index out of range is ignored.
			int idx = ((FlaggedItem)pb).index;

			if ((idx >= 0) && (idx < this.slots.length)) {

				this.slots[idx].free = true;
				this.slots[idx].clear();

				// a slot freed before the next one to hand out becomes the next one
				if (idx < this.nextRecord) {
					this.nextRecord = idx;
				}
			}
		}
	}
}
