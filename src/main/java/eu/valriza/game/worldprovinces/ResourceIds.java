package eu.valriza.game.worldprovinces;

/**
 * Layout ids gathered as mutable statics, so a reassignment is seen by every later reader.
 * resourceIdN is the province list screen's layout, and resourceIdU is handed to ItemListAdapter
 * for its rows.
 */
public abstract class ResourceIds {
	public static int resourceIdAlt 			    	= R.layout.activity_alt;
	public static int resourceIdA                   	= R.layout.activity_a;
	public static int resourceIdB                   	= R.layout.activity_b;
	public static int resourceIdC                   	= R.layout.activity_c;
	public static int resourceIdD                   	= R.layout.activity_d;
	public static int resourceIdE                   	= R.layout.activity_e;
	public static int resourceIdF                   	= R.layout.activity_f;
	public static int resourceIdG                   	= R.layout.activity_g;
	public static int resourceIdH                   	= R.layout.activity_h;
	public static int resourceIdI                   	= R.layout.activity_i;
	public static int resourceIdJ						= R.layout.activity_j_1;
	public static int resourceIdK                   	= R.layout.activity_k;
	public static int resourceIdL                   	= R.layout.activity_l;
	public static int resourceIdM                   	= R.layout.activity_m;
	public static int resourceIdN                   	= R.layout.activity_n;
	public static int resourceIdO                   	= R.layout.activity_o;
	public static int resourceIdP                   	= R.layout.activity_p;
	public static int resourceIdQ                   	= R.layout.activity_q;
	public static int resourceIdR                   	= R.layout.activity_r;
	public static int resourceIdS                   	= R.layout.activity_s;
	public static int resourceIdT                   	= R.layout.activity_t;
	public static int resourceIdU                   	= R.layout.activity_u;
	public static int resourceIdV                   	= R.layout.activity_v;
	public static int resourceIdW                   	= R.layout.activity_w;
	public static int resourceIdX                   	= R.layout.activity_x;
	public static int resourceIdY                   	= R.layout.activity_y;
	public static int resourceIdZ                   	= R.layout.activity_z;

}
