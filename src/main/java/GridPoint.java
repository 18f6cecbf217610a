/**
 * Mutable pair of int coordinates; the empty constructor leaves both at zero.
 */
public final class GridPoint {
	public int x;
	public int y;
	
	public GridPoint() {
	}
	
	public GridPoint( int x, int y ) {
		this.x=x;
		this.y=y;
	}
}
