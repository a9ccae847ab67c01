/*
 * Plain colored button with centered, possibly multi-line outlined text painted on top. Three
 * 32x32 fill bitmaps shared by all instances are made on first construction and scaled to the
 * button size; the text frame is not a child and is drawn line by line in OnPaint after the base
 * paint.
 */
package ZenleBex.UiBase;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CUiTestButtonText extends CUiBase {
	static Bitmap abmpBtn[] = new Bitmap[3];
	public CUiTextFrame txt = null;
	public CUiButton btn = new CUiButton(-1,-1,-1,false,true);
	float fScaledX = 1.0f;
	float fScaledY = 1.0f;
	Point ptText = new Point();
	Point ptShow = new Point();
	String m_szText = "";
	
	public CUiTestButtonText( int w,int h,int sizeText,String szText )
	{	
		fScaledX = ((float)w)/10.0f;
		fScaledY = ((float)h)/10.0f;
		
		if( abmpBtn[0] == null )
		{
			// White, yellow and gray fills for the button's three bitmaps.
			abmpBtn[0] = Bitmap.createBitmap(32,32,Bitmap.Config.ARGB_8888);
			abmpBtn[0].eraseColor( 0xffffffff );
			abmpBtn[1] = Bitmap.createBitmap(32,32,Bitmap.Config.ARGB_8888);
			abmpBtn[1].eraseColor( 0xffffff00 );
			abmpBtn[2] = Bitmap.createBitmap(32,32,Bitmap.Config.ARGB_8888);
			abmpBtn[2].eraseColor( 0xff808080 );
		}
		// the bitmaps are shared, but every instance's button needs them
		btn.m_aBmp[0] = abmpBtn[0];
		btn.m_aBmp[1] = abmpBtn[1];
		btn.m_aBmp[2] = abmpBtn[2];
		btn.SetSelfArea(0,0,w,h);
		// Scale the 32-pixel bitmaps to w by h.
		btn.fScaledX = (float)w/(float)32;
		btn.fScaledY = (float)h/(float)32;
		Add( btn,0,0 );
		txt = new CUiTextFrame(sizeText,0xff000000,0xff000080,1,1);
		m_szText = szText;
		// Baseline x is the middle, as the text is center aligned; y centers a text of this size
		// with its baseline at 9/10 of it, e.g. h 60 and size 20 give 38.
		ptText.set( w/2,((h-sizeText)/2 + sizeText*9/10) );
	}
	@Override
	public void OnPaint(Point pt) {
		super.OnPaint(pt);
		{
			String aSz[] = m_szText.split("\n");
			// center the lines vertically around ptText
			ptShow.set( pt.x+m_ptPos.x+ptText.x , (int)(pt.y+m_ptPos.y+ptText.y-((txt.m_pntShow.getTextSize()*(aSz.length-1))/2)) );
			
			for( int i = 0 ; i < aSz.length ; i++ )
			{
				txt.SetText( aSz[i] );
				txt.OnPaint(ptShow);
				
				// Each line moves down one text size; e.g. three lines of size 20 start 20 above
				// ptText.
				ptShow.y += txt.m_pntShow.getTextSize();
			}
		}
	}
}
