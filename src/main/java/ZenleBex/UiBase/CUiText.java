/*
 * Single-line text label drawn with an anti-aliased monospace Paint at its offset from the parent
 * point, with y as the baseline. Alignment mode 1 centers, 2 right-aligns, and anything else
 * left-aligns on x. SetText and SetInt replace the text only when it differs, and the label stays
 * inactive even after SetEnable.
 */
package ZenleBex.UiBase;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

public class CUiText extends CUiBase {
	public String m_szShow = new String();
	public Paint m_pntShow = new Paint();
	public int m_alpha = 255;
	
	public CUiText(  float fSize,int color,int modeAlign )
	{
		m_pntShow.setTypeface( Typeface.MONOSPACE );
		m_pntShow.setTextSize( fSize );
		m_pntShow.setColor( color );
		m_pntShow.setAntiAlias(true);
		
		switch( modeAlign )
		{
		case 1:
			m_pntShow.setTextAlign( Paint.Align.CENTER );	//水平对齐方式  居中
			break;
		case 2:
			m_pntShow.setTextAlign( Paint.Align.RIGHT );
			break;
		default: m_pntShow.setTextAlign( Paint.Align.LEFT );
			break;
		}
		
		m_isActive = false;
		
		SetText( "" );
	}
	public void SetColor( int color )
	{
		m_pntShow.setColor( color );
	}
	public void SetText( String sz )
	{
			// Null input, or null current text, leaves the text unchanged.
			if(m_szShow ==null || sz == null)
			{
				
			
			}else if( m_szShow.compareTo(sz) != 0 )
			{
			 	m_szShow = sz;
			}
	}
	public void SetInt( int n )
	{

		
			// Compares with the decimal form of n, e.g. -12 as "-12", and stores it only on
			// change.
			if(m_szShow == null )
			{
				
	
			}
			else if( m_szShow
		.compareTo( String.format("%d",n) ) != 0 )
			m_szShow = String.format("%d",n);

	}
	public void SetSize( int size )
	{
		m_pntShow.setTextSize(size);
	}
	@Override
	public void OnPaint(Point ptParent)
	{
		super.OnPaintPre();
		if( m_isShow )
		{
			// Alpha is reapplied on each paint because setColor also sets the alpha channel.
			m_pntShow.setAlpha(m_alpha);
			CGU.cv.drawText( m_szShow,ptParent.x+m_ptPos.x,ptParent.y+m_ptPos.y, m_pntShow );
		}
		super.OnPaint(ptParent);
	}
	@Override
	public void SetEnable(boolean isEnable) {
		super.SetEnable(isEnable);
		// Kept inactive whatever the base call sets.
		m_isActive = false;
	}
	
}
