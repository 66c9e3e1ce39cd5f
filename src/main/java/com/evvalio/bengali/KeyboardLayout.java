/*
 * Builds, once when the class loads, static tables of key definitions indexed [level][row].
 * keyRows gets keys on all three levels, and englishKeyRows gets keys on levels 0 and 1 only. The
 * static block fills keyRows level by level and creates three action keys on level 0: backspace,
 * symbol switch and space. It reuses those same three objects on every other level, and it calls
 * initEnglishKeyRows between levels 1 and 2 so the English rows can reuse them too. Callers read
 * the arrays directly, and no state here records which level is active.
 */
package com.evvalio.bengali;

import java.util.ArrayList;

/**
 * Contains hardcoded definitions of the keyboard's key rows, three levels of seven rows each.
 */
public class KeyboardLayout {
    /**
     * Java does not allow creating an array of a generic type, so the array is created raw and
     * assigned unchecked. Every slot is null until the static block puts an empty list in it. The
     * first index is the level (0 to 2) and the second is the row (0 to 6).
     */
    public static final ArrayList<KeyDef>[][] keyRows = new ArrayList[3][7];
    /**
     * Same shape as keyRows, but only levels 0 and 1 ever receive keys. Every englishKeyRows[2]
     * slot stays an empty list.
     */
    public static final ArrayList<KeyDef>[][] englishKeyRows = new ArrayList[3][7];

    /**
     * One object shared by every top row. It is the last key of row 0 on keyRows levels 0, 1 and 2
     * and on English levels 0 and 1, so changing one of its fields changes it everywhere.
     */
    private static KeyDef backspaceKey;
    /**
     * One object shared by every bottom row. It sits at index 0 of row 6 on all three keyRows
     * levels and on both English levels.
     */
    private static KeyDef symbolSwitchKey;
    /**
     * One object shared by every bottom row, always at index 2 of row 6. It is the only key in
     * this class built with a non-null third argument and with 21 rather than 10 as the fourth.
     */
    private static KeyDef spaceKey;

    static {
        // Each slot has to hold a list before the add calls below, because calling add on a null
        // slot would throw NullPointerException.
        for (int r = 0; r < keyRows.length; ++r) {
            for (int i =0; i < keyRows[r].length; ++i) {
                keyRows[r][i] = new ArrayList();
            }

        }

        // row is only an alias for whichever slot list was last assigned to it. Reassigning it
        // before each block is what decides which row the following adds go into, so a block moved
        // without its assignment fills the wrong row.
        ArrayList<KeyDef> row;
        // Level 0.
        row = keyRows[0][0];
        // Every key in this class passes null as the first argument. Four constructor forms
        // appear: four arguments; four plus two booleans; four plus a kind and one boolean; four
        // plus a kind and two booleans. New keys should copy the form of their neighbours exactly.
        row.add(new KeyDef(null, "A", null, 10));
        row.add(new KeyDef(null, "F", null, 10));
        row.add(new KeyDef(null, "D", null, 10));
        row.add(new KeyDef(null, "E", null, 10));
        row.add(new KeyDef(null, "K", null, 10));
        row.add(new KeyDef(null, "L", null, 10));
        row.add(new KeyDef(null, "M", null, 10));
        // This "N" key and the KCR key at the end of row 6 share the label "N". The backspace key
        // below also shares the label "X" with a key in row 2. A lookup by label alone can
        // therefore match two keys on level 0, so kind or object identity is needed to tell them
        // apart.
        row.add(new KeyDef(null, "N", null, 10));
        // Must be assigned here, before initEnglishKeyRows runs. That method adds backspaceKey to
        // its rows and would add null if this assignment came later. isAction and kind are set
        // afterwards because this constructor call takes no kind.
        backspaceKey = new KeyDef(null, "X", null, 10);
        backspaceKey.isAction = true;
        backspaceKey.kind = KeyDef.KeyKind.KBS;
        // The same backspace instance is added to row 0 of the other levels later, rather than a
        // copy.
        row.add(backspaceKey);

        row = keyRows[0][1];
        row.add(new KeyDef(null, "B", null, 10));
        row.add(new KeyDef(null, "C", null, 10));
        // Level 0 mostly uses the four-argument form. A few keys pass two booleans, either as
        // true,false or as false,true, and each key's pattern must be kept as written.
        row.add(new KeyDef(null, "w", null, 10, true, false));
        row.add(new KeyDef(null, "x", null, 10, false, true));
        row.add(new KeyDef(null, "P", null, 10));
        row.add(new KeyDef(null, "Q", null, 10));
        row.add(new KeyDef(null, "R", null, 10));
        row.add(new KeyDef(null, "S", null, 10));
        row.add(new KeyDef(null, "T", null, 10));

        row = keyRows[0][2];
        row.add(new KeyDef(null, "G", null, 10));
        row.add(new KeyDef(null, "H", null, 10));
        row.add(new KeyDef(null, "I", null, 10));
        row.add(new KeyDef(null, "J", null, 10));
        row.add(new KeyDef(null, "U", null, 10));
        row.add(new KeyDef(null, "V", null, 10));
        row.add(new KeyDef(null, "W", null, 10));
        row.add(new KeyDef(null, "X", null, 10));
        row.add(new KeyDef(null, "Y", null, 10));

        row = keyRows[0][3];
        // These labels begin with a space, so each string is two characters long. The space is
        // part of the label and must survive edits.
        row.add(new KeyDef(null, " s", null, 10, false, true));
        row.add(new KeyDef(null, " u", null, 10, false, true));
        row.add(new KeyDef(null, " y", null, 10, false, true));
        row.add(new KeyDef(null, " ~", null, 10, false, true));
        row.add(new KeyDef(null, "Z", null, 10));
        row.add(new KeyDef(null, "_", null, 10));
        row.add(new KeyDef(null, "`", null, 10));
        row.add(new KeyDef(null, "a", null, 10));
        row.add(new KeyDef(null, "b", null, 10));

        row = keyRows[0][4];
        row.add(new KeyDef(null, "v", null, 10, false, true));
        row.add(new KeyDef(null, "\u0160", null, 10, false, true));
        row.add(new KeyDef(null, "\u2020", null, 10, true, false));
        row.add(new KeyDef(null, "\u02c6", null, 10, true, false));
        row.add(new KeyDef(null, "c", null, 10));
        row.add(new KeyDef(null, "d", null, 10));
        row.add(new KeyDef(null, "e", null, 10));
        row.add(new KeyDef(null, "f", null, 10));
        row.add(new KeyDef(null, "g", null, 10));

        row = keyRows[0][5];
        row.add(new KeyDef(null, "'", null, 10, false, true));
        row.add(new KeyDef(null, " \u201e", null, 10, false, true));
        row.add(new KeyDef(null, "&", null, 10, false, true));
        row.add(new KeyDef(null, "r", null, 10, false, true));
        row.add(new KeyDef(null, "h", null, 10));
        row.add(new KeyDef(null, "i", null, 10));
        row.add(new KeyDef(null, "j", null, 10));
        row.add(new KeyDef(null, ",", null, 10));
        row.add(new KeyDef(null, "|", null, 10));

        // Row 6 is the bottom row on every level. Here it holds eight keys: the switch key, one
        // character key, the space key, four character keys and a final KCR key.
        row = keyRows[0][6];
        // This one instance is placed first in row 6 of every level and of both English levels. It
        // therefore carries the same "1/3" label on all of them.
        symbolSwitchKey = new KeyDef(null, "1/3", null, 10);
        symbolSwitchKey.isAction = true;
        symbolSwitchKey.kind = KeyDef.KeyKind.KSEL;
        row.add(symbolSwitchKey);
        row.add(new KeyDef(null, "!", null, 10));

        // Added after one character key, so on every level and on both English levels the space
        // key is at index 2 of row 6.
        spaceKey = new KeyDef(null, "space", " ", 21);
        spaceKey.isAction = true;
        spaceKey.kind = KeyDef.KeyKind.KSP;
        row.add(spaceKey);

        row.add(new KeyDef(null, "n", null, 10));
        row.add(new KeyDef(null, "k", null, 10));
        row.add(new KeyDef(null, "l", null, 10));
        row.add(new KeyDef(null, "m", null, 10));
        // This is the only KCR key with a non-empty label. The KCR keys on level 2 and on English
        // levels 0 and 1 use "". Level 1's row 6 has no KCR key.
        row.add(new KeyDef(null, "N", null, 10, KeyDef.KeyKind.KCR, true));

        // Level 1 (numbers).
        row = keyRows[1][0];
        // On level 1 only the digits and "." use the KNUM kind with false as the boolean. The
        // other keys on this level use the four-argument form, except one key in row 5.
        row.add(new KeyDef(null, "1", null, 10, KeyDef.KeyKind.KNUM, false));
        row.add(new KeyDef(null, "2", null, 10, KeyDef.KeyKind.KNUM, false));
        row.add(new KeyDef(null, "3", null, 10, KeyDef.KeyKind.KNUM, false));
        row.add(new KeyDef(null, "\u00b0", null, 10));
        row.add(new KeyDef(null, "\u00b1", null, 10));
        row.add(new KeyDef(null, "\u00b2", null, 10));
        row.add(new KeyDef(null, "\u00b3", null, 10));
        row.add(new KeyDef(null, "\u00b4", null, 10));
        // Same backspace object as level 0, so level 1's top row also has nine keys.
        row.add(backspaceKey);

        row = keyRows[1][1];
        row.add(new KeyDef(null, "4", null, 10, KeyDef.KeyKind.KNUM, false));
        row.add(new KeyDef(null, "5", null, 10, KeyDef.KeyKind.KNUM, false));
        row.add(new KeyDef(null, "6", null, 10, KeyDef.KeyKind.KNUM, false));
        row.add(new KeyDef(null, "\u00b5", null, 10));
        row.add(new KeyDef(null, "\u00b7", null, 10));
        // This label and the next one end with a space, unlike their neighbours. The space is part
        // of the string and changes its length to two.
        row.add(new KeyDef(null, "\u00b9 ", null, 10));
        row.add(new KeyDef(null, "\u00ba ", null, 10));
        row.add(new KeyDef(null, "\u00bb", null, 10));
        row.add(new KeyDef(null, "\u00bc", null, 10));

        row = keyRows[1][2];
        row.add(new KeyDef(null, "7", null, 10, KeyDef.KeyKind.KNUM, false));
        row.add(new KeyDef(null, "8", null, 10, KeyDef.KeyKind.KNUM, false));
        row.add(new KeyDef(null, "9", null, 10, KeyDef.KeyKind.KNUM, false));
        row.add(new KeyDef(null, "\u00bd", null, 10));
        row.add(new KeyDef(null, "\u00be", null, 10));
        row.add(new KeyDef(null, "\u00c0", null, 10));
        row.add(new KeyDef(null, "\u00c1", null, 10));
        row.add(new KeyDef(null, "\u00c2", null, 10));
        row.add(new KeyDef(null, "\u00c3", null, 10));

        row = keyRows[1][3];
        // The digits form a 3 by 3 block in rows 0 to 2, and "." and "0" start row 3, each
        // followed by the level's other keys.
        row.add(new KeyDef(null, ".", null, 10, KeyDef.KeyKind.KNUM, false));
        row.add(new KeyDef(null, "0", null, 10, KeyDef.KeyKind.KNUM, false));

        // This label holds two code points as one string. Splitting it would make two keys instead
        // of one.
        row.add(new KeyDef(null, "\u0161\u0153", null, 10));
        row.add(new KeyDef(null, "\u00c4", null, 10));
        row.add(new KeyDef(null, "\u00c5", null, 10));
        row.add(new KeyDef(null, "\u00c6", null, 10));
        row.add(new KeyDef(null, "\u00c7", null, 10));
        row.add(new KeyDef(null, "\u00c8", null, 10));
        row.add(new KeyDef(null, "\u00c9", null, 10));

        row = keyRows[1][4];
        row.add(new KeyDef(null, "\"", null, 10));
        row.add(new KeyDef(null, "\u00cb", null, 10));
        row.add(new KeyDef(null, "\u00cc", null, 10));
        row.add(new KeyDef(null, "\u00ce", null, 10));
        row.add(new KeyDef(null, "\u00cf", null, 10));
        row.add(new KeyDef(null, "\u00d0", null, 10));
        row.add(new KeyDef(null, "\u00d7", null, 10));
        row.add(new KeyDef(null, "\u00d8", null, 10));
        row.add(new KeyDef(null, "\u00d9", null, 10));

        row = keyRows[1][5];
        row.add(new KeyDef(null, "\u00da", null, 10));
        // The only key on level 1 built with the two-boolean form, here false,true.
        row.add(new KeyDef(null, "t", null, 10, false, true));
        row.add(new KeyDef(null, "\u00db", null, 10));
        row.add(new KeyDef(null, "o", null, 10));
        row.add(new KeyDef(null, "p", null, 10));
        row.add(new KeyDef(null, "q", null, 10));
        row.add(new KeyDef(null, "\u00dc", null, 10));
        row.add(new KeyDef(null, "\u00dd", null, 10));
        row.add(new KeyDef(null, "\u00de", null, 10));

        // Level 1's bottom row ends after five character keys with no KCR key. It holds eight
        // keys: switch, one character, space and five characters.
        row = keyRows[1][6];
        row.add(symbolSwitchKey);
        row.add(new KeyDef(null, "?", null, 10));
        row.add(spaceKey);
        row.add(new KeyDef(null, "\u00df", null, 10));

        row.add(new KeyDef(null, "\u00e0", null, 10));
        row.add(new KeyDef(null, "\u00e1", null, 10));
        row.add(new KeyDef(null, "\u00e2", null, 10));
        row.add(new KeyDef(null, "\u00e3", null, 10));

        // Placed after the three shared action keys are assigned. If this call ran before the
        // symbol switch or space key were created, their English slots would receive null, and
        // ArrayList accepts null without complaint, so the failure would only show when a row is
        // read. Level 2 is built afterwards and does not affect the English rows.
        initEnglishKeyRows();

        // Level 2.
        row = keyRows[2][0];
        // Level 2 follows the same frame as level 0: a top row ending with backspace and a bottom
        // row starting with switch and space.
        row.add(new KeyDef(null, "\u201d", null, 10));
        row.add(new KeyDef(null, "\u0161", null, 10));
        row.add(new KeyDef(null, "\u203a", null, 10));
        row.add(new KeyDef(null, "\u2122", null, 10));
        row.add(new KeyDef(null, "\u00a4", null, 10));
        row.add(new KeyDef(null, "\u2022", null, 10));
        row.add(new KeyDef(null, "\u00ae", null, 10));
        row.add(new KeyDef(null, "\u00af", null, 10));
        // Shared backspace again, ending level 2's top row.
        row.add(backspaceKey);

        row = keyRows[2][1];

        // In this row every key except the last uses the false,true two-boolean form, and most of
        // these labels begin with a space.
        row.add(new KeyDef(null, " \u00d6", null, 10, false, true));
        row.add(new KeyDef(null, " \u00aa", null, 10, false, true));
        row.add(new KeyDef(null, " \u00ab", null, 10, false, true));
        row.add(new KeyDef(null, " \u0153", null, 10, false, true));
        row.add(new KeyDef(null, " ^", null, 10, false, true));
        row.add(new KeyDef(null, "\u0178", null, 10, false, true));
        row.add(new KeyDef(null, " \u2039", null, 10, false, true));
        row.add(new KeyDef(null, " \u0152", null, 10, false, true));
        // Only key of row 1 built with the four-argument form.
        row.add(new KeyDef(null, "\u2212", null, 10));

        row = keyRows[2][2];
        // This row holds ten keys, all in the false,true form, one more than any other character
        // row in either table.
        row.add(new KeyDef(null, " \u00f8", null, 10, false, true));
        row.add(new KeyDef(null, " \u00a5", null, 10, false, true));
        row.add(new KeyDef(null, " \u00a2", null, 10, false, true));
        row.add(new KeyDef(null, " \u00a3", null, 10, false, true));
        row.add(new KeyDef(null, " \u00bf", null, 10, false, true));
        row.add(new KeyDef(null, " \u00cd", null, 10, false, true));
        row.add(new KeyDef(null, "\u00a8", null, 10, false, true));
        row.add(new KeyDef(null, " \u2019", null, 10, false, true));
        row.add(new KeyDef(null, " \u0192", null, 10, false, true));
        row.add(new KeyDef(null, " \u2018", null, 10, false, true));

        row = keyRows[2][3];

        // Row 3 of level 2 holds nine keys, all in the four-argument form.
        row.add(new KeyDef(null, "*", null, 10));

        row.add(new KeyDef(null, "%", null, 10));
        row.add(new KeyDef(null, "/", null, 10));
        row.add(new KeyDef(null, "-", null, 10));
        // This label, and those two and three lines below, are two characters long and each forms
        // one key.
        row.add(new KeyDef(null, "\u201dQ", null, 10));
        row.add(new KeyDef(null, "\u00b8", null, 10));
        row.add(new KeyDef(null, "\u0161\u00a2", null, 10));
        row.add(new KeyDef(null, "K\u00ac", null, 10));
        row.add(new KeyDef(null, "\u00ff", null, 10));

        row = keyRows[2][4];
        row.add(new KeyDef(null, "\u00f4", null, 10));
        row.add(new KeyDef(null, "\u00f5", null, 10));
        row.add(new KeyDef(null, "\u00f6", null, 10));
        row.add(new KeyDef(null, "\u00f7", null, 10));
        row.add(new KeyDef(null, "\u00f9", null, 10));
        row.add(new KeyDef(null, "\u00fe", null, 10));
        row.add(new KeyDef(null, "\u00fb", null, 10));
        row.add(new KeyDef(null, "\u00fc", null, 10));
        row.add(new KeyDef(null, "\u00fd", null, 10));

        row = keyRows[2][5];
        row.add(new KeyDef(null, "\u00e4", null, 10));
        row.add(new KeyDef(null, "\u00e5", null, 10));
        row.add(new KeyDef(null, "\u00e7", null, 10));
        row.add(new KeyDef(null, "\u00e9", null, 10));
        row.add(new KeyDef(null, "\u00ea", null, 10));
        row.add(new KeyDef(null, "\u00eb", null, 10));
        row.add(new KeyDef(null, "\u00ec", null, 10));
        row.add(new KeyDef(null, "\u00ed", null, 10));
        row.add(new KeyDef(null, "\u00ee", null, 10));

        row = keyRows[2][6];
        // Shared switch key at index 0, followed by one character key and the shared space key at
        // index 2.
        row.add(symbolSwitchKey);

        row.add(new KeyDef(null, "\u00ef", null, 10));

        row.add(spaceKey);
        row.add(new KeyDef(null, "\u00f0", null, 10));
        row.add(new KeyDef(null, "\u00f1", null, 10));
        row.add(new KeyDef(null, "\u00f2", null, 10));
        row.add(new KeyDef(null, "\u00f3", null, 10));
        // KCR key with an empty label, the eighth and last key of level 2's bottom row.
        row.add(new KeyDef(null, "", null, 10, KeyDef.KeyKind.KCR, true));
    }

    /**
     * Rebuilds English levels 0 and 1 from scratch. Precondition: backspaceKey, symbolSwitchKey and
     * spaceKey are already assigned. A second call puts a new list in every slot, so code still
     * holding an earlier row list keeps the old one. Level 2 slots end up empty.
     */
    static void initEnglishKeyRows() {
        // Replace every row with a fresh list.
        for (int r = 0; r < keyRows.length; ++r) {
            // The outer loop is bounded by keyRows.length, but it indexes englishKeyRows, and the
            // inner bound is the literal 7. Both match the [3][7] shape only as long as the two
            // arrays keep it. Resizing either dimension means updating these bounds as well.
            for (int i = 0; i < 7; ++i) {
                // A new list goes into every slot, level 2 included, so repeated calls never add
                // keys twice. The level 2 slots get no keys afterwards.
                englishKeyRows[r][i] = new ArrayList();
            }
        }
        // Used the same way as in the static block: each block reassigns row before adding to it.
        ArrayList<KeyDef> row;

        row = englishKeyRows[0][0];
        // Every character key on the English levels uses KCHAR with both trailing flags true. Only
        // the shared action keys and the KCR key at the end of row 6 differ.
        row.add(new KeyDef(null, "!", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "$", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "%", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "@", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "&", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "*", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "(", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, ")", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        // Same backspace object as in keyRows, so English top rows also hold eight characters
        // followed by backspace.
        row.add(backspaceKey);

        row = englishKeyRows[0][1];
        row.add(new KeyDef(null, ";", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, ":", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "-", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "_", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "+", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "=", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "/", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "<", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, ">", null, 10, KeyDef.KeyKind.KCHAR, true, true));

        row = englishKeyRows[0][2];
        // Digits 1 to 9 fill this row, while "0" sits at index 1 of the bottom row, between the
        // switch and space keys.
        row.add(new KeyDef(null, "1", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "2", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "3", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "4", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "5", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "6", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "7", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "8", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "9", null, 10, KeyDef.KeyKind.KCHAR, true, true));

        row = englishKeyRows[0][3];
        // Rows 3 to 5 hold lowercase letters. English level 1 puts the uppercase forms in the same
        // positions, so in rows 3 and 4 and in the first eight keys of row 5, a key and its
        // counterpart share an index.
        row.add(new KeyDef(null, "q", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "w", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "e", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "r", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "t", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "y", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "u", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "i", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "o", null, 10, KeyDef.KeyKind.KCHAR, true, true));

        row = englishKeyRows[0][4];
        row.add(new KeyDef(null, "a", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "s", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "d", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "f", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "g", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "h", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "j", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "k", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "l", null, 10, KeyDef.KeyKind.KCHAR, true, true));

        row = englishKeyRows[0][5];
        row.add(new KeyDef(null, "z", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "x", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "c", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "v", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "b", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "n", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "m", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "p", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        // The last key of row 5 is "#" here, but the key at the same index on English level 1 is a
        // different symbol, so the case match stops at index 7.
        row.add(new KeyDef(null, "#", null, 10, KeyDef.KeyKind.KCHAR, true, true));

        // The bottom row holds eight keys: switch, "0", space, four punctuation keys and the final
        // KCR key.
        row = englishKeyRows[0][6];
        row.add(symbolSwitchKey);
        row.add(new KeyDef(null, "0", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(spaceKey);
        row.add(new KeyDef(null, ",", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\"", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "?", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, ".", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        // English bottom rows end with a KCR key whose label is empty.
        row.add(new KeyDef(null, "", null, 10, KeyDef.KeyKind.KCR, true));

        // English level 1 starts with eight symbol keys and ends its top row with the shared
        // backspace, matching level 0's layout.
        row = englishKeyRows[1][0];
        row.add(new KeyDef(null, "~", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "`", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "^", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "'", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u00a3", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u20ac", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u00a9", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u00ae", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(backspaceKey);

        row = englishKeyRows[1][1];
        // Rows 1 and 2 of English level 1 hold nine symbol keys each, all in the KCHAR form with
        // both flags true.
        row.add(new KeyDef(null, "|", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u03c0", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u00a2", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u2264", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u2265", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u2260", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u00a7", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "{", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "}", null, 10, KeyDef.KeyKind.KCHAR, true, true));

        row = englishKeyRows[1][2];
        row.add(new KeyDef(null, "\u00bd", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u00bc", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u00be", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u00a5", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u03b8", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u221a", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u2105", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u2206", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u2122", null, 10, KeyDef.KeyKind.KCHAR, true, true));

        row = englishKeyRows[1][3];
        // Uppercase letters at the same indices as the lowercase letters in English level 0 row 3.
        row.add(new KeyDef(null, "Q", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "W", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "E", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "R", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "T", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "Y", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "U", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "I", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "O", null, 10, KeyDef.KeyKind.KCHAR, true, true));

        row = englishKeyRows[1][4];
        row.add(new KeyDef(null, "A", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "S", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "D", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "F", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "G", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "H", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "J", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "K", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "L", null, 10, KeyDef.KeyKind.KCHAR, true, true));

        row = englishKeyRows[1][5];
        row.add(new KeyDef(null, "Z", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "X", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "C", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "V", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "B", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "N", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "M", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "P", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u2205", null, 10, KeyDef.KeyKind.KCHAR, true, true));

        // Same bottom-row frame as English level 0: shared switch at index 0 and shared space at
        // index 2.
        row = englishKeyRows[1][6];
        row.add(symbolSwitchKey);

        row.add(new KeyDef(null, "\u2248", null, 10, KeyDef.KeyKind.KCHAR, true, true));

        row.add(spaceKey);
        row.add(new KeyDef(null, "\u2030", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u2229", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u222a", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        row.add(new KeyDef(null, "\u2261", null, 10, KeyDef.KeyKind.KCHAR, true, true));
        // Closing KCR key with an empty label, the eighth key in this row.
        row.add(new KeyDef(null, "", null, 10, KeyDef.KeyKind.KCR, true));
    }
}
