/*
 * Gives code one place to look up layout resource IDs from the generated R.layout class.
 * ProvinceListFragment, for example, takes its screen layout from resourceIdN and its list row
 * layout from resourceIdU.
 */
package eu.valriza.game.worldprovinces;

/**
 * Abstract and holding only static members, so it works as a namespace with no instances. The
 * fields are non-final static ints set when the class loads, so they are not compile-time
 * constants and cannot serve as switch case labels.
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
	/**
	 * This entry points to activity_j_1 rather than following the activity_<letter> naming of its
	 * neighbours, so renaming that layout needs a matching edit here.
	 */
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

	/**
	 * Each field below is named after the layout it points to; renaming or deleting a layout file
	 * breaks compilation at its line.
	 */
	public static int entryPickerDialog = R.layout.entry_picker_dialog;
	public static int entryPickerRow = R.layout.entry_picker_row;
	public static int fragmentAbout = R.layout.fragment_about;
	public static int fragmentList = R.layout.fragment_list;
	public static int fragmentMenu = R.layout.fragment_menu;
	public static int fragmentProvinceGrid = R.layout.fragment_province_grid;
	public static int fragmentStatus = R.layout.fragment_status;
	public static int listHeader = R.layout.list_header;
	public static int listItem = R.layout.list_item;
	public static int provinceEditLayout = R.layout.province_edit_layout;
	public static int provinceGridItem = R.layout.province_grid_item;
	public static int provinceListItemLayout = R.layout.province_list_item_layout;
	public static int provinceNameLayout = R.layout.province_name_layout;
	public static int provincesFragmentLayout = R.layout.provinces_fragment_layout;
}
