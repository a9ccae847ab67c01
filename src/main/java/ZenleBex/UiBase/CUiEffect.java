/*
 * Draws one timed animation on the shared canvas CGU.cv. A Set method records the effect kind,
 * start delay, duration and the start and end values, packed into the _an, _af and _aBmp arrays.
 * OnPaint turns the current CGU._timeNow into an elapsed time clamped to the duration and uses
 * m_modeShow to decide whether to draw or hide. It then dispatches on _m_type to a private Show
 * method that interpolates each value linearly and draws. The static _ptShow, _m_mtx and _m_pat
 * are shared by every instance and are rewritten or reset right before each use. Until a Set
 * method runs, _m_type stays 0 and the effect is hidden, so nothing is drawn.
 */
package ZenleBex.UiBase;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

/*
 * 特效
 */
public class CUiEffect extends CUiBase {
	public int _m_type=0; //特效类型, 决定OnPaint中的绘制方式
	/**
	 * Screen origin for the current draw: OnPaint writes the caller's point plus m_ptPos here just
	 * before calling a Show method. Being static, it is shared by all effects and only holds this
	 * effect's origin during that call.
	 */
	public static Point _ptShow=new Point(0,0);
	public int m_modeShow=0; //0/其他-到时显示,结束后隐藏   1-一直显示   2-到时显示,结束后不隐藏   3-立即显示,结束后隐藏
	public long m_timeStart=0; //起始时间 
	public int m_timeCount=0; //周期
	int _m_timeNow; //0--m_timeCount
	public int[] _an=null; //int型数据
	public float[] _af=null; //float型数据
	


	/**
	 * Starts hidden and inactive; the effect appears only once a Set method calls _Set0, which
	 * turns m_isShow on.
	 */
	public CUiEffect(){
		super();
		m_isShow=false;
		m_isActive=false;
	}
	/**
	 * Allocates only when the array is missing or shorter than asked; a longer array is reused as
	 * is, so entries past cntFloat keep values from an earlier effect. _NewInt and _NewBmp follow
	 * the same rule.
	 */
	public void _NewFloat(int cntFloat){
		if(_af==null){
			_af=new float[cntFloat];
		}else if(_af.length<cntFloat){
			_af=new float[cntFloat];
		}
	}
	public void _NewInt(int cntInt){
		if(_an==null){
			_an=new int[cntInt];
		}else if(_an.length<cntInt){
			_an=new int[cntInt];
		}
	}	
	/**
	 * A reused array can still hold a second bitmap from a two-bitmap effect; the single-bitmap
	 * Show methods read only index 0, so it is not drawn.
	 */
	public void _NewBmp(int cntBmp){
		if(_aBmp==null){
			_aBmp=new Bitmap[cntBmp];
		}else if(_aBmp.length<cntBmp){
			_aBmp=new Bitmap[cntBmp];
		}
	}
	/**
	 * Shared setup for every Set method. timeStart is a delay added to the current CGU._timeNow,
	 * e.g. now 5000 and delay 300 give a start of 5300. timeCount is the duration, and every Show
	 * method divides by it or by a period derived from it, so it must be positive.
	 */
	public void _Set0(int type,int mode,int timeStart,int timeCount){
		_m_type=type;
		m_isShow=true;
		m_modeShow=mode;
		m_timeStart=CGU._timeNow+timeStart;
		m_timeCount=timeCount;
		_m_timeNow=0;		
	}
	
	//10000 文字淡入淡出
	public CUiText _txt=null;
	Paint pnt=null;
	/**
	 * Fades text in place: passes zero offsets for both ends, so the text is drawn at _ptShow and
	 * only the alpha moves from aA to aB.
	 */
	public void SetTxtBlend(int mode,int timeStart,int timeCount,CUiText txt,int aA,int aB){
		SetTxtBlend(mode,timeStart,timeCount,txt,0,0,0,0,aA,aB);
	}
	/**
	 * Stores start offset (xA,yA), end offset (xB,yB) and the alpha range in _an[0..5]; a null txt
	 * leaves the effect's previous settings untouched.
	 */
	public void SetTxtBlend(int mode,int timeStart,int timeCount,CUiText txt,int xA,int yA,int xB,int yB,int aA,int aB){
		if(txt!=null){
			if(pnt==null)pnt=new Paint();
			_NewInt(6);
			_Set0(10000,mode,timeStart,timeCount);
			_txt=txt;
			_an[0]=xA;
			_an[1]=yA;
			_an[2]=xB;
			_an[3]=yB;
			_an[4]=aA;
			_an[5]=aB;		
		}
	}	
	/**
	 * Each value is start plus (end - start) * elapsed / duration in integer math, multiplying
	 * before dividing; e.g. alpha 0 to 255 over 1000 ms at 400 ms gives 255*400/1000 = 102. The
	 * text paint's own alpha is saved and restored around the draw so the CUiText keeps its normal
	 * opacity elsewhere.
	 */
	private void ShowTxtBlend(){
		int x=_ptShow.x;
		int y=_ptShow.y;
		x+=_an[0]+(_an[2]-_an[0])*_m_timeNow/m_timeCount;
		y+=_an[1]+(_an[3]-_an[1])*_m_timeNow/m_timeCount;
		int n=_an[4]+(_an[5]-_an[4])*_m_timeNow/m_timeCount;
		int alphaPre=_txt.m_pntShow.getAlpha();
		_txt.m_pntShow.setAlpha(n);
		CGU.cv.drawText(_txt.m_szShow,x,y,_txt.m_pntShow);
		_txt.m_pntShow.setAlpha(alphaPre);
	}	
	//11000 带描边的文本
	public CUiTextFrame _txf=null;
	public void SetTxtFBlend(int mode,int timeStart,int timeCount,CUiTextFrame txf,int aA,int aB){
		SetTxtFBlend(mode,timeStart,timeCount,txf,0,0,0,0,aA,aB);
	}
	public void SetTxtFBlend(int mode,int timeStart,int timeCount,CUiTextFrame txf,int xA,int yA,int xB,int yB,int aA,int aB){
		if(txf!=null){
			if(pnt==null)pnt=new Paint();
			_NewInt(6);
			_Set0(11000,mode,timeStart,timeCount);
			_txf=txf;
			_an[0]=xA;
			_an[1]=yA;
			_an[2]=xB;
			_an[3]=yB;
			_an[4]=aA;
			_an[5]=aB;		
		}
	}	
	/**
	 * Draws with the outline paint first and the fill paint on top at the same point, both at the
	 * same interpolated alpha, restoring each paint's alpha afterward so the CUiTextFrame is left
	 * unchanged.
	 */
	private void ShowTxtFBlend(){
		int x=_ptShow.x;
		int y=_ptShow.y;
		x+=_an[0]+(_an[2]-_an[0])*_m_timeNow/m_timeCount;
		y+=_an[1]+(_an[3]-_an[1])*_m_timeNow/m_timeCount;
		int n=_an[4]+(_an[5]-_an[4])*_m_timeNow/m_timeCount;
		int alphaPre=_txf.m_pntFrame.getAlpha();
		_txf.m_pntFrame.setAlpha(n);
		CGU.cv.drawText(_txf.m_szShow,x,y,_txf.m_pntFrame);
		_txf.m_pntFrame.setAlpha(alphaPre);
		alphaPre=_txf.m_pntShow.getAlpha();
		_txf.m_pntShow.setAlpha(n);
		CGU.cv.drawText(_txf.m_szShow,x,y,_txf.m_pntShow);
		_txf.m_pntShow.setAlpha(alphaPre);
	}
	
	//2001 ui
	public CUiBase _ui=null;
	/**
	 * Draws another UI element along a path from (xA,yA) to (xB,yB) relative to this effect's
	 * origin, without changing where that element really sits.
	 */
	public void SetMoveUi(int mode,int timeStart,int timeCount,CUiBase uiMove,int xA,int yA,int xB,int yB){
		if(uiMove!=null){
			_NewInt(4);
			_Set0(2001,mode,timeStart,timeCount);
			_ui=uiMove;
			_an[0]=xA;
			_an[1]=yA;
			_an[2]=xB;
			_an[3]=yB;
		}
	}	
	private void ShowMoveUi(){
		if(_ui!=null){
			int x=_ptShow.x;
			int y=_ptShow.y;
			x+=_an[0]+(_an[2]-_an[0])*_m_timeNow/m_timeCount;
			y+=_an[1]+(_an[3]-_an[1])*_m_timeNow/m_timeCount;
			
			int x0=_ui.m_ptPos.x;
			int y0=_ui.m_ptPos.y;
			// The element's visibility and position are saved, then forced to shown and zero so
			// its OnPaint places it exactly at ptShow even if it is hidden, and restored after the
			// draw; without the restore it would stay moved and possibly visible.
			boolean isShowSave=_ui.m_isShow;
			
			_ui.m_isShow=true;
			_ui.m_ptPos.x=0;
			_ui.m_ptPos.y=0;
			Point ptShow=new Point(x,y);
			_ui.OnPaint(ptShow);
			
			_ui.m_isShow=isShowSave;
			_ui.m_ptPos.x=x0;
			_ui.m_ptPos.y=y0;		
		}
	}		
	
	//2101 ui
	public void SetMoveUiReal(int timeStart,int timeCount,CUiBase uiMove,int xA,int yA,int xB,int yB){
		// Forces show mode 2, so nothing happens before the delay and the element is held at the
		// end point once the duration is over.
		if(uiMove!=null){
			_NewInt(4);
			_Set0(2101,2,timeStart,timeCount);
			_ui=uiMove;
			_an[0]=xA;
			_an[1]=yA;
			_an[2]=xB;
			_an[3]=yB;
		}
	}	
	/**
	 * Moves the element for real through its parent's SetChildPos, using the interpolated values
	 * directly as the position without the _ptShow offset. It calls only when the position
	 * differs, so a still or finished motion does not reposition each frame; with no parent
	 * nothing moves.
	 */
	private void ShowMoveUiReal(){
		if(_ui!=null&&_ui._m_uiParent!=null){
			int x=_an[0]+(_an[2]-_an[0])*_m_timeNow/m_timeCount;
			int y=_an[1]+(_an[3]-_an[1])*_m_timeNow/m_timeCount;
			if(_ui.m_ptPos.x!=x||_ui.m_ptPos.y!=y){
				_ui._m_uiParent.SetChildPos(_ui, x, y);		
			}
		}
	}	
	
	//1 单贴图移动
	public Bitmap[] _aBmp=null;
	/**
	 * A null bmp makes the call do nothing; positions are offsets from the effect's origin.
	 */
	public void SetMove1(int mode,int timeStart,int timeCount,Bitmap bmp,int xA,int yA,int xB,int yB){
		if(bmp!=null){
			_NewInt(4);
			_NewBmp(1);
			_Set0(1,mode,timeStart,timeCount);
			_aBmp[0]=bmp;
			_an[0]=xA;
			_an[1]=yA;
			_an[2]=xB;
			_an[3]=yB;
		}
	}
	/**
	 * Draws the bitmap unscaled at the interpolated point; e.g. x from 0 to 100 over 500 ms puts
	 * it 50 pixels right of _ptShow at 250 ms.
	 */
	private void ShowMove1(){
		int x=_ptShow.x;
		int y=_ptShow.y;
		x+=_an[0]+(_an[2]-_an[0])*_m_timeNow/m_timeCount;
		y+=_an[1]+(_an[3]-_an[1])*_m_timeNow/m_timeCount;
		if(_aBmp[0]!=null){
			CGU.cv.drawBitmap(_aBmp[0],x, y,null);
		}
	}
	
	//2 单贴图移动 缩放 透明 旋转
	public static Matrix _m_mtx=new Matrix();
	/**
	 * Shared matrix and paint for the transformed draws; each Show method resets them before use,
	 * so no setting carries over from another effect.
	 */
	public static Paint _m_pat=new Paint();
	/**
	 * Packs position into _an[0..3], alpha into _an[4..5], rotation in degrees into _an[6..7] and
	 * x/y scale into _af[0..3]; the loop, flash and rotate effects reuse this layout.
	 */
	public void SetMove2(int mode,int timeStart,int timeCount,Bitmap bmp,int xA,int yA,int xB,int yB,int aA,int aB,int rA,int rB,float fxA,float fyA,float fxB,float fyB){
		if(bmp!=null){
			_NewInt(8);
			_NewFloat(4);
			_NewBmp(1);
			_Set0(2,mode,timeStart,timeCount);
			_aBmp[0]=bmp;
			_an[0]=xA;
			_an[1]=yA;
			_an[2]=xB;
			_an[3]=yB;
			_an[4]=aA;
			_an[5]=aB;			
			_an[6]=rA;
			_an[7]=rB;				
			_af[0]=fxA;
			_af[1]=fyA;
			_af[2]=fxB;
			_af[3]=fyB;
		}
	}
	private void ShowMove2(){
		int x=_ptShow.x;
		int y=_ptShow.y;
		x+=_an[0]+(_an[2]-_an[0])*_m_timeNow/m_timeCount;
		y+=_an[1]+(_an[3]-_an[1])*_m_timeNow/m_timeCount;
		
		float fx=_af[0]+(_af[2]-_af[0])*_m_timeNow/m_timeCount;
		float fy=_af[1]+(_af[3]-_af[1])*_m_timeNow/m_timeCount;
		int a=_an[4]+(_an[5]-_an[4])*_m_timeNow/m_timeCount;
		int r=_an[6]+(_an[7]-_an[6])*_m_timeNow/m_timeCount;
		
		if(_aBmp[0]!=null){
			_m_mtx.reset();
			// Order matters: scaling first keeps the translation in screen pixels, and the pivot
			// is the centre of the scaled bitmap at its new place, e.g. a 100x50 bitmap at scale 2
			// placed at (10,10) turns about (110,60).
			_m_mtx.postScale(fx, fy);
			_m_mtx.postTranslate(x,y);	
			_m_mtx.postRotate(r,x+_aBmp[0].getWidth()*fx/2,y+_aBmp[0].getHeight()*fy/2);
			_m_pat.reset();
			// Paint.setAlpha expects 0 to 255, so aA and aB should stay in that range.
			_m_pat.setAlpha(a);
			CGU.cv.drawBitmap(_aBmp[0],_m_mtx,_m_pat);
		}
	}
	
	//3 双贴图移动 缩放 透明 旋转
	public void SetMove3(int mode,int timeStart,int timeCount,Bitmap bmpA,Bitmap bmpB,int xA,int yA,int xB,int yB,int aA,int aB,int rA,int rB,float fxA,float fyA,float fxB,float fyB){
		// Accepts the call if either bitmap is non-null, while ShowMove3 draws only when bmpA is
		// present.
		if(bmpA!=null||bmpB!=null){
			_NewInt(8);
			_NewFloat(4);
			_NewBmp(2);
			_Set0(3,mode,timeStart,timeCount);
			_aBmp[0]=bmpA;
			_aBmp[1]=bmpB;
			_an[0]=xA;
			_an[1]=yA;
			_an[2]=xB;
			_an[3]=yB;
			_an[4]=aA;
			_an[5]=aB;			
			_an[6]=rA;
			_an[7]=rB;				
			_af[0]=fxA;
			_af[1]=fyA;
			_af[2]=fxB;
			_af[3]=fyB;
		}
	}
	private void ShowMove3(){
		int x=_ptShow.x;
		int y=_ptShow.y;
		x+=_an[0]+(_an[2]-_an[0])*_m_timeNow/m_timeCount;
		y+=_an[1]+(_an[3]-_an[1])*_m_timeNow/m_timeCount;
		
		float fx=_af[0]+(_af[2]-_af[0])*_m_timeNow/m_timeCount;
		float fy=_af[1]+(_af[3]-_af[1])*_m_timeNow/m_timeCount;
		int a=_an[4]+(_an[5]-_an[4])*_m_timeNow/m_timeCount;
		int r=_an[6]+(_an[7]-_an[6])*_m_timeNow/m_timeCount;
		
		if(_aBmp[0]!=null){
			_m_mtx.reset();
			_m_mtx.postScale(fx, fy);
			_m_mtx.postTranslate(x,y);	
			_m_mtx.postRotate(r,x+_aBmp[0].getWidth()*fx/2,y+_aBmp[0].getHeight()*fy/2);
			
			// The first bitmap is drawn opaque with a null paint, then the second is laid over it
			// with the same matrix and the interpolated alpha, so the pair cross-fades as one
			// transformed image.
			CGU.cv.drawBitmap(_aBmp[0],_m_mtx,null);
			
			_m_pat.reset();
			_m_pat.setAlpha(a);
			if(_aBmp[1]!=null)CGU.cv.drawBitmap(_aBmp[1],_m_mtx,_m_pat);
		}
	}	
	//601 旋转
	public void SetRotate(int mode,int timeStart,int timeCount,Bitmap bmp,int xA,int yA,int aA,int aB,int rA,int rB,float fxA,float fyA,float fxB,float fyB){
		if(bmp!=null){
			_NewInt(8);
			_NewFloat(4);
			_NewBmp(1);
			_Set0(601,mode,timeStart,timeCount);
			_aBmp[0]=bmp;
			_an[0]=xA;
			_an[1]=yA;
			_an[4]=aA;
			_an[5]=aB;			
			_an[6]=rA;
			_an[7]=rB;				
			_af[0]=fxA;
			_af[1]=fyA;
			_af[2]=fxB;
			_af[3]=fyB;
		}
	}
	private void ShowRotate(){
		int x=_ptShow.x;
		int y=_ptShow.y;
		x+=_an[0];
		y+=_an[1];
		
		float fx=_af[0]+(_af[2]-_af[0])*_m_timeNow/m_timeCount;
		float fy=_af[1]+(_af[3]-_af[1])*_m_timeNow/m_timeCount;
		int a=_an[4]+(_an[5]-_an[4])*_m_timeNow/m_timeCount;
		int r=_an[6]+(_an[7]-_an[6])*_m_timeNow/m_timeCount;
		
		if(_aBmp[0]!=null){
			_m_mtx.reset();
			_m_mtx.postScale(fx, fy);
			_m_mtx.postTranslate(x,y);	
			// r%360 keeps the angle between -359 and 359 for large spans; e.g. 0 to 1080 degrees
			// over 2000 ms gives 540 at 1000 ms, drawn as 180.
			_m_mtx.postRotate(r%360,x+_aBmp[0].getWidth()*fx/2,y+_aBmp[0].getHeight()*fy/2);
			_m_pat.reset();
			_m_pat.setAlpha(a);
			CGU.cv.drawBitmap(_aBmp[0],_m_mtx,_m_pat);
		}
	}
	
	//501 循环
	public void SetLoop(int mode,int timeStart,int timeCount,Bitmap bmp,float fLoop,int xA,int yA,int xB,int yB,int aA,int aB,int rA,int rB,float fxA,float fyA,float fxB,float fyB){
		if(bmp!=null){
			_NewInt(8);
			// A fifth float, _af[4], holds fLoop, the number of passes through the A-to-B path
			// within the duration.
			_NewFloat(5);
			_NewBmp(1);
			_Set0(501,mode,timeStart,timeCount);
			_aBmp[0]=bmp;
			_an[0]=xA;
			_an[1]=yA;
			_an[2]=xB;
			_an[3]=yB;			
			_an[4]=aA;
			_an[5]=aB;			
			_an[6]=rA;
			_an[7]=rB;				
			_af[0]=fxA;
			_af[1]=fyA;
			_af[2]=fxB;
			_af[3]=fyB;
			
			_af[4]=fLoop;
		}
	}
	private void ShowLoop(){
		// Each pass lasts duration / fLoop, cast to int; e.g. 3000 ms with fLoop 3 gives 1000 ms,
		// and at 2500 ms timeNow is 500, halfway through the third pass. At the very end timeNow
		// wraps to 0, so the last frame shows start values. A period under 1 ms becomes 0 and the
		// modulo throws ArithmeticException.
		int timeRun=(int)(m_timeCount/_af[4]);
		int timeNow=_m_timeNow%timeRun;
		
		// Positions here are offsets only; _ptShow is added inside the matrix translation below.
		int x=_an[0]+(_an[2]-_an[0])*timeNow/timeRun;
		int y=_an[1]+(_an[3]-_an[1])*timeNow/timeRun;		
		
		float fx=_af[0]+(_af[2]-_af[0])*timeNow/timeRun;
		float fy=_af[1]+(_af[3]-_af[1])*timeNow/timeRun;
		int a=_an[4]+(_an[5]-_an[4])*timeNow/timeRun;
		int r=_an[6]+(_an[7]-_an[6])*timeNow/timeRun;
		
		if(_aBmp[0]!=null){
			_m_mtx.reset();
			_m_mtx.postScale(fx, fy);
			_m_mtx.postTranslate(_ptShow.x+x,_ptShow.y+y);	
			_m_mtx.postRotate(r,_ptShow.x+x+_aBmp[0].getWidth()*fx/2,_ptShow.y+y+_aBmp[0].getHeight()*fy/2);
			_m_pat.reset();
			_m_pat.setAlpha(a);
			CGU.cv.drawBitmap(_aBmp[0],_m_mtx,_m_pat);
		}
	}
	
	//502 循环,透明度匹配
	public void SetLoopMatchAlpha(CUiEffect eff,int mode,int timeStart,int timeCount,Bitmap bmp,int aA,int aB){
		// eff is kept in _ui and cast back to CUiEffect when drawing; it needs a layout like
		// SetLoop's, since its _af[4] and _an[0..7] are read. Only the alpha range is stored here.
		if(eff!=null&&bmp!=null){
			_NewInt(6);
			_NewBmp(1);
			_Set0(502,mode,timeStart,timeCount);
			_ui=eff;
			_aBmp[0]=bmp;
			_an[4]=aA;
			_an[5]=aB;			
		}
	}
	private void ShowLoopMatchAlpha(){
		CUiEffect eff=(CUiEffect)_ui;		
		// Position, scale and angle come from eff's timeline, so this bitmap follows eff's motion
		// pass for pass, while alpha uses this effect's own start and duration. eff's _m_timeNow
		// is set in eff's own OnPaint, so these are the values from eff's latest paint.
		int timeRun=(int)(eff.m_timeCount/eff._af[4]);
		int timeNow=eff._m_timeNow%timeRun;
		
		int x=eff._an[0]+(eff._an[2]-eff._an[0])*timeNow/timeRun;
		int y=eff._an[1]+(eff._an[3]-eff._an[1])*timeNow/timeRun;		
		
		float fx=eff._af[0]+(eff._af[2]-eff._af[0])*timeNow/timeRun;
		float fy=eff._af[1]+(eff._af[3]-eff._af[1])*timeNow/timeRun;
		int a=_an[4]+(_an[5]-_an[4])*_m_timeNow/m_timeCount;
		int r=eff._an[6]+(eff._an[7]-eff._an[6])*timeNow/timeRun;
		
		if(_aBmp[0]!=null){
			_m_mtx.reset();
			_m_mtx.postScale(fx, fy);
			_m_mtx.postTranslate(_ptShow.x+x,_ptShow.y+y);	
			_m_mtx.postRotate(r,_ptShow.x+x+_aBmp[0].getWidth()*fx/2,_ptShow.y+y+_aBmp[0].getHeight()*fy/2);
			_m_pat.reset();
			_m_pat.setAlpha(a);
			CGU.cv.drawBitmap(_aBmp[0],_m_mtx,_m_pat);
		}
	}	
	
	//201 闪动
	public void SetFlash(int mode,int timeStart,int timeCount,Bitmap bmp,float fLoop,int xA,int yA,int xB,int yB,int aA,int aB,int rA,int rB,float fxA,float fyA,float fxB,float fyB){
		if(bmp!=null){
			// Same layout as SetLoop; here fLoop counts round trips from A to B and back.
			_NewInt(8);
			_NewFloat(5);
			_NewBmp(1);
			_Set0(201,mode,timeStart,timeCount);
			_aBmp[0]=bmp;
			_an[0]=xA;
			_an[1]=yA;
			_an[2]=xB;
			_an[3]=yB;			
			_an[4]=aA;
			_an[5]=aB;			
			_an[6]=rA;
			_an[7]=rB;				
			_af[0]=fxA;
			_af[1]=fyA;
			_af[2]=fxB;
			_af[3]=fyB;
			
			_af[4]=fLoop;
		}
	}
	private void ShowFlash(){
		int x=_ptShow.x;
		int y=_ptShow.y;
		// Half a round trip lasts duration / fLoop / 2; e.g. 2000 ms with fLoop 2 gives 500 ms. At
		// 700 ms, 700 % 1000 = 700 exceeds 500 and folds to 1000 - 700 = 300, so values head back
		// toward A.
		int timeRun=(int)(m_timeCount/_af[4]/2);
		int timeNow=_m_timeNow%(timeRun*2);
		
		if(timeNow>timeRun){
			timeNow=(timeRun*2-timeNow);
		}
		
		// The _ptShow values read above are overwritten here; the origin is applied in the matrix
		// translation instead.
		x=_an[0]+(_an[2]-_an[0])*timeNow/timeRun;
		y=_an[1]+(_an[3]-_an[1])*timeNow/timeRun;		
		
		float fx=_af[0]+(_af[2]-_af[0])*timeNow/timeRun;
		float fy=_af[1]+(_af[3]-_af[1])*timeNow/timeRun;
		int a=_an[4]+(_an[5]-_an[4])*timeNow/timeRun;
		int r=_an[6]+(_an[7]-_an[6])*timeNow/timeRun;
		
		if(_aBmp[0]!=null){
			_m_mtx.reset();
			_m_mtx.postScale(fx, fy);
			_m_mtx.postTranslate(_ptShow.x+x,_ptShow.y+y);	
			_m_mtx.postRotate(r,_ptShow.x+x+_aBmp[0].getWidth()*fx/2,_ptShow.y+y+_aBmp[0].getHeight()*fy/2);
			_m_pat.reset();
			_m_pat.setAlpha(a);
			CGU.cv.drawBitmap(_aBmp[0],_m_mtx,_m_pat);
		}
	}
	
	//202 闪动2
	public void SetFlash2(int mode,int timeStart,int timeCount,Bitmap bmp,float fLoop,int xA,int yA,int xB,int yB,int aA,int aB,int rA,int rB,float fxA,float fyA,float fxB,float fyB){
		if(bmp!=null){
			_NewInt(8);
			_NewFloat(5);
			_NewBmp(1);
			_Set0(202,mode,timeStart,timeCount);
			_aBmp[0]=bmp;
			_an[0]=xA;
			_an[1]=yA;
			_an[2]=xB;
			_an[3]=yB;			
			_an[4]=aA;
			_an[5]=aB;			
			_an[6]=rA;
			_an[7]=rB;				
			_af[0]=fxA;
			_af[1]=fyA;
			_af[2]=fxB;
			_af[3]=fyB;
			
			_af[4]=fLoop;
		}
	}
	private void ShowFlash2(){
		int x=_ptShow.x;
		int y=_ptShow.y;
		int timeRun=(int)(m_timeCount/_af[4]/2);
		int timeNow=_m_timeNow%(timeRun*2);
		
		if(timeNow>timeRun){
			timeNow=(timeRun*2-timeNow);
		}
		
		x=_an[0]+(_an[2]-_an[0])*timeNow/timeRun;
		y=_an[1]+(_an[3]-_an[1])*timeNow/timeRun;		
		
		float fx;
		float fy;
		int a;
		int r;
				
		// When x moves toward a larger value, scale x and alpha follow x's actual progress, e.g. x
		// from 0 to 200 at x 50 is a quarter of the way; y's progress likewise drives scale y and
		// angle. A flat or decreasing axis falls back to time, which also avoids dividing by zero.
		if(_an[2]-_an[0]>0){
			fx=_af[0]+(_af[2]-_af[0])*(x-_an[0])/(_an[2]-_an[0]);
		}else{
			fx=_af[0]+(_af[2]-_af[0])*timeNow/timeRun;
		}
		if(_an[3]-_an[1]>0){
			fy=_af[1]+(_af[3]-_af[1])*(y-_an[1])/(_an[3]-_an[1]);
		}else{
			fy=_af[1]+(_af[3]-_af[1])*timeNow/timeRun;
		}
		
		if(_an[2]-_an[0]>0){
			a=_an[4]+(_an[5]-_an[4])*(x-_an[0])/(_an[2]-_an[0]);
		}else{
			a=_an[4]+(_an[5]-_an[4])*timeNow/timeRun;
		}
		if(_an[3]-_an[1]>0){
			r=_an[6]+(_an[7]-_an[6])*(y-_an[1])/(_an[3]-_an[1]);
		}else{
			r=_an[6]+(_an[7]-_an[6])*timeNow/timeRun;
		}
		
		if(_aBmp[0]!=null){
			_m_mtx.reset();
			_m_mtx.postScale(fx, fy);
			_m_mtx.postTranslate(_ptShow.x+x,_ptShow.y+y);	
			_m_mtx.postRotate(r,_ptShow.x+x+_aBmp[0].getWidth()*fx/2,_ptShow.y+y+_aBmp[0].getHeight()*fy/2);
			_m_pat.reset();
			_m_pat.setAlpha(a);
			CGU.cv.drawBitmap(_aBmp[0],_m_mtx,_m_pat);
		}
	}
	
	
	//203 双贴图闪动
	public void SetFlash3(int mode,int timeStart,int timeCount,Bitmap bmpA,Bitmap bmpB,float fLoop,int xA,int yA,int xB,int yB,int aA,int aB,int rA,int rB,float fxA,float fyA,float fxB,float fyB){
		if(bmpA!=null||bmpB!=null){
			_NewInt(8);
			_NewFloat(5);
			_NewBmp(2);
			_Set0(203,mode,timeStart,timeCount);
			_aBmp[0]=bmpA;
			_aBmp[1]=bmpB;
			_an[0]=xA;
			_an[1]=yA;
			_an[2]=xB;
			_an[3]=yB;			
			_an[4]=aA;
			_an[5]=aB;			
			_an[6]=rA;
			_an[7]=rB;				
			_af[0]=fxA;
			_af[1]=fyA;
			_af[2]=fxB;
			_af[3]=fyB;
			
			_af[4]=fLoop;
		}
	}
	/**
	 * Same ping-pong timing as ShowFlash; the draw then matches ShowMove3, with bmpB faded over
	 * bmpA.
	 */
	private void ShowFlash3(){
		int x=_ptShow.x;
		int y=_ptShow.y;
		int timeRun=(int)(m_timeCount/_af[4]/2);
		int timeNow=_m_timeNow%(timeRun*2);
		
		if(timeNow>timeRun){
			timeNow=(timeRun*2-timeNow);
		}
		
		x=_an[0]+(_an[2]-_an[0])*timeNow/timeRun;
		y=_an[1]+(_an[3]-_an[1])*timeNow/timeRun;		
		
		float fx=_af[0]+(_af[2]-_af[0])*timeNow/timeRun;
		float fy=_af[1]+(_af[3]-_af[1])*timeNow/timeRun;
		int a=_an[4]+(_an[5]-_an[4])*timeNow/timeRun;
		int r=_an[6]+(_an[7]-_an[6])*timeNow/timeRun;
		
		if(_aBmp[0]!=null){
			_m_mtx.reset();
			_m_mtx.postScale(fx, fy);
			_m_mtx.postTranslate(_ptShow.x+x,_ptShow.y+y);	
			_m_mtx.postRotate(r,_ptShow.x+x+_aBmp[0].getWidth()*fx/2,_ptShow.y+y+_aBmp[0].getHeight()*fy/2);
			
			CGU.cv.drawBitmap(_aBmp[0],_m_mtx,null);
			
			_m_pat.reset();
			_m_pat.setAlpha(a);
			if(_aBmp[1]!=null)CGU.cv.drawBitmap(_aBmp[1],_m_mtx,_m_pat);
		}
	}		
	
	//101 Movie
	public void SetMovie1(int mode,int timeStart,int timeCount,Bitmap[] aBmp,int cntBmp,float fcntLoop,int xA,int yA,int xB,int yB){
		// Stores the frame count in _an[4] and the loop count in _af[0], then copies the first
		// cntBmp references from aBmp, which must hold at least that many; there is no null check
		// on aBmp.
		_NewInt(5);
		_NewFloat(1);
		_NewBmp(cntBmp);
		_Set0(101,mode,timeStart,timeCount);
		_an[0]=xA;
		_an[1]=yA;
		_an[2]=xB;
		_an[3]=yB;
		_an[4]=cntBmp;
		_af[0]=fcntLoop;
		int xRange=0;
		int yRange=0;
		for(int i=0;i<cntBmp;i++){
			_aBmp[i]=aBmp[i];
			if(_aBmp[i]!=null){
				if(xRange<_aBmp[i].getWidth())xRange=_aBmp[i].getWidth();
				if(yRange<_aBmp[i].getHeight())yRange=_aBmp[i].getHeight();
			}
		}
	}
	private void ShowMovie1(){
		int x=_ptShow.x;
		int y=_ptShow.y;
		x+=_an[0]+(_an[2]-_an[0])*_m_timeNow/m_timeCount;
		y+=_an[1]+(_an[3]-_an[1])*_m_timeNow/m_timeCount;
		int idxBmp;
		// Frame index is frames * loops * elapsed / duration, wrapped by the frame count. At the
		// final instant elapsed - 1 is used so the sequence ends on its last frame: 4 frames, 1
		// loop, 400 ms gives 4*399/400 = 3.99, frame 3, where 400 would give 4 and wrap to frame
		// 0.
		if(_m_timeNow==m_timeCount){
			idxBmp=(int)(_an[4]*_af[0]*(_m_timeNow-1)/m_timeCount);
		}else{
			idxBmp=(int)(_an[4]*_af[0]*_m_timeNow/m_timeCount);
		}
		idxBmp=idxBmp%_an[4];
		if(_aBmp[idxBmp]!=null){
			CGU.cv.drawBitmap(_aBmp[idxBmp],x, y,null);
		}
	}
	
	//102 Movie - 往返运动
	public void SetMovie2(int mode,int timeStart,int timeCount,Bitmap[] aBmp,int cntBmp,float fcntLoop,int xA,int yA,int xB,int yB){
		_NewInt(5);
		_NewFloat(1);
		_NewBmp(cntBmp);
		_Set0(102,mode,timeStart,timeCount);
		_an[0]=xA;
		_an[1]=yA;
		_an[2]=xB;
		_an[3]=yB;
		_an[4]=cntBmp;
		_af[0]=fcntLoop;
		int xRange=0;
		int yRange=0;
		for(int i=0;i<cntBmp;i++){
			_aBmp[i]=aBmp[i];
			if(_aBmp[i]!=null){
				if(xRange<_aBmp[i].getWidth())xRange=_aBmp[i].getWidth();
				if(yRange<_aBmp[i].getHeight())yRange=_aBmp[i].getHeight();
			}
		}
	}
	private void ShowMovie2(){
		int x=_ptShow.x;
		int y=_ptShow.y;
		// Movement ping-pongs like ShowFlash with fcntLoop round trips; the frame index runs over
		// the folded time, so frames play forward then backward within each trip.
		int timeRun=(int)(m_timeCount/_af[0]/2);
		int timeNow=_m_timeNow%(timeRun*2);
		
		if(timeNow>timeRun){
			timeNow=(timeRun*2-timeNow);
		}
		x+=_an[0]+(_an[2]-_an[0])*timeNow/timeRun;
		y+=_an[1]+(_an[3]-_an[1])*timeNow/timeRun;		
		int idxBmp;
		// At the turn point timeNow equals timeRun; stepping back one ms keeps the index on the
		// last frame instead of wrapping, as in ShowMovie1.
		if(timeNow==timeRun){
			idxBmp=(int)(_an[4]*_af[0]*(timeNow-1)/timeRun);
		}else{
			idxBmp=(int)(_an[4]*_af[0]*timeNow/timeRun);
		}
		idxBmp=idxBmp%_an[4];
		if(_aBmp[idxBmp]!=null){
			CGU.cv.drawBitmap(_aBmp[idxBmp],x, y,null);
		}
	}	
	
	//103 Movie - 移动 + 缩放透明旋转
	public void SetMovie3(int mode,int timeStart,int timeCount,Bitmap[] aBmp,int cntBmp,float fcntLoop,int xA,int yA,int xB,int yB,int aA,int aB,int rA,int rB,float fxA,float fyA,float fxB,float fyB){
		// Uses the SetMove2 layout for position, alpha, angle and scale, so the frame count moves
		// to _an[8] and the loop count to _af[4].
		_NewInt(9);
		_NewFloat(5);
		_NewBmp(cntBmp);
		_Set0(103,mode,timeStart,timeCount);
		_an[0]=xA;
		_an[1]=yA;
		_an[2]=xB;
		_an[3]=yB;
		_an[8]=cntBmp;
		_af[4]=fcntLoop;
		
		_an[4]=aA;
		_an[5]=aB;			
		_an[6]=rA;
		_an[7]=rB;				
		_af[0]=fxA;
		_af[1]=fyA;
		_af[2]=fxB;
		_af[3]=fyB;		

		for(int i=0;i<cntBmp;i++){
			_aBmp[i]=aBmp[i];
		}
	}
	private void ShowMovie3(){
		int x=_ptShow.x;
		int y=_ptShow.y;
		x+=_an[0]+(_an[2]-_an[0])*_m_timeNow/m_timeCount;
		y+=_an[1]+(_an[3]-_an[1])*_m_timeNow/m_timeCount;
		int idxBmp;
		if(_m_timeNow==m_timeCount){
			idxBmp=(int)(_an[8]*_af[4]*(_m_timeNow-1)/m_timeCount);
		}else{
			idxBmp=(int)(_an[8]*_af[4]*_m_timeNow/m_timeCount);
		}
		idxBmp=idxBmp%_an[8];
		
		float fx=_af[0]+(_af[2]-_af[0])*_m_timeNow/m_timeCount;
		float fy=_af[1]+(_af[3]-_af[1])*_m_timeNow/m_timeCount;
		int a=_an[4]+(_an[5]-_an[4])*_m_timeNow/m_timeCount;
		// A fully transparent frame is skipped, sparing the matrix work and the draw.
		if(a!=0){
			int r=_an[6]+(_an[7]-_an[6])*_m_timeNow/m_timeCount;
			
			if(_aBmp[idxBmp]!=null){
				_m_mtx.reset();
				_m_mtx.postScale(fx, fy);
				_m_mtx.postTranslate(x,y);	
				_m_mtx.postRotate(r,x+_aBmp[idxBmp].getWidth()*fx/2,y+_aBmp[idxBmp].getHeight()*fy/2);
				_m_pat.reset();
				_m_pat.setAlpha(a);
				CGU.cv.drawBitmap(_aBmp[idxBmp],_m_mtx,_m_pat);
			}
		}		
	}	
	
	//401 视觉移动-线条
	public void SetLine1(int mode,int timeStart,int timeCount,int color,int width,int xA,int yA,int xB,int yB,int aA,int aB){
		// color goes in _an[4] and stroke width in _an[5]; the endpoints stay fixed and only alpha
		// changes.
		_NewInt(8);
		_Set0(401,mode,timeStart,timeCount);
		_an[0]=xA;
		_an[1]=yA;
		_an[2]=xB;
		_an[3]=yB;
		_an[4]=color;
		_an[5]=width;
		_an[6]=aA;		
		_an[7]=aB;			
	}
	private void ShowLine1(){
		int x=_ptShow.x;
		int y=_ptShow.y;
		
		int a=_an[6]+(_an[7]-_an[6])*_m_timeNow/m_timeCount;
		if(a!=0){
			_m_pat.reset();
			// setAlpha after setColor replaces the color's own alpha with the interpolated one; in
			// the reverse order setColor would overwrite it.
			_m_pat.setColor(_an[4]);
			_m_pat.setStrokeWidth(_an[5]);
			_m_pat.setAlpha(a);
			CGU.cv.drawLine(_an[0]+x,_an[1]+y,_an[2]+x,_an[3]+y,_m_pat);
		}
	}	
	
	//402 视觉移动-线条2
	public void SetLine2(int mode,int timeStart,int timeCount,int color,int width,int xA,int yA,int xB,int yB,int xA2,int yA2,int xB2,int yB2,int aA,int aB){
		// Both ends move: (xA,yA) goes to (xA2,yA2) and (xB,yB) to (xB2,yB2), stored in _an[8..11]
		// after the SetLine1 layout.
		_NewInt(12);
		_Set0(402,mode,timeStart,timeCount);
		_an[0]=xA;
		_an[1]=yA;
		_an[2]=xB;
		_an[3]=yB;
		_an[4]=color;
		_an[5]=width;
		_an[6]=aA;		
		_an[7]=aB;	
		_an[8]=xA2;
		_an[9]=yA2;		
		_an[10]=xB2;
		_an[11]=yB2;		
	}
	private void ShowLine2(){
		int x=_ptShow.x;
		int y=_ptShow.y;
		
		int a=_an[6]+(_an[7]-_an[6])*_m_timeNow/m_timeCount;
		if(a!=0){
			_m_pat.reset();
			_m_pat.setColor(_an[4]);
			_m_pat.setStrokeWidth(_an[5]);
			_m_pat.setAlpha(a);
			// Each coordinate is its start plus the origin plus (end - start) * elapsed /
			// duration; e.g. xA from 0 to 100 at half time with origin x 20 gives 70.
			CGU.cv.drawLine(_an[0]+x+(_an[8]-_an[0])*_m_timeNow/m_timeCount,_an[1]+y+(_an[9]-_an[1])*_m_timeNow/m_timeCount,_an[2]+x+(_an[10]-_an[2])*_m_timeNow/m_timeCount,_an[3]+y+(_an[11]-_an[3])*_m_timeNow/m_timeCount,_m_pat);
		}
	}		
	
	
	
	@Override
	public void OnPaint(Point pt){
		boolean isPaint=true;
		// Elapsed time is clamped to 0..m_timeCount: start 1000 and duration 500 give 0 at 900,
		// 200 at 1200 and 500 from 1500 on. At exactly the start time it is 0 through the else
		// branch.
		if(CGU._timeNow>m_timeStart){
			if(CGU._timeNow>=m_timeStart+m_timeCount){
				_m_timeNow=m_timeCount;
			}else{
				_m_timeNow=(int)(CGU._timeNow-m_timeStart);
			}
		}else{
			_m_timeNow=0;
		}
		// Mode 1 always draws, holding start values before the delay and end values after. Mode 2
		// draws nothing before the start and keeps the final frame after. Mode 3 draws start
		// values during the delay and hides at the end. Any other mode hides before the start and
		// at the end. Hiding clears m_isShow, which _Set0 turns back on.
		switch(m_modeShow){
			case 1:
				break;
			case 2:
				if(CGU._timeNow<m_timeStart)isPaint=false;
				break;
			case 3:
				if(_m_timeNow==m_timeCount){
					isPaint=false;
					m_isShow=false;
				}				
				break;
			default:
				if(CGU._timeNow<m_timeStart){
					isPaint=false;
				}else{
					if(_m_timeNow==m_timeCount){
						isPaint=false;
						m_isShow=false;
					}
				}
				break;
		}
		if(isPaint){
			// The origin is refreshed for every draw because _ptShow is shared by all instances.
			_ptShow.x=pt.x+m_ptPos.x;
			_ptShow.y=pt.y+m_ptPos.y;
			// An unmatched type, such as the default 0, draws nothing.
			switch(_m_type){
				case 1:
					ShowMove1();
					break;
				case 2:
					ShowMove2();
					break;
				case 3:
					ShowMove3();
					break;
				case 101:
					ShowMovie1();
					break;
				case 102:
					ShowMovie2();
					break;
				case 103:
					ShowMovie3();
					break;
				case 201:
					ShowFlash();
					break;
				case 202:
					ShowFlash2();
					break;
				case 203:
					ShowFlash3();
					break;
				case 401:
					ShowLine1();
					break;
				case 402:
					ShowLine2();
					break;
				case 501:
					ShowLoop();
					break;
				case 502:
					ShowLoopMatchAlpha();
					break;					
				case 601:
					ShowRotate();
					break;
				case 2001:
					ShowMoveUi();
					break;
				case 2101:
					ShowMoveUiReal();
					break;
				case 10000:
					ShowTxtBlend();
					break;
				case 11000:
					ShowTxtFBlend();
					break;
			}
		}		
		// The base paint runs after the effect, whether or not the effect drew.
		super.OnPaint(pt);
	}
}
