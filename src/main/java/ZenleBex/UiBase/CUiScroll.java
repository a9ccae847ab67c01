/*
 * Slider whose single button snaps to m_cntPoint evenly spaced positions on an m_xScroll by
 * m_yScroll track. OnMessage claims the static g_scrollFocus while the button has CUiButton's
 * focus, so only one slider drags at a time, and UpdateData turns the pointer into an index and
 * places the button.
 */
package ZenleBex.UiBase;

import android.graphics.Point;

public class CUiScroll extends CUiBase
{
	static CUiScroll g_scrollFocus=null;

	public CUiButton m_btnMain=null;
	int m_xScroll=0;
	int m_yScroll=0;
	public int m_cntPoint=0;
	Point _m_ptDown=new Point();

	int m_idxPoint;

	public CUiScroll(int xScroll,int yScroll,int cntPoint,
			int idImgBtn0,int idImgBtn1,int idImgBtn2)
	{
		m_xScroll=xScroll;
		m_yScroll=yScroll;
		m_btnMain=new CUiButton(idImgBtn0,idImgBtn1,idImgBtn2,false,false);
		Add(m_btnMain,0,0);
		m_idxPoint=0;
		SetCntPoint(cntPoint);
	}
	public void OnMessage(Point pt,int message,int p1,int p2)
	{
		super.OnMessage(pt,message,p1,p2);
		
		//SetFocus
		if(CUiButton.g_btnFocus==m_btnMain)
		{
			if(g_scrollFocus==null)
			{
				g_scrollFocus=this;
				// Keeps where inside the button it was grabbed, so dragging preserves that offset.
				_m_ptDown.x=pt.x-m_btnMain.m_ptPos.x;
				_m_ptDown.y=pt.y-m_btnMain.m_ptPos.y;
			}
		}
		else if(g_scrollFocus==this)
			g_scrollFocus=null;
		
		//Set Button Position
		if(g_scrollFocus==this)
			UpdateData();
	}
	public void SetCntPoint(int cntPoint)
	{
		m_cntPoint=cntPoint;
		if(m_idxPoint>m_cntPoint-1)
			m_idxPoint=m_cntPoint-1;
		// With one or no positions the button gets flag 2 and UpdateData centres it.
		if(m_cntPoint<=1)
			m_btnMain.SetFlag(2);
		else m_btnMain.SetFlag(0);
		UpdateData();
	}
	public void SetPosition(int n)
	{
		m_idxPoint=CGU.CheckRange(n,0,m_cntPoint-1);
		UpdateData();
	}
	public int GetPosition()
	{
		return m_idxPoint;
	}
	public void UpdateData()
	{		
		//Navigation Point
		if(1>=m_cntPoint)
		{
			m_idxPoint=0;
			SetChildPos(m_btnMain,m_xScroll/2,m_yScroll/2);
		}
		else
		{
			//Calculate Point
			if(g_scrollFocus==this)
			{
				Point ptShow=CGU.GetShowPoint(this);
				int t=0;//drag offset along the scroll axis
				float r=0;
				// The longer axis is the drag direction; distance is clamped to 0..track length.
				if(m_xScroll>=m_yScroll)
				{
					if(CGU.msgPt.x-_m_ptDown.x>ptShow.x)
					{
						if(CGU.msgPt.x-_m_ptDown.x-ptShow.x>m_xScroll)
							t=m_xScroll;
						else t=CGU.msgPt.x-_m_ptDown.x-ptShow.x;
					}
					r=(float)t*(m_cntPoint-1)/m_xScroll;
				}
				else
				{
					if(CGU.msgPt.y-_m_ptDown.y>ptShow.y)
					{
						if(CGU.msgPt.y-_m_ptDown.y-ptShow.y>m_yScroll)
							t=m_yScroll;
						else t=CGU.msgPt.y-_m_ptDown.y-ptShow.y;
					}
					r=(float)t*(m_cntPoint-1)/m_yScroll;
				}
				// Rounds half up, e.g. track 200, 5 positions, drag 130: r=2.6 becomes index 3,
				// button at 200*3/4=150.
				if((float)(r-(int)r)>=0.5)
					r+=0.5;
				m_idxPoint=(int)r;
			}

			//Set Button Position
			SetChildPos(m_btnMain,m_xScroll*m_idxPoint/(m_cntPoint-1),m_yScroll*m_idxPoint/(m_cntPoint-1));
		}
		SetSelfArea(0,0,m_xScroll+m_btnMain.GetSelfWidth(),m_yScroll+m_btnMain.GetSelfHeight());
	}
}
