/*
 * Runs a falling-block puzzle on an 8-by-11 grid, plus a looping 8-by-6 demo of its rules. Each
 * cell holds -1 when empty, or boxId*100+length*10+offset, where offset 0 marks a piece's leftmost
 * cell. The inner generator builds each level backwards from a seeded random source: it stacks
 * full rows, lifts single pieces out of them, and logs the moves that refill each row. During play
 * OnPaint calls Timer and then UpdateFlag, cycling through state 100 (drag a piece along its row),
 * 200 (gravity) and 300 (clear full rows) until the board settles or empties. Boards are saved
 * into a 100-entry undo ring, and PaintRule replays the logged moves on the demo board.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameMain0037 extends CGameMainBase
{
	/**
	 * MX and MY are the board's columns and rows; MSAVE is the number of undo snapshots kept,
	 * addressed modulo MSAVE.
	 */
	int MX=8,MY=11,MSAVE=100;
	CGameData037 cData=new CGameData037();
	/**
	 * aaEffBox has one sprite per cell, but only a piece's offset-0 cell shows an image, drawn
	 * with the bitmap for that piece's length, so a multi-cell piece is a single sprite.
	 */
	CUiPic[][] aaPicBack;CUiEffect[][] aaEffBox;CUiEffect[] aEffHelp;
	int flagMain,cntPaintRule,flagPaintRule2;
	Bitmap[] aBmpMain;
	/**
	 * Live board in the cell encoding; drags edit it directly, while aaaSave keeps the saved
	 * copies.
	 */
	int[][] aaData;
	CUiBase uiBack;
	int[][][] aaaSave;
	/**
	 * aSelect[0] is the column under the finger as the piece follows it, [1] the piece's row, [2]
	 * the last column touched and [3] the grabbed cell's offset within its piece; [0] below 0
	 * means nothing is selected.
	 */
	int[] aSelect;
	/**
	 * nowSave is the index of the newest snapshot and minSave the oldest one still reachable;
	 * nowSave starts at -1, so the first SaveData always stores.
	 */
	int nowSave,minSave;
	int m_timePlayPre,m_timeGemDis;
    int flagShowHelp,timeHelpSpace;
    Point ptShow;
	/**
	 * MXR by MYR is the demo board, with its own generator, sprites and cells built the same way
	 * as the main ones.
	 */
	int MXR,MYR;
	CGameData037 cDataR;
	CUiPic[][] aaPicBackR;CUiEffect[][] aaEffBoxR;CUiEffect[] aEffHelpR;
	int[][] aaDataR;
	/**
	 * Generates a level backwards: from an empty board, each step inserts a full row and then
	 * moves pieces out of it so that no row stays full. aaMoveSave records the moves that refill
	 * that row. Rand comes from RandHW, so a given seed always gives the same level.
	 */
	public class CGameData037 extends RandHW{
		/**
		 * C is the number of rows to build and may be lowered; isTooSlow becomes 1 from the tenth
		 * attempt on, which makes extra moves likelier and lets a build one step short count as
		 * done.
		 */
		int W,H,C,isTooSlow;
		/**
		 * aaData0 holds the board before the current step so a failed step can be undone; aaData2
		 * is scratch with one spare row for the lift trial; aaData3 saves the board before the
		 * second pass pushes pieces sideways.
		 */
		int[][] aaData,aaData0,aaData2,aaData3,aaMoveSave;
		int nowBox;
        /**
         * aCntH counts occupied cells per row, with aCntH[MY] holding the number of non-empty
         * rows; aCntH2 is the same for a trial board. The other three arrays are shuffled to pick
         * a piece length, the order in which columns are tried and which side is tried first.
         */
        int[] aCntH,aCntH2,pieceLengths,columnOrder,pieceChoice;
        int now;
        public CGameData037(){
        	aaData=new int[MY][MX];
        	aaData0=new int[MY][MX];
        	aaData2=new int[MY+1][MX];
        	aaData3=new int[MY][MX];
        	// Row now of aaMoveSave logs step now: entry 0 is the move count and each move takes
        	// three entries (box id, column, row), so a row holds up to MX*2 = 16 moves.
        	aaMoveSave=new int[MY][MX*2*3+1];
        	nowBox=0;
        	aCntH=new int[MY+1];
        	aCntH2=new int[MY+1];
        	pieceLengths=new int[4];
        	columnOrder=new int[MX];
        	pieceChoice=new int[2];
        	now=0;
        }

        /**
         * Retries the whole build from an empty board until _GetData succeeds. C is capped at
         * H-(H/W+1): for the 8-by-11 board that is 11-2 = 9, for the 6-row demo 6-1 = 5.
         */
        public void GetData(int aW,int aH,int aC){
        	int n=0;
        	W=aW;H=aH;
        	C=aC>H-(H/W+1)?H-(H/W+1):aC;
        	while(true){
        		n++;
        		isTooSlow=n>=10?1:0;
        		CGV.FillArrayInt2(aaData, -1, MY,MX);
        		CGV.FillArrayInt1(aCntH, 0, MY);
        		// The empty board becomes the restore point for the first step.
        		CGV.CopyIntArray2(aaData0, aaData, H, W);
        		if(_GetData())break;
        	}
        }
        /**
         * Builds steps until now reaches C. Each step gets up to 20 attempts; an attempt adds a
         * full row and makes two passes over its pieces. The first pass lifts a piece to a random
         * row above, the second to the row just above, after possibly pushing that row's pieces
         * aside. Returns false when a step cannot be built or the top row fills too early, unless
         * isTooSlow is set and the build is exactly one short, in which case C is lowered and true
         * returned.
         */
        boolean _GetData(){
        	int n,n2,n3=0,i,j,x;
        	nowBox=0;
        	CGV.SetArray(pieceLengths,4 , 1);
        	CGV.SetArray(columnOrder, W, 0);
        	CGV.SetArray(pieceChoice, 2, 0);
        	now=0;
            while(now<C){
            	for(n=0;n<20;n++){
                	// The first row goes at the bottom; a later row goes at a random row that is
                	// either the bottom row or sits on an occupied row.
                	if(now!=0){
                		while(true){
                			i=Rand(H-1)+1;
                			if(i>=H-1)break;
                			if(aCntH[i+1]>0)break;
                		}
                	}else i=H-1;
                	// AddLine restores the board itself when it fails, so the attempt just moves
                	// on.
                	if(!AddLine(i))continue;
            		aaMoveSave[now][0]=0;
            		n2=0;
            		CGV.RandArray(columnOrder, W, this);
            		for(int k=0;k<2;k++){
            			// Before the second pass the board is saved, so sideways pushes can be
            			// undone if the lift then fails.
            			if(k>0)CGV.CopyIntArray2(aaData3, aaData, H, W);
	            		for(j=0;j<W;j++){
	            			x=columnOrder[j];
	            			// Only a piece's leftmost cell is handled, so each piece is tried once
	            			// per pass.
	            			if(aaData[i][x]<0||aaData[i][x]%10>0)continue;
	            			// The first piece is always tried; after a success a further piece is
	            			// tried only when Rand((isTooSlow+n2)*3) is 0, so each extra move in
	            			// one step gets rarer.
	            			if(n2==0||Rand((isTooSlow+n2)*3)==0){
	                			CGV.RandArray(pieceChoice, 2, this);
	                			for(int j0=0;j0<2;j0++){
		                			if(pieceChoice[j0]==0)
		                			{
				            	        if(x>0){
				            	        	// Target column ti lies left of the piece; the first
				            	        	// pass lifts to a random row ti2 above, the second to
				            	        	// the row just above.
				            	        	int ti=Rand(x);
				            	        	int ti2;
				            	        	if(k==0)ti2=Rand(i);
				            	        	else ti2=i-1;
				            	        	if(k>0){
				            	        		//看是否可以下沉,可以下沉,要操作
				            	    			n3=aaMoveSave[now][0];
				            	    			int nType=aaData[i][x]/10%10;
				            	    			int i2;
				            	    			for(i2=0;i2<nType;i2++)
				            	    				if(aaData[ti2][x+i2]>0)break;
				            	    		    // Pushing happens only when the cells directly above
				            	    		    // the piece's span in row ti2 are empty and the cell
				            	    		    // at column x-1 of that row is occupied.
				            	    		    if(i2<nType||aaData[ti2][x-1]<=0){
				            	    		    }
				            	     		    else
				            		    		{
				            	    		        int f=0;
				            	    		        // Up to n0 rounds, each shifting row ti2 one more
				            	    		        // column left, starting one column further left each
				            	    		        // round.
				            	    		        int n0=Rand(x)/2+1;
				            		    			int nBox=aaData[i][x]/100;
				            		    			for(int i3=0;i3<n0;i3++){
				            		    			    if(ti2>0){
				            		    			    	for(i2=0;i2<W;i2++){
				            		    			    		// Pushing stops when the row above holds a piece
				            		    			    		// head at or right of column x-1-i3 whose right end
				            		    			    		// is no further right than x+nType.
				            		    			    		if(aaData[ti2-1][i2]>0&&
				            		    			    		   aaData[ti2-1][i2]%10==0&&
				            		    			    		   i2>=x-1-i3&&
				            		    			    		   aaData[ti2-1][i2]/10%10+i2<=x+nType)break;
				            		    			    	}
				            		    			    	if(i2<W)break;
				            		    			    }
				            		    				// Scans left from the push point for the nearest
				            		    				// empty cell; n6 is -1 when there is none.
				            		    				for(i2=x-1-i3;i2>=0&&aaData[ti2][i2]>=0;i2--);
				            		    				int n6=i2;
				            		    				if(i2>=0){
				            		    				    for(;i2<x-1-i3;i2++){
				            		    				    	// Each piece head shifted one column left is logged
				            		    				    	// with its box id, its column before the shift
				            		    				    	// (i2+1) and row ti2.
				            		    				    	if(aaData[ti2][i2+1]%10==0){
				            		    				    		f++;
				            		    				    		int cntLog=aaMoveSave[now][0];
				            		    				            aaMoveSave[now][cntLog*3+1+0]=aaData[ti2][i2+1]/100;
				            		    							aaMoveSave[now][cntLog*3+1+1]=i2+1;
				            		    							aaMoveSave[now][cntLog*3+1+2]=ti2;
				            		    							aaMoveSave[now][0]++;
				            		    				    	}
				            		    				    	aaData[ti2][i2]=aaData[ti2][i2+1];
				            		    				    	aaData[ti2][i2+1]=-1;
				            		    				    }
				            		    				}
				            		    				// No gap further left, or a gap at column 0, ends
				            		    				// the pushes.
				            		    				if(n6<=0)break;
				            		    			}
				            		    		}
				            	     		}
				            	        	// On failure after pushes, the board, the row counts
				            	        	// and the log count are restored to how they were
				            	        	// before this piece's pushes.
				            	        	if(UnLine2(x,i,ti,ti2)){
				            	        		n2++;
				            	        		break;
				            	        	}else if(k>0&&n3!=aaMoveSave[now][0]){
				            	        		CGV.CopyIntArray2(aaData, aaData3, H, W);
				            	        		CheckCntH(aaData, aCntH);
				            	        		aaMoveSave[now][0]=n3;
				            	        	}
				            	        }
		                			}else 
		                			{
				            	        int nType=aaData[i][x]/10%10;
				            	        // A right move needs room: the piece's right end plus one
				            	        // more column must stay inside the row, x+nType+1 < W.
				            	        if(x+nType+1<W){
				            	        	// ti is x+1 plus half of Rand(W-x-nType), so it lies
				            	        	// right of the piece's head.
				            	        	int ti=Rand(W-x-nType)/2+1+x;
				            	        	int ti2;
				            	        	if(k==0)ti2=Rand(i);
				            	        	else ti2=i-1;
				            	        	if(k>0){
				            	        		//看是否可以下沉,可以下沉,要操作
				            	    			n3=aaMoveSave[now][0];
				            	    			nType=aaData[i][x]/10%10;
				            	    			int i2;
				            	    			for(i2=0;i2<nType;i2++)
				            	    				if(aaData[ti2][x+i2]>0)break;
				            	    		    if(i2<nType||aaData[ti2][x+1]<=0){
				            	    		   }else
				            		    		{
				            	    		    	int f=0;
				            	    		        int n0=Rand(W-ti-nType)+1;
				            		    			int nBox=aaData[i][x]/100;
				            		    			for(int i3=0;i3<n0;i3++){
				            		    			    if(ti2>0){
				            		    			    	for(i2=0;i2<W;i2++){
				            		    			    		// Mirror of the left case: pushing stops when the
				            		    			    		// row above holds a piece head at or right of x
				            		    			    		// whose right end is within x+1+nType+i3.
				            		    			    		if(aaData[ti2-1][i2]>0&&
				            		    			    		   aaData[ti2-1][i2]%10==0&&
				            		    			    		   i2>=x&&
				            		    			    		   aaData[ti2-1][i2]/10%10+i2<=x+1+nType+i3)
				            		    			    			break;
				            		    			    	}
				            		    			    	if(i2<W)break;
				            		    			    }
				            		    				// Scans right for the nearest empty cell; n6 equals
				            		    				// W when there is none.
				            		    				for(i2=x+1+i3;i2<W&&aaData[ti2][i2]>=0;i2++);
				            		    				int n6=i2;
				            		    				if(i2<W){
				            		    				    for(;i2>x+1+i3;i2--){
				            		    				    	// Each head shifted one column right is logged with
				            		    				    	// its box id, column i2 and row ti2.
				            		    				    	if(aaData[ti2][i2-1]%10==0){
				            		    				    		f++;
				            		    				    		int cntLog=aaMoveSave[now][0];
				            		    				            aaMoveSave[now][cntLog*3+1+0]=aaData[ti2][i2-1]/100;
				            		    							aaMoveSave[now][cntLog*3+1+1]=i2;
				            		    							aaMoveSave[now][cntLog*3+1+2]=ti2;
				            		    							aaMoveSave[now][0]++;
				            		    				    	}
				            		    				    	aaData[ti2][i2]=aaData[ti2][i2-1];
				            		    				    	aaData[ti2][i2-1]=-1;
				            		    				    }
				            		    				}
				            		    				// Stops once no gap remains to the right or the gap
				            		    				// is in the last column.
				            		    				if(n6>=W-1)break;
				            		    			}
				            		    		}
				            	     		}
				            	        	if(UnLine2(x,i,ti,ti2)){
				            	        		n2++;
				            	        		break;
				            	        	}else if(k>0&&n3!=aaMoveSave[now][0]){
				            	        		CGV.CopyIntArray2(aaData, aaData3, H, W);
				            	        		CheckCntH(aaData, aCntH);
				            	        		aaMoveSave[now][0]=n3;
				            	        	}
				            	        }
		                			}
	                			}
	            		    }
	            		}
            			// One success ends the step; the second pass runs only when the first
            			// moved nothing.
            			if(n2>0)break;
            		}
            		if(n2>0)break;
                	//没生成,恢复数据
                	CGV.CopyIntArray2(aaData, aaData0, H, W);
            		CheckCntH(aaData, aCntH);
            	}//找层
            	//找不到时,看C是不是要小于多少了
            	if(n>=20){
            		// Example with C = 9 and isTooSlow = 1: if all 20 attempts at step now = 8
            		// fail, C becomes 8 and the build is kept; otherwise the whole build restarts.
            		if(now==C-isTooSlow){C-=isTooSlow;return true;}
            		return false;
            	}
            	now++;
            	// The finished step becomes the restore point for the next one.
            	CGV.CopyIntArray2(aaData0, aaData, H, W);
            	// A piece in the top row stops the build, because AddLine shifts rows up and would
            	// overwrite row 0.
            	if(aCntH[0]>0){
            		if(now==C-isTooSlow){C-=isTooSlow;return true;}
            		return false;
            	}
            }
            return true;
        }
        /**
         * Tries to lift the piece whose head is at (x0,y0) into row y2, slide it toward column x2
         * and apply gravity. The move is accepted only if no row ends up full, the per-row counts
         * change, and the row the piece lands in is empty along the path back to column x0. On
         * success aaData and aCntH take the result and (box, x0, y0) is logged.
         */
        boolean UnLine2(int x0,int y0,int x2,int y2){
        	int i,j;
        	int nBox;
			int nType0;
        	if(x0==x2)return false;
    		nType0=aaData[y0][x0]/10%10;
    		nBox=aaData[y0][x0]/100;

    		i=-1;
    		// Walking upward from the piece, y2 becomes the first row up to the target that has a
    		// cell above the piece's span; i stays -1 when the way up is clear.
    		for(j=y0-1;j>=y2;j--){
    			int x;
    			for(x=x0;x<x0+nType0;x++)if(aaData[j][x]>0)break;
    			if(x<x0+nType0){i=j;y2=j;j=-1;break;}//记下可以跳过的最上头
    		}
    		if(i<0){//直跳
        		if(x0>x2){
        			// The left slide stops at i+1 at the first column i that is occupied in row
        			// y2, or where no cell of the span in rows y2+1 to y0 belongs to another
        			// piece.
        			for(i=x0-1;i>=x2;i--){
        				if(aaData[y2][i]>0){x2=i+1;break;}
        				for(j=0;j<nType0;j++){
        					for(int y=y2+1;y<=y0;y++){
        					    if(aaData[y][i+j]>0&&aaData[y][i+j]/100!=nBox){j=100;break;}
        					}
        				}
        				if(j<100){x2=i+1;break;}
        			}
        			// No column gained means no move.
        			if(x0<=x2)return false;
        		}else{
        			for(i=x0+1;i<=x2;i++){
        				// The right slide checks the cell just past the piece's right end in row
        				// y2.
        				if(aaData[y2][i+nType0]>0){x2=i-1;break;}
        				for(j=0;j<nType0;j++){
        					for(int y=y2+1;y<=y0;y++){
        					    if(aaData[y][i+j]>0&&aaData[y][i+j]/100!=nBox){j=100;break;}
        					}
        				}
        				if(j<100){x2=i-1;break;}
        			}
        			if(x0>=x2)return false;
        		}
        	}else{//先跳尽量高,再横向
        		if(x0>x2){
    				for(i=x0-1;i>=x2;i--){
			        	// In the blocked case the piece slides left only while no piece head lies
			        	// in row y2 between its new right end and its old one.
			        	for(j=i+nType0;j<x0+nType0;j++){
			        		if(aaData[y2][j]%10==0){x2=i+1;i=-1;break;}
			        	}
        				if(i<0)break;
        				for(j=0;j<nType0;j++){
        					for(int y=y2+1;y<=y0;y++){
        						if(aaData[y][i+j]>0&&aaData[y][i+j]/100!=nBox){j=100;break;}
        					}
        				}
        				if(j<100){x2=i+1;break;}
    			    }
        			if(x0<=x2)return false;
        		}else{
        			for(i=x0+1;i<=x2;i++){//横移,搜索
    			        for(j=x0;j<i;j++)
    			        {
    				        if(aaData[y2][j]>0){
    				        	// A piece in row y2 that covers a column from x0 to i-1 and ends
    				        	// (head column plus length) at or before column i stops the slide
    				        	// at i-1.
    				        	if(aaData[y2][j]/10%10+j-aaData[y2][j]%10<=i){x2=i-1;i=100;break;}
    				        }
    			        }
    			        if(i>=100)break;
            			for(j=0;j<nType0;j++){
            				for(int y=y2+1;y<=y0;y++){
            				    if(aaData[y][i+j]>0&&aaData[y][i+j]/100!=nBox){j=100;break;}
            				}
            			}
            			if(j<100){x2=i-1;break;}
        		    }
        			if(x0>=x2)return false;
        		}
            	// Blocked case: a one-row-taller copy gets a blank row inserted just below row y2,
            	// the piece is placed in it, its old cells are cleared (row y0 is shifted down by
            	// the insert), and gravity runs. Anything left in the extra top row means the
            	// stack overflowed and the move is refused; otherwise the copy is shifted back to
            	// H rows.
            	CGV.FillArrayInt2(aaData2, -1, H+1, W);
    			for(i=0;i<y2+1;i++)
            		for(int j0=0;j0<W;j0++)aaData2[i][j0]=aaData[i][j0];
            	for(i=y2+1;i<H;i++)
            		for(j=0;j<W;j++)aaData2[1+i][j]=aaData[i][j];
    			for(j=0;j<nType0;j++){
                	aaData2[y2+1][x2+j]=aaData[y0][x0+j];
                	aaData2[y0+1][x0+j]=-1;
                }
            	DownData(aaData2, H+1);
            	for(i=0;i<W&&aaData2[0][i]<=0;i++);
            	if(i<W)return false;
            	for(i=0;i<H;i++)
            		for(int j0=0;j0<W;j0++)aaData2[i][j0]=aaData2[i+1][j0];
            	//层有变化,不存在已经消除的
            	if(CntDisData(aaData2)>0)return false;
            	{
            		// A move that leaves every row's count unchanged is refused.
            		CheckCntH(aaData2, aCntH2);
            		for(i=0;i<H;i++)if(aCntH2[i]!=aCntH[i])break;
            		if(i>=H)return false;
            	}
            	
            	// Finds the first row holding the piece, takes the first cell found there as its
            	// head, and requires the cells between its new place and column x0 in that row to
            	// be empty.
            	for(y2=0;y2<H;y2++)//箱子位置改变,才行
            	{
            		for(i=0;i<W;i++){
            			if(aaData2[y2][i]>0&&aaData2[y2][i]/100==nBox){
            				if(x0>i){
            					for(j=i+nType0;j<x0+nType0;j++)
            						if(aaData2[y2][j]>0)break;
            					if(j<x0+nType0)return false;
            				}else{
            					for(j=x0;j<i;j++)
            						if(aaData2[y2][j]>0)break;
            					if(j<i)return false;
            				}
            				// y2 = 100 also ends the outer row loop.
            				y2=100;break;
            			}
            		}
            	}
            	CGV.CopyIntArray1(aCntH, aCntH2, H);
            	CGV.CopyIntArray2(aaData, aaData2, H, W);
            	//箱子能动
            	i=aaMoveSave[now][0];
            	aaMoveSave[now][i*3+1+0]=nBox;
				aaMoveSave[now][i*3+1+1]=x0;
				aaMoveSave[now][i*3+1+2]=y0;
				aaMoveSave[now][0]++;
            	return true;
        	}
        	
        	//直跳的
        	CGV.CopyIntArray2(aaData2, aaData, H, W);
        	CGV.CopyIntArray1(aCntH2, aCntH, H);
    		for(i=0;i<nType0;i++){
            	aaData2[y2][x2+i]=aaData[y0][x0+i];
            	aaData2[y0][x0+i]=-1;
            }
        	DownData(aaData2, H);
        	//层有变化,不存在已经消除的
        	if(CntDisData(aaData2)>0)return false;
        	{
        		CheckCntH(aaData2, aCntH2);
        		for(i=0;i<H;i++)if(aCntH2[i]!=aCntH[i])break;
        		if(i>=H)return false;
        	}
        	for(y2=0;y2<H;y2++)//箱子位置改变,才行
        	{
        		for(i=0;i<W;i++){
        			if(aaData2[y2][i]>0&&aaData2[y2][i]/100==nBox){
        				if(x0>i){
        					for(j=i+nType0;j<x0+nType0;j++)
        						if(aaData2[y2][j]>0)break;
        					if(j<x0+nType0)return false;
        				}else{
        					for(j=x0;j<i;j++)
        						if(aaData2[y2][j]>0)break;
        					if(j<i)return false;
        				}
        				y2=100;break;
        			}
        		}
        	}
            //箱子可以移动
            i=aaMoveSave[now][0];
            aaMoveSave[now][i*3+1+0]=nBox;
			aaMoveSave[now][i*3+1+1]=x0;
			aaMoveSave[now][i*3+1+2]=y0;
			aaMoveSave[now][0]++;
        	CGV.CopyIntArray1(aCntH, aCntH2, H);
        	CGV.CopyIntArray2(aaData, aaData2, H, W);
        	return true;
        }
       
        /**
         * Counts rows that have no empty cell, i.e. rows that would clear.
         */
        int CntDisData(int[][] aa){
        	int r=0,x;
    	    for(int y=H-1;y>=0;y--){
    		    for(x=0;x<W;x++)if(aa[y][x]<0)break;
    		    if(x<W)continue;
    			r++;
    	    }
    	    return r;
        }
        /**
         * Drops every piece as long as the cells under its whole span are empty. Rows are scanned
         * from the second-to-last upward, so lower pieces land first and upper ones fall onto
         * them. Only head cells are visited and each piece moves as a whole; returns the largest
         * drop in rows.
         */
        int DownData(int[][] aa,int aH){
        	int r=0,x,y,i,i2,j,n;
        	for(y=aH-2;y>=0;y--){
        		for(x=0;x<W;x++){
	                if(aa[y][x]<0||aa[y][x]%10>0)continue;
            	    n=0;j=aa[y][x]/10%10;
            	    for(i2=y+1;i2<aH;i2++){
            		    for(i=0;i<j;i++)
            		    {
            			    if(aa[i2][x+i]>0)break;
            		    }
            		    if(i<j)break;
            		    n++;
            	    }
            	    if(n==0)continue;
            	    if(r<n)r=n;
            	    for(i=0;i<j;i++)
            	    {
            		    aa[i2-1][x+i]=aa[y][x+i];
            		    aa[y][x+i]=-1;
            	    }
	            }
            }
            return r;
        }
        /**
         * Fills aCntH[y] with the occupied cells of row y and aCntH[MY] with the number of
         * non-empty rows; the array needs MY+1 entries.
         */
        void CheckCntH(int[][] aa,int[] aCntH){
            int n0=0,n;
            for(int y=0;y<H;y++){
            	n=0;
            	for(int x=0;x<W;x++){
	                if(aa[y][x]>0)n++;
                }
                if(n>0)n0++;
                aCntH[y]=n;
            }
            aCntH[MY]=n0;
        }
        /**
         * Inserts a new full row at y: rows 1 to y move up one row, overwriting row 0, and row y
         * is filled left to right with new pieces, each with its own box id. Each piece takes the
         * first length of a freshly shuffled pieceLengths, cut to fit the row. If every cell below
         * a piece is occupied, the board is restored and false returned.
         */
        boolean AddLine(int y){
        	int i,j,n=0,n2=0;
        	
        	n=0;
        	CGV.CopyIntArray2(aaData2, aaData, H, W);
        	for(j=0;j<y;j++)
        		for(i=0;i<W;i++)aaData[j][i]=aaData[j+1][i];
        	while(n<W){
        		CGV.RandArray(pieceLengths, 4,this);
        		for(j=0;j<4;j++){
        			n2=pieceLengths[j];
		            if(n2+n>W){
			        	n2=W-n;
		            }
		            //如果不空地,不行, 
		            if(y<H-1){
			            for(i=0;i<n2;i++){
				            if(aaData[y+1][i+n]<=0)break;
				        }
		            	if(i>=n2){
		            		CGV.CopyIntArray2(aaData, aaData2, H, W);
		            		//一行添不下了
		            		return false;
		            	}
		            }
            		for(i=0;i<n2;i++){
		            		// Example: box 5 with length 3 gives the cells 530, 531 and 532.
		            		aaData[y][i+n]=nowBox*100+n2*10+i;
	            	}
            		break;
        		}
        		n+=n2;
        		nowBox++;
        	}
            CheckCntH(aaData, aCntH);
            return true;
        }
	}
	/**
	 * Builds both boards' sprites: a checkerboard of faint 60-pixel tiles made by scaling a 4-by-4
	 * white bitmap 15 times, one piece sprite per cell and two highlight sprites. The main board
	 * sits 70 pixels down on uiBack; the demo board goes on uiRule.
	 */
	public CGameMain0037(){
		super(R.drawable.back001,btnRe,btnPre,1);
    	aaPicBack=new CUiPic[MY][MX];
    	aaEffBox=new CUiEffect[MY][MX];
    	aEffHelp=new CUiEffect[2];
    	flagMain=0;
    	aBmpMain=new Bitmap[9];
    	aaData=new int[MY][MX];
    	uiBack=new CUiBase();
    	aaaSave=new int[MSAVE][MY][MX];
    	aSelect=new int[4];
    	m_timePlayPre=-1;
    	m_timeGemDis=500;
    	ptShow=new Point();
    	timeHelpSpace=300;
    	MXR=8;MYR=6;
    	cDataR=new CGameData037();
    	aaPicBackR=new CUiPic[MYR][MXR];
    	aaEffBoxR=new CUiEffect[MYR][MXR];
    	aEffHelpR=new CUiEffect[2];
    	aaDataR=new int[MYR][MXR];
		// aBmpMain[len-1] is the image for a piece of that length; index 8 is the white square
		// used for tiles and highlights.
		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g037_101);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g037_102);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g037_103);
		aBmpMain[3]=ImageHW.GetBmp(R.drawable.g037_104);
		aBmpMain[8]=ImageHW.CreateBmp(4, 4);ImageHW.FillBmp(aBmpMain[8], 0xffffffff);
		Add(uiBack);
    	for(int j=0;j<MY;j++)
    	for(int i=0;i<MX;i++)
    	{
    		// MX is even, so this keeps the cells where i+j is even, giving a checkerboard.
    		if((MX*j+i+j%2)%2!=0)continue;
    		aaPicBack[j][i]=new CUiPic(-1);
    		aaPicBack[j][i].m_bmpArea=aBmpMain[8];
    		aaPicBack[j][i].m_alpha=32;
    		aaPicBack[j][i].fScaledX=15.0f;
    		aaPicBack[j][i].fScaledY=15.0f;
    		uiBack.Add(aaPicBack[j][i],i*60,j*60+70);
    	}
    	for(int j=0;j<MY;j++)
        	for(int i=0;i<MX;i++){
        		aaEffBox[j][i]=new CUiEffect();
        		uiBack.Add(aaEffBox[j][i],i*60,j*60+70);
        	}
    	for(int j=0;j<aEffHelp.length;j++)
    	{
    		aEffHelp[j]=new CUiEffect();
        	uiBack.Add(aEffHelp[j]);
    	}
    	for(int j=0;j<MYR;j++)
    		for(int i=0;i<MXR;i++)
    	    {
    			if((i+j)%2!=0)continue;
	    		aaPicBackR[j][i]=new CUiPic(-1);
	    		aaPicBackR[j][i].m_bmpArea=aBmpMain[8];
	    		aaPicBackR[j][i].m_alpha=32;
	    		aaPicBackR[j][i].fScaledX=15.0f;
	    		aaPicBackR[j][i].fScaledY=15.0f;
	    		uiRule.Add(aaPicBackR[j][i],i*60,j*60);
    	    }
    	for(int j=0;j<MYR;j++)
    		for(int i=0;i<MXR;i++){
		    	aaEffBoxR[j][i]=new CUiEffect();
		    	uiRule.Add(aaEffBoxR[j][i],i*60,j*60);
    	    }
    	for(int j=0;j<aEffHelpR.length;j++)
    	{
    		aEffHelpR[j]=new CUiEffect();
    		uiRule.Add(aEffHelpR[j]);
    	}
	}

	/**
	 * Adds aaData to the undo ring unless it equals the newest snapshot. minSave trails nowSave so
	 * that at most MSAVE snapshots stay reachable: at nowSave 149, minSave is 50 and slot 149%100
	 * = 49 is reused. The back button gets flag 2 at the oldest snapshot.
	 */
	public void SaveData(){
		if(nowSave>=0){
			int x=0,y=0;
			for(y=0;y<cData.H;y++)
			{
				for(x=0;x<cData.W;x++){
					if(aaData[y][x]!=aaaSave[nowSave%MSAVE][y][x])break;
				}
				if(x<cData.W)break;
			}
			if(y>=cData.H)
				return;
		}
		nowSave++;
		if(minSave<nowSave-MSAVE+1){
			minSave=nowSave-MSAVE+1;
		}
		int j=nowSave%MSAVE;
		CGV.CopyIntArray2(aaaSave[j],aaData,MY,MX);
		btnPre.SetFlag(nowSave==minSave?2:0);
	}

	/**
	 * Restores snapshot n, clamped to minSave, makes it the newest, and returns the state machine
	 * to idle (100) with no selection.
	 */
	public void LoadData(int n){
		if(n<minSave)n=minSave;
		nowSave=n;
		CGV.CopyIntArray2(aaData,aaaSave[nowSave%MSAVE],MY,MX);
		btnPre.SetFlag(nowSave==minSave?2:0);
		m_flagMain=m_flagNext=100;
		UpdateData();
		aSelect[0]=-1;
	}
	
	@Override
	void CreateGameData(){
		super.CreateGameData();
		int W,cntPiece;
		// Seeds the generator from mode and level, so a level is always the same, then picks the
		// number of rows to build. Example: mode 3, level 900 gives 7+900/450 = 9 rows; mode 0
		// below level 5 gives 3.
		int n=CGV.levelSelect;
		cData.SetRandSeed(CGV.modeSelect*10000000+CGV.levelSelect);
		W=CGV.modeSelect*4+4+n/90;
		switch(CGV.modeSelect){
		case 0:cntPiece=n<5?3:4;break;
		case 1:cntPiece=5;break;
		case 2:cntPiece=6;break;
		case 3:cntPiece=7+n/450;break;
		default:cntPiece=8;break;
		}
		cData.GetData(MX, MY, cntPiece);
		CGV.CopyIntArray2(aaData, cData.aaData, MY, MX);
		aSelect[0]=-1;
    	UpdateData();
		// GetData may lower C, so the help count uses the rows actually built: half of them for
		// modes 0 to 3, otherwise 2.
		btnHelp.SetMaxHelp(CGV.modeSelect<4?cData.C/2:2, 0);
		flagShowHelp=-1;
		nowSave=-1;minSave=0;
		SaveData();
	}
	
	/**
	 * Runs a state's entry work once, when m_flagNext differs from m_flagMain, and puts the
	 * state's duration into m_ctimeFlag; Timer reads that duration to choose the next state.
	 */
	public void UpdateFlag(){
		if(m_flagMain!=m_flagNext){
			m_flagMain=m_flagNext;
			int i,y,x,n,nType,i2,n2=0;
			switch(m_flagMain){
			case 1:
				m_timeFlag=100;
				break;
			case 100:
				m_timeFlag=100;
				break;
			case 200:
				// The same gravity as DownData, plus an animation per piece: a drop of n rows
				// slides in from n*60 pixels higher over n*200 ms. The state lasts as long as the
				// longest drop plus 100 ms, so it is exactly 100 when nothing fell.
				for(y=cData.H-2;y>=0;y--)
					for(x=0;x<cData.W;x++){
						if(aaData[y][x]<0||aaData[y][x]%10>0)continue;
                    	n=0;nType=aaData[y][x]/10%10;
                    	for(i2=y+1;i2<cData.H;i2++){
                    		for(i=0;i<nType;i++)
                    		{
                    			if(aaData[i2][x+i]>0)break;
                    		}
                    		if(i<nType)break;
                    		n++;
                    	}
                    	if(n==0)continue;
                    	if(n2<n)n2=n;
                    	for(i=0;i<nType;i++)
                    	{
                    		aaData[i2-1][x+i]=aaData[y][x+i];
                    		aaData[y][x+i]=-1;
                    	}
            			aaEffBox[y][x].m_isShow=false;
            			aaEffBox[i2-1][x].SetMove1(1, 0, n*200, 
            				aBmpMain[aaData[i2-1][x]/10%10-1], 		
            				0, -n*60, 0, 0);
	                }
                m_timeFlag=n2*200+100;
                break;
			case 300:
				n=0;
				// Every full row is cleared; each row fades over 300 ms, the k-th starting k*300
				// ms after the first, so two full rows take 700 ms.
				for(y=cData.H-1;y>=0;y--){
					for(x=0;x<cData.W;x++)if(aaData[y][x]<0)break;
					if(x<cData.W)continue;
					for(x=0;x<cData.W;x++){
                        if(aaData[y][x]%10==0)//为0才处理
                            aaEffBox[y][x].SetMove2(3, n*300, 300,
                                    aBmpMain[aaData[y][x]/10%10-1],
                                    0, 0, 0, 0,
                                    255, 0,
                                    0, 0,
                                    1, 1,1,1);
                        aaData[y][x]=-1;
                    }
					n++;
                }
                m_timeFlag=n*300+100;
                break;
			case 10000:
				CGameMain.m_flagNext=9999;
				m_timeFlag=100;
				break;
			case 20000:
				CGameMain.m_flagNext=19999;
				m_timeFlag=100;
				break;
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}
	
	/**
	 * Acts when the current state's time has run out. Settling loops 200, 300, 200 until gravity
	 * moves nothing, then saves and returns to 100; a board emptied by clearing is saved and goes
	 * to 10000. After a clear with no full rows, 200 still runs once, drops nothing and ends.
	 */
	public void Timer(){
		if(m_flagMain==m_flagNext){
			int timeNow=m_ctimeFlag.Get();
			if(timeNow==m_ctimeFlag.GetSetTime())
			    switch(m_flagMain){
				case 1:
					m_flagNext=100;
					break;
				case 200:
					// A 100 ms gravity state means nothing fell.
					if(m_ctimeFlag.GetSetTime()==100){
						SaveData();
						m_flagNext=100;
						break;
					}
					m_flagNext=300;
					break;
				case 300:int n=0;
				    for(int y=0;y<cData.H;y++)
					    for(int x=0;x<cData.W;x++){
					    	if(aaData[y][x]>0)n++;
					    }
				    if(n==0){
				    	SaveData();
				    	m_flagNext=10000;
				    	break;
				    }
				    m_flagNext=200;
				    break;
				}
		}
	}
	
	/**
	 * Redraws every piece from aaData without movement and hides the drag highlight.
	 */
	public void UpdateData(){
		int x,y,i;
		for(i=0;i<aEffHelp.length;i++)
			aEffHelp[i].m_isShow=false;
        for(y=0;y<cData.H;y++)
	        for(x=0;x<cData.W;x++){
		        if(aaData[y][x]>=0&&aaData[y][x]%10==0)
		    	    aaEffBox[y][x].SetMove1(1, 0, 100, 
		    		    aBmpMain[aaData[y][x]/10%10-1],
		    		    0, 0, 0, 0);
		        else
		    	    aaEffBox[y][x].m_isShow=false;
	       }
	}

	@Override
	public void OnPaint(Point pt){
		// Timer runs before UpdateFlag, so a state chosen in this frame starts its entry work
		// before drawing.
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}

	@Override
	public void OnMessage(Point pt, int message, int key, int actEdit){
        if(m_flagMain<=0)return;
		int i,x,y,n,i2;
		super.OnMessage(pt, message, key, actEdit);
		// Restart puts back the generated board and saves it as a new snapshot, so it can itself
		// be undone.
		if(CGV.IsMouseUp(btnRe)&&m_flagNext!=10000){
		    	CGV.CopyIntArray2(aaData, cData.aaData, MY, MX);
		    	UpdateData();
		    	SaveData();
		    	return;
		}
		if(CGV.IsMouseUp(btnPre)&&m_flagNext!=10000){
	    	    // While idle, the board equals the newest snapshot, so back goes one further;
	    	    // mid-settle, the newest snapshot is the board before the drag, so loading it
	    	    // undoes that move.
	    	    LoadData(m_flagNext==100?nowSave-1:nowSave);
		    	return;
		}
		if(m_flagMain==100&&btnHelp.isShowHelp)return;
    	if(m_flagMain==100){
            if(message==1||message==2)
                for(y=0;y<cData.H;y++){
                	for(x=0;x<cData.W;x++){
                        if(CGV.IsInRect2(pt.x-uiBack.m_ptPos.x, pt.y-uiBack.m_ptPos.y,
                        		aaEffBox[y][x].m_ptPos.x,aaEffBox[y][x].m_ptPos.y, 60, 60))
                        {
                        	if(aSelect[0]<0&&aaData[y][x]>0)//只有前边没选且不是空格时候才能选
                        	{
                            	n=aaData[y][x]%10;aSelect[3]=n;//记录点击的箱子的偏移
                            	aSelect[0]=x;aSelect[1]=y;
                        	}
                        	if(aSelect[0]>=0)
                        	{
                        		// The row stays the one first grabbed, so pieces only move
                        		// sideways.
                        		aSelect[2]=x;y=aSelect[1];//记录要去的位置的X
                            	if(aSelect[0]==aSelect[2]);
                            	else
                            	{
                            		n=aaData[y][aSelect[0]]/10%10;
                            		// The piece moves one column at a time toward x and stops at
                            		// the board edge or at the first occupied cell. Example: a
                            		// length-2 piece at columns 3-4 grabbed at column 4 (offset 1)
                            		// and dragged to column 1 shifts three times to columns 0-1,
                            		// leaving the grabbed cell at column 1.
                            		if(x<aSelect[0]){
                            			for(i=aSelect[0];i>x;i--){
                            				if(i-1-aSelect[3]<0)break;
                            				if(aaData[y][i-1-aSelect[3]]>0)break;
                            				for(i2=0;i2<n;i2++)
                            				{
                    					        // Cells are copied from the left end first, so each
                    					        // one is read before it is cleared.
                    					        aaData[y][aSelect[0]-aSelect[3]-1+i2]=aaData[y][aSelect[0]-aSelect[3]+i2];
                    					        aaData[y][aSelect[0]-aSelect[3]+i2]=-1;
                            				}
                            				aSelect[0]--;
                                		}
                            		}else
                            		{
                            			for(i=aSelect[0];i<x;i++){
                            				if(i+n-aSelect[3]>=cData.W)break;
                            				if(aaData[y][i+n-aSelect[3]]>0)break;
                            				// A right shift copies from the right end first for
                            				// the same reason.
                            				for(i2=n-1;i2>=0;i2--)
                            				{
                    					        aaData[y][aSelect[0]-aSelect[3]+1+i2]=aaData[y][aSelect[0]-aSelect[3]+i2];
                    					        aaData[y][aSelect[0]-aSelect[3]+i2]=-1;
                            				}
                            				aSelect[0]++;
                    			        }
                            		}
		                    		UpdateData();
                            	}
                            	
                            	// The highlight sits on the piece's head, scaled to len*15 so the
                            	// 4-pixel bitmap spans len*60 pixels.
                            	x=aSelect[0]-aSelect[3];
                        		y=aSelect[1];
                            	n=aaData[y][x]/10%10*60/4;
                            	aEffHelp[0].SetMove2(1, 0, 100, aBmpMain[8],aaEffBox[y][x].m_ptPos.x,aaEffBox[y][x].m_ptPos.y,
                            	     aaEffBox[y][x].m_ptPos.x,aaEffBox[y][x].m_ptPos.y, 96,96,
                            	     0, 0,n,15.0f,n,15.0f);
                        	}
                        	// Setting y to 100 ends the row loop once the touched cell is found.
                        	y=100;
                        	break;
                        }
                	}
                }
            if(message==-1)//手放开了,取消所有选项
        		if(aSelect[0]>=0){
            		aSelect[0]=-1;
                    aEffHelp[0].m_isShow=false;
            		// Release starts settling even if the piece did not move; gravity then finds
            		// nothing, SaveData skips the unchanged board, and the state returns to idle.
            		m_flagNext=200;
        		}
    	}
	}
	
	@Override
	void FailToGame(){
		super.FailToGame();
		// After the base handling the board goes back one snapshot.
		LoadData(nowSave-1);
	}

	/**
	 * Builds the demo from a fixed seed, so it is the same every time: a 4-row puzzle on the
	 * 8-by-6 board, drawn without animation. cntPaintRule is the number of rows actually built,
	 * and flagPaintRule starts at -1 after a 2-second pause.
	 */
	@Override
	void CreateRuleData(){
		cDataR.SetRandSeed(17612343);
        cDataR.GetData(MXR, MYR, 4);
        CGV.CopyIntArray2(aaDataR, cDataR.aaData, MYR, MXR);
		int i;
        for(i=0;i<aEffHelpR.length;i++)
        	aEffHelpR[i].m_isShow=false;
        int x,y;
        for(y=0;y<cDataR.H;y++)
        	for(x=0;x<cDataR.W;x++){
		        if(aaDataR[y][x]>=0&&aaDataR[y][x]%10==0)
		    	    aaEffBoxR[y][x].SetMove1(1, 0, 100, 
		    		    aBmpMain[aaDataR[y][x]/10%10-1],
		    		    0, 0, 0, 0);
		        else
		    	    aaEffBoxR[y][x].m_isShow=false;
	        }
        cntPaintRule=cDataR.C;
        flagPaintRule=-1;
        ctimePaintRule.Set(0, 2000);
	}

	@Override
	void PaintRule(Point pt) {
		uiRule.OnPaintPre();
		int i,i2,x,y,n;
		Point ptShow=new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y+5);
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime()){
			// Clearing phase, as in state 300; if any rows cleared, gravity follows.
			if(flagPaintRule>=4000){
				flagPaintRule%=4000;
                int r=0;
				for(y=cDataR.H-1;y>=0;y--){
					for(x=0;x<cDataR.W;x++)if(aaDataR[y][x]<0)break;
					if(x<cDataR.W)continue;
					for(x=0;x<cDataR.W;x++){
                        if(aaDataR[y][x]%10==0)//为0才处理
                            aaEffBoxR[y][x].SetMove2(3, r*300, 300,
                                    aBmpMain[aaDataR[y][x]/10%10-1],
                                    0, 0, 0, 0,
                                    255, 0,
                                    0, 0,
                                    1, 1,1,1);
                        aaDataR[y][x]=-1;
                    }
					r++;
                }
                ctimePaintRule.Set(0, r*300+100);
                if(r>0)flagPaintRule+=3000;
                else
                {
                    // Nothing cleared, so the move is done. The next move of this step starts if
                    // any remain; otherwise the low part stays and the next tick moves on to the
                    // next step.
                    flagPaintRule2++;
                	i=cDataR.C-1-flagPaintRule;n=cDataR.aaMoveSave[i][0];
                    flagPaintRule=flagPaintRule2<n?flagPaintRule+1000:flagPaintRule;
                }
			}else if(flagPaintRule>=3000){
				flagPaintRule%=3000;
                int r=0,j;
				// Gravity phase, as in state 200 but with 300 ms per row; a drop leads back to
				// clearing.
				for(y=cDataR.H-2;y>=0;y--)
					for(x=0;x<cDataR.W;x++){
						if(aaDataR[y][x]<0||aaDataR[y][x]%10>0)continue;
                    	n=0;j=aaDataR[y][x]/10%10;
                    	for(i2=y+1;i2<cDataR.H;i2++){
                    		for(i=0;i<j;i++)
                    		{
                    			if(aaDataR[i2][x+i]>0)break;
                    		}
                    		if(i<j)break;
                    		n++;
                    	}
                    	if(n==0)continue;
                    	if(r<n)r=n;
                    	for(i=0;i<j;i++)
                    	{
                    		aaDataR[i2-1][x+i]=aaDataR[y][x+i];
                    		aaDataR[y][x+i]=-1;
                    	}
            			aaEffBoxR[y][x].m_isShow=false;
            			aaEffBoxR[i2-1][x].SetMove1(1, 0, n*300, 
            				aBmpMain[aaDataR[i2-1][x]/10%10-1], 		
            				0, -n*60, 0, 0);
	                }
                ctimePaintRule.Set(0, r*300+100);
                if(r>0)flagPaintRule+=4000;
                else
                {
                    flagPaintRule2++;
                	i=cDataR.C-1-flagPaintRule;n=cDataR.aaMoveSave[i][0];
                    flagPaintRule=flagPaintRule2<n?flagPaintRule+1000:flagPaintRule;
                }
			}else if(flagPaintRule>=2000){
				flagPaintRule%=2000;
            	// Example: with 3 moves logged and none played yet, n = 3-0-1 = 2, the last logged
            	// move.
            	i=cDataR.C-1-flagPaintRule;n=cDataR.aaMoveSave[i][0]-flagPaintRule2-1;
            	int k0=cDataR.aaMoveSave[i][n*3+1+0];//方块
            	int k1=cDataR.aaMoveSave[i][n*3+1+1];//X
            	int k2=cDataR.aaMoveSave[i][n*3+1+2];//Y
            	int r=100;//移动时间
				// The piece's head is found and moved to column k1 in its current row, taking 300
				// ms per column. The old cells are cleared before the new ones are written, so
				// overlapping spans stay intact.
				for(y=0;y<MYR;y++)
				    for(x=0;x<MXR;x++){
				    	if(aaDataR[y][x]<0||aaDataR[y][x]%10>0)continue;
				    	if(aaDataR[y][x]/100==k0){
				            r=Math.abs(x-k1)*300;//移动了过去的
				            //一个闪烁移动,
				            n=aaDataR[y][x]/10%10*60/4;
        	                aEffHelpR[0].SetMove2(1, 0, r, aBmpMain[8],aaEffBoxR[y][x].m_ptPos.x,aaEffBoxR[y][x].m_ptPos.y,
        	                     aaEffBoxR[y][k1].m_ptPos.x,aaEffBoxR[y][k1].m_ptPos.y, 128,0,0,0,n,15.0f,n,15.0f);
				            //移动原位为-1
				            n=aaDataR[y][x]/10%10;
				            for(i=0;i<n;i++)aaDataR[y][x+i]=-1;
				            for(i=0;i<n;i++)aaDataR[y][k1+i]=k0*100+n*10+i;
				            aaEffBoxR[y][x].m_isShow=false;
	            			aaEffBoxR[y][k1].SetMove1(1, 0, r, 
	            				aBmpMain[aaDataR[y][k1]/10%10-1], 		
	            				(x-k1)*60, 0, 0, 0);
	            			y=100;break;
				    	}
				    }
                ctimePaintRule.Set(0, r);
                flagPaintRule+=3000;
			}else if(flagPaintRule>=1000){
				// Highlight phase: the piece about to move flashes for 300 ms.
				flagPaintRule%=1000;
            	i=cDataR.C-1-flagPaintRule;n=cDataR.aaMoveSave[i][0]-flagPaintRule2-1;
            	int k0=cDataR.aaMoveSave[i][n*3+1+0];//方块
            	int k1=cDataR.aaMoveSave[i][n*3+1+1];//X
            	int k2=cDataR.aaMoveSave[i][n*3+1+2];//Y
				for(y=0;y<MYR;y++)
				    for(x=0;x<MXR;x++){
				    	if(aaDataR[y][x]<0||aaDataR[y][x]%10>0)continue;
				    	if(aaDataR[y][x]/100==k0){
				            n=aaDataR[y][x]/10%10*60/4;
        	                aEffHelpR[0].SetMove2(1, 0, 300, aBmpMain[8],aaEffBoxR[y][x].m_ptPos.x,aaEffBoxR[y][x].m_ptPos.y,
        	                     aaEffBoxR[y][x].m_ptPos.x,aaEffBoxR[y][x].m_ptPos.y, 0,128,0,0,n,15.0f,n,15.0f);
			                y=100;break;
				    	}
				    }
                ctimePaintRule.Set(0, 300);
                flagPaintRule+=2000;
			}else if(flagPaintRule<cntPaintRule-1){
				++flagPaintRule;
				flagPaintRule2=0;
		        ctimePaintRule.Set(0, 100);
                flagPaintRule+=1000;
			}else if(flagPaintRule<150){
				flagPaintRule=150;
	            ctimePaintRule.Set(0, 1500);
			}else if(flagPaintRule<200){
	    	    flagPaintRule=200;
	    	    CGV.CopyIntArray2(aaDataR,cDataR.aaData,MYR,MXR);
                for(y=0;y<MYR;y++)
                	for(x=0;x<MXR;x++){
	            		if(aaDataR[y][x]>=0&&aaDataR[y][x]%10==0)
	                	    aaEffBoxR[y][x].SetMove2(1, 0, 1000,aBmpMain[aaDataR[y][x]/10%10-1],
	              	    	    0, 0, 0, 0, 0,255,0,0,1,1,1,1);
	            		else
	                	    aaEffBoxR[y][x].m_isShow=false;
	            	}
	    	    ctimePaintRule.Set(0, 1000);
	    	}else if(flagPaintRule<300){//已全部做完 
	    		// Back to -1, so the replay starts again after 1 s.
	    		flagPaintRule=-1;
	    		ctimePaintRule.Set(0, 1000);
	    	}
		}
		uiRule.OnPaint(ptShow);
	}

}
