/*
 * Renders an integer as a row of digit bitmaps, with optional separator, minus and plus bitmaps.
 * SetNumber rebuilds a digit string only when the value changes. OnPaint lays that string out
 * right-aligned, or centred, inside a box sized for m_cntDigitMax digits, putting a separator
 * between groups of three counted from the right. The sign is never in the string; OnPaint draws
 * it left of the first digit from m_nShowNumber.
 */
package ZenleBex.UiBase;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CUiNumber extends CUiBase
{
	/**
	 * Slots 0-9 hold the digits, 10 the separator, 11 minus and 12 plus; OnPaint indexes digits by
	 * character minus '0'.
	 */
	Bitmap []m_aBmpNumber=new Bitmap[13];
	int m_widthNumber=-1;
	int m_widthComma=0;
	int m_nShowNumber=0;
	int m_cntDigitMin=0;
	int m_cntDigitMax=0;
	Point m_ptShow=new Point();
	String m_szShow=new String();
	boolean m_isSetMiddle=false;

	public CUiNumber(int idBmp0,int idBmp1,int idBmp2,int idBmp3,int idBmp4,
			int idBmp5,int idBmp6,int idBmp7,int idBmp8,int idBmp9,
			int idBmpComma,int idBmpMinus,int idBmpPlus,
			int cntDigitMin,int cntDigitMax,int widthNumber,boolean isSetMiddle)
	{
		//initialize default
		
		m_aBmpNumber[0]=ImageHW.GetBmp(idBmp0);
		m_aBmpNumber[1]=ImageHW.GetBmp(idBmp1);
		m_aBmpNumber[2]=ImageHW.GetBmp(idBmp2);
		m_aBmpNumber[3]=ImageHW.GetBmp(idBmp3);
		m_aBmpNumber[4]=ImageHW.GetBmp(idBmp4);
		m_aBmpNumber[5]=ImageHW.GetBmp(idBmp5);
		m_aBmpNumber[6]=ImageHW.GetBmp(idBmp6);
		m_aBmpNumber[7]=ImageHW.GetBmp(idBmp7);
		m_aBmpNumber[8]=ImageHW.GetBmp(idBmp8);
		m_aBmpNumber[9]=ImageHW.GetBmp(idBmp9);
		m_aBmpNumber[10]=ImageHW.GetBmp(idBmpComma);
		m_aBmpNumber[11]=ImageHW.GetBmp(idBmpMinus);
		m_aBmpNumber[12]=ImageHW.GetBmp(idBmpPlus);
		m_cntDigitMin=cntDigitMin;
		m_cntDigitMax=cntDigitMax>=cntDigitMin ? cntDigitMax : cntDigitMin;
		if(widthNumber>0)
			m_widthNumber=widthNumber;
		else m_widthNumber=m_aBmpNumber[0].getWidth();
		m_widthComma=(m_aBmpNumber[10]!=null ? m_aBmpNumber[10].getWidth() : 0);
		int wMinusPlus=0;
		if(m_aBmpNumber[11]!=null)
			wMinusPlus=m_aBmpNumber[11].getWidth();
		if(m_aBmpNumber[12]!=null && wMinusPlus<m_aBmpNumber[12].getWidth())
			wMinusPlus=m_aBmpNumber[12].getWidth();
		// The area starts left of the origin by the wider sign bitmap so a sign before the first
		// slot stays inside it; width adds one separator per extra group, e.g. 7 digits of width
		// 10 and separator 4 give 70+2*4=78.
		SetSelfArea(-wMinusPlus,0,m_widthNumber*m_cntDigitMax+m_widthComma*((m_cntDigitMax-1)/3),m_aBmpNumber[0].getHeight());
		m_isSetMiddle=isSetMiddle;

		//Notify data changed
		m_nShowNumber=-1;
		// m_nShowNumber is set to -1 first so that SetNumber(0) sees a change and builds the
		// initial text.
		SetNumber(0);
	}
	public CUiNumber(int idBmp0,int idBmp1,int idBmp2,int idBmp3,int idBmp4,
			int idBmp5,int idBmp6,int idBmp7,int idBmp8,int idBmp9,
			int cntDigitMin,int cntDigitMax,int widthNumber,boolean isSetMiddle)
	{
		//initialize default
		
		m_aBmpNumber[0]=ImageHW.GetBmp(idBmp0);
		m_aBmpNumber[1]=ImageHW.GetBmp(idBmp1);
		m_aBmpNumber[2]=ImageHW.GetBmp(idBmp2);
		m_aBmpNumber[3]=ImageHW.GetBmp(idBmp3);
		m_aBmpNumber[4]=ImageHW.GetBmp(idBmp4);
		m_aBmpNumber[5]=ImageHW.GetBmp(idBmp5);
		m_aBmpNumber[6]=ImageHW.GetBmp(idBmp6);
		m_aBmpNumber[7]=ImageHW.GetBmp(idBmp7);
		m_aBmpNumber[8]=ImageHW.GetBmp(idBmp8);
		m_aBmpNumber[9]=ImageHW.GetBmp(idBmp9);
		m_aBmpNumber[10]=null;
		m_aBmpNumber[11]=null;
		m_aBmpNumber[12]=null;
		m_cntDigitMin=cntDigitMin;
		m_cntDigitMax=cntDigitMax>=cntDigitMin ? cntDigitMax : cntDigitMin;
		if(widthNumber>0)
			m_widthNumber=widthNumber;
		else m_widthNumber=m_aBmpNumber[0].getWidth();
		m_widthComma=0;
		// Without separator or sign bitmaps there is no left margin and no separator width.
		SetSelfArea(0,0,m_widthNumber*m_cntDigitMax,m_aBmpNumber[0].getHeight());
		m_isSetMiddle=isSetMiddle;

		//Notify data changed
		m_nShowNumber=-1;
		SetNumber(0);
	}
	public void SetNumber(int num)
	{
		if(m_nShowNumber!=num)//data changed
		{
			m_nShowNumber=num;
			m_szShow="";
			// Only the magnitude goes into the string; the sign stays in m_nShowNumber.
			if(num<0)
				num=-num;
			int nDigit=CGU.CheckNumberDigit(num);
			// Short values are zero-padded to m_cntDigitMin (42 with minimum 4 gives 0042); too
			// many digits show all nines of maximum length (12345 with maximum 3 gives 999).
			if(nDigit<=m_cntDigitMax)
			{
				for(int i=nDigit;i<m_cntDigitMin;i++)
					m_szShow+="0";
				m_szShow+=String.format("%d",num);
			}
			else for(int i=0;i<m_cntDigitMax;i++)
				m_szShow+="9";
		}
	}
	public void OnPaint(Point pt)
	{
		super.OnPaintPre();
		if(m_isShow)
		{
			m_ptShow.set(pt.x+m_ptPos.x,pt.y+m_ptPos.y);
			int len=m_szShow.length();
			int cntComma=(len-1)/3;
			// The shift equals the unused width, right-aligning the text; centring then moves back
			// half of it, e.g. max 6, length 2, digit 10, separator 4: gap 64-20=44, final offset
			// 22.
			m_ptShow.x+=(m_cntDigitMax-len)*m_widthNumber+
					(((m_cntDigitMax-1)/3)-((len-1)/3))*m_widthComma;
			if(m_isSetMiddle)//set to middle
			{
				int lenMax=m_cntDigitMax*m_widthNumber+((m_cntDigitMax-1)/3)*m_widthComma;
				int len0=m_widthNumber*len+m_widthComma*cntComma;
				m_ptShow.x-=(lenMax-len0)/2;
			}
			//Minus or plus sign
			if(m_nShowNumber<0 && m_aBmpNumber[11]!=null)
				CGU.cv.drawBitmap(m_aBmpNumber[11],
						m_ptShow.x-m_aBmpNumber[11].getWidth(),
						m_ptShow.y,null);
			else if(m_nShowNumber>0 && m_aBmpNumber[12]!=null)
				CGU.cv.drawBitmap(m_aBmpNumber[12],
						m_ptShow.x-m_aBmpNumber[12].getWidth(),
						m_ptShow.y,null);
			for(int i=len-1;i>=0;i--)
			{
				if(m_szShow.charAt(i)>='0' && '9'>=m_szShow.charAt(i))
				{
					Bitmap bmpShow=m_aBmpNumber[m_szShow.charAt(i)-'0'];
					// Each digit is shifted by the separators before it, cntComma minus the groups
					// to its right, so in 1234 only 234 move.
					CGU.cv.drawBitmap(bmpShow,
							m_ptShow.x+m_widthNumber*i+
							(cntComma-((len-i-1)/3))*m_widthComma,
							m_ptShow.y,null);
					// A separator follows digit i when a multiple of three digits lies to its
					// right, never after the last digit.
					if((len-1)!=i && ((len-i-1)%3)==0 && m_aBmpNumber[10]!=null)
					{
						CGU.cv.drawBitmap(m_aBmpNumber[10],
								m_ptShow.x+(i+1)*m_widthNumber+
								(cntComma-((len-i-1)/3))*m_widthComma,
								m_ptShow.y,null);
					}
				}
			}
		}
		super.OnPaint(pt);
	}
}
