/*
 * Holds a fixed color palette and builds, once when the class loads, an RGB table from it in
 * display order. Callers index rgbTable by palette position, not by index into colors.
 */
package com.evvalio.bengali;

import android.graphics.Color;

public class ColorPalette {
	/**
	 * Packed ARGB ints in the form android.graphics.Color reads.
	 */
	public static int[] colors = { 
		-1, -65536, -4045247, -6356977, -8321727, -141340, -630613, -710521, -411649, -16711681,
		-11607316, -16776961, -16777056, -13944746, -15393964, -5383962, -16760382, -8205569, -4005889, -8388480,
		-8099881, -11861886, -10403759, -9820034, -256, -6020, -52, -143337, -869530, -2842601, -135436, -280297,
		-16711936, -65281, -1, -4144960, -8355712, -16777216, -23296, -495081, -420245, -5952982, -7716585,
		-9482697, -8388608, -16744448, -12138553, -12337209, -14335721, -13599362, -9270272, -11349993, -9384,
		-8355840, -1710878, -6770745,
	};

    /**
     * Display order: palette position p shows colors[colorOrder[p]], and each index of colors
     * appears exactly once.
     */
    public static int[] colorOrder = 
   {
	   0, 
	   34, 
	   54, 
	   35, 
	   55, 
	   36, 
	   37, 
	   30, 
	   5, 
	   8, 
	   6, 
	   7, 
	   33, 
	   19, 
	   26, 
	   25, 
	   52, 
	   27, 
	   24, 
	   29, 
	   42, 
	   28, 
	   31, 
	   38, 
	   40, 
	   39, 
	   1, 
	   43, 
	   18, 
	   32, 
	   51, 
	   45, 
	   50, 
	   53, 
	   48, 
	   17, 
	   15, 
	   9, 
	   10, 
	   46, 
	   47, 
	   49, 
	   2, 
	   41, 
	   3, 
	   44, 
	   4, 
	   20, 
	   23, 
	   11, 
	   16, 
	   12, 
	   14, 
	   13, 
	   21, 
	   22, 
	};

    /**
     * rgbTable[p] holds {red, green, blue} of the color at palette position p, each from 0 to 255.
     */
    public static int rgbTable[][];

	static {
    	// Built in a static initializer, so the table is ready before any caller reads it.
    	rgbTable = new int[colorOrder.length][3];
    	for (int ii=0; ii<colorOrder.length; ii++) {
	    	rgbTable[ii][0] = Color.red(colors[colorOrder[ii]])&0xFF;
	    	rgbTable[ii][1] = Color.green(colors[colorOrder[ii]])&0xFF;
	    	rgbTable[ii][2] = Color.blue(colors[colorOrder[ii]])&0xFF;
    	}
	}
}
