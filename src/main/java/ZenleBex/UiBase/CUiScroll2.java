/*
 * Horizontal scrollbar whose thumb is a left, centre and right button showing a page of
 * m_cntPointTotal-m_cntPointSpace items out of m_cntPointTotal, with indexes 0..m_cntPointSpace.
 * SetPageData sizes the thumb, SetPoint and drags set the index, and UpdatePoint converts it into
 * child positions. OnMessage gives all three buttons one flag so the thumb acts as one piece, and
 * OnPaint draws the hidden centre button's bitmap stretched.
 */
package ZenleBex.UiBase;

import android.graphics.Matrix;
import android.graphics.Point;

public class CUiScroll2 extends CUiBase
{
	static CUiScroll2 g_scroll2Focus=null;
	static boolean g_isNotifyUi=false;

	static Matrix _m_mtx=new Matrix();

	CUiButton []m_aBtnMain=new CUiButton[3];
	int m_wScroll=0;
	int m_wSpace=0;
	public int m_cntPointTotal=0;
	public int m_cntPointSpace=0;
	Point _m_ptDown=new Point();
	int m_idxBtnFocus=-1;
	int m_wLeftAndRight=0;
	int []m_aBtnFlag=new int[3];

	int m_idxPointSave=0;

	int m_idxPoint;

	public CUiScroll2(int wScroll,int cntPointTotal,int cntPointSpace,
			int idImgBtnLeft0,int idImgBtnLeft1,int idImgBtnLeft2,
			int idImgBtnCenter0,int idImgBtnCenter1,int idImgBtnCenter2,
			int idImgBtnRight0,int idImgBtnRight1,int idImgBtnRight2,
			CUiBase uiNotify)
	{
		m_wScroll=wScroll;
		m_aBtnMain[0]=new CUiButton(idImgBtnLeft0,idImgBtnLeft1,idImgBtnLeft2,false,false);
		m_aBtnMain[1]=new CUiButton(idImgBtnCenter0,idImgBtnCenter1,idImgBtnCenter2,false,false);
		m_aBtnMain[2]=new CUiButton(idImgBtnRight0,idImgBtnRight1,idImgBtnRight2,false,false);
		// The centre piece must stretch to fill the thumb width minus this sum.
		m_wLeftAndRight=m_aBtnMain[0].m_bmpArea.getWidth()+m_aBtnMain[2].m_bmpArea.getWidth();
		CUiEmpty emp=new CUiEmpty(wScroll,m_aBtnMain[1].m_aBmp[0].getHeight());
		Add(emp,0,0);
		Add(m_aBtnMain[0],0,0);
		Add(m_aBtnMain[1],0,0);
		Add(m_aBtnMain[2],0,0);
		m_aBtnMain[1].m_isShow=false;
		//1.init
		m_idxPoint=0;
		//2.set position
		SetSelfArea(0,0,wScroll,m_aBtnMain[0].GetSelfHeight());
		SetPageData(cntPointTotal,cntPointSpace);
	}
	public void SetEnable(boolean isEnable)
	{
		super.SetEnable(isEnable);
		m_idxBtnFocus=-1;
		for (int i=0;i<3;i++)
			m_aBtnMain[i].SetFlag((!isEnable || m_cntPointSpace<=0) ? 2 : 0);
	}
	public void OnMessage(Point pt,int message,int p1,int p2)
	{
		if(g_isNotifyUi || m_aBtnMain[0].m_flag==2)
			return;
		
		super.OnMessage(pt,message,p1,p2);
		
		//SetFocus(Select Button)
		if(message==2)
		{
			int i;
			for(i=0;i<3;i++)
			{
				if(CUiButton.g_btnFocus==m_aBtnMain[i])
				{
					if(g_scroll2Focus!=this)
					{
						g_scroll2Focus=this;
						_m_ptDown.x=CGU.msgPt.x;
						_m_ptDown.y=CGU.msgPt.y;
						m_idxBtnFocus=i;
						// The press-time index is the base that UpdatePoint adds the rounded drag
						// to.
						m_idxPointSave=m_idxPoint;
					}
					break;
				}
			}
			if(i>=3)//not pick any one button
			{
				// A press outside the thumb pages by one page size toward that side, clamped by
				// SetPoint.
				if(pt.x<m_aBtnMain[0].m_ptPos.x)//pick up space
					SetPoint(m_idxPoint-(m_cntPointTotal-m_cntPointSpace));
				else SetPoint(m_idxPoint+(m_cntPointTotal-m_cntPointSpace));
			}
		}
		if(message==-1)
		{
			if(g_scroll2Focus==this)
			{
				g_scroll2Focus=null;
				m_idxBtnFocus=-1;
			}
		}

		//Set Button Position
		if(g_scroll2Focus==this)
			UpdatePoint();

		//Set Button Flag
		if(m_idxBtnFocus==-1)
		{
			for(int i=0;i<3;i++)
				m_aBtnMain[i].SetFlag(0);
		}
		else
		{
			int i=0;
			for(i=0;i<3;i++)
				m_aBtnMain[i].SetFlag(m_aBtnMain[m_idxBtnFocus].m_flag);
		}
		for(int i=0;i<3;i++)
			m_aBtnFlag[i]=m_aBtnMain[i].m_flag;
	}
	public void SetPageData(int cntPointTotal,int cntPointSpace)
	{
		m_cntPointTotal=cntPointTotal;
		m_cntPointSpace=cntPointSpace;
		if(m_cntPointSpace<=0 || m_cntPointTotal<=m_cntPointSpace)
		{
			for(int i=0;i<3;i++)
				m_aBtnMain[i].SetFlag(2);
			// With nothing to scroll the thumb fills the track and the index ends at 0.
			m_aBtnMain[1].SetSelfArea(0,0,m_wScroll-m_wLeftAndRight,m_aBtnMain[0].GetSelfHeight());
			m_wSpace=0;
			m_cntPointSpace=0;
		}
		else
		{
			for(int i=0;i<3;i++)
				m_aBtnMain[i].SetFlag(0);
			// Travel and thumb split the track in proportion, e.g. track 300, total 10, space 4:
			// travel 120, thumb 180, and index 4 puts the thumb at 300*4/10=120, flush with the
			// end.
			m_wSpace=m_wScroll*m_cntPointSpace/m_cntPointTotal;
			m_aBtnMain[1].SetSelfArea(0,0,
					m_wScroll*(m_cntPointTotal-m_cntPointSpace)/m_cntPointTotal-m_wLeftAndRight,
					m_aBtnMain[0].GetSelfHeight());
		}
		if(m_idxPoint>m_cntPointSpace)
			m_idxPoint=m_cntPointSpace;
		UpdatePoint();
	}
	public void SetPoint(int n)
	{
		if(n<0) n=0;
		m_idxPoint=(n>m_cntPointSpace ? m_cntPointSpace : n);
		UpdatePoint();
	}
	public int GetPoint()
	{
		return m_idxPoint;
	}
	public void UpdatePoint()
	{
		if(m_cntPointSpace<=0)
		{
			m_idxPoint=0;
		}
		else if(g_scroll2Focus==this)
		{
			int t=0;//Offset Distance
			// Only rightward drag is capped at the travel; leftward overshoot is clamped below.
			if(CGU.msgPt.x-_m_ptDown.x>m_wSpace)
				t=m_wSpace;
			else t=CGU.msgPt.x-_m_ptDown.x;
			float r=(float)t*m_cntPointSpace/m_wSpace;
			// Halves round away from zero, e.g. travel 120, space 4, drag -45: r=-1.5 becomes -2.
			if(r-(int)r>=0.5)
				r+=0.5;
			else if((int)r-r>=0.5)
				r-=0.5;
			m_idxPoint=m_idxPointSave+(int)r;
			if(m_idxPoint<0)
				m_idxPoint=0;
			if(m_idxPoint>m_cntPointSpace)
				m_idxPoint=m_cntPointSpace;
		}

		//Calculate the x ofset
		int x=(m_cntPointTotal!=0 ? m_wScroll*m_idxPoint/m_cntPointTotal : 0);
		SetChildPos(m_aBtnMain[0],x,0);
		SetChildPos(m_aBtnMain[1],x+m_aBtnMain[0].GetSelfWidth(),0);
		SetChildPos(m_aBtnMain[2],x+m_aBtnMain[0].GetSelfWidth()+m_aBtnMain[1].GetSelfWidth(),0);
	}
	public void OnPaint(Point pt)
	{
		super.OnPaintPre();
		if(m_isShow && m_aBtnMain[1]!=null)
		{
			_m_mtx.reset();
			// Stretches the centre bitmap to the centre piece's area width plus one pixel, then
			// moves it to that piece.
			_m_mtx.setScale((float)(m_aBtnMain[1].GetSelfWidth()+1)
					/m_aBtnMain[1].m_bmpArea.getWidth(),1);
			_m_mtx.postTranslate(
					pt.x+m_ptPos.x+m_aBtnMain[1].m_ptPos.x,pt.y+m_ptPos.y);
			if(m_aBtnMain[1].m_aBmp[m_aBtnMain[1].m_flag]!=null)
				CGU.cv.drawBitmap(
						m_aBtnMain[1].m_aBmp[m_aBtnMain[1].m_flag],_m_mtx,null);
		}
		
		//If a button has changed back to the normal flag since the last message, reset all three
		int i=0;
		for(i=0;i<3;i++)
		{
			if(m_aBtnFlag[i]==m_aBtnMain[i].m_flag)
				continue;
			if(m_aBtnMain[i].m_flag!=0)
				continue;
			break;
		}
		// The flags are reset together so the three pieces never show different flags.
		if(i<3)
		{
			for(int i2=0;i2<3;i2++)
			{
				m_aBtnMain[i2].SetFlag(0);
				m_aBtnFlag[i2]=0;
			}
		}
		
		super.OnPaint(pt);
	}
}
