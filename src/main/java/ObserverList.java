import java.util.Vector;

/**
 * Tracks the gems that are updating; allDone is true once none remain.
 */
public final class ObserverList {
	public boolean allDone;
	public boolean hasKind1;
	public boolean hasKind2;
	public Vector pending = null;
	private Vector active = null;
	private TurnController owner = null;
	private int activeCount;
	
	public ObserverList( TurnController owner ) {
		this.owner = owner;
		this.owner.gemQueue = this;
		allDone = true;
		hasKind1 = hasKind2 = false;
		activeCount = 0;
		active = new Vector();
	}
	
	public final void updateAll() {
		if ( allDone ) {
			return;
		} else {
			// Walks from the end, so a gem that unregisters during update() shifts only gems
			// already updated.
			for ( int i=active.size(); --i >= 0; ) {
				( (Gem)active.elementAt(i) ).update();
			}
		}
	}
	
	public final void addPending( Gem updatee ) {
		if ( pending == null ) {
			pending = new Vector();
		}
		pending.addElement( updatee );
		return;
	}
	
	/*
	 *    Adds updatee to the active list of the observer and increases activeCount.
	 *  If asPending is set, the updatee is also queued as pending and the
	 *  flags record whether one of kind 1 or kind 2 was added; otherwise it is
	 *  only added when not already in the active list.
	 */
	public final void register( Gem updatee, boolean asPending ) {
		if ( asPending ) {
			addPending( updatee );
			// The flags only latch to true; only clearPending resets them.
			if ( !hasKind1 )
				hasKind1 = (updatee.kind == 1);
			if ( !hasKind2 )
				hasKind2 = (updatee.kind == 2);
			activeCount++;
			allDone = false;
			active.addElement( updatee );
		} else {
			// Without the pending flag, a duplicate is ignored, but the active path can add the
			// same gem twice.
			if ( !active.contains( updatee ) ) {
				activeCount++;
				allDone = false;
				active.addElement( updatee );
			}
		}
	}
	
	/*
	 *    Removes updatee from update list of the observer.
	 *  Decreases activeCount, and removes updatee from the active list.
	 *  Checks if there is no active updatee left, and sets the corresponding flag.
	 */
	public final void unregister( Gem updatee ) {
		active.removeElement( updatee );
		activeCount--;
		// Clamped at 0, so extra unregister calls cannot leave the count negative.
		if ( activeCount <= 0 ) {
			allDone = true;
			activeCount = 0;
		}
	}
	
	public final void clearPending() {
		// Throws if nothing has been added as pending yet, because pending stays null until the
		// first addPending.
		pending.removeAllElements();
		hasKind1 = hasKind2 = false;
	}
	
	public final void release() {
		active = null;
		pending = null;
	}
}
