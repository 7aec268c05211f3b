package com.elreno.android;

public final class R {
    public static final class dimen {
        /** 210px */
        public static final int DIMEN_210PX=0x7f0900d8;
        /** 211px */
        public static final int DIMEN_211PX=0x7f0900d9;
        /** 212px */
        public static final int DIMEN_212PX=0x7f0900da;
        /** 213px */
        public static final int DIMEN_213PX=0x7f0900db;
        /** 214px */
        public static final int DIMEN_214PX=0x7f0900dc;
        /** 215px */
        public static final int DIMEN_215PX=0x7f0900dd;
        /** 216px */
        public static final int DIMEN_216PX=0x7f0900de;
        /** 217px */
        public static final int DIMEN_217PX=0x7f0900df;
        /** 218px */
        public static final int DIMEN_218PX=0x7f0900e0;
        /** 219px */
        public static final int DIMEN_219PX=0x7f0900e1;
        /** 21px */
        public static final int DIMEN_21PX=0x7f09001b;
        /** 220px */
        public static final int DIMEN_220PX=0x7f0900e2;
        /** 221px */
        public static final int DIMEN_221PX=0x7f0900e3;
        /** 222px */
        public static final int DIMEN_222PX=0x7f0900e4;
        /** 223px */
        public static final int DIMEN_223PX=0x7f0900e5;
        /** 224px */
        public static final int DIMEN_224PX=0x7f0900e6;
        /** 225px */
        public static final int DIMEN_225PX=0x7f0900e7;
        /** 226px */
        public static final int DIMEN_226PX=0x7f0900e8;
        /** 227px */
        public static final int DIMEN_227PX=0x7f0900e9;
        /** 228px */
        public static final int DIMEN_228PX=0x7f0900ea;
        /** 229px */
        public static final int DIMEN_229PX=0x7f0900eb;
        /** 22px */
        public static final int DIMEN_22PX=0x7f09001c;
        /** 230px */
        public static final int DIMEN_230PX=0x7f0900ec;
        /** 231px */
        public static final int DIMEN_231PX=0x7f0900ed;
        /** 232px */
        public static final int DIMEN_232PX=0x7f0900ee;
        /** 233px */
        public static final int DIMEN_233PX=0x7f0900ef;
        /** 234px */
        public static final int DIMEN_234PX=0x7f0900f0;
        /** 235px */
        public static final int DIMEN_235PX=0x7f0900f1;
        /** 236px */
        public static final int DIMEN_236PX=0x7f0900f2;
        /** 237px */
        public static final int DIMEN_237PX=0x7f0900f3;
        /** 238px */
        public static final int DIMEN_238PX=0x7f0900f4;
        /** 239px */
        public static final int DIMEN_239PX=0x7f0900f5;
        /** 23px */
        public static final int DIMEN_23PX=0x7f09001d;
        /** 240px */
        public static final int DIMEN_240PX=0x7f0900f6;
        /** 241px */
        public static final int DIMEN_241PX=0x7f0900f7;
        /** 242px */
        public static final int DIMEN_242PX=0x7f0900f8;
        /** 243px */
        public static final int DIMEN_243PX=0x7f0900f9;
        /** 244px */
        public static final int DIMEN_244PX=0x7f0900fa;
        /** 245px */
        public static final int DIMEN_245PX=0x7f0900fb;
        /** 246px */
        public static final int DIMEN_246PX=0x7f0900fc;
        /** 247px */
        public static final int DIMEN_247PX=0x7f0900fd;
        /** 248px */
        public static final int DIMEN_248PX=0x7f0900fe;
        /** 249px */
        public static final int DIMEN_249PX=0x7f0900ff;
        /** 24px */
        public static final int DIMEN_24PX=0x7f09001e;
        /** 250px */
        public static final int DIMEN_250PX=0x7f090100;
        /** 251px */
        public static final int DIMEN_251PX=0x7f090101;
        /** 252px */
        public static final int DIMEN_252PX=0x7f090102;
        /** 253px */
        public static final int DIMEN_253PX=0x7f090103;
        /** 254px */
        public static final int DIMEN_254PX=0x7f090104;
        /** 255px */
        public static final int DIMEN_255PX=0x7f090105;
        /** 256px */
        public static final int DIMEN_256PX=0x7f090106;
        /** 257px */
        public static final int DIMEN_257PX=0x7f090107;
        /** 258px */
        public static final int DIMEN_258PX=0x7f090108;
        /** 259px */
        public static final int DIMEN_259PX=0x7f090109;
        /** 25px */
        public static final int DIMEN_25PX=0x7f09001f;
        /** 260px */
        public static final int DIMEN_260PX=0x7f09010a;
        /** 261px */
        public static final int DIMEN_261PX=0x7f09010b;
        /** 262px */
        public static final int DIMEN_262PX=0x7f09010c;
        /** 263px */
        public static final int DIMEN_263PX=0x7f09010d;
        /** 264px */
        public static final int DIMEN_264PX=0x7f09010e;
        /** 265px */
        public static final int DIMEN_265PX=0x7f09010f;
        /** 266px */
        public static final int DIMEN_266PX=0x7f090110;
        /** 267px */
        public static final int DIMEN_267PX=0x7f090111;
        /** 268px */
        public static final int DIMEN_268PX=0x7f090112;
        /** 269px */
        public static final int DIMEN_269PX=0x7f090113;
        /** 26px */
        public static final int DIMEN_26PX=0x7f090020;
        /** 270px */
        public static final int DIMEN_270PX=0x7f090114;
        /** 271px */
        public static final int DIMEN_271PX=0x7f090115;
        /** 272px */
        public static final int DIMEN_272PX=0x7f090116;
        /** 273px */
        public static final int DIMEN_273PX=0x7f090117;
        /** 274px */
        public static final int DIMEN_274PX=0x7f090118;
        /** 275px */
        public static final int DIMEN_275PX=0x7f090119;
        /** 276px */
        public static final int DIMEN_276PX=0x7f09011a;
        /** 277px */
        public static final int DIMEN_277PX=0x7f09011b;
        /** 278px */
        public static final int DIMEN_278PX=0x7f09011c;
        /** 279px */
        public static final int DIMEN_279PX=0x7f09011d;
        /** 27px */
        public static final int DIMEN_27PX=0x7f090021;
        /** 280px */
        public static final int DIMEN_280PX=0x7f09011e;
        /** 281px */
        public static final int DIMEN_281PX=0x7f09011f;
        /** 282px */
        public static final int DIMEN_282PX=0x7f090120;
        /** 283px */
        public static final int DIMEN_283PX=0x7f090121;
        /** 284px */
        public static final int DIMEN_284PX=0x7f090122;
        /** 285px */
        public static final int DIMEN_285PX=0x7f090123;
        /** 286px */
        public static final int DIMEN_286PX=0x7f090124;
        /** 287px */
        public static final int DIMEN_287PX=0x7f090125;
        /** 288px */
        public static final int DIMEN_288PX=0x7f090126;
        /** 289px */
        public static final int DIMEN_289PX=0x7f090127;
        /** 28px */
        public static final int DIMEN_28PX=0x7f090022;
        /** 290px */
        public static final int DIMEN_290PX=0x7f090128;
        /** 291px */
        public static final int DIMEN_291PX=0x7f090129;
        /** 292px */
        public static final int DIMEN_292PX=0x7f09012a;
        /** 293px */
        public static final int DIMEN_293PX=0x7f09012b;
        /** 294px */
        public static final int DIMEN_294PX=0x7f09012c;
        /** 295px */
        public static final int DIMEN_295PX=0x7f09012d;
        /** 296px */
        public static final int DIMEN_296PX=0x7f09012e;
        /** 297px */
        public static final int DIMEN_297PX=0x7f09012f;
        /** 298px */
        public static final int DIMEN_298PX=0x7f090130;
        /** 299px */
        public static final int DIMEN_299PX=0x7f090131;
        /** 29px */
        public static final int DIMEN_29PX=0x7f090023;
        /** 2px */
        public static final int DIMEN_2PX=0x7f090008;
        /** 300px */
        public static final int DIMEN_300PX=0x7f090132;
        /** 301px */
        public static final int DIMEN_301PX=0x7f090133;
        /** 302px */
        public static final int DIMEN_302PX=0x7f090134;
        /** 303px */
        public static final int DIMEN_303PX=0x7f090135;
        /** 304px */
        public static final int DIMEN_304PX=0x7f090136;
        /** 305px */
        public static final int DIMEN_305PX=0x7f090137;
        /** 306px */
        public static final int DIMEN_306PX=0x7f090138;
        /** 307px */
        public static final int DIMEN_307PX=0x7f090139;
        /** 308px */
        public static final int DIMEN_308PX=0x7f09013a;
        /** 309px */
        public static final int DIMEN_309PX=0x7f09013b;
        /** 30px */
        public static final int DIMEN_30PX=0x7f090024;
        /** 310px */
        public static final int DIMEN_310PX=0x7f09013c;
        /** 311px */
        public static final int DIMEN_311PX=0x7f09013d;
        /** 312px */
        public static final int DIMEN_312PX=0x7f09013e;
        /** 313px */
        public static final int DIMEN_313PX=0x7f09013f;
        /** 314px */
        public static final int DIMEN_314PX=0x7f090140;
        /** 315px */
        public static final int DIMEN_315PX=0x7f090141;
        /** 316px */
        public static final int DIMEN_316PX=0x7f090142;
        /** 317px */
        public static final int DIMEN_317PX=0x7f090143;
        /** 318px */
        public static final int DIMEN_318PX=0x7f090144;
        /** 319px */
        public static final int DIMEN_319PX=0x7f090145;
        /** 31px */
        public static final int DIMEN_31PX=0x7f090025;
        /** 320px */
        public static final int DIMEN_320PX=0x7f090146;
        /** 321px */
        public static final int DIMEN_321PX=0x7f090147;
        /** 322px */
        public static final int DIMEN_322PX=0x7f090148;
        /** 323px */
        public static final int DIMEN_323PX=0x7f090149;
        /** 324px */
        public static final int DIMEN_324PX=0x7f09014a;
        /** 325px */
        public static final int DIMEN_325PX=0x7f09014b;
        /** 326px */
        public static final int DIMEN_326PX=0x7f09014c;
        /** 327px */
        public static final int DIMEN_327PX=0x7f09014d;
        /** 328px */
        public static final int DIMEN_328PX=0x7f09014e;
        /** 329px */
        public static final int DIMEN_329PX=0x7f09014f;
        /** 32px */
        public static final int DIMEN_32PX=0x7f090026;
        /** 330px */
        public static final int DIMEN_330PX=0x7f090150;
        /** 331px */
        public static final int DIMEN_331PX=0x7f090151;
        /** 332px */
        public static final int DIMEN_332PX=0x7f090152;
        /** 333px */
        public static final int DIMEN_333PX=0x7f090153;
        /** 334px */
        public static final int DIMEN_334PX=0x7f090154;
        /** 335px */
        public static final int DIMEN_335PX=0x7f090155;
        /** 336px */
        public static final int DIMEN_336PX=0x7f090156;
        /** 337px */
        public static final int DIMEN_337PX=0x7f090157;
        /** 338px */
        public static final int DIMEN_338PX=0x7f090158;
        /** 339px */
        public static final int DIMEN_339PX=0x7f090159;
        /** 33px */
        public static final int DIMEN_33PX=0x7f090027;
        /** 340px */
        public static final int DIMEN_340PX=0x7f09015a;
        /** 341px */
        public static final int DIMEN_341PX=0x7f09015b;
        /** 342px */
        public static final int DIMEN_342PX=0x7f09015c;
        /** 343px */
        public static final int DIMEN_343PX=0x7f09015d;
        /** 344px */
        public static final int DIMEN_344PX=0x7f09015e;
        /** 345px */
        public static final int DIMEN_345PX=0x7f09015f;
        /** 346px */
        public static final int DIMEN_346PX=0x7f090160;
        /** 347px */
        public static final int DIMEN_347PX=0x7f090161;
        /** 348px */
        public static final int DIMEN_348PX=0x7f090162;
        /** 349px */
        public static final int DIMEN_349PX=0x7f090163;
        /** 34px */
        public static final int DIMEN_34PX=0x7f090028;
        /** 350px */
        public static final int DIMEN_350PX=0x7f090164;
        /** 351px */
        public static final int DIMEN_351PX=0x7f090165;
        /** 352px */
        public static final int DIMEN_352PX=0x7f090166;
        /** 353px */
        public static final int DIMEN_353PX=0x7f090167;
        /** 354px */
        public static final int DIMEN_354PX=0x7f090168;
        /** 355px */
        public static final int DIMEN_355PX=0x7f090169;
        /** 356px */
        public static final int DIMEN_356PX=0x7f09016a;
        /** 357px */
        public static final int DIMEN_357PX=0x7f09016b;
        /** 358px */
        public static final int DIMEN_358PX=0x7f09016c;
        /** 359px */
        public static final int DIMEN_359PX=0x7f09016d;
        /** 35px */
        public static final int DIMEN_35PX=0x7f090029;
        /** 360px */
        public static final int DIMEN_360PX=0x7f09016e;
        /** 361px */
        public static final int DIMEN_361PX=0x7f09016f;
        /** 362px */
        public static final int DIMEN_362PX=0x7f090170;
        /** 363px */
        public static final int DIMEN_363PX=0x7f090171;
        /** 364px */
        public static final int DIMEN_364PX=0x7f090172;
        /** 365px */
        public static final int DIMEN_365PX=0x7f090173;
        /** 366px */
        public static final int DIMEN_366PX=0x7f090174;
        /** 367px */
        public static final int DIMEN_367PX=0x7f090175;
        /** 368px */
        public static final int DIMEN_368PX=0x7f090176;
        /** 369px */
        public static final int DIMEN_369PX=0x7f090177;
        /** 36px */
        public static final int DIMEN_36PX=0x7f09002a;
        /** 370px */
        public static final int DIMEN_370PX=0x7f090178;
        /** 371px */
        public static final int DIMEN_371PX=0x7f090179;
        /** 372px */
        public static final int DIMEN_372PX=0x7f09017a;
        /** 373px */
        public static final int DIMEN_373PX=0x7f09017b;
        /** 374px */
        public static final int DIMEN_374PX=0x7f09017c;
        /** 375px */
        public static final int DIMEN_375PX=0x7f09017d;
        /** 376px */
        public static final int DIMEN_376PX=0x7f09017e;
        /** 377px */
        public static final int DIMEN_377PX=0x7f09017f;
        /** 378px */
        public static final int DIMEN_378PX=0x7f090180;
        /** 379px */
        public static final int DIMEN_379PX=0x7f090181;
        /** 37px */
        public static final int DIMEN_37PX=0x7f09002b;
        /** 380px */
        public static final int DIMEN_380PX=0x7f090182;
        /** 381px */
        public static final int DIMEN_381PX=0x7f090183;
        /** 382px */
        public static final int DIMEN_382PX=0x7f090184;
        /** 383px */
        public static final int DIMEN_383PX=0x7f090185;
        /** 384px */
        public static final int DIMEN_384PX=0x7f090186;
        /** 385px */
        public static final int DIMEN_385PX=0x7f090187;
        /** 386px */
        public static final int DIMEN_386PX=0x7f090188;
        /** 387px */
        public static final int DIMEN_387PX=0x7f090189;
        /** 388px */
        public static final int DIMEN_388PX=0x7f09018a;
        /** 389px */
        public static final int DIMEN_389PX=0x7f09018b;
        /** 38px */
        public static final int DIMEN_38PX=0x7f09002c;
        /** 390px */
        public static final int DIMEN_390PX=0x7f09018c;
        /** 391px */
        public static final int DIMEN_391PX=0x7f09018d;
        /** 392px */
        public static final int DIMEN_392PX=0x7f09018e;
        /** 393px */
        public static final int DIMEN_393PX=0x7f09018f;
        /** 394px */
        public static final int DIMEN_394PX=0x7f090190;
        /** 395px */
        public static final int DIMEN_395PX=0x7f090191;
        /** 396px */
        public static final int DIMEN_396PX=0x7f090192;
        /** 397px */
        public static final int DIMEN_397PX=0x7f090193;
        /** 398px */
        public static final int DIMEN_398PX=0x7f090194;
        /** 399px */
        public static final int DIMEN_399PX=0x7f090195;
        /** 39px */
        public static final int DIMEN_39PX=0x7f09002d;
        /** 3px */
        public static final int DIMEN_3PX=0x7f090009;
        /** 400px */
        public static final int DIMEN_400PX=0x7f090196;
        /** 401px */
        public static final int DIMEN_401PX=0x7f090197;
        /** 402px */
        public static final int DIMEN_402PX=0x7f090198;
        /** 403px */
        public static final int DIMEN_403PX=0x7f090199;
        /** 404px */
        public static final int DIMEN_404PX=0x7f09019a;
        /** 405px */
        public static final int DIMEN_405PX=0x7f09019b;
        /** 406px */
        public static final int DIMEN_406PX=0x7f09019c;
        /** 407px */
        public static final int DIMEN_407PX=0x7f09019d;
        /** 408px */
        public static final int DIMEN_408PX=0x7f09019e;
        /** 409px */
        public static final int DIMEN_409PX=0x7f09019f;
        /** 40px */
        public static final int DIMEN_40PX=0x7f09002e;
        /** 410px */
        public static final int DIMEN_410PX=0x7f0901a0;
        /** 411px */
        public static final int DIMEN_411PX=0x7f0901a1;
        /** 412px */
        public static final int DIMEN_412PX=0x7f0901a2;
        /** 413px */
        public static final int DIMEN_413PX=0x7f0901a3;
        /** 414px */
        public static final int DIMEN_414PX=0x7f0901a4;
        /** 415px */
        public static final int DIMEN_415PX=0x7f0901a5;
        /** 416px */
        public static final int DIMEN_416PX=0x7f0901a6;
        /** 417px */
        public static final int DIMEN_417PX=0x7f0901a7;
        /** 418px */
        public static final int DIMEN_418PX=0x7f0901a8;
        /** 419px */
        public static final int DIMEN_419PX=0x7f0901a9;
        /** 41px */
        public static final int DIMEN_41PX=0x7f09002f;
        /** 420px */
        public static final int DIMEN_420PX=0x7f0901aa;
        /** 421px */
        public static final int DIMEN_421PX=0x7f0901ab;
        /** 422px */
        public static final int DIMEN_422PX=0x7f0901ac;
        /** 423px */
        public static final int DIMEN_423PX=0x7f0901ad;
        /** 424px */
        public static final int DIMEN_424PX=0x7f0901ae;
        /** 425px */
        public static final int DIMEN_425PX=0x7f0901af;
        /** 426px */
        public static final int DIMEN_426PX=0x7f0901b0;
        /** 427px */
        public static final int DIMEN_427PX=0x7f0901b1;
        /** 428px */
        public static final int DIMEN_428PX=0x7f0901b2;
        /** 429px */
        public static final int DIMEN_429PX=0x7f0901b3;
        /** 42px */
        public static final int DIMEN_42PX=0x7f090030;
        /** 430px */
        public static final int DIMEN_430PX=0x7f0901b4;
        /** 431px */
        public static final int DIMEN_431PX=0x7f0901b5;
        /** 432px */
        public static final int DIMEN_432PX=0x7f0901b6;
        /** 433px */
        public static final int DIMEN_433PX=0x7f0901b7;
        /** 434px */
        public static final int DIMEN_434PX=0x7f0901b8;
        /** 435px */
        public static final int DIMEN_435PX=0x7f0901b9;
        /** 436px */
        public static final int DIMEN_436PX=0x7f0901ba;
        /** 437px */
        public static final int DIMEN_437PX=0x7f0901bb;
        /** 438px */
        public static final int DIMEN_438PX=0x7f0901bc;
        /** 439px */
        public static final int DIMEN_439PX=0x7f0901bd;
        /** 43px */
        public static final int DIMEN_43PX=0x7f090031;
        /** 440px */
        public static final int DIMEN_440PX=0x7f0901be;
        /** 441px */
        public static final int DIMEN_441PX=0x7f0901bf;
        /** 442px */
        public static final int DIMEN_442PX=0x7f0901c0;
        /** 443px */
        public static final int DIMEN_443PX=0x7f0901c1;
        /** 444px */
        public static final int DIMEN_444PX=0x7f0901c2;
        /** 445px */
        public static final int DIMEN_445PX=0x7f0901c3;
        /** 446px */
        public static final int DIMEN_446PX=0x7f0901c4;
        /** 447px */
        public static final int DIMEN_447PX=0x7f0901c5;
        /** 448px */
        public static final int DIMEN_448PX=0x7f0901c6;
        /** 449px */
        public static final int DIMEN_449PX=0x7f0901c7;
        /** 44px */
        public static final int DIMEN_44PX=0x7f090032;
        /** 450px */
        public static final int DIMEN_450PX=0x7f0901c8;
        /** 451px */
        public static final int DIMEN_451PX=0x7f0901c9;
        /** 452px */
        public static final int DIMEN_452PX=0x7f0901ca;
        /** 453px */
        public static final int DIMEN_453PX=0x7f0901cb;
        /** 454px */
        public static final int DIMEN_454PX=0x7f0901cc;
        /** 455px */
        public static final int DIMEN_455PX=0x7f0901cd;
        /** 456px */
        public static final int DIMEN_456PX=0x7f0901ce;
        /** 457px */
        public static final int DIMEN_457PX=0x7f0901cf;
        /** 458px */
        public static final int DIMEN_458PX=0x7f0901d0;
        /** 459px */
        public static final int DIMEN_459PX=0x7f0901d1;
        /** 45px */
        public static final int DIMEN_45PX=0x7f090033;
        /** 460px */
        public static final int DIMEN_460PX=0x7f0901d2;
        /** 461px */
        public static final int DIMEN_461PX=0x7f0901d3;
        /** 462px */
        public static final int DIMEN_462PX=0x7f0901d4;
        /** 463px */
        public static final int DIMEN_463PX=0x7f0901d5;
        /** 464px */
        public static final int DIMEN_464PX=0x7f0901d6;
        /** 465px */
        public static final int DIMEN_465PX=0x7f0901d7;
        /** 466px */
        public static final int DIMEN_466PX=0x7f0901d8;
        /** 467px */
        public static final int DIMEN_467PX=0x7f0901d9;
        /** 468px */
        public static final int DIMEN_468PX=0x7f0901da;
        /** 469px */
        public static final int DIMEN_469PX=0x7f0901db;
        /** 46px */
        public static final int DIMEN_46PX=0x7f090034;
        /** 470px */
        public static final int DIMEN_470PX=0x7f0901dc;
        /** 471px */
        public static final int DIMEN_471PX=0x7f0901dd;
        /** 472px */
        public static final int DIMEN_472PX=0x7f0901de;
        /** 473px */
        public static final int DIMEN_473PX=0x7f0901df;
        /** 474px */
        public static final int DIMEN_474PX=0x7f0901e0;
        /** 475px */
        public static final int DIMEN_475PX=0x7f0901e1;
        /** 476px */
        public static final int DIMEN_476PX=0x7f0901e2;
        /** 477px */
        public static final int DIMEN_477PX=0x7f0901e3;
        /** 478px */
        public static final int DIMEN_478PX=0x7f0901e4;
        /** 479px */
        public static final int DIMEN_479PX=0x7f0901e5;
        /** 47px */
        public static final int DIMEN_47PX=0x7f090035;
        /** 480px */
        public static final int DIMEN_480PX=0x7f0901e6;
        /** 481px */
        public static final int DIMEN_481PX=0x7f0901e7;
        /** 482px */
        public static final int DIMEN_482PX=0x7f0901e8;
        /** 483px */
        public static final int DIMEN_483PX=0x7f0901e9;
        /** 484px */
        public static final int DIMEN_484PX=0x7f0901ea;
        /** 485px */
        public static final int DIMEN_485PX=0x7f0901eb;
        /** 486px */
        public static final int DIMEN_486PX=0x7f0901ec;
        /** 487px */
        public static final int DIMEN_487PX=0x7f0901ed;
        /** 488px */
        public static final int DIMEN_488PX=0x7f0901ee;
        /** 489px */
        public static final int DIMEN_489PX=0x7f0901ef;
        /** 48px */
        public static final int DIMEN_48PX=0x7f090036;
        /** 490px */
        public static final int DIMEN_490PX=0x7f0901f0;
        /** 491px */
        public static final int DIMEN_491PX=0x7f0901f1;
        /** 492px */
        public static final int DIMEN_492PX=0x7f0901f2;
        /** 493px */
        public static final int DIMEN_493PX=0x7f0901f3;
        /** 494px */
        public static final int DIMEN_494PX=0x7f0901f4;
        /** 495px */
        public static final int DIMEN_495PX=0x7f0901f5;
        /** 496px */
        public static final int DIMEN_496PX=0x7f0901f6;
        /** 497px */
        public static final int DIMEN_497PX=0x7f0901f7;
        /** 498px */
        public static final int DIMEN_498PX=0x7f0901f8;
        /** 499px */
        public static final int DIMEN_499PX=0x7f0901f9;
        /** 49px */
        public static final int DIMEN_49PX=0x7f090037;
        /** 4px */
        public static final int DIMEN_4PX=0x7f09000a;
        /** 500px */
        public static final int DIMEN_500PX=0x7f0901fa;
        /** 501px */
        public static final int DIMEN_501PX=0x7f0901fb;
        /** 502px */
        public static final int DIMEN_502PX=0x7f0901fc;
        /** 503px */
        public static final int DIMEN_503PX=0x7f0901fd;
        /** 504px */
        public static final int DIMEN_504PX=0x7f0901fe;
        /** 505px */
        public static final int DIMEN_505PX=0x7f0901ff;
        /** 506px */
        public static final int DIMEN_506PX=0x7f090200;
        /** 507px */
        public static final int DIMEN_507PX=0x7f090201;
        /** 508px */
        public static final int DIMEN_508PX=0x7f090202;
        /** 509px */
        public static final int DIMEN_509PX=0x7f090203;
        /** 50px */
        public static final int DIMEN_50PX=0x7f090038;
        /** 510px */
        public static final int DIMEN_510PX=0x7f090204;
        /** 511px */
        public static final int DIMEN_511PX=0x7f090205;
        /** 512px */
        public static final int DIMEN_512PX=0x7f090206;
        /** 513px */
        public static final int DIMEN_513PX=0x7f090207;
        /** 514px */
        public static final int DIMEN_514PX=0x7f090208;
        /** 515px */
        public static final int DIMEN_515PX=0x7f090209;
        /** 516px */
        public static final int DIMEN_516PX=0x7f09020a;
        /** 517px */
        public static final int DIMEN_517PX=0x7f09020b;
        /** 518px */
        public static final int DIMEN_518PX=0x7f09020c;
        /** 519px */
        public static final int DIMEN_519PX=0x7f09020d;
        /** 51px */
        public static final int DIMEN_51PX=0x7f090039;
        /** 520px */
        public static final int DIMEN_520PX=0x7f09020e;
        /** 521px */
        public static final int DIMEN_521PX=0x7f09020f;
        /** 522px */
        public static final int DIMEN_522PX=0x7f090210;
        /** 523px */
        public static final int DIMEN_523PX=0x7f090211;
        /** 524px */
        public static final int DIMEN_524PX=0x7f090212;
        /** 525px */
        public static final int DIMEN_525PX=0x7f090213;
        /** 526px */
        public static final int DIMEN_526PX=0x7f090214;
        /** 527px */
        public static final int DIMEN_527PX=0x7f090215;
        /** 528px */
        public static final int DIMEN_528PX=0x7f090216;
        /** 529px */
        public static final int DIMEN_529PX=0x7f090217;
        /** 52px */
        public static final int DIMEN_52PX=0x7f09003a;
        /** 530px */
        public static final int DIMEN_530PX=0x7f090218;
        /** 531px */
        public static final int DIMEN_531PX=0x7f090219;
        /** 532px */
        public static final int DIMEN_532PX=0x7f09021a;
        /** 533px */
        public static final int DIMEN_533PX=0x7f09021b;
        /** 534px */
        public static final int DIMEN_534PX=0x7f09021c;
        /** 535px */
        public static final int DIMEN_535PX=0x7f09021d;
        /** 536px */
        public static final int DIMEN_536PX=0x7f09021e;
        /** 537px */
        public static final int DIMEN_537PX=0x7f09021f;
        /** 538px */
        public static final int DIMEN_538PX=0x7f090220;
        /** 539px */
        public static final int DIMEN_539PX=0x7f090221;
        /** 53px */
        public static final int DIMEN_53PX=0x7f09003b;
        /** 540px */
        public static final int DIMEN_540PX=0x7f090222;
        /** 541px */
        public static final int DIMEN_541PX=0x7f090223;
        /** 542px */
        public static final int DIMEN_542PX=0x7f090224;
        /** 543px */
        public static final int DIMEN_543PX=0x7f090225;
        /** 544px */
        public static final int DIMEN_544PX=0x7f090226;
        /** 545px */
        public static final int DIMEN_545PX=0x7f090227;
        /** 546px */
        public static final int DIMEN_546PX=0x7f090228;
        /** 547px */
        public static final int DIMEN_547PX=0x7f090229;
        /** 548px */
        public static final int DIMEN_548PX=0x7f09022a;
        /** 549px */
        public static final int DIMEN_549PX=0x7f09022b;
        /** 54px */
        public static final int DIMEN_54PX=0x7f09003c;
        /** 550px */
        public static final int DIMEN_550PX=0x7f09022c;
    }
}
