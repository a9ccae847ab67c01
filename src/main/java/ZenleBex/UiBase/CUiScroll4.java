/*
 * Scrollbar built from a back arrow, a forward arrow, a track button and a CUiScroll whose main
 * button serves as the thumb, laid out horizontally or vertically. SetPointData turns a page size
 * and a total into a count of positions and sizes the thumb in proportion, drawing it from three
 * CUiPic pieces: a start cap, a stretched middle and an end cap. OnMessage takes a press on an
 * arrow or on the track, steps the position once and arms a timer. OnPaint keeps stepping while
 * the press is held and picks the thumb's bitmap row from the thumb's flag before the base paint.
 */
package ZenleBex.UiBase;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CUiScroll4 extends CUiBase {				//滚动条
	/**
	 * Press kind found by the latest OnMessage: -1 none, 0 back arrow, 1 forward arrow, 0x0a or
	 * 0x0b track before or after the thumb.
	 */
	int flag;
	public CUiScroll scrPage = null;
	/**
	 * [0] steps back (left or up), [1] steps forward.
	 */
	CUiButton aBtnPage[] = new CUiButton[2];
	CUiPic aPicBar[] = new CUiPic[3];
	/**
	 * Indexed by thumb flag, then by piece: start cap, middle, end cap. Row 2 is left null.
	 */
	Bitmap aabmpBar[][] = new Bitmap [3][3];
	
	/**
	 * Track button; its size is the length the thumb travels over, and a press on it pages.
	 */
	CUiButton btnBack = null;
	CTimeHW ctimeDown = new CTimeHW();
	int m_mode = 0;			//0  横向   1 纵向
	/**
	 * Page size in points, used as the step when the track is pressed.
	 */
	int m_pointBar = 0;
	
	public CUiScroll4(  int mode , int xScroll , int yScroll,int pointBar,int pointTotal,int idImgBtn0u,int idImgBtn0m,int idImgBtn0d ,int idImgBtn1u,int idImgBtn1m , int idImgBtn1d,
	int idImgLeft0 , int idImgLeft1 , int idImgLeft2 , int idImgRight0 , int idImgRight1 , int idImgRight2 )
	{
		aabmpBar[0][0] = ImageHW.GetBmp(idImgBtn0u);
		aabmpBar[0][1] = ImageHW.GetBmp(idImgBtn0m);
		aabmpBar[0][2] = ImageHW.GetBmp(idImgBtn0d);
		aabmpBar[1][0] = ImageHW.GetBmp(idImgBtn1u);
		aabmpBar[1][1] = ImageHW.GetBmp(idImgBtn1m);
		aabmpBar[1][2] = ImageHW.GetBmp(idImgBtn1d);
		
		aabmpBar[2][0] = null;
		aabmpBar[2][1] = null;
		aabmpBar[2][2] = null;
		
		btnBack = new CUiButton(-1,-1,-1,false,false);
		aBtnPage[0] = new CUiButton(idImgLeft0,idImgLeft1,idImgLeft2,false,false);
		aBtnPage[1] = new CUiButton(idImgRight0,idImgRight1,idImgRight2,false,false);
		m_mode = mode;
		
		if( m_mode == 0 )
		{
			// The inner scroll spans the bar minus both arrows; the track is shorter again by the
			// two cap widths when those images exist, e.g. xScroll 300, arrows 20 each and caps 5
			// each give 260 and 250.
			scrPage = new CUiScroll( xScroll-aBtnPage[0].GetSelfWidth()-aBtnPage[1].GetSelfWidth() , yScroll , pointTotal,-1,-1,-1 );
			int w = xScroll-aBtnPage[0].GetSelfWidth()-aBtnPage[1].GetSelfWidth();
			if( aabmpBar[0][0] != null )
				w -= aabmpBar[0][0].getWidth();
			if( aabmpBar[0][2] != null )
				w -= aabmpBar[0][2].getWidth();
			
			btnBack.SetSelfArea( 0,0,w,aBtnPage[0].GetSelfHeight() );
			
			
			Add( aBtnPage[0] , 0,0 );
			Add( aBtnPage[1] , xScroll-aBtnPage[1].GetSelfWidth() , 0 );
			
			Add( btnBack , aBtnPage[0].GetSelfWidth() , 0 );
			Add( scrPage , aBtnPage[0].GetSelfWidth() , 0 );
		}
		else
		{
			scrPage = new CUiScroll( xScroll , yScroll-aBtnPage[0].GetSelfHeight()-aBtnPage[1].GetSelfHeight() , pointTotal,-1,-1,-1 );
			int h = yScroll-aBtnPage[0].GetSelfHeight()-aBtnPage[1].GetSelfHeight();
						
			if( aabmpBar[0][0] != null )
				h -= aabmpBar[0][0].getHeight();
			if( aabmpBar[0][2] != null )
				h -= aabmpBar[0][2].getHeight();
			
			btnBack.SetSelfArea( 0,0,aBtnPage[0].GetSelfWidth(),h );
						
			Add( aBtnPage[0] , 0,0 );
			Add( aBtnPage[1] , 0 , yScroll-aBtnPage[1].GetSelfHeight() );
			
			Add( btnBack , 0 ,aBtnPage[0].GetSelfHeight() );
			Add( scrPage , 0,aBtnPage[0].GetSelfHeight() );
		}
		scrPage.m_isCheckAlpha = true;
		aPicBar[0] = new CUiPic(-1);
		aPicBar[1] = new CUiPic(-1);
		aPicBar[2] = new CUiPic(-1);
		// The three pieces become children of the thumb so they move with it; their bitmaps are
		// set on every paint.
		scrPage.m_btnMain.Add(aPicBar[0]);
		scrPage.m_btnMain.Add(aPicBar[1]);
		scrPage.m_btnMain.Add(aPicBar[2]);
		
		// Virtual call: a subclass override runs here, before the subclass's own constructor body.
		SetPointData(pointBar, pointTotal);
	}
	/**
	 * Held press being repeated: -1 none, 0 or 1 arrow, 10 (0x0a) or 11 (0x0b) track.
	 */
	int flagPageDown = -1;
	@Override
	public void OnMessage(Point ptShow,int msgMsg,int msgIdChild,int msgExtend )				//页面控件分配消息
	{
		super.OnMessage(ptShow, msgMsg, msgIdChild, msgExtend);					//最优先处理
		
		flag = -1;
		if( CGU.IsMouseDown(aBtnPage[0]) )
			flag = 0;
		else if( CGU.IsMouseDown(aBtnPage[1]) )
			flag = 1;
		else if( CGU.IsMouseDown(btnBack) )
		{
			// The thumb's offset inside this bar (scroll position plus thumb position) is compared
			// with ptShow: a thumb start at or before the point pages forward, after it pages
			// back.
			if( m_mode == 0 )
				flag = (( scrPage.m_ptPos.x+scrPage.m_btnMain.m_ptPos.x<=ptShow.x ) ? 0x0b : 0x0a);
			else
				flag = (( scrPage.m_ptPos.y+scrPage.m_btnMain.m_ptPos.y<=ptShow.y ) ? 0x0b : 0x0a);
		}
		if( flag >= 0 )
		{
			flagPageDown = flag;
			// Arms the timer that OnPaint checks for repeats; the first step is taken right away
			// below.
			ctimeDown.Set( 2,300 );					//定时触发
			switch( flagPageDown )
			{
			// Arrows wrap: back from 0 goes to the last position, e.g. to 4 when there are 5.
			case 0:
				scrPage.SetPosition( (scrPage.GetPosition()==0) ? (scrPage.m_cntPoint-1) : (scrPage.GetPosition()-1) );
				break;
			case 1:
				scrPage.SetPosition( (scrPage.GetPosition()==(scrPage.m_cntPoint-1)) ? 0 : (scrPage.GetPosition()+1) );
				break;
			// Track presses move a whole page, with no clamping here.
			case 0x0a:
				scrPage.SetPosition( scrPage.GetPosition() - m_pointBar );
				break;
			case 0x0b:
				scrPage.SetPosition( scrPage.GetPosition() + m_pointBar );
				break;
			}
		}
	}
	public void SetPointData( int pointBar,int pointTotal )
	{
		// Clamp the page to the total; positions = total + 1 - page, e.g. total 10 and page 3 give
		// 8.
		if( pointBar>=pointTotal )
			pointBar = pointTotal;
		m_pointBar = pointBar;
		scrPage.SetCntPoint( pointTotal + 1 - pointBar );
		// One position or fewer: arrows take flag 2 and the thumb is disabled; nothing is resized.
		if( scrPage.m_cntPoint <= 1 )
		{
			aBtnPage[0].SetFlag( 2 );
			aBtnPage[1].SetFlag( 2 );
			scrPage.m_btnMain.SetEnable(false);
		}
		else
		{
			aBtnPage[0].SetFlag( 0 );
			aBtnPage[1].SetFlag( 0 );
			scrPage.m_btnMain.SetEnable(true);
			
			if( m_mode == 0 )
			{
				// Extent and thumb body scale the track by page/total in integer math, multiplying
				// first; e.g. track 250, total 10, page 3 give extent 175 and body 75. With a
				// non-negative page this branch implies total is at least 1, and it needs the row
				// 0 bitmaps.
				scrPage.m_xScroll = btnBack.GetSelfWidth()*(pointTotal-pointBar)/pointTotal;
				
				scrPage.m_btnMain.SetChildPos( aPicBar[1] , aabmpBar[0][0].getWidth() , 0 );
				// End cap sits after the left cap plus the body; the thumb area spans cap + body +
				// cap, with the left cap's height.
				scrPage.m_btnMain.SetChildPos( aPicBar[2] , aPicBar[1].m_ptPos.x+btnBack.GetSelfWidth()*pointBar/pointTotal , 0 );
				
				scrPage.m_btnMain.SetSelfArea(0,0,(btnBack.GetSelfWidth()*pointBar/pointTotal)+aabmpBar[0][0].getWidth()+aabmpBar[0][2].getWidth(),aabmpBar[0][0].getHeight() );
				
				// Middle piece is stretched to body length plus one pixel, e.g.
				// (75+1)/middleWidth.
				aPicBar[1].fScaledX = (float)(btnBack.GetSelfWidth()*pointBar/pointTotal+1)/aabmpBar[0][1].getWidth();
			}
			else
			{
				scrPage.m_yScroll = btnBack.GetSelfHeight()*(pointTotal-pointBar)/pointTotal;
				
				scrPage.m_btnMain.SetChildPos( aPicBar[1] , 0,aabmpBar[0][0].getHeight() );
				scrPage.m_btnMain.SetChildPos( aPicBar[2] ,  0,aPicBar[1].m_ptPos.y+btnBack.GetSelfHeight()*pointBar/pointTotal );
				
				scrPage.m_btnMain.SetSelfArea(0,0,aabmpBar[0][0].getWidth(),(btnBack.GetSelfHeight()*pointBar/pointTotal)+aabmpBar[0][0].getHeight()+aabmpBar[0][2].getHeight() );
				
				aPicBar[1].fScaledY = (float)(btnBack.GetSelfHeight()*pointBar/pointTotal+1)/aabmpBar[0][1].getHeight();
			}
			scrPage.m_btnMain.SetFlag( 0 );
			
		}
		// A re-layout cancels any held repeat.
		flagPageDown = -1;
	}
	public void SetPosition( int idxPos )
	{
		scrPage.SetPosition(idxPos);
	}
	public int GetPosition()
	{
		// Reads the index straight from the inner scroll.
		return scrPage.m_idxPoint;
	}
	@Override
	public void OnPaint(Point ptShow)
	{
		if( flagPageDown >= 0 )
		{
			// A CGU.msgMsg of -1 drops the held press.
			if( CGU.msgMsg == -1 )
			{
				flagPageDown = -1;
			}
			else
			{
				// Repeats only on a frame where the timer reports its set time.
				if( ctimeDown.Get() == ctimeDown.GetSetTime() )
				{
					if( flagPageDown < 10 )
					{
						// Values below 10 are arrows: 0 back, 1 forward, wrapping as in OnMessage.
						if( (flagPageDown%10) == 0 )
							scrPage.SetPosition( (scrPage.GetPosition()==0) ? (scrPage.m_cntPoint-1) : (scrPage.GetPosition()-1) );
						else
							scrPage.SetPosition( (scrPage.GetPosition()==(scrPage.m_cntPoint-1)) ? 0 : (scrPage.GetPosition()+1) );
					}
					else
					{
						if( m_mode == 0 )
						{
							Point ptAbs = CGU.GetShowPoint( scrPage.m_btnMain );
							// Track paging stops once the thumb reaches the pointer: back only
							// while the thumb's absolute start lies beyond it and the position is
							// above 0, forward only while its end lies before it and the position
							// is below the last.
							if( (flagPageDown == 10) && (ptAbs.x > CGU.msgPt.x) && (scrPage.GetPosition() > 0) )
								scrPage.SetPosition( scrPage.GetPosition() - m_pointBar );
							else if( (flagPageDown == 11) && (ptAbs.x+scrPage.m_btnMain.GetSelfWidth() < CGU.msgPt.x) && (scrPage.GetPosition() < (scrPage.m_cntPoint-1)) )
								scrPage.SetPosition( scrPage.GetPosition() + m_pointBar );
						}
						else
						{
							Point ptAbs = CGU.GetShowPoint( scrPage.m_btnMain );
							if( (flagPageDown == 10) && (ptAbs.y > CGU.msgPt.y) && (scrPage.GetPosition() > 0) )
								scrPage.SetPosition( scrPage.GetPosition() - m_pointBar );
							else if( (flagPageDown == 11) && (ptAbs.y+scrPage.m_btnMain.GetSelfHeight() < CGU.msgPt.y) && (scrPage.GetPosition() < (scrPage.m_cntPoint-1)) )
								scrPage.SetPosition( scrPage.GetPosition() + m_pointBar );
						}
					}
				}
			}
		}
		if( scrPage.m_btnMain.m_isShow )
		{
			// Pieces use the bitmap row of the thumb's current flag, so that flag must be 0 to 2.
			aPicBar[0].m_bmpArea = aabmpBar[scrPage.m_btnMain.m_flag][0];
			aPicBar[1].m_bmpArea = aabmpBar[scrPage.m_btnMain.m_flag][1];
			aPicBar[2].m_bmpArea = aabmpBar[scrPage.m_btnMain.m_flag][2];
		}
		
		// The base paint runs only after the pieces have their bitmaps.
		super.OnPaint(ptShow);
	}
}
