package com.telnozo.common;

/**
 * Stone colours as the engine numbers them: 1 white, 2 black.
 */
public class ChessColor {

    /** The other side's colour: 2 gives 1 and 1 gives 2; any other value comes back unchanged. */
    public static int GetRivalColor(int color) {
        return color == 1 ? 2 : color == 2 ? 1 : color;
    }
}
