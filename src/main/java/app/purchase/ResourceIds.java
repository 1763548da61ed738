/*
 * Holds two kinds of constants: int positions and int arrays of ids. A position only means
 * something when paired with the array it is read against, because it selects the entry at that
 * offset. For example, resId002 = 55 works only against an array of at least 56 entries. There are
 * no methods or mutable fields. The static final ints are compile-time constants that the Java
 * compiler inlines into calling classes, so changing a value here takes effect there only after
 * those classes are recompiled. The arrays are not inlined.
 */
package app.purchase;

/**
 * Attribute index constants and the attribute id arrays they index into.
 */
public final class ResourceIds {
    /**
     * Positions run from 0 up to 61 (resId126), and many repeat. For example, resId001, resId003
     * and resId017 are all 0. Each value is an offset into whatever array it is used with, not a
     * unique id, so equal values do not imply the same attribute.
     */
    public final static int resId001 = 0;
    /**
     * 55 is past the last offset of every array except styleable25, which has 62 entries (offsets
     * 0 to 61). This position can therefore only be used with that array.
     */
    public final static int resId002 = 55;
    public final static int resId003 = 0;
    /**
     * 23 is above styleable11's last offset of 20, so only styleable03 (offsets 0 to 40) and
     * styleable25 are long enough for it.
     */
    public final static int resId004 = 23;
    public final static int resId005 = 1;
    /**
     * 50 is in range only for styleable25.
     */
    public final static int resId006 = 50;
    /**
     * 20 is exactly the last offset of styleable11's 21 entries. It also fits styleable03 and
     * styleable25.
     */
    public final static int resId007 = 20;
    public final static int resId008 = 8;
    /**
     * 22 fits only styleable03 or styleable25, since every other array has 21 entries or fewer.
     */
    public final static int resId009 = 22;
    public final static int resId010 = 29;
    public final static int resId011 = 11;
    public final static int resId012 = 2;
    public final static int resId013 = 9;
    public final static int resId014 = 13;
    public final static int resId015 = 4;
    public final static int resId016 = 1;
    public final static int resId017 = 0;
    public final static int resId018 = 1;
    public final static int resId019 = 17;
    public final static int resId020 = 2;
    public final static int resId021 = 1;
    public final static int resId022 = 8;
    public final static int resId023 = 21;
    /**
     * 43 is beyond styleable03's 41 entries, leaving styleable25 as the only array it can address.
     */
    public final static int resId024 = 43;
    public final static int resId025 = 38;
    public final static int resId026 = 18;
    public final static int resId027 = 7;
    public final static int resId028 = 0;
    public final static int resId029 = 8;
    public final static int resId030 = 46;
    public final static int resId031 = 6;
    public final static int resId032 = 0;
    public final static int resId033 = 4;
    public final static int resId034 = 3;
    public final static int resId035 = 1;
    public final static int resId036 = 0;
    public final static int resId037 = 4;
    public final static int resId038 = 3;
    public final static int resId039 = 10;
    public final static int resId040 = 7;
    /**
     * 51 fits only styleable25.
     */
    public final static int resId041 = 51;
    public final static int resId042 = 5;
    public final static int resId043 = 4;
    public final static int resId044 = 31;
    public final static int resId045 = 1;
    public final static int resId046 = 44;
    public final static int resId047 = 34;
    public final static int resId048 = 9;
    public final static int resId049 = 16;
    public final static int resId050 = 6;
    public final static int resId051 = 28;
    public final static int resId052 = 1;
    public final static int resId053 = 0;
    public final static int resId054 = 4;
    public final static int resId055 = 14;
    public final static int resId056 = 3;
    public final static int resId057 = 8;
    public final static int resId058 = 0;
    public final static int resId059 = 0;
    public final static int resId060 = 26;
    public final static int resId061 = 11;
    public final static int resId062 = 32;
    public final static int resId063 = 36;
    public final static int resId064 = 8;
    public final static int resId065 = 2;
    public final static int resId066 = 3;
    public final static int resId067 = 4;
    public final static int resId068 = 1;
    public final static int resId069 = 3;
    public final static int resId070 = 5;
    public final static int resId071 = 3;
    public final static int resId072 = 10;
    public final static int resId073 = 23;
    public final static int resId074 = 12;
    public final static int resId075 = 11;
    public final static int resId076 = 15;
    /**
     * resId077 repeats resId076's value of 15. Adjacent equal values are ordinary here, because
     * each names a slot in its own array.
     */
    public final static int resId077 = 15;
    public final static int resId078 = 0;
    public final static int resId079 = 3;
    /**
     * 57 is in range only for styleable25.
     */
    public final static int resId080 = 57;
    public final static int resId081 = 5;
    public final static int resId082 = 24;
    public final static int resId083 = 29;
    public final static int resId084 = 48;
    public final static int resId085 = 30;
    public final static int resId086 = 2;
    public final static int resId087 = 54;
    public final static int resId088 = 5;
    public final static int resId089 = 10;
    public final static int resId090 = 37;
    public final static int resId091 = 45;
    public final static int resId092 = 2;
    public final static int resId093 = 8;
    public final static int resId094 = 12;
    public final static int resId095 = 7;
    public final static int resId096 = 4;
    public final static int resId097 = 0;
    public final static int resId098 = 14;
    public final static int resId099 = 24;
    public final static int resId100 = 10;
    public final static int resId101 = 1;
    public final static int resId102 = 35;
    public final static int resId103 = 1;
    public final static int resId104 = 14;
    public final static int resId105 = 2;
    public final static int resId106 = 6;
    public final static int resId107 = 7;
    public final static int resId108 = 16;
    public final static int resId109 = 1;
    public final static int resId110 = 1;
    public final static int resId111 = 38;
    public final static int resId112 = 12;
    public final static int resId113 = 1;
    /**
     * 60 is the second-to-last offset of styleable25 and out of range for every other array.
     */
    public final static int resId114 = 60;
    public final static int resId115 = 25;
    public final static int resId116 = 5;
    public final static int resId117 = 15;
    public final static int resId118 = 13;
    public final static int resId119 = 19;
    public final static int resId120 = 2;
    public final static int resId121 = 5;
    public final static int resId122 = 6;
    public final static int resId123 = 6;
    public final static int resId124 = 28;
    public final static int resId125 = 5;
    /**
     * 61 is the largest position in the class. It is the final offset of styleable25, and no other
     * array is long enough for it.
     */
    public final static int resId126 = 61;
    public final static int resId127 = 12;
    public final static int resId128 = 18;
    public final static int resId129 = 16;
    public final static int resId130 = 0;
    public final static int resId131 = 0;
    public final static int resId132 = 27;
    public final static int resId133 = 30;
    public final static int resId134 = 6;
    public final static int resId135 = 42;
    public final static int resId136 = 0;
    public final static int resId137 = 7;
    public final static int resId138 = 27;
    public final static int resId139 = 0;
    public final static int resId140 = 0;
    public final static int resId141 = 0;
    public final static int resId142 = 31;
    public final static int resId143 = 8;
    public final static int resId144 = 19;
    /**
     * 59 fits only styleable25.
     */
    public final static int resId145 = 59;
    public final static int resId146 = 10;
    public final static int resId147 = 9;
    public final static int resId148 = 16;
    public final static int resId149 = 4;
    public final static int resId150 = 41;
    public final static int resId151 = 0;
    public final static int resId152 = 3;
    public final static int resId153 = 3;
    public final static int resId154 = 12;
    public final static int resId155 = 11;
    public final static int resId156 = 9;
    public final static int resId157 = 6;
    public final static int resId158 = 9;
    public final static int resId159 = 26;
    public final static int resId160 = 39;
    public final static int resId161 = 1;
    public final static int resId162 = 22;
    public final static int resId163 = 7;
    public final static int resId164 = 3;
    public final static int resId165 = 25;
    public final static int resId166 = 1;
    public final static int resId167 = 49;
    public final static int resId168 = 9;
    public final static int resId169 = 39;
    public final static int resId170 = 7;
    public final static int resId171 = 34;
    public final static int resId172 = 21;
    public final static int resId173 = 2;
    public final static int resId174 = 4;
    public final static int resId175 = 9;
    public final static int resId176 = 7;
    public final static int resId177 = 36;
    public final static int resId178 = 1;
    public final static int resId179 = 5;
    public final static int resId180 = 2;
    public final static int resId181 = 17;
    public final static int resId182 = 14;
    public final static int resId183 = 1;
    public final static int resId184 = 0;
    public final static int resId185 = 4;
    /**
     * 40 is the last offset of styleable03's 41 entries. resId192 below has the same value.
     */
    public final static int resId186 = 40;
    public final static int resId187 = 1;
    public final static int resId188 = 0;
    public final static int resId189 = 7;
    public final static int resId190 = 0;
    public final static int resId191 = 2;
    public final static int resId192 = 40;
    public final static int resId193 = 4;
    public final static int resId194 = 3;
    public final static int resId195 = 47;
    public final static int resId196 = 2;
    public final static int resId197 = 0;
    public final static int resId198 = 15;
    public final static int resId199 = 0;
    public final static int resId200 = 6;
    public final static int resId201 = 8;
    public final static int resId202 = 10;
    public final static int resId203 = 6;
    public final static int resId204 = 19;
    public final static int resId205 = 1;
    public final static int resId206 = 0;
    public final static int resId207 = 1;
    public final static int resId208 = 5;
    public final static int resId209 = 20;
    public final static int resId210 = 2;
    public final static int resId211 = 0;
    public final static int resId212 = 9;
    public final static int resId213 = 5;
    public final static int resId214 = 5;
    public final static int resId215 = 33;
    public final static int resId216 = 20;
    public final static int resId217 = 35;
    public final static int resId218 = 13;
    public final static int resId219 = 11;
    public final static int resId220 = 7;
    public final static int resId221 = 32;
    public final static int resId222 = 2;
    public final static int resId223 = 1;
    public final static int resId224 = 6;
    public final static int resId225 = 6;
    public final static int resId226 = 58;
    public final static int resId227 = 33;
    /**
     * 56 is in range only for styleable25.
     */
    public final static int resId228 = 56;
    public final static int resId229 = 2;
    /**
     * 8 needs an array of at least 9 entries. That means styleable02, 03, 06, 11, 12, 13, 20, 23
     * or 25, but not styleable21, whose offsets stop at 7.
     */
    public final static int resId230 = 8;
    /**
     * Every array lists its ids in strictly ascending order. Since positions are offsets,
     * inserting, removing or reordering an id shifts every entry at or after that spot. Any
     * position constant tied to that array would then point at a different id.
     */
    public final static int[] styleable01 = new int[] {
        2130969082, 2130969083,
    };
    /**
     * 13 entries. Its last two ids, 2130969267 and 2130969270, also appear in styleable03, 06, 11,
     * 16 and 25, each time at a different offset.
     */
    public final static int[] styleable02 = new int[] {
        16843840, 2130968644, 2130968655, 2130968656, 2130968657, 2130968658, 2130968659, 2130968661,
        2130968662, 2130968663, 2130968948, 2130969267, 2130969270,
    };
    /**
     * 41 entries, offsets 0 to 40. Apart from styleable25, it is the only array that positions 21
     * to 40 can address.
     */
    public final static int[] styleable03 = new int[] {
        16842804, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968709, 2130968710,
        2130968711, 2130968712, 2130968714, 2130968715, 2130968716, 2130968718, 2130968719,
        2130968720, 2130968721, 2130968722, 2130968723, 2130968724, 2130968729, 2130968730,
        2130968731, 2130968733, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742,
        2130968743, 2130968744, 2130968879, 2130968958, 2130968970, 2130968974, 2130969248,
        2130969267, 2130969270, 2130969274, 2130969381, 2130969385,
    };
    /**
     * Seven entries, so valid positions are 0 to 6.
     */
    public final static int[] styleable04 = new int[] {
        2130968708, 2130968725, 2130968726, 2130968727, 2130969263, 2130969280, 2130969281,
    };
    /**
     * styleable07 below holds only this array's first id.
     */
    public final static int[] styleable05 = new int[] {
        2130968653, 2130968654,
    };
    /**
     * 17 entries, offsets 0 to 16. Its first id also opens styleable25.
     */
    public final static int[] styleable06 = new int[] {
        16842766, 2130968644, 2130968645, 2130968664, 2130968868, 2130968879, 2130968904, 2130968905,
        2130968958, 2130968968, 2130969148, 2130969230, 2130969248, 2130969267, 2130969270,
        2130969274, 2130969440,
    };
    public final static int[] styleable07 = new int[] {
        2130968653,
    };
    public final static int[] styleable08 = new int[] {
        2130969005, 2130969088,
    };
    /**
     * Three entries, offsets 0 to 2.
     */
    public final static int[] styleable09 = new int[] {
        16843017, 16843264, 2130968945,
    };
    /**
     * A single entry, so only position 0 is in range. styleable07, 19, 22 and 24 have the same
     * shape.
     */
    public final static int[] styleable10 = new int[] {
        16843296,
    };
    /**
     * 21 entries, offsets 0 to 20. Four of its ids from 16843191 to 16843194 also open
     * styleable13.
     */
    public final static int[] styleable11 = new int[] {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968644, 2130968645,
        2130968802, 2130968868, 2130968969, 2130968971, 2130968972, 2130968973, 2130968975,
        2130968976, 2130969248, 2130969267, 2130969270, 2130969309, 2130969310,
    };
    /**
     * Nine entries, offsets 0 to 8.
     */
    public final static int[] styleable12 = new int[] {
        16843277, 2130968826, 2130968827, 2130968828, 2130968829, 2130969237, 2130969466, 2130969467,
        2130969468,
    };
    /**
     * Ten entries. Its first four ids match styleable11's ids at offsets 1 to 4, so a position
     * taken from one array does not carry over to the other.
     */
    public final static int[] styleable13 = new int[] {
        16843191, 16843192, 16843193, 16843194, 2130968989, 2130968998, 2130968999, 2130969006,
        2130969007, 2130969011,
    };
    /**
     * Same contents as styleable15. They are still two separately allocated arrays, so writing
     * into one leaves the other unchanged.
     */
    public final static int[] styleable14 = new int[] {
        2130968694, 2130969441,
    };
    public final static int[] styleable15 = new int[] {
        2130968694, 2130969441,
    };
    public final static int[] styleable16 = new int[] {
        2130969267, 2130969270,
    };
    /**
     * styleable18 is this array with 16842804 placed in front. The same id therefore sits at
     * offset 0 here and at offset 1 there.
     */
    public final static int[] styleable17 = new int[] {
        16844159, 2130969087,
    };
    public final static int[] styleable18 = new int[] {
        16842804, 16844159, 2130969087,
    };
    public final static int[] styleable19 = new int[] {
        2130968660,
    };
    /**
     * Ten entries, offsets 0 to 9.
     */
    public final static int[] styleable20 = new int[] {
        2130968797, 2130968798, 2130968799, 2130968800, 2130968801, 2130968803, 2130968804,
        2130968805, 2130968806, 2130968807,
    };
    /**
     * Eight entries, offsets 0 to 7.
     */
    public final static int[] styleable21 = new int[] {
        16843039, 2130968608, 2130968620, 2130968641, 2130968644, 2130968645, 2130968868,
        2130969144,
    };
    /**
     * Holds the second id of styleable14 and styleable15 alone, so that id is at offset 0 here but
     * offset 1 in those arrays.
     */
    public final static int[] styleable22 = new int[] {
        2130969441,
    };
    /**
     * 16 entries, offsets 0 to 15.
     */
    public final static int[] styleable23 = new int[] {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
        16843108, 16843692, 16844165, 2130968935, 2130968943, 2130969356, 2130969384,
    };
    public final static int[] styleable24 = new int[] {
        2130969382,
    };
    /**
     * The longest array, with 62 entries (offsets 0 to 61). It is the only target for positions 41
     * through 61, such as resId002 = 55 and resId126 = 61.
     */
    public final static int[] styleable25 = new int[] {
        16842766, 16842906, 16843088, 2130968670, 2130968671, 2130968672, 2130968673, 2130968674,
        2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968808,
        2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968871, 2130968872,
        2130968873, 2130968874, 2130968875, 2130968876, 2130968880, 2130968881, 2130968882,
        2130968883, 2130968884, 2130968885, 2130968886, 2130968954, 2130968955, 2130968956,
        2130968957, 2130968961, 2130968962, 2130968963, 2130968964, 2130969205, 2130969206,
        2130969207, 2130969208, 2130969209, 2130969218, 2130969219, 2130969220, 2130969226,
        2130969227, 2130969228, 2130969267, 2130969270, 2130969295, 2130969296, 2130969297,
        2130969298, 2130969299, 2130969317, 2130969318, 2130969319,
    };
    /**
     * Three entries. Its first id, 16842804, is also the first entry of styleable03 and
     * styleable18.
     */
    public final static int[] styleable26 = new int[] {
        16842804, 2130968877, 2130968878,
    };
}
