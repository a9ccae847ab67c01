/*
 * A picture button with three bitmaps chosen by m_flag: 0 normal, 1 pressed or flash, 2 disabled.
 * OnMessage maps message codes to a flag, and SetFlag applies the transition. SetFlag records the
 * single pressed button in the static g_btnFocus, starts the shared flash timer and plays the
 * click sound. OnPaint then picks the bitmap for the current state, flashing while the button is
 * pressed.
 */
package ZenleBex.UiBase;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CUiButton extends CUiPic {
	// 按钮被按下时的坐标
	static Point g_ptBtnDown 	= new Point( -1, -1 );
	/**
	 * Button currently pressed, shared by all buttons; CUiBase.OnMessage reads it to hold focus
	 * during a press.
	 */
	static CUiButton g_btnFocus = null;
	static CUiButton g_btnFocusPre = null;
	// 定时器
	static CTimeHW _m_ctimeFlash = new CTimeHW( 0, 500 );
	/**
	 * 眩光计时是否已开启
	 */
	public static boolean _m_isDownFlashOn 	= false;
	
	/***
	 * 按钮各状态的图. 下标分别为: 0,1,2
	 * 0 = 按钮本身的图，1 = 点击按钮的时候的特效
	 * 2 = disable模式
	 */
	public Bitmap[] 	m_aBmp 			= new Bitmap[3];
	
	/***
	 * 按下时是否自动切换为disable模式(2)
	 */
	boolean m_isAutoChange = false;
	
	/***
	 * 点击音效id
	 */
	public int m_idSoundClick = -1;
	// 特效是否点击开启
	boolean m_isDownFlash = false;
	
	public int m_flag;
	
	/**
	 * 
	 * @param id_drawable 按钮背景图
	 * @param idMouseFlash 按下、点击的按钮特效，主要用于眩光
	 * @param idDisable 按钮不可点击时的图
	 * @param isAutoChange 按下时是否自动切换为disable模式
	 * @param isDownFlash  是否需要点击眩光
	 */
	public CUiButton( final int id_drawable, final int idMouseFlash, final int idDisable,
			final boolean isAutoChange, final boolean isDownFlash ) {
		// m_aBmp is indexed by m_flag, so the three ids map in order to normal, pressed and
		// disabled. The hit area comes from the first bitmap that loads.
		super( id_drawable );
		m_aBmp[0] = ImageHW.GetBmp( id_drawable );
		m_aBmp[1] = ImageHW.GetBmp( idMouseFlash );
		m_aBmp[2] = ImageHW.GetBmp(idDisable);
		
		this.m_flag = 0;
		this.m_isAutoChange = isAutoChange;
		for ( int i = 0 ; i < 3; ++ i ) {
			if ( m_aBmp[i] != null ) {
				SetEffect( m_aBmp[i] );
				break;
			}
		}
		SetGrap( false );
		SetDownFlash( isDownFlash );
	}
	
	/**
	 * 是否需要点击眩光
	 * @param isDownFlash
	 */
	public void SetDownFlash(final boolean isDownFlash ){
		m_isDownFlash = isDownFlash;
	}
	
	boolean m_isGrap = false;
	public void SetGrap( boolean isGrap ){
		m_isGrap = isGrap;
	}
	
	/**
	 * 根据当前状态选择要渲染的图
	 */
	@Override
	public void OnPaint( final Point pt ) {
		super.OnPaintPre();
		if ( CGU.cv != null && m_isShow) {
			if ( m_aBmp[m_flag] != null ){
				if ( m_isDownFlash && g_btnFocus == this ) {
					// 按下期间在特效图和本身的图之间闪烁
					final int flag = _m_ctimeFlash.Get()*5 / (_m_ctimeFlash.GetSetTime()+1)%2;
					if ( flag == 0 && m_aBmp[1] != null ) {
						m_bmpArea = m_aBmp[1];
					}else if ( m_aBmp[0] != null ) {
						m_bmpArea = m_aBmp[0];
					}
				}else{
					m_bmpArea = m_aBmp[m_flag];	
				}
			}
		}
		super.OnPaint( pt );
	}
	
	/**
	 * 点的事件的处理，
	 */
	@Override
	public void OnMessage( final Point pt, final int message,
	                        final int param1, final int param2 ){		
		super.OnMessage( pt, message, param1, param2 );
		// Message 6 leaves the state unchanged. In disabled mode the flag stays 2. Message 2
		// presses the button, and every code other than 1 or 2, including focus loss (-1), resets
		// it to 0.
		if ( message != 6 ) {
			int flag = m_flag;
			// disable 模式，不处理事件
			if ( m_flag != 2 ){
				switch ( message ) {
					case 1 : 
						break;
					case 2 :
						if ( m_isDownFlash )
							flag = 1; 
						else if ( m_isAutoChange ) {
							flag = 2; 
						}else{
							flag = 1; 
						}
						break;
					default :
						flag = 0;
						break;
				}
			}
			SetFlag( flag, CGU.msgPt );
		}
	}

	public void SetFlag( int flag ) {
		SetFlag( flag,null );
	}
	public void SetFlag( int flag, Point potDown ) {
		if ( m_flag != flag ){
			// Only the change from 0 to 1 claims the global focus, starts the flash timer once and
			// plays the sound, so an auto-change press (0 to 2) does none of these.
			if ( m_flag == 0 && flag == 1 ) {
				if ( g_btnFocus == null ) {
					g_btnFocus = this;
					if ( potDown != null ) {
						g_ptBtnDown.x = potDown.x; 
						g_ptBtnDown.y = potDown.y; 
					}
				}
				
				if ( m_isDownFlash && !_m_isDownFlashOn ){
					_m_ctimeFlash.Set();
					_m_isDownFlashOn = true;
				}
				
				SoundHW.Play( m_idSoundClick );
			}
			m_flag = flag;
			// Returning to normal releases the global focus only if this button holds it.
			if ( flag == 0 ) {
				if ( g_btnFocus == this ) {
					g_btnFocus = null;
				}
			}
		}
	}
}
