/*
 * Generates and runs a grid puzzle in which the player toggles board cells into walls so that the
 * open regions left behind reproduce a row of target shapes shown above the board. CreateGameData
 * builds a seeded random solution and uses CheckData to extract its open connected regions as
 * normalized targets. It then lays those targets out, keeps the solution in aaData0 and clears the
 * board. Every board change goes through UpdateData, which recolors cells, reruns CheckData and
 * matches regions to targets; a full match drives the UpdateFlag/Timer flag machine toward the
 * next level. A parallel set of *Rule fields and methods drives a fixed-seed animated
 * demonstration drawn by PaintRule.
 */
package com.dalrenex;

import ZenleBex.UiBase.CTimeHW;
import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.Arrays;

public class CGameMain0021 extends CGameMainBase {
	// 0021盒子填图
	RandHW cRand=new RandHW();
	
	// 地图数据
	int MX=8,MY=8,MC=12;// 宽度8个，高度8个
	/**
	 * Pixel pitch of one board cell; each cell picture is drawn 4 pixels smaller and offset by 2,
	 * which leaves a visible gap between neighbours.
	 */
	int space=60;
	/**
	 * One row per target shape: [0] cell count, [1] width, [2] height, [3] matched flag used by
	 * UpdateData, then x,y pairs from index 4 in row-major order. MY*MX*2+4 leaves room for a
	 * shape covering all 64 cells.
	 */
	int [][]aaEnd0=new int[MC][MY*MX*2+4];

	// 一些图片
	Bitmap bmpFrame=ImageHW.CreateBmp(4,4);
	/**
	 * All three bitmaps are 4x4 solid fills and only appear scaled. bmpBox marks open cells and
	 * target cells, bmpFrame marks walls and backgrounds, and bmpColor marks cells of a matched
	 * shape.
	 */
	Bitmap bmpBox=ImageHW.CreateBmp(4,4);
	Bitmap bmpColor=ImageHW.CreateBmp(4,4);

	// 显示使用图片
	CUiPic picMainFrame=new CUiPic(-1);
	CUiPic picEndFrame0=new CUiPic(-1);
	CUiPic []aPicEndFrame=new CUiPic[MC];
	/**
	 * A full MY x MX mini grid for each of the MC target slots; only cells that belong to a target
	 * keep a bitmap, and the others are set to null.
	 */
	CUiPic [][][]aaaPicEnd=new CUiPic[MC][MY][MX];
	CUiPic [][]aaPicBox=new CUiPic[MY][MX];

	// 游戏数据
	int [][]aaData=new int[MY][MX];
	/**
	 * aaData2 keeps the player's board while a help mode overwrites aaData. aaData0 keeps the
	 * generated solution, where 1 is a wall and 0 is open.
	 */
	int [][]aaData2=new int[MY][MX];
	int [][]aaData0=new int[MY][MX];
	/**
	 * Direction codes 0..3 (up, left, down, right), reshuffled before each growth attempt so
	 * regions grow in random directions.
	 */
	int []dirOrder=new int[4];
	int []neighborFlags=new int[8];
	int []endOrder=new int[12];
	int wFinal=0,hFinal=0,cFinal=0;
	/**
	 * Same layout as aaEnd0, but describes the regions currently on the board. aaEndXY0 holds each
	 * region's top-left bounding corner on the board, used to map normalized coordinates back to
	 * cells.
	 */
	int [][]aaEnd=new int[32][MY*MX*2+4];
	int [][]aaEndXY0=new int[32][2];
	int [][]aaCheck=new int[MY][MX];
	/**
	 * Maps a final propagation label from aaCheck to a compact region index; -1 means the label
	 * has not been seen yet. 70 covers every label of a 64-cell board.
	 */
	int []componentIndex=new int[70];
	int cntBox=0,cntEnd=0;
	
	
	// 定时器
	int m_timePlayPre=-1;
	
	// 帮助功能
	CTimeHW ctimeHelp0=new CTimeHW();
	int flagHelp=0;// 帮助状态 -1-无帮助,0-随机颜色,其他-显示部分答案
	
	// 游戏使用变量
	int []anSelect=new int[2];
	
	// 游戏介绍数据
	RandHW cRandRule=new RandHW();// 制造游戏数据
	int [][]aaEnd0Rule=new int[MC][MY*MX*2+4];// 游戏终点数据
	CUiPic picMainFrameRule=new CUiPic(-1);// 地图显示使用图片
	CUiPic picEndFrame0Rule=new CUiPic(-1);
	CUiPic []aPicEndFrameRule=new CUiPic[MC];
	CUiPic [][][]aaaPicEndRule=new CUiPic[MC][MY][MX];
	CUiPic [][]aaPicBoxRule=new CUiPic[MY][MX];
	int [][]aaDataRule=new int[MY][MX];// 格子数据
	int [][]aaEndRule=new int[32][MY*MX*2+4];// 游戏终点数据
	int [][]aaEndXY0Rule=new int[32][2];
	int [][]aaCheckRule=new int[MY][MX];
	int []componentIndexRule=new int[70];
	int cntBoxRule=0,cntEndRule=0;
	int []neighborFlagsRule=new int[8];
	int []endOrderRule=new int[12];
	int wFinalRule=0,hFinalRule=0,cFinalRule=0;
	Bitmap [][]aaBmpPreRule=new Bitmap[MY][MX];
	Bitmap []aBmpEndPreRule=new Bitmap[MC];
	/**
	 * Board positions of the solution walls, replayed one per step by the demo; cntPaintRule
	 * counts them.
	 */
	int [][]aaPaintRule=new int[25][2];
	int cntPaintRule=0;


	public CGameMain0021()
	{
		// Builds two identical picture trees, one for play and one for the rule demo, sized for
		// the largest 8x8 board. CreateGameData and CreateRuleData later hide unused cells and
		// resize frames.
		super(R.drawable.back014,btnHelp,btnRe,2);
		ImageHW.FillBmp(bmpFrame,0xff406000);
		ImageHW.FillBmp(bmpBox,0xff80c0ff);
		ImageHW.FillBmp(bmpColor,0xff80f080);

		// 终点图片的总背景
		picEndFrame0=new CUiPic(-1);
		picEndFrame0.m_bmpArea=bmpFrame;
		Add(picEndFrame0,0,70);
		for(int i=0;i<MC;i++)
		{
			aPicEndFrame[i]=new CUiPic(-1);
			// All target frames start at the same spot; CreateGameData repositions them once their
			// widths are known.
			picEndFrame0.Add(aPicEndFrame[i],0,4);
			for(int y=0;y<MY;y++)
				for(int x=0;x<MX;x++)
				{
					aaaPicEnd[i][y][x]=new CUiPic(-1);
					aaaPicEnd[i][y][x].m_bmpArea=bmpBox;
					// 4 px scaled by 3 gives 12 px tiles on a 14 px pitch, so each target cell
					// shows a 2 px gap.
					aaaPicEnd[i][y][x].fScaledX=3;
					aaaPicEnd[i][y][x].fScaledY=3;
					aPicEndFrame[i].Add(aaaPicEnd[i][y][x],x*14+1,y*14+1);
				}
		}
		
		// 地图使用
		picMainFrame.m_bmpArea=bmpFrame;
		Add(picMainFrame,0,0);
		for(int y=0;y<MY;y++)
			for(int x=0;x<MX;x++)
			{
				aaPicBox[y][x]=new CUiPic(-1);
				aaPicBox[y][x].m_bmpArea=bmpBox;
				// (60-4)/4 = 14, so each 4 px cell bitmap becomes 56 px, placed at x*60+2 inside
				// the board frame.
				aaPicBox[y][x].fScaledX=(space-4)/4;
				aaPicBox[y][x].fScaledY=(space-4)/4;
				picMainFrame.Add(aaPicBox[y][x],x*space+2,y*space+2);
			}
		
		// -----------------------------------------------
		// 游戏介绍使用
		// -----------------------------------------------
		picEndFrame0Rule=new CUiPic(-1);
		picEndFrame0Rule.m_bmpArea=bmpFrame;
		// Mirror of the play layout, attached to uiRule so the demo is drawn independently of the
		// game.
		uiRule.Add(picEndFrame0Rule,0,70);
		for(int i=0;i<MC;i++)
		{
			aPicEndFrameRule[i]=new CUiPic(-1);
			picEndFrame0Rule.Add(aPicEndFrameRule[i],0,4);
			for(int y=0;y<MY;y++)
			for(int x=0;x<MX;x++)
			{
				aaaPicEndRule[i][y][x]=new CUiPic(-1);
				aaaPicEndRule[i][y][x].m_bmpArea=bmpBox;
				aaaPicEndRule[i][y][x].fScaledX=3;
				aaaPicEndRule[i][y][x].fScaledY=3;
				aPicEndFrameRule[i].Add(aaaPicEndRule[i][y][x],x*14+1,y*14+1);
			}
		}
		picMainFrameRule.m_bmpArea=bmpFrame;
		uiRule.Add(picMainFrameRule,0,0);
		for(int y=0;y<MY;y++)
			for(int x=0;x<MX;x++)
			{
				aaPicBoxRule[y][x]=new CUiPic(-1);
				aaPicBoxRule[y][x].m_bmpArea=bmpBox;
				aaPicBoxRule[y][x].fScaledX=(space-4)/4;
				aaPicBoxRule[y][x].fScaledY=(space-4)/4;
				picMainFrameRule.Add(aaPicBoxRule[y][x],x*space+2,y*space+2);
			}

	}
	
	// 创建游戏的数据
	@Override
	void CreateGameData() {
		super.CreateGameData();
		
		// 确定是否过关
		CGameMain.modeWin=0x042;
		
		// 确定设计数据
		cRand.SetRandSeed(CGV.modeSelect*10000000+CGV.levelSelect);

		// 显示使用的数据
		wFinal=(CGV.modeSelect==4)?MX:(MX-3+CGV.modeSelect);// 正常是8个
		hFinal=(CGV.modeSelect==4)?MY:(MY-3+CGV.modeSelect);// 正常是8个
		// Centers the board in a 480-wide layout. For a 6x6 board, x=(480-360)/2=60 and
		// y=(660-360)/2+130=280.
		int x=(480-wFinal*space)/2,y=(660-hFinal*space)/2+130;
		SetChildPos(picMainFrame,x,y);
		picMainFrame.fScaledX=wFinal*space/4;
		picMainFrame.fScaledY=hFinal*space/4;

		for(y=0;y<MY;y++)
			for(int i=0;i<MX;i++)
			{
				// 地图使用
				if(y<hFinal&&i<wFinal)
				{
					aaData[y][i]=0;
					aaPicBox[y][i].m_isShow=true;

					for(int n=0;n<MC;n++)
						aaaPicEnd[n][y][i].m_isShow=true;
				}
				else
				{
					// Cells outside the active board become -1 and are hidden. Loops that bound
					// themselves by wFinal/hFinal never reach them, but the help code also skips
					// negative aaData0 values.
					aaData[y][i]=-1;
					aaPicBox[y][i].m_isShow=false;
					
					for(int n=0;n<MC;n++)
						aaaPicEnd[n][y][i].m_isShow=false;
				}
			}

		CGV.SetArray(dirOrder, 4, 0);
		// 制造数据
		while(true)
		{
			// 制作地图使用
			CGV.FillArrayInt2(aaData, 0, hFinal, wFinal);
			// Number of regions to seed: wFinal-2 plus 0..2. For a 6-wide board that is 4 to 6,
			// and it is reduced to the number actually placed.
			cntBox=cRand.Rand(3)+wFinal-2;// 获得小方块的数量
			{
				int cntBox2=0;
				for(int i=0;i<cntBox;i++)
				{
					int j=0;
					for(j=0;j<hFinal*wFinal;j++)
					{
						// Up to wFinal*hFinal random tries to find a seed cell. After one success
						// the loop breaks and moves on to the next region.
						x=cRand.Rand(wFinal);y=cRand.Rand(hFinal);
						// 前提条件：周围不能被占用
						if(aaData[y][x]>0)
							continue;
						if(x>0&&aaData[y][x-1]>0)
							continue;
						if(y>0&&aaData[y-1][x]>0)
							continue;
						if(x<wFinal-1&&aaData[y][x+1]>0)
							continue;
						if(y<hFinal-1&&aaData[y+1][x]>0)
							continue;
						if(x>0&&y>0&&aaData[y-1][x-1]>0)
							continue;
						if(x>0&&y<hFinal-1&&aaData[y+1][x-1]>0)
							continue;
						if(x<wFinal-1&&y>0&&aaData[y-1][x+1]>0)
							continue;
						if(x<wFinal-1&&y<hFinal-1&&aaData[y+1][x+1]>0)
							continue;
						
						cntBox2++;
						aaData[y][x]=cntBox2;
						
						// 尝试进行扩大
						int cntTime=cRand.Rand(wFinal/2)+wFinal;
						for(int j2=0;j2<cntTime;j2++)
						{
							// 进行扩展
							CGV.RandArray(dirOrder, 4, cRand);
							int iPos=0;
							for(iPos=0;iPos<4;iPos++)
							{
								int dir=dirOrder[iPos];
								int x2=0,y2=0;
								switch(dir)
								{
								case 0: x2=x;y2=y-1;break;
								case 1: x2=x-1;y2=y;break;
								case 2: x2=x;y2=y+1;break;
								case 3: x2=x+1;y2=y;break;
								}
								
								// Skips directions that leave the board or land on an occupied
								// cell.
								if(x2<0||x2>=wFinal||y2<0||y2>=hFinal)
									continue;
								// 未被占用
								if(aaData[y2][x2]>0)
									continue;
								// 四周不能够多余出一种颜色
								if(x2>0&&aaData[y2][x2-1]>0&&aaData[y2][x2-1]!=cntBox2)
									continue;
								if(y2>0&&aaData[y2-1][x2]>0&&aaData[y2-1][x2]!=cntBox2)
									continue;
								if(x2<wFinal-1&&aaData[y2][x2+1]>0&&aaData[y2][x2+1]!=cntBox2)
									continue;
								if(y2<hFinal-1&&aaData[y2+1][x2]>0&&aaData[y2+1][x2]!=cntBox2)
									continue;
								
								aaData[y2][x2]=cntBox2;
								break;
								
							}
							
							// 找不到扩展的机会了
							if(iPos>=4)
								break;
						}
						break;
					}
					// 尝试次数已用完
					if(j>=hFinal*wFinal-1)
						break;
				}
				// Keeps the number of regions actually placed, which can be below the requested
				// count.
				cntBox=cntBox2;
			}

			// 进行多余小空格的填充
			boolean flagChange=true;
			// Repeated passes let every region cell claim one adjacent free cell under the same
			// no-contact rule, until a full pass changes nothing. Cells that stay 0 each border at
			// least two regions and later become walls.
			while(flagChange)
			{
				flagChange=false;
				for(y=0;y<hFinal;y++)
					for(x=0;x<wFinal;x++)
					{
						if(aaData[y][x]<=0)
							continue;

						// 进行扩展
						int flag=aaData[y][x];
						CGV.RandArray(dirOrder, 4, cRand);
						int iPos=0;
						for(iPos=0;iPos<4;iPos++)
						{
							int dir=dirOrder[iPos];
							int x2=0,y2=0;
							switch(dir)
							{
							case 0: x2=x;y2=y-1;break;
							case 1: x2=x-1;y2=y;break;
							case 2: x2=x;y2=y+1;break;
							case 3: x2=x+1;y2=y;break;
							}

							if(x2<0||x2>=wFinal||y2<0||y2>=hFinal)
								continue;
							// 未被占用
							if(aaData[y2][x2]>0)
								continue;
							// 四周不能够多余出一种颜色
							if(x2>0&&aaData[y2][x2-1]>0&&aaData[y2][x2-1]!=flag)
								continue;
							if(y2>0&&aaData[y2-1][x2]>0&&aaData[y2-1][x2]!=flag)
								continue;
							if(x2<wFinal-1&&aaData[y2][x2+1]>0&&aaData[y2][x2+1]!=flag)
								continue;
							if(y2<hFinal-1&&aaData[y2+1][x2]>0&&aaData[y2+1][x2]!=flag)
								continue;
							
							// 进行填充
							aaData[y2][x2]=flag;
							flagChange=true;
							break;
						}
					}
			}
			
			// 略过左上、右上、左下、右下部分
			if(cRand.Rand(2)==0)
			{
				int flag=aaData[0][0];
				if(aaData[0][1]==flag
						&&aaData[1][0]==flag
						&&aaData[1][1]==flag)
					aaData[0][0]=0;
			}
			if(cRand.Rand(2)==0)
			{
				int flag=aaData[0][wFinal-1];
				if(aaData[0][wFinal-2]==flag
						&&aaData[1][wFinal-1]==flag
						&&aaData[1][wFinal-2]==flag)
					aaData[0][wFinal-1]=0;
			}


			if(cRand.Rand(2)==0)
			{
				int flag=aaData[hFinal-1][0];
				if(aaData[hFinal-2][0]==flag
						&&aaData[hFinal-1][1]==flag
						&&aaData[hFinal-2][1]==flag)
					aaData[hFinal-1][0]=0;
			}
			if(cRand.Rand(2)==0)
			{
				int flag=aaData[hFinal-1][wFinal-1];
				if(aaData[hFinal-1][wFinal-2]==flag
						&&aaData[hFinal-2][wFinal-1]==flag
						&&aaData[hFinal-2][wFinal-2]==flag)
					aaData[hFinal-1][wFinal-1]=0;
			}
			
			// 将地图进行黑白
			for(y=0;y<hFinal;y++)
				for(x=0;x<wFinal;x++)
				{
					// Inverts the map: region cells become open (0) and leftover cells become
					// walls (1), giving the solution board.
					if(aaData[y][x]>0)
						aaData[y][x]=0;
					else
						aaData[y][x]=1;
				}

			// 填充多余的黑色点
			for(y=0;y<hFinal;y++)
				for(x=0;x<wFinal;x++)
				{
					if(aaData[y][x]==0)
						continue;
					
					// 先进行四周计算
					Arrays.fill(neighborFlags, 0);
					// The board edge counts as a wall side, so a corner cell always starts with
					// two flagged sides.
					if(y==0||aaData[y-1][x]==1)
						neighborFlags[0]++;
					if(x==0||aaData[y][x-1]==1)
						neighborFlags[1]++;
					if(y>=hFinal-1||aaData[y+1][x]==1)
						neighborFlags[2]++;
					if(x>=wFinal-1||aaData[y][x+1]==1)
						neighborFlags[3]++;

					// A wall closed in on three or more sides is reopened.
					if(neighborFlags[0]+neighborFlags[1]
							+neighborFlags[2]+neighborFlags[3]>=3)
					{
						aaData[y][x]=0;
						continue;
					}

					// A zero count means the cell is on no edge, so the diagonal reads stay in
					// bounds. An isolated wall with at most one diagonal wall neighbour is
					// reopened.
					if(neighborFlags[0]+neighborFlags[1]
							+neighborFlags[2]+neighborFlags[3]==0
							&&aaData[y-1][x-1]+aaData[y-1][x+1]
							+aaData[y+1][x-1]+aaData[y+1][x+1]<=1)
					{
						aaData[y][x]=0;
						continue;
					}

					
				}

			// 计算每个联通块
			CheckData();
			// Regenerates when the open regions number more than the 12 target slots or fewer than
			// wFinal-2.
			if(cntEnd>12||cntEnd<wFinal-2)// 位置太少了
				continue;
			
			// 判断终点是否合理
			cFinal=cntEnd;

			int cntLine=0;
			int i=0;
			for(i=0;i<cFinal;i++)
			{
				// Rejects the board if any region has more than wFinal*3/2 cells (12 on an 8-wide
				// board), has a single cell, or spans wFinal-1 or more columns or hFinal-1 or more
				// rows. Two-cell regions are counted for the line limit below.
				if(wFinal*3/2<aaEnd[i][0])// 这个终点的图案太大了
					break;
				if(aaEnd[i][0]==1)// 不能够只有一个格子作为终点图案
					break;
				if(aaEnd[i][0]==2)
					cntLine++;

				if(aaEnd[i][1]>=wFinal-1)// 终点的宽度太大了
					break;
				if(aaEnd[i][2]>=hFinal-1)// 终点的高度太大了
					break;
				// Only accepted regions are copied into aaEnd0, which leaves the target
				// definitions independent of later CheckData runs.
				for(int n=0;n<aaEnd[i][0]*2+4;n++)
					aaEnd0[i][n]=aaEnd[i][n];
			}
			if(cntLine>2)// 直线太多了
				continue;
			if(i<cFinal)// 有位置需要重新制作
				continue;

			// 处理终点数据
			{
				int maxy=0,total=0;
				
				// Sizes each used target frame to its own shape and shows only that shape's cells;
				// unused slots are hidden.
				for(int i2=0;i2<MC;i2++)
				if(i2<cFinal)
				{
					// (w*14+2)/4 scaled from 4 px gives w*14+2 px. A 3-wide shape gets a 44 px
					// frame.
					aPicEndFrame[i2].fScaledX=(aaEnd0[i2][1]*14+2)/4f;
					aPicEndFrame[i2].fScaledY=(aaEnd0[i2][2]*14+2)/4f;
					aPicEndFrame[i2].m_isShow=true;
					for(y=0;y<MY;y++)
						for(x=0;x<MX;x++)
							aaaPicEnd[i2][y][x].m_bmpArea=null;
					for(int n=0;n<aaEnd0[i2][0];n++)
						aaaPicEnd[i2][
							aaEnd0[i2][n*2+4+1]
					        ][aaEnd0[i2][n*2+4+0]].m_bmpArea=bmpBox;
					total+=aaEnd0[i2][1]*14;
					if(maxy<aaEnd0[i2][2])
						maxy=aaEnd0[i2][2];
				}
				else// 不显示的内容
					aPicEndFrame[i2].m_isShow=false;

				// This continue restarts the whole while loop, so a target row too wide for the
				// screen causes a new puzzle to be generated.
				if(total>=454)
					continue;
				// 确定终点显示的位置
				picEndFrame0.fScaledX=90+30;
				picEndFrame0.fScaledY=(maxy*14+8)/4;
				// Centers the target strip within a 120 px band starting at 80. With maxy=3 the
				// strip is 50 px tall and sits at y=(120-50)/2+80=115.
				SetChildPos(picEndFrame0,0,(120-(maxy*14+8))/2+80);
				
				// 进行终点显示
				int space2=(480-total)/(cFinal+1);
				int x0=(480-(space2*(cFinal-1)+total))/2;
				x=0;
				// Shuffles display order so targets do not appear in board scan order; x
				// accumulates widths of frames already placed.
				CGV.SetArray(endOrder, cFinal, 0);
				CGV.RandArray(endOrder, cFinal, cRand);
				for(int i2=0;i2<cFinal;i2++)
				{
					picEndFrame0.SetChildPos(aPicEndFrame[endOrder[i2]], space2*i2+x0+x, 4);
					x+=(aaEnd0[endOrder[i2]][1]*14);
				}
			}

			// 保存数据
			CopyData(aaData0,aaData);
			
			// 计算两格的数量
			int cntSpace=0;
			// Counts the solution's walls; the help limit is half of them (a third in mode 4). The
			// board is then cleared so the player starts with an all-open grid.
			for(y=0;y<hFinal;y++)
				for(x=0;x<wFinal;x++)
				{
					if(aaData[y][x]>0)
						cntSpace++;
					aaData[y][x]=0;
				}
			// 最后设定帮助格数
			btnHelp.SetMaxHelp((CGV.modeSelect<4)?(cntSpace/2):(cntSpace/3),0);
			
			// 更新数据
			UpdateData();
			// -1 means no help is active; UpdateData above sets the initial colors.
			flagHelp=-1;
			
			// 退出循环
			break;
		}
		
		anSelect[0]=-1;// 当前取消选择位置
	}
	
	/**
	 * Labels open (non-1) cells of the active board with connected-region data in
	 * aaEnd/aaEndXY0/cntEnd. It works on aaData or the rule copy's shared layout and keeps cntBox
	 * as a scratch count.
	 */
	public void CheckData()
	{
		// 准备数据
		cntBox=0;
		// Every open cell starts with a unique label in row-major order; walls get -1.
		for(int y=0;y<hFinal;y++)
			for(int x=0;x<wFinal;x++)
			{
				// 清除检测数据
				if(aaData[y][x]==1)
					aaCheck[y][x]=-1;
				else
				{
					componentIndex[cntBox]=-1;
					aaCheck[y][x]=cntBox++;
				}

			}
		
		// 计算每个联通块的数据
		boolean isFind=true;
		// Each cell repeatedly takes the largest label among its 4 neighbours until a pass changes
		// nothing. Every region then carries the label of its last cell in scan order.
		while(isFind)
		{
			isFind=false;
			for(int y=0;y<hFinal;y++)
			for(int x=0;x<wFinal;x++)
			{
				if(aaCheck[y][x]<0)
					continue;

				if(y<hFinal-1&&aaCheck[y+1][x]>aaCheck[y][x])
				{
					aaCheck[y][x]=aaCheck[y+1][x];
					isFind=true;
				}
				
				if(x<wFinal-1&&aaCheck[y][x+1]>aaCheck[y][x])
				{
					aaCheck[y][x]=aaCheck[y][x+1];
					isFind=true;
				}

				if(x>0&&aaCheck[y][x-1]>aaCheck[y][x])
				{
					aaCheck[y][x]=aaCheck[y][x-1];
					isFind=true;
				}

				if(y>0&&aaCheck[y-1][x]>aaCheck[y][x])
				{
					aaCheck[y][x]=aaCheck[y-1][x];
					isFind=true;
				}
			}
		}

		// 整理联通块数据
		cntEnd=0;
		// Assigns region indices in order of first appearance in a row-major scan and appends
		// cells in that same order. Identical shapes therefore produce identical coordinate lists.
		for(int y=0;y<hFinal;y++)
		for(int x=0;x<wFinal;x++)
		{
			if(aaCheck[y][x]<0)
				continue;

			int pos=0;
			if(componentIndex[aaCheck[y][x]]==-1)
			{
				componentIndex[aaCheck[y][x]]=cntEnd++;
				pos=componentIndex[aaCheck[y][x]];
				aaEnd[pos][0]=0;
				aaEndXY0[pos][0]=x;
				aaEndXY0[pos][1]=y;
			}
			else
				pos=componentIndex[aaCheck[y][x]];
			
			// The first cell seen gives the minimum y, but the minimum x may appear later, so x
			// must be updated.
			if(x<aaEndXY0[pos][0])
				aaEndXY0[pos][0]=x;
			if(y<aaEndXY0[pos][1])
				aaEndXY0[pos][1]=y;
			
			aaEnd[pos][aaEnd[pos][0]*2+4+0]=x;
			aaEnd[pos][aaEnd[pos][0]*2+4+1]=y;
			aaEnd[pos][0]++;
		}
		
		// 终点数据整理
		for(int i=0;i<cntEnd;i++)
		{
			// Converts coordinates to offsets from the bounding corner and derives width and
			// height. Cells at (3,2),(4,2),(3,3) become (0,0),(1,0),(0,1) with width 2 and height
			// 2.
			int maxx=0,maxy=0;
			for(int n=0;n<aaEnd[i][0];n++)
			{
				aaEnd[i][n*2+4+0]-=aaEndXY0[i][0];
				aaEnd[i][n*2+4+1]-=aaEndXY0[i][1];
				
				if(maxx<aaEnd[i][n*2+4+0]+1)
					maxx=aaEnd[i][n*2+4+0]+1;
				if(maxy<aaEnd[i][n*2+4+1]+1)
					maxy=aaEnd[i][n*2+4+1]+1;
			}
			aaEnd[i][1]=maxx;
			aaEnd[i][2]=maxy;			
		}
	}

	/**
	 * Copies only the active wFinal x hFinal area; cells outside it are left as they were.
	 */
	public void CopyData(int [][]aa,int [][]bb)
	{
		for(int y=0;y<hFinal;y++)
			for(int x=0;x<wFinal;x++)
			{
				aa[y][x]=bb[y][x];
			}
	}
	
	/**
	 * Recolors the board, recomputes regions and greedily pairs each target with the first unused
	 * region whose cell list matches exactly. Win detection depends on every caller routing board
	 * changes through here.
	 */
	public void UpdateData()
	{
		// 将数据显示出来
		for(int y=0;y<hFinal;y++)
			for(int x=0;x<wFinal;x++)
				if(aaData[y][x]==0)
					aaPicBox[y][x].m_bmpArea=bmpBox;
				else
					aaPicBox[y][x].m_bmpArea=bmpFrame;
		
		// 更新联通块
		CheckData();
		
		// 进行比较，看是否过关
		for(int i=0;i<cFinal;i++)
			aaEnd0[i][3]=0;// 默认未用过
		for(int i=0;i<cntEnd;i++)
			aaEnd[i][3]=0;// 默认未用过
		
		int flagWin=0;
		// Used flags keep two equal targets from claiming the same region. Regions left unmatched
		// do not prevent a win; only unmatched targets do.
		for(int i=0;i<cFinal;i++)
		{
			int j=0;
			for(j=0;j<cntEnd;j++)
			{
				if(aaEnd[j][3]==1)
					continue;// 已用过的格子
				if(aaEnd0[i][0]!=aaEnd[j][0])
					continue;// 数量没对上
				int k=0;
				// Cell lists are compared element by element; this works because both sides were
				// built in the same row-major order and normalized.
				for(k=0;k<aaEnd[j][0];k++)
				{
					if(aaEnd0[i][k*2+4+0]!=aaEnd[j][k*2+4+0])
						break;
					if(aaEnd0[i][k*2+4+1]!=aaEnd[j][k*2+4+1])
						break;
				}

				if(k<aaEnd[j][0])
					continue;// 没对上
				// 图案一模一样
				aaEnd0[i][3]=1;
				aaEnd[j][3]=1;
				
				// 改变颜色
				for(k=0;k<aaEnd[j][0];k++)
				{
					// Adds the region's bounding corner back to the normalized offsets to reach
					// the board cell.
					aaPicBox[aaEndXY0[j][1]+aaEnd[j][k*2+4+1]][aaEndXY0[j][0]+aaEnd[j][k*2+4+0]].m_bmpArea=bmpColor;
					
					aaaPicEnd[i][
					              aaEnd0[i][k*2+4+1]][aaEnd0[i][k*2+4+0]].m_bmpArea=bmpColor;
				}
				
				break;
			}
			
			// An unmatched target sets flagWin and is redrawn in bmpBox, undoing any bmpColor from
			// an earlier call.
			if(j<cntEnd)// 找到对应的
			{}
			else// 当前有一个终点未被使用
			{
				flagWin=1000;
				// 进行终点恢复原始颜色
				for(int k=0;k<aaEnd0[i][0];k++)
				{
					aaaPicEnd[i][
					              aaEnd0[i][k*2+4+1]][aaEnd0[i][k*2+4+0]].m_bmpArea=bmpBox;
				}
			}
		}

		// 有胜利了
		if(m_flagMain==100
				&&flagWin==0)
		{
			// 当前取消选择位置
			anSelect[0]=-1;
			// Win is only accepted in play state 100; state 10000 leads through Timer to the next
			// level.
			m_flagNext=10000;
		}

	}

	// 更新定时器
	public void UpdateFlag()
	{
		// Applies a pending state change and restarts m_ctimeFlag with that state's duration.
		// State 100 uses a very long span, so it effectively waits for input rather than timing
		// out.
		if(m_flagMain!=m_flagNext)
		{
			m_flagMain=m_flagNext;
			switch(m_flagMain)
			{
			case 1: m_timeFlag=100;break;
			case 100: m_timeFlag=10000000;break;
			case 200:m_timeFlag=333;break;// 随机点亮
			// On the win state this also sets CGameMain.m_flagNext to 9999.
			case 10000:m_timeFlag=100;CGameMain.m_flagNext=9999;break;// 退出
			}
			m_ctimeFlag.Set(0,m_timeFlag);
		}
	}

	// 定时器处理
	public void Timer()
	{
		// Does nothing while a state change is pending, so UpdateFlag must run first to start the
		// new state's timer.
		if(m_flagMain!=m_flagNext)
			return;
		
		// The state acts only when the timer reports exactly its full duration.
		int timeNow=m_ctimeFlag.Get();
		if(timeNow!=m_timeFlag)
			return;

		// 时间到
		switch(m_flagMain)
		{
		case 1:m_flagNext=100;break;// 成功从直接切换到100，不做其他处理
		// After the delay, state 200 returns to play and refreshes the board through UpdateData.
		case 200:
			m_flagNext=100;
			UpdateData();
			break;
		case 10000:m_flagNext=10001;break;// 结束时进入下一关
		}
	}
	
	// 画
	@Override
	public void OnPaint(Point pt) {
		// 定时触发帮助功能
		if(flagHelp==0
			&&ctimeHelp0.Get()==ctimeHelp0.GetSetTime())
			SetHelp0();// 触发帮助功能

		
		// Timer requests a change and UpdateFlag applies it in the same frame, before the base
		// class draws.
		Timer();
		UpdateFlag();
		
		super.OnPaint(pt);
	}
	
	/**
	 * Restarts the 500 ms help timer and refills each active cell with CGV.RandMath(2). While
	 * flagHelp stays 0, OnPaint calls this again each time the timer completes.
	 */
	public void SetHelp0()
	{
		ctimeHelp0.Set(0,500);
		
		// 进行颜色的随机设定			
		for(int y=0;y<hFinal;y++)
			for(int x=0;x<wFinal;x++)
			{
				if(aaData0[y][x]<0)
					continue;
				aaData[y][x]=CGV.RandMath(2);
			}
		UpdateData();
	}

	// 消息处理
	@Override
	public void OnMessage(Point pt,int message,int p1,int p2) {
		// 判断流程允许才能执行
		if(m_flagMain<=0)
			return;
		
		// 基类进行消息处理
		super.OnMessage(pt, message, p1, p2);
		
		// While help is shown, a message of -1 ends it and restores the board saved in aaData2.
		if(flagHelp>=0
				&&message==-1)
		{
			flagHelp=-1;
			CopyData(aaData,aaData2);
			UpdateData();
			return;
		}
		
		// Starts help when the help button reports it is shown, first saving the player's board so
		// it can be restored.
		if(flagHelp<0
				&&btnHelp.isShowHelp)
		{
			flagHelp=btnHelp.m_nowHelp;
			// 缓存下当前的数据
			CopyData(aaData2,aaData);

			if(flagHelp==0)// 默认情况是随机颜色
			{
				SetHelp0();
			}
			else
			{
				// Shows the first m_nowHelp solution walls in row-major order and clears every
				// other active cell.
				int cntTime=0;
				for(int y=0;y<hFinal;y++)
				for(int x=0;x<wFinal;x++)
				{
					if(aaData0[y][x]<0)
						continue;
					if(aaData0[y][x]>0)
					{
						if(cntTime<btnHelp.m_nowHelp)
						{
							cntTime++;
							aaData[y][x]=1;
							continue;
						}
					}
					aaData[y][x]=0;
				}
				
				UpdateData();
			}
			
			return;
		}
		
		// 处理Reset按钮
		if(CGV.IsMouseUp(btnRe))
		{
			// 当前取消选择位置
			anSelect[0]=-1;
			// Clears the board; the same UpdateData call also resets matches and target colors.
			for(int y=0;y<hFinal;y++)
				for(int x=0;x<wFinal;x++)
					aaData[y][x]=0;
			UpdateData();
			return;
		}

		// Board edits are accepted only in play state 100 with no help active.
		if(flagHelp<0
				&&m_flagMain==100)
		{
			// 判断处理
			if(message==2
				||message==1)
			{
				// Converts the point to board-frame coordinates by changing the caller's pt in
				// place.
				pt.x-=picMainFrame.m_ptPos.x;
				pt.y-=picMainFrame.m_ptPos.y;
				
				for(int y=0;y<hFinal;y++)
				{
					int x;
					for(x=0;x<wFinal;x++)
					{
						if(aaData[y][x]<0)
							continue;
						if(CGV.IsInRect2(pt.x, pt.y, space*x, space*y, space, space))
							break;
					}
					if(x<wFinal)
					{
						// A cell toggles only when it differs from the last one toggled, so a drag
						// across cells flips each cell once instead of every event.
						if(x!=anSelect[0]
						    ||y!=anSelect[1])
						{
							anSelect[0]=x;
							anSelect[1]=y;
							aaData[y][x]=(aaData[y][x]>0)?0:1;
							
							UpdateData();
						}
						// 已经找到，直接返回即可
						break;
					}
				}
			}
			else if(message==-1)
			{
				// Clearing the selection lets the next press toggle the same cell again.
				if(anSelect[0]>=0)
				{
					// 当前取消选择位置
					anSelect[0]=-1;
					
					UpdateData();
				}
			}
		}

	}
	
	
	
	
	
	// ------------------------------------------------------------------
	// ------------------------------------------------------------------
	// 游戏介绍部分
	// ------------------------------------------------------------------
	// ------------------------------------------------------------------


	@Override
	void CreateRuleData() {
		// Builds the demo puzzle on a fixed 7x5 board from a fixed seed, so the demonstration is
		// the same every time. It places walls directly rather than growing regions.
		super.CreateRuleData();
		
		// 确定创建数据
		cRandRule.SetRandSeed(163144121);

		// 显示使用的数据
		wFinalRule=7;// 正常是MX-3+CGV.modeSelect
		hFinalRule=5;// 正常是MY-3+CGV.modeSelect
		int x,y;
		x=(480-wFinalRule*space)/2;
		y=(660-hFinalRule*space)/2+130;
		// The centered y computed just above is replaced by a fixed 150.
		y=150;
		uiRule.SetChildPos(picMainFrameRule,x,y);
		picMainFrameRule.fScaledX=wFinalRule*space/4;
		picMainFrameRule.fScaledY=hFinalRule*space/4;
		for(y=0;y<MY;y++)
		for(int x2=0;x2<MX;x2++)
		{
			if(y<hFinalRule&&x2<wFinalRule)
			{
				aaDataRule[y][x2]=0;
				aaPicBoxRule[y][x2].m_isShow=true;
				
				for(int n=0;n<MC;n++)
					aaaPicEndRule[n][y][x2].m_isShow=true;
			}
			else
			{
				aaDataRule[y][x2]=-1;
				aaPicBoxRule[y][x2].m_isShow=false;
				for(int n=0;n<MC;n++)
					aaaPicEndRule[n][y][x2].m_isShow=false;
			}
		}
		

		// 制造数据
		while(true)
		{
			// 制作地图使用
			for(y=0;y<hFinalRule;y++)
				for(x=0;x<wFinalRule;x++)
					aaDataRule[y][x]=0;
			
			// This local count is separate from the field of the same name that CheckDataRule
			// resets. Its target is 16 to 31 walls for the 8x8 MY*MX.
			int cntBoxRule=cRandRule.Rand(MY*MX/4)+MY*MX/4;// 获得小方块的数量
			int cntBox2=0;
			
			// Counts consecutive rejected picks; 10 in a row ends placement even if the target
			// count was not reached.
			int cntTime=0;
			while(true)
			{
				if(cntBox2>=cntBoxRule)
					break;
				if(cntTime>=10)
					break;


				x=cRandRule.Rand(wFinalRule);y=cRandRule.Rand(hFinalRule);
				// 计算疑似的四周数据
				Arrays.fill(neighborFlagsRule, 0);
				if(y==0||aaDataRule[y-1][x]==1)
					neighborFlagsRule[0]++;
				if(x==0||aaDataRule[y][x-1]==1)
					neighborFlagsRule[1]++;
				if(y>=hFinalRule-1||aaDataRule[y+1][x]==1)
					neighborFlagsRule[2]++;
				if(x>=wFinalRule-1||aaDataRule[y][x+1]==1)
					neighborFlagsRule[3]++;
				
				// A spot that would be closed on three or more sides, edges included, is rejected.
				if(neighborFlagsRule[0]+neighborFlagsRule[1]
						+neighborFlagsRule[2]+neighborFlagsRule[3]>=3)
				{
					cntTime++;
					continue;
				}
				
				// Corner cells are taken with probability 2/3; a corner that is not taken is not
				// counted as a rejection.
				if((x==0||x==wFinalRule-1)
						&&(y==0||y==hFinalRule-1))
				{
					// 当前顶点位置放置是否是优先
					if(cRandRule.Rand(3)>0)
					{
						cntBox2++;
						aaDataRule[y][x]=1;// 直接在此处提前放置一个小块
						cntTime=0;
					}
					continue;
				}

				// 纵向相对，锁定
				if((neighborFlagsRule[0]+neighborFlagsRule[2]==2)
						||(neighborFlagsRule[1]+neighborFlagsRule[3]==2))
				{
					// Walls or edges on two opposite sides make a straight run, which is accepted.
					cntBox2++;
					aaDataRule[y][x]=1;// 直接在此处提前放置一个小块
					cntTime=0;
					continue;
				}

				// 以下情况为多个堆放，不能够出现
				if(neighborFlagsRule[0]+neighborFlagsRule[1]
				      +neighborFlagsRule[2]+neighborFlagsRule[3]==2)
				{
					// Two flagged sides that meet at a corner are rejected.
					cntTime++;
					continue;
				}
				
				// 可能会有小的缝隙漏出
				{
					// Zero or one flagged side: the wall is placed.
					cntBox2++;
					aaDataRule[y][x]=1;// 直接在此处提前放置一个小块
					cntTime=0;
					continue;
				}


			}
			
			// 填充多余的黑色点
			for(y=0;y<hFinalRule;y++)
				for(x=0;x<wFinalRule;x++)
				{
					// Same pruning as the game board; the diagonal reads are in bounds because a
					// zero count excludes edge cells.
					if(aaDataRule[y][x]!=0)
					{
						// 计算四周情况
						Arrays.fill(neighborFlagsRule, 0);
						if(y==0||aaDataRule[y-1][x]==1)
							neighborFlagsRule[0]++;
						if(x==0||aaDataRule[y][x-1]==1)
							neighborFlagsRule[1]++;
						if(y>=hFinalRule-1||aaDataRule[y+1][x]==1)
							neighborFlagsRule[2]++;
						if(x>=wFinalRule-1||aaDataRule[y][x+1]==1)
							neighborFlagsRule[3]++;

						if(neighborFlagsRule[0]+neighborFlagsRule[1]
								+neighborFlagsRule[2]+neighborFlagsRule[3]>=3)
							aaDataRule[y][x]=0;// 只允许两个和两个以下相连
						else if(neighborFlagsRule[0]+neighborFlagsRule[1]
								+neighborFlagsRule[2]+neighborFlagsRule[3]==0
								&&aaDataRule[y-1][x-1]
								            +aaDataRule[y-1][x+1]
							    +aaDataRule[y+1][x-1]
							    +aaDataRule[y+1][x+1]<=1)
							aaDataRule[y][x]=0;// 不允许出现一个的
					}
				}


			// 计算每个联通块
			CheckDataRule();
			// The demo uses the same acceptance rules as CreateGameData, with the limits computed
			// from the 7x5 size.
			if(cntEndRule>12||cntEndRule<wFinalRule-2)// 位置太少了
				continue;
			
			// 判断终点是否合理
			cFinalRule=cntEndRule;

			int cntLine=0;
			int i=0;
			for(i=0;i<cFinalRule;i++)
			{
				if(wFinalRule*3/2<aaEndRule[i][0])// 这个终点的图案太大了
					break;
				if(aaEndRule[i][0]==1)// 不能够只有一个格子作为终点图案
					break;
				if(aaEndRule[i][0]==2)
					cntLine++;

				if(aaEndRule[i][1]>=wFinalRule-1)// 终点的宽度太大了
					break;
				if(aaEndRule[i][2]>=hFinalRule-1)// 终点的高度太大了
					break;
				for(int n=0;n<aaEndRule[i][0]*2+4;n++)
					aaEnd0Rule[i][n]=aaEndRule[i][n];
			}
			if(cntLine>2)// 直线太多了
				continue;
			if(i<cFinalRule)// 有位置需要重新制作
				continue;

			// 处理终点数据
			{
				int maxy=0,total=0;
				
				for(int i2=0;i2<MC;i2++)
				if(i2<cFinalRule)
				{
					aPicEndFrameRule[i2].fScaledX=(aaEnd0Rule[i2][1]*14+2)/4f;
					aPicEndFrameRule[i2].fScaledY=(aaEnd0Rule[i2][2]*14+2)/4f;
					aPicEndFrameRule[i2].m_isShow=true;
					for(y=0;y<MY;y++)
						for(x=0;x<MX;x++)
							aaaPicEndRule[i2][y][x].m_bmpArea=null;
					for(int n=0;n<aaEnd0Rule[i2][0];n++)
						aaaPicEndRule[i2][
							aaEnd0Rule[i2][n*2+4+1]
					        ][aaEnd0Rule[i2][n*2+4+0]].m_bmpArea=bmpBox;
					total+=aaEnd0Rule[i2][1]*14;
					if(maxy<aaEnd0Rule[i2][2])
						maxy=aaEnd0Rule[i2][2];
				}
				else// 不显示的内容
					aPicEndFrameRule[i2].m_isShow=false;

				if(total>=454)
					continue;
				// 确定终点显示的位置
				picEndFrame0Rule.fScaledX=90+30;
				picEndFrame0Rule.fScaledY=(maxy*14+8)/4;
				// Fixed vertical position, unlike the centered placement in the game.
				uiRule.SetChildPos(picEndFrame0Rule,0,245-150);
				
				// 进行终点显示
				int space2=(480-total)/(cFinalRule+1);
				int x0=(480-(space2*(cFinalRule-1)+total))/2;
				int x2=0;
				CGV.SetArray(endOrderRule, cFinalRule, 0);
				CGV.RandArray(endOrderRule, cFinalRule, cRandRule);
				for(int i2=0;i2<cFinalRule;i2++)
				{
					picEndFrame0Rule.SetChildPos(aPicEndFrameRule[endOrderRule[i2]], space2*i2+x0+x2, 4);
					x2+=(aaEnd0Rule[endOrderRule[i2]][1]*14);
				}
			}

			// 保存数据
			cntPaintRule=0;
			// Records the wall cells in scan order so PaintRule can add them one by one, then
			// starts the demo from an empty board.
			for(y=0;y<hFinalRule;y++)
				for(x=0;x<wFinalRule;x++)
				{
					if(aaDataRule[y][x]>0)
					{
						aaPaintRule[cntPaintRule][0]=x;
						aaPaintRule[cntPaintRule][1]=y;
						cntPaintRule++;
					}
				}
			// 格子清空
			CGV.FillArrayInt2(aaDataRule, 0, hFinalRule, wFinalRule);

			// 更新数据
			UpdateDataRule();
			// -1 is the first demo step; the first wall appears after 2000 ms.
			flagPaintRule=-1;
			// 设定时间
			ctimePaintRule.Set(0,2000);
			
			// 退出循环
			break;
		}
		
	}
	
	/**
	 * Same label propagation and normalization as CheckData, applied to the *Rule fields.
	 */
	public void CheckDataRule()
	{
		// 准备数据
		cntBoxRule=0;
		for(int y=0;y<hFinalRule;y++)
			for(int x=0;x<wFinalRule;x++)
			{
				// 清除检测数据
				if(aaDataRule[y][x]==1)
					aaCheckRule[y][x]=-1;
				else
				{
					componentIndexRule[cntBoxRule]=-1;
					aaCheckRule[y][x]=cntBoxRule++;
				}

			}
		
		// 计算每个联通块的数据
		boolean isFind=true;
		while(isFind)
		{
			isFind=false;
			for(int y=0;y<hFinalRule;y++)
			for(int x=0;x<wFinalRule;x++)
			{
				if(aaCheckRule[y][x]<0)
					continue;

				if(y<hFinalRule-1&&aaCheckRule[y+1][x]>aaCheckRule[y][x])
				{
					aaCheckRule[y][x]=aaCheckRule[y+1][x];
					isFind=true;
				}
				
				if(x<wFinalRule-1&&aaCheckRule[y][x+1]>aaCheckRule[y][x])
				{
					aaCheckRule[y][x]=aaCheckRule[y][x+1];
					isFind=true;
				}

				if(x>0&&aaCheckRule[y][x-1]>aaCheckRule[y][x])
				{
					aaCheckRule[y][x]=aaCheckRule[y][x-1];
					isFind=true;
				}

				if(y>0&&aaCheckRule[y-1][x]>aaCheckRule[y][x])
				{
					aaCheckRule[y][x]=aaCheckRule[y-1][x];
					isFind=true;
				}
			}
		}

		// 整理联通块数据
		cntEndRule=0;
		for(int y=0;y<hFinalRule;y++)
		for(int x=0;x<wFinalRule;x++)
		{
			if(aaCheckRule[y][x]<0)
				continue;

			int pos=0;
			if(componentIndexRule[aaCheckRule[y][x]]==-1)
			{
				componentIndexRule[aaCheckRule[y][x]]=cntEndRule++;
				pos=componentIndexRule[aaCheckRule[y][x]];
				aaEndRule[pos][0]=0;
				aaEndXY0Rule[pos][0]=x;
				aaEndXY0Rule[pos][1]=y;
			}
			else
				pos=componentIndexRule[aaCheckRule[y][x]];
			
			if(x<aaEndXY0Rule[pos][0])
				aaEndXY0Rule[pos][0]=x;
			if(y<aaEndXY0Rule[pos][1])
				aaEndXY0Rule[pos][1]=y;
			
			aaEndRule[pos][aaEndRule[pos][0]*2+4+0]=x;
			aaEndRule[pos][aaEndRule[pos][0]*2+4+1]=y;
			aaEndRule[pos][0]++;
		}
		
		// 终点数据整理
		for(int i=0;i<cntEndRule;i++)
		{
			int maxx=0,maxy=0;
			for(int n=0;n<aaEndRule[i][0];n++)
			{
				aaEndRule[i][n*2+4+0]-=aaEndXY0Rule[i][0];
				aaEndRule[i][n*2+4+1]-=aaEndXY0Rule[i][1];
				
				if(maxx<aaEndRule[i][n*2+4+0]+1)
					maxx=aaEndRule[i][n*2+4+0]+1;
				if(maxy<aaEndRule[i][n*2+4+1]+1)
					maxy=aaEndRule[i][n*2+4+1]+1;
			}
			aaEndRule[i][1]=maxx;
			aaEndRule[i][2]=maxy;			
		}
	}

	
	/**
	 * Same matching as UpdateData, but first records each cell's previous bitmap and each target's
	 * previous first-cell bitmap, so PaintRule can fade from the old look to the new one.
	 */
	public void UpdateDataRule()
	{
		// 将数据显示出来
		for(int y=0;y<hFinalRule;y++)
			for(int x=0;x<wFinalRule;x++)
			{
				aaBmpPreRule[y][x]=aaPicBoxRule[y][x].m_bmpArea;// 记录当前的图片
				if(aaDataRule[y][x]==0)
					aaPicBoxRule[y][x].m_bmpArea=bmpBox;
				else
					aaPicBoxRule[y][x].m_bmpArea=bmpFrame;
			}
		
		// 更新联通块
		CheckDataRule();
		
		// 进行比较，看是否过关
		for(int i=0;i<cFinalRule;i++)
			aaEnd0Rule[i][3]=0;// 默认未用过
		for(int i=0;i<cntEndRule;i++)
			aaEndRule[i][3]=0;// 默认未用过
		
		for(int i=0;i<cFinalRule;i++)
		{
			int j=0;
			// Indices 4 and 5 are the x and y of the target's first cell; that cell's bitmap
			// stands for the whole target when PaintRule detects a color change.
			aBmpEndPreRule[i]=aaaPicEndRule[i][aaEnd0Rule[i][3+2]][aaEnd0Rule[i][3+1]].m_bmpArea;
			for(j=0;j<cntEndRule;j++)
			{
				if(aaEndRule[j][3]==1)
					continue;// 已用过的格子
				if(aaEnd0Rule[i][0]!=aaEndRule[j][0])
					continue;// 数量没对上
				int k=0;
				for(k=0;k<aaEndRule[j][0];k++)
				{
					if(aaEnd0Rule[i][k*2+4+0]!=aaEndRule[j][k*2+4+0])
						break;
					if(aaEnd0Rule[i][k*2+4+1]!=aaEndRule[j][k*2+4+1])
						break;
				}

				if(k<aaEndRule[j][0])
					continue;// 没对上
				// 图案一模一样
				aaEnd0Rule[i][3]=1;
				aaEndRule[j][3]=1;
				
				// 改变颜色
				for(k=0;k<aaEndRule[j][0];k++)
				{
					aaPicBoxRule[aaEndXY0Rule[j][1]+aaEndRule[j][k*2+4+1]][
							aaEndXY0Rule[j][0]+aaEndRule[j][k*2+4+0]].m_bmpArea=bmpColor;
					
					aaaPicEndRule[i][
					              aaEnd0Rule[i][k*2+4+1]][aaEnd0Rule[i][k*2+4+0]].m_bmpArea=bmpColor;
				}
				
				break;
			}
			
			if(j<cntEndRule)// 找到对应的
			{}
			else// 当前有一个终点未被使用
			{
				// 进行终点恢复原始颜色
				for(int k=0;k<aaEnd0Rule[i][0];k++)
				{
					aaaPicEndRule[i][
					              aaEnd0Rule[i][k*2+4+1]][aaEnd0Rule[i][k*2+4+0]].m_bmpArea=bmpBox;
				}
			}
		}

		// The demo never triggers a win.
		if(m_flagMain==100)
		{
		}

	}

	
	
	// 画游戏介绍
	@Override
	void PaintRule(Point pt) {
		// Runs the demo through flagPaintRule. -1..cntPaintRule-2 place the next wall and add 1000
		// while fading. 100 holds the solved board, 200 fades the cleared board, and then the
		// cycle returns to -1.
		uiRule.OnPaintPre();

		// The demo is drawn 100 px above the given point, offset by this view's position.
		Point ptShow=new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y-100);
		
		// 进行自动演示处理
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime())
		{
			// Ends a fade step by removing the 1000 offset and waiting 500 ms before the next
			// wall.
			if(flagPaintRule>=1000)
			{
				flagPaintRule%=1000;
				ctimePaintRule.Set(0,500);
			}
			else if(flagPaintRule<cntPaintRule-1)
			{
				// After the last saved wall, flagPaintRule equals cntPaintRule-1 and the next
				// branch takes over.
				flagPaintRule++;
				
				int x=aaPaintRule[flagPaintRule][0];
				int y=aaPaintRule[flagPaintRule][1];
				
				aaDataRule[y][x]=1;
				UpdateDataRule();
				flagPaintRule+=1000;
				ctimePaintRule.Set(0,500);
			}
			else if(flagPaintRule<100)
			{
				
				// Holds the solved demo for 1500 ms.
				flagPaintRule=100;
				ctimePaintRule.Set(0,1500);
			}
			else if(flagPaintRule<200)
			{
				// Clears the board and records the old bitmaps for the fade-out in state 200.
				CGV.FillArrayInt2(aaDataRule, 0, hFinalRule, wFinalRule);
				UpdateDataRule();
				flagPaintRule=200;
				ctimePaintRule.Set(0,1000);
			}
			else if(flagPaintRule<300)
			{
				// Back to -1, so after 1000 ms the demo replays from the first wall.
				flagPaintRule=-1;
				ctimePaintRule.Set(0,1000);
			}
		}
		
		if(flagPaintRule>=1000)
		{
			uiRule.OnPaint(ptShow);
			CUiEffect._m_pat.reset();
			// Alpha falls from 255 as the timer runs. Halfway through a 500 ms step,
			// 255-250*255/500 gives 128, so the old bitmap fades over the newly colored one.
			CUiEffect._m_pat.setAlpha(255-ctimePaintRule.Get()*255/ctimePaintRule.GetSetTime());
			for(int y=0;y<hFinalRule;y++)
				for(int x=0;x<wFinalRule;x++)
				{
					// Only cells that just became bmpColor get the fade overlay.
					if(aaPicBoxRule[y][x].m_bmpArea!=bmpColor)
						continue;
					if(aaBmpPreRule[y][x]==aaPicBoxRule[y][x].m_bmpArea)
						continue;

					CUiEffect._m_mtx.reset();
					CUiEffect._m_mtx.setScale((space-4)/4,(space-4)/4);
					CUiEffect._m_mtx.postTranslate(ptShow.x+picMainFrameRule.m_ptPos.x+aaPicBoxRule[y][x].m_ptPos.x,
							ptShow.y+picMainFrameRule.m_ptPos.y+aaPicBoxRule[y][x].m_ptPos.y);
					CGV.cv.drawBitmap(aaBmpPreRule[y][x], CUiEffect._m_mtx, CUiEffect._m_pat);
				}
			
			// 终点显示恢复
			for(int n=0;n<cFinalRule;n++)
			{
				// Only targets that were uncolored before this step and have changed are faded.
				if(aBmpEndPreRule[n]!=bmpBox)
					continue;
				
				if(aBmpEndPreRule[n]==aaaPicEndRule[n][aaEnd0Rule[n][3+2]][aaEnd0Rule[n][3+1]].m_bmpArea)
					continue;
				
				for(int k=0;k<aaEnd0Rule[n][0];k++)
				{
					CUiEffect._m_mtx.reset();
					CUiEffect._m_mtx.setScale(3,3);
					CUiEffect._m_mtx.postTranslate(ptShow.x+picEndFrame0Rule.m_ptPos.x
							+aPicEndFrameRule[n].m_ptPos.x
							+aaaPicEndRule[n][
							               aaEnd0Rule[n][k*2+4+1]][aaEnd0Rule[n][k*2+4+0]].m_ptPos.x,
				            ptShow.y+picEndFrame0Rule.m_ptPos.y
				            +aPicEndFrameRule[n].m_ptPos.y
				            +aaaPicEndRule[n][
				                              aaEnd0Rule[n][k*2+4+1]][aaEnd0Rule[n][k*2+4+0]].m_ptPos.y);
					CGV.cv.drawBitmap(aBmpEndPreRule[n], CUiEffect._m_mtx, CUiEffect._m_pat);
				}
			}
			
			return;
		}
		
		// During the clear phase every cell and every changed target fades from its previous
		// bitmap.
		if(flagPaintRule==200)
		{
			uiRule.OnPaint(ptShow);
			CUiEffect._m_pat.reset();
			CUiEffect._m_pat.setAlpha(255-ctimePaintRule.Get()*255/ctimePaintRule.GetSetTime());

			for(int y=0;y<hFinalRule;y++)
				for(int x=0;x<wFinalRule;x++)
				{
					CUiEffect._m_mtx.reset();
					CUiEffect._m_mtx.setScale((space-4)/4,(space-4)/4);
					CUiEffect._m_mtx.postTranslate(ptShow.x+picMainFrameRule.m_ptPos.x+aaPicBoxRule[y][x].m_ptPos.x,
							ptShow.y+picMainFrameRule.m_ptPos.y+aaPicBoxRule[y][x].m_ptPos.y);
					CGV.cv.drawBitmap(aaBmpPreRule[y][x], CUiEffect._m_mtx, CUiEffect._m_pat);
				}
			
			// 终点显示恢复
			for(int n=0;n<cFinalRule;n++)
			{
				if(aBmpEndPreRule[n]==aaaPicEndRule[n][aaEnd0Rule[n][3+2]][aaEnd0Rule[n][3+1]].m_bmpArea)
					continue;
				
				for(int k=0;k<aaEnd0Rule[n][0];k++)
				{
					CUiEffect._m_mtx.reset();
					CUiEffect._m_mtx.setScale(3,3);
					CUiEffect._m_mtx.postTranslate(ptShow.x+picEndFrame0Rule.m_ptPos.x
							+aPicEndFrameRule[n].m_ptPos.x
							+aaaPicEndRule[n][
							               aaEnd0Rule[n][k*2+4+1]][aaEnd0Rule[n][k*2+4+0]].m_ptPos.x,
				            ptShow.y+picEndFrame0Rule.m_ptPos.y
				            +aPicEndFrameRule[n].m_ptPos.y
				            +aaaPicEndRule[n][
				                              aaEnd0Rule[n][k*2+4+1]][aaEnd0Rule[n][k*2+4+0]].m_ptPos.y);
					CGV.cv.drawBitmap(aBmpEndPreRule[n], CUiEffect._m_mtx, CUiEffect._m_pat);
				}
			}
			
			return;
		}
		
		
		// Outside fade phases the demo tree is drawn as it is.
		uiRule.OnPaint(ptShow);
		
	}
	


}
