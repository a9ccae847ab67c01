/*
 * Keeps a cache of bitmaps decoded from resource ids, and edits bitmap pixels as ARGB ints in
 * reusable buffers. GetBmp looks up or decodes a bitmap and stores it in two parallel arrays that
 * grow as needed. Each pixel method copies a bitmap into an IntBuffer matched by size, changes the
 * ints, and writes them back. src_pre and dst_pre record which bitmap each buffer last held, so
 * repeated calls on the same bitmap skip the read. Setting isStopCopyPixels defers the write-back
 * of most operations until EndStopCopyPixelsDst writes the dst buffer.
 */
package ZenleBex.UiBase;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.nio.IntBuffer;

public class ImageHW {
	//获取图像
	 static final int _growArray=100;
	 // 存储图片-KEY
 	 static int _m_cntImg=0;
 	 /**
 	  * Entry i of _m_aId and of _m_aBmp describe the same image, and only the first _m_cntImg
 	  * entries are in use.
 	  */
 	 static int []_m_aId=new int[_growArray];
 	 static Bitmap []_m_aBmp=new Bitmap[_growArray];
 	 /**
 	  * A negative id returns null. mustNew decodes a fresh bitmap that is not cached. Density 1 to
 	  * 1 stops the decoder from scaling for screen density.
 	  */
 	 public static Bitmap GetBmp(int id,boolean mustNew){
 		 if(id<0) return null;
 		if(ots==null){
 			ots=new BitmapFactory.Options();
 			ots.inPreferredConfig = Bitmap.Config.ARGB_8888;
 			ots.inDensity=1;
 			ots.inTargetDensity=1;
  		}
 		if(mustNew){
 			//不存入 //直接读
 		 return BitmapFactory.decodeResource(CGU.res,id,ots);	
 		}
 		for(int i=0;i<_m_cntImg;i++){
 			if(_m_aId[i]==id){
 				return _m_aBmp[i];
 			}
 		}
 		// The arrays are full, so both grow by 100 (100 becomes 200) and the old entries are
 		// copied.
 		if(_m_aBmp.length<=_m_cntImg){
 			int cnt=_m_aBmp.length;
 			int []t_id=new int[cnt+_growArray];
 			Bitmap[]t_bmp=new Bitmap[cnt+_growArray];
 			for(int i=0;i<cnt;i++){
 				t_id[i]=_m_aId[i];
 				t_bmp[i]=_m_aBmp[i];
 			}
 			_m_aId=t_id;
 			_m_aBmp=t_bmp;
 		}
 		_m_aId[_m_cntImg]=id;
 		// Id 0 is cached as a null bitmap without decoding, so later lookups of 0 also return
 		// null.
 		_m_aBmp[_m_cntImg]=(id==0)?null:BitmapFactory.decodeResource(CGU.res,id,ots);
 		_m_cntImg++;
 		return _m_aBmp[_m_cntImg-1];
 	 }
 	    /**
 	     * Draws the drawable onto a new bitmap at the drawable's intrinsic size.
 	     */
 	    private static Bitmap getBitmap(int VectorDrawableId) {

 	        Bitmap bitmap = null;

 	        Drawable vectorDrawable = CGU.res.getDrawable(VectorDrawableId) ;

 	        bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),

 	                vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);// 创建一个空的bitmap

 	        Canvas canvas = new Canvas(bitmap);

 	        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

 	        vectorDrawable.draw(canvas);

 	        return bitmap;

 	    }
	 public static Bitmap GetBmp(int id){
		 return GetBmp(id,false);
	 }
	 static BitmapFactory.Options ots=null;
	 static IntBuffer bufSrc=null;
	 static IntBuffer bufDst=null;
	 static int nBufSizeSrc=0;
	 static int nBufSizeDst=0;
	 public static Bitmap src_pre=null;
	 public static Bitmap dst_pre=null;
	 public static boolean isStopCopyPixels=false;
     //作图到dst
	 public static void DrawBmp(Bitmap src,Bitmap dst,int px,int py){
			int w1=src.getWidth();
			int w2=dst.getWidth();
			// The row stride in ints can be wider than the width, so pixel (x,y) is at y*stride+x.
			int l1=src.getRowBytes()/4;
			int l2=dst.getRowBytes()/4;
			int h1=src.getHeight();
			int h2=dst.getHeight();
			// Buffers are chosen by pixel count, so all bitmaps of the same size share one buffer.
			bufSrc= _GetIntSrcBuff(h1*l1);
			
			bufDst=_GetIntDstBuff(h2*l2);
	        bufSrc.rewind();
	        bufDst.rewind();
			// The pixels are read only when the bitmap differs from the one last loaded; otherwise
			// the buffer is taken to hold them already.
			if(src_pre!=src){
				src_pre=src;
				src.copyPixelsToBuffer(bufSrc);
			}
			if(dst_pre!=dst){
				dst_pre=dst;
				dst.copyPixelsToBuffer(bufDst);
			}
	        bufSrc.rewind();
	        bufDst.rewind();
			int []s=bufSrc.array();
			int []d=bufDst.array();
			 // Clips the copied area to the destination. For example h1=50, h2=100, py=70 copies
			 // 30 rows.
			 int ye=(h1<h2-py)?h1:h2-py;
			 int xe=(w1<w2-px)?w1:w2-px;
			 for(int y=0;y<ye;y++){
				 for(int x=0;x<xe;x++){
					 int ns=s[y*l1+x];
					 int nd=d[(y+py)*l2+(x+px)];
					 int as=ns>>>24;
					 int ad=nd>>>24;
					 // The result alpha is the larger of the two. Each colour channel is
					 // ((255-as)*dst+as*src)>>8, so with as=255, src red 200 and dst red 100 the
					 // red becomes 51000>>8=199.
					 d[(y+py)*l2+(x+px)]=(((as>=ad)?as:ad)<<24)+((255-as)*(nd>>>16&0xff)+as*(ns>>>16&0xff)>>8<<16)+((255-as)*(nd>>>8&0xff)+as*(ns>>>8&0xff)>>8<<8)+((255-as)*(nd&0xff)+as*(ns&0xff)>>8);
				 }
			 }
		     bufDst.rewind();
		     // While the flag is set, the result stays only in bufDst. dst_pre still names dst, so
		     // the next call edits the buffer without reading it again.
		     if(isStopCopyPixels==false){
		 	    dst.copyPixelsFromBuffer(bufDst);
		     }
  	} 
	 /**
	  * Holds up to 1000 buffers for different sizes, searched one by one by pixel count.
	  */
	 static IntBuffer _aIntSrcBufSave[]=new IntBuffer[1000];
	 static int _aCntIntSrcBuff[]=new int[1000];
	 static int _cntIntSrcBuffer=0;
	 public static IntBuffer _GetIntSrcBuff(int n){
		 for(int i=0;i<_cntIntSrcBuffer;i++){
			 if(_aCntIntSrcBuff[i]==n) return _aIntSrcBufSave[i];
		 }
		 _aCntIntSrcBuff[_cntIntSrcBuffer]=n;
		 _aIntSrcBufSave[_cntIntSrcBuffer++]=IntBuffer.allocate(n);
		 return _aIntSrcBufSave[_cntIntSrcBuffer-1];
	 }
	 static IntBuffer _aIntDstBufSave[]=new IntBuffer[1000];
	 static int _aCntIntDstBuff[]=new int[1000];
	 static int _cntIntDstBuffer=0;
	 public static IntBuffer _GetIntDstBuff(int n){
		 for(int i=0;i<_cntIntDstBuffer;i++){
			 if(_aCntIntDstBuff[i]==n) return _aIntDstBufSave[i];
		 }
		 _aCntIntDstBuff[_cntIntDstBuffer]=n;
		 _aIntDstBufSave[_cntIntDstBuffer++]=IntBuffer.allocate(n);
		 return _aIntDstBufSave[_cntIntDstBuffer-1];
	 }
	 //填充(dst)src
	 public static void FillBmp(Bitmap src,int color){
		 int l1=src.getRowBytes()/4;
		 int h1=src.getHeight();
		 bufSrc=_GetIntSrcBuff(h1*l1);
		 bufSrc.rewind();
			if(src_pre!=src){
				src_pre=src;
				src.copyPixelsToBuffer(bufSrc);
			}
			int []s=bufSrc.array();
			 for(int y=0;y<h1;y++){
				 for(int x=0;x<l1;x++){
					// Fills the whole stride, padding columns included.
					s[y*l1+x]=color;
				 }
			 }
		     bufSrc.rewind();
		     if(isStopCopyPixels==false){
  		        src.copyPixelsFromBuffer(bufSrc);
		     }
	 }
	 //填充(dst)dst
	 public static void FillBmpUseDst(Bitmap dst,int color){
		 int l2=dst.getRowBytes()/4;
		 int h2=dst.getHeight();
		 bufDst=_GetIntDstBuff(h2*l2);
		 bufDst.rewind();
		if(dst_pre!=dst){
			dst_pre=dst;
			dst.copyPixelsToBuffer(bufDst);
		}
		// Both buffers can hold this bitmap. Clearing src_pre makes a later src-side call read the
		// new pixels again.
		if(src_pre==dst){
			src_pre=null;
		}
		int []s=bufDst.array();
		 for(int y=0;y<h2;y++){
			 for(int x=0;x<l2;x++){
				s[y*l2+x]=color;
			 }
		 }
		 bufDst.rewind();
		 if(isStopCopyPixels==false){
	        dst.copyPixelsFromBuffer(bufDst);
		 }
	 }
	 /**
	  * Ends a deferred batch: it clears the flag and writes dst's buffered pixels back into it.
	  */
	 public static void EndStopCopyPixelsDst(Bitmap dst){
		int l2=dst.getRowBytes()/4;
		 int h2=dst.getHeight();
		 bufDst=_GetIntDstBuff(h2*l2);
		 bufDst.rewind();
		if(dst_pre!=dst){
			dst_pre=dst;
			dst.copyPixelsToBuffer(bufDst);
		}
		 bufDst.rewind();
		 isStopCopyPixels=false;
		 dst.copyPixelsFromBuffer(bufDst);
	 }
	 // Draws a one-pixel line from (xA,yA) to (xB,yB) in src; points outside src are skipped.
	 public static void DrawLine(Bitmap src,int color,int xA,int yA,int xB,int yB){
		 int l1=src.getRowBytes()/4;
		 int h1=src.getHeight();
		 int w1=src.getWidth();
		 bufSrc=_GetIntSrcBuff(h1*l1);
		 bufSrc.rewind();
			if(src_pre!=src){
				src_pre=src;
				src.copyPixelsToBuffer(bufSrc);
			}
			int []s=bufSrc.array();
			 // Bresenham with one error term, where dy is negative. For (0,0) to (3,1), err starts
			 // at 2, and the points plotted are (0,0), (1,0), (2,1), (3,1).
			 int dx=Math.abs(xB-xA);
			 int dy=-Math.abs(yB-yA);
			 int sx=(xA<xB)?1:-1;
			 int sy=(yA<yB)?1:-1;
			 int err=dx+dy;
			 int x=xA,y=yA;
			 while(true){
				 if(x>=0&&x<w1&&y>=0&&y<h1){
					s[y*l1+x]=color;
				 }
				 if(x==xB&&y==yB) break;
				 int e2=2*err;
				 if(e2>=dy){err+=dy;x+=sx;}
				 if(e2<=dx){err+=dx;y+=sy;}
			 }
		     bufSrc.rewind();
	        // Writes back whatever isStopCopyPixels says.
	        src.copyPixelsFromBuffer(bufSrc);
	 }
	 public static Bitmap CreateBmp(int w,int h){
		 return Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
	 }
	 public static void FillBmp2(Bitmap src,int colorL,int colorR){
			int l1=src.getRowBytes()/4;
			int h1=src.getHeight();
			int w1=src.getWidth();
			bufSrc=_GetIntSrcBuff(h1*l1);
			bufSrc.rewind();
			if(src_pre!=src){
				src_pre=src;
				src.copyPixelsToBuffer(bufSrc);
			}
			int []s=bufSrc.array();
			int n;
			 for(int x=0;x<w1;x++){
				 // A horizontal gradient with opaque alpha, where each channel is
				 // (left*(w-x)+right*x)/w. For w=4 with red going from 0 to 200, x=1 gives 50 and
				 // x=3 gives 150.
				 n=(255<<24)+((((0xff0000&colorL)>>16)*(w1-x)+((0xff0000&colorR)>>16)*x)/w1<<16);
				 n+=(((0xff00&colorL)*(w1-x)+(0xff00&colorR)*x)/w1)&0xff00;
				 n+=((0xff&colorL)*(w1-x)+(0xff&colorR)*x)/w1;
				 for(int y=0;y<h1;y++){
					s[y*l1+x]=n;
				 }
			 }
		     bufSrc.rewind();
		     if(isStopCopyPixels==false){
	  		    src.copyPixelsFromBuffer(bufSrc);
		     }			
	 }
	 
}
