/*
 * Holds read-only lookup data of two kinds: int constants that, per the comment above them, are
 * positions within the id arrays further down, and those int arrays of ids themselves. There is no
 * logic here; a caller takes one array field and indexes it with a position constant to fetch a
 * single id. Nothing in this code ties a position constant to a particular array, so each pairing
 * rests on convention, and the same number recurs in many constants. Arrays and positions must
 * change together, since a position means something only against the exact order of the array it
 * serves.
 */
package app.resources;

/**
 * Declares only static fields and no methods, so instances would carry no state, and final rules
 * out subclasses. Reading any array field triggers class initialization, which builds all the
 * arrays once; reading a position constant does not, because the compiler copies constant int
 * values into the reading class. Readers must not write into the arrays: final fixes only each
 * field's reference, so an element write would change the id that every other reader sees.
 */
public final class ResourceIds {

    // Positions of attributes within the attribute id arrays below

    public static final int RES_1 = 12;
    /**
     * Each position field is a constant variable set from an int literal, so javac inlines its
     * value wherever it is read; after editing a value here, every class that reads it must be
     * recompiled or it keeps using the old number. The values in this table run from 0 up to 73.
     */
    public static final int RES_2 = 33;
    /**
     * Equal values such as 0 here and in RES_6 must not be merged: position 0 is the first entry
     * of whichever array a constant is paired with, so two constants holding 0 can fetch different
     * ids.
     */
    public static final int RES_3 = 0;
    public static final int RES_4 = 8;
    public static final int RES_5 = 4;
    public static final int RES_6 = 0;
    public static final int RES_7 = 10;
    public static final int RES_8 = 18;
    /**
     * 72 is in range only for an array with at least 73 entries. Against RES_ARRAY_67, which has
     * 67 entries, it throws ArrayIndexOutOfBoundsException; against RES_ARRAY_19 with 127 or
     * RES_ARRAY_42 with 111 it returns an entry.
     */
    public static final int RES_9 = 72;
    /**
     * The largest position in the table. It needs an array of at least 74 entries; RES_ARRAY_133
     * has exactly 74, so taking even one entry out of an array that long would push this position
     * past its end.
     */
    public static final int RES_10 = 13;
    public static final int RES_11 = 34;
    public static final int RES_12 = 1;
    public static final int RES_13 = 9;
    public static final int RES_14 = 1;
    public static final int RES_15 = 11;
    public static final int RES_16 = 19;
    public static final int RES_17 = 73;
    public static final int RES_18 = 14;
    public static final int RES_19 = 35;
    /**
     * RES_3, RES_12, RES_20 and RES_26 hold 0, 1, 2 and 3, and similar runs recur through the
     * list, so values climb in interleaved sequences rather than one sorted order; where a
     * constant sits in this list does not show which array it serves.
     */
    public static final int RES_20 = 2;
    public static final int RES_21 = 2;
    public static final int RES_22 = 12;
    public static final int RES_23 = 20;
    public static final int RES_24 = 15;
    public static final int RES_25 = 36;
    public static final int RES_26 = 3;
    public static final int RES_27 = 0;
    public static final int RES_28 = 3;
    public static final int RES_29 = 13;
    public static final int RES_30 = 21;
    public static final int RES_31 = 0;
    public static final int RES_32 = 16;
    public static final int RES_33 = 37;
    public static final int RES_34 = 4;
    public static final int RES_35 = 1;
    public static final int RES_36 = 4;
    public static final int RES_37 = 14;
    public static final int RES_38 = 22;
    public static final int RES_39 = 1;
    public static final int RES_40 = 17;
    public static final int RES_41 = 39;
    public static final int RES_42 = 5;
    public static final int RES_43 = 2;
    public static final int RES_44 = 5;
    public static final int RES_45 = 15;
    public static final int RES_46 = 23;
    public static final int RES_47 = 2;
    /**
     * Inserting an id into an array moves every later entry up one: in RES_ARRAY_1, an id added
     * ahead of 2130969051 would shift it from position 12 to 13, so each constant pointing at 12
     * or beyond in that array would need to rise by one to keep fetching the same ids.
     */
    public static final int RES_48 = 0;
    public static final int RES_49 = 18;
    public static final int RES_50 = 40;
    public static final int RES_51 = 0;
    public static final int RES_52 = 6;
    public static final int RES_53 = 3;
    public static final int RES_54 = 6;
    public static final int RES_55 = 16;
    public static final int RES_56 = 24;
    public static final int RES_57 = 1;
    public static final int RES_58 = 19;
    public static final int RES_59 = 41;
    public static final int RES_60 = 1;
    public static final int RES_61 = 4;
    public static final int RES_62 = 7;
    public static final int RES_63 = 17;
    public static final int RES_64 = 25;
    public static final int RES_65 = 2;
    public static final int RES_66 = 20;
    public static final int RES_67 = 0;
    public static final int RES_68 = 5;
    public static final int RES_69 = 8;
    public static final int RES_70 = 18;
    public static final int RES_71 = 26;
    public static final int RES_72 = 3;
    public static final int RES_73 = 21;
    public static final int RES_74 = 0;
    public static final int RES_75 = 1;
    public static final int RES_76 = 6;
    public static final int RES_77 = 9;
    public static final int RES_78 = 19;
    public static final int RES_79 = 27;
    public static final int RES_80 = 4;
    public static final int RES_81 = 23;
    public static final int RES_82 = 1;
    public static final int RES_83 = 2;
    public static final int RES_84 = 7;
    public static final int RES_85 = 20;
    public static final int RES_86 = 28;
    public static final int RES_87 = 5;
    public static final int RES_88 = 0;
    public static final int RES_89 = 2;
    public static final int RES_90 = 3;
    public static final int RES_91 = 11;
    public static final int RES_92 = 0;
    public static final int RES_93 = 21;
    public static final int RES_94 = 29;
    public static final int RES_95 = 6;
    public static final int RES_96 = 1;
    public static final int RES_97 = 3;
    public static final int RES_98 = 4;
    public static final int RES_99 = 12;
    public static final int RES_100 = 1;
    public static final int RES_101 = 2;
    public static final int RES_102 = 22;
    public static final int RES_103 = 30;
    public static final int RES_104 = 7;
    public static final int RES_105 = 4;
    public static final int RES_106 = 5;
    public static final int RES_107 = 2;
    public static final int RES_108 = 3;
    public static final int RES_109 = 23;
    public static final int RES_110 = 31;
    public static final int RES_111 = 8;
    public static final int RES_112 = 3;
    /**
     * Removing entry k of an array lowers every later entry's position by one; a constant still
     * holding k then fetches the id that followed the removed one, with no exception to signal the
     * change.
     */
    public static final int RES_113 = 0;
    public static final int RES_114 = 5;
    public static final int RES_115 = 6;
    public static final int RES_116 = 0;
    public static final int RES_117 = 3;
    public static final int RES_118 = 4;
    public static final int RES_119 = 24;
    public static final int RES_120 = 32;
    public static final int RES_121 = 9;
    public static final int RES_122 = 1;
    public static final int RES_123 = 6;
    public static final int RES_124 = 7;
    public static final int RES_125 = 1;
    public static final int RES_126 = 4;
    public static final int RES_127 = 5;
    public static final int RES_128 = 25;
    public static final int RES_129 = 33;
    public static final int RES_130 = 10;
    public static final int RES_131 = 0;
    public static final int RES_132 = 2;
    public static final int RES_133 = 7;
    public static final int RES_134 = 8;
    public static final int RES_135 = 2;
    public static final int RES_136 = 6;
    public static final int RES_137 = 26;
    public static final int RES_138 = 34;
    public static final int RES_139 = 11;
    public static final int RES_140 = 8;
    public static final int RES_141 = 9;
    public static final int RES_142 = 3;
    public static final int RES_143 = 0;
    public static final int RES_144 = 35;
    public static final int RES_145 = 12;
    public static final int RES_146 = 0;
    public static final int RES_147 = 9;
    public static final int RES_148 = 10;
    public static final int RES_149 = 4;
    public static final int RES_150 = 1;
    public static final int RES_151 = 0;
    public static final int RES_152 = 36;
    public static final int RES_153 = 13;
    public static final int RES_154 = 0;
    public static final int RES_155 = 1;
    public static final int RES_156 = 10;
    public static final int RES_157 = 11;
    public static final int RES_158 = 6;
    public static final int RES_159 = 2;
    public static final int RES_160 = 1;
    public static final int RES_161 = 37;
    public static final int RES_162 = 14;
    public static final int RES_163 = 1;
    public static final int RES_164 = 2;
    public static final int RES_165 = 11;
    public static final int RES_166 = 12;
    public static final int RES_167 = 7;
    public static final int RES_168 = 3;
    public static final int RES_169 = 0;
    public static final int RES_170 = 2;
    public static final int RES_171 = 38;
    public static final int RES_172 = 15;
    public static final int RES_173 = 2;
    public static final int RES_174 = 3;
    public static final int RES_175 = 12;
    public static final int RES_176 = 13;
    public static final int RES_177 = 8;
    public static final int RES_178 = 4;
    public static final int RES_179 = 1;
    public static final int RES_180 = 3;
    public static final int RES_181 = 39;
    public static final int RES_182 = 16;
    public static final int RES_183 = 3;
    public static final int RES_184 = 4;
    public static final int RES_185 = 15;
    public static final int RES_186 = 14;
    public static final int RES_187 = 9;
    public static final int RES_188 = 5;
    public static final int RES_189 = 2;
    public static final int RES_190 = 4;
    public static final int RES_191 = 40;
    public static final int RES_192 = 17;
    public static final int RES_193 = 4;
    public static final int RES_194 = 5;
    public static final int RES_195 = 16;
    public static final int RES_196 = 15;
    public static final int RES_197 = 10;
    public static final int RES_198 = 6;
    public static final int RES_199 = 3;
    public static final int RES_200 = 5;
    public static final int RES_201 = 41;
    public static final int RES_202 = 18;
    public static final int RES_203 = 5;
    public static final int RES_204 = 6;
    public static final int RES_205 = 16;
    public static final int RES_206 = 7;
    public static final int RES_207 = 4;
    public static final int RES_208 = 6;
    public static final int RES_209 = 42;
    public static final int RES_210 = 19;
    public static final int RES_211 = 6;
    public static final int RES_212 = 7;
    public static final int RES_213 = 0;
    public static final int RES_214 = 19;
    public static final int RES_215 = 8;
    public static final int RES_216 = 5;
    public static final int RES_217 = 7;
    public static final int RES_218 = 43;
    public static final int RES_219 = 20;
    public static final int RES_220 = 7;
    public static final int RES_221 = 8;
    public static final int RES_222 = 20;
    public static final int RES_223 = 0;
    public static final int RES_224 = 9;
    public static final int RES_225 = 6;
    public static final int RES_226 = 8;
    public static final int RES_227 = 44;
    public static final int RES_228 = 21;
    public static final int RES_229 = 8;
    public static final int RES_230 = 9;
    public static final int RES_231 = 21;
    public static final int RES_232 = 1;
    public static final int RES_233 = 10;
    public static final int RES_234 = 7;
    public static final int RES_235 = 9;
    public static final int RES_236 = 45;
    public static final int RES_237 = 22;
    public static final int RES_238 = 9;
    public static final int RES_239 = 10;
    public static final int RES_240 = 2;
    public static final int RES_241 = 11;
    public static final int RES_242 = 8;
    public static final int RES_243 = 10;
    public static final int RES_244 = 46;
    public static final int RES_245 = 23;
    public static final int RES_246 = 10;
    public static final int RES_247 = 11;
    public static final int RES_248 = 0;
    public static final int RES_249 = 3;
    public static final int RES_250 = 12;
    public static final int RES_251 = 9;
    public static final int RES_252 = 12;
    public static final int RES_253 = 47;
    public static final int RES_254 = 24;
    public static final int RES_255 = 11;
    public static final int RES_256 = 12;
    public static final int RES_257 = 0;
    public static final int RES_258 = 1;
    public static final int RES_259 = 4;
    public static final int RES_260 = 13;
    public static final int RES_261 = 14;
    public static final int RES_262 = 48;
    public static final int RES_263 = 25;
    public static final int RES_264 = 12;
    public static final int RES_265 = 13;
    public static final int RES_266 = 1;
    public static final int RES_267 = 2;
    public static final int RES_268 = 14;
    public static final int RES_269 = 49;
    public static final int RES_270 = 26;
    public static final int RES_271 = 13;
    public static final int RES_272 = 14;
    public static final int RES_273 = 2;
    public static final int RES_274 = 3;
    public static final int RES_275 = 0;
    public static final int RES_276 = 15;
    public static final int RES_277 = 0;
    /**
     * Java checks each array access, throwing ArrayIndexOutOfBoundsException when a position is
     * negative or not below the length. A stale position against a shorter array therefore fails
     * at once, while the same stale position against a longer array quietly returns some other id.
     */
    public static final int RES_278 = 50;
    public static final int RES_279 = 14;
    public static final int RES_280 = 15;
    public static final int RES_281 = 1;
    public static final int RES_282 = 51;
    public static final int RES_283 = 15;
    public static final int RES_284 = 16;
    public static final int RES_285 = 1;
    public static final int RES_286 = 0;
    public static final int RES_287 = 52;
    public static final int RES_288 = 16;
    public static final int RES_289 = 17;
    public static final int RES_290 = 2;
    public static final int RES_291 = 0;
    public static final int RES_292 = 1;
    public static final int RES_293 = 53;
    public static final int RES_294 = 0;
    public static final int RES_295 = 17;
    public static final int RES_296 = 18;
    public static final int RES_297 = 3;
    public static final int RES_298 = 1;
    public static final int RES_299 = 2;
    public static final int RES_300 = 54;
    public static final int RES_301 = 0;
    public static final int RES_302 = 1;
    public static final int RES_303 = 18;
    public static final int RES_304 = 19;
    public static final int RES_305 = 4;
    public static final int RES_306 = 3;
    public static final int RES_307 = 55;
    public static final int RES_308 = 1;
    public static final int RES_309 = 2;
    public static final int RES_310 = 19;
    public static final int RES_311 = 20;
    public static final int RES_312 = 5;
    public static final int RES_313 = 0;
    public static final int RES_314 = 4;
    public static final int RES_315 = 56;
    public static final int RES_316 = 2;
    public static final int RES_317 = 20;
    public static final int RES_318 = 21;
    public static final int RES_319 = 7;
    public static final int RES_320 = 0;
    public static final int RES_321 = 1;
    public static final int RES_322 = 5;
    public static final int RES_323 = 57;
    public static final int RES_324 = 3;
    public static final int RES_325 = 0;
    public static final int RES_326 = 21;
    public static final int RES_327 = 22;
    public static final int RES_328 = 8;
    public static final int RES_329 = 1;
    public static final int RES_330 = 2;
    public static final int RES_331 = 6;
    public static final int RES_332 = 58;
    public static final int RES_333 = 4;
    public static final int RES_334 = 1;
    public static final int RES_335 = 22;
    public static final int RES_336 = 23;
    public static final int RES_337 = 9;
    public static final int RES_338 = 2;
    public static final int RES_339 = 0;
    public static final int RES_340 = 7;
    public static final int RES_341 = 59;
    public static final int RES_342 = 5;
    public static final int RES_343 = 2;
    public static final int RES_344 = 23;
    public static final int RES_345 = 10;
    public static final int RES_346 = 0;
    public static final int RES_347 = 8;
    public static final int RES_348 = 60;
    public static final int RES_349 = 6;
    public static final int RES_350 = 3;
    public static final int RES_351 = 24;
    public static final int RES_352 = 0;
    public static final int RES_353 = 0;
    public static final int RES_354 = 1;
    public static final int RES_355 = 9;
    public static final int RES_356 = 61;
    public static final int RES_357 = 7;
    public static final int RES_358 = 4;
    public static final int RES_359 = 25;
    public static final int RES_360 = 1;
    public static final int RES_361 = 0;
    public static final int RES_362 = 1;
    public static final int RES_363 = 2;
    public static final int RES_364 = 10;
    /**
     * 64 still fits RES_ARRAY_67, whose last position is 66, but from 67 upward a constant needs
     * an array longer than that, such as RES_ARRAY_40 with 90 entries.
     */
    public static final int RES_365 = 64;
    public static final int RES_366 = 8;
    public static final int RES_367 = 5;
    public static final int RES_368 = 26;
    public static final int RES_369 = 1;
    public static final int RES_370 = 2;
    public static final int RES_371 = 0;
    public static final int RES_372 = 3;
    public static final int RES_373 = 11;
    public static final int RES_374 = 65;
    public static final int RES_375 = 6;
    public static final int RES_376 = 27;
    public static final int RES_377 = 2;
    public static final int RES_378 = 4;
    public static final int RES_379 = 12;
    public static final int RES_380 = 66;
    public static final int RES_381 = 7;
    public static final int RES_382 = 28;
    public static final int RES_383 = 3;
    public static final int RES_384 = 5;
    public static final int RES_385 = 13;
    public static final int RES_386 = 67;
    public static final int RES_387 = 0;
    public static final int RES_388 = 8;
    public static final int RES_389 = 29;
    public static final int RES_390 = 4;
    public static final int RES_391 = 0;
    public static final int RES_392 = 0;
    public static final int RES_393 = 6;
    public static final int RES_394 = 14;
    public static final int RES_395 = 68;
    public static final int RES_396 = 1;
    public static final int RES_397 = 9;
    public static final int RES_398 = 30;
    public static final int RES_399 = 5;
    public static final int RES_400 = 1;
    public static final int RES_401 = 7;
    public static final int RES_402 = 15;
    public static final int RES_403 = 69;
    public static final int RES_404 = 2;
    public static final int RES_405 = 10;
    public static final int RES_406 = 31;
    public static final int RES_407 = 6;
    public static final int RES_408 = 2;
    public static final int RES_409 = 8;
    public static final int RES_410 = 16;
    public static final int RES_411 = 70;
    public static final int RES_412 = 11;
    public static final int RES_413 = 32;
    public static final int RES_414 = 7;
    public static final int RES_415 = 3;
    public static final int RES_416 = 9;
    public static final int RES_417 = 17;
    /**
     * The last position constant. At 71 it is out of range for every array below except the few
     * with 72 or more entries.
     */
    public static final int RES_418 = 71;

    // Attribute id arrays

    public static final int[] RES_ARRAY_1 = {
        2130968658,
        2130968665,
        2130968666,
        2130968923,
        2130968924,
        2130968925,
        2130968926,
        2130968927,
        2130968928,
        2130968969,
        2130969000,
        2130969001,
        2130969051,
        2130969188,
        2130969196,
        2130969203,
        2130969204,
        2130969208,
        2130969221,
        2130969250,
        2130969392,
        2130969522,
        2130969582,
        2130969607,
        2130969608,
        2130969761,
        2130969765,
        2130969893,
        2130969909
    };

    /**
     * One id, so position 0 is its only valid position. The same id also opens RES_ARRAY_44,
     * RES_ARRAY_69 and RES_ARRAY_102, each a separate array object, so a lookup in one of those
     * never reads this one.
     */
    public static final int[] RES_ARRAY_2 = {
        16842931
    };

    /**
     * One id, which also sits at position 0 of RES_ARRAY_27, at 11 of RES_ARRAY_39 and
     * RES_ARRAY_42, and at 9 of RES_ARRAY_40; the same id needs a different position in each
     * array, so a position cannot be reused across arrays just because the id matches.
     */
    public static final int[] RES_ARRAY_3 = {
        16843071
    };

    /**
     * Empty: its length is 0, so every index, 0 included, throws ArrayIndexOutOfBoundsException
     * and a loop over it runs no times. It is a separate object from the equally empty
     * RES_ARRAY_14, so == between them is false while Arrays.equals is true.
     */
    public static final int[] RES_ARRAY_4 = {};

    /**
     * One id at two positions, worked through: 2130969188 is entry 3 here but entry 13 of
     * RES_ARRAY_1, and 2130969765 is entry 4 here but entry 26 there. Only the first two ids,
     * 2130968658 and 2130968665, keep the same positions, 0 and 1, in both arrays.
     */
    public static final int[] RES_ARRAY_5 = {
        2130968658,
        2130968665,
        2130968814,
        2130969188,
        2130969765,
        2130969909
    };

    /**
     * Two ids, so the valid positions are 0 and 1; any constant of 2 or more used with this array
     * throws.
     */
    public static final int[] RES_ARRAY_6 = {
        2130969082,
        2130969233
    };

    /**
     * The single smaller id takes position 0, so the seven larger ids occupy 1 to 7; 2130968735,
     * for instance, is read at position 1.
     */
    public static final int[] RES_ARRAY_7 = {
        16842994,
        2130968735,
        2130968738,
        2130969380,
        2130969381,
        2130969517,
        2130969682,
        2130969691
    };

    /**
     * Same six ids in the same order as RES_ARRAY_124, so a position read from either gives the
     * same id, but they are two distinct objects: == between them is false.
     */
    public static final int[] RES_ARRAY_8 = {
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };

    /**
     * 16843161 sits at position 1 here but at position 0 of RES_ARRAY_10 and RES_ARRAY_125,
     * another case where a shared id has no shared position.
     */
    public static final int[] RES_ARRAY_9 = {
        16842960,
        16843161
    };

    /**
     * Four ids led by 16843161; the other three, 16843849 to 16843851, are consecutive and fill
     * positions 1 to 3.
     */
    public static final int[] RES_ARRAY_10 = {
        16843161,
        16843849,
        16843850,
        16843851
    };

    /**
     * 2130969051 lies at position 3 here, behind three smaller ids; the same value is at 12 in
     * RES_ARRAY_1, 2 in RES_ARRAY_22 and 0 in RES_ARRAY_47.
     */
    public static final int[] RES_ARRAY_11 = {
        16842964,
        16843919,
        16844096,
        2130969051,
        2130969083,
        2130969369,
        2130969370,
        2130969371,
        2130969730
    };

    public static final int[] RES_ARRAY_12 = {
        2130969721,
        2130969722,
        2130969726,
        2130969727
    };

    /**
     * Three consecutive ids, so the position of any entry is its value minus 2130969365;
     * 2130969367, for example, is at 2.
     */
    public static final int[] RES_ARRAY_13 = {
        2130969365,
        2130969366,
        2130969367
    };

    /**
     * Empty like RES_ARRAY_4: length 0, so no position is valid and iteration yields nothing.
     */
    public static final int[] RES_ARRAY_14 = {};

    public static final int[] RES_ARRAY_15 = {
        16843033,
        2130969709,
        2130969888,
        2130969891
    };

    /**
     * 16843074 opens this array at position 0 and appears again at position 2 of RES_ARRAY_127,
     * after 16843044 and 16843045.
     */
    public static final int[] RES_ARRAY_16 = {
        16843074,
        2130969882,
        2130969883,
        2130969884
    };

    public static final int[] RES_ARRAY_17 = {
        16842804,
        16843117,
        16843118,
        16843119,
        16843120,
        16843666,
        16843667
    };

    /**
     * Twenty-two ids. 2130969163, 2130969173, 2130969810 and 2130969859 sit at positions 16, 17,
     * 20 and 21 here but at 12 to 15, the last four entries, of RES_ARRAY_131, because that array
     * holds twelve smaller ids before them and lacks the two ids between them here.
     */
    public static final int[] RES_ARRAY_18 = {
        16842804,
        2130968650,
        2130968651,
        2130968652,
        2130968653,
        2130968654,
        2130969025,
        2130969026,
        2130969027,
        2130969028,
        2130969030,
        2130969031,
        2130969032,
        2130969033,
        2130969055,
        2130969124,
        2130969163,
        2130969173,
        2130969279,
        2130969373,
        2130969810,
        2130969859
    };

    /**
     * The longest array, 127 entries at positions 0 to 126. Entries rise in value from first to
     * last, with two smaller ids at 0 and 1 before the run that starts at 2130968577, so
     * java.util.Arrays.binarySearch can locate an id's position here; that search gives wrong
     * answers on an array not in ascending order.
     */
    public static final int[] RES_ARRAY_19 = {
        16842839,
        16842926,
        2130968577,
        2130968578,
        2130968579,
        2130968580,
        2130968581,
        2130968582,
        2130968583,
        2130968584,
        2130968585,
        2130968586,
        2130968587,
        2130968588,
        2130968589,
        2130968591,
        2130968592,
        2130968593,
        2130968594,
        2130968595,
        2130968596,
        2130968597,
        2130968598,
        2130968599,
        2130968600,
        2130968601,
        2130968602,
        2130968603,
        2130968604,
        2130968605,
        2130968606,
        2130968607,
        2130968608,
        2130968609,
        2130968615,
        2130968621,
        2130968622,
        2130968623,
        2130968624,
        2130968648,
        2130968704,
        2130968727,
        2130968728,
        2130968729,
        2130968730,
        2130968731,
        2130968740,
        2130968741,
        2130968766,
        2130968777,
        2130968828,
        2130968831,
        2130968832,
        2130968839,
        2130968840,
        2130968841,
        2130968845,
        2130968876,
        2130968878,
        2130968907,
        2130968938,
        2130968996,
        2130968997,
        2130968998,
        2130969006,
        2130969011,
        2130969038,
        2130969039,
        2130969043,
        2130969044,
        2130969045,
        2130969203,
        2130969219,
        2130969376,
        2130969377,
        2130969378,
        2130969379,
        2130969382,
        2130969383,
        2130969384,
        2130969385,
        2130969386,
        2130969387,
        2130969388,
        2130969389,
        2130969390,
        2130969551,
        2130969552,
        2130969553,
        2130969581,
        2130969583,
        2130969613,
        2130969615,
        2130969616,
        2130969617,
        2130969640,
        2130969643,
        2130969644,
        2130969645,
        2130969701,
        2130969702,
        2130969774,
        2130969833,
        2130969835,
        2130969836,
        2130969837,
        2130969839,
        2130969840,
        2130969841,
        2130969842,
        2130969848,
        2130969849,
        2130969912,
        2130969913,
        2130969915,
        2130969916,
        2130969963,
        2130969972,
        2130969973,
        2130969974,
        2130969975,
        2130969976,
        2130969977,
        2130969978,
        2130969979,
        2130969980,
        2130969981
    };

    /**
     * Twenty-seven ids with no smaller ones. The run 2130968669 to 2130968673 fills positions 2 to
     * 6; 2130968674 is absent, so 2130968675 falls at 7 instead of 8, and a position cannot be
     * found by one subtraction across that gap.
     */
    public static final int[] RES_ARRAY_20 = {
        2130968647,
        2130968659,
        2130968669,
        2130968670,
        2130968671,
        2130968672,
        2130968673,
        2130968675,
        2130968676,
        2130968677,
        2130968678,
        2130968679,
        2130968680,
        2130968681,
        2130968682,
        2130968683,
        2130968684,
        2130968685,
        2130969205,
        2130969206,
        2130969278,
        2130969454,
        2130969460,
        2130969529,
        2130969531,
        2130969961,
        2130969962
    };

    /**
     * Ten ids. 2130969924 is at position 7 here but at 24 of RES_ARRAY_119.
     */
    public static final int[] RES_ARRAY_21 = {
        16843065,
        2130969193,
        2130969222,
        2130969227,
        2130969469,
        2130969669,
        2130969673,
        2130969924,
        2130969927,
        2130969934
    };

    /**
     * 2130969051 is at position 2, and the consecutive ids 2130969101 to 2130969107 fill positions
     * 3 to 9, so within that run the position equals the value minus 2130969098.
     */
    public static final int[] RES_ARRAY_22 = {
        2130968620,
        2130968667,
        2130969051,
        2130969101,
        2130969102,
        2130969103,
        2130969104,
        2130969105,
        2130969106,
        2130969107,
        2130969197,
        2130969465,
        2130969521,
        2130969543,
        2130969545,
        2130969546,
        2130969623
    };

    public static final int[] RES_ARRAY_23 = {
        16843072,
        2130968915,
        2130969244,
        2130969649,
        2130969657
    };

    /**
     * Twenty-four ids: three smaller ones at 0 to 2, then 2130968667 at 3 and 2130968692 to
     * 2130968696 at 4 to 8. 2130968697 is not listed here (it is the only entry of RES_ARRAY_113),
     * so 2130968698 sits at 9.
     */
    public static final int[] RES_ARRAY_24 = {
        16843039,
        16843040,
        16843840,
        2130968667,
        2130968692,
        2130968693,
        2130968694,
        2130968695,
        2130968696,
        2130968698,
        2130968699,
        2130968700,
        2130968701,
        2130969180,
        2130969400,
        2130969401,
        2130969402,
        2130969543,
        2130969545,
        2130969546,
        2130969550,
        2130969649,
        2130969657,
        2130969668
    };

    public static final int[] RES_ARRAY_25 = {
        2130968628
    };

    public static final int[] RES_ARRAY_26 = {
        2130969612,
        2130969667
    };

    /**
     * Thirteen ids. Of the run 2130968929 to 2130968935, this array keeps five and leaves out
     * 2130968931 and 2130968934, which RES_ARRAY_117 includes; so 2130968932 is at position 10
     * here but at 3 there.
     */
    public static final int[] RES_ARRAY_27 = {
        16843071,
        16843072,
        2130968752,
        2130968753,
        2130968754,
        2130968756,
        2130968757,
        2130968758,
        2130968929,
        2130968930,
        2130968932,
        2130968933,
        2130968935
    };

    public static final int[] RES_ARRAY_28 = {
        2130968760
    };

    public static final int[] RES_ARRAY_29 = {
        16843016,
        2130968763,
        2130968764,
        2130968765
    };

    /**
     * Forty-two ids; the seven smaller ones take positions 0 to 6, so the first larger id,
     * 2130968769, is at position 7.
     */
    public static final int[] RES_ARRAY_30 = {
        16842804,
        16842901,
        16842904,
        16842923,
        16843039,
        16843087,
        16843237,
        2130968769,
        2130968770,
        2130968774,
        2130968775,
        2130968778,
        2130968779,
        2130968780,
        2130968782,
        2130968783,
        2130968784,
        2130968785,
        2130968786,
        2130968787,
        2130968788,
        2130968793,
        2130968794,
        2130968795,
        2130968797,
        2130968807,
        2130968808,
        2130968809,
        2130968810,
        2130968811,
        2130968812,
        2130968813,
        2130969069,
        2130969194,
        2130969209,
        2130969213,
        2130969626,
        2130969649,
        2130969657,
        2130969679,
        2130969850,
        2130969861
    };

    /**
     * Seven ids. 2130969647 and 2130969693 sit at positions 4 and 6 here but at 2 and 3 of
     * RES_ARRAY_76, which also lacks 2130969692 between them.
     */
    public static final int[] RES_ARRAY_31 = {
        2130968768,
        2130968789,
        2130968790,
        2130968791,
        2130969647,
        2130969692,
        2130969693
    };

    public static final int[] RES_ARRAY_32 = {
        2130969223,
        2130969225,
        2130969226
    };

    public static final int[] RES_ARRAY_33 = {
        2130968803,
        2130968806
    };

    /**
     * 2130969432 is at position 1 here; RES_ARRAY_108 holds that id alone, at position 0.
     */
    public static final int[] RES_ARRAY_34 = {
        2130968804,
        2130969432,
        2130969648
    };

    /**
     * Twenty-four ids. The run 2130969085 to 2130969092 fills positions 4 to 11, then 2130969100
     * follows at 12 because 2130969093 to 2130969099 are not listed here.
     */
    public static final int[] RES_ARRAY_35 = {
        2130968819,
        2130968820,
        2130968821,
        2130968936,
        2130969085,
        2130969086,
        2130969087,
        2130969088,
        2130969089,
        2130969090,
        2130969091,
        2130969092,
        2130969100,
        2130969175,
        2130969459,
        2130969634,
        2130969636,
        2130969731,
        2130969893,
        2130969895,
        2130969896,
        2130969903,
        2130969907,
        2130969911
    };

    public static final int[] RES_ARRAY_36 = {
        2130969294,
        2130969295
    };

    /**
     * 16843173 is at position 0 here and in RES_ARRAY_59, but at 2 in RES_ARRAY_99, behind two
     * smaller ids.
     */
    public static final int[] RES_ARRAY_37 = {
        16843173,
        16843551,
        16844359,
        2130968629,
        2130969274
    };

    /**
     * Four ids whose first two, 16843015 and 2130968732, also open RES_ARRAY_80; at position 2 the
     * two arrays part, holding 2130968742 here and 2130968734 there, and RES_ARRAY_80 reaches
     * 2130968742 only at 5.
     */
    public static final int[] RES_ARRAY_38 = {
        16843015,
        2130968732,
        2130968742,
        2130968743
    };

    /**
     * 109 ids: the first 27, positions 0 to 26, are the smaller values, and 2130968636 starts the
     * larger ones at 27. RES_ARRAY_42 shares most of these ids but inserts extra ones, so its
     * positions for the same ids run two or three higher.
     */
    public static final int[] RES_ARRAY_39 = {
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130968636,
        2130968687,
        2130968688,
        2130968689,
        2130968762,
        2130968919,
        2130969024,
        2130969143,
        2130969144,
        2130969145,
        2130969146,
        2130969147,
        2130969148,
        2130969149,
        2130969150,
        2130969151,
        2130969152,
        2130969153,
        2130969154,
        2130969155,
        2130969157,
        2130969158,
        2130969159,
        2130969160,
        2130969161,
        2130969299,
        2130969300,
        2130969301,
        2130969302,
        2130969303,
        2130969304,
        2130969305,
        2130969306,
        2130969307,
        2130969308,
        2130969309,
        2130969310,
        2130969311,
        2130969312,
        2130969313,
        2130969314,
        2130969315,
        2130969316,
        2130969317,
        2130969318,
        2130969319,
        2130969320,
        2130969321,
        2130969322,
        2130969323,
        2130969324,
        2130969325,
        2130969326,
        2130969327,
        2130969328,
        2130969329,
        2130969330,
        2130969331,
        2130969332,
        2130969333,
        2130969334,
        2130969335,
        2130969336,
        2130969337,
        2130969338,
        2130969339,
        2130969340,
        2130969342,
        2130969343,
        2130969347,
        2130969348,
        2130969349,
        2130969350,
        2130969351,
        2130969352,
        2130969511,
        2130969512,
        2130969559,
        2130969569,
        2130969938,
        2130969940,
        2130969964
    };

    /**
     * Ninety ids. After 16842948 at 0, the consecutive ids 16842965 to 16842969 take positions 1
     * to 5, and neither RES_ARRAY_39 nor RES_ARRAY_42 contains them; so the shared id 16843071 is
     * read at 9 here against 11 in those two.
     */
    public static final int[] RES_ARRAY_40 = {
        16842948,
        16842965,
        16842966,
        16842967,
        16842968,
        16842969,
        16842972,
        16843039,
        16843040,
        16843071,
        16843072,
        16843699,
        16843700,
        16843840,
        2130968687,
        2130968688,
        2130968689,
        2130968762,
        2130968916,
        2130968919,
        2130969143,
        2130969144,
        2130969145,
        2130969146,
        2130969147,
        2130969148,
        2130969149,
        2130969150,
        2130969151,
        2130969152,
        2130969153,
        2130969154,
        2130969155,
        2130969157,
        2130969158,
        2130969159,
        2130969160,
        2130969161,
        2130969287,
        2130969299,
        2130969300,
        2130969301,
        2130969302,
        2130969303,
        2130969304,
        2130969305,
        2130969306,
        2130969307,
        2130969308,
        2130969309,
        2130969310,
        2130969311,
        2130969312,
        2130969313,
        2130969314,
        2130969315,
        2130969316,
        2130969317,
        2130969318,
        2130969319,
        2130969320,
        2130969321,
        2130969322,
        2130969323,
        2130969324,
        2130969325,
        2130969326,
        2130969327,
        2130969328,
        2130969329,
        2130969330,
        2130969331,
        2130969332,
        2130969333,
        2130969334,
        2130969335,
        2130969336,
        2130969337,
        2130969338,
        2130969339,
        2130969340,
        2130969342,
        2130969343,
        2130969347,
        2130969348,
        2130969349,
        2130969350,
        2130969351,
        2130969352,
        2130969360
    };

    public static final int[] RES_ARRAY_41 = {
        2130968921,
        2130969574
    };

    /**
     * 111 ids. Against RES_ARRAY_39 it adds 16843189 and 16843190 at positions 13 and 14 and
     * 2130968991 after 2130968919, and drops 2130969964 at the end, so 2130968636 is at 29 here
     * against 27 there.
     */
    public static final int[] RES_ARRAY_42 = {
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843189,
        16843190,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130968636,
        2130968687,
        2130968688,
        2130968689,
        2130968762,
        2130968919,
        2130968991,
        2130969024,
        2130969143,
        2130969144,
        2130969145,
        2130969146,
        2130969147,
        2130969148,
        2130969149,
        2130969150,
        2130969151,
        2130969152,
        2130969153,
        2130969154,
        2130969155,
        2130969157,
        2130969158,
        2130969159,
        2130969160,
        2130969161,
        2130969299,
        2130969300,
        2130969301,
        2130969302,
        2130969303,
        2130969304,
        2130969305,
        2130969306,
        2130969307,
        2130969308,
        2130969309,
        2130969310,
        2130969311,
        2130969312,
        2130969313,
        2130969314,
        2130969315,
        2130969316,
        2130969317,
        2130969318,
        2130969319,
        2130969320,
        2130969321,
        2130969322,
        2130969323,
        2130969324,
        2130969325,
        2130969326,
        2130969327,
        2130969328,
        2130969329,
        2130969330,
        2130969331,
        2130969332,
        2130969333,
        2130969334,
        2130969335,
        2130969336,
        2130969337,
        2130969338,
        2130969339,
        2130969340,
        2130969342,
        2130969343,
        2130969347,
        2130969348,
        2130969349,
        2130969350,
        2130969351,
        2130969352,
        2130969511,
        2130969512,
        2130969559,
        2130969569,
        2130969938,
        2130969940
    };

    public static final int[] RES_ARRAY_43 = {
        2130969273,
        2130969729
    };

    /**
     * Seven ids; 16842931 at position 0 is the sole entry of RES_ARRAY_2, and 2130969291 to
     * 2130969293 follow at 1 to 3.
     */
    public static final int[] RES_ARRAY_44 = {
        16842931,
        2130969291,
        2130969292,
        2130969293,
        2130969341,
        2130969354,
        2130969355
    };

    public static final int[] RES_ARRAY_45 = {
        2130968646,
        2130968963,
        2130968964,
        2130968965,
        2130968966,
        2130968967,
        2130968968,
        2130968970,
        2130968971
    };

    public static final int[] RES_ARRAY_46 = {
        2130968644,
        2130968645,
        2130968686,
        2130968827,
        2130969029,
        2130969179,
        2130969700,
        2130969863
    };

    /**
     * One id, 2130969051, so position 0 is the only valid position. The same id is shared by many
     * arrays, among them RES_ARRAY_1, RES_ARRAY_11, RES_ARRAY_22 and RES_ARRAY_48, each at its own
     * position.
     */
    public static final int[] RES_ARRAY_47 = {
        2130969051
    };

    /**
     * 2130969051 is at position 1 here, after 2130968818; compare 0 in RES_ARRAY_47 and 3 in
     * RES_ARRAY_11.
     */
    public static final int[] RES_ARRAY_48 = {
        2130968818,
        2130969051,
        2130969093,
        2130969094,
        2130969194,
        2130969679,
        2130969684
    };

    /**
     * Two ids. RES_ARRAY_51 holds only the first of them, so position 1, valid here, throws
     * ArrayIndexOutOfBoundsException there.
     */
    public static final int[] RES_ARRAY_49 = {
        2130968690,
        2130968691
    };

    public static final int[] RES_ARRAY_50 = {
        16842766,
        2130968667,
        2130968668,
        2130968703,
        2130969051,
        2130969069,
        2130969108,
        2130969109,
        2130969194,
        2130969207,
        2130969457,
        2130969604,
        2130969626,
        2130969649,
        2130969657,
        2130969679,
        2130969955
    };

    /**
     * A single id equal to entry 0 of RES_ARRAY_49; only position 0 is valid.
     */
    public static final int[] RES_ARRAY_51 = {
        2130968690
    };

    public static final int[] RES_ARRAY_52 = {
        2130969261,
        2130969374
    };

    /**
     * Eight consecutive ids from 2130969164 to 2130969171, so an entry's position is its value
     * minus 2130969164; 2130969168 is at 4.
     */
    public static final int[] RES_ARRAY_53 = {
        2130969164,
        2130969165,
        2130969166,
        2130969167,
        2130969168,
        2130969169,
        2130969170,
        2130969171
    };

    public static final int[] RES_ARRAY_54 = {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130969162,
        2130969172,
        2130969173,
        2130969174,
        2130969945
    };

    public static final int[] RES_ARRAY_55 = {
        16843017,
        16843264,
        2130969177
    };

    /**
     * 16842961 is at position 2 here, behind 16842960, while RES_ARRAY_57, which lacks 16842960,
     * holds it at 1; a position meant for one of these arrays reads a different id in the other.
     */
    public static final int[] RES_ARRAY_56 = {
        16842755,
        16842960,
        16842961
    };

    public static final int[] RES_ARRAY_57 = {
        16842755,
        16842961
    };

    public static final int[] RES_ARRAY_58 = {
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051
    };

    public static final int[] RES_ARRAY_59 = {
        16843173,
        16844052
    };

    public static final int[] RES_ARRAY_60 = {
        2130968631,
        2130968722,
        2130968937,
        2130968958,
        2130969541,
        2130969627,
        2130969628,
        2130969632,
        2130969966
    };

    public static final int[] RES_ARRAY_61 = {
        2130969400,
        2130969401,
        2130969402,
        2130969543,
        2130969545,
        2130969546,
        2130969548,
        2130969550
    };

    /**
     * Eighteen ids. It holds 16843552 and 16843553 at positions 1 and 2, which RES_ARRAY_63 lacks,
     * so 16843770 is at 10 here but at 8 there. Its positions 1 to 11 hold the same ids, in order,
     * as positions 0 to 10 of RES_ARRAY_137.
     */
    public static final int[] RES_ARRAY_62 = {
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968962,
        2130969178,
        2130969511,
        2130969513,
        2130969938,
        2130969940
    };

    /**
     * Twenty ids, identical to RES_ARRAY_65 through position 15. They part at the tail: 2130969968
     * is at 16 here but at 17 there, because RES_ARRAY_65 puts 2130969967 at 16 and ends at
     * 2130969970, while this array ends at 2130969971.
     */
    public static final int[] RES_ARRAY_63 = {
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968962,
        2130969178,
        2130969511,
        2130969513,
        2130969938,
        2130969940,
        2130969968,
        2130969969,
        2130969970,
        2130969971
    };

    /**
     * Twelve ids with none below 2130968962, which takes position 0 here and is the id found at
     * position 10 of RES_ARRAY_63 and RES_ARRAY_65.
     */
    public static final int[] RES_ARRAY_64 = {
        2130968962,
        2130969024,
        2130969178,
        2130969271,
        2130969513,
        2130969559,
        2130969561,
        2130969562,
        2130969563,
        2130969564,
        2130969694,
        2130969938
    };

    public static final int[] RES_ARRAY_65 = {
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130968962,
        2130969178,
        2130969511,
        2130969513,
        2130969938,
        2130969940,
        2130969967,
        2130969968,
        2130969969,
        2130969970
    };

    public static final int[] RES_ARRAY_66 = {
        2130969178,
        2130969513,
        2130969514,
        2130969515,
        2130969532,
        2130969534,
        2130969535,
        2130969942,
        2130969943,
        2130969944
    };

    /**
     * Sixty-seven ids, positions 0 to 66. The run from 2130969299 to 2130969340 leaves out
     * 2130969330, which RES_ARRAY_39 includes, so within that run the position is the value minus
     * 2130969285 up to 2130969329, and the value minus 2130969286 from 2130969331 on.
     */
    public static final int[] RES_ARRAY_67 = {
        16842948,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843701,
        16843702,
        2130968687,
        2130968688,
        2130968689,
        2130968762,
        2130968919,
        2130969299,
        2130969300,
        2130969301,
        2130969302,
        2130969303,
        2130969304,
        2130969305,
        2130969306,
        2130969307,
        2130969308,
        2130969309,
        2130969310,
        2130969311,
        2130969312,
        2130969313,
        2130969314,
        2130969315,
        2130969316,
        2130969317,
        2130969318,
        2130969319,
        2130969320,
        2130969321,
        2130969322,
        2130969323,
        2130969324,
        2130969325,
        2130969326,
        2130969327,
        2130969328,
        2130969329,
        2130969331,
        2130969332,
        2130969333,
        2130969334,
        2130969335,
        2130969336,
        2130969337,
        2130969338,
        2130969339,
        2130969340,
        2130969342,
        2130969343,
        2130969347,
        2130969348,
        2130969349,
        2130969350,
        2130969351,
        2130969352,
        2130969456,
        2130969462,
        2130969468,
        2130969472
    };

    public static final int[] RES_ARRAY_68 = {
        16842927,
        16842948,
        16843046,
        16843047,
        16843048,
        2130969001,
        2130969009,
        2130969463,
        2130969677
    };

    public static final int[] RES_ARRAY_69 = {
        16842931,
        16842996,
        16842997,
        16843137
    };

    public static final int[] RES_ARRAY_70 = {
        2130969220,
        2130969224,
        2130969933
    };

    public static final int[] RES_ARRAY_71 = {
        16843436,
        16843437
    };

    public static final int[] RES_ARRAY_72 = {
        2130968660,
        2130968661,
        2130968662,
        2130968663,
        2130968667
    };

    /**
     * Six consecutive ids, 2130969404 to 2130969409, so an entry's position is its value minus
     * 2130969404.
     */
    public static final int[] RES_ARRAY_73 = {
        2130969404,
        2130969405,
        2130969406,
        2130969407,
        2130969408,
        2130969409
    };

    public static final int[] RES_ARRAY_74 = {
        16843296,
        16843916,
        2130969037,
        2130969687,
        2130969688,
        2130969689,
        2130969690
    };

    /**
     * Twenty-two ids. 16843191 to 16843194 take positions 1 to 4 here, after 16842964, but 0 to 3
     * in RES_ARRAY_78, which starts with them.
     */
    public static final int[] RES_ARRAY_75 = {
        16842964,
        16843191,
        16843192,
        16843193,
        16843194,
        16843237,
        2130968667,
        2130968668,
        2130968946,
        2130969051,
        2130969208,
        2130969210,
        2130969211,
        2130969212,
        2130969214,
        2130969215,
        2130969626,
        2130969649,
        2130969657,
        2130969747,
        2130969748,
        2130969910
    };

    public static final int[] RES_ARRAY_76 = {
        16842766,
        2130968767,
        2130969647,
        2130969693
    };

    public static final int[] RES_ARRAY_77 = {
        16843277,
        2130968667,
        2130968979,
        2130968980,
        2130968981,
        2130968982,
        2130969527,
        2130969614,
        2130969982,
        2130969983,
        2130969984
    };

    public static final int[] RES_ARRAY_78 = {
        16843191,
        16843192,
        16843193,
        16843194,
        2130969242,
        2130969254,
        2130969255,
        2130969262,
        2130969263,
        2130969268
    };

    public static final int[] RES_ARRAY_79 = {
        16843237,
        2130968755,
        2130968769,
        2130968771,
        2130968772,
        2130968773,
        2130968774,
        2130969626,
        2130969649,
        2130969657,
        2130969723,
        2130969747,
        2130969748
    };

    /**
     * Eleven ids, ending with 2130969958 at position 10; RES_ARRAY_83 holds that id at 1 and
     * RES_ARRAY_128 at 0.
     */
    public static final int[] RES_ARRAY_80 = {
        16843015,
        2130968732,
        2130968734,
        2130968736,
        2130968737,
        2130968742,
        2130968761,
        2130968776,
        2130969071,
        2130969078,
        2130969958
    };

    public static final int[] RES_ARRAY_81 = {
        2130969724,
        2130969725
    };

    public static final int[] RES_ARRAY_82 = {
        2130969002,
        2130969007,
        2130969008,
        2130969010,
        2130969280
    };

    public static final int[] RES_ARRAY_83 = {
        2130968742,
        2130969958
    };

    /**
     * The two ids of this array also appear side by side in many others, each time at a different
     * pair of positions: 3 and 4 in RES_ARRAY_23, 13 and 14 in RES_ARRAY_50, 7 and 8 in
     * RES_ARRAY_117; here they are 0 and 1.
     */
    public static final int[] RES_ARRAY_84 = {
        2130969649,
        2130969657
    };

    public static final int[] RES_ARRAY_85 = {
        2130969867,
        2130969868,
        2130969869,
        2130969870,
        2130969928,
        2130969929,
        2130969930
    };

    /**
     * Three ids, the same as RES_ARRAY_87 at positions 1 and 2; only position 0 differs, 16843958
     * here against 16842804 there.
     */
    public static final int[] RES_ARRAY_86 = {
        16843958,
        16844159,
        2130969373
    };

    public static final int[] RES_ARRAY_87 = {
        16842804,
        16844159,
        2130969373
    };

    public static final int[] RES_ARRAY_88 = {
        2130968667,
        2130968805,
        2130969272
    };

    public static final int[] RES_ARRAY_89 = {
        2130969393,
        2130969395,
        2130969521,
        2130969762,
        2130969894
    };

    /**
     * Six ids. 16842960 is at position 1 here but at 2 of RES_ARRAY_91, which puts 16842754 first;
     * RES_ARRAY_91 also has no 16843232, the last id here.
     */
    public static final int[] RES_ARRAY_90 = {
        16842766,
        16842960,
        16843156,
        16843230,
        16843231,
        16843232
    };

    public static final int[] RES_ARRAY_91 = {
        16842754,
        16842766,
        16842960,
        16843014,
        16843156,
        16843230,
        16843231,
        16843233,
        16843234,
        16843235,
        16843236,
        16843237,
        16843375,
        2130968590,
        2130968610,
        2130968612,
        2130968630,
        2130968922,
        2130969214,
        2130969215,
        2130969530,
        2130969670,
        2130969918
    };

    public static final int[] RES_ARRAY_92 = {
        16842926,
        16843052,
        16843053,
        16843054,
        16843055,
        16843056,
        16843057,
        2130969603,
        2130969752
    };

    /**
     * Six consecutive ids from 2130969473 to 2130969478, so an entry's position is its value minus
     * 2130969473.
     */
    public static final int[] RES_ARRAY_93 = {
        2130969473,
        2130969474,
        2130969475,
        2130969476,
        2130969477,
        2130969478
    };

    public static final int[] RES_ARRAY_94 = {
        2130968636,
        2130969024,
        2130969510,
        2130969512,
        2130969559,
        2130969938
    };

    public static final int[] RES_ARRAY_95 = {
        2130969533,
        2130969536
    };

    public static final int[] RES_ARRAY_96 = {
        2130968641,
        2130968959,
        2130969287,
        2130969479,
        2130969511,
        2130969680
    };

    public static final int[] RES_ARRAY_97 = {
        2130968983,
        2130969288
    };

    public static final int[] RES_ARRAY_98 = {
        2130969807,
        2130969808,
        2130969809
    };

    public static final int[] RES_ARRAY_99 = {
        16843093,
        16843097,
        16843173,
        2130969399,
        2130969649
    };

    public static final int[] RES_ARRAY_100 = {
        2130968613,
        2130968667,
        2130969051,
        2130969240,
        2130969241,
        2130969246,
        2130969247,
        2130969251,
        2130969252,
        2130969253,
        2130969265,
        2130969266,
        2130969267,
        2130969268,
        2130969277,
        2130969464
    };

    public static final int[] RES_ARRAY_101 = {
        2130969187,
        2130969249,
        2130969466,
        2130969543,
        2130969548,
        2130969550,
        2130969649,
        2130969657
    };

    /**
     * Thirty-six ids. Four smaller ids fill positions 0 to 3, and the consecutive run 2130969253
     * to 2130969260 sits at 16 to 23.
     */
    public static final int[] RES_ARRAY_102 = {
        16842931,
        16842964,
        16842973,
        16843039,
        2130968706,
        2130969007,
        2130969008,
        2130969035,
        2130969051,
        2130969187,
        2130969241,
        2130969243,
        2130969245,
        2130969246,
        2130969247,
        2130969248,
        2130969253,
        2130969254,
        2130969255,
        2130969256,
        2130969257,
        2130969258,
        2130969259,
        2130969260,
        2130969264,
        2130969266,
        2130969268,
        2130969269,
        2130969464,
        2130969649,
        2130969657,
        2130969756,
        2130969757,
        2130969758,
        2130969759,
        2130969919
    };

    public static final int[] RES_ARRAY_103 = {
        2130968802,
        2130969805
    };

    public static final int[] RES_ARRAY_104 = {
        2130969021,
        2130969022,
        2130969023,
        2130969372,
        2130969451,
        2130969461,
        2130969516,
        2130969525,
        2130969537,
        2130969920,
        2130969921,
        2130969922
    };

    public static final int[] RES_ARRAY_105 = {
        16843126,
        16843465,
        2130969540
    };

    public static final int[] RES_ARRAY_106 = {
        2130969720
    };

    public static final int[] RES_ARRAY_107 = {
        16842972,
        16843551,
        2130969330,
        2130969511,
        2130969964
    };

    public static final int[] RES_ARRAY_108 = {
        2130969432
    };

    public static final int[] RES_ARRAY_109 = {
        2130969470,
        2130969960
    };

    public static final int[] RES_ARRAY_110 = {
        2130969542,
        2130969549
    };

    public static final int[] RES_ARRAY_111 = {
        16842948,
        16842987,
        16842993,
        2130969110,
        2130969111,
        2130969112,
        2130969113,
        2130969114,
        2130969289,
        2130969625,
        2130969699,
        2130969710
    };

    public static final int[] RES_ARRAY_112 = {
        2130969234
    };

    public static final int[] RES_ARRAY_113 = {
        2130968697
    };

    /**
     * Thirteen ids; 2130969051 is at position 6. 16843087 is at position 1 here but at 3 in
     * RES_ARRAY_115, which adds 16842970 and 16843039 before it.
     */
    public static final int[] RES_ARRAY_114 = {
        16842804,
        16843087,
        16843088,
        2130968667,
        2130968984,
        2130968987,
        2130969051,
        2130969176,
        2130969195,
        2130969521,
        2130969747,
        2130969748,
        2130969892
    };

    /**
     * Twenty-nine ids: seven smaller ones at positions 0 to 6 and twenty-two larger ones at 7 to
     * 28.
     */
    public static final int[] RES_ARRAY_115 = {
        16842804,
        16842970,
        16843039,
        16843087,
        16843088,
        16843296,
        16843364,
        2130968634,
        2130968635,
        2130968649,
        2130968657,
        2130968667,
        2130968807,
        2130968914,
        2130968986,
        2130969181,
        2130969187,
        2130969195,
        2130969216,
        2130969286,
        2130969610,
        2130969611,
        2130969637,
        2130969638,
        2130969639,
        2130969760,
        2130969769,
        2130969957,
        2130969965
    };

    /**
     * Ten ids from 2130968941 to 2130968951 with 2130968946 left out: positions 0 to 4 equal the
     * value minus 2130968941, and from 2130968947 at position 5 onward they equal the value minus
     * 2130968942.
     */
    public static final int[] RES_ARRAY_116 = {
        2130968941,
        2130968942,
        2130968943,
        2130968944,
        2130968945,
        2130968947,
        2130968948,
        2130968949,
        2130968950,
        2130968951
    };

    /**
     * Eleven ids. The full run 2130968929 to 2130968935 fills positions 0 to 6, followed by
     * 2130969649 and 2130969657 at 7 and 8.
     */
    public static final int[] RES_ARRAY_117 = {
        2130968929,
        2130968930,
        2130968931,
        2130968932,
        2130968933,
        2130968934,
        2130968935,
        2130969649,
        2130969657,
        2130969747,
        2130969748
    };

    public static final int[] RES_ARRAY_118 = {
        16843039,
        16843040,
        16843840,
        2130968667,
        2130968692,
        2130968940,
        2130969649,
        2130969657
    };

    /**
     * Thirty ids, positions 0 to 29. 2130969933 is last here at 29 and also last in RES_ARRAY_70,
     * at 2; 2130969924 is at 24 here against 7 in RES_ARRAY_21.
     */
    public static final int[] RES_ARRAY_119 = {
        16842766,
        16842788,
        16843078,
        16843486,
        16843487,
        2130969183,
        2130969184,
        2130969275,
        2130969276,
        2130969471,
        2130969864,
        2130969865,
        2130969866,
        2130969871,
        2130969872,
        2130969873,
        2130969877,
        2130969878,
        2130969879,
        2130969880,
        2130969881,
        2130969885,
        2130969886,
        2130969887,
        2130969924,
        2130969925,
        2130969926,
        2130969931,
        2130969932,
        2130969933
    };

    public static final int[] RES_ARRAY_120 = {
        2130969696,
        2130969697,
        2130969698
    };

    public static final int[] RES_ARRAY_121 = {
        16843039,
        2130968611,
        2130968639,
        2130968664,
        2130968667,
        2130968668,
        2130969051,
        2130969452,
        2130969649,
        2130969657
    };

    /**
     * Five ids; 2130969582 closes it at position 4, while RES_ARRAY_1 holds the same id at 22 and
     * RES_ARRAY_135 at 17.
     */
    public static final int[] RES_ARRAY_122 = {
        16842930,
        16843126,
        16843131,
        16843362,
        2130969582
    };

    public static final int[] RES_ARRAY_123 = {
        16842960,
        2130968920
    };

    /**
     * Same contents and order as RES_ARRAY_8 but a separate object, so a change meant to reach
     * both arrays has to be made in each of them.
     */
    public static final int[] RES_ARRAY_124 = {
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };

    /**
     * One id, 16843161, also at position 0 of RES_ARRAY_10 and at 1 of RES_ARRAY_9.
     */
    public static final int[] RES_ARRAY_125 = {
        16843161
    };

    public static final int[] RES_ARRAY_126 = {
        2130968988
    };

    public static final int[] RES_ARRAY_127 = {
        16843044,
        16843045,
        16843074,
        2130969681,
        2130969707,
        2130969772,
        2130969773,
        2130969775,
        2130969874,
        2130969875,
        2130969876,
        2130969923,
        2130969935,
        2130969936
    };

    public static final int[] RES_ARRAY_128 = {
        2130969958
    };

    public static final int[] RES_ARRAY_129 = {
        16842754,
        16842994,
        16843087
    };

    /**
     * Twenty-seven ids from 2130969776 to 2130969804 with 2130969798 and 2130969801 left out:
     * 2130969776 to 2130969797 fill positions 0 to 21, 2130969799 and 2130969800 take 22 and 23,
     * and 2130969802 to 2130969804 take 24 to 26. Each gap lowers the offset by one, so 2130969800
     * sits at 23, not 24.
     */
    public static final int[] RES_ARRAY_130 = {
        2130969776,
        2130969777,
        2130969778,
        2130969779,
        2130969780,
        2130969781,
        2130969782,
        2130969783,
        2130969784,
        2130969785,
        2130969786,
        2130969787,
        2130969788,
        2130969789,
        2130969790,
        2130969791,
        2130969792,
        2130969793,
        2130969794,
        2130969795,
        2130969796,
        2130969797,
        2130969799,
        2130969800,
        2130969802,
        2130969803,
        2130969804
    };

    /**
     * Sixteen ids: twelve smaller ones at 0 to 11, then four larger ones also held by
     * RES_ARRAY_18, which places them at 16, 17, 20 and 21.
     */
    public static final int[] RES_ARRAY_131 = {
        16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        16844165,
        2130969163,
        2130969173,
        2130969810,
        2130969859
    };

    public static final int[] RES_ARRAY_132 = {
        2130969854
    };

    /**
     * Seventy-four ids, positions 0 to 73, so the table's largest constant, 73, is its last valid
     * position. Seven smaller ids come first, and the run 2130968711 to 2130968721 fills positions
     * 7 to 17.
     */
    public static final int[] RES_ARRAY_133 = {
        16842766,
        16842906,
        16843039,
        16843071,
        16843088,
        16843095,
        16843098,
        2130968711,
        2130968712,
        2130968713,
        2130968714,
        2130968715,
        2130968716,
        2130968717,
        2130968718,
        2130968719,
        2130968720,
        2130968721,
        2130968952,
        2130968953,
        2130968954,
        2130968955,
        2130968956,
        2130968957,
        2130968960,
        2130968961,
        2130969059,
        2130969060,
        2130969061,
        2130969062,
        2130969063,
        2130969064,
        2130969065,
        2130969066,
        2130969072,
        2130969073,
        2130969074,
        2130969075,
        2130969076,
        2130969077,
        2130969079,
        2130969080,
        2130969084,
        2130969189,
        2130969190,
        2130969191,
        2130969192,
        2130969199,
        2130969200,
        2130969201,
        2130969202,
        2130969554,
        2130969555,
        2130969556,
        2130969557,
        2130969558,
        2130969571,
        2130969572,
        2130969573,
        2130969600,
        2130969601,
        2130969602,
        2130969649,
        2130969657,
        2130969713,
        2130969714,
        2130969715,
        2130969716,
        2130969717,
        2130969718,
        2130969719,
        2130969766,
        2130969767,
        2130969768
    };

    public static final int[] RES_ARRAY_134 = {
        16842804,
        2130969067,
        2130969068
    };

    /**
     * Thirty ids. It shares the run 2130968923 to 2130968928 with RES_ARRAY_1, at positions 5 to
     * 10 here but 3 to 8 there.
     */
    public static final int[] RES_ARRAY_135 = {
        16842927,
        16843072,
        2130968733,
        2130968815,
        2130968816,
        2130968923,
        2130968924,
        2130968925,
        2130968926,
        2130968927,
        2130968928,
        2130969392,
        2130969394,
        2130969453,
        2130969464,
        2130969519,
        2130969520,
        2130969582,
        2130969761,
        2130969763,
        2130969764,
        2130969893,
        2130969897,
        2130969898,
        2130969899,
        2130969900,
        2130969901,
        2130969902,
        2130969905,
        2130969906
    };

    public static final int[] RES_ARRAY_136 = {
        16842804,
        16842904,
        16842965,
        16842998,
        16843071,
        16843072,
        16843087,
        2130968667,
        2130969678
    };

    /**
     * Eleven ids, the same as positions 1 to 11 of RES_ARRAY_62 in the same order, so a position
     * here is one lower than for the same id there.
     */
    public static final int[] RES_ARRAY_137 = {
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840
    };

    public static final int[] RES_ARRAY_138 = {
        16842960,
        2130968656,
        2130968917,
        2130968918,
        2130969040,
        2130969288,
        2130969508,
        2130969559,
        2130969711,
        2130969937,
        2130969939
    };

    /**
     * Five ids; 2130968920 leads at position 0, while RES_ARRAY_123 has it at 1, behind 16842960.
     */
    public static final int[] RES_ARRAY_139 = {
        2130968920,
        2130969619,
        2130969620,
        2130969621,
        2130969622
    };

    public static final int[] RES_ARRAY_140 = {
        16842752,
        16842970,
        2130969544,
        2130969547,
        2130969862
    };

    public static final int[] RES_ARRAY_141 = {
        16842964,
        2130968667,
        2130968668
    };

    /**
     * One id, 16842948, which also opens RES_ARRAY_39, RES_ARRAY_40, RES_ARRAY_42, RES_ARRAY_67
     * and RES_ARRAY_111 at position 0 and stands at 1 in RES_ARRAY_68.
     */
    public static final int[] RES_ARRAY_142 = {
        16842948
    };

    /**
     * Three ids, the last array in the table; 16842960 is at position 0 here, as in RES_ARRAY_9,
     * but at 1 in RES_ARRAY_56 and RES_ARRAY_90.
     */
    public static final int[] RES_ARRAY_143 = {
        16842960,
        16842994,
        16842995
    };

}
