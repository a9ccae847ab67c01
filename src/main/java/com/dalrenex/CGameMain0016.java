/*
 * Runs a colour-sorting puzzle: 35 solid-colour tiles lie along a snaking path, and the player
 * drags movable tiles onto each other to swap them until the colours run in gradient order.
 * CreateGameData seeds the generator from mode and level, picks which tiles are locked, builds the
 * gradient and shuffles only the movable tiles. OnMessage turns press, move and release into a
 * previewed swap and checks for a win, while OnPaint draws the dragged tile under the pointer.
 * Timer and UpdateFlag advance the stage flag when its timer runs out. A smaller 20-tile board
 * with its own data is replayed by CreateRuleData and PaintRule as an animated demonstration.
 */
package com.dalrenex;

import ZenleBex.UiBase.CUiEffect;
import ZenleBex.UiBase.CUiPic;
import ZenleBex.UiBase.ImageHW;
import ZenleBex.UiBase.RandHW;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

public class CGameMain0016 extends CGameMainBase{
	
	/**
	 * Colour rank held at each board position; the board is solved when aData[i]==i for every i.
	 */
	int[] aData = new int[35];
	
	/**
	 * 1 marks a tile the player may drag or drop onto, 0 a locked tile that keeps its place.
	 */
	int[] aMove = new int[35];
	
	CUiPic[] aPicSquare = new CUiPic[35];
	CUiPic[] aPicLock = new CUiPic[35];
	/**
	 * Pointer position when the drag began; OnPaint draws the dragged tile only while x is not
	 * negative.
	 */
	Point m_ptDn = new Point();
	/**
	 * Shuffled starting order, kept so the restart button can bring it back.
	 */
	int[] aData0 = new int[35];
	
	/**
	 * One 4x4 solid bitmap per gradient rank, drawn scaled by 20 to an 80x80 tile.
	 */
	Bitmap[] aBmpSquare = new Bitmap[35];
	/**
	 * Frame images: 0 marks a locked tile, 1 a movable one, 2 and 3 are used by the press and drop
	 * effects.
	 */
	Bitmap[] aBmpSquareF = new Bitmap[4];
	
	RandHW m_cData = new RandHW(); //随机数发生器，与关卡数结合即是每一关特定数据
	
	CUiEffect effDn = new CUiEffect(); //按下是显示的效果
	CUiEffect effUp = new CUiEffect(); //移动位置时显示的效果
	
	int m_timePlayPre=-1;
	
	Matrix maxDn = new Matrix(); //按下时的矩阵
	
	boolean isShowHelp = false;
	
	int nDataDn = -1; //按下的数据
	int nDataUp = -1; //放置的数据
	
	//==========================示范用数据================================
	
	int[] aDataRule = new int[4*5];
	int[] aMoveRule = new int[4*5];
	
	CUiPic[] aPicSquareRule = new CUiPic[4*5];
	CUiPic[] aPicLockRule = new CUiPic[4*5];
	int[] aData0Rule = new int[4*5];
	
	Bitmap[] aBmpSquareRule = new Bitmap[4*5];
	
	RandHW m_cDataRule = new RandHW(); //随机数发生器
	
	CUiEffect effDnRule = new CUiEffect(); //按下是显示的效果
	CUiEffect effUpRule = new CUiEffect(); //移动位置时显示的效果
	
	/**
	 * Swap pairs (position, source) that the demo replays in order; cntPaintRule says how many are
	 * valid.
	 */
	int[][] aaPaintRuleData = new int[20][2];
	int cntPaintRule;
	
	public CGameMain0016(){
		super(R.drawable.back001, btnHelp, btnRe, 1);
		
		aBmpSquareF[0] = ImageHW.GetBmp(R.drawable.square_80x80_0);
		aBmpSquareF[1] = ImageHW.GetBmp(R.drawable.square_80x80_1);
		aBmpSquareF[2] = ImageHW.GetBmp(R.drawable.square_80x80_2);
		aBmpSquareF[3] = ImageHW.GetBmp(R.drawable.square_80x80_3);
		
		//生成ui
		for(int i=0;i<35;i++) {
			aPicSquare[i] = new CUiPic(R.drawable.num_back_3);
			// Tiles run down column i/7 on even columns and up on odd ones, so the path snakes.
			// Example: i=6 lands at (23,565) and i=7 at (103,575), just beside it.
			Add(aPicSquare[i], i/7*78+(11+i*2),
				(i/7)%2==0?i%7*80+85+i/7*10:(565-(i%7*80)+i/7*10) );
			
			aPicLock[i] = new CUiPic(-1);
			aPicSquare[i].Add(aPicLock[i],0,0);
			
			// Filled with a colour per level in CreateGameData.
			aBmpSquare[i] = ImageHW.CreateBmp(4, 4);
			
			aPicSquare[i].fScaledX = 20;
			aPicSquare[i].fScaledY = 20;
		}
		
		Add(effDn, 0,0);
		Add(effUp,0,0);
		
		//＝＝＝＝＝＝＝＝＝＝示范数据＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
		//生成ui
		for(int i=0;i<20;i++) {
			aPicSquareRule[i] = new CUiPic(R.drawable.num_back_3);
			// Same snake as the main board with 4 rows per column, e.g. i=3 at (32,305) and i=4 at
			// (112,315).
			uiRule.Add(aPicSquareRule[i], i/4*78+(26+i*2),
				(i/4)%2==0?i%4*80+65+i/4*10:(305-(i%4*80)+i/4*10) );
			
			aPicLockRule[i] = new CUiPic(-1);
			aPicSquareRule[i].Add(aPicLockRule[i],0,0);
			
			aBmpSquareRule[i] = ImageHW.CreateBmp(4, 4);
			
			aPicSquareRule[i].fScaledX = 20;
			aPicSquareRule[i].fScaledY = 20;
		}
		
		uiRule.Add(effDnRule, 0,0);
		uiRule.Add(effUpRule,0,0);
	}
	
	void CreateGameData(){
		super.CreateGameData();
		
		nDataDn = nDataUp = -1;
		
		effDn.m_isShow = false;
		effUp.m_isShow = false;
		
		int nLevel = CGV.levelSelect;
		// The seed depends only on mode and level, so each level always generates the same board.
		m_cData.SetRandSeed(CGV.modeSelect*10000000+nLevel);
		
		int nLock=27;
		switch(CGV.modeSelect){
		case 0:
			nLock=nLevel<5?0:(nLevel/30+1);
			break;
		case 1:
			nLock=(nLevel/30)<6?(nLevel/30+6):12;
			break;
		case 2:
			nLock=(nLevel/30)<6?(nLevel/30+13):19;
			break;
		case 3:
			nLock=(nLevel/30)<6?(nLevel/30+20):26;
			break;
		default:
			nLock=27;
			break;
		}
		// The mode value counts free tiles, and it is turned into a count of locked interior
		// tiles. Example: mode 0, level 60 gives 60/30+1=3, so 24 of the 33 interior tiles lock
		// and 9 stay movable.
		nLock=27<nLock?0:(27-nLock);
		
		int[] aLock = new int[33];
		//设置锁定点
		int n;
		for(int i=0;i<35;i++){
			aMove[i]=1;
		}
		aMove[0]=0; //开始
		aMove[34]=0; //结束
		aPicLock[0].m_bmpArea = aBmpSquareF[0];
		aPicLock[34].m_bmpArea = aBmpSquareF[0];
		for(int i=0;i<33;i++){
			aLock[i] = i+1;
			aPicLock[i+1].m_bmpArea = aBmpSquareF[1];
		}
		// Shuffles the interior indices; the first nLock of them become locked.
		for(int i=0;i<33;i++){
			n = m_cData.Rand(33);
			if(i!=n){
				int t=aLock[i];
				aLock[i]=aLock[n];
				aLock[n]=t;
			}
		}
		for(int i=0;i<nLock;i++){
			aPicLock[aLock[i]].m_bmpArea = aBmpSquareF[0];
			aMove[aLock[i]]=0;
		}
		
		//设置好关卡数据
		int[] channelOrder = new int[3];
		channelOrder[0]=0;
		channelOrder[1]=1;
		channelOrder[2]=2;
		// A random channel order decides which colour channel fades from 255 to 0, which rises
		// from 0 to 255 and which moves between two random values.
		for(int i=0;i<3;i++){
			n = m_cData.Rand(3);
			if(i!=n){
				int t=channelOrder[i];
				channelOrder[i]=channelOrder[n];
				channelOrder[n]=t;
			}
		}
		
		int[] iRgb0 = new int[3];
		iRgb0[channelOrder[0]]=255;
		iRgb0[channelOrder[1]]=0;
		iRgb0[channelOrder[2]]=m_cData.Rand(255);
		
		int[] iRgb1 = new int[3];
		iRgb1[channelOrder[0]]=0;
		iRgb1[channelOrder[1]]=255;
		iRgb1[channelOrder[2]]=m_cData.Rand(255);
		
		for(int i=0;i<35;i++){
			aData[i]=i;
			
			// Linear blend over 34 steps with truncating division. Example: at i=17 a channel
			// going 255 to 0 gives 255+(-4335/34)=255-127=128.
			int iR = iRgb0[0]+((iRgb1[0]-iRgb0[0])*i/(35-1));
			int iG = iRgb0[1]+((iRgb1[1]-iRgb0[1])*i/(35-1));
			int iB = iRgb0[2]+((iRgb1[2]-iRgb0[2])*i/(35-1));
			int iColor = (iR<<16)+(iG<<8)+(iB<<0);
			ImageHW.FillBmp(aBmpSquare[i], 0xff000000|iColor);
		}
		
		do{
			//交换位置
			for(int i=1;i<34;i++){		
				n = m_cData.Rand(33)+1; //范围［1， 34）
				if(i!=n && aMove[i]==1 && aMove[n]==1){
					int t=aData[i];
					aData[i]=aData[n];
					aData[n]=t;
				}
			}
			// 重新打乱，直到没有可移动的方块停留在原位
			for(n=1;n<34;n++){
				if(aData[n]==n && aMove[n]==1){
					break;
				}
			}
		}while(n<34);
		
		for(int i=0;i<35;i++){
			aData0[i] = aData[i];
			
			aPicSquare[i].m_bmpArea = aBmpSquare[aData[i]];			
		}
		
		m_ptDn.set(-1, -1);
		
		// The help button's limit equals the number of movable tiles.
		btnHelp.SetMaxHelp(33-nLock, 33-nLock);
	}
	
	
	public void UpdateFlag(){
		if(m_flagMain!=m_flagNext) {
			m_flagMain = m_flagNext;
			
			// Each new stage restarts m_ctimeFlag with its own length; the 10000 and 20000 stages
			// hand over to stage 9999 or 19999 on CGameMain.
			switch(m_flagMain) {
			case 1:
				m_timeFlag = 500;
				break;
			case 100: //控制
				m_timeFlag=100;
				break;
			case 200: //成功
				m_timeFlag=500;
				break;
			case 10000:
				m_timeFlag=100;
				CGameMain.m_flagNext= 9999;
				break;
			case 20000:
				m_timeFlag=100;
				CGameMain.m_flagNext = 19999;
				break;
			}
			m_ctimeFlag.Set(0, m_timeFlag);
		}
	}
	
	
	public void Timer(){
		if(m_flagMain!=m_flagNext){//如果有新标志 == 刷新之
			return;
		}
		int t = m_ctimeFlag.Get();
		// Only stage 1 (after 500 ms into play, 100) and stage 200 (to 300) move on by time alone.
		if(t==m_timeFlag) {
			switch(m_flagMain) {
			case 1:
				m_flagNext = 100; //开始
				break;
			case 200: //成功
				m_flagNext = 300;
				break;
			}
		}
	}
	
	public void OnPaint(Point pt){
		Timer();
		UpdateFlag();
		super.OnPaint(pt);
	
		if(nDataDn>=0 && m_ptDn.x>=0){
			// Tile position plus how far the pointer has moved since the press, so the copy keeps
			// the same grip offset under the finger.
			Point ptShow = new Point(pt.x+this.m_ptPos.x+CGV.msgPt.x-m_ptDn.x+aPicSquare[nDataDn].m_ptPos.x,
					pt.y+this.m_ptPos.y+CGV.msgPt.y-m_ptDn.y+aPicSquare[nDataDn].m_ptPos.y);
			
			maxDn.reset();
			maxDn.postScale(20, 20);
			maxDn.postTranslate(ptShow.x, ptShow.y);
			CGV.cv.drawBitmap(aBmpSquare[aData[nDataDn]], maxDn, null);
		}
	}
	
	
	public void OnMessage(Point pt, int message, int flags, int g) {
		if(m_flagMain<=0) {
			return;
		}
		
		super.OnMessage(pt, message, flags, g);
		
		int nRd;
		if(message==-1) {
			
			// Release of any press ends the help view and shows the current order again.
			if(isShowHelp){
				isShowHelp=false;
				for(int i=0;i<35;i++) {
					aPicSquare[i].m_bmpArea = aBmpSquare[aData[i]];
				}
			}
			
		}else if(CGV.IsMouseDown(btnHelp)) {
			
			// While help is held each tile shows its solved colour; aData is untouched.
			isShowHelp=true;
			for(int i=0;i<35;i++) {
				aPicSquare[i].m_bmpArea = aBmpSquare[i];
			}
			
		}
		if(CGV.IsMouseUp(btnRe)) {
			// Restores the shuffled start and returns to play stage 100.
			for(int i=0;i<35;i++) {
				aData[i] = aData0[i];
				aPicSquare[i].m_bmpArea = aBmpSquare[aData0[i]];
			}
			m_flagMain = m_flagNext = 100;
			CGameMain.SetFlag100();
		}
		
		if(m_uiFocus!=btnHelp && m_uiFocus!=btnRe && m_flagMain==100) //游戏进度100时 - 暂停时没有焦点ui
		{
			if(message==2) //按下
			{
				if(nDataDn<0){
					for(int i=0;i<35;i++){
						// A press only starts a drag on a movable tile, and only when no drag is
						// under way.
						if(aMove[i]==1 && m_uiFocus==aPicSquare[i]){
							m_ptDn.set(CGV.msgPt.x, CGV.msgPt.y);
							
							nDataDn=i;nDataUp=-1;
							
							// The picked tile's slot shows empty while its colour follows the
							// pointer.
							aPicSquare[nDataDn].m_bmpArea=null;
							
							//播放效果
							effDn.SetFlash(1, 0, 800000000, aBmpSquareF[2], 400000, aPicSquare[i].m_ptPos.x-5, aPicSquare[i].m_ptPos.y-5,
									aPicSquare[i].m_ptPos.x-5, aPicSquare[i].m_ptPos.y-5, 0xff, 0x80, 0x00, 0x00, 1, 1, 1, 1);	
							
							break;
						}
					}
				}
			}else if(message!=-1 && nDataDn>=0){ //按下 && 移动
				
				// Adding 40 moves the test point to the centre of the dragged 80x80 tile, so the
				// drop target is the tile under that centre, not the pointer.
				Point ptCalc = new Point(aPicSquare[nDataDn].m_ptPos.x+CGV.msgPt.x-m_ptDn.x+40,
						aPicSquare[nDataDn].m_ptPos.y+CGV.msgPt.y-m_ptDn.y+40);
				int nDataUp0=-1;
				for(int i=0;i<35;i++)
				{
					if(aMove[i]==1 && aPicSquare[i]._IsInArea(ptCalc))
					{
						nDataUp0 = i;
						break;
					}
				}
				if(nDataUp0==nDataDn)//在原处，则取消交换
				{
					nDataUp0 = -1;
				}
				
				// The pointer left every target: the source slot goes blank again and the earlier
				// target gets its own colour back.
				if(nDataUp0<0 && nDataUp>=0){//没取到，且上次取到过值
					aPicSquare[nDataDn].m_bmpArea = null;
					
					aPicSquare[nDataUp].m_bmpArea = aBmpSquare[aData[nDataUp]];	
				
					nDataUp = -1;
				}else if(nDataUp0>=0 && nDataUp0!=nDataUp){ //取到值 && 与上次取值不一样 - 刷新交换位置
					if(nDataUp>=0) //修复上次交换数值
					{
						aPicSquare[nDataUp].m_bmpArea = aBmpSquare[aData[nDataUp]];	
					}
					
					nDataUp = nDataUp0;
					aPicSquare[nDataUp].m_bmpArea = null;
					
					aPicSquare[nDataDn].m_bmpArea = aBmpSquare[aData[nDataUp]];	
					
					//播放效果
					int dat = nDataUp0;
					effUp.SetFlash(1,0,800000000,aBmpSquareF[3],400000,aPicSquare[dat].m_ptPos.x-5,
							aPicSquare[dat].m_ptPos.y-5,
							aPicSquare[dat].m_ptPos.x-5,
							aPicSquare[dat].m_ptPos.y-5,0xff, 0x80, 0x00, 0x00,1,1,1,1);
				}
				
				if(nDataUp<0){
					effUp.m_isShow = false;
				}
				
			}else if(message==-1){ //up
				
				if(nDataDn >=0) //鼠标按下过
				{
					// Commits the swap in aData, then scans for the first position that is out of
					// order; reaching 35 means solved and starts stage 10000.
					if(nDataUp>=0 && nDataUp!=nDataDn) //有交换数据
					{
						int t = aData[nDataUp];
						aData[nDataUp] = aData[nDataDn];
						aData[nDataDn] = t;
						
						aPicSquare[nDataUp].m_bmpArea = aBmpSquare[aData[nDataUp]];
						aPicSquare[nDataDn].m_bmpArea = aBmpSquare[aData[nDataDn]];
						
						nDataUp=nDataDn = -1;
						
						for(nRd=0;nRd<35;nRd++){
							if(aData[nRd]!=nRd){
								break;
							}
						}
						if(nRd>=35){
							m_flagNext = 10000;					
						}
					}else{//还原位置
						
						// No target: the dragged colour goes back to its own slot.
						aPicSquare[nDataDn].m_bmpArea = aBmpSquare[aData[nDataDn]];
						
						nDataDn = -1;
					}
					
					effDn.m_isShow = false;
					effUp.m_isShow = false;
				}
			}
		}
	}
	
	void CreateRuleData() {
		super.CreateRuleData();
		
		effDnRule.m_isShow = false;

		effUpRule.m_isShow = false;
		
		// A fixed seed with 8 locked tiles makes the demo board the same every time.
		int nLevel = 1245328;
		m_cDataRule.SetRandSeed(nLevel);
		int nLock = 8;
		
		int[] aLock = new int[20-2];
		//设置锁定点
		int n;
		for(int i=0;i<20;i++){
			aMoveRule[i]=1;
		}
		aMoveRule[0]=0; //开始
		aMoveRule[20-1]=0; //结束
		aPicLockRule[0].m_bmpArea = aBmpSquareF[0];
		aPicLockRule[20-1].m_bmpArea = aBmpSquareF[0];
		for(int i=0;i<aLock.length;i++){
			aLock[i] = i+1;
			aPicLockRule[i+1].m_bmpArea = aBmpSquareF[1];
		}
		for(int i=0;i<aLock.length;i++){
			n = m_cDataRule.Rand(aLock.length);
			if(i!=n){
				int t=aLock[i];
				aLock[i]=aLock[n];
				aLock[n]=t;
			}
		}
		for(int i=0;i<nLock;i++){
			aPicLockRule[aLock[i]].m_bmpArea = aBmpSquareF[0];
			aMoveRule[aLock[i]]=0;
		}
		
		//设置好关卡数据
		int[] channelOrder = new int[3];
		channelOrder[0]=0;
		channelOrder[1]=1;
		channelOrder[2]=2;
		for(int i=0;i<3;i++){
			n = m_cDataRule.Rand(3);
			if(i!=n){
				int t=channelOrder[i];
				channelOrder[i]=channelOrder[n];
				channelOrder[n]=t;
			}
		}
		
		int[] iRgb0 = new int[3];
		iRgb0[channelOrder[0]]=255;
		iRgb0[channelOrder[1]]=0;
		iRgb0[channelOrder[2]]=m_cDataRule.Rand(255);
		
		int[] iRgb1 = new int[3];
		iRgb1[channelOrder[0]]=0;
		iRgb1[channelOrder[1]]=255;
		iRgb1[channelOrder[2]]=m_cDataRule.Rand(255);
		
		for(int i=0;i<20;i++){
			aDataRule[i]=i;
			
			int iR = iRgb0[0]+((iRgb1[0]-iRgb0[0])*i/(20-1));
			int iG = iRgb0[1]+((iRgb1[1]-iRgb0[1])*i/(20-1));
			int iB = iRgb0[2]+((iRgb1[2]-iRgb0[2])*i/(20-1));
			int iColor = (iR<<16)+(iG<<8)+(iB<<0);
			ImageHW.FillBmp(aBmpSquareRule[i], 0xff000000|iColor);
		}
		
		// Shuffles like the main board, on positions 1 to 18, until no movable tile holds its own
		// colour.
		do{
			//交换位置
			for(int i=1;i<20-1;i++){		
				n = m_cDataRule.Rand(20-2)+1; //范围［1， 19）
				if(i!=n && aMoveRule[i]==1 && aMoveRule[n]==1){
					int t=aDataRule[i];
					aDataRule[i]=aDataRule[n];
					aDataRule[n]=t;
				}
			}
			// 重新打乱，直到没有可移动的方块停留在原位
			for(n=1;n<20-1;n++){
				if(aDataRule[n]==n && aMoveRule[n]==1){
					break;
				}
			}
		}while(n<20-1);
		
		for(int i=0;i<20;i++){
			aData0Rule[i] = aDataRule[i];
			
			aPicSquareRule[i].m_bmpArea = aBmpSquareRule[aDataRule[i]];
		}
		
		// 记录演示用的交换步骤
		cntPaintRule=0;
		// Selection order: for each movable position i, find the later position j holding colour i
		// and record (i,j). The pair is applied at once so later searches see the new order; at
		// most 18 pairs result.
		for(int i=1;i<20-1;i++) {
			if(aMoveRule[i]==0) {
				continue;
			}
			for(int j=i;j<20-1;j++) {
				if(aDataRule[j]!=i) {
					continue;
				}
				if(j!=i) {
					aaPaintRuleData[cntPaintRule][0]=i;
					aaPaintRuleData[cntPaintRule][1]=j;

					cntPaintRule++;
					
					CGV.ChangeData1(aDataRule, i, j);
				}
				break;
			}
		}
		
		// The recorded pairs were applied to aDataRule, so the shuffled start is brought back
		// before the replay.
		CGV.CopyIntArray1(aDataRule, aData0Rule, 20);
		
		// -1 is the idle state before the first pair; the first replay step begins 2000 ms later.
		flagPaintRule = -1;
		ctimePaintRule.Set(0, 2000);
	}

	@Override
	void PaintRule(Point pt) {
		uiRule.OnPaintPre();
		
		Point ptShow0 = new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y-60);
		
		int i, j;
		// Stages advance only when the timer expires. Values of 1000 and above mean a swap
		// animation for pair flag-1000 is running; below that come pairs 0 to cntPaintRule-1, then
		// 100 (pause 1500 ms), 200 (fade 1000 ms), and a reset back to -1.
		if(ctimePaintRule.Get()==ctimePaintRule.GetSetTime()) {
			if(flagPaintRule>=1000) {
				flagPaintRule%=1000;
				
				//复位数据
				i = aaPaintRuleData[flagPaintRule][0];
				j = aaPaintRuleData[flagPaintRule][1];
				// The animation has finished, so the pair is applied; position i now holds colour
				// i.
				CGV.ChangeData1(aDataRule, i, j);
				
				aPicSquareRule[i].m_bmpArea = aBmpSquareRule[i];
				aPicSquareRule[j].m_bmpArea = aBmpSquareRule[aDataRule[j]];
				
				ctimePaintRule.Set(0,500);
			}else if(flagPaintRule<cntPaintRule-1) {
				flagPaintRule++;
				int nI = aaPaintRuleData[flagPaintRule][0];
				int nJ = aaPaintRuleData[flagPaintRule][1];
				
				int x0 = aPicSquareRule[nI].m_ptPos.x;
				int y0 = aPicSquareRule[nI].m_ptPos.y;
				
				int x = aPicSquareRule[nJ].m_ptPos.x;
				int y = aPicSquareRule[nJ].m_ptPos.y;
				
				// The animation length comes from the two positions. Example: x0=100, x=178, equal
				// y gives sqrt(6084)=78, so 234.
				int nPx = (int)Math.pow((x-x0)*(x-x0)+(y-y0)*(y-y0),0.5);
				
				aPicSquareRule[nI].m_bmpArea = null;
				aPicSquareRule[nJ].m_bmpArea = null;
				
				// Each colour flies from its own slot to the other while both slots show empty,
				// for nPx*3 milliseconds.
				effDnRule.SetMove2(0, 0, nPx*3, 
						aBmpSquareRule[aDataRule[nI]], x0, y0, x,y,0xff,0xff,0x00,0x00,20,20,20,20);
				effUpRule.SetMove2(0, 0, nPx*3, 
						aBmpSquareRule[aDataRule[nJ]], x,y, x0, y0,0xff,0xff,0x00,0x00,20,20,20,20);
				
				ctimePaintRule.Set(0,nPx*3);
				
				// Marks the pair as animating, so the next timer expiry applies it.
				flagPaintRule+=1000;
			}else if(flagPaintRule<100) {
				
				flagPaintRule=100;
				ctimePaintRule.Set(0,1500);
			}else if(flagPaintRule<200) {
				//提示玩家可以移动
				for(i=0;i<20;i++) {
					if(aMoveRule[i]==0) {
						continue;
					}
									
				}
				flagPaintRule=200;
				ctimePaintRule.Set(0,1000);
			}else if(flagPaintRule<300) {
				
				// End of the demo: the shuffled start comes back and the loop restarts after 1000
				// ms.
				CGV.CopyIntArray1(aDataRule, aData0Rule, 20);
				for(i=0;i<20;i++){	
					aPicSquareRule[i].m_bmpArea = aBmpSquareRule[aDataRule[i]];
				}
				
				flagPaintRule=-1;
				ctimePaintRule.Set(0, 1000);
			}
		}
		
		if(flagPaintRule==200){
			
			uiRule.OnPaint(ptShow0);
	
			// Alpha grows from 0 to 255 as the timer runs, fading the shuffled start back in over
			// the sorted board.
			int nPercent = 255*ctimePaintRule.Get()/ctimePaintRule.GetSetTime();
			for(i=1;i<20-1;i++){
				if(aMoveRule[i]==0){
					continue;
				}
				CUiEffect._m_mtx.reset();

				CUiEffect._m_mtx.postScale(20, 20);
				CUiEffect._m_mtx.postTranslate(ptShow0.x+aPicSquareRule[i].m_ptPos.x,
						ptShow0.y+aPicSquareRule[i].m_ptPos.y);
				CUiEffect._m_pat.reset();
				CUiEffect._m_pat.setAlpha(nPercent);
				CGV.cv.drawBitmap(aBmpSquareRule[aData0Rule[i]], CUiEffect._m_mtx, CUiEffect._m_pat);
				CGV.cv.drawBitmap(aBmpSquareF[1], ptShow0.x+aPicSquareRule[i].m_ptPos.x,
						ptShow0.y+aPicSquareRule[i].m_ptPos.y, null);
			}
		}else{
			uiRule.OnPaint(ptShow0);
		}
	} 
	
}
