/*
 * Draws one bitmap at the control's position with optional scale, rotation about its scaled
 * centre, alpha, and a timed alpha fade started by SetBlend. An opaque, untransformed bitmap takes
 * a plain drawBitmap; otherwise the shared static matrix and paint are used.
 */
package ZenleBex.UiBase;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

public class CUiPic extends CUiBase
{
	public static Matrix _mtxScaled=new Matrix();
	public float fScaledX=1;
	public float fScaledY=1;
	public int  rotation=0;
	public int m_alpha=255;

	public Bitmap m_bmpArea=null;

	public boolean _isBlend=false;
	CTimeHW _ctimeBlend=null;
	int _aA=255;
	int _aB=255;
	int _alphaPre=-1;

	public CUiPic(int id_drawable)
	{
		SetBmp(id_drawable);
	}
	public void OnPaint(Point pt)
	{
		super.OnPaintPre();
		if(!m_isShow || m_bmpArea==null)
		{
		}
		else
		{
			//alpha
			if(_isBlend)
			{
				_alphaPre=m_alpha;
				// The fade overwrites m_alpha only for this frame, from _aA toward _aB by elapsed
				// over set time (0 to 255 at 250 of 500 gives 127), then restores it.
				m_alpha=_aA+(_aB-_aA)*_ctimeBlend.Get()/_ctimeBlend.GetSetTime();
			}

			if(m_alpha!=0)
			{
				if(m_alpha==255 && fScaledX==1 && fScaledY==1 && rotation==0 && m_bmpArea!=null)
					CGU.cv.drawBitmap(m_bmpArea,pt.x+m_ptPos.x,pt.y+m_ptPos.y,null);
				else
				{
					_mtxScaled.reset();
					_mtxScaled.postScale(fScaledX,fScaledY);
					_mtxScaled.postTranslate(pt.x+m_ptPos.x,pt.y+m_ptPos.y);
					_mtxScaled.postRotate(rotation,pt.x+m_ptPos.x+fScaledX*m_bmpArea.getWidth()/2,
							pt.y+m_ptPos.y+fScaledY*m_bmpArea.getHeight()/2);
					CUiEffect._m_pat.reset();
					CUiEffect._m_pat.setAlpha(m_alpha);
					CGU.cv.drawBitmap(m_bmpArea,_mtxScaled,CUiEffect._m_pat);
				}
			}

			if(_isBlend)
			{
				// The fade stops once the timer reaches its set time.
				if(_ctimeBlend.Get()==_ctimeBlend.GetSetTime())
					_isBlend=false;
				m_alpha=_alphaPre;
			}
		}
		super.OnPaint(pt);
	}
	public void SetBmp(int id_drawable)
	{
		m_bmpArea=ImageHW.GetBmp(id_drawable);
		SetEffect(m_bmpArea);
	}
	public void SetBlend(int aA,int aB,int time)
	{
		if(_ctimeBlend==null)
			_ctimeBlend=new CTimeHW();
		_isBlend=true;
		_ctimeBlend.Set(0,time);
		_aA=aA;
		_aB=aB;
	}
	public boolean _IsInArea(Point pt)
	{
		if(!super._IsInArea(pt))
			return false;
		if(!m_isCheckAlpha)
			return true;

		if(m_bmpArea==null)
			return false;
		if(ptCheck.x>=m_bmpArea.getWidth() || ptCheck.y>=m_bmpArea.getHeight())
			return false;

		// With alpha checking, only pixels whose alpha byte is non-zero count as hits.
		return (m_bmpArea.getPixel(ptCheck.x,ptCheck.y)>>>24)>=0x00000001;
	}
}
