/*
 * An area-only node of width w and height h; a width or height of 0 or less leaves it empty.
 */
package ZenleBex.UiBase;

public class CUiEmpty extends CUiBase {
	public CUiEmpty( int w, int h ) {
		SetWH( w, h );
	}

	public void SetWH( int w, int h ) {
		SetSelfArea( 0, 0, w, h );
	}
}
