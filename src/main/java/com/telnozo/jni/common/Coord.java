/*
 * Converts between a board point (x, y) and a packed short. Encoding is x *
 * MainHelper.COORDDIVISOR + y, and decoding uses division and remainder. Instances keep nX, nY and
 * wCoord together, but each setter changes only its own field. Static helpers check a packed value
 * against MainHelper's bounds and rotate it by a multiple of 90 degrees.
 */
package com.telnozo.jni.common;

import com.telnozo.activity.MainHelper;

public class Coord {
	public int nX;
	public int nY;	
	public short wCoord;	
	

	public Coord(int x, int y) {
		this.nX = x;
		this.nY = y;
		this.wCoord = (short) (x * MainHelper.COORDDIVISOR + y);
	}

	public Coord(short wCoord) {		
		this.nX = wCoord / MainHelper.COORDDIVISOR;
		this.nY = wCoord % MainHelper.COORDDIVISOR;
		this.wCoord =wCoord;
	}
	
	public int getnX() {
		return nX;
	}

	public int getnY() {
		return nY;
	}

	public short getwCoord() {
		return wCoord;
	}

	public void setnX(int nX) {
		this.nX = nX;
	}

	public void setnY(int nY) {
		this.nY = nY;
	}

	public void setwCoord(short wCoord) {
		this.wCoord = wCoord;
	}
	
	public static short parseWCoord(int x, int y){
		return (short) (x * MainHelper.COORDDIVISOR + y);
	}
	
	public static int parseCroosX(short wCoord){
		return wCoord / MainHelper.COORDDIVISOR;
	}
	
	public static int parseCroosY(short wCoord){
		return wCoord % MainHelper.COORDDIVISOR;
	}
	
	
	/**
	 * Checks the raw range first, then requires both decoded axes to lie within
	 * 1..MainHelper.WYLINES, so row or column 0 is rejected.
	 */
	public static boolean IsValidCoord( short wCoord ) {		
		if( wCoord < MainHelper.MIN_COORD || wCoord > MainHelper.MAX_COORD)
		{
			return false;
		}
	
		int nX = parseCroosX( wCoord );
		int nY = parseCroosY( wCoord );
		if( nX < 1 || nX > MainHelper.WYLINES || nY < 1 || nY > MainHelper.WYLINES )
		{
			return false;
		}
	
		return true;
		
	}
	
	
	/**
	 * Any angle other than 0, 90, 180, 270 or 360 returns -1; 0 and 360 return the input
	 * unchanged.
	 */
	public static short base_CirClockwise(short wCoord, int iAngle,int WYLINES)
	{
		if( iAngle != 90 && iAngle != 180 && iAngle != 270 && iAngle != 0 && iAngle != 360 ){
			return -1;
		}
		int		x = parseCroosX( wCoord );
		int		y = parseCroosY( wCoord );
		if( iAngle != 0 && iAngle != 360 )
		{
			int		bOddLines = (WYLINES % 2) == 0 ? 0 : 1;
			int		temp;
			if( bOddLines != 0 )
			{
				temp = WYLINES / 2;	
			}else
			{
				// For an even count W this works out to W - 1 in integer division, e.g. 20 gives
				// 39 / 2 = 19.
				temp = ((WYLINES -1)*2+1)/2;
			}
			// even line counts rotate around a half-step center, so coordinates are doubled
			int		nScale = (bOddLines != 0) ? 1 : 2;
	
			// With 19 lines, temp is 9 and nScale is 1, so (x, y) maps to (18 - y, x); for
			// example, (1, 1) becomes (17, 1).
			if( iAngle == 90 )
			{
				int		nTemp;
				short	ret_wCoord;
				nTemp = x*nScale-temp+temp;
				x = (-(y*nScale-temp)+temp)/nScale;
				y = nTemp/nScale;
				ret_wCoord=parseWCoord( x, y );
				wCoord=ret_wCoord;
			}
			else if( iAngle == 180 )
			{
				int		nTemp;
				short	ret_wCoord;
				nTemp = -(y*nScale-temp)+temp;
				x = (-(x*nScale-temp)+temp)/nScale;
				y = nTemp/nScale;
				ret_wCoord=parseWCoord( x, y );
				wCoord=ret_wCoord;
			}
			else if( iAngle == 270 )
			{
				int		nTemp;
				short	ret_wCoord;
				nTemp=-(x*nScale-temp)+temp;
				x=(y*nScale-temp+temp)/nScale;
				y = nTemp/nScale;
				ret_wCoord=parseWCoord( x, y );
				wCoord=ret_wCoord;
			}
		}
		return wCoord;
	}
	/*
	* adapterType 取值
	*	LTCOS_ANGLE_0 = 0,
	*	LTCOS_ANGLE_90 = 90,
	*	LTCOS_ANGLE_180 = 180,
	*	LTCOS_ANGLE_270 = 270,
	*/	
	public static short coordRotate(short wCoord,int adapterType){	
		// COORDDIVISOR is passed as the line count, so the rotation centre depends on it rather
		// than on WYLINES.
		return base_CirClockwise(wCoord, adapterType,MainHelper.COORDDIVISOR);
	}
	

}
