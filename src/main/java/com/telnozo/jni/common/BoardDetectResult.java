package com.telnozo.jni.common;

public class BoardDetectResult {

	public static final long serialVersionUID = 1L;

	public int nBoardSize;//= (21 or 9, or 19）,
	public int nAllBoxSize;//= (502)，当前盒子的大小像素
	public boolean bTopic;//=（0 或者 1）标题是否探测到。
	public String boardcolor;//="（NNNN.......）字符串编码的盒子的颜色，黑NNN"
	public int[][] arBoardColor;	
	public int nResult;//监测时的结果
	
	public BoardDetectResult(int nResult,int nBoardSize, int nAllBoxSize, boolean bTopic,String boardcolor) {
		// arBoardColor is not set here and stays null until filled separately.
		super();
		this.nBoardSize = nBoardSize;
		this.nAllBoxSize = nAllBoxSize;
		this.bTopic = bTopic;
		this.boardcolor = boardcolor;
		this.nResult=nResult;
	}
	
	
	// Parses a comma-separated list of integers (outer delimiters stripped) into an nSize x nSize board; missing cells become 0
	public static void scanBoardStrToArray(String strBoard, int nSize, int[][] arBoard){
		// Strings of 100 characters or fewer leave arBoard exactly as it was, not zeroed.
		if ( strBoard.length() > 100 )
		{
			// Drops the first character and the last two before splitting on commas.
			String[] arValues = strBoard.substring(1, strBoard.length()-2).split(",");
			for ( int i=0; i<nSize; i++ )
			{
				for( int j=0; j<nSize; j++ )
				{
					// Row-major order: with nSize 19, cell [1][2] reads value 21.
					int nIndex = i*nSize+j;
					if ( nIndex < arValues.length )
					{
						// parseInt throws on any entry that is not a plain integer, such as one
						// with spaces.
						arBoard[i][j] = Integer.parseInt(arValues[nIndex]);
					}else
					{
						arBoard[i][j] = 0;
					}
				}
			}
		}
	}

	
}
