/*
 * Draws a gauge made of a frame picture and a bar picture that is added as a child with m_isShow
 * false. OnPaint then draws only the fraction m_lenBar/m_maxLength of the bar by cropping a source
 * rectangle: from the left in the default mode, or from the bottom up in mode 1. m_isFrameUp
 * chooses whether the frame is painted after the bar, on top of it, or before it.
 */
package ZenleBex.UiBase;

import android.graphics.Point;
import android.graphics.Rect;

public class CUiBar extends CUiPic {
	// Bar
	public CUiPic m_picBar=null;
	Rect m_rtSrc=new Rect(0,0,0,0);
	Rect m_rtDst=new Rect(0,0,0,0);
	public int m_lenBar=1;
	public int m_maxLength=1;
	public int m_mode=0; // mode1==縦伸び、それ以外==横伸び

	public boolean m_isFrameUp=true;

	public CUiBar(boolean isFrameUp, int mode,int idFrame,int idBar,int xBar,int yBar,int maxLength){
		super(idFrame);

		// 本体バートップ
		m_maxLength=(maxLength<1)?1:maxLength;
		m_picBar=new CUiPic(idBar);
		this.Add(m_picBar,xBar,yBar);
		m_rtSrc.right=m_picBar.m_bmpArea.getWidth();
		m_rtSrc.bottom=m_picBar.m_bmpArea.getHeight();
		m_picBar.m_isShow=false;
		// 本体バートップ End
		m_mode=mode;
		m_isFrameUp=isFrameUp;
	}

	public CUiBar(int idFrame,int idBar,int xBar,int yBar,int maxLength){
		this(true,0,idFrame,idBar,xBar,yBar,maxLength);
	}

	@Override
	public void OnPaint(Point ptOffset){
		// With the frame on top, only the pre-step runs here and the frame itself is painted at
		// the end.
		if(this.m_isFrameUp){
			super.OnPaintPre();
		}
		else{
			super.OnPaint(ptOffset);
		}

		if(m_isShow){
			if(this.m_bmpArea!=null){
				CGU.cv.drawBitmap(m_bmpArea,ptOffset.x+m_ptPos.x,ptOffset.y+m_ptPos.y,null);
			}

			if(m_mode==1){
				// 最終的な出力
				m_rtSrc.top=m_picBar.m_bmpArea.getHeight()*(m_maxLength-m_lenBar)/m_maxLength;
				m_rtDst.left=ptOffset.x+m_ptPos.x+m_picBar.m_ptPos.x;
				m_rtDst.top=ptOffset.y+m_ptPos.y+m_picBar.m_ptPos.y+m_rtSrc.top;
				m_rtDst.right=m_rtDst.left+m_picBar.m_bmpArea.getWidth();
				m_rtDst.bottom=ptOffset.y+m_ptPos.y+m_picBar.m_ptPos.y+m_picBar.m_bmpArea.getHeight();
				if(m_picBar.m_bmpArea!=null){
					CGU.cv.drawBitmap(m_picBar.m_bmpArea,m_rtSrc,m_rtDst,null);
				}
				// 最終的な出力 End
			}
			else{
				// 最終的な出力
				m_rtSrc.right=m_picBar.m_bmpArea.getWidth()*m_lenBar/m_maxLength;
				m_rtDst.left=ptOffset.x+m_ptPos.x+m_picBar.m_ptPos.x;
				m_rtDst.top=ptOffset.y+m_ptPos.y+m_picBar.m_ptPos.y;
				m_rtDst.right=m_rtDst.left+m_rtSrc.right;
				m_rtDst.bottom=m_rtDst.top+m_picBar.m_bmpArea.getHeight();
				if(m_picBar.m_bmpArea!=null){
					CGU.cv.drawBitmap(m_picBar.m_bmpArea,m_rtSrc,m_rtDst,null);
				}
				// 最終的な出力 End
			}
		}
		if(this.m_isFrameUp){
			super.OnPaint(ptOffset);
		}
	}

	public void SetLen(int lenBar){
		// Only the upper bound is clamped.
		if(lenBar>m_maxLength)
			lenBar=m_maxLength;
		if(m_lenBar!=lenBar)
			m_lenBar=lenBar;
	}
}
