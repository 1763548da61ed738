/*
 * Static integer constants and fixed int arrays: each attrIndex value is a zero-based position,
 * and each attrIds array is an ordered list of attribute ids, so applying a position to one of the
 * arrays picks out a single id. The class has no methods and no instance state, and every member
 * is static and final, so all of it is shared and can be read in any order without setup calls.
 * Every array lists its ids in ascending order. The only index values above 29 (84 and 114 through
 * 124) fit just one array, attrIds010, the only array with more than 30 entries.
 */
package app.purchase;

/*
Styleable attribute indices and the attribute id arrays they index into.
 */
public final class ResourceIds2 {
    /**
     * The value 21 points at the 22nd entry of whatever array it is applied to, so it is in range
     * only for arrays of at least 22 entries: attrIds001 (29), attrIds010 (125), attrIds017 (23)
     * and attrIds025 (30). Because these fields are static final ints set from literals, javac
     * copies each value into every class that reads it, so a changed value reaches a caller only
     * when that caller is recompiled.
     */
    public final static int attrIndex001 = 21;
    public final static int attrIndex002 = 11;
    public final static int attrIndex003 = 13;
    public final static int attrIndex004 = 1;
    /**
     * Index 0 is in range for every array here, since each has at least one entry. Constants that
     * share a value, such as attrIndex005, attrIndex016 and attrIndex025, select the same slot
     * only when applied to the same array; equal numbers do not make them interchangeable.
     */
    public final static int attrIndex005 = 0;
    public final static int attrIndex006 = 3;
    public final static int attrIndex007 = 2;
    public final static int attrIndex008 = 10;
    public final static int attrIndex009 = 2;
    public final static int attrIndex010 = 3;
    public final static int attrIndex011 = 15;
    public final static int attrIndex012 = 3;
    public final static int attrIndex013 = 10;
    /**
     * 116 is within range only for attrIds010, whose valid slots run from 0 to 124; applied to any
     * other array it falls past the end.
     */
    public final static int attrIndex014 = 116;
    public final static int attrIndex015 = 20;
    public final static int attrIndex016 = 0;
    public final static int attrIndex017 = 4;
    public final static int attrIndex018 = 5;
    public final static int attrIndex019 = 11;
    public final static int attrIndex020 = 5;
    public final static int attrIndex021 = 1;
    public final static int attrIndex022 = 1;
    public final static int attrIndex023 = 7;
    public final static int attrIndex024 = 9;
    public final static int attrIndex025 = 0;
    public final static int attrIndex026 = 6;
    public final static int attrIndex027 = 6;
    public final static int attrIndex028 = 6;
    public final static int attrIndex029 = 0;
    /**
     * 17 needs an array of at least 18 entries, which leaves attrIds001, attrIds010, attrIds017,
     * attrIds025 and attrIds029 (21 entries).
     */
    public final static int attrIndex218 = 17;
    public final static int attrIndex031 = 0;
    public final static int attrIndex032 = 0;
    public final static int attrIndex033 = 5;
    public final static int attrIndex034 = 4;
    public final static int attrIndex035 = 13;
    public final static int attrIndex036 = 14;
    public final static int attrIndex037 = 16;
    public final static int attrIndex038 = 0;
    public final static int attrIndex039 = 4;
    public final static int attrIndex040 = 0;
    public final static int attrIndex041 = 1;
    public final static int attrIndex042 = 0;
    public final static int attrIndex043 = 0;
    public final static int attrIndex044 = 0;
    public final static int attrIndex045 = 4;
    public final static int attrIndex046 = 4;
    public final static int attrIndex047 = 22;
    public final static int attrIndex048 = 3;
    public final static int attrIndex049 = 1;
    public final static int attrIndex219 = 7;
    public final static int attrIndex051 = 16;
    public final static int attrIndex052 = 2;
    public final static int attrIndex053 = 3;
    public final static int attrIndex054 = 5;
    public final static int attrIndex055 = 4;
    public final static int attrIndex056 = 5;
    public final static int attrIndex057 = 11;
    public final static int attrIndex058 = 1;
    public final static int attrIndex059 = 12;
    public final static int attrIndex060 = 0;
    /**
     * 25 is in range only for attrIds001, attrIds010 and attrIds025, the arrays with at least 26
     * entries.
     */
    public final static int attrIndex061 = 25;
    public final static int attrIndex062 = 1;
    public final static int attrIndex063 = 24;
    public final static int attrIndex064 = 115;
    public final static int attrIndex065 = 2;
    public final static int attrIndex066 = 10;
    public final static int attrIndex067 = 7;
    public final static int attrIndex068 = 1;
    public final static int attrIndex069 = 10;
    public final static int attrIndex070 = 1;
    public final static int attrIndex071 = 3;
    public final static int attrIndex072 = 117;
    public final static int attrIndex073 = 2;
    public final static int attrIndex074 = 120;
    public final static int attrIndex075 = 0;
    public final static int attrIndex076 = 0;
    public final static int attrIndex077 = 0;
    public final static int attrIndex078 = 0;
    public final static int attrIndex079 = 2;
    public final static int attrIndex080 = 3;
    public final static int attrIndex081 = 17;
    public final static int attrIndex082 = 2;
    public final static int attrIndex083 = 3;
    public final static int attrIndex084 = 2;
    public final static int attrIndex085 = 12;
    public final static int attrIndex086 = 3;
    public final static int attrIndex087 = 25;
    public final static int attrIndex088 = 5;
    public final static int attrIndex089 = 7;
    public final static int attrIndex090 = 15;
    public final static int attrIndex091 = 4;
    public final static int attrIndex092 = 11;
    public final static int attrIndex093 = 8;
    public final static int attrIndex094 = 2;
    public final static int attrIndex095 = 12;
    public final static int attrIndex096 = 14;
    /**
     * 28 is the last valid slot of attrIds001 (29 entries, slots 0 to 28) and is also in range for
     * attrIds025 and attrIds010.
     */
    public final static int attrIndex097 = 28;
    public final static int attrIndex098 = 4;
    public final static int attrIndex099 = 1;
    public final static int attrIndex100 = 0;
    public final static int attrIndex228 = 9;
    public final static int attrIndex102 = 0;
    public final static int attrIndex103 = 8;
    public final static int attrIndex104 = 121;
    public final static int attrIndex105 = 22;
    public final static int attrIndex106 = 7;
    public final static int attrIndex107 = 26;
    public final static int attrIndex108 = 0;
    public final static int attrIndex109 = 6;
    public final static int attrIndex110 = 2;
    public final static int attrIndex111 = 0;
    public final static int attrIndex112 = 13;
    public final static int attrIndex113 = 13;
    public final static int attrIndex114 = 3;
    public final static int attrIndex115 = 1;
    public final static int attrIndex116 = 2;
    public final static int attrIndex117 = 14;
    public final static int attrIndex118 = 6;
    public final static int attrIndex119 = 2;
    public final static int attrIndex120 = 7;
    /**
     * 84 is in range only for attrIds010; it is the one index between 30 and 113.
     */
    public final static int attrIndex121 = 84;
    public final static int attrIndex122 = 2;
    public final static int attrIndex220 = 5;
    public final static int attrIndex221 = 119;
    public final static int attrIndex125 = 5;
    public final static int attrIndex126 = 3;
    public final static int attrIndex127 = 3;
    public final static int attrIndex128 = 15;
    public final static int attrIndex129 = 12;
    public final static int attrIndex222 = 18;
    public final static int attrIndex131 = 3;
    public final static int attrIndex132 = 1;
    public final static int attrIndex133 = 11;
    public final static int attrIndex134 = 1;
    public final static int attrIndex223 = 13;
    public final static int attrIndex136 = 7;
    public final static int attrIndex137 = 2;
    public final static int attrIndex138 = 19;
    public final static int attrIndex139 = 9;
    public final static int attrIndex140 = 6;
    public final static int attrIndex141 = 22;
    public final static int attrIndex224 = 10;
    public final static int attrIndex143 = 4;
    public final static int attrIndex144 = 12;
    /**
     * 29 is the last slot of the 30-entry attrIds025 and lies just past the end of attrIds001, so
     * the two arrays are not interchangeable for this constant; attrIds010 also accepts it.
     */
    public final static int attrIndex145 = 29;
    public final static int attrIndex146 = 1;
    public final static int attrIndex147 = 6;
    public final static int attrIndex148 = 15;
    public final static int attrIndex149 = 10;
    public final static int attrIndex150 = 5;
    public final static int attrIndex151 = 13;
    public final static int attrIndex152 = 5;
    public final static int attrIndex153 = 16;
    /**
     * 124 is the largest index in the class and equals the last slot of attrIds010 (125 entries
     * minus one).
     */
    public final static int attrIndex154 = 124;
    public final static int attrIndex155 = 14;
    public final static int attrIndex156 = 26;
    public final static int attrIndex157 = 3;
    public final static int attrIndex158 = 1;
    /**
     * 114 starts a run: the constants valued 114 through 124 cover each of those eleven slots
     * exactly once, which are the final eleven positions of attrIds010.
     */
    public final static int attrIndex225 = 114;
    public final static int attrIndex226 = 12;
    public final static int attrIndex161 = 8;
    public final static int attrIndex162 = 27;
    public final static int attrIndex163 = 8;
    public final static int attrIndex164 = 3;
    public final static int attrIndex165 = 1;
    public final static int attrIndex166 = 0;
    public final static int attrIndex227 = 17;
    public final static int attrIndex168 = 15;
    public final static int attrIndex169 = 5;
    public final static int attrIndex170 = 5;
    public final static int attrIndex171 = 8;
    public final static int attrIndex172 = 2;
    public final static int attrIndex173 = 122;
    public final static int attrIndex174 = 4;
    public final static int attrIndex175 = 11;
    public final static int attrIndex176 = 8;
    public final static int attrIndex177 = 3;
    public final static int attrIndex178 = 3;
    public final static int attrIndex179 = 1;
    public final static int attrIndex180 = 0;
    public final static int attrIndex181 = 14;
    public final static int attrIndex182 = 0;
    public final static int attrIndex183 = 9;
    public final static int attrIndex184 = 28;
    public final static int attrIndex185 = 2;
    public final static int attrIndex186 = 1;
    public final static int attrIndex187 = 18;
    public final static int attrIndex188 = 27;
    public final static int attrIndex189 = 2;
    public final static int attrIndex190 = 10;
    public final static int attrIndex191 = 9;
    public final static int attrIndex192 = 7;
    public final static int attrIndex193 = 17;
    public final static int attrIndex194 = 4;
    public final static int attrIndex195 = 18;
    public final static int attrIndex196 = 19;
    public final static int attrIndex197 = 8;
    public final static int attrIndex198 = 123;
    public final static int attrIndex199 = 1;
    public final static int attrIndex200 = 20;
    public final static int attrIndex201 = 4;
    public final static int attrIndex202 = 6;
    public final static int attrIndex203 = 21;
    public final static int attrIndex204 = 7;
    public final static int attrIndex205 = 23;
    public final static int attrIndex206 = 0;
    public final static int attrIndex207 = 118;
    public final static int attrIndex208 = 1;
    public final static int attrIndex209 = 20;
    public final static int attrIndex210 = 2;
    public final static int attrIndex211 = 0;
    public final static int attrIndex212 = 13;
    public final static int attrIndex213 = 14;
    public final static int attrIndex214 = 2;
    public final static int attrIndex215 = 4;
    public final static int attrIndex216 = 9;
    public final static int attrIndex217 = 12;
    /**
     * 29 entries, valid indices 0 to 28. Its ids 2130968782 through 2130968787 also appear, in the
     * same order, in attrIds025, and 2130968965 also appears in attrIds010.
     */
    public final static int[] attrIds001 = new int[] {
            2130968634,2130968642,2130968643,2130968782,2130968783,2130968784,2130968785,2130968786
            ,2130968787,2130968823,2130968839,2130968840,2130968868,2130968953,2130968959,2130968965
            ,2130968966,2130968969,2130968981,2130968996,2130969104,2130969175,2130969224,2130969232
            ,2130969233,2130969313,2130969316,2130969403,2130969413
    };
    /**
     * A single entry, so only index 0 is valid; the same id is the first entry of attrIds014.
     */
    public final static int[] attrIds002 = new int[] {
            16842931
    };
    /**
     * One entry; index 0 is its only valid position.
     */
    public final static int[] attrIds003 = new int[] {
            16843071
    };
    /**
     * Six entries, valid indices 0 to 5; it shares its first two ids and its last three ids with
     * attrIds001.
     */
    public final static int[] attrIds004 = new int[] {
            2130968634,2130968642,2130968745,2130968953,2130969316,2130969413
    };
    /**
     * Eight entries; the one smaller id comes first, ahead of the larger ones, following the
     * ascending order used throughout.
     */
    public final static int[] attrIds005 = new int[] {
            16842994,2130968689,2130968690,2130969093,2130969094,2130969172,2130969277,2130969279
    };
    public final static int[] attrIds006 = new int[] {
            16843033,2130969292,2130969401,2130969402
    };
    public final static int[] attrIds007 = new int[] {
            16843074,2130969398,2130969399,2130969400
    };
    /**
     * Seven entries, valid indices 0 to 6; its first id also opens attrIds029.
     */
    public final static int[] attrIds016 = new int[] {
            16842804,16843117,16843118,16843119,16843120,16843666,16843667
    };
    /**
     * 21 entries, valid indices 0 to 20, so index values from 21 upward are out of range here.
     */
    public final static int[] attrIds029 = new int[] {
            16842804,2130968628,2130968629,2130968630,2130968631,2130968632,2130968852,2130968853
            ,2130968854,2130968855,2130968857,2130968858,2130968859,2130968860,2130968911,2130968935
            ,2130968943,2130969017,2130969087,2130969356,2130969384
    };
    /**
     * 125 entries, valid indices 0 to 124: two smaller ids followed by 123 larger ones, all
     * ascending. The attrIndex values are positions, so inserting or removing an id here shifts
     * every later slot, and each constant that points past the change, including the 114 to 124
     * run, must move with it.
     */
    public final static int[] attrIds010 = new int[] {
            16842839,16842926,2130968576,2130968577,2130968578,2130968579,2130968580,2130968581
            ,2130968582,2130968583,2130968584,2130968585,2130968586,2130968587,2130968588,2130968590
            ,2130968591,2130968592,2130968593,2130968594,2130968595,2130968596,2130968597,2130968598
            ,2130968599,2130968600,2130968601,2130968602,2130968603,2130968604,2130968605,2130968606
            ,2130968610,2130968611,2130968612,2130968613,2130968614,2130968627,2130968665,2130968682
            ,2130968683,2130968684,2130968685,2130968686,2130968692,2130968693,2130968706,2130968713
            ,2130968751,2130968752,2130968753,2130968754,2130968755,2130968756,2130968757,2130968764
            ,2130968765,2130968772,2130968795,2130968836,2130968837,2130968838,2130968841,2130968843
            ,2130968862,2130968863,2130968865,2130968866,2130968867,2130968965,2130968980,2130969089
            ,2130969090,2130969091,2130969092,2130969095,2130969096,2130969097,2130969098,2130969099
            ,2130969100,2130969101,2130969102,2130969103,2130969202,2130969203,2130969204,2130969223
            ,2130969225,2130969236,2130969238,2130969239,2130969240,2130969259,2130969260,2130969261
            ,2130969262,2130969289,2130969290,2130969324,2130969367,2130969369,2130969370,2130969371
            ,2130969373,2130969374,2130969375,2130969376,2130969379,2130969380,2130969415,2130969416
            ,2130969417,2130969418,2130969444,2130969456,2130969457,2130969458,2130969459,2130969460
            ,2130969461,2130969462,2130969463,2130969464,2130969465
    };
    /**
     * One entry, so only index 0 is valid.
     */
    public final static int[] attrIds011 = new int[] {
            2130968615
    };
    public final static int[] attrIds012 = new int[] {
            16843015,2130968687,2130968694,2130968695
    };
    /**
     * Nine entries, valid indices 0 to 8; the same length as attrIds018.
     */
    public final static int[] attrIds013 = new int[] {
            16842927,16842948,16843046,16843047,16843048,2130968840,2130968842,2130969152
            ,2130969273
    };
    public final static int[] attrIds014 = new int[] {
            16842931,16842996,16842997,16843137
    };
    /**
     * Two entries, so only indices 0 and 1 are valid.
     */
    public final static int[] attrIds015 = new int[] {
            16843436,16843437
    };
    /**
     * Six entries; each of its ids also appears in attrIds017, though the two arrays place them at
     * different positions.
     */
    public final static int[] attrIds030 = new int[] {
            16842766,16842960,16843156,16843230,16843231,16843232
    };
    /**
     * 23 entries, valid indices 0 to 22; the index value 22 (attrIndex047, attrIndex105,
     * attrIndex141) is its last slot.
     */
    public final static int[] attrIds017 = new int[] {
            16842754,16842766,16842960,16843014,16843156,16843230,16843231,16843233
            ,16843234,16843235,16843236,16843237,16843375,2130968589,2130968607,2130968609
            ,2130968617,2130968781,2130968975,2130968976,2130969179,2130969272,2130969420
    };
    /**
     * Nine entries, valid indices 0 to 8.
     */
    public final static int[] attrIds018 = new int[] {
            16842926,16843052,16843053,16843054,16843055,16843056,16843057,2130969229
            ,2130969311
    };
    /**
     * Three entries; its second id is also the first id of attrIds022.
     */
    public final static int[] attrIds019 = new int[] {
            16843126,16843465,2130969192
    };
    /**
     * Two entries, both from the larger id range, so indices 0 and 1 are its only valid positions.
     */
    public final static int[] attrIds020 = new int[] {
            2130969195,2130969201
    };
    /**
     * 17 entries, valid indices 0 to 16, so an index of 17 or more falls past its end.
     */
    public final static int[] attrIds021 = new int[] {
            16842970,16843039,16843296,16843364,2130968738,2130968773,2130968831,2130968949
            ,2130968977,2130969019,2130969234,2130969235,2130969257,2130969258,2130969312,2130969320
            ,2130969446
    };
    /**
     * Five entries; its last id also appears in attrIds001 and attrIds025.
     */
    public final static int[] attrIds022 = new int[] {
            16842930,16843126,16843131,16843362,2130969224
    };
    /**
     * 14 entries, valid indices 0 to 13.
     */
    public final static int[] attrIds023 = new int[] {
            16843044,16843045,16843074,2130969276,2130969291,2130969322,2130969323,2130969325
            ,2130969392,2130969393,2130969394,2130969424,2130969429,2130969430
    };
    /**
     * 16 entries, valid indices 0 to 15; its last four ids also appear in attrIds029, in the same
     * relative order.
     */
    public final static int[] attrIds024 = new int[] {
            16842901,16842902,16842903,16842904,16842906,16842907,16843105,16843106
            ,16843107,16843108,16843692,16844165,2130968935,2130968943,2130969356,2130969384
    };
    /**
     * 30 entries, valid indices 0 to 29; after attrIds010 it is the longest array and the only
     * other one where index 29 is in range.
     */
    public final static int[] attrIds025 = new int[] {
            16842927,16843072,2130968688,2130968746,2130968747,2130968782,2130968783,2130968784
            ,2130968785,2130968786,2130968787,2130969104,2130969105,2130969145,2130969153,2130969173
            ,2130969174,2130969224,2130969313,2130969314,2130969315,2130969403,2130969405,2130969406
            ,2130969407,2130969408,2130969409,2130969410,2130969411,2130969412
    };
    /**
     * Five entries, valid indices 0 to 4.
     */
    public final static int[] attrIds026 = new int[] {
            16842752,16842970,2130969197,2130969200,2130969386
    };
    /**
     * Three entries, valid indices 0 to 2.
     */
    public final static int[] attrIds027 = new int[] {
            16842964,2130968644,2130968645
    };
    /**
     * Three entries; the final modifier fixes only the array reference, so its elements, like
     * those of every array here, can still be overwritten by code that reaches it.
     */
    public final static int[] attrIds028 = new int[] {
            16842960,16842994,16842995
    };
 }
