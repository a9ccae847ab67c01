/*
 * Builds and plays a push puzzle of sliding boxes on a grid of at most MX by MY cells. GetData
 * calls _GetData until it succeeds. _GetData fills a target block in columns 1 to 4 with boxes,
 * then scrambles it with C random reverse steps from _Move, each pulling a run of boxes one cell
 * toward a board edge. Each step is recorded in aaMove, with a snapshot in aaaBoxSave. The result
 * is checked by replaying the opposite pushes through Move in reverse order and, while isTooSlow
 * is 0, by rejecting layouts that a different order also solves. All methods share aaData, aaBox
 * and arc as working state, so their calls are not independent.
 */
package com.dalrenex;

import ZenleBex.UiBase.RandHW;

public class CGameData037 extends RandHW //级别计算类
	{
	int C;//步数
	int H;//高  
	int W;//宽  
	int _numPush;//推入行列上第一个方块的位置

	/**
	 * Capacity limits for width, height, step count and box count; they are declared before the
	 * arrays because the array initializers below read them in order.
	 */
	int MX=6    ;
	int MY=8   ;
	int MC = 10   ;
	int MBox = 20  ;

	/**
	 * Has a one-cell frame so each edge entry point gets its own flag: an upward pull at column x
	 * uses [0][x+1], a leftward pull at row y uses [y+1][0], a downward one [H+1][x+1], a
	 * rightward one [y+1][W+1].
	 */
	boolean[][] aaIsUsed=new boolean[MY+2][MX+2];	//已用过的推入位置
	/**
	 * Example: a 1x2 box numbered 3 stores 3002 in its top cell and 3102 below it; %10 gives the
	 * type, /10%10 the column offset, /100%10 the row offset, /1000 the box number.
	 */
	int[][] aaData=new int[MY][MX];	//格子 类型+X偏移*10+Y偏移*100+盒子号*1000 ，-1为空
	int[][] aaData0=new int[MY][MX];	//格子 
	int[][] aaEnd=new int[MY][MX];	//最终格子 
	
	/**
	 * After a push by Move, 1 and 2 hold the top-left before the push and 3 and 4 the one after;
	 * columns 6 to C+5 flag whether the box moved at each generation step.
	 */
	int[][] aaBox=new int[MBox][MC+1+6];	//定位 0类型，1X，2Y，3起始点X，4起始点Y，5是否被移动 6起每一次移动 C+6移动次数
	int[][] aaMove=new int[MC][3];	//移动 0X，1Y，2方向 0-3 
	/**
	 * Entry k is aaBox after k accepted steps: entry 0 is the full target, entry C the scrambled
	 * start.
	 */
	int[][][] aaaBoxSave=new int[MC+1][MBox][MC+1+6];	//每一步后的定位
	int 	cntBox;//盒子数量
	int 	isTooSlow;//Tooslow
	int[][] 	aaType={{1,1},{2,1},{1,2},{2,2} ,{3,1},{1,3}};	//盒子 宽,高
	
	/**
	 * Serves both as a replay order in _GetData and as per-step flags inside _Move.
	 */
	int[] 	arc;//顺序
	int[] 	ar; //随机顺序 棋盘格子索引
	int[] 	a2  ;//随机顺序 候选盒子类型
	/**
	 * In _Move: -1 unvisited, 1 queued, 10 moved, 100 blocked; in Move, a copy of the grid from
	 * before the push.
	 */
	int[][] aaData2=new int[MY][MX];	//移动标记
	int[][] aaData3=new int[MY][MX];	//移动前的格子
	int[][] aaBox2=new int[MBox][5];	//定位备份
	int[][] aaIsMove=new int[MY][MX];	//移动方向 -1不移动
	//////////////////////////////////////
	public CGameData037()//构造函数
		{
		arc=new int[MBox];//初始化
		ar=new int[MY*MX]; //初始化
		a2  =new int[2]; //初始化
		}
//////////////////////////////////////
	public void GetData(int w,int h,int moves)//产生数据(棋盘宽,高,步数)
		{
		int cntTry=0;

		W=CGV.SetRange(w,3,MX) ;//棋盘宽
		H=CGV.SetRange(h,3,MY) ;//棋盘高
	
		C=CGV.SetRange(moves,3,MC) ;//步数

		for(;;)
			{ 
			cntTry++ ;//嘗試次數
			// From the tenth try on isTooSlow is nonzero (9/10=0, 10/10=1), which makes _GetData
			// skip its reorder check.
			isTooSlow=cntTry/10;//Tooslow
			
			// _GetData expects these grids empty, so each try starts from cleared state.
			CGV.FillArrayInt2(aaData   ,-1 , MY,MX) ;//格子清空
			CGV.FillArrayInt2(aaEnd , -1, MY,MX) ;//最终格子清空	
			CGV.FillArrayInt2(aaMove		  	  ,0 , MC, 3) ;//移动 0X，1Y，2方向 0-3 
			
			if ( _GetData() ) break ;

			}
		}
//////////////////////////////////////
	public boolean isOk(int x,int y,int n,int x0,int y0,int xm,int ym)
		{
		// x0,y0 are the lowest allowed top-left cell and xm,ym exclusive right and bottom limits;
		// every cell of the type-n footprint must also be empty.
		if(x<x0 || y<y0) return false;//超出起始点

		int xe=aaType[n][0];//盒子
		int ye=aaType[n][1];//盒子

		for(int y0a=0; y0a<ye; y0a++)	//检查 是否超过界 是否放的下
			{
			for(int x0a=0; x0a<xe; x0a++)	//检查 是否超过界 是否放的下
				{
				if( y+y0a>= ym || x+x0a>= xm || aaData[y+y0a][x+x0a]>=0)//超界或已有格子 放不下
					return false;
				}
			}
		return true;
		}	  
///////////////////////////////////////////////////////////
	public void SetData(int x,int y,int n,int m)//生成
		{
		SetData( x, y, n, m,  aaData);
		}
	/**
	 * Writes box m into aa with no bounds check, yet always records its position in aaBox, even
	 * when aa is not aaData.
	 */
	public void SetData(int x,int y,int n,int m,int[][]aa)//生成
		{
		int xe=aaType[n][0];//盒子
		int ye=aaType[n][1];//盒子
		
		for(int y0a=0; y0a<ye; y0a++)//赋值 数据
			for(int x0a=0; x0a<xe; x0a++)//赋值 数据
				aa[y+y0a][x+x0a]= x0a*10+n+ y0a*100 +m*1000 ;//赋值 数据
		
		aaBox[m][0]=n;//赋值 数据
		aaBox[m][1]=x;//赋值 数据
		aaBox[m][2]=y;//赋值 数据
		// Move reads 3 and 4 as the box's current cell, so they follow every placement.
		aaBox[m][3]=x;//赋值 数据起始点
		aaBox[m][4]=y;//赋值 数据起始点
		}
///////////////////////////////////////////////////////////
	public boolean _GetData()//产生数据
		{
		int x,y;
		int i;
		int k;
		int xs= 1;//1最左列
		int xe= 4;//列数
		int ye;//行数
		int y0;//Y起始点
		int try1=0;//尝试次数
		for(y=0;y<H+2;y++)	//清空
			for(x=0;x<W+2;x++)	//清空
				aaIsUsed[y][x]=false;
		// For H=MY=8, if Rand returns 1 then ye=5 and y0=(8-5)/2=1; smaller boards use rows 1 to
		// H-2.
		if(H<MY)
			{
			y0=1;ye=H-2;
			}
		else
			{
			ye=H-4+Rand(H-4 -2+1);		//随机 高
			y0=   (H-ye)/2 ;		//Y起始点
			}

		//以下分区 产生方块 占满
		CGV.SetArray(ar, ye*xe, 0);	//随机顺序 棋盘格子索引
		CGV.RandArray(ar, ye*xe, this);	//随机顺序 棋盘格子索引
		CGV.SetArray(a2, 2, 1);	//候选盒子类型
		cntBox=0 ;//盒子数
		for(k=0;k<ye*xe;k++)	//随机位置 填满
			{
			// Example with xe=4: index 6 gives x=6%4+1=3 and y=6/4+y0=y0+1.
			x=ar[k]%  xe+xs;
			y=ar[k]/ (xe)+y0;
			if(aaData[y][x]<0)//空位置
				{
				CGV.RandArray(a2, 2, this);	//随机顺序 候选盒子类型
				for(i=0;i<2;i++)//循环
					{
					int type=a2[i];
					// The exclusive right limit 5 keeps every box inside columns 1 to 4.
					if( isOk(x,y,type,1,y0, 5  ,y0+ye ))//能放下
						{
						SetData(x,y,type, cntBox++,aaData  ); //能放下
						break;
						}
					}
				}
			
			}

		// Marks the region as target in aaEnd and plugs any leftover hole with a 1x1 box, so the
		// target starts full.
		for(y=0;y<ye;y++)	//y copy 
			for(x=0;x<xe;x++)	//x copy 
				{
				aaEnd[y+y0][x+1]=1;//最终格子
				if( aaData[y+y0][x+1]<0  )		{SetData( x+1, y+y0 , 0, cntBox++ ,aaData );	} 	//赋值 方块
				}

		for(int n=0;n<cntBox;n++)	//
			for( i=0;i<C+1 ;i++) 	aaBox[n][i+6]=0;//每一次移动
		CGV.CopyIntArray2(aaaBoxSave[0], aaBox, cntBox, C+6+1);	//
		CGV.CopyIntArray2(aaData0, aaData, H, W);//
		
		/////////////////////////////	<= maxmove
		int move=0;//当前数 次数 			
		// Ends after C accepted steps or after 2*C failed attempts in a row, since try1 resets on
		// each success.
		while( try1<C*2)//还可以继续
			{
			// The entry cell lies on the edge boxes are pulled toward: f=0 row 0 pulling up, 1
			// column 0 pulling left, 2 row H-1, otherwise column W-1.
			int f=Rand(4);
			
			try1++;//尝试次数
			switch(f)
				{
				case 0:	//向上
					y= 0					  ;	//底行
					x= Rand(W  )		  ;
					break;
				case 1:	//向左
					x= 0				;	//最左列
					y=Rand(H)			;
					break;
				case 2:	//向下
					y=  H -1			  ;
					x= Rand(W  )		  ;
					break;
				default:
					x=  W -1			  ;
					y=Rand(H)			;
					}
			
			// Needs an empty entry cell, no third step in a row in one direction, and an entry
			// point not used before.
			if( aaData[y][x]<0 			//格子
				
				&& (move<2 || aaMove[move-2][2]!=f || aaMove[move-1][2]!=f ) 	//方向 不连续三次
				&& ( f!= 0 || !aaIsUsed[y][x+1]) 	//未用过：向上					
				&& ( f!= 1 || !aaIsUsed[y+1][x]) 	//未用过：最左列					
				&& ( f!= 2 || !aaIsUsed[H+1][x+1]) 	//未用过：向下			
				&& ( f!= 3 || !aaIsUsed[y+1][W+1]) 	//未用过：最右列					
				 )	
				{
				// Refuses a step on the same column or row as an earlier step in the opposite
				// direction; e.g. an earlier f=0 at x=2 blocks f=2 at x=2. i<move means one was
				// found.
				for(i=0;i<move;i++)		//不在同一行列上反方向移动
					if( (f+2)%4!= aaMove[i][2]    || ( f%2!=0 || aaMove[i][0]!= x) && (f%2!=1 || aaMove[i][1]!= y)  )  	continue;
					else break;
				if(i<move)		continue;
				
				int result=_Move(x,y,f,move);//0 不能移动 ,1 只移动一格
				// A 0 result returns before _Move changes aaData, so nothing needs undoing.
				if(result==0)		continue;
				
				// _Move has already moved the single cell, so grid and boxes roll back to the last
				// snapshot.
				if(result==1)
					{ 
					//只移动一格 还原
					CGV.CopyIntArray2(aaBox, aaaBoxSave[move], cntBox, C+6+1);//还原
					CGV.CopyIntArray2(aaData, aaData0, H, W);//
					continue;
					}

				// Refuses the step if a box moved now lands where it stood after an earlier step
				// k, once it had moved by then; k=100 ends both loops.
				for(k=0;k<  move;k++)//盒子不回到以前的位置
					for(int n=0; n<cntBox;n++ ) 
						if( aaaBoxSave[k][n][C+6]>0 && aaBox[n][move+6]!=0  )
							if(aaaBoxSave[k][n][1]== aaBox[n][1] && aaaBoxSave[k][n][2]== aaBox[n][2]   )
								{ //盒子回到以前的位置
								k=100;//退出
								break;
								}

				if(move>0 && k>=100)
					{
					CGV.CopyIntArray2(aaBox, aaaBoxSave[move], cntBox, C+6+1);//还原
					CGV.CopyIntArray2(aaData, aaData0, H, W);
					continue;
					}
					
				if(f==0)	aaIsUsed[y][x+1]=true;//已用：向上
				else if(f==1)	aaIsUsed[y+1][x]=true;//已用：最左列
				else if(f==2)	aaIsUsed[ H+1][x+1]=true; //已用：向下
				else if(f==3)	aaIsUsed[y+1][W+1]=true;	//已用：最右列

					
				aaMove[move][0]=x	   ;//X
				aaMove[move][1]=y	   ;//y
				aaMove[move][2]=f	   ;//方向 0-3 
				move++;
				// Snapshot move now holds the layout after this step and aaData0 follows it, so
				// later rollbacks return here.
				CGV.CopyIntArray2(aaaBoxSave[move], aaBox, cntBox, C+6+1);//保存
				CGV.CopyIntArray2(aaData0, aaData, H, W);//
				
				if(move>=C)	 break;

				try1=0;
				}
			}

		if(move >=C) 
			{ //完成 开始验证
			// Replays steps last to first as opposite pushes from the opposite edge; a pull up at
			// column x becomes Move(x,0,2), a push down from row 0.
			for(i=0;i<C;i++)//
				{
				x=aaMove[C-1-i][0]	   ;//X
				y=aaMove[C-1-i][1]	   ;//Y
				switch(aaMove[C-1-i][2])
					{
					case 0:	//向上
						Move( x ,  0, 2) ;//底
						break;
					case 1:	//向左
						Move(  0,y ,3) ;//最左列
						break;
					case 2:	//向下
						Move( x,   H-1,0) ;//顶
						break;
					default:
						Move(  W-1,y ,1) ;//最右列
						}					
				}
			// Setting y=100 ends both loops; any empty target cell rejects the layout.
			for(y=0;y<H;y++)		for(x=0;x<W;x++)		
				if( aaData[y][x]<0 && aaEnd[y][x]>=0 	) { y=100; break; }	//最终格子有空
			if(y>=	100  )
				{
				return false;
				}
				
			// The replay moved boxes, so positions and grid go back to the scrambled state in
			// aaaBoxSave[C] and aaData0.
			for(int n=0 ;n<cntBox ;n++)
					{
					aaBox[n][1]=aaaBoxSave[C][n][1];//X
					aaBox[n][2]=aaaBoxSave[C][n][2];//y
					aaBox[n][3]=aaaBoxSave[C][n][1];//X
					aaBox[n][4]=aaaBoxSave[C][n][2];//y
					} 
			CGV.CopyIntArray2(aaData, aaData0, H, W);//
			

			if(isTooSlow ==0)
				{ 
				//顺序
				CGV.SetArray(arc,C,0);
				// Tries up to 4*C orders, skipping the identity one. Example C=3, arc={1,0,2}:
				// pushes aaMove[1], then aaMove[2], then aaMove[0].
				for(k=0;k<C*4 ;)
					{
					k++;
					CGV.RandArray(arc,C, this);
					for(i=0;i<C-1 ;i++)	if( arc[i]==i)	  continue;//顺序
						else break;//顺序
					if(i>=C-1) continue;
					
					for(int j=0;j<C;j++)//
						{
						i=arc[j] ;
						x=aaMove[C-1-i][0]	   ;//X
						y=aaMove[C-1-i][1]	   ;//Y
						switch(aaMove[C-1-i][2])
							{
							case 0:	//向上
								Move( x ,  0, 2) ;//底
								break;
							case 1:	//向左
								Move(  0,y ,3) ;//最左列
								break;
							case 2:	//向下
								Move( x,   H-1,0) ;//顶
								break;
							default:
								Move(  W-1,y ,1) ;//最右列
								}
						// A target already full after C-1 or C pushes in another order means a
						// second solution, so the layout is rejected.
						if(j<C-2)	continue;
						for(y=0;y<H;y++)		for(x=0;x<W;x++)		
							if( aaData[y][x]<0 && aaEnd[y][x]>=0 	) { y=100; break; }	//最终格子有空
						if(y<	100  ) return false;//最终格子已满
						}//
					}
				}

			///////////////// 完成 重新赋值 方块
			for(int n=0 ;n<cntBox ;n++)
					{
					aaBox[n][1]=aaaBoxSave[C][n][1];//X
					aaBox[n][2]=aaaBoxSave[C][n][2];//y
					aaBox[n][3]=aaaBoxSave[C][n][1];//X
					aaBox[n][4]=aaaBoxSave[C][n][2];//y
					}
			CGV.CopyIntArray2(aaData, aaData0, H, W);//
			return true;				
			}

		return false;
		}	//
///////////////////////////////////////////////////////////
	int _xd,_xd2,_yd,_yd2;//设置方向
	
	/**
	 * Pulls boxes one cell toward the edge of entry (x0,y0) as step now; returns the number of
	 * cells moved.
	 */
	int _Move(int x0,int y0,int f,int now)//移动(推入位置,方向,当前步数) 返回移动格子数
		{
		int cntMove=0;		
		
		CGV.FillArrayInt2( aaData2 , -1, H, W)	;//初始化		
		
		// _xd,_yd is the motion; _xd2,_yd2 points away from the edge, toward cells that may
		// follow.
		switch(f)	//一次移动1格子
			{
			case 0:	//向上
				_xd=0;_yd=-1;_xd2=0;_yd2=1;
				break;
			case 1:	//向左
				_xd=-1;_yd=0;_xd2=1;_yd2=0;
				break;
			case 2:	//向下
				_xd=0;_yd=1;_xd2=0;_yd2=-1;
				break;
			default:
				_xd=1;_yd=0;_xd2=-1;_yd2=0;	
				}
		
		int x,y;
		if(f==0)//向上
			{
			// The pulled cell is the first occupied one from row 1, since row 0 is the empty entry
			// cell.
			for(y=1;y<H;y++)	if(aaData[y][x0]>=0)
				{
				if( _MoveSetData2(   x0, y  )==0) 	return 0;
				break;
				}
			}
		else if(f==1)//向左
			{
			for(x=1;x<W;x++)	if(aaData[y0][x]>=0)
				{
				if( _MoveSetData2(   x , y0 )==0) 	return 0;
				break;
				}
			}
		else if(f==2)//向下
			{
			for(y=H-2;y>=0;y--) if(aaData[y][x0]>=0)
				{
				if( _MoveSetData2(   x0, y  )==0) 	return 0;
				break;
				}
			}
		else		//向右
			{
			for(x=W-2;x>=0;x--) if(aaData[y0][x]>=0)
				{
				if( _MoveSetData2(   x, y0  )==0) 	return 0;
				break;
				}
			}		
		// Each queued cell becomes 10 and may queue the cells behind it; repeats until a pass
		// queues nothing.
		int n2=1;
		while(n2>0)//直到没有新标记的格子
			{
			n2=0;
			for(y=0;y<H;y++)
				for(x=0;x<W;x++)
					{
					if(aaData[y][x]>=0 && aaData2[y][x]==1 )  
						{
						aaData2[y][x]=10;
						cntMove++;
						
						int n =aaData[y][x] %10;	//盒子类型
						// Followers join less often as cntMove grows: with cntMove=10 the test
						// needs Rand(104) to return at least 8. Two-cell boxes test the cells
						// behind both halves, finding the partner from the offset digit.
						if(n ==0)
							{
							//1x1
							if(Rand(104)+2-cntMove>=0) n2+= _MoveSetData2(  _xd2+x, _yd2+y);
								
							}
						else if(n==1)
							{
							//横 2x1
						
							if(  aaData[y][x] /10%10==0)
								{
								if(Rand(104)+2-cntMove>=0) n2+= _MoveSetData2(  _xd2+x  , _yd2+y);
								if(Rand(104)+2-cntMove>=0) n2+= _MoveSetData2(  _xd2+x+1, _yd2+y);
								}
							else
								{
								if(Rand(104)+2-cntMove>=0) n2+= _MoveSetData2(  _xd2+x, _yd2+y);
								if(Rand(104)+2-cntMove>=0) n2+= _MoveSetData2(  _xd2+x-1, _yd2+y);
								}
							
							}
						else
							{
							//竖 1x2
							if(  aaData[y][x] /100%10==0)
								{
								if(Rand(104)+2-cntMove>=0) n2+= _MoveSetData2(  _xd2+x  , _yd2+y   );
								if(Rand(104)+2-cntMove>=0) n2+= _MoveSetData2(  _xd2+x  , _yd2+y+1 );
								}
							else
								{
								if(Rand(104)+2-cntMove>=0) n2+= _MoveSetData2(  _xd2+x, _yd2+y);
								if(Rand(104)+2-cntMove>=0) n2+= _MoveSetData2(  _xd2+x, _yd2+y-1);
								}							
							}	
						}
					}
			}

		if(cntMove>0)
			{
			int n;
			int i;
			// arc flags the earlier steps that moved each pulled box, or step now for boxes never
			// moved; if exactly one flag is set the step is refused.
			if( now>0)
				{
				for(i=0;i<cntBox;i++)
					aaBox[i][now+6]=0;//每一次移动
				
				CGV.FillArrayInt1(arc, 0, C);	//
				for(y=0;y<H;y++)
					for(x=0;x<W;x++)
						if( aaData2[y][x]==10 && 
								aaData[y][x] /10%10==0 && 
								aaData[y][x] /100%10==0) //盒子左上格
							{
							int m=aaData[y][x] /1000 ;
							n=0;
							for(i=0; i<now; i++)
								if(aaBox[m][i+6]>0)
									{
									arc[i]=1; 
									n++;
									}
							if(n==0)	arc[now]=1;									
							}
						
				for(n=0,i=0;i<C;i++)
					n+=arc[i];
				
					if(n==1 )//只涉及同一步的盒子
					return 0;
				
				}
				
			
			// All moved cells are emptied first and only top-left codes are kept in aaData3, so
			// clearing one box cannot erase another's new cells.
			for(y=0;y<H;y++)
				for(x=0;x<W;x++)
					if( aaData2[y][x]==10 )
						{
						if(aaData[y][x] /10%10==0 && aaData[y][x] /100%10==0) aaData3[y][x]= aaData[y][x];
						else aaData3[y][x]=-1;
						aaData[y][x]=-1;			
						}
			for(y=0;y<H;y++)	//copy			
				for(x=0;x<W;x++)	//copy			
					if( aaData2[y][x]==10 
							&& aaData3[y][x]>=0 
							&& aaData3[y][x] /10%10==0 
							&& aaData3[y][x] /100%10==0) //盒子左上格
						{
						n=aaData3[y][x] %10;
						i=aaData3[y][x] /1000;
						aaBox[i][now+6]=1;//每一次移动
						aaBox[i][C+6]++;//移动次数
						
						// Re-places box i one cell along the motion, counting the move and
						// flagging step now.
						SetData( x+_xd, y+_yd ,n, i  ); //			
						}
			}
		return cntMove;
		}
///////////////////////////////////////////////////////////	
	int _MoveSetData2(int x,int y){	//标记要移动的格子 返回1 已标记
		int result=0;
		int n;
		if(	(y<0 || y>=H ||x<0 || x>=W) || aaData2[y][x]>=0 ||	aaData[y][x]<0)	return 0 	;			
		
		n =aaData[y][x] %10;	//盒子类型

		if(n==1)
			{
			//横 2x1
			int x0=x;
			int y0=y;
			if(aaData[y][x]/10%10==0) x0++;//右移
			else x0--;//左移
			if(_xd==0 && _yd +y0>=0 &&   _yd +y0<H &&  _xd +x0>=0 &&   _xd +x0<W  && aaData[_yd +y0][ _xd +x0]>=0 &&  aaData2[_yd +y0][ _xd +x0]!=10 &&  aaData2[_yd +y0][ _xd +x0]!=1) 
				{
				aaData2[y][x]=100;
				aaData2[y0][x0]=100;
				return result;
				}
			aaData2[y0][x0]=1;
			}
		else if(n==2)
			{
			//竖 1x2
			int x0=x;
			int y0=y; 
			if(aaData[y][x]/100%10==0) y0++;//下移
			else y0--;//上移
			if(_yd==0 && _yd +y0>=0 &&   _yd +y0<H &&  _xd +x0>=0 &&   _xd +x0<W  && aaData[_yd +y0][ _xd +x0]>=0 &&  aaData2[_yd +y0][ _xd +x0]!=10 &&  aaData2[_yd +y0][ _xd +x0]!=1) 
				{
				aaData2[y][x]=100;
				aaData2[y0][x0]=100;
				return result;
				}
			aaData2[y0][x0]=1;
			}
		aaData2[y][x]=1;
		return result+1;
		}
///////////////////////////////////////////////////////////
	public int Move(int x,int y,int f) //推入(X,Y,方向) 返回移动的盒子数
		{
		int i,j;	
		int x1,y1; //定位
		boolean isFind=false;
		_numPush=-1;
		int cm;

		// aaBox2 and aaData2 keep the pre-push state for rollback and lookup; column 5 lets each
		// box move only once per push.
		for(i=0;i<cntBox ;i++) for(j=0;j<5;j++)  aaBox2[i][j]=aaBox[i][j];	//copy
		for(i=0;i<cntBox ;i++) { aaBox[i][1]=aaBox[i][3];aaBox[i][2]=aaBox[i][4]  ;	aaBox[i][5]=0; }		   //0没有移动							//放起始点
		for(j=0;j<H ;j++) for(i=0;i<W ;i++) { aaData2[j][i] = aaData[j][i];aaIsMove[j][i]=-1; }	   //没有移动
	
		// Stores in _numPush the first occupied cell's distance from the entering edge; a gap must
		// follow that run of boxes.
		if(f==2 && y==0 && x>=0 && x<W )
			{
			for(j=  0;j<H ;j++) //n
				{
				if(aaData[j][x]>=0)
					{
					if(!isFind) { _numPush=j; isFind=true;aaIsMove[j][x]=2; }	//可能被挤走		//可以移动 向下				
					}
				else if(isFind) break;
				}
			// j reaching H means no gap; _numPush becomes H if no box was found.
			if(j>= H  )
				{ //格子不足 不动
				if(_numPush==-1) _numPush=H;
				return 0;				
				}
				
			}
		else if(f==3 && x==0 && y>=0 && y<H )
			{
			for(j= 0;j<W ;j++) //n
				{
				if(aaData[y][j]>=0)
					{
					if(!isFind) { _numPush=j; isFind=true;aaIsMove[y][j]=3; }	//可能被挤走		//可以移动 向右				
					}
				else if(isFind) break;
				}
			if(j>= W  )
				{ //格子不足 不动
				if(_numPush==-1) _numPush=H;
				return 0;				
				}
				
			}
		else if(f==0 && y==H-1 && x>=0 && x<W )
			{
			for(j=  0;j<H ;j++) //n
				{
				if(aaData[H-j-1][x]>=0)
					{
					if(!isFind) { _numPush=j; isFind=true;aaIsMove[H-j-1][x]=0; }	//可能被挤走		//可以移动 向上				
					}
				else if(isFind) break;
				}
			if(j>= H  )
				{ //格子不足 不动
				if(_numPush==-1) _numPush=H;
				return 0;				
				}
				
			}
		else if(f==1 && x==W-1 && y>=0 && y<H )
			{
			for(j=   0;j<W ;j++) //n
				{
				if(aaData[y][W-j-1]>=0)
					{
					if(!isFind) { _numPush=j; isFind=true;aaIsMove[y][W-j-1]=1; }	//可能被挤走		//可以移动 向左				
					}
				else if(isFind) break;
				}
			if(j>= W  )
				{ //格子不足 不动
				if(_numPush==-1) _numPush=H;
				return 0;				
				}
				
			}
		
		/////////////////////////
		boolean isMove=true;
		cm=0;
		// Each pass moves every marked, unmoved box found in aaData2 and marks its new cells, so
		// whatever stood there is pushed in the next pass.
		while(isMove)
			{
			isMove=false;
			for(y=0;y<H;y++)	//y copy 
			for(x=0;x<W;x++)	//x copy 
				{
				if( aaIsMove[y][x]>=0 )
					{
					if(aaData2[y][x]>=0)
						{
						i=  aaData2[y][x]/1000;//第i号盒子
						if(  aaBox[i][5]==0) //这个盒子没有移动
							{
							//////
							int n=aaData2    [y][x]%1000;
							// Example: code 3102 gives n=102, so the top-left is one row up, and
							// type 2.
							y1=y-n/100;
							x1=x-n%100/10;
							n=n%10;
							int 
							xe=aaType[n][0] ;
							int 
							ye=aaType[n][1] ; //盒子
							int x0,y0 ;
							x0=x1;
							y0=y1;
							// Clears only cells tagged with box i, in a frame one cell wider than
							// its footprint.
							for(  j=-1; j<=ye; j++)	
								for(int x2=-1; x2<=xe; x2++)
								if( x1+x2>=0 &&  x1+x2<W &&  y1+j>=0 &&  y1+j<H  && aaData[y1+j][x1+x2]>=0  && aaData[y1+j][x1+x2]/1000 ==i ) //去掉自身
									aaData[y1+j][x1+x2]=-1;
							
							switch(  aaIsMove[y][x])
								{
								case 0:	//0向上 1向左 2向下 3向右
									y1-- ;//格子移动 1盒子外边
									break;
								case 1:	//向左
									x1--;
									break;
								case 2:	//向下
									y1++ ;//格子移动 1盒子外边
									break;
								case 3:	//向右
									x1++ ;//格子移动 1盒子外边
									break;
								}
							
							
							// A new cell off the board undoes the whole push from aaBox2 and
							// aaData2.
							for(  j=0;j<ye;j++)		//
								for(int x2=0;x2<xe;x2++)		//
									if(y1+j>=0 && y1+j<H &&  x1+x2>=0 && x1+x2<W   )
										aaIsMove[y1+j][x1+x2]=  aaIsMove    [y][x];
									else
										{
										for(i=0;i<cntBox ;i++) for(j=0;j<5;j++)  aaBox[i][j]=aaBox2[i][j];	//copy
										for(j=0;j<H ;j++) for(i=0;i<W ;i++) aaData[j][i] = aaData2[j][i];	   //还原
										return 0;//挤出格子外边
										}	
							
							SetData( x1,  y1,n, i );//生成
							
							// The top-left from before the push goes back into 1 and 2; 3 and 4
							// keep the new one.
							aaBox[i][ 1]=x0;//X
							aaBox[i][ 2]=y0;//y								
							
							isMove=true; //
							cm++;
							aaBox[i][  5]=1; //已移动
							
							 
							}
						
						}
					// Clearing the mark keeps this cell from being handled again in the next pass.
					aaIsMove[y][x]=-1;
					}
				}
			} 
		
		return cm; //移动盒子数
		}

};
