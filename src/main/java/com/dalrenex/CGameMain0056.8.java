package com.dalrenex;
import ZenleBex.UiBase.RandHW;

public class CGameMain0056 extends CGameMainBase {
	public class CGameData014 extends RandHW {	
		
		int hFinal;
		int wFinal;
		int[][][] aaaData;//[1]属性
		
		int cntColorFinal;
		
		/**
		 * Looks only right and down from each plain gem; returns the first run start found or -1.
		 */
		public int CheckGemSimple() {
			int i,j,k;
			int cntLenTmp0,cntLenTmp1;//同行同列连珠个数
			for(j=0;j<hFinal;j++) {
				for(i=0;i<wFinal;i++) {
					if(aaaData[j][i][1]<0 || aaaData[j][i][1]%10>=6) continue;
					cntLenTmp0=1;
					cntLenTmp1=1;
					//横
					if(i<wFinal-2) {
						for(k=i+1;k<wFinal;k++) {
							if(aaaData[j][k][1]%10!=aaaData[j][i][1]%10) break;
							cntLenTmp1++;
						}
					}
					//竖
					if(j<hFinal-2) {
						for(k=j+1;k<hFinal;k++) {
							if(aaaData[k][i][1]%10!=aaaData[j][i][1]%10) break;
							cntLenTmp0++;
						}
					}
					if(cntLenTmp0>=3 || cntLenTmp1>=3) {
						// Address is row*100+column; later code splits it with /100 and %100, so
						// widths must stay below 100.
						return j*100+i;
					}					
				}
			}
			return -1;
		}
		
		int[][][] aaaDisGem;
		int[][] aaLinkDis;
		int[][] aaDisSet;
		int cntDisLink;
		
		int[][][] aaaDisEffSet;//[r][c][0]类型(属性) [r][c][1]目标 [r][c][2]所属连接栈 [r][c][3]结果类型
		int numDisEffSet;
		
		
		public int CheckGemNormal() {
			return CheckGemNormal(-1, -1, -1, -1);
		}
		
		/**
		 * Passing -1 for both points means no swapped cells.
		 */
		public int CheckGemNormal(int xA,int yA,int xB,int yB) {
			int i,j,k,i2,j2;
			int cntLenTmp0,cntLenTmp1;//同行同列连珠个数
			int n;
			cntDisLink=0;
			for(j=0;j<hFinal;j++) {
				for(i=0;i<wFinal;i++) {
					aaaDisEffSet[j][i][0]=-1;
					aaaDisEffSet[j][i][1]=-1;
					aaaDisEffSet[j][i][2]=-1;
					aaaDisEffSet[j][i][3]=-1;

					aaaDisGem[j][i][0]=-1;
					aaaDisGem[j][i][1]=-1;
					aaaDisGem[j][i][2]=-1;
				}
			}			
			
			for(j=0;j<hFinal;j++) {
				for(i=0;i<wFinal;i++) {
					// Bomb values also exceed 66, so this test must come first.
					if(aaaData[j][i][1]>=40000000) {
						aaaDisGem[j][i][1]=cntDisLink;
						aaDisSet[cntDisLink][0]=cntDisLink;
						aaDisSet[cntDisLink][1]=7777;//爆炸 +组合
						aaLinkDis[cntDisLink][0]=0;//非自发
						cntDisLink++;
						continue;
					}else if(aaaData[j][i][1]>=66) {//点击消除
						aaaDisGem[j][i][1]=cntDisLink;
						aaDisSet[cntDisLink][0]=cntDisLink;
						if((aaaData[j][i][1]/10%10)==3 && (aaaData[j][i][1]/1000%10)==3) {
							aaDisSet[cntDisLink][1]=aaaData[j][i][1]+30000000;//爆炸 +组合
						}else {
							aaDisSet[cntDisLink][1]=7777;//爆炸 +组合
						}
						aaLinkDis[cntDisLink][0]=1;//自发
						aaLinkDis[cntDisLink][1]=j*100+i;//地址点
						cntDisLink++;
						continue;
					}
					if(aaaData[j][i][1]<0 || aaaData[j][i][1]%10>=6) continue;
					cntLenTmp0=1;
					cntLenTmp1=1;					
					n=aaaData[j][i][1]%10;
					k=-1;
					//横
					if(i<wFinal) {
						for(i2=i+1;i2<wFinal;i2++) {
							if(aaaData[j][i2][1]<0 || aaaData[j][i2][1]%10!=n || aaaData[j][i2][1]>=100) break;
							cntLenTmp1++;
							// Priority is read through one redirection step, so a run touching
							// cells already claimed by a stronger link inherits that link's
							// priority.
							if(aaaDisGem[j][i2][1]>=0 && k<aaDisSet[aaDisSet[aaaDisGem[j][i2][1]][0]][1]) {
								k=aaDisSet[aaDisSet[aaaDisGem[j][i2][1]][0]][1];//优先级提到更高
							}
						}
						for(i2=i-1;i2>=0;i2--) {
							if(aaaData[j][i2][1]<0 || aaaData[j][i2][1]%10!=n || aaaData[j][i2][1]>=100) break;
							cntLenTmp1++;
							if(aaaDisGem[j][i2][1]>=0 && k<aaDisSet[aaDisSet[aaaDisGem[j][i2][1]][0]][1]) {
								k=aaDisSet[aaDisSet[aaaDisGem[j][i2][1]][0]][1];//最高优先级
							}
						}							
					}
					//竖
					if(j<hFinal) {
						for(j2=j+1;j2<hFinal;j2++) {
							if(aaaData[j2][i][1]<0 || aaaData[j2][i][1]%10!=n || aaaData[j2][i][1]>=100) break;
							cntLenTmp0++;
							if(aaaDisGem[j2][i][1]>=0 && k<aaDisSet[aaDisSet[aaaDisGem[j2][i][1]][0]][1]) {
								k=aaDisSet[aaDisSet[aaaDisGem[j2][i][1]][0]][1];//优先级提到更高
							}							
						}
						for(j2=j-1;j2>=0;j2--) {
							if(aaaData[j2][i][1]<0 || aaaData[j2][i][1]%10!=n || aaaData[j2][i][1]>=100) break;
							cntLenTmp0++;		
							if(aaaDisGem[j2][i][1]>=0 && k<aaDisSet[aaDisSet[aaaDisGem[j2][i][1]][0]][1]) {
								k=aaDisSet[aaDisSet[aaaDisGem[j2][i][1]][0]][1];//最高优先级
							}														
						}
					}					
					n=-1;
					// Five in a line beats a cross, which beats a four, which beats a three.
					if(cntLenTmp0>=5 || cntLenTmp1>=5) {
						n=5;//爆珠 5
					}else {
						if(cntLenTmp0>=3 && cntLenTmp1>=3) {
							n=4;//爆炸 4
						}else {
							if(cntLenTmp0>=4) {
								n=2;//清条
							}else if(cntLenTmp1>=4) {
								n=3;
							}else if(cntLenTmp0>=3) {
								n=0;
							}else if(cntLenTmp1>=3) {
								n=1;
							}
						}						
					}
					if(n>=0 && n<k) n=k;//最高优先级
					
					// A new link is made only when this cell has none or a lower priority; older
					// links on the run are redirected to it rather than erased, so cntDisLink also
					// counts dead links.
					if((aaaDisGem[j][i][1]<0 && n>=0) || (aaaDisGem[j][i][1]>=0 && aaDisSet[aaaDisGem[j][i][1]][1]<n)) {//优先级最高，一样不处理
						if(aaaDisGem[j][i][1]>=0) {
							aaDisSet[aaaDisGem[j][i][1]][0]=cntDisLink;//替换掉原组合
						}
						aaaDisGem[j][i][1]=cntDisLink;
						if(cntLenTmp1>=3) {
							for(i2=i+1;i2<wFinal;i2++) {
								if(aaaData[j][i2][1]<0 || aaaData[j][i2][1]%10!=aaaData[j][i][1]%10 || aaaData[j][i2][1]>=100) break;
								if(aaaDisGem[j][i2][1]>=0) {
									aaDisSet[aaaDisGem[j][i2][1]][0]=cntDisLink;//替换掉原组合
								}							
								aaaDisGem[j][i2][1]=cntDisLink;
							}
							for(i2=i-1;i2>=0;i2--) {
								if(aaaData[j][i2][1]<0 || aaaData[j][i2][1]%10!=aaaData[j][i][1]%10 || aaaData[j][i2][1]>=100) break;
								if(aaaDisGem[j][i2][1]>=0) {
									aaDisSet[aaaDisGem[j][i2][1]][0]=cntDisLink;//替换掉原组合
								}
								aaaDisGem[j][i2][1]=cntDisLink;
							}
						}								
						if(cntLenTmp0>=3) {
							for(j2=j+1;j2<hFinal;j2++) {
								if(aaaData[j2][i][1]<0 || aaaData[j2][i][1]%10!=aaaData[j][i][1]%10 || aaaData[j2][i][1]>=100) break;
								if(aaaDisGem[j2][i][1]>=0) {
									aaDisSet[aaaDisGem[j2][i][1]][0]=cntDisLink;//替换掉原组合								
								}
								aaaDisGem[j2][i][1]=cntDisLink;
							}
							for(j2=j-1;j2>=0;j2--) {
								if(aaaData[j2][i][1]<0 || aaaData[j2][i][1]%10!=aaaData[j][i][1]%10 || aaaData[j2][i][1]>=100) break;
								if(aaaDisGem[j2][i][1]>=0) {
									aaDisSet[aaaDisGem[j2][i][1]][0]=cntDisLink;//替换掉原组合								
								}
								aaaDisGem[j2][i][1]=cntDisLink;
							}
						}													
						aaDisSet[cntDisLink][0]=cntDisLink;
						aaDisSet[cntDisLink][1]=n;//爆珠(优先级)
						aaLinkDis[cntDisLink][0]=0;//非自发
						cntDisLink++;
					}else if(n>0) {	
						k=aaaDisGem[j][i][1];
						if(cntLenTmp1>=3) {
							for(i2=i+1;i2<wFinal;i2++) {
								if(aaaData[j][i2][1]<0 || aaaData[j][i2][1]%10!=aaaData[j][i][1]%10 || aaaData[j][i2][1]>=100) break;
								aaaDisGem[j][i2][1]=k;
							}
							for(i2=i-1;i2>=0;i2--) {
								if(aaaData[j][i2][1]<0 || aaaData[j][i2][1]%10!=aaaData[j][i][1]%10 || aaaData[j][i2][1]>=100) break;
								aaaDisGem[j][i2][1]=k;
							}
						}
						if(cntLenTmp0>=3) {
							for(j2=j+1;j2<hFinal;j2++) {
								if(aaaData[j2][i][1]<0 || aaaData[j2][i][1]%10!=aaaData[j][i][1]%10 || aaaData[j2][i][1]>=100) break;
								aaaDisGem[j2][i][1]=k;
							}
							for(j2=j-1;j2>=0;j2--) {
								if(aaaData[j2][i][1]<0 || aaaData[j2][i][1]%10!=aaaData[j][i][1]%10 || aaaData[j2][i][1]>=100) break;
								aaaDisGem[j2][i][1]=k;							
							}
						}						
					}
				}
			}
			
			for(j=0;j<hFinal;j++) {
				for(i=0;i<wFinal;i++) {
					// Superseded links point through aaDisSet[x][0] to the link that replaced
					// them; this pass follows that pointer one step, so chains longer than one
					// step stay partly unresolved.
					if(aaaDisGem[j][i][1]>=0 && aaDisSet[aaaDisGem[j][i][1]][0]!=aaaDisGem[j][i][1]) {//替换掉原组合
						aaaDisGem[j][i][1]=aaDisSet[aaaDisGem[j][i][1]][0];
					}
				}
			}
			
			numDisEffSet=0;
			for(j=0;j<hFinal;j++) {
				for(i=0;i<wFinal;i++) {
					if(aaaDisGem[j][i][1]>=0) {
						if(i==xA && j==yA) {
							// 1000 marks a link containing a swapped cell: that cell becomes the
							// spawn point and later members are no longer appended.
							aaLinkDis[aaaDisGem[j][i][1]][0]=1000;
							aaLinkDis[aaaDisGem[j][i][1]][1]=j*100+i;
						}else if(i==xB && j==yB) {
							aaLinkDis[aaaDisGem[j][i][1]][0]=1000;
							aaLinkDis[aaaDisGem[j][i][1]][1]=j*100+i;
						}else if(aaLinkDis[aaaDisGem[j][i][1]][0]!=1000) {
							aaLinkDis[aaaDisGem[j][i][1]][0]++;
							aaLinkDis[aaaDisGem[j][i][1]][aaLinkDis[aaaDisGem[j][i][1]][0]]=j*100+i;
						}
						if(aaaData[j][i][1]>=40000000) {
							aaaDisEffSet[j][i][0]=aaaData[j][i][1]-40000000;//炸弹
						}else {
							aaaDisEffSet[j][i][0]=(aaaData[j][i][1]%10==6 && aaaData[j][i][1]>1000)?aaaData[j][i][1]%1000:aaaData[j][i][1];
						}
						aaaDisEffSet[j][i][1]=-1;//目标
						// numDisEffSet stays 0 in this method, so every removed cell records stack
						// 0.
						aaaDisEffSet[j][i][2]=numDisEffSet;//所属连接栈
					}
				}
			}
			_DisGem();

			for(i=0;i<cntDisLink;i++) {
				if(aaDisSet[i][0]==i && aaDisSet[i][1]>=2 && aaDisSet[i][1]!=7777 && aaLinkDis[i][0]>0) {//连接初始
					if(aaLinkDis[i][0]==1000) {
						n=1;
					}else {
						// Without a swap point, the special gem spawns at one of the stored member
						// addresses, kept at indices 1 to the count.
						n=Rand(aaLinkDis[i][0])+1;
					}
					j=aaLinkDis[i][n]/100;
					i2=aaLinkDis[i][n]%100;
					switch (aaDisSet[i][1]) {
					case 2://清条
						// Colour digit plus 20 for priority 2, plus 10 for 3, plus 30 for 4;
						// priority 2 on colour 4 spawns 24.
						aaaDisGem[j][i2][0]=aaaDisEffSet[j][i2][0]%10+20;
						break;
					case 3:
						aaaDisGem[j][i2][0]=aaaDisEffSet[j][i2][0]%10+10;
						break;
					case 4:
						aaaDisGem[j][i2][0]=aaaDisEffSet[j][i2][0]%10+30;
						break;
					case 5:
						aaaDisGem[j][i2][0]=6; //爆珠
						break;							
					}
					// Combo priority keeps the last two digits: cell 3434 gives priority 30003434
					// and spawns 34.
					if(aaDisSet[i][1]>=30000000) {
						aaaDisGem[j][i2][0]=aaDisSet[i][1]%100;//组合
					}
					aaaDisEffSet[j][i2][3]=aaaDisGem[j][i2][0];
					aaaData[j][i2][1]=aaaDisGem[j][i2][0];
				}
			}
			// 下落并补充新宝石
			int m=Rand(cntColorFinal*10);
			k=0;
			for(i=0;i<wFinal;i++) {
				i2=-1;
				for(j2=(hFinal-1);j2>=0;j2--) {
					if(aaaData[j2][i][1]==-1) {
						for(j=j2-1;j>=0;j--) {
							if(aaaData[j][i][1]>=0) {
								aaaData[j2][i][1]=aaaData[j][i][1];
								aaaData[j][i][1]=-1;
								aaaDisGem[j2][i][2]=j2-j;
								break;
							}
						}
						if(j<0) {
							if((m%10)==0 && k<5) {
								aaaData[j2][i][1]=m/10;
								k++;
								// New gems count up from row -1, so the first new gem landing in
								// row 5 records a fall of 6 and the next one a fall above that.
								aaaDisGem[j2][i][2]=j2-i2;
								i2--;
								continue;
							}
							if((m%10)==5 && j2<hFinal-1 && aaaData[j2+1][i][1]<6 && aaaData[j2+1][i][1]>=0 && Rand(3)==0) {							
								aaaData[j2][i][1]=aaaData[j2+1][i][1];
								aaaDisGem[j2][i][2]=j2-i2;
								i2--;
								continue;							
							}
							aaaData[j2][i][1]=Rand(cntColorFinal);
							aaaDisGem[j2][i][2]=j2-i2;
							i2--;
						}
					}
				}				
			}
			
			return cntDisLink;
		}	
		
	}
}
