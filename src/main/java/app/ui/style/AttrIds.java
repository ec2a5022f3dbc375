/*
 * Holds a fixed table of int arrays, ATTRS_1 through ATTRS_142, and a set of int constants that
 * name positions inside some of those arrays. Reading code can then write ATTRS_n[ATTRS_n_INDEX_i]
 * instead of a bare number. The class has no methods and no mutable fields of its own; every field
 * is static final and is set once, when the class is initialized. Each constant must equal the
 * position of its element in its own array. If you reorder, insert into or remove from an array,
 * re-check every constant that carries that array's number.
 */
package app.ui.style;

/**
 * Attribute id arrays for styled views. Each {@code ATTRS_n_INDEX_i} constant holds the
 * position {@code i} of an attribute inside the array {@code ATTRS_n}.
 */
public final class AttrIds {

    /**
     * Constants for one array are scattered through this list rather than grouped, so search for
     * the ATTRS_24_INDEX_ prefix to see every named position of ATTRS_24. Worked example: ATTRS_24
     * has 24 elements, indices 0 to 23. ATTRS_24[ATTRS_24_INDEX_17] counts from 0 to reach
     * 2130969643. The same value sits at position 3 of ATTRS_60, which shows that a position only
     * has meaning inside the array whose number the constant carries.
     */
    public static final int ATTRS_24_INDEX_17 = 17;
    /**
     * ATTRS_77 holds 10 elements, so its valid positions are 0 to 9; position 7 reads 2130969269.
     */
    public static final int ATTRS_77_INDEX_7 = 7;
    /**
     * ATTRS_101 holds 35 elements (positions 0 to 34); position 23 reads 2130969267.
     */
    public static final int ATTRS_101_INDEX_23 = 23;
    /**
     * In ATTRS_120, position 5 reads 2130968662, the element right after 2130968661 at position 4.
     */
    public static final int ATTRS_120_INDEX_5 = 5;
    /**
     * ATTRS_132 is the longest array with named positions here, at 72 elements (0 to 71). Position
     * 21 falls in the run of six consecutive values that starts at position 18, and reads
     * 2130968936.
     */
    public static final int ATTRS_132_INDEX_21 = 21;
    /**
     * ATTRS_133 has three elements, so 2 is its last valid position; it reads 2130969047.
     */
    public static final int ATTRS_133_INDEX_2 = 2;
    /**
     * Each of these fields is a static final int initialized from a literal, which makes it a
     * compile-time constant. The Java compiler copies such values into the classes that read them.
     * After changing a value, recompile every class that uses it, or those classes keep the old
     * position.
     */
    public static final int ATTRS_24_INDEX_18 = 18;
    public static final int ATTRS_77_INDEX_8 = 8;
    public static final int ATTRS_101_INDEX_24 = 24;
    public static final int ATTRS_120_INDEX_6 = 6;
    public static final int ATTRS_132_INDEX_22 = 22;
    public static final int ATTRS_24_INDEX_19 = 19;
    public static final int ATTRS_77_INDEX_9 = 9;
    public static final int ATTRS_101_INDEX_25 = 25;
    public static final int ATTRS_120_INDEX_7 = 7;
    public static final int ATTRS_132_INDEX_23 = 23;
    public static final int ATTRS_24_INDEX_20 = 20;
    /**
     * ATTRS_32 has two elements, 2130968806 and 2130968809, so only positions 0 and 1 are valid
     * for it.
     */
    public static final int ATTRS_32_INDEX_0 = 0;
    /**
     * Position 0 of ATTRS_73 reads 16843296. That same value is at position 5 of ATTRS_114, so the
     * index constant for one array cannot be reused for another, even when the value matches.
     */
    public static final int ATTRS_73_INDEX_0 = 0;
    public static final int ATTRS_101_INDEX_26 = 26;
    public static final int ATTRS_120_INDEX_8 = 8;
    public static final int ATTRS_132_INDEX_24 = 24;
    public static final int ATTRS_24_INDEX_21 = 21;
    public static final int ATTRS_32_INDEX_1 = 1;
    public static final int ATTRS_73_INDEX_1 = 1;
    /**
     * ATTRS_78 position 0 reads 16843237. The same value is at position 6 of ATTRS_29, position 5
     * of ATTRS_74 and position 11 of ATTRS_90, so four different indices lead to one value.
     */
    public static final int ATTRS_78_INDEX_0 = 0;
    public static final int ATTRS_101_INDEX_27 = 27;
    public static final int ATTRS_120_INDEX_9 = 9;
    public static final int ATTRS_132_INDEX_25 = 25;
    public static final int ATTRS_24_INDEX_23 = 23;
    public static final int ATTRS_73_INDEX_2 = 2;
    public static final int ATTRS_78_INDEX_1 = 1;
    public static final int ATTRS_101_INDEX_30 = 30;
    public static final int ATTRS_132_INDEX_26 = 26;
    /**
     * The ATTRS_20 constants cover every position from 0 to 21 of its 22 elements. Position 0
     * reads 2130968653.
     */
    public static final int ATTRS_20_INDEX_0 = 0;
    public static final int ATTRS_33_INDEX_0 = 0;
    public static final int ATTRS_73_INDEX_3 = 3;
    public static final int ATTRS_78_INDEX_2 = 2;
    public static final int ATTRS_101_INDEX_31 = 31;
    public static final int ATTRS_132_INDEX_27 = 27;
    public static final int ATTRS_20_INDEX_1 = 1;
    public static final int ATTRS_33_INDEX_1 = 1;
    public static final int ATTRS_73_INDEX_4 = 4;
    public static final int ATTRS_78_INDEX_3 = 3;
    /**
     * ATTRS_98 holds five elements. Position 0 is 16843093 and position 4 (ATTRS_98_INDEX_4) is
     * the last, 2130969772.
     */
    public static final int ATTRS_98_INDEX_0 = 0;
    public static final int ATTRS_101_INDEX_32 = 32;
    public static final int ATTRS_132_INDEX_28 = 28;
    public static final int ATTRS_20_INDEX_2 = 2;
    public static final int ATTRS_33_INDEX_2 = 2;
    public static final int ATTRS_73_INDEX_5 = 5;
    public static final int ATTRS_78_INDEX_4 = 4;
    public static final int ATTRS_98_INDEX_1 = 1;
    public static final int ATTRS_101_INDEX_33 = 33;
    public static final int ATTRS_132_INDEX_29 = 29;
    public static final int ATTRS_20_INDEX_3 = 3;
    /**
     * ATTRS_27 has 13 elements, and this is the only one of its positions given a name in this
     * class. Counting 16843071, 16843072, 2130968737 and then 2130968738 gives position 3.
     */
    public static final int ATTRS_27_INDEX_3 = 3;
    public static final int ATTRS_78_INDEX_5 = 5;
    public static final int ATTRS_98_INDEX_2 = 2;
    public static final int ATTRS_101_INDEX_34 = 34;
    public static final int ATTRS_132_INDEX_30 = 30;
    public static final int ATTRS_20_INDEX_4 = 4;
    /**
     * ATTRS_74 holds 22 elements. Position 0 reads 16842964, the same value as position 0 of
     * ATTRS_11.
     */
    public static final int ATTRS_74_INDEX_0 = 0;
    public static final int ATTRS_78_INDEX_6 = 6;
    public static final int ATTRS_98_INDEX_3 = 3;
    public static final int ATTRS_132_INDEX_31 = 31;
    public static final int ATTRS_20_INDEX_5 = 5;
    public static final int ATTRS_74_INDEX_1 = 1;
    public static final int ATTRS_78_INDEX_7 = 7;
    public static final int ATTRS_98_INDEX_4 = 4;
    public static final int ATTRS_132_INDEX_32 = 32;
    public static final int ATTRS_20_INDEX_6 = 6;
    /**
     * ATTRS_29 holds 42 elements (positions 0 to 41). Position 0 reads 16842804, which also opens
     * ATTRS_18, ATTRS_86, ATTRS_113, ATTRS_114 and ATTRS_133.
     */
    public static final int ATTRS_29_INDEX_0 = 0;
    public static final int ATTRS_74_INDEX_2 = 2;
    /**
     * Positions 11 and 12 of ATTRS_78 read 2130969847 and 2130969848. Position 12 is the last of
     * its 13 elements.
     */
    public static final int ATTRS_78_INDEX_11 = 11;
    public static final int ATTRS_132_INDEX_33 = 33;
    public static final int ATTRS_20_INDEX_7 = 7;
    public static final int ATTRS_29_INDEX_1 = 1;
    public static final int ATTRS_74_INDEX_3 = 3;
    public static final int ATTRS_78_INDEX_12 = 12;
    /**
     * ATTRS_99 holds 14 elements with a constant for each of positions 0 to 13. Position 0 reads
     * 2130968661.
     */
    public static final int ATTRS_99_INDEX_0 = 0;
    public static final int ATTRS_132_INDEX_34 = 34;
    public static final int ATTRS_20_INDEX_8 = 8;
    public static final int ATTRS_29_INDEX_3 = 3;
    public static final int ATTRS_74_INDEX_4 = 4;
    /**
     * ATTRS_99 position 1 reads 2130969031. That value also sits at position 3 of ATTRS_11, 6 of
     * ATTRS_120, 8 of ATTRS_101 and 9 of ATTRS_74, each reached through its own array's constant.
     */
    public static final int ATTRS_99_INDEX_1 = 1;
    public static final int ATTRS_132_INDEX_35 = 35;
    public static final int ATTRS_20_INDEX_9 = 9;
    public static final int ATTRS_29_INDEX_4 = 4;
    public static final int ATTRS_74_INDEX_5 = 5;
    public static final int ATTRS_79_INDEX_0 = 0;
    public static final int ATTRS_99_INDEX_2 = 2;
    /**
     * ATTRS_130 holds 16 elements. Position 0 reads 16842901.
     */
    public static final int ATTRS_130_INDEX_0 = 0;
    public static final int ATTRS_132_INDEX_36 = 36;
    public static final int ATTRS_20_INDEX_10 = 10;
    public static final int ATTRS_29_INDEX_5 = 5;
    public static final int ATTRS_74_INDEX_6 = 6;
    public static final int ATTRS_79_INDEX_1 = 1;
    public static final int ATTRS_99_INDEX_3 = 3;
    /**
     * ATTRS_107 holds one element, so 0 is its only valid index. Its value 2130969435 is also
     * ATTRS_33[ATTRS_33_INDEX_1].
     */
    public static final int ATTRS_107_INDEX_0 = 0;
    public static final int ATTRS_130_INDEX_1 = 1;
    public static final int ATTRS_132_INDEX_37 = 37;
    public static final int ATTRS_20_INDEX_11 = 11;
    public static final int ATTRS_29_INDEX_6 = 6;
    public static final int ATTRS_74_INDEX_7 = 7;
    public static final int ATTRS_79_INDEX_2 = 2;
    public static final int ATTRS_99_INDEX_4 = 4;
    public static final int ATTRS_130_INDEX_2 = 2;
    public static final int ATTRS_132_INDEX_38 = 38;
    public static final int ATTRS_20_INDEX_12 = 12;
    public static final int ATTRS_29_INDEX_7 = 7;
    public static final int ATTRS_74_INDEX_8 = 8;
    public static final int ATTRS_79_INDEX_3 = 3;
    public static final int ATTRS_99_INDEX_5 = 5;
    public static final int ATTRS_130_INDEX_3 = 3;
    public static final int ATTRS_132_INDEX_39 = 39;
    public static final int ATTRS_20_INDEX_13 = 13;
    public static final int ATTRS_29_INDEX_8 = 8;
    public static final int ATTRS_74_INDEX_9 = 9;
    public static final int ATTRS_79_INDEX_4 = 4;
    public static final int ATTRS_99_INDEX_6 = 6;
    public static final int ATTRS_130_INDEX_4 = 4;
    public static final int ATTRS_132_INDEX_40 = 40;
    public static final int ATTRS_20_INDEX_14 = 14;
    public static final int ATTRS_29_INDEX_9 = 9;
    public static final int ATTRS_74_INDEX_10 = 10;
    public static final int ATTRS_79_INDEX_6 = 6;
    public static final int ATTRS_99_INDEX_7 = 7;
    public static final int ATTRS_130_INDEX_5 = 5;
    public static final int ATTRS_132_INDEX_41 = 41;
    public static final int ATTRS_20_INDEX_15 = 15;
    public static final int ATTRS_29_INDEX_10 = 10;
    public static final int ATTRS_74_INDEX_11 = 11;
    public static final int ATTRS_79_INDEX_7 = 7;
    public static final int ATTRS_99_INDEX_8 = 8;
    /**
     * ATTRS_111 has a single element, 2130969242, read at position 0.
     */
    public static final int ATTRS_111_INDEX_0 = 0;
    public static final int ATTRS_130_INDEX_6 = 6;
    public static final int ATTRS_132_INDEX_42 = 42;
    public static final int ATTRS_20_INDEX_16 = 16;
    public static final int ATTRS_29_INDEX_11 = 11;
    public static final int ATTRS_74_INDEX_12 = 12;
    public static final int ATTRS_79_INDEX_8 = 8;
    public static final int ATTRS_99_INDEX_9 = 9;
    public static final int ATTRS_130_INDEX_7 = 7;
    public static final int ATTRS_132_INDEX_43 = 43;
    public static final int ATTRS_20_INDEX_17 = 17;
    public static final int ATTRS_29_INDEX_12 = 12;
    public static final int ATTRS_74_INDEX_13 = 13;
    public static final int ATTRS_79_INDEX_9 = 9;
    public static final int ATTRS_99_INDEX_10 = 10;
    /**
     * ATTRS_112 has a single element, 2130968690, read at position 0.
     */
    public static final int ATTRS_112_INDEX_0 = 0;
    public static final int ATTRS_130_INDEX_8 = 8;
    public static final int ATTRS_132_INDEX_44 = 44;
    public static final int ATTRS_20_INDEX_18 = 18;
    public static final int ATTRS_29_INDEX_13 = 13;
    /**
     * ATTRS_48 holds 2130968683 and 2130968684. Its position 0 reads the same value as ATTRS_50
     * position 0, whose array contains only that one element.
     */
    public static final int ATTRS_48_INDEX_0 = 0;
    public static final int ATTRS_74_INDEX_14 = 14;
    public static final int ATTRS_79_INDEX_10 = 10;
    public static final int ATTRS_99_INDEX_11 = 11;
    public static final int ATTRS_130_INDEX_9 = 9;
    public static final int ATTRS_132_INDEX_45 = 45;
    public static final int ATTRS_20_INDEX_19 = 19;
    public static final int ATTRS_29_INDEX_14 = 14;
    public static final int ATTRS_48_INDEX_1 = 1;
    public static final int ATTRS_74_INDEX_15 = 15;
    public static final int ATTRS_99_INDEX_12 = 12;
    public static final int ATTRS_130_INDEX_10 = 10;
    public static final int ATTRS_132_INDEX_46 = 46;
    public static final int ATTRS_20_INDEX_20 = 20;
    public static final int ATTRS_29_INDEX_15 = 15;
    public static final int ATTRS_74_INDEX_16 = 16;
    public static final int ATTRS_99_INDEX_13 = 13;
    /**
     * Counting ATTRS_130 from 0, position 12 lands on 2130969150 and position 14 on 2130969902.
     * These are two of the four values ATTRS_130 shares with the tail of ATTRS_18, where they sit
     * at positions 16 and 20 instead.
     */
    public static final int ATTRS_130_INDEX_12 = 12;
    public static final int ATTRS_132_INDEX_47 = 47;
    public static final int ATTRS_20_INDEX_21 = 21;
    public static final int ATTRS_29_INDEX_16 = 16;
    /**
     * ATTRS_74 position 19 reads 2130969847, the same value ATTRS_78_INDEX_11 reads from ATTRS_78.
     * The two constants differ because the value sits at a different depth in each array.
     */
    public static final int ATTRS_74_INDEX_19 = 19;
    /**
     * ATTRS_115 holds ten elements (positions 0 to 9). Its values jump from 2130968926 at position
     * 4 to 2130968928 at position 5, so positions stay consecutive even where the stored values
     * are not.
     */
    public static final int ATTRS_115_INDEX_0 = 0;
    public static final int ATTRS_130_INDEX_14 = 14;
    public static final int ATTRS_132_INDEX_48 = 48;
    public static final int ATTRS_29_INDEX_17 = 17;
    public static final int ATTRS_50_INDEX_0 = 0;
    public static final int ATTRS_74_INDEX_20 = 20;
    /**
     * ATTRS_82 holds 2130968735 then 2130970054. The second value is also the only element of
     * ATTRS_127 and the last element of ATTRS_79, at ATTRS_79_INDEX_10.
     */
    public static final int ATTRS_82_INDEX_0 = 0;
    public static final int ATTRS_115_INDEX_1 = 1;
    public static final int ATTRS_132_INDEX_49 = 49;
    public static final int ATTRS_29_INDEX_18 = 18;
    public static final int ATTRS_74_INDEX_21 = 21;
    public static final int ATTRS_82_INDEX_1 = 1;
    /**
     * ATTRS_101 position 0 reads 16842931. That equals the single element of ATTRS_2 and position
     * 0 of ATTRS_43 and ATTRS_68.
     */
    public static final int ATTRS_101_INDEX_0 = 0;
    public static final int ATTRS_115_INDEX_2 = 2;
    /**
     * ATTRS_131 has one element, 2130969954, so 0 is its only valid index.
     */
    public static final int ATTRS_131_INDEX_0 = 0;
    public static final int ATTRS_132_INDEX_50 = 50;
    public static final int ATTRS_29_INDEX_19 = 19;
    public static final int ATTRS_101_INDEX_1 = 1;
    public static final int ATTRS_115_INDEX_3 = 3;
    public static final int ATTRS_132_INDEX_51 = 51;
    /**
     * ATTRS_23 holds three elements. Position 0 is 16843072 and position 2 (ATTRS_23_INDEX_2) is
     * 2130969251.
     */
    public static final int ATTRS_23_INDEX_0 = 0;
    public static final int ATTRS_29_INDEX_20 = 20;
    /**
     * ATTRS_75 holds four elements. Position 0 reads 16842766, the value that also opens ATTRS_49,
     * ATTRS_118 and ATTRS_132.
     */
    public static final int ATTRS_75_INDEX_0 = 0;
    /**
     * ATTRS_83 is the pair 2130969772, 2130969780. That pair appears side by side at positions 8
     * and 9 of ATTRS_78 and ATTRS_120, 17 and 18 of ATTRS_74, 28 and 29 of ATTRS_101, and 37 and
     * 38 of ATTRS_29.
     */
    public static final int ATTRS_83_INDEX_0 = 0;
    public static final int ATTRS_101_INDEX_2 = 2;
    public static final int ATTRS_115_INDEX_4 = 4;
    /**
     * The low positions of ATTRS_132 are declared here, apart from its higher positions near the
     * top of the list. Position 0 reads 16842766.
     */
    public static final int ATTRS_132_INDEX_0 = 0;
    public static final int ATTRS_132_INDEX_52 = 52;
    public static final int ATTRS_23_INDEX_1 = 1;
    public static final int ATTRS_29_INDEX_21 = 21;
    public static final int ATTRS_75_INDEX_1 = 1;
    public static final int ATTRS_83_INDEX_1 = 1;
    public static final int ATTRS_101_INDEX_3 = 3;
    public static final int ATTRS_115_INDEX_5 = 5;
    public static final int ATTRS_132_INDEX_1 = 1;
    public static final int ATTRS_132_INDEX_53 = 53;
    public static final int ATTRS_23_INDEX_2 = 2;
    public static final int ATTRS_29_INDEX_22 = 22;
    /**
     * ATTRS_54 holds 16843017, 16843264 and 2130969163, indexed 0 to 2.
     */
    public static final int ATTRS_54_INDEX_0 = 0;
    public static final int ATTRS_75_INDEX_2 = 2;
    public static final int ATTRS_101_INDEX_4 = 4;
    public static final int ATTRS_115_INDEX_6 = 6;
    public static final int ATTRS_132_INDEX_2 = 2;
    public static final int ATTRS_132_INDEX_54 = 54;
    public static final int ATTRS_29_INDEX_23 = 23;
    public static final int ATTRS_54_INDEX_1 = 1;
    public static final int ATTRS_75_INDEX_3 = 3;
    public static final int ATTRS_101_INDEX_5 = 5;
    public static final int ATTRS_115_INDEX_7 = 7;
    public static final int ATTRS_132_INDEX_3 = 3;
    public static final int ATTRS_132_INDEX_55 = 55;
    /**
     * ATTRS_24 position 0 reads 16843039. The first five elements of ATTRS_24 and ATTRS_117 match,
     * so their constants for positions 0 to 4 coincide.
     */
    public static final int ATTRS_24_INDEX_0 = 0;
    public static final int ATTRS_29_INDEX_24 = 24;
    public static final int ATTRS_54_INDEX_2 = 2;
    /**
     * ATTRS_85 and ATTRS_86 differ only at position 0. Positions 1 and 2 hold 16844159 and
     * 2130969363 in both, so ATTRS_85_INDEX_1 and ATTRS_86_INDEX_1 read the same value.
     */
    public static final int ATTRS_85_INDEX_0 = 0;
    public static final int ATTRS_101_INDEX_6 = 6;
    public static final int ATTRS_115_INDEX_8 = 8;
    public static final int ATTRS_132_INDEX_4 = 4;
    public static final int ATTRS_132_INDEX_56 = 56;
    public static final int ATTRS_24_INDEX_1 = 1;
    public static final int ATTRS_29_INDEX_25 = 25;
    /**
     * ATTRS_76 holds ten elements. Position 1 reads 2130968978, the first of four consecutive
     * values at positions 1 to 4.
     */
    public static final int ATTRS_76_INDEX_1 = 1;
    public static final int ATTRS_85_INDEX_1 = 1;
    public static final int ATTRS_101_INDEX_7 = 7;
    public static final int ATTRS_115_INDEX_9 = 9;
    public static final int ATTRS_132_INDEX_5 = 5;
    public static final int ATTRS_132_INDEX_57 = 57;
    /**
     * ATTRS_11 holds nine elements with constants for positions 0 to 8. Position 0 reads 16842964
     * and position 8 reads the last, 2130969845.
     */
    public static final int ATTRS_11_INDEX_0 = 0;
    public static final int ATTRS_24_INDEX_2 = 2;
    public static final int ATTRS_29_INDEX_26 = 26;
    public static final int ATTRS_76_INDEX_2 = 2;
    public static final int ATTRS_85_INDEX_2 = 2;
    public static final int ATTRS_101_INDEX_8 = 8;
    public static final int ATTRS_132_INDEX_6 = 6;
    public static final int ATTRS_132_INDEX_58 = 58;
    public static final int ATTRS_11_INDEX_1 = 1;
    public static final int ATTRS_24_INDEX_3 = 3;
    public static final int ATTRS_29_INDEX_27 = 27;
    public static final int ATTRS_76_INDEX_3 = 3;
    public static final int ATTRS_101_INDEX_9 = 9;
    public static final int ATTRS_132_INDEX_7 = 7;
    public static final int ATTRS_132_INDEX_59 = 59;
    public static final int ATTRS_11_INDEX_2 = 2;
    public static final int ATTRS_24_INDEX_4 = 4;
    public static final int ATTRS_29_INDEX_28 = 28;
    public static final int ATTRS_76_INDEX_4 = 4;
    /**
     * ATTRS_86 position 0 reads 16842804, which is where it differs from ATTRS_85.
     */
    public static final int ATTRS_86_INDEX_0 = 0;
    public static final int ATTRS_101_INDEX_10 = 10;
    /**
     * ATTRS_117 holds eight elements. Position 2 reads 16843840, the last of the three smaller
     * values that open the array.
     */
    public static final int ATTRS_117_INDEX_2 = 2;
    public static final int ATTRS_132_INDEX_8 = 8;
    /**
     * ATTRS_132 position 62 reads 2130969828, the first of a run of seven consecutive values that
     * ends at position 68.
     */
    public static final int ATTRS_132_INDEX_62 = 62;
    public static final int ATTRS_11_INDEX_3 = 3;
    public static final int ATTRS_24_INDEX_5 = 5;
    public static final int ATTRS_29_INDEX_29 = 29;
    public static final int ATTRS_76_INDEX_6 = 6;
    public static final int ATTRS_86_INDEX_1 = 1;
    public static final int ATTRS_101_INDEX_11 = 11;
    public static final int ATTRS_117_INDEX_3 = 3;
    public static final int ATTRS_132_INDEX_9 = 9;
    public static final int ATTRS_132_INDEX_63 = 63;
    public static final int ATTRS_11_INDEX_4 = 4;
    public static final int ATTRS_24_INDEX_6 = 6;
    public static final int ATTRS_29_INDEX_30 = 30;
    public static final int ATTRS_76_INDEX_7 = 7;
    public static final int ATTRS_86_INDEX_2 = 2;
    public static final int ATTRS_101_INDEX_12 = 12;
    public static final int ATTRS_117_INDEX_4 = 4;
    public static final int ATTRS_132_INDEX_10 = 10;
    public static final int ATTRS_132_INDEX_64 = 64;
    public static final int ATTRS_11_INDEX_5 = 5;
    public static final int ATTRS_24_INDEX_7 = 7;
    public static final int ATTRS_29_INDEX_31 = 31;
    public static final int ATTRS_76_INDEX_8 = 8;
    public static final int ATTRS_101_INDEX_13 = 13;
    public static final int ATTRS_117_INDEX_5 = 5;
    public static final int ATTRS_132_INDEX_11 = 11;
    public static final int ATTRS_132_INDEX_65 = 65;
    public static final int ATTRS_11_INDEX_6 = 6;
    public static final int ATTRS_24_INDEX_8 = 8;
    public static final int ATTRS_29_INDEX_32 = 32;
    public static final int ATTRS_76_INDEX_9 = 9;
    public static final int ATTRS_101_INDEX_14 = 14;
    public static final int ATTRS_117_INDEX_6 = 6;
    public static final int ATTRS_132_INDEX_12 = 12;
    public static final int ATTRS_132_INDEX_66 = 66;
    public static final int ATTRS_11_INDEX_7 = 7;
    public static final int ATTRS_24_INDEX_9 = 9;
    public static final int ATTRS_29_INDEX_33 = 33;
    /**
     * ATTRS_88 holds five elements. Position 0 is 2130969382 and position 4 is 2130969997.
     */
    public static final int ATTRS_88_INDEX_0 = 0;
    public static final int ATTRS_101_INDEX_15 = 15;
    public static final int ATTRS_132_INDEX_13 = 13;
    public static final int ATTRS_132_INDEX_67 = 67;
    public static final int ATTRS_11_INDEX_8 = 8;
    public static final int ATTRS_24_INDEX_10 = 10;
    public static final int ATTRS_29_INDEX_34 = 34;
    /**
     * ATTRS_77 positions 0 to 3 hold 16843191 to 16843194, the same values as ATTRS_74 positions 1
     * to 4. So ATTRS_77_INDEX_0 and ATTRS_74_INDEX_1 name one value at different depths.
     */
    public static final int ATTRS_77_INDEX_0 = 0;
    public static final int ATTRS_88_INDEX_1 = 1;
    public static final int ATTRS_101_INDEX_16 = 16;
    public static final int ATTRS_132_INDEX_14 = 14;
    public static final int ATTRS_132_INDEX_68 = 68;
    public static final int ATTRS_24_INDEX_11 = 11;
    public static final int ATTRS_29_INDEX_35 = 35;
    public static final int ATTRS_77_INDEX_1 = 1;
    public static final int ATTRS_88_INDEX_2 = 2;
    public static final int ATTRS_101_INDEX_17 = 17;
    public static final int ATTRS_132_INDEX_15 = 15;
    public static final int ATTRS_132_INDEX_69 = 69;
    public static final int ATTRS_24_INDEX_12 = 12;
    public static final int ATTRS_29_INDEX_36 = 36;
    public static final int ATTRS_77_INDEX_2 = 2;
    public static final int ATTRS_88_INDEX_3 = 3;
    public static final int ATTRS_101_INDEX_18 = 18;
    /**
     * ATTRS_120 holds ten elements, each position 0 to 9 has a constant, and position 0 reads
     * 16843039.
     */
    public static final int ATTRS_120_INDEX_0 = 0;
    public static final int ATTRS_132_INDEX_16 = 16;
    public static final int ATTRS_132_INDEX_70 = 70;
    /**
     * ATTRS_13 holds three consecutive values, 2130969355 to 2130969357, at positions 0 to 2.
     */
    public static final int ATTRS_13_INDEX_0 = 0;
    public static final int ATTRS_24_INDEX_13 = 13;
    public static final int ATTRS_29_INDEX_37 = 37;
    public static final int ATTRS_77_INDEX_3 = 3;
    public static final int ATTRS_88_INDEX_4 = 4;
    public static final int ATTRS_101_INDEX_19 = 19;
    public static final int ATTRS_120_INDEX_1 = 1;
    public static final int ATTRS_132_INDEX_17 = 17;
    /**
     * Position 71 is the last of ATTRS_132's 72 elements and reads 2130969862.
     */
    public static final int ATTRS_132_INDEX_71 = 71;
    public static final int ATTRS_13_INDEX_1 = 1;
    public static final int ATTRS_24_INDEX_14 = 14;
    /**
     * ATTRS_29 position 39 reads 2130969789, the third element after the 2130969772, 2130969780
     * pair at positions 37 and 38.
     */
    public static final int ATTRS_29_INDEX_39 = 39;
    public static final int ATTRS_77_INDEX_4 = 4;
    public static final int ATTRS_101_INDEX_20 = 20;
    public static final int ATTRS_120_INDEX_2 = 2;
    public static final int ATTRS_132_INDEX_18 = 18;
    public static final int ATTRS_13_INDEX_2 = 2;
    public static final int ATTRS_24_INDEX_15 = 15;
    public static final int ATTRS_29_INDEX_40 = 40;
    public static final int ATTRS_77_INDEX_5 = 5;
    public static final int ATTRS_101_INDEX_21 = 21;
    public static final int ATTRS_120_INDEX_3 = 3;
    public static final int ATTRS_132_INDEX_19 = 19;
    /**
     * ATTRS_133 position 0 reads 16842804, followed by 2130969046 and 2130969047.
     */
    public static final int ATTRS_133_INDEX_0 = 0;
    public static final int ATTRS_24_INDEX_16 = 16;
    /**
     * Position 41 is the last of ATTRS_29's 42 elements and reads 2130969965.
     */
    public static final int ATTRS_29_INDEX_41 = 41;
    public static final int ATTRS_77_INDEX_6 = 6;
    public static final int ATTRS_101_INDEX_22 = 22;
    public static final int ATTRS_120_INDEX_4 = 4;
    public static final int ATTRS_132_INDEX_20 = 20;
    public static final int ATTRS_133_INDEX_1 = 1;

    /**
     * ATTRS_1 holds 29 values, in ascending order like the other arrays here. No constant in this
     * class names its positions. Any code indexing it with a literal depends on this exact order,
     * so an insertion shifts every later element.
     */
    public static final int[] ATTRS_1 = new int[]{2130968652, 2130968659, 2130968660, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130968974, 2130968996, 2130968997, 2130969031, 2130969176, 2130969184, 2130969192, 2130969193, 2130969214, 2130969233, 2130969257, 2130969381, 2130969618, 2130969686, 2130969695, 2130969696, 2130969855, 2130969859, 2130969996, 2130970010};
    /**
     * ATTRS_2 wraps the single value 16842931, which also sits at position 0 of ATTRS_43, ATTRS_68
     * and ATTRS_101.
     */
    public static final int[] ATTRS_2 = new int[]{16842931};
    /**
     * ATTRS_3 holds one value, 16843071, which is also position 0 of ATTRS_27 and position 3 of
     * ATTRS_132.
     */
    public static final int[] ATTRS_3 = new int[]{16843071};
    /**
     * new int[0] gives a zero-length array. Any index on it throws ArrayIndexOutOfBoundsException,
     * and a loop over it runs zero times.
     */
    public static final int[] ATTRS_4 = new int[0];
    /**
     * ATTRS_5 opens with the same two values as ATTRS_1, 2130968652 and 2130968659, and ends with
     * the same two as well.
     */
    public static final int[] ATTRS_5 = new int[]{2130968652, 2130968659, 2130968817, 2130969176, 2130969859, 2130970010};
    public static final int[] ATTRS_6 = new int[]{2130969059, 2130969241};
    public static final int[] ATTRS_7 = new int[]{16842994, 2130968728, 2130968731, 2130969370, 2130969371, 2130969614, 2130969792, 2130969804};
    /**
     * ATTRS_8 holds the same six values, in the same order, as ATTRS_123. They are separate array
     * objects, so == is false between them while Arrays.equals is true.
     */
    public static final int[] ATTRS_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * ATTRS_9 and ATTRS_10 both contain 16843161, at position 1 and position 0 respectively.
     * ATTRS_124 holds that value alone.
     */
    public static final int[] ATTRS_9 = new int[]{16842960, 16843161};
    public static final int[] ATTRS_10 = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * ATTRS_11 is one of the arrays whose positions are all named by constants above. Keep its
     * nine elements in this order to match them.
     */
    public static final int[] ATTRS_11 = new int[]{16842964, 16843919, 16844096, 2130969031, 2130969060, 2130969359, 2130969360, 2130969361, 2130969845};
    public static final int[] ATTRS_12 = new int[]{2130969836, 2130969837, 2130969841, 2130969842};
    public static final int[] ATTRS_13 = new int[]{2130969355, 2130969356, 2130969357};
    /**
     * A second zero-length array, distinct from ATTRS_4 by reference even though both are empty.
     */
    public static final int[] ATTRS_14 = new int[0];
    public static final int[] ATTRS_15 = new int[]{16843033, 2130969824, 2130969993, 2130969994};
    public static final int[] ATTRS_16 = new int[]{16843074, 2130969986, 2130969987, 2130969988};
    public static final int[] ATTRS_17 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * ATTRS_18 holds 22 values. Its tail, 2130969150, 2130969159, 2130969902 and 2130969959 at
     * positions 16, 17, 20 and 21, reappears as the last four elements of ATTRS_130 at positions
     * 12 to 15.
     */
    public static final int[] ATTRS_18 = new int[]{16842804, 2130968645, 2130968646, 2130968647, 2130968648, 2130968649, 2130969012, 2130969013, 2130969014, 2130969015, 2130969017, 2130969018, 2130969019, 2130969020, 2130969035, 2130969114, 2130969150, 2130969159, 2130969284, 2130969363, 2130969902, 2130969959};
    /**
     * ATTRS_19 is a long ascending list with no named positions. Its values mostly come in
     * consecutive runs, so a gap in the numbers is not a gap in positions.
     */
    public static final int[] ATTRS_19 = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968614, 2130968621, 2130968622, 2130968623, 2130968624, 2130968643, 2130968700, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968733, 2130968734, 2130968760, 2130968771, 2130968830, 2130968831, 2130968832, 2130968834, 2130968835, 2130968836, 2130968837, 2130968862, 2130968864, 2130968886, 2130968918, 2130968991, 2130968992, 2130968994, 2130968999, 2130969004, 2130969024, 2130969025, 2130969028, 2130969029, 2130969030, 2130969192, 2130969227, 2130969366, 2130969367, 2130969368, 2130969369, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969651, 2130969652, 2130969653, 2130969685, 2130969687, 2130969717, 2130969719, 2130969720, 2130969721, 2130969760, 2130969761, 2130969767, 2130969768, 2130969814, 2130969815, 2130969867, 2130969925, 2130969927, 2130969928, 2130969929, 2130969931, 2130969932, 2130969933, 2130969934, 2130969946, 2130969948, 2130970013, 2130970014, 2130970018, 2130970019, 2130970061, 2130970075, 2130970076, 2130970077, 2130970078, 2130970079, 2130970080, 2130970081, 2130970082, 2130970083, 2130970084};
    /**
     * Every one of ATTRS_20's 22 positions has a constant, so its length and order are fully
     * pinned by ATTRS_20_INDEX_0 to ATTRS_20_INDEX_21.
     */
    public static final int[] ATTRS_20 = new int[]{2130968653, 2130968663, 2130968664, 2130968665, 2130968666, 2130968667, 2130968669, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130969194, 2130969195, 2130969455, 2130969629, 2130969632, 2130970059, 2130970060};
    public static final int[] ATTRS_21 = new int[]{16843065, 2130969181, 2130969234, 2130969536, 2130969785, 2130969787, 2130970028, 2130970031, 2130970036};
    public static final int[] ATTRS_22 = new int[]{2130968620, 2130968661, 2130969031, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969185, 2130969494, 2130969617, 2130969643, 2130969645, 2130969646, 2130969731};
    public static final int[] ATTRS_23 = new int[]{16843072, 2130968893, 2130969251};
    /**
     * ATTRS_24's positions 14 to 20 hold exactly the seven values of ATTRS_60.
     */
    public static final int[] ATTRS_24 = new int[]{16843039, 16843040, 16843840, 2130968661, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968691, 2130968692, 2130968693, 2130968694, 2130969167, 2130969404, 2130969405, 2130969406, 2130969643, 2130969645, 2130969646, 2130969649, 2130969772, 2130969780, 2130969784};
    public static final int[] ATTRS_25 = new int[]{2130968625};
    public static final int[] ATTRS_26 = new int[]{2130969715, 2130969783};
    /**
     * Only position 3 of ATTRS_27's 13 elements is named, by ATTRS_27_INDEX_3.
     */
    public static final int[] ATTRS_27 = new int[]{16843071, 16843072, 2130968737, 2130968738, 2130968739, 2130968741, 2130968742, 2130968743, 2130968909, 2130968910, 2130968912, 2130968913, 2130968915};
    public static final int[] ATTRS_28 = new int[]{16843016, 2130968757, 2130968758, 2130968759};
    /**
     * ATTRS_29 holds 42 values whose positions are named by the ATTRS_29_INDEX_ constants. The
     * pair 2130969772, 2130969780 occurs here at positions 11 and 18 as well as at 37 and 38, each
     * value twice.
     */
    public static final int[] ATTRS_29 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968763, 2130968764, 2130968768, 2130968769, 2130968772, 2130968773, 2130968774, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968787, 2130968788, 2130968789, 2130968791, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816, 2130969048, 2130969182, 2130969215, 2130969219, 2130969736, 2130969772, 2130969780, 2130969789, 2130969949, 2130969965};
    public static final int[] ATTRS_30 = new int[]{2130968762, 2130968783, 2130968784, 2130968785, 2130969769, 2130969805, 2130969806};
    public static final int[] ATTRS_31 = new int[]{2130968995, 2130969005, 2130969006, 2130969010, 2130969037, 2130969113, 2130969164, 2130969170, 2130969171, 2130969235, 2130969237, 2130969238, 2130969693, 2130969694, 2130969697, 2130969698, 2130969699, 2130969827, 2130969945, 2130969964};
    /**
     * ATTRS_32 and ATTRS_33 each have constants for all their positions, 0 to 1 and 0 to 2.
     */
    public static final int[] ATTRS_32 = new int[]{2130968806, 2130968809};
    public static final int[] ATTRS_33 = new int[]{2130968807, 2130969435, 2130969770};
    public static final int[] ATTRS_34 = new int[]{2130968821, 2130968822, 2130968823, 2130968916, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066, 2130969067, 2130969068, 2130969069, 2130969077, 2130969161, 2130969459, 2130969749, 2130969751, 2130969846, 2130969996, 2130969998, 2130969999, 2130970006, 2130970009, 2130970012};
    public static final int[] ATTRS_35 = new int[]{2130969293, 2130969294};
    public static final int[] ATTRS_36 = new int[]{16843173, 16843551, 16844359, 2130968626, 2130969280};
    public static final int[] ATTRS_37 = new int[]{16843015, 2130968725, 2130968735, 2130968736};
    /**
     * ATTRS_38, ATTRS_39, ATTRS_41 and ATTRS_66 share long stretches of identical values, but they
     * start differently. The same value therefore lands at different positions in each, and none
     * of the four has index constants here.
     */
    public static final int[] ATTRS_38 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968629, 2130968632, 2130968680, 2130968681, 2130968682, 2130968756, 2130968898, 2130968899, 2130969011, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969172, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969353, 2130969358, 2130969586, 2130969587, 2130969659, 2130969674, 2130969682, 2130969710, 2130969711, 2130969712, 2130970039, 2130970041, 2130970043, 2130970066};
    public static final int[] ATTRS_39 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968680, 2130968681, 2130968682, 2130968756, 2130968795, 2130968796, 2130968797, 2130968798, 2130968799, 2130968895, 2130968898, 2130968899, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969172, 2130969287, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969353, 2130969354, 2130969358};
    public static final int[] ATTRS_40 = new int[]{2130968901, 2130969678};
    public static final int[] ATTRS_41 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968629, 2130968632, 2130968680, 2130968681, 2130968682, 2130968756, 2130968894, 2130968898, 2130968899, 2130968990, 2130969011, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969172, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969337, 2130969338, 2130969339, 2130969340, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969353, 2130969358, 2130969586, 2130969587, 2130969659, 2130969674, 2130969682, 2130969712, 2130970041, 2130970043};
    public static final int[] ATTRS_42 = new int[]{2130969279, 2130969844};
    public static final int[] ATTRS_43 = new int[]{16842931, 2130969290, 2130969291, 2130969292, 2130969341, 2130969351, 2130969352};
    public static final int[] ATTRS_44 = new int[]{2130968641, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130968975, 2130968976, 2130968977, 2130969534};
    public static final int[] ATTRS_45 = new int[]{2130968637, 2130968638, 2130968678, 2130968829, 2130969016, 2130969166, 2130969813, 2130969971};
    /**
     * ATTRS_46 holds the single value 2130969031, which recurs inside many of the longer arrays at
     * different positions.
     */
    public static final int[] ATTRS_46 = new int[]{2130969031};
    public static final int[] ATTRS_47 = new int[]{2130968820, 2130969031, 2130969070, 2130969071, 2130969182, 2130969789, 2130969796};
    public static final int[] ATTRS_48 = new int[]{2130968683, 2130968684};
    public static final int[] ATTRS_49 = new int[]{16842766, 2130968661, 2130968662, 2130968699, 2130969031, 2130969048, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969182, 2130969196, 2130969458, 2130969692, 2130969736, 2130969772, 2130969780, 2130969789, 2130970052};
    /**
     * ATTRS_50 is the one-element array matching ATTRS_48 position 0.
     */
    public static final int[] ATTRS_50 = new int[]{2130968683};
    public static final int[] ATTRS_51 = new int[]{2130969268, 2130969364};
    public static final int[] ATTRS_52 = new int[]{2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157};
    public static final int[] ATTRS_53 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969149, 2130969158, 2130969159, 2130969160, 2130970048};
    public static final int[] ATTRS_54 = new int[]{16843017, 16843264, 2130969163};
    /**
     * ATTRS_56 is ATTRS_55 without its middle element. This moves 16842961 from position 2 in
     * ATTRS_55 to position 1 in ATTRS_56, the kind of shift that breaks a reused index.
     */
    public static final int[] ATTRS_55 = new int[]{16842755, 16842960, 16842961};
    public static final int[] ATTRS_56 = new int[]{16842755, 16842961};
    public static final int[] ATTRS_57 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] ATTRS_58 = new int[]{16843173, 16844052};
    public static final int[] ATTRS_59 = new int[]{2130968628, 2130968695, 2130968718, 2130968917, 2130968939, 2130969228, 2130969229, 2130969230, 2130969231, 2130969641, 2130969740, 2130969741, 2130969742, 2130970068};
    /**
     * ATTRS_60's seven values equal ATTRS_24 positions 14 to 20. Here they are indexed 0 to 6, so
     * ATTRS_60[3] and ATTRS_24[17] read the same 2130969643.
     */
    public static final int[] ATTRS_60 = new int[]{2130969404, 2130969405, 2130969406, 2130969643, 2130969645, 2130969646, 2130969649};
    public static final int[] ATTRS_61 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968967, 2130969165, 2130969586, 2130969588, 2130970039, 2130970041, 2130970043};
    public static final int[] ATTRS_62 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968967, 2130969165, 2130969586, 2130969588, 2130970041, 2130970043, 2130970070, 2130970071, 2130970072, 2130970073, 2130970074};
    public static final int[] ATTRS_63 = new int[]{2130968967, 2130969011, 2130969165, 2130969277, 2130969588, 2130969659, 2130969661, 2130969662, 2130969663, 2130969664, 2130969807, 2130970041};
    public static final int[] ATTRS_64 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968967, 2130969165, 2130969586, 2130969588, 2130970041, 2130970043, 2130970069, 2130970070, 2130970071, 2130970072, 2130970073};
    public static final int[] ATTRS_65 = new int[]{2130969165, 2130969588, 2130969589, 2130969590, 2130969633, 2130969635, 2130969636, 2130970045, 2130970046, 2130970047, 2130970063, 2130970064, 2130970065};
    public static final int[] ATTRS_66 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968680, 2130968681, 2130968682, 2130968756, 2130968898, 2130968899, 2130969172, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969353, 2130969358, 2130969456, 2130969461, 2130969535, 2130969539};
    public static final int[] ATTRS_67 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968997, 2130969002, 2130969492, 2130969788};
    public static final int[] ATTRS_68 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] ATTRS_69 = new int[]{2130969232, 2130969236};
    public static final int[] ATTRS_70 = new int[]{16843436, 16843437};
    public static final int[] ATTRS_71 = new int[]{2130968654, 2130968655, 2130968656, 2130968657};
    public static final int[] ATTRS_72 = new int[]{2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412};
    /**
     * ATTRS_73 holds six elements, all named by ATTRS_73_INDEX_0 to ATTRS_73_INDEX_5.
     */
    public static final int[] ATTRS_73 = new int[]{16843296, 16843916, 2130969800, 2130969801, 2130969802, 2130969803};
    /**
     * ATTRS_74's 22 elements are read through the ATTRS_74_INDEX_ constants. Keep its order fixed,
     * because positions up to 21 are named.
     */
    public static final int[] ATTRS_74 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968661, 2130968662, 2130968927, 2130969031, 2130969214, 2130969216, 2130969217, 2130969218, 2130969220, 2130969221, 2130969736, 2130969772, 2130969780, 2130969847, 2130969848, 2130970011};
    public static final int[] ATTRS_75 = new int[]{16842766, 2130968761, 2130969769, 2130969806};
    public static final int[] ATTRS_76 = new int[]{16843277, 2130968978, 2130968979, 2130968980, 2130968981, 2130969623, 2130969718, 2130970085, 2130970086, 2130970087};
    /**
     * ATTRS_77 holds ten elements, and its constants name every position from 0 to 9.
     */
    public static final int[] ATTRS_77 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969249, 2130969261, 2130969262, 2130969269, 2130969270, 2130969274};
    /**
     * ATTRS_78 holds 13 elements. Its positions are read through the ATTRS_78_INDEX_ constants,
     * which reach up to 12.
     */
    public static final int[] ATTRS_78 = new int[]{16843237, 2130968740, 2130968763, 2130968765, 2130968766, 2130968767, 2130968768, 2130969736, 2130969772, 2130969780, 2130969838, 2130969847, 2130969848};
    /**
     * ATTRS_79 holds 11 elements, and its last, 2130970054, also ends ATTRS_82 and fills
     * ATTRS_127.
     */
    public static final int[] ATTRS_79 = new int[]{16843015, 2130968725, 2130968727, 2130968729, 2130968730, 2130968735, 2130968755, 2130968770, 2130969049, 2130969056, 2130970054};
    public static final int[] ATTRS_80 = new int[]{2130969839, 2130969840};
    public static final int[] ATTRS_81 = new int[]{2130968998, 2130969000, 2130969001, 2130969003, 2130969285};
    public static final int[] ATTRS_82 = new int[]{2130968735, 2130970054};
    /**
     * ATTRS_83 is the two-value pair 2130969772, 2130969780 on its own.
     */
    public static final int[] ATTRS_83 = new int[]{2130969772, 2130969780};
    public static final int[] ATTRS_84 = new int[]{2130969974, 2130969975, 2130969976, 2130970032, 2130970033, 2130970034};
    /**
     * ATTRS_85 and ATTRS_86 share their last two elements; see their index constants for the
     * shared positions.
     */
    public static final int[] ATTRS_85 = new int[]{16843958, 16844159, 2130969363};
    public static final int[] ATTRS_86 = new int[]{16842804, 16844159, 2130969363};
    public static final int[] ATTRS_87 = new int[]{2130968808, 2130969278};
    public static final int[] ATTRS_88 = new int[]{2130969382, 2130969384, 2130969617, 2130969856, 2130969997};
    public static final int[] ATTRS_89 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] ATTRS_90 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968627, 2130968902, 2130969220, 2130969221, 2130969631, 2130969786, 2130970021};
    public static final int[] ATTRS_91 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969691, 2130969849};
    public static final int[] ATTRS_92 = new int[]{2130969540, 2130969541, 2130969542, 2130969543, 2130969544, 2130969545};
    public static final int[] ATTRS_93 = new int[]{2130968629, 2130968632, 2130969011, 2130969585, 2130969587, 2130969659, 2130969710, 2130969711, 2130969712, 2130970041};
    public static final int[] ATTRS_94 = new int[]{2130969634, 2130969637};
    public static final int[] ATTRS_95 = new int[]{2130968635, 2130968966, 2130969287, 2130969546, 2130969586, 2130969790};
    public static final int[] ATTRS_96 = new int[]{2130968982, 2130969288};
    public static final int[] ATTRS_97 = new int[]{2130969899, 2130969900, 2130969901};
    /**
     * ATTRS_98 ends with 2130969772 at position 4. ATTRS_99 starts with 2130968661, 2130969031.
     */
    public static final int[] ATTRS_98 = new int[]{16843093, 16843097, 16843173, 2130969403, 2130969772};
    public static final int[] ATTRS_99 = new int[]{2130968661, 2130969031, 2130969247, 2130969248, 2130969253, 2130969254, 2130969258, 2130969259, 2130969260, 2130969272, 2130969273, 2130969274, 2130969283, 2130969493};
    public static final int[] ATTRS_100 = new int[]{2130969175, 2130969256, 2130969495, 2130969643, 2130969649};
    /**
     * ATTRS_101 holds 35 elements, whose named positions run from 0 to 34.
     */
    public static final int[] ATTRS_101 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968702, 2130969000, 2130969001, 2130969022, 2130969031, 2130969175, 2130969248, 2130969250, 2130969252, 2130969253, 2130969254, 2130969255, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969271, 2130969274, 2130969275, 2130969493, 2130969772, 2130969780, 2130969850, 2130969851, 2130969852, 2130969853, 2130970022};
    public static final int[] ATTRS_102 = new int[]{2130968805, 2130969898};
    public static final int[] ATTRS_103 = new int[]{2130968642, 2130969007, 2130969008, 2130969009, 2130969362, 2130969452, 2130969460, 2130969591, 2130969621, 2130969639, 2130969739, 2130969818, 2130969819, 2130969820, 2130969821, 2130969822, 2130970023, 2130970024, 2130970025};
    public static final int[] ATTRS_104 = new int[]{16843126, 16843465, 2130969640};
    public static final int[] ATTRS_105 = new int[]{2130969835};
    public static final int[] ATTRS_106 = new int[]{16842972, 16843551, 2130969329, 2130969586, 2130970066};
    /**
     * ATTRS_107 is a one-element array matching ATTRS_33 position 1.
     */
    public static final int[] ATTRS_107 = new int[]{2130969435};
    public static final int[] ATTRS_108 = new int[]{2130969537, 2130970058};
    public static final int[] ATTRS_109 = new int[]{2130969642, 2130969648};
    public static final int[] ATTRS_110 = new int[]{16842948, 16842987, 16842993, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969289, 2130969734, 2130969812, 2130969825};
    /**
     * ATTRS_111 and ATTRS_112 are one-element arrays, each readable only at index 0.
     */
    public static final int[] ATTRS_111 = new int[]{2130969242};
    public static final int[] ATTRS_112 = new int[]{2130968690};
    public static final int[] ATTRS_113 = new int[]{16842804, 16843087, 16843088, 2130968983, 2130968985, 2130969031, 2130969162, 2130969183, 2130969617, 2130969847, 2130969848, 2130969995};
    public static final int[] ATTRS_114 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968630, 2130968631, 2130968644, 2130968810, 2130968892, 2130968984, 2130969169, 2130969175, 2130969183, 2130969222, 2130969286, 2130969713, 2130969714, 2130969757, 2130969758, 2130969759, 2130969854, 2130969863, 2130970053, 2130970067};
    /**
     * ATTRS_115 holds ten elements with every position from 0 to 9 named.
     */
    public static final int[] ATTRS_115 = new int[]{2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932};
    public static final int[] ATTRS_116 = new int[]{2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130969772, 2130969780, 2130969847, 2130969848};
    /**
     * ATTRS_117 holds eight elements and shares its first five with ATTRS_24.
     */
    public static final int[] ATTRS_117 = new int[]{16843039, 16843040, 16843840, 2130968661, 2130968685, 2130968921, 2130969772, 2130969780};
    public static final int[] ATTRS_118 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969173, 2130969174, 2130969281, 2130969282, 2130969538, 2130969972, 2130969973, 2130969977, 2130969978, 2130969979, 2130969983, 2130969984, 2130969985, 2130969989, 2130969990, 2130969991, 2130970028, 2130970029, 2130970030, 2130970035};
    public static final int[] ATTRS_119 = new int[]{2130969809, 2130969810, 2130969811};
    /**
     * ATTRS_120 holds ten elements, all named by ATTRS_120_INDEX_0 to ATTRS_120_INDEX_9.
     */
    public static final int[] ATTRS_120 = new int[]{16843039, 2130968612, 2130968633, 2130968658, 2130968661, 2130968662, 2130969031, 2130969453, 2130969772, 2130969780};
    public static final int[] ATTRS_121 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969686};
    public static final int[] ATTRS_122 = new int[]{16842960, 2130968900};
    /**
     * Same contents as ATTRS_8 but a separate array object.
     */
    public static final int[] ATTRS_123 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * ATTRS_124 holds only 16843161, a value also found in ATTRS_9 and ATTRS_10.
     */
    public static final int[] ATTRS_124 = new int[]{16843161};
    public static final int[] ATTRS_125 = new int[]{2130968986};
    public static final int[] ATTRS_126 = new int[]{16843044, 16843045, 16843074, 2130969791, 2130969816, 2130969865, 2130969866, 2130969868, 2130969980, 2130969981, 2130969982, 2130970027, 2130970037, 2130970038};
    /**
     * ATTRS_127 holds only 2130970054, matching the last element of ATTRS_79 and ATTRS_82.
     */
    public static final int[] ATTRS_127 = new int[]{2130970054};
    public static final int[] ATTRS_128 = new int[]{16842754, 16842994, 16843087};
    public static final int[] ATTRS_129 = new int[]{2130969869, 2130969870, 2130969871, 2130969872, 2130969873, 2130969874, 2130969875, 2130969876, 2130969877, 2130969878, 2130969879, 2130969880, 2130969881, 2130969882, 2130969883, 2130969884, 2130969885, 2130969886, 2130969887, 2130969888, 2130969889, 2130969890, 2130969892, 2130969893, 2130969895, 2130969896, 2130969897};
    /**
     * ATTRS_130 holds 16 elements. Its last four equal ATTRS_18's values at positions 16, 17, 20
     * and 21.
     */
    public static final int[] ATTRS_130 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969150, 2130969159, 2130969902, 2130969959};
    /**
     * ATTRS_131 holds one element, read through ATTRS_131_INDEX_0.
     */
    public static final int[] ATTRS_131 = new int[]{2130969954};
    /**
     * ATTRS_132 holds 72 elements in ascending order, the largest array with named positions here.
     * Inserting one value early would misalign every ATTRS_132_INDEX_ constant after it.
     */
    public static final int[] ATTRS_132 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968707, 2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968933, 2130968934, 2130968935, 2130968936, 2130968937, 2130968938, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969057, 2130969058, 2130969061, 2130969177, 2130969178, 2130969179, 2130969180, 2130969188, 2130969189, 2130969190, 2130969191, 2130969654, 2130969655, 2130969656, 2130969657, 2130969658, 2130969675, 2130969676, 2130969677, 2130969688, 2130969689, 2130969690, 2130969772, 2130969780, 2130969828, 2130969829, 2130969830, 2130969831, 2130969832, 2130969833, 2130969834, 2130969860, 2130969861, 2130969862};
    /**
     * ATTRS_133 holds three elements, all named by ATTRS_133_INDEX_0 to ATTRS_133_INDEX_2.
     */
    public static final int[] ATTRS_133 = new int[]{16842804, 2130969046, 2130969047};
    /**
     * From ATTRS_134 to the end of the class, no index constants name positions in these arrays,
     * so readers must count positions themselves.
     */
    public static final int[] ATTRS_134 = new int[]{16842927, 16843072, 2130968726, 2130968818, 2130968819, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968908, 2130969381, 2130969383, 2130969454, 2130969493, 2130969615, 2130969616, 2130969686, 2130969855, 2130969857, 2130969858, 2130969996, 2130970000, 2130970001, 2130970002, 2130970003, 2130970004, 2130970005, 2130970007, 2130970008};
    public static final int[] ATTRS_135 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968661};
    public static final int[] ATTRS_136 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130970039};
    public static final int[] ATTRS_137 = new int[]{16842960, 2130968650, 2130968896, 2130968897, 2130969026, 2130969288, 2130969583, 2130969659, 2130969826, 2130970040, 2130970042};
    public static final int[] ATTRS_138 = new int[]{2130968900, 2130969727, 2130969728, 2130969729, 2130969730};
    public static final int[] ATTRS_139 = new int[]{16842752, 16842970, 2130969644, 2130969647, 2130969970};
    /**
     * ATTRS_140 holds 16842964, 2130968661 and 2130968662. The last two are also consecutive in
     * ATTRS_49, ATTRS_74 and ATTRS_120.
     */
    public static final int[] ATTRS_140 = new int[]{16842964, 2130968661, 2130968662};
    public static final int[] ATTRS_141 = new int[]{16842948};
    /**
     * ATTRS_142, the last array, holds three ascending values; 16842994 also appears at position 1
     * of ATTRS_7 and ATTRS_128.
     */
    public static final int[] ATTRS_142 = new int[]{16842960, 16842994, 16842995};
}
