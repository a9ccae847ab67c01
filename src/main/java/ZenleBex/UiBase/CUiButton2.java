/*
 * A toggle that shows exactly one of several single-image buttons and, when the visible one is
 * pressed, switches to the next button in a cycle.
 */
package ZenleBex.UiBase;

import android.graphics.Point;

public class CUiButton2 extends CUiBase  {
	public CUiButton [] m_aBtn = new CUiButton[2];
	
	public CUiButton2(int...aidImage){
		m_aBtn = new CUiButton[aidImage.length];
		for ( int i = 0; i < m_aBtn.length; ++ i ) {
			m_aBtn[i]  = new CUiButton( aidImage[i],aidImage[i],aidImage[i], false, false );
			Add( m_aBtn[i], 0, 0 );
			m_aBtn[i].SetEnable( false );
		}
		SetBtnOn( 0 );
	}
	
	@Override
	public void OnMessage( final Point pt, final int message, final int param1, final int param2 ) {
		super.OnMessage( pt, message, param1, param2 );
		for ( int i = 0; i < m_aBtn.length; ++ i ) {
			if ( CGU.IsMouseDown( m_aBtn[i] ) ) {
				// The index wraps around; with 3 buttons, pressing index 2 selects 0.
				SetBtnOn( ( i + 1 ) % m_aBtn.length );
				break;
			}
		}
	}
	
	int nowPos = 0;
	
	public void SetBtnOn( int pos ) {
		nowPos = pos;
		for ( int i = 0; i < m_aBtn.length; ++ i ) {
			m_aBtn[i].SetEnable(  i == pos );
		}
	}
	
	public int GetBtnOn(){
		return nowPos;
	}
}
