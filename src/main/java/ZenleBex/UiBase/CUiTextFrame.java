/*
 * Outlined text label: the same string is drawn twice at one point, first with a stroked Paint in
 * the frame color and width, then with a filled Paint on top. Both Paints share typeface, size and
 * alignment so the outline lines up with the fill; SetSize changes both, while the one-argument
 * SetColor changes only the fill. SetText and SetInt replace the text only when it differs, and
 * the label stays inactive.
 */
package ZenleBex.UiBase;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

public class CUiTextFrame extends CUiBase {
	public String m_szShow = new String();
	public Paint m_pntShow = new Paint();
	public Paint m_pntFrame = new Paint();
	public int m_alpha = 255;
	
	public CUiTextFrame(  float fSize,int color,int colorFrame,int widthFrame,int modeAlign )
	{
		m_pntShow.setTypeface( Typeface.MONOSPACE );
		m_pntShow.setTextSize( fSize );
		m_pntShow.setColor( color );
		m_pntShow.setAntiAlias(true);
		
		m_pntFrame.setTypeface( Typeface.MONOSPACE );
		m_pntFrame.setTextSize( fSize );
		m_pntFrame.setColor( colorFrame );
		m_pntFrame.setAntiAlias(true);
		// Stroke style turns the text into an outline widthFrame pixels wide.
		m_pntFrame.setStyle( Paint.Style.STROKE );
		m_pntFrame.setStrokeWidth(widthFrame);
		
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
		// The frame Paint takes the same alignment, otherwise the outline would shift away from
		// the fill.
		switch( modeAlign )
		{
		case 1:
			m_pntFrame.setTextAlign( Paint.Align.CENTER );	//水平对齐方式  居中
			break;
		case 2:
			m_pntFrame.setTextAlign( Paint.Align.RIGHT );
			break;
		default: m_pntFrame.setTextAlign( Paint.Align.LEFT );
			break;
		}
		
		
		m_isActive = false;
		
		SetText( "" );
	}
	public void SetColor( int color )
	{
		m_pntShow.setColor( color );
	}
	public void SetColor( int color,int colorFrame )
	{
		m_pntShow.setColor( color );
		m_pntFrame.setColor( colorFrame );
	}
	public void SetSize( int size )
	{
		m_pntShow.setTextSize( size );
		m_pntFrame.setTextSize( size );
	}
	public void SetText( String sz )
	{
		// Null input leaves the text unchanged.
		if(m_szShow ==null || sz == null)
		{}
		else if( m_szShow.compareTo(sz) != 0 )
		{
			m_szShow = sz;
		}
	}
	public void SetInt( int n )
	{

		
		// Stored only when the decimal form of n differs.
		if(m_szShow == null )
		{
		

		}
		else if( m_szShow
	.compareTo( String.format("%d",n) ) != 0 )
		m_szShow = String.format("%d",n);

	}
	
	@Override
	public void OnPaint(Point ptParent)
	{
		
		super.OnPaintPre();
		if( m_isShow )
		{
			// Outline is drawn first so the fill covers its inner half; alpha is set each time
			// because setColor resets it.
			m_pntFrame.setAlpha(m_alpha);
			CGU.cv.drawText( m_szShow,ptParent.x+m_ptPos.x,ptParent.y+m_ptPos.y, m_pntFrame );
			m_pntShow.setAlpha(m_alpha);
			CGU.cv.drawText( m_szShow,ptParent.x+m_ptPos.x,ptParent.y+m_ptPos.y, m_pntShow );
		}
		super.OnPaint(ptParent);
	}

	@Override
	public void SetEnable(boolean isEnable) {
		super.SetEnable(isEnable);
		// Re-cleared after the base call.
		m_isActive = false;
	}
	
}
