/*
 * Immutable board point plus light colour that Android can flatten into a Parcel and rebuild
 * through CREATOR.
 */
package com.belralor.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One board point and its light colour, carried in a Bundle to the transport thread.
 */
public class BtBoardPosition implements Parcelable {
	private final int x, y, color;

	public BtBoardPosition(int x, int y, int color) {
		this.x = x;
		this.y = y;
		this.color = color;
	}

	public int getX() { return x; }
	public int getY() { return y; }
	public int getColor() { return color; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fields go out as x, y, color, and createFromParcel reads them back in that order, so
		// the two must change together.
		dest.writeInt(x);
		dest.writeInt(y);
		dest.writeInt(color);
	}

	public static final Creator<BtBoardPosition> CREATOR = new Creator<BtBoardPosition>() {
		@Override
		public BtBoardPosition createFromParcel(Parcel in) {
			return new BtBoardPosition(in.readInt(), in.readInt(), in.readInt());
		}

		@Override
		public BtBoardPosition[] newArray(int size) {
			return new BtBoardPosition[size];
		}
	};
}
