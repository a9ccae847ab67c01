/*
 * Runs a grid puzzle in which a hidden path of numbered cells is generated and each cell shows the
 * image for its kind, value%C. The player grows one drawn chain from two ends. End 0 accepts a
 * neighbouring cell one kind lower and end 1 accepts one a kind higher, and the puzzle is won when
 * every valid cell is drawn. CGameData072 builds the path, and UpdateData redraws the board and
 * works out the legal next cells from aSelect. OnMessage handles taps, hints and undo through a
 * 100-slot snapshot ring. A separate 6×5 board with a fixed seed animates the rule on its own
 * timer.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiBase;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.lang.reflect.Array;

public class CGameMain0072 extends CGameMainBase {
	//数据
	int MX=7;
	int MY=9;
	/**
	 * Upper bound for the number of kinds; the generator clamps C into 3..MC.
	 */
	int MC=6;
	CGameData072 cData=new CGameData072();
	/**
	 * Builds one random path over a W×H board: cells on the path get consecutive values
	 * 0..cntBox-1, and every other cell is negative.
	 */
	public class CGameData072 extends RandHW{
		int C;//种类
		int H;//行数
		int W;//列数
		int cntBox;//方块总数
		/**
		 * Grows by one for every 10 failed GetData attempts and lowers the length a path needs
		 * before it is accepted.
		 */
		int isTooSlow;
		/**
		 * Holds -100 for a free cell during generation; afterwards it holds a path value, -1 for a
		 * cut-off path cell, or -100.
		 */
		int[][] aaData=new int[MY][MX];
		/**
		 * Snapshot restored when the forward end is stuck; once a path is accepted it holds a copy
		 * of the final board.
		 */
		int[][] aaData0=new int[MY][MX];
		/**
		 * Shuffled each step to give a random order over the directions 0 up, 1 left, 2 down, 3
		 * right.
		 */
		int[] a4=new int[4];
		/**
		 * Retries until _GetData accepts a path, counting attempts so that isTooSlow can relax the
		 * length target.
		 */
		public void GetData(int w,int h){
			int cntTry=0;
			W=w;
			H=h;
			for(;;){
				cntTry++;
				isTooSlow=cntTry/10;
				CGV.FillArrayInt2(aaData, -2, MY,MX);
				if(_GetData()==true)break;
			}
		}
		/**
		 * Grows a path in both directions from a random start cell: the forward end places 1,2,3…
		 * and the backward end places -1,-2…. A snapshot is taken at every even cell count, and a
		 * stuck forward end rolls back to it up to 10 times. Up to 5 boards are tried.
		 */
		boolean _GetData(){
			int nTry,t;
			int x,y;
			int n0,n0_save,n1,n2,n2_save,i;
			int f;
			int x0,y0,x1,y1,x2,y2,x2_save,y2_save;
			//生成数据
			n1=0;
			n2=0;
			CGV.SetArray(a4, 4, 0);
			for(nTry=0;nTry<5;nTry++){
				// -100 or lower marks a free cell; the move tests below treat only such cells as
				// open.
				for(y=0;y<H;y++)for(x=0;x<W;x++)aaData[y][x]=-100;
				x1=Rand(W);y1=Rand(H);
				x0=x1;y0=y1;
				// (x2,y2) is the backward end; x2 becomes -1 once it can no longer move.
				x2=x2_save=x1;y2=y2_save=y1;
				n0=n0_save=1;
				n2=-1;n2_save=n2;
				aaData[y1][x1]=0;
				n1=1;
				t=0;
				// t counts rollbacks, and the walk gives up after 10 of them.
				while(t<10){
					//前进
					CGV.RandArray(a4, 4, this);
					for(i=0;i<4;i++){
						f=a4[i];
						if(f==0 && y1>0 && aaData[y1-1][x1]<=-100)y1--;
						else if(f==1 && x1>0 && aaData[y1][x1-1]<=-100)x1--;
						else if(f==2 && y1<H-1 && aaData[y1+1][x1]<=-100)y1++;
						else if(f==3 && x1<W-1 && aaData[y1][x1+1]<=-100)x1++;
						else continue;
						break;
					}
					// The loop breaks early only after a move, so i<4 means the forward end
					// advanced.
					if(i<a4.length){
						aaData[y1][x1]=n0++;n1++;
						// Snapshots fall only on even totals, so an odd total at a rollback always
						// has a snapshot exactly one cell back.
						if(n1%2==0){
							x0=x1;y0=y1;n0_save=n0;x2_save=x2;y2_save=y2;
							n2_save=n2;
							CGV.CopyIntArray2(aaData0, aaData, H, W);
						}
						//倒退
						if(x2>=0){
							CGV.RandArray(a4, 4, this);
							for(i=0;i<4;i++){
								f=a4[i];
								if(f==0 && y2>0 && aaData[y2-1][x2]<=-100)y2--;
								else if(f==1 && x2>0 && aaData[y2][x2-1]<=-100)x2--;
								else if(f==2 && y2<H-1 && aaData[y2+1][x2]<=-100)y2++;
								else if(f==3 && x2<W-1 && aaData[y2][x2+1]<=-100)x2++;
								else continue;
								break;
							}
							// Setting x2 to -1 stops the backward end; a later rollback restores
							// x2_save and can bring it back.
							if(i>=a4.length){//未找到先开前进
								x2=-1;
								continue;
							}
							aaData[y2][x2]=n2--;n1++;
							if(n1%2==0){
								x0=x1;y0=y1;n0_save=n0;x2_save=x2;y2_save=y2;
								n2_save=n2;
								CGV.CopyIntArray2(aaData0, aaData, H, W);
							}
						}
						continue;
					}
					//无法前进：回到上次保存的状态
					CGV.CopyIntArray2(aaData, aaData0, H, W);
					// An even total means the snapshot equals the current state, so no different
					// retry exists and the walk stops.
					if(n1%2==0)break;
					// The odd total drops back to the snapshot's even count, and the ends and
					// counters return to their saved values.
					n1--;
					n0=n0_save;
					n2=n2_save;
					t++;
					x1=x0;y1=y0;x2=x2_save;y2=y2_save;
				}
				// Accepts at least 90% coverage minus isTooSlow*W/2; for example, a 4×4 board
				// needs 16*9/10=14 cells, or 10 once isTooSlow is 2.
				if(n1>=W*H*9/10-isTooSlow*W/2)break;
			}
			// nTry stays below 5 only when the coverage test broke the loop.
			if(nTry<5){
				//kind
				C=n1/9;
				if(C<3)C=3;
				if(C>MC)C=MC;
				if(C>3)if(Rand(3)==0)C--;
				//cntBox
				cntBox=n1/C*C;
				//n1填充
				n2=-1-n2;
				for(y=0;y<H;y++)for(x=0;x<W;x++){
					if(aaData[y][x]>-100)aaData[y][x]+=n2;
					// Path cells past the last full group are excluded with -1.
					if(aaData[y][x]>=cntBox)aaData[y][x]=-1;
				}
				CGV.CopyIntArray2(aaData0, aaData, H, W);
				return true;
			}
			return false;
		}
		
	}
	/**
	 * Cell pitch in pixels, used both for placement and for the tap hit test.
	 */
	int space=68;
	/**
	 * Slots 0..5 hold the image for each kind, 10..15 the drawn image for each kind, 18 and 19 the
	 * focus images for the two ends, and 20 the mark for an unreachable cell.
	 */
	Bitmap[] aBmpMain=new Bitmap[21];
	CUiPic[][] aaPicBox=new CUiPic[MY][MX];
	CUiEffect[][] aaEffMask=new CUiEffect[MY][MX];
	int[][] aaData=new int[MY][MX];//1：已绘制；-1：未绘制
	/**
	 * Ring of 100 board snapshots indexed by nowSave%100, with aaSelectSave holding the matching
	 * chain ends.
	 */
	int[][][] aaaSave=new int[100][MY][MX];
	CUiBase uiBack=new CUiBase();
	/**
	 * Slots 0..3 hold the (x,y) of end 0 and end 1, with aSelect[0]<0 meaning no chain yet. Slots
	 * 4..11 hold the candidates for end 0, one (x,y) pair per direction, and slots 12..19 hold
	 * those for end 1, with -1 for none.
	 */
	int[] aSelect=new int[4+16];
	int[][] aaSelectSave=new int[100][4];
	int nowSave,minSave;
	/**
	 * Slots 0..3 highlight the candidates for end 0 by direction, and slots 4..7 those for end 1.
	 */
	CUiEffect[] aEffFocus=new CUiEffect[8];
	int m_timePlayPre=-1;
	/**
	 * The group start shown by the last SetHelp0, so the next one differs.
	 */
	int _nHelpPre=-1;
	/**
	 * 0 while the level-0 hint cycles through groups, -1 otherwise.
	 */
	int flagHelp=-1;
	CTimeHW ctimeHelp0;
	
	public CGameMain0072() {
		super(R.drawable.back800_020,CGameMainBase.btnHelp,CGameMainBase.btnPre,1);
		aBmpMain[0]=ImageHW.GetBmp(R.drawable.g072_001);
		aBmpMain[1]=ImageHW.GetBmp(R.drawable.g072_002);
		aBmpMain[2]=ImageHW.GetBmp(R.drawable.g072_003);
		aBmpMain[3]=ImageHW.GetBmp(R.drawable.g072_008);
		aBmpMain[4]=ImageHW.GetBmp(R.drawable.g072_010);
		aBmpMain[5]=ImageHW.GetBmp(R.drawable.g072_012);
		aBmpMain[10]=ImageHW.GetBmp(R.drawable.g072_004);
		aBmpMain[11]=ImageHW.GetBmp(R.drawable.g072_005);
		aBmpMain[12]=ImageHW.GetBmp(R.drawable.g072_006);
		aBmpMain[13]=ImageHW.GetBmp(R.drawable.g072_009);
		aBmpMain[14]=ImageHW.GetBmp(R.drawable.g072_011);
		aBmpMain[15]=ImageHW.GetBmp(R.drawable.g072_013);
		aBmpMain[18]=ImageHW.GetBmp(R.drawable.g072_014);
		aBmpMain[19]=ImageHW.GetBmp(R.drawable.g072_007);//发光
		aBmpMain[20]=ImageHW.GetBmp(R.drawable.g072_015);//不可选格
		// Cell (x,y) sits at x*space+2, y*space+2 inside uiBack, and each cell carries its own
		// mask effect.
		for(int y=0;y<MY;y++)for(int x=0;x<MX;x++){//建立数据块
			aaPicBox[y][x]=new CUiPic(-1);
			uiBack.Add(aaPicBox[y][x], x*space+2, y*space+2);
			aaEffMask[y][x]=new CUiEffect();
			aaPicBox[y][x].Add(aaEffMask[y][x], 0, 0);
		}
		for(int i=0;i<Array.getLength(aEffFocus);i++){//光效
			aEffFocus[i]=new CUiEffect();
			uiBack.Add(aEffFocus[i], 0, 0);
		}
		ctimeHelp0=new CTimeHW();
		//规则界面数据
		MXR=6;
		MYR=5;
		cDataR=new CGameData072();
		aaPicBoxR=new CUiPic[MYR][MXR];
		aaEffMaskR=new CUiEffect[MYR][MXR];
		aEffFocusR=new CUiEffect[2];
		for(int y=0;y<MYR;y++)for(int x=0;x<MXR;x++){//建立规则图块
			aaPicBoxR[y][x]=new CUiPic(-1);
			uiRule.Add(aaPicBoxR[y][x], x*space+2, y*space+2);
			aaEffMaskR[y][x]=new CUiEffect();
			aaPicBoxR[y][x].Add(aaEffMaskR[y][x], 0, 0);
		}
		for(int i=0;i<Array.getLength(aEffFocusR);i++){//光效
			aEffFocusR[i]=new CUiEffect();
			uiRule.Add(aEffFocusR[i], 0, 0);
		}
	}
	CGameData072 cDataR;
	CUiPic[][] aaPicBoxR;
	CUiEffect[][] aaEffMaskR;
	CUiEffect[] aEffFocusR;
	int MYR,MXR;
	int cntPaintRule;
	//规则
	@Override
	void CreateRuleData(){
		super.CreateRuleData();
		//清除
		int x,y;
		for(int i=0;i<Array.getLength(aEffFocusR);i++)aEffFocusR[i].m_isShow=false;
		for(y=0;y<MYR;y++)for(x=0;x<MXR;x++)aaEffMaskR[y][x].m_isShow=false;
		//生成数据
		cDataR.SetRandSeed(23645920);
		cDataR.GetData(MXR,MYR);
		//生成图画界面
		for(y=0;y<cDataR.H;y++)for(x=0;x<cDataR.W;x++){
			if(cDataR.aaData[y][x]<0)aaPicBoxR[y][x].m_bmpArea=null;
			else aaPicBoxR[y][x].m_bmpArea=aBmpMain[cDataR.aaData[y][x]%cDataR.C];
		}
		// The demo draws every path cell, one per step.
		cntPaintRule=cDataR.cntBox;//最大
		flagPaintRule=-1;
		ctimePaintRule.Set(0, 2000);
	}
	@Override
	void PaintRule(Point pt){
		uiRule.OnPaintPre();
		Point ptShow=new Point(pt.x+m_ptPos.x+32,pt.y+m_ptPos.y-60+65);
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime()){
			if(flagPaintRule>=1000){//绘制中
				flagPaintRule%=1000;
				int i,x,y;
				i=flagPaintRule;
				for(y=0;y<cDataR.H;y++){
					for(x=0;x<cDataR.W;x++)if(cDataR.aaData[y][x]==i){
						//偏移光效
						aEffFocusR[0].SetMove2(0, 0, 500, aBmpMain[19], 
								aaPicBoxR[y][x].m_ptPos.x-5, aaPicBoxR[y][x].m_ptPos.y-5, 
								aaPicBoxR[y][x].m_ptPos.x-5, aaPicBoxR[y][x].m_ptPos.y-5, 
								255,0,0,0, 1,1,1,1);
						//黑色效果
						aaEffMaskR[y][x].SetMove2(0, 0, 500, aaPicBoxR[y][x].m_bmpArea, 0, 0, 0, 0, 255,0,0,0, 1,1,1,1);
						//显示图片
						aaPicBoxR[y][x].m_bmpArea=aBmpMain[cDataR.aaData[y][x]%cDataR.C+10];
						// Setting y to 100 leaves both loops after the single cell holding value
						// i.
						y=100;break;
					}
				}
				ctimePaintRule.Set(0, 500);
			}
			else if(flagPaintRule<cntPaintRule-1){//开启绘制
				flagPaintRule++;
				int i,x,y;
				i=flagPaintRule;
				for(y=0;y<cDataR.H;y++){
					for(x=0;x<cDataR.W;x++)if(cDataR.aaData[y][x]==i){
						//显示光效
						aEffFocusR[0].SetMove2(0, 0, 500, aBmpMain[19], 
								aaPicBoxR[y][x].m_ptPos.x-5, aaPicBoxR[y][x].m_ptPos.y-5, 
								aaPicBoxR[y][x].m_ptPos.x-5, aaPicBoxR[y][x].m_ptPos.y-5, 
								0,255,0,0, 1,1,1,1);
						y=100;break;
					}
				}
				ctimePaintRule.Set(0, 500);
				flagPaintRule+=1000;
			}
			else if(flagPaintRule<100){//指向完成效果
				flagPaintRule=100;
				ctimePaintRule.Set(0, 1500);
			}
			else if(flagPaintRule<200){//图画消失
				flagPaintRule=200;
				int x,y;
				for(y=0;y<cDataR.H;y++){
					for(x=0;x<cDataR.W;x++){
						if(cDataR.aaData[y][x]>=0){
							//黑色效果
							aaEffMaskR[y][x].SetMove2(0, 0, 1000, aaPicBoxR[y][x].m_bmpArea, 0, 0, 0, 0, 255,0,0,0, 1,1,1,1);
							//显示图片
							aaPicBoxR[y][x].m_bmpArea=aBmpMain[cDataR.aaData[y][x]%cDataR.C];
						}
					}
				}
				ctimePaintRule.Set(0, 1000);
			}
			else if(flagPaintRule<300){//结束绘制
				flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		uiRule.OnPaint(ptShow);
	}
	//过程
	@Override
	void CreateGameData(){
		super.CreateGameData();
		SetEffect0();
		int x,y;
		for(y=0;y<MY;y++)for(x=0;x<MX;x++){//隐藏角标
			aaEffMask[y][x].m_isShow=false;
		}
		//生成数据
		CGameMain.modeWin=24;
		int lv=CGV.levelSelect;
		// Seeding from mode and level regenerates the same board for a given level; for example,
		// mode 1 level 3 gives 10000003.
		cData.SetRandSeed(CGV.modeSelect*10000000+lv);
		// Mode 0 below level 5 uses 4×4; otherwise the size is (MX-3+mode)×(MY-4+mode), for
		// example 6×7 for mode 2, and mode 4 uses the full 7×9.
		if(CGV.modeSelect==0 && lv<5)cData.GetData(MX-3,MY-5);
		else cData.GetData(
				CGV.modeSelect==4?MX:(MX-3+CGV.modeSelect),
				CGV.modeSelect==4?MY:(MY-4+CGV.modeSelect));
		//生成棋盘界面
		CGV.FillArrayInt2(aaData,-1, MY, MX);
		// Centres the board; for example, W=4 gives (480-272)/2=104 as the left offset.
		SetChildPos(uiBack, (480-cData.W*space)/2,(660-cData.H*space)/2+60);
		for(y=0;y<MY;y++)for(x=0;x<MX;x++){
			aaPicBox[y][x].m_isShow=y<cData.H&& x<cData.W;
		}
		// The hint limit is half the group count, or a third in mode 4; for example, cntBox=24 and
		// C=4 give 6 groups, hence 3 or 2.
		btnHelp.SetMaxHelp(
			CGV.modeSelect<4?
			cData.cntBox/cData.C/2:
			cData.cntBox/cData.C/3	
			, 0);
		
		aSelect[0]=-1;
		UpdateData();
		// A nowSave of -1 makes SaveData skip the comparison and store the start state in slot 0.
		nowSave=-1;minSave=0;
		SaveData();
		flagHelp=-1;
	}
	/**
	 * Pushes the current board onto the undo ring unless it matches the newest snapshot. The
	 * comparison covers only aaData within H×W and not the chain ends.
	 */
	public void SaveData(){
		if(nowSave>=0){
			int n=nowSave%100;
			int y,x;
			for(y=0;y<cData.H;y++)for(x=0;x<cData.W;x++){
				if(aaData[y][x]!=aaaSave[n][y][x]){y=100;break;}
			}
			// A difference leaves y at 100, so y<100 means the loop finished without finding one.
			if(y<100)return;
		}
		nowSave++;
		// minSave is the lowest index undo may reach. It starts moving once nowSave goes past 99.
		if(minSave<nowSave-99)minSave=nowSave-99;
		int n=nowSave%100;
		//back
		CGV.CopyIntArray2(aaaSave[n], aaData, MY, MX);
		CGV.CopyIntArray1(aaSelectSave[n], aSelect, 4);
		// SetFlag receives 2 when no earlier snapshot exists.
		btnPre.SetFlag(nowSave==minSave?2:0);
	}
	/**
	 * Restores snapshot n, which is clamped to minSave, then redraws. The following SaveData
	 * overwrites the ring from this point onward.
	 */
	public void LoadData(int n){	
		if(n<minSave)n=minSave;
		nowSave=n;
		n=n%100;
		//back
		CGV.CopyIntArray2(aaData, aaaSave[n], MY, MX);
		CGV.CopyIntArray1(aSelect, aaSelectSave[n], 4);
		btnPre.SetFlag(nowSave==minSave?2:0);
		SetEffect0();int y,x;
		for(y=0;y<MY;y++)for(x=0;x<MX;x++){//隐藏所有边角
			aaEffMask[y][x].m_isShow=false;
		}
		UpdateData();
		// Setting both flags to 100 leaves UpdateFlag nothing to change, so no transition such as
		// the stuck marking runs again.
		m_flagMain=100;m_flagNext=m_flagMain;
		CGameMain.SetFlag100();
	}
	/**
	 * Counts undrawn path cells in cntNoEnd, then checks the four neighbours of each end for
	 * undrawn cells of the required kind.
	 */
	public int UpdateData(){//绘制；寻找选择格；隐藏多余角标；返回：1:完成；0,找到选择格；-1：无法选择格（但没完成）
		int y,x;
		int cntNoEnd=0;
		//绘制
		for(y=0;y<cData.H;y++)for(x=0;x<cData.W;x++){
			if(cData.aaData[y][x]<0)aaPicBox[y][x].m_bmpArea=null;
			else if(aaData[y][x]>=0)aaPicBox[y][x].m_bmpArea=aBmpMain[cData.aaData[y][x]%cData.C+10];
			else {cntNoEnd++;aaPicBox[y][x].m_bmpArea=aBmpMain[cData.aaData[y][x]%cData.C];}
		}
		//寻找开启选择
		int n,i,j,k,nx,ny;
		int cntSelOpen=0;
		SetEffect0();
		if(aSelect[0]>=0){//开启选择格
			for(i=0;i<16;i++)aSelect[i+4]=-1;//格子最多8,复位
			for(i=0;i<2;i++){
				x=aSelect[i*2+0];y=aSelect[i*2+1];
				// Adding C keeps the kind in 0..C-1; for example, with C=4 and value 8 (kind 0),
				// end 0 looks for kind 3 and end 1 for kind 1.
				if(i==0)n=(cData.aaData[y][x]-1+cData.C)%cData.C;
				else n=(cData.aaData[y][x]+1+cData.C)%cData.C;
				for(j=0;j<4;j++){
					switch(j){
					case 0:nx=x;ny=y-1;break;
					case 1:nx=x-1;ny=y;break;
					case 2:nx=x;ny=y+1;break;
					default:nx=x+1;ny=y;break;
					}
					if(nx<0 || ny<0 || nx>=cData.W || ny>=cData.H)continue;
					// Java gives negative cells a negative remainder, for example -1%C is -1, so
					// they never equal n.
					if(cData.aaData[ny][nx]%cData.C==n){
						if(aaData[ny][nx]>=0)continue;
						if(cData.aaData[ny][nx]<0)continue;
						if(i==0){
							aSelect[j*2+0+4]=nx;
							aSelect[j*2+1+4]=ny;
							aEffFocus[i*4+j].SetFlash(1, 0, 800000000, aBmpMain[18],4000*100, 
									aaPicBox[ny][nx].m_ptPos.x-5, aaPicBox[ny][nx].m_ptPos.y-5, 
									aaPicBox[ny][nx].m_ptPos.x-5, aaPicBox[ny][nx].m_ptPos.y-5, 
									255,255,0,0, 1,1,1,1);
							cntSelOpen++;
						}
						else{
							// A cell next to both ends is taken out of the end-0 list and its
							// end-0 highlight is hidden, so it is offered only to end 1.
							for(k=0;k<4;k++)if(aSelect[k*2+0+4]==nx && aSelect[k*2+1+4]==ny){//重复去除
								aSelect[k*2+0+4]=-1;aSelect[k*2+1+4]=-1;aEffFocus[k].m_isShow=false;
								break;
							}
							aSelect[j*2+0+12]=nx;
							aSelect[j*2+1+12]=ny;
							aEffFocus[i*4+j].SetFlash(1, 0, 800000000, aBmpMain[19],4000*100, 
									aaPicBox[ny][nx].m_ptPos.x-5, aaPicBox[ny][nx].m_ptPos.y-5, 
									aaPicBox[ny][nx].m_ptPos.x-5, aaPicBox[ny][nx].m_ptPos.y-5, 
									255,255,0,0, 1,1,1,1);
							cntSelOpen++;
						}
					}
				}
			}
		}
		else cntSelOpen=1;
		if(cntNoEnd==0)return 1;
		if(cntSelOpen>0)return 0;
		return -1;
	}
	/**
	 * Applies a pending state change once: it sets the duration for that state, restarts
	 * m_ctimeFlag, and for a win or a dead end passes a flag to CGameMain.
	 */
	public void UpdateFlag(){
		if(m_flagMain!=m_flagNext){
			m_flagMain=m_flagNext;
			switch(m_flagMain){
			case 1:
				m_timeFlag=100;
				break;
			case 100:
				m_timeFlag=10000000;
				break;
			case 10000://已通过
				m_timeFlag=100;
				CGameMain.m_flagNext=9999;
				break;
			case 20000://无法继续
				int y,x;
				// On a dead end, every valid cell not yet drawn gets a flashing mark.
				for(y=0;y<cData.H;y++)for(x=0;x<cData.W;x++){
					if(cData.aaData[y][x]<0)aaEffMask[y][x].m_isShow=false;
					else if(aaData[y][x]>=0)aaEffMask[y][x].m_isShow=false;
					else aaEffMask[y][x].SetFlash(1, 0, 800000000, aBmpMain[20],4000*100,
							-5,-5,-5,-5,128,255,0,0,1,1,1,1);
				}
				CGameMain.m_flagNext=19999;
				break;
			default:
				break;
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}
	/**
	 * Acts only when no change is pending; state 1 moves to 100 when m_ctimeFlag reaches
	 * m_timeFlag.
	 */
	public void Timer(){
		if(m_flagMain==m_flagNext){
			int timeNow=m_ctimeFlag.Get();
			if(timeNow==m_timeFlag){
				switch(m_flagMain){
				case 1://开场
					m_flagNext=100;
					break;
				default:
					break;
				}
			}
		}
	}
	public void SetHelp0(){//索引从0开始
		SetEffect0();
		// Picks a random group of C consecutive values; for example, cntBox=12 and C=3 give a
		// start of 0, 3, 6 or 9.
		int n=CGV.RandMath(cData.cntBox/cData.C)*cData.C;
		while(n==_nHelpPre){
			n=CGV.RandMath(cData.cntBox/cData.C)*cData.C;
		}
		_nHelpPre=n;;
		for(int y=0;y<cData.H;y++)for(int x=0;x<cData.W;x++){
			// Cells of the chosen group show their plain image, and every other path cell shows
			// the drawn image.
			if((n<=cData.aaData[y][x] && cData.aaData[y][x]<cData.C+n)){
				aaPicBox[y][x].m_bmpArea=aBmpMain[cData.aaData[y][x]%cData.C];
			}
			else if(cData.aaData[y][x]>=0)aaPicBox[y][x].m_bmpArea=aBmpMain[cData.aaData[y][x]%cData.C+10];
			else aaPicBox[y][x].m_bmpArea=null;
		}
		
	}
	@Override
	public void OnPaint(Point pt){
		// The hint has closed, so the board is redrawn from aaData, which the hint left cleared;
		// the snapshot saved before it can be restored with undo.
		if(flagHelp==0 && btnHelp.isShowHelp==false){
			flagHelp=-1;
			UpdateData();
		}//数据复原
		// Shows another random group each time the hint timer reaches its set time.
		if(flagHelp==0 && ctimeHelp0.Get()==ctimeHelp0.GetSetTime())SetHelp0();
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	}
	void SetEffect0(){
		for(int i=0;i<Array.getLength(aEffFocus);i++)aEffFocus[i].m_isShow=false;
	}
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2){
		// Input is ignored until the state flag is positive.
		if(m_flagMain<=0)return;
		super.OnMessage(pt, message, p1, p2);
		// Level-0 hint: the board is saved, the chain is cleared and group previews start.
		if(flagHelp<0 && btnHelp.isShowHelp==true && btnHelp.m_nowHelp==0){//预提示0
			SaveData();
			aSelect[0]=-1;
			flagHelp=0;
			SetEffect0();
			int y,x;
			for(y=0;y<MY;y++)for(x=0;x<MX;x++){//隐藏所有边角
				aaEffMask[y][x].m_isShow=false;
				aaData[y][x]=-1;
			}
			ctimeHelp0.Set(2, 333);
			SetHelp0();
			return;
		}
		if(flagHelp<0 && btnHelp.m_nowHelp>0 && CGV.IsMouseUp(btnHelp)){//提示
			SaveData();
			// The last m_nowHelp groups along the path are drawn for the player; for example,
			// cntBox=24, C=4 and m_nowHelp=2 give n=16, so cells 16..23 are drawn with ends at 16
			// and 23.
			int n=cData.cntBox-btnHelp.m_nowHelp*cData.C;
			int x,y;
			aSelect[0]=-1;
			int n0=999,ne=-1;
			for(y=0;y<cData.H;y++)for(x=0;x<cData.W;x++)if(cData.aaData[y][x]>=n){
				// The lowest value becomes end 0 and the highest becomes end 1.
				if(n0>cData.aaData[y][x]){
					n0=cData.aaData[y][x];
					aSelect[0]=x;aSelect[1]=y;
				}
				if(ne<cData.aaData[y][x]){
					ne=cData.aaData[y][x];
					aSelect[2]=x;aSelect[3]=y;
				}
				// Cells in the hinted range become drawn, and a mask fades out their plain image.
				aaData[y][x]=1;
				aaEffMask[y][x].SetMove2(0, 0, 500, 
					aBmpMain[cData.aaData[y][x]%cData.C],
					0,0,0,0,255,0,0,0, 1,1,1,1);
			}
			else aaData[y][x]=-1;
			UpdateData();
			return;
		}
		// Undo steps back one snapshot.
		if(CGV.IsMouseUp(btnPre)){
			LoadData(nowSave-1);
		}
		else if(m_flagMain==100 && (message==2 || message==1)){
			int x,y,k,n;
			for(y=0;y<cData.H;y++)for(x=0;x<cData.W;x++){
				if(cData.aaData[y][x]<0)continue;//无效
				if(aaData[y][x]>=0)continue;//已绘制
				// The tap is converted into uiBack coordinates and tested against the cell's
				// square.
				if(CGV.IsInRect2(
						pt.x-uiBack.m_ptPos.x,pt.y-uiBack.m_ptPos.y,
						aaPicBox[y][x].m_ptPos.x, aaPicBox[y][x].m_ptPos.y,
						space, space)==false)continue;
				if(aSelect[0]>=0){
					for(k=0;k<4+4;k++){
						// Only a listed candidate extends the chain: k<4 is a candidate for end 0,
						// and k of 4 to 7 reads slots 12..19 for end 1.
						if(aSelect[k*2+0+4]>=0 && aSelect[k*2+0+4]==x && aSelect[k*2+1+4]==y){
							if(k<4){//置开
								aSelect[0]=x;aSelect[1]=y;
							}
							else{
								aSelect[2]=x;aSelect[3]=y;
							}
							aaData[y][x]=1;
							// UpdateData runs first, so both the snapshot and the win or dead-end
							// result reflect the new candidates.
							n=UpdateData();SaveData();
							if(n>0)m_flagNext=10000;//通过
							else if(n<0)m_flagNext=20000;//无法继续
							break;
						}
					}
				}
				else{
					// The first tap starts the chain, with both ends on one cell.
					aSelect[0]=x;aSelect[1]=y;
					aSelect[2]=x;aSelect[3]=y;
					aaData[y][x]=1;
					UpdateData();SaveData();
				}
				// Both loops stop after the tapped cell even if it was not a candidate.
				y=100;break;
			}
		}
	}
	@Override
	void FailToGame(){
		super.FailToGame();
		// After the base failure handling, the game steps back one snapshot.
		LoadData(nowSave-1);
	}
}
