/*
 * Holds three parallel 112-slot static tables indexed by emoji number: drawable ids, size
 * multipliers and bitmaps. The static block runs once, when the class is first used. It sets every
 * multiplier to 1.0, then overrides a chosen subset, and binds slot i to drawable sm(i+1). The
 * bitmap table starts with every entry null, and nothing in this class fills it. The id and scale
 * tables are public and mutable, so a write from any caller affects every later reader.
 */
package com.evvalio.bengali;

import android.graphics.Bitmap;

/*This class contains data about all the emojis so that it can be used to draw them whenever required
 *  emojiIds: Resource ids of the images
 *  emojiScales: To be multiplied with default size to find actual emoji size
 *  emojiBitmaps: bitmaps of the emojis
 */
public class EmojiResources {
    /**
     * Slot i holds the id of drawable sm(i+1), so slot 0 is sm1 and slot 111 is sm112; all three
     * tables must keep the same length so that one index reads matching entries.
     */
    public static int[] emojiIds = new int[112];
    public static float[] emojiScales = new float[112];
    /**
     * Package-private, so only code in this package reaches it; an entry stays null until
     * something stores a bitmap there.
     */
    static Bitmap[] emojiBitmaps = new Bitmap[112];
    static {
        // The bound is emojiIds.length but the loop writes emojiScales, which is correct only
        // because both tables hold 112 slots.
        for(int i = 0; i<emojiIds.length; i++) {
            // A multiplier of 1.0 leaves an emoji at the default size, so every slot not
            // overridden below keeps that size.
            emojiScales[i] = 1.0f;
        }
        // A value below 1 shrinks the emoji and above 1 enlarges it; every value here is a
        // multiple of 1/64, so with a 64 px default size slot 10 draws at 64 × 0.4375 = 28 px and
        // slot 22 at 79 px.
        emojiScales[10] = 0.4375f;
        emojiScales[22] = 1.234375f;
        emojiScales[28] = 0.875f;
        emojiScales[32] = 1.390625f;
        emojiScales[33] = 1.15625f;
        emojiScales[34] = 0.953125f;
        emojiScales[35] = 0.703125f;
        emojiScales[36] = 0.75f;
        emojiScales[37] = 0.828125f;
        emojiScales[38] = 0.78125f;
        emojiScales[39] = 0.734375f;
        emojiScales[40] = 0.734375f;
        emojiScales[45] = 0.46875f;
        emojiScales[46] = 1.34375f;
        // Slots 47, 49 and 87 share 1.5, so a 40 px default size draws them at 60 px.
        emojiScales[47] = 1.5f;
        emojiScales[48] = 0.765625f;
        emojiScales[49] = 1.5f;
        emojiScales[52] = 0.515625f;
        emojiScales[55] = 0.8125f;
        emojiScales[57] = 0.65625f;
        emojiScales[58] = 0.453125f;
        emojiScales[60] = 0.6875f;
        emojiScales[61] = 1.15625f;
        emojiScales[63] = 1.328125f;
        emojiScales[64] = 1.3125f;
        emojiScales[70] = 0.90625f;
        emojiScales[72] = 0.90625f;
        emojiScales[84] = 0.515625f;
        emojiScales[85] = 1.109375f;
        emojiScales[86] = 0.921875f;
        emojiScales[87] = 1.5f;
        emojiScales[90] = 1.140625f;
        // Slot 93 has the largest multiplier in the table and slot 10 the smallest, so emoji sizes
        // range from 0.4375 to 1.59375 times the default.
        emojiScales[93] = 1.59375f;
        emojiScales[94] = 1.25f;
        // Each line binds one slot to a generated resource id; a slot left unassigned would keep
        // 0, which Android never uses as a valid resource id.
        emojiIds[0] = R.drawable.sm1;
        emojiIds[1] = R.drawable.sm2;
        emojiIds[2] = R.drawable.sm3;
        emojiIds[3] = R.drawable.sm4;
        emojiIds[4] = R.drawable.sm5;
        emojiIds[5] = R.drawable.sm6;
        emojiIds[6] = R.drawable.sm7;
        emojiIds[7] = R.drawable.sm8;
        emojiIds[8] = R.drawable.sm9;
        emojiIds[9] = R.drawable.sm10;
        emojiIds[10] = R.drawable.sm11;
        emojiIds[11] = R.drawable.sm12;
        emojiIds[12] = R.drawable.sm13;
        emojiIds[13] = R.drawable.sm14;
        emojiIds[14] = R.drawable.sm15;
        emojiIds[15] = R.drawable.sm16;
        emojiIds[16] = R.drawable.sm17;
        emojiIds[17] = R.drawable.sm18;
        emojiIds[18] = R.drawable.sm19;
        emojiIds[19] = R.drawable.sm20;
        emojiIds[20] = R.drawable.sm21;
        emojiIds[21] = R.drawable.sm22;
        emojiIds[22] = R.drawable.sm23;
        emojiIds[23] = R.drawable.sm24;
        emojiIds[24] = R.drawable.sm25;
        emojiIds[25] = R.drawable.sm26;
        emojiIds[26] = R.drawable.sm27;
        emojiIds[27] = R.drawable.sm28;
        emojiIds[28] = R.drawable.sm29;
        emojiIds[29] = R.drawable.sm30;
        emojiIds[30] = R.drawable.sm31;
        emojiIds[31] = R.drawable.sm32;
        emojiIds[32] = R.drawable.sm33;
        emojiIds[33] = R.drawable.sm34;
        emojiIds[34] = R.drawable.sm35;
        emojiIds[35] = R.drawable.sm36;
        emojiIds[36] = R.drawable.sm37;
        emojiIds[37] = R.drawable.sm38;
        emojiIds[38] = R.drawable.sm39;
        emojiIds[39] = R.drawable.sm40;
        emojiIds[40] = R.drawable.sm41;
        emojiIds[41] = R.drawable.sm42;
        emojiIds[42] = R.drawable.sm43;
        emojiIds[43] = R.drawable.sm44;
        emojiIds[44] = R.drawable.sm45;
        emojiIds[45] = R.drawable.sm46;
        emojiIds[46] = R.drawable.sm47;
        emojiIds[47] = R.drawable.sm48;
        emojiIds[48] = R.drawable.sm49;
        emojiIds[49] = R.drawable.sm50;
        emojiIds[50] = R.drawable.sm51;
        emojiIds[51] = R.drawable.sm52;
        emojiIds[52] = R.drawable.sm53;
        emojiIds[53] = R.drawable.sm54;
        emojiIds[54] = R.drawable.sm55;
        emojiIds[55] = R.drawable.sm56;
        emojiIds[56] = R.drawable.sm57;
        emojiIds[57] = R.drawable.sm58;
        emojiIds[58] = R.drawable.sm59;
        emojiIds[59] = R.drawable.sm60;
        emojiIds[60] = R.drawable.sm61;
        emojiIds[61] = R.drawable.sm62;
        emojiIds[62] = R.drawable.sm63;
        emojiIds[63] = R.drawable.sm64;
        emojiIds[64] = R.drawable.sm65;
        emojiIds[65] = R.drawable.sm66;
        emojiIds[66] = R.drawable.sm67;
        emojiIds[67] = R.drawable.sm68;
        emojiIds[68] = R.drawable.sm69;
        emojiIds[69] = R.drawable.sm70;
        emojiIds[70] = R.drawable.sm71;
        emojiIds[71] = R.drawable.sm72;
        emojiIds[72] = R.drawable.sm73;
        emojiIds[73] = R.drawable.sm74;
        emojiIds[74] = R.drawable.sm75;
        emojiIds[75] = R.drawable.sm76;
        emojiIds[76] = R.drawable.sm77;
        emojiIds[77] = R.drawable.sm78;
        emojiIds[78] = R.drawable.sm79;
        emojiIds[79] = R.drawable.sm80;
        emojiIds[80] = R.drawable.sm81;
        emojiIds[81] = R.drawable.sm82;
        emojiIds[82] = R.drawable.sm83;
        emojiIds[83] = R.drawable.sm84;
        emojiIds[84] = R.drawable.sm85;
        emojiIds[85] = R.drawable.sm86;
        emojiIds[86] = R.drawable.sm87;
        emojiIds[87] = R.drawable.sm88;
        emojiIds[88] = R.drawable.sm89;
        emojiIds[89] = R.drawable.sm90;
        emojiIds[90] = R.drawable.sm91;
        emojiIds[91] = R.drawable.sm92;
        emojiIds[92] = R.drawable.sm93;
        emojiIds[93] = R.drawable.sm94;
        emojiIds[94] = R.drawable.sm95;
        emojiIds[95] = R.drawable.sm96;
        emojiIds[96] = R.drawable.sm97;
        emojiIds[97] = R.drawable.sm98;
        emojiIds[98] = R.drawable.sm99;
        emojiIds[99] = R.drawable.sm100;
        emojiIds[100] = R.drawable.sm101;
        emojiIds[101] = R.drawable.sm102;
        emojiIds[102] = R.drawable.sm103;
        emojiIds[103] = R.drawable.sm104;
        emojiIds[104] = R.drawable.sm105;
        emojiIds[105] = R.drawable.sm106;
        emojiIds[106] = R.drawable.sm107;
        emojiIds[107] = R.drawable.sm108;
        emojiIds[108] = R.drawable.sm109;
        emojiIds[109] = R.drawable.sm110;
        emojiIds[110] = R.drawable.sm111;
        // Adding an emoji means growing all three tables to the same new length, binding its id
        // here and, if it should not draw at default size, setting its multiplier above.
        emojiIds[111] = R.drawable.sm112;
    }
}
