package com.dalrenex;

public class CGameMain0000 extends CGameMainBase
  {
	int[][][] m_aaaSquare;

	public class CGameData000
	  {
		int m_wFinal;
		int m_hFinal;
		int[][] m_aaData;
		int[][][] m_aaaSquare;
		int[][] m_aaWHSquare;
		int m_cntSquare;
		int[] m_aCntSquare;
		int m_mode;

		//direction of a neighbouring cell holding 2: up -1, down -2, left -3, right -4, none 0
		public int	CheckDataColorLink(int wX,int wY)
		  {
			int z;
			z = 0;
			if(wY-1 >= 0 && m_aaData[wY-1][wX] == 2) z = -1;
			else if(wY+1 < m_hFinal && m_aaData[wY+1][wX] == 2) z = -2;
			else if(wX-1 >= 0 && m_aaData[wY][wX-1] == 2) z = -3;
			else if(wX+1 < m_wFinal && m_aaData[wY][wX+1] == 2) z = -4;
			else z = 0;

			return z;
		  }

		//rejects groups that are too large or span a whole row, column or board, and groups of identical shape
		public boolean	CheckBaseData(int wWin,int hWin)
		  {
			boolean z;
			int i,i1,j;
			int wMin,wMax,hMin,hMax;

			z = false;
			for(i = 0;i < m_cntSquare;i++)
			  {
				// A group may cover at most half the board when it has over 9 cells, or half plus
				// one otherwise; a 4x4 board allows 8 cells and a 3x3 board allows 5.
				if(wWin*hWin > 9 && m_aCntSquare[i] > wWin*hWin/2) break;
				if(wWin*hWin <= 9 && m_aCntSquare[i] > wWin*hWin/2+1) break;

				// Each group must hold at least one cell.
				wMin = m_aaaSquare[i][0][0]; hMin = m_aaaSquare[i][0][1];
				wMax = m_aaaSquare[i][0][0]; hMax = m_aaaSquare[i][0][1];
				for(j = 1;j < m_aCntSquare[i];j++)
				  {
					if(wMin > m_aaaSquare[i][j][0]) wMin = m_aaaSquare[i][j][0];
					if(hMin > m_aaaSquare[i][j][1]) hMin = m_aaaSquare[i][j][1];
					if(wMax < m_aaaSquare[i][j][0]) wMax = m_aaaSquare[i][j][0];
					if(hMax < m_aaaSquare[i][j][1]) hMax = m_aaaSquare[i][j][1];
				  }
				m_aaWHSquare[i][0] = wMax-wMin+1;
				m_aaWHSquare[i][1] = hMax-hMin+1;
				if((m_aaWHSquare[i][0]*m_aaWHSquare[i][1] == m_aCntSquare[i] && m_aaWHSquare[i][0]*m_aaWHSquare[i][1] >= wWin*hWin/2)
					|| (m_aaWHSquare[i][0] == 1 && m_aaWHSquare[i][1] == hWin) 
					|| (m_aaWHSquare[i][1] == 1 && m_aaWHSquare[i][0] == wWin) 
					|| (m_aaWHSquare[i][0] == wWin && m_aaWHSquare[i][1] == hWin && wWin*hWin > 9) 
					|| (m_aaWHSquare[i][0] == wWin && m_aaWHSquare[i][1] == hWin && wWin*hWin > 9)
					) break;
			  }
			// Stopping before the end means a group was rejected, so the result is false.
			if(i < m_cntSquare) return z;
			// The identical-shape test is skipped only in mode 1 with a group count other than 2.
			if(!(m_mode == 1 && m_cntSquare != 2))
			  {
				for(i = 0;i < m_cntSquare-1;i++)
				  {
					for(i1 = i+1;i1 < m_cntSquare;i1++)
					  {
						if(m_aCntSquare[i] == m_aCntSquare[i1])
						  {
							if(m_aaWHSquare[i][0] == m_aaWHSquare[i1][0] && m_aaWHSquare[i][1] == m_aaWHSquare[i1][1])
							  {
								for(j = 0;j < m_aCntSquare[i];j++)
								  {
									int i2;

									for(i2 = 0;i2 < m_aCntSquare[i1];i2++)
									  {
										// Offsets are taken from each group's first stored cell,
										// so two shapes match only when both lists begin at
										// corresponding cells.
										if(m_aaaSquare[i][j][0]-m_aaaSquare[i][0][0] == m_aaaSquare[i1][i2][0]-m_aaaSquare[i1][0][0] 
												&& m_aaaSquare[i][j][1]-m_aaaSquare[i][0][1] == m_aaaSquare[i1][i2][1]-m_aaaSquare[i1][0][1]) break;
									  }
									//100 marks a cell without a counterpart
									if(i2 >= m_aCntSquare[i1]) { j = 100; break; }
								  }
								// j is not 100 only when every cell found a counterpart, so this
								// pair has identical shape.
								if(j != 100) break;
							  }
						  }
					  }
					if(i1 < m_cntSquare) break;
				  }
				if(i < m_cntSquare) return z;
			  }
			z = true;

			return z;
		  }
	  }

  }
