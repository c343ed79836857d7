package eu.valriza.game.worldprovinces;

/**
 * Holds one int per view name and nothing else. Being abstract with no abstract members, it can't
 * be instantiated, so the fields are only read through the class name. No two fields share a
 * value, so a lookup by value maps back to at most one name. Keep new entries distinct for that to
 * hold.
 */
public abstract class ViewIds {
    /**
     * The fields are public, static and not final, so any code can reassign them and every reader
     * sees the change. They are not compile-time constants, so they can't be used as switch case
     * labels, and the compiler does not copy their values into other classes.
     */
    public static int viewA = 2131296384;
    public static int viewA0 = 2131296568;
    public static int viewA1 = 2131296697;
    public static int viewA2 = 2131296910;
    public static int viewB = 2131296386;
    public static int viewB0 = 2131296569;
    public static int viewB1 = 2131296698;
    public static int viewB2 = 2131296974;
    public static int viewC = 2131296387;
    public static int viewC0 = 2131296570;
    public static int viewC1 = 2131296717;
    public static int viewC2 = 2131297091;
    public static int viewD = 2131296388;
    public static int viewD0 = 2131296571;
    public static int viewD1 = 2131296718;
    public static int viewD2 = 2131297092;
    public static int viewE = 2131296389;
    public static int viewE0 = 2131296572;
    public static int viewE1 = 2131296719;
    public static int viewE2 = 2131297112;
    /**
     * From F onward, the capital series has only the plain, 0 and 1 forms. A 2 form exists just
     * for A to E, so code that builds names with a 2 suffix must stop at E.
     */
    public static int viewF = 2131296391;
    public static int viewF0 = 2131296574;
    public static int viewF1 = 2131296726;
    public static int viewG = 2131296394;
    public static int viewG0 = 2131296575;
    public static int viewG1 = 2131296729;
    public static int viewH = 2131296400;
    public static int viewH0 = 2131296576;
    public static int viewH1 = 2131296730;
    public static int viewI = 2131296401;
    public static int viewI0 = 2131296577;
    public static int viewI1 = 2131296731;
    public static int viewJ = 2131296404;
    public static int viewJ0 = 2131296578;
    public static int viewJ1 = 2131296741;
    public static int viewK = 2131296405;
    public static int viewK0 = 2131296580;
    public static int viewK1 = 2131296742;
    public static int viewL = 2131296406;
    public static int viewL0 = 2131296583;
    public static int viewL1 = 2131296743;
    public static int viewM = 2131296408;
    public static int viewM0 = 2131296585;
    public static int viewM1 = 2131296744;
    public static int viewN = 2131296410;
    public static int viewN0 = 2131296587;
    public static int viewN1 = 2131296745;
    public static int viewO = 2131296411;
    public static int viewO0 = 2131296593;
    public static int viewO1 = 2131296747;
    public static int viewP = 2131296415;
    public static int viewP0 = 2131296594;
    public static int viewP1 = 2131296748;
    public static int viewQ = 2131296416;
    public static int viewQ0 = 2131296596;
    public static int viewQ1 = 2131296750;
    public static int viewR = 2131296419;
    public static int viewR0 = 2131296597;
    public static int viewR1 = 2131296751;
    public static int viewS = 2131296420;
    public static int viewS0 = 2131296598;
    public static int viewS1 = 2131296752;
    public static int viewT = 2131296423;
    public static int viewT0 = 2131296609;
    public static int viewT1 = 2131296760;
    public static int viewU = 2131296425;
    public static int viewU0 = 2131296611;
    public static int viewU1 = 2131296781;
    public static int viewV = 2131296426;
    public static int viewV0 = 2131296632;
    public static int viewV1 = 2131296783;
    public static int viewW = 2131296427;
    public static int viewW0 = 2131296633;
    public static int viewW1 = 2131296784;
    public static int viewX = 2131296428;
    public static int viewX0 = 2131296634;
    public static int viewX1 = 2131296785;
    public static int viewY = 2131296429;
    public static int viewY0 = 2131296635;
    public static int viewY1 = 2131296786;
    public static int viewZ = 2131296430;
    public static int viewZ0 = 2131296636;
    public static int viewZ1 = 2131296788;
    /**
     * The Small series mirrors the capital one but has all four forms, including 2, for every
     * letter A to Z. Each Small value sits below the capital value of the same form, so the two
     * series never overlap. For example, viewSmallZ2 is 2131296909 and viewA2 is 2131296910.
     */
    public static int viewSmallA = 2131296271;
    public static int viewSmallA0 = 2131296432;
    public static int viewSmallA1 = 2131296637;
    public static int viewSmallA2 = 2131296789;
    public static int viewSmallB = 2131296320;
    public static int viewSmallB0 = 2131296435;
    public static int viewSmallB1 = 2131296638;
    public static int viewSmallB2 = 2131296790;
    public static int viewSmallC = 2131296322;
    public static int viewSmallC0 = 2131296439;
    public static int viewSmallC1 = 2131296639;
    public static int viewSmallC2 = 2131296791;
    public static int viewSmallD = 2131296324;
    public static int viewSmallD0 = 2131296443;
    public static int viewSmallD1 = 2131296640;
    public static int viewSmallD2 = 2131296792;
    public static int viewSmallE = 2131296325;
    public static int viewSmallE0 = 2131296444;
    public static int viewSmallE1 = 2131296641;
    public static int viewSmallE2 = 2131296793;
    public static int viewSmallF = 2131296331;
    public static int viewSmallF0 = 2131296482;
    public static int viewSmallF1 = 2131296642;
    public static int viewSmallF2 = 2131296803;
    public static int viewSmallG = 2131296332;
    public static int viewSmallG0 = 2131296508;
    public static int viewSmallG1 = 2131296643;
    public static int viewSmallG2 = 2131296804;
    public static int viewSmallH = 2131296333;
    public static int viewSmallH0 = 2131296509;
    public static int viewSmallH1 = 2131296651;
    public static int viewSmallH2 = 2131296806;
    public static int viewSmallI = 2131296334;
    public static int viewSmallI0 = 2131296510;
    public static int viewSmallI1 = 2131296659;
    public static int viewSmallI2 = 2131296814;
    public static int viewSmallJ = 2131296335;
    public static int viewSmallJ0 = 2131296512;
    public static int viewSmallJ1 = 2131296665;
    public static int viewSmallJ2 = 2131296815;
    public static int viewSmallK = 2131296337;
    public static int viewSmallK0 = 2131296513;
    public static int viewSmallK1 = 2131296666;
    public static int viewSmallK2 = 2131296817;
    public static int viewSmallL = 2131296349;
    public static int viewSmallL0 = 2131296514;
    public static int viewSmallL1 = 2131296667;
    public static int viewSmallL2 = 2131296818;
    public static int viewSmallM = 2131296350;
    public static int viewSmallM0 = 2131296515;
    public static int viewSmallM1 = 2131296672;
    public static int viewSmallM2 = 2131296819;
    public static int viewSmallN = 2131296351;
    public static int viewSmallN0 = 2131296516;
    public static int viewSmallN1 = 2131296673;
    public static int viewSmallN2 = 2131296820;
    public static int viewSmallO = 2131296352;
    public static int viewSmallO0 = 2131296517;
    public static int viewSmallO1 = 2131296674;
    public static int viewSmallO2 = 2131296898;
    public static int viewSmallP = 2131296353;
    public static int viewSmallP0 = 2131296555;
    public static int viewSmallP1 = 2131296675;
    public static int viewSmallP2 = 2131296899;
    public static int viewSmallQ = 2131296355;
    public static int viewSmallQ0 = 2131296557;
    public static int viewSmallQ1 = 2131296677;
    public static int viewSmallQ2 = 2131296900;
    public static int viewSmallR = 2131296360;
    public static int viewSmallR0 = 2131296559;
    public static int viewSmallR1 = 2131296678;
    public static int viewSmallR2 = 2131296901;
    public static int viewSmallS = 2131296361;
    public static int viewSmallS0 = 2131296560;
    public static int viewSmallS1 = 2131296679;
    public static int viewSmallS2 = 2131296902;
    public static int viewSmallT = 2131296362;
    public static int viewSmallT0 = 2131296561;
    public static int viewSmallT1 = 2131296690;
    public static int viewSmallT2 = 2131296903;
    public static int viewSmallU = 2131296363;
    public static int viewSmallU0 = 2131296562;
    public static int viewSmallU1 = 2131296691;
    public static int viewSmallU2 = 2131296904;
    public static int viewSmallV = 2131296364;
    public static int viewSmallV0 = 2131296563;
    public static int viewSmallV1 = 2131296692;
    public static int viewSmallV2 = 2131296905;
    public static int viewSmallW = 2131296365;
    public static int viewSmallW0 = 2131296564;
    public static int viewSmallW1 = 2131296693;
    public static int viewSmallW2 = 2131296906;
    public static int viewSmallX = 2131296366;
    public static int viewSmallX0 = 2131296565;
    public static int viewSmallX1 = 2131296694;
    public static int viewSmallX2 = 2131296907;
    public static int viewSmallY = 2131296368;
    public static int viewSmallY0 = 2131296566;
    public static int viewSmallY1 = 2131296695;
    public static int viewSmallY2 = 2131296908;
    public static int viewSmallZ = 2131296378;
    public static int viewSmallZ0 = 2131296567;
    public static int viewSmallZ1 = 2131296696;
    public static int viewSmallZ2 = 2131296909;
}
