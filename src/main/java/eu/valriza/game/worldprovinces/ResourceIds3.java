package eu.valriza.game.worldprovinces;

/**
 * Each field name is the hexadecimal form of its value, all in the 0x7f10xxxx range: in Android
 * resource IDs the top byte 0x7f is the app's own package, 0x10 the type byte and the low 16 bits
 * the entry index. Fields are listed in no numeric order. They are public static but not final, so
 * they are not compile-time constants: they cannot serve as switch case labels, and any code may
 * reassign them at runtime.
 */
public abstract class ResourceIds3 {
    /**
     * Worked example: 0x7f1000ec = 0x7f100000 + 0xec = 2131755008 + 236 = 2131755244. Changing a
     * value without renaming its field breaks this name-to-value match.
     */
    public static int resourceId7f1000ec = 2131755244;
    public static int resourceId7f100297 = 2131755671;
    public static int resourceId7f1000ed = 2131755245;
    public static int resourceId7f10029b = 2131755675;
    public static int resourceId7f1000ee = 2131755246;
    public static int resourceId7f10029e = 2131755678;
    public static int resourceId7f1000ef = 2131755247;
    public static int resourceId7f10029f = 2131755679;
    public static int resourceId7f1000f1 = 2131755249;
    public static int resourceId7f1002a0 = 2131755680;
    public static int resourceId7f1000f2 = 2131755250;
    public static int resourceId7f1002a1 = 2131755681;
    public static int resourceId7f1000f3 = 2131755251;
    public static int resourceId7f1002a2 = 2131755682;
    public static int resourceId7f1000f4 = 2131755252;
    public static int resourceId7f1002a3 = 2131755683;
    public static int resourceId7f100123 = 2131755299;
    public static int resourceId7f1002a4 = 2131755684;
    public static int resourceId7f100126 = 2131755302;
    public static int resourceId7f1002a5 = 2131755685;
    public static int resourceId7f100128 = 2131755304;
    public static int resourceId7f1002a6 = 2131755686;
    public static int resourceId7f10012d = 2131755309;
    public static int resourceId7f1002a7 = 2131755687;
    public static int resourceId7f10012e = 2131755310;
    public static int resourceId7f1002a8 = 2131755688;
    public static int resourceId7f100133 = 2131755315;
    public static int resourceId7f1002ab = 2131755691;
    public static int resourceId7f100134 = 2131755316;
    public static int resourceId7f1002ac = 2131755692;
    public static int resourceId7f100136 = 2131755318;
    public static int resourceId7f1002ad = 2131755693;
    public static int resourceId7f100137 = 2131755319;
    public static int resourceId7f1002ae = 2131755694;
    public static int resourceId7f10013e = 2131755326;
    public static int resourceId7f1002af = 2131755695;
    public static int resourceId7f100163 = 2131755363;
    public static int resourceId7f1002b0 = 2131755696;
    public static int resourceId7f100165 = 2131755365;
    public static int resourceId7f1002b1 = 2131755697;
    public static int resourceId7f100166 = 2131755366;
    public static int resourceId7f1002b2 = 2131755698;
    public static int resourceId7f100167 = 2131755367;
    public static int resourceId7f1002b3 = 2131755699;
    public static int resourceId7f100168 = 2131755368;
    public static int resourceId7f1002b4 = 2131755700;
    public static int resourceId7f10017d = 2131755389;
    public static int resourceId7f1002b5 = 2131755701;
    public static int resourceId7f100180 = 2131755392;
    public static int resourceId7f1002b6 = 2131755702;
    public static int resourceId7f100181 = 2131755393;
    public static int resourceId7f1002b7 = 2131755703;
    /**
     * Base of the range, entry index 0: 0x7f100000 = 2131755008. Every other value here is this
     * base plus the last four hex digits of its name, e.g. 0x2d2 = 722 gives 2131755730.
     */
    public static int resourceId7f100000 = 2131755008;
    public static int resourceId7f100182 = 2131755394;
    public static int resourceId7f1002b8 = 2131755704;
    public static int resourceId7f100021 = 2131755041;
    public static int resourceId7f100194 = 2131755412;
    public static int resourceId7f1002c4 = 2131755716;
    public static int resourceId7f100025 = 2131755045;
    public static int resourceId7f100195 = 2131755413;
    public static int resourceId7f1002c6 = 2131755718;
    public static int resourceId7f100027 = 2131755047;
    public static int resourceId7f100199 = 2131755417;
    public static int resourceId7f1002ca = 2131755722;
    public static int resourceId7f100028 = 2131755048;
    public static int resourceId7f10019b = 2131755419;
    public static int resourceId7f1002cc = 2131755724;
    public static int resourceId7f100029 = 2131755049;
    public static int resourceId7f10019e = 2131755422;
    public static int resourceId7f1002cd = 2131755725;
    public static int resourceId7f10002a = 2131755050;
    public static int resourceId7f1001c8 = 2131755464;
    public static int resourceId7f1002ce = 2131755726;
    public static int resourceId7f10002b = 2131755051;
    public static int resourceId7f10023b = 2131755579;
    public static int resourceId7f1002cf = 2131755727;
    public static int resourceId7f10002c = 2131755052;
    public static int resourceId7f10023c = 2131755580;
    public static int resourceId7f1002d2 = 2131755730;
    public static int resourceId7f10002d = 2131755053;
    public static int resourceId7f10026f = 2131755631;
    public static int resourceId7f10002e = 2131755054;
    public static int resourceId7f100271 = 2131755633;
    public static int resourceId7f10002f = 2131755055;
    public static int resourceId7f100272 = 2131755634;
    public static int resourceId7f100030 = 2131755056;
    public static int resourceId7f100273 = 2131755635;
    public static int resourceId7f100036 = 2131755062;
    public static int resourceId7f100276 = 2131755638;
    public static int resourceId7f100037 = 2131755063;
    public static int resourceId7f100277 = 2131755639;
    public static int resourceId7f100038 = 2131755064;
    public static int resourceId7f10027a = 2131755642;
    public static int resourceId7f10003a = 2131755066;
    public static int resourceId7f10027b = 2131755643;
    public static int resourceId7f10005c = 2131755100;
    public static int resourceId7f10027c = 2131755644;
    public static int resourceId7f10005f = 2131755103;
    public static int resourceId7f10027d = 2131755645;
    public static int resourceId7f10009b = 2131755163;
    public static int resourceId7f10027e = 2131755646;
    public static int resourceId7f10009c = 2131755164;
    public static int resourceId7f10028e = 2131755662;
    public static int resourceId7f10009d = 2131755165;
    public static int resourceId7f10028f = 2131755663;
    public static int resourceId7f1000cf = 2131755215;
    public static int resourceId7f100291 = 2131755665;
    public static int resourceId7f1000e6 = 2131755238;
    public static int resourceId7f100293 = 2131755667;
    public static int resourceId7f1000e8 = 2131755240;
    public static int resourceId7f100294 = 2131755668;
    public static int resourceId7f1000eb = 2131755243;
    public static int resourceId7f100296 = 2131755670;
}
