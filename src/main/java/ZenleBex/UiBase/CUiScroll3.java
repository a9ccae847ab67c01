/*
 * Scrollbar variant whose thumb is one three-state button image instead of a stretched three-piece
 * bar, so the thumb keeps its own size and only the number of positions changes. It reuses the
 * inherited arrow and track layout and press handling, passing a page size of 1 and no bar images,
 * and overrides SetPointData so the base's proportional thumb sizing never runs for it.
 */
package ZenleBex.UiBase;

import android.graphics.Bitmap;

public class CUiScroll3 extends CUiScroll4 {
	Bitmap aBmpBtn[] = new Bitmap [3];
	
	public CUiScroll3(  int mode , int xScroll , int yScroll,int cntPoint , int idImgBtn0 , int idImgBtn1 , int idImgBtn2 ,
		int idImgLeft0 , int idImgLeft1 , int idImgLeft2 , int idImgRight0 , int idImgRight1 , int idImgRight2 )
	{
		// The base constructor already calls SetPointData, which dispatches to the override below
		// before the thumb images on the next lines are set.
		super( mode,xScroll,yScroll,1,cntPoint,-1,-1,-1,-1,-1,-1,idImgLeft0,idImgLeft1,idImgLeft2,idImgRight0,idImgRight1,idImgRight2 );
		scrPage.m_btnMain.m_aBmp[0] = ImageHW.GetBmp(idImgBtn0);
		scrPage.m_btnMain.m_aBmp[1] = ImageHW.GetBmp(idImgBtn1);
		scrPage.m_btnMain.m_aBmp[2] = ImageHW.GetBmp(idImgBtn2);
		scrPage.m_btnMain.SetEffect( scrPage.m_btnMain.m_aBmp[0] );
		
		// Repeated now that the thumb images are in place, since the call made from the base
		// constructor laid the thumb out before they were set.
		SetPointData(1, cntPoint);
	}
	public void SetPointData( int pointTotal )
	{
		SetPointData( 1,pointTotal );
	}
	@Override
	public void SetPointData( int pointBar,int pointTotal )
	{
		// Positions = pointTotal + 1 - min(pointBar, pointTotal); e.g. pointTotal 5 with pointBar
		// 1 gives 5.
		int p = ( (pointBar>=pointTotal) ? pointTotal : pointBar );
		scrPage.SetCntPoint( pointTotal + 1 - p );
		scrPage.m_btnMain.SetEnable(true);
		// With one position or fewer, the arrows and thumb take flag 2 and the thumb is centered
		// across the track, horizontally in mode 0 and vertically otherwise.
		if( scrPage.m_cntPoint <= 1 )
		{
			aBtnPage[0].SetFlag( 2 );
			aBtnPage[1].SetFlag( 2 );
			scrPage.m_btnMain.SetFlag(2);
			if( m_mode == 0 )
				scrPage.SetChildPos( scrPage.m_btnMain , (btnBack.GetSelfWidth() - scrPage.m_btnMain.GetSelfWidth())/2 , 0 );
			else
				scrPage.SetChildPos( scrPage.m_btnMain , 0 , (btnBack.GetSelfHeight() - scrPage.m_btnMain.GetSelfHeight())/2 );
		}
		else
		{
			aBtnPage[0].SetFlag( 0 );
			aBtnPage[1].SetFlag( 0 );
			scrPage.m_btnMain.SetFlag(0);
			// Scroll extent is track length minus thumb length, e.g. track 200 and thumb 40 give
			// 160.
			if( m_mode == 0 )
				scrPage.m_xScroll = btnBack.GetSelfWidth() - scrPage.m_btnMain.GetSelfWidth();
			else
				scrPage.m_yScroll = btnBack.GetSelfHeight() - scrPage.m_btnMain.GetSelfHeight();
		}
		
		// Cancels any held press that OnPaint would repeat.
		flagPageDown = -1;
	}
}
