package eu.valriza.game.worldprovinces;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.game.state.KeyValue;
import app.game.state.MapTile;
import app.game.state.TutorialManager;
import app.map.Army;
import app.map.DiplomaticStatus;
import app.map.Item;
import app.map.ItemListener;
import map.Province;
import app.map.Region2;
import app.map.RegionListener;
import app.map.WorldMapView;
import app.settings.PrefsStore;
import app.util.AppMethods;
import app.util.GameDbQueries;
import app.util.ResourceUtils;

import database.Assignment;
import database.CountryRecord;
import database.PlayerRecord;
import database.ProvinceRecord;
import database.RecordItem;
import database.RoundHolder;

import eu.valriza.game.worldprovinces.dialogs.EntryPickerDialog;
import eu.valriza.game.worldprovinces.dialogs.ListEntry;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import rounds.MapStateHelper;

public class MapFragment extends Fragment implements ItemListener, RegionListener {
	
	private WorldMapView mapView=null;
	private LinearLayout mapContainer=null;
	private Activity activity;
	public TMApplication app;	
	private GameState gameState;
	private int fragmentMode=0;
	private int launchState=-1;
	private long selectedProvinceId=-1;
	private long selectedGroupId=-1;
	private String pendingCountryCode="";
	private Handler handler;
	private int statusId=-1;
	private int statusMap=0;
	private int mapSetType=0;
	private int allianceFlag=0;
	private String selectedCountryCode="";
	private int countryHighlight=0;

	private float translateX=0f; 
	private float translateY=0f;
	private float scale=1f;
	private float centerX=0f;
	private float centerY=0f;
	
	private long worldId=0;
	private int playerIndex=0;
	private int mapModeShow=MapTile.MAP_SHOW_DEFAULT;
	private int flagModeShow=MapTile.FLAG_SHOW_DEFAULT;
	private boolean interactive=true;
	private ArrayList dialogItems=new ArrayList();
	
	/**
	 * Width from the left edge of leftItem to the right edge of rightItem, e.g. 100 and 700 give
	 * 600. Any exception, such as a null item, gives 0.
	 */
	public float computeLayoutSpan(Item leftItem, Item rightItem) {
		try {
			float rightEdge=rightItem.getStyle().getRotation();
	    	float leftEdge=leftItem.getStyle().getY();    	
	    	return rightEdge-leftEdge;
	    }catch(Exception e) {
	    	return 0f;
	    }		
    }	

	public class ProvinceComparator implements Comparator {
		int result=0;
		Locale locale;
		int sortOrder;
		public ProvinceComparator(Locale locale,int sort) {
			super();
			this.locale=locale;
			this.sortOrder=sort;
		}
		/**
		 * sortOrder 1 sorts by name descending and 2 ascending. Any other value returns the field
		 * result unchanged, which is 0 before the first comparison.
		 */
		public int compareProvinces(PlayerRecord rc1, PlayerRecord rc2) {
			Collator collator=Collator.getInstance(this.locale);
			
			if (this.sortOrder==1) { //desc
			    this.result= -collator.compare(rc1.getName(),rc2.getName());
			}
			
			if (this.sortOrder==2) { //asc
			    this.result= collator.compare(rc1.getName(),rc2.getName());
			}			  
			return this.result; 
		}
		/**
		 * Both arguments must be PlayerRecord, or the cast throws ClassCastException.
		 */
		public int compare(Object obj1,Object obj2) {
			PlayerRecord rc1=(PlayerRecord)obj1;
			PlayerRecord rc2=(PlayerRecord)obj2;
			return compareProvinces(rc1,rc2);
		}
	}
	/**
	 * Linear scan that returns the first province with this code, or null if none matches.
	 */
	private Province findProvince(String provinceCode) {
		for (int i=0;i<gameState.getHighlights().size();i++) {
			Province province=(Province)gameState.getHighlights().get(i);
			if (province.getCode().equals(provinceCode)) {
				return province;
			}
		}
		return null;
	}
	private WorldMapView createMapView(Context context, Bundle bundle,boolean useCache,int flag) {
		
		WorldMapView wmv=null;
		try {
			long zoomProvinceId=0;			
			// launchState -1 means the first launch: the scale is fitted to the span between two
			// items and saved at once. Otherwise the zoom target comes from the selected province,
			// then from the selected group.
			if (launchState==-1) {
				Item start=gameState.getItem("L_PL05");
				Army army=gameState.getArmy("L_PL09");
				Item end=gameState.getItem("L_PL06");
				zoomProvinceId=army.getProvince().getId();
				float span=computeLayoutSpan(start, end);
				// Fits the span into half the screen width, e.g. 1080 px and a span of 600 give
				// 1080/600/2 = 0.9.
				scale=(activity.getResources().getDisplayMetrics().widthPixels/span)/2f;
				PrefsStore prefs=new PrefsStore(activity);
				prefs.setFloatPref(PrefsStore.mapScale, scale);
				savePreferences();				
			} else if (selectedProvinceId>0) {
				Army army=null;
				ProvinceRecord provRec=GameDbQueries.findGameById(app, selectedProvinceId);
				if (provRec==null) {
					provRec=GameDbQueries.findGameByTag(app, "L_PL");
				}
				
				if (!provRec.getCenter().equals("")) {
					army=gameState.getArmy(provRec.getCenter());
				} else {
					army=gameState.getArmy(provRec.getCode());
				}
				
				// Falls back to the region's own army code, else to its owner's code with "01"
				// appended, e.g. owner code "AB" gives "AB01".
				if (army==null) { //Fall back to the army of the province's region
					Region2 region2=gameState.getRegion(provRec.getCode());
					if (region2!=null) {
						String code="";
						if (!region2.getDescription().equals("")) {
							code=region2.getDescription();
						} else {
							code=region2.getOwner().getTitle()+"01";
						}
						army=gameState.getArmy(code);
					}					
				}				
				
				if (army!=null) {
					zoomProvinceId=army.getProvince().getId();
				}
			} else if (selectedGroupId>0) {
				Army army=null;
				database.Province provRec=GameDbQueries.findSingleById(app, selectedGroupId);
				if (provRec==null) {
					provRec=GameDbQueries.findByName(app, "L_PL01");
				}
				if (provRec!=null) {
					army=gameState.getArmy(provRec.getCode());
				}
				if (army!=null) {
					zoomProvinceId=army.getProvince().getId();
				}				
			}
			
			Region2 lobby=gameState.getRegion("L_LX");
			//In mode 2 armies on these item types take the owner of region L_LX
			for (int i=0;i<gameState.getArmies().size();i++) {
				Army army=(Army)gameState.getArmies().get(i);
				Item item=gameState.getItem(army.getProvince().getName());
				// Runs for every army, so getItem must find an item for each army's province code.
				// Otherwise the exception ends the whole method in the catch below.
				if ((item.getType()== GameState.TYPE_LOBBY || item.getType()==GameState.TYPE_LOBBY_HIDDEN) 
						&& fragmentMode==2) {
					army.setId(lobby.getOwner().getId());
				}				
			}		
			
			CountryRecord countryRecord=GameDbQueries.findPageById(app, gameState.getWorldId()); 
			
			if (countryRecord==null) {
				return null;
			}
		
			// Passing false keeps updateProvinceStates away from mapView, which may still be null
			// here.
			updateProvinceStates(false);
			MapStateHelper mapStateHelper=new MapStateHelper(app,worldId,playerIndex);
			RoundHolder rc1=mapStateHelper.getCurrentRounds();
			RoundHolder rc2=mapStateHelper.getFirstRound();
			RoundHolder rc3=mapStateHelper.getLastRound();
			int counter1=0;
			int counter2=0;
			int counter3=0;
			
			if (rc1!=null) {
				counter1=rc1.items.size();
			}
			
			if (rc2!=null) {
				counter2=rc2.round;
			}
			
			if (rc3!=null) {
				counter3=rc3.round;
			}
			
			String externalKey=countryRecord.getName();
			
			// A country code passed to the constructor overrides the restored selection, turns on
			// the highlight and takes that owner's external key.
			if (!pendingCountryCode.equals("")) {
				selectedCountryCode=pendingCountryCode;
				countryHighlight=1;
				Region2 reg=gameState.getRegion(selectedCountryCode);
				if (reg!=null) {
				   externalKey=reg.getOwner().getAuthor();
				}
			}			
			
			wmv=new WorldMapView(activity, activity, gameState, "s",scale,translateX,translateY,useCache, flag,0.0f,0.0f,externalKey,1, mapModeShow, flagModeShow,counter1,countryRecord.getCurrentRound(),counter2,counter3,interactive);
			// launchState is set to 1 and saved only after the view has been built, so a failure
			// before this point repeats the first-launch zoom next time.
			if (launchState==-1) {
				PrefsStore prefs=new PrefsStore(activity.getApplicationContext());
				launchState=1;
				prefs.setIntPref(PrefsStore.mapStartMode, launchState);
			}				

			wmv.setOnItemClickListener(this);
			wmv.resetProjection(1);
			wmv.resetProjection(2);

			// The round state's status is used only when no status was restored from the store.
			if (statusId==-1) {
				statusId=gameState.getRoundState().getStatusId();
			}
			
			if (countryRecord.getType()==3) {
				allianceFlag=1;
			} else {
				allianceFlag=0;
			}			

			wmv.setConfiguration(WorldMapView.SET_TYPE_1,WorldMapView.SET_VALUE_1,statusId,statusMap,false,allianceFlag,mapSetType);
			wmv.setSelectedCountry(selectedCountryCode, countryHighlight,false,false,false);
			wmv.restoreView(translateX,translateY,scale,centerX,centerY,zoomProvinceId, true);
		}catch(Exception e) {
			
		}	
		
		return wmv;
	}	
 
	private void showProvinceDialog() {
		EntryPickerDialog.showEntryPicker(activity, dialogItems, handler, 0L);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Any context that is not an Activity is rejected with IllegalStateException.
		if (context instanceof Activity) {
			this.activity=(Activity)context;
		} else {
			throw new IllegalStateException("Fragment must be attached to an Activity");
		}
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = null;
        try {
            rootView = inflater.inflate(R.layout.fragment_map, container, false);
		
	        if (gameState==null) {
	        	return null;
	        }
	        
	        // The ids given to the constructor are written to the store before loadPreferences
	        // reads the store back, so they survive the load instead of being replaced by the ids
	        // saved last time.
	        PrefsStore stateManager=null;		
			stateManager=new PrefsStore(this.activity);
			stateManager.setLongPref(PrefsStore.countryDetailId,selectedProvinceId);
			stateManager.setLongPref(PrefsStore.countryDetailMapId, selectedGroupId);
			loadPreferences();
			
			// Mode 0 drops the restored selection and viewport, and mode 10 forces the
			// first-launch zoom.
			if (fragmentMode==0) {
				resetSelection();
			}
			
			if (fragmentMode==10) {
				launchState=-1;
			}			
			
			if (gameState!=null) {
				// A stored world id different from the current one clears the set type, highlight
				// and country selection.
				if (worldId!=gameState.getWorldId()) {
					worldId=gameState.getWorldId();	
					statusMap=0;
					mapSetType=0;
					countryHighlight=0;
					selectedCountryCode="";
				}
			}
			
			playerIndex=AppMethods.stringToInt(stateManager.getStringPref(PrefsStore.maximumRangeOfSavedHistory,"0"));
			app=(TMApplication)this.activity.getApplication();
			List listItems=GameDbQueries.listGameChildren(app, gameState.getWorldId());
			for (int i=0;i<listItems.size();i++) {
				PlayerRecord rc=(PlayerRecord)listItems.get(i);
				// Every player must have a province record, or the null record throws and the
				// error goes to the handler as message 102.
				ProvinceRecord provinceRecord=GameDbQueries.findGameById(app,rc.getProvinceId());
				rc.setName(ResourceUtils.pickValue(this.activity,provinceRecord.getStatus(),provinceRecord.getResourceName(),provinceRecord.getName(),provinceRecord.getCode()));
				rc.setImageId(AppMethods.getDrawableId(this.activity.getApplicationContext(), provinceRecord.getFlag()));
			}
			
			Locale loc=Locale.getDefault();
			// Names are always collated with the Polish rules, whatever the device locale.
			loc=new Locale("pl","PL");
			Collections.sort(listItems, new ProvinceComparator(loc,2));	
			dialogItems.clear();
			for (int i=0;i<listItems.size();i++) {
				PlayerRecord rc=(PlayerRecord)listItems.get(i);
				// Neutral, locked, hidden lobby and reserved players are kept out of the picker.
				if (rc.getType()!=GameState.TYPE_NEUTRAL && rc.getType()!=GameState.TYPE_LOCKED && rc.getType()!=GameState.TYPE_LOBBY_HIDDEN && rc.getType()!=GameState.TYPE_RESERVED) {	
				  dialogItems.add(new ListEntry(rc.getProvinceId(),rc.getCode(),rc.getName(),rc.getType(),rc.getImageId(),rc.getDescription(),rc.getStatus()));
				}
			}			
			
			mapView=createMapView(this.activity,savedInstanceState,false,1);
			mapContainer=(LinearLayout)rootView.findViewById(R.id.map_container);
			mapContainer.removeAllViews();
			
        } catch (Exception e) {
	    	sendMessage(102, new KeyValue("FragmentMap.onCreateView", e.getMessage()));
	    	return rootView;
	    }	        
		// Kept in its own try, so that when mapView could not be built the container just stays
		// empty.
		try {
			mapContainer.addView(mapView);
		} catch (Exception e) {
			
		} 	
		return rootView;
	}
		
	@Override
	public void onPause() {
		super.onPause();
        try {
			savePreferences();
			AppMethods.checkFlags(1, "onPause");
		}catch(Exception e) {
			
		}		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropped with its view, not on pause, so a resumed map still acts.
		mapView=null;
	}
	
	public MapFragment(int fragmentMode,Handler handler, GameState game, long id,long groupId,boolean editMode,String countryCode) {
		super();
		this.fragmentMode=fragmentMode;
		this.handler=handler;
		this.gameState=game;
		this.selectedProvinceId=id;
		this.selectedGroupId=groupId;
		this.interactive=editMode;
		this.pendingCountryCode=countryCode;
		
	}
	
	/**
	 * Leaves gameState and handler null, so onCreateView returns no view unless onActivityCreated
	 * restores gameState from the bundle.
	 */
	public MapFragment() {	
		super();
	}	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
	
	/**
	 * Hides the keyboard, then posts messageId with obj, with arg1 and arg2 set to 0. Exceptions
	 * are dropped, e.g. when no handler was given.
	 */
	public void sendMessage(int messageId,Object obj) {
		try {
			AppMethods.hideKeyboard(this.activity);			
			Message msg =handler.obtainMessage();
			msg.what=messageId;
			msg.arg1=0;
			msg.arg2=0;
			msg.obj=obj;
			handler.sendMessage(msg);
		}catch(Exception e) {
			
		}
	}	
	
	/**
	 * The picker's choice is a country id: assignProvince takes that country by its code.
	 */
	public void applyChoice(int value) {
		if (mapView!=null) {
			ProvinceRecord r=GameDbQueries.findGameById(app, value);
			if (r!=null) {
				assignProvince(r.getCode());
			}
		}
	}

	public void runTutorial(int action) {
		if (mapView!=null) {
			mapView.startTutorial(action);
			mapView.refreshMap(false);
		}
	}

	@Override
	public void onRegionChanged(Region2 region2, int layerId,int value,int progress1,int roundIndex,int progress2) {
		try {
			if (mapView!=null) {
				// Layer 1 updates the region itself, and layer 2 updates the country keyed by the
				// owner's code.
				if (layerId==1) {
					if (region2!=null) {
						mapView.addHighlight(region2, value);
					}
				} else 
				if (layerId==2) {
					if (region2!=null) {
					  mapView.setProvinceStatus(region2.getOwner().getTitle(), value);
					}
				}
				// -9999 keeps the current first progress value. The second progress value is
				// always applied.
				if (progress1!=-9999) {
					mapView.setProgress1(progress1);
				}
				mapView.setProgress2(progress2);
				mapView.refreshMap(false);
			}
		}catch(Exception e) {
			
		}
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Restores gameState from "game_state" only when the bundle has that key.
	    if(savedInstanceState != null) {
	        if (savedInstanceState.containsKey("game_state")) {
	          gameState=(GameState)savedInstanceState.getParcelable("game_state");
	        }	    	
	    }
	}
	
	public int getAllianceFlag() {
		return allianceFlag;
	}

	protected void loadPreferences() {
    	PrefsStore stateManager2=new PrefsStore(this.activity.getApplicationContext());
    	launchState=stateManager2.getIntPref(PrefsStore.mapStartMode);
    	selectedProvinceId=stateManager2.getLongPref(PrefsStore.countryDetailId); 
    	selectedGroupId=stateManager2.getLongPref(PrefsStore.countryDetailMapId); 
    	statusId=stateManager2.getIntPref(PrefsStore.mapIdUserActual);
    	statusMap=stateManager2.getIntPref(PrefsStore.mapStatusMapActual);
    	mapSetType=stateManager2.getIntPref(PrefsStore.mapConfigureMapSetTypeActual);
    	selectedCountryCode=stateManager2.getStringPref(PrefsStore.mapCountryCode,"");
    	countryHighlight=stateManager2.getIntPref(PrefsStore.mapPolygonSelectedStatus);
    	translateX=stateManager2.getFloatPref(PrefsStore.mapTotalX);
    	translateY=stateManager2.getFloatPref(PrefsStore.mapTotalY);
    	scale=stateManager2.getFloatPref(PrefsStore.mapScale);
    	centerX=stateManager2.getFloatPref(PrefsStore.mapCenterX);
    	centerY=stateManager2.getFloatPref(PrefsStore.mapCenterY);
    	worldId=stateManager2.getLongPref(PrefsStore.mapIdMap);
    	mapModeShow=stateManager2.getIntPref(PrefsStore.mapModeMapShow);
    	flagModeShow=stateManager2.getIntPref(PrefsStore.mapModeFlagShow);
		                  
		// -1 from the store counts as unset and falls back to the defaults. mapSetType holds a
		// map set type, since it is saved from getConfigureMapSetType.
		if (mapModeShow==-1) {
			mapModeShow=MapTile.MAP_SHOW_DEFAULT;
		}	
		
		if (flagModeShow==-1) {
			flagModeShow=MapTile.FLAG_SHOW_DEFAULT;
		}	
		
		if (mapSetType==-1) {
			mapSetType=MapTile.MAP_SET_SELECT;
		}		
	}
	
	public void refreshMap(boolean fullData,boolean animate) {
		if (mapView!=null) {			
			// animate false runs animateZoom with 0, while true only calls redraw(true).
			if (animate==false) {
				mapView.zoomBy(fullData, false, 0f);
			} else {
				mapView.refreshMap(true);
			}
		}
	}
	
	/**
	 * Clears the selection, viewport, set type and highlight, but keeps worldId and the show
	 * modes.
	 */
	protected void resetSelection() {
		selectedProvinceId=-1;
		selectedGroupId=-1;
		
		statusId=-1;
    	translateX=0f;
    	translateY=0f;
    	scale=1f;
    	centerX=0f;
    	centerY=0f;
    	
    	statusMap=0;
    	mapSetType=0;
    	
    	countryHighlight=0;
    	selectedCountryCode="";		
	}	
	
	protected void savePreferences() {
    	PrefsStore stateManager2=new PrefsStore(this.activity.getApplicationContext());
    	if (mapView!=null) {
			stateManager2.setLongPref(PrefsStore.countryDetailId,selectedProvinceId);
			// The stored group id is the view's selected polygon, not selectedGroupId.
			stateManager2.setLongPref(PrefsStore.countryDetailMapId,mapView.getSelectedPolygon());
			stateManager2.setIntPref(PrefsStore.mapIdUserActual,statusId);
			stateManager2.setIntPref(PrefsStore.mapPolygonSelectedStatus, mapView.getPolygonSelectedStatusMap());
			stateManager2.setStringPref(PrefsStore.mapCountryCode, mapView.getPolygonCountryCodeSetMap());
			stateManager2.setIntPref(PrefsStore.mapStatusMapActual, mapView.getStatusMap());
			stateManager2.setIntPref(PrefsStore.mapConfigureMapSetTypeActual,mapView.getConfigureMapSetType());
			stateManager2.setFloatPref(PrefsStore.mapTotalX, mapView.translateX);
			stateManager2.setFloatPref(PrefsStore.mapTotalY, mapView.translateY);
			stateManager2.setFloatPref(PrefsStore.mapScale, mapView.getScale());
			stateManager2.setFloatPref(PrefsStore.mapCenterX, mapView.offsetX);
			stateManager2.setFloatPref(PrefsStore.mapCenterY, mapView.offsetY);
			if  (gameState!=null) {
				worldId=gameState.getWorldId();
			}
			stateManager2.setLongPref(PrefsStore.mapIdMap,worldId);
			stateManager2.setIntPref(PrefsStore.mapModeMapShow, mapView.getModeMapShow());
			stateManager2.setIntPref(PrefsStore.mapModeFlagShow, mapView.getModeFlagShow());
    	}		
	}	
	
	public void handleAction(int actionId,float param1,int mode,long id,int actionType,String countryCode,String provinceCode,int destinationFlag,int origin) {
		if (actionId>0) {
			if (mapView==null) {
				return;
			}
			int status=statusId;
			int operation=0;
			int flag=0;
			int value=0;
			if (actionId==MapTile.ACTION_ZOOM_IN) {
				mapView.zoomBy(true, false, param1);
			} else if (actionId==MapTile.ACTION_ZOOM_OUT) {
				mapView.zoomBy(false, false, param1);
			} else if (actionId==MapTile.ACTION_MODE_NORMAL) {
				operation=WorldMapView.SET_TYPE_1;
				flag=WorldMapView.SET_VALUE_1;
			} else if (actionId==MapTile.ACTION_MODE_ALLIANCE) {
				operation=WorldMapView.SET_TYPE_2;
				flag=DiplomaticStatus.dsAlliance.getCode();
			} else if (actionId==MapTile.ACTION_MODE_FLAG) {
				operation=WorldMapView.SET_TYPE_3;
				flag=1;						
			} else if (actionId==MapTile.ACTION_PLAY) {
				if (interactive) {
					if (destinationFlag==0) {
						int showTraceThis=0;
						if (mode==0) {
							showTraceThis=1;			 
						}			
						mapView.getActualTutorial().completeItem(actionId);
						mapView.setStatusMap(showTraceThis, true);
					} else {
						//Reload the game in the background, then refresh the map
						gameState.addListener(this);
				     	MapLoadTask loadTask=new MapLoadTask(activity,gameState);
						loadTask.execute();	
						mapView.clearHighlights();
						mapView.setFlagSelectMode(MapTile.OVERLAY_LOADING,true);
					}
				}
			} else if (actionId==MapTile.ACTION_SELECT_PROVINCE) {
				// WYBOR PROWINCJI 
				if (destinationFlag==0 && interactive) {
					if (mode==1) {
						Region2 region2=gameState.getRegion(provinceCode);
						if (region2!=null) {
							// Neutral, locked and reserved regions cannot be selected. Their code
							// is cleared, and the picker opens instead when actionType is
							// non-zero.
							if (region2.getLevel()==GameState.TYPE_NEUTRAL || region2.getLevel()==GameState.TYPE_LOCKED || region2.getLevel()==GameState.TYPE_RESERVED) {
								if (actionType!=0) {
							      showProvinceDialog();
							    }
								provinceCode="";
							}
						}
						int sel=0;

						// actionType 0 selects the given code, or opens the picker when the code
						// is empty. Any other actionType deselects by passing an empty code with
						// sel 0.
						if (actionType==0) {
						    if (!provinceCode.equals("")) {
						    	sel=1;
						    } else {
							    showProvinceDialog();
						    }
						} else {
							provinceCode="";  
						}
						mapView.setSelectedCountry(provinceCode, sel, true,true,false);
					} else {
						AppMethods.showToastMessage(this.activity.getApplicationContext(), 0,"Mapa jest w trybie do przeglądania tylko");
					}	
				}
			} else if (actionId==MapTile.ACTION_TOGGLE_MAP_SET) {
				if (destinationFlag==0 && interactive) {
				int mapType=mapView.getConfigureMapSetType();
				// Cycles SELECT, SWAP, ASSIGN, then SELECT again. An unknown value restarts at
				// SELECT.
				if (mapType==MapTile.MAP_SET_SELECT) {
					mapType=MapTile.MAP_SET_SWAP;
				} else if (mapType==MapTile.MAP_SET_SWAP) {
					mapType=MapTile.MAP_SET_ASSIGN;
				} else if (mapType==MapTile.MAP_SET_ASSIGN) {
					mapType=MapTile.MAP_SET_SELECT;
				} else {
					mapType=MapTile.MAP_SET_SELECT;
				}
					mapView.getActualTutorial().completeItem(actionId);
				    mapView.setConfigureMapSet(mapType,true);
				}
			} else if (actionId==MapTile.ACTION_TOGGLE_MAP_SHOW) {
				int modeshow=mapView.getModeMapShow();
				// Cycles through three show modes. An unknown value is left as it is.
				if (modeshow==MapTile.MAP_SHOW_DEFAULT) {
					modeshow=MapTile.MAP_SHOW_SECOND;
				} else if (modeshow==MapTile.MAP_SHOW_SECOND) {
					modeshow=MapTile.MAP_SHOW_THIRD;
				} else if (modeshow==MapTile.MAP_SHOW_THIRD) {
					modeshow=MapTile.MAP_SHOW_DEFAULT;
				}				
				mapView.setModeMapShow(modeshow, true);
			} else if (actionId==MapTile.ACTION_TOGGLE_FLAG_SHOW) {
				int modeflg=mapView.getModeFlagShow();
				// Cycles through four flag modes. An unknown value is left as it is.
				if (modeflg==MapTile.FLAG_SHOW_DEFAULT) {
					modeflg=MapTile.FLAG_SHOW_SECOND;
				} else if (modeflg==MapTile.FLAG_SHOW_SECOND) {
					modeflg=MapTile.FLAG_SHOW_THIRD;
				} else if (modeflg==MapTile.FLAG_SHOW_THIRD) {
					modeflg=MapTile.FLAG_SHOW_FOURTH;
				} else if (modeflg==MapTile.FLAG_SHOW_FOURTH) {
					modeflg=MapTile.FLAG_SHOW_DEFAULT;
				}				
				mapView.setModeFlagShow(modeflg, true);
			} else if (actionId==MapTile.ACTION_PREVIOUS_ROUND) {
				int current=GameDbQueries.findPageById(app, worldId).getCurrentRound();

				// Round 0 has no earlier round. Afterwards the three holders are read without null
				// checks.
				if (current>0) {
					MapStateHelper mapStateHelper=new MapStateHelper(app,worldId,playerIndex);
					app.getDatabase().beginTransaction();
					try {  
					   mapStateHelper.undoRound(worldId,current);
					   mapStateHelper.setRoundIndex(current-1);
					   app.getDatabase().setTransactionSuccessful(); 
					}finally {
					   app.getDatabase().endTransaction();
					}
					RoundHolder rh1=mapStateHelper.getCurrentRounds();
					RoundHolder rh2=mapStateHelper.getFirstRound();
					RoundHolder rh3=mapStateHelper.getLastRound();
					List rounds=mapStateHelper.getListItems(worldId,current);
					mapView.setResourceRecords(rounds,rh1.items.size(), mapStateHelper.getRoundIndex(),rh2.round,rh3.round,true);				
				}
				
			} else if (actionId==MapTile.ACTION_NEXT_ROUND) { 
				CountryRecord countryRecord=GameDbQueries.findPageById(app, worldId); 
				int currentRound=countryRecord.getCurrentRound();
				int nextRound=currentRound+1;
				final MapStateHelper mapStateHelper=new MapStateHelper(app,worldId,playerIndex);

				RoundHolder rh1=mapStateHelper.getCurrentRounds();
				RoundHolder rh3=mapStateHelper.getLastRound();
				
				// Moves forward only while the current round has items and the next round limit is
				// not reached, e.g. round 3 with a limit of 5 becomes round 4.
				if (rh1.items.size()>0 && currentRound<rh3.round) {
 					app.getDatabase().beginTransaction();
					try {  
					   mapStateHelper.redoRound(worldId,nextRound);
					   mapStateHelper.setCounter(nextRound);
					   app.getDatabase().setTransactionSuccessful(); 
					}finally {
					   app.getDatabase().endTransaction();
					}

					rh1=mapStateHelper.getCurrentRounds();
					RoundHolder rh2=mapStateHelper.getFirstRound();
					rh3=mapStateHelper.getLastRound();
					List rounds=mapStateHelper.getListItems(worldId,nextRound);
					mapView.setResourceRecords(rounds,rh1.items.size(), nextRound,rh2.round,rh3.round,false);
				}
			} else if (actionId==MapTile.ACTION_OVERLAY) {
				mapView.setFlagSelectMode(MapTile.OVERLAY_DEFAULT,true);
			}	
			// This is a separate if, so it is checked after the chain above. redraw runs for every
			// positive actionId.
			if (actionId==MapTile.ACTION_HIGHLIGHT) {
				mapView.resetTutorial(true);
			}
			// Only the three mode actions set operation, so only they change the view mode. value
			// stays 0 here.
			if (operation>0) {
			    mapView.setConfiguration(operation ,flag,status,value,true,destinationFlag,mapSetType);
			}			
			mapView.refreshMap(false);
		} else {
			if (actionType==1 && id>0 && !countryCode.equals("") && !provinceCode.equals("")) {

		   //While the tutorial runs, only its conquering step on a lobby item goes on
		   if (!mapView.getActualTutorial().isAllDone()) {
			   if (mapView.getActualTutorial().getStep()==TutorialManager.TutorialStep.TUTORIAL_CONQUERING_SINGLE_PROVINCE || 
					   mapView.getActualTutorial().getStep()==TutorialManager.TutorialStep.TUTORIAL_CONQUERING_COUNTRY_PROVINCES) {
				    if (mapView.getActualTutorial().getLastActiveId()==MapTile.ACTION_TUTORIAL_CONQUER) {
					    GameDbQueries.findPageById(app, gameState.getWorldId());	
					    Item item=gameState.getItem(countryCode);
					    if (item.getType()==GameState.TYPE_LOBBY || item.getType()==GameState.TYPE_LOBBY_HIDDEN) {
					    	mapView.getActualTutorial().completeCurrent();
					    } else {
					    	return;
					    }
				   } else {
					   return;
				   }
			   } else {
				   return;
			   }
		   }			
			
			try {
				CountryRecord countryRecord = GameDbQueries.findPageById(app, gameState.getWorldId());	
				
			    Item item=gameState.getItem(countryCode);
			    if (item.getType()==GameState.TYPE_LOBBY || item.getType()==GameState.TYPE_LOBBY_HIDDEN) {

			    	database.Province lobbyProvince=GameDbQueries.findByName(app,countryCode);
			    	ProvinceRecord targetRecord=GameDbQueries.findGameByTag(app, provinceCode);
			    	
			    	if (countryRecord!=null && targetRecord!=null) {
			    		PlayerRecord targetPlayer=GameDbQueries.findSingleStepByPair(app, countryRecord.getId(), targetRecord.getId());

				        if (targetPlayer!=null) {
				           Assignment assignment=GameDbQueries.findSingleByPair(app, lobbyProvince.getId(),countryRecord.getId());
					       PlayerRecord currentPlayer=GameDbQueries.findSingleStepById(app, assignment.getPlayerId());
					       // Nothing is written when the clicked province already belongs to the
					       // assigned player.
					       if (targetPlayer.getProvinceId()!=currentPlayer.getProvinceId()) {
					        	if (origin == MapTile.MAP_SET_SELECT) {
							        assignment.setPlayerId(targetPlayer.getId());
							        app.getDatabase().beginTransaction();	    
									try {
										MapStateHelper mapStateHelper=new MapStateHelper(app,worldId,playerIndex);
										// Later rounds and assignments are cleared before the new
										// assignment is recorded, so the history continues from
										// the current round. The record and the database update
										// share one transaction, so both are kept or neither is.
										mapStateHelper.getLastRound();
										mapStateHelper.clearLaterRounds();
										mapStateHelper.clearLaterAssignments();
										mapStateHelper.recordAssignment(assignment.getId(), currentPlayer.getId(),targetPlayer.getId());
										GameDbQueries.saveAssignment(app, assignment);
					                	app.getDatabase().setTransactionSuccessful(); 
									}finally {
									    app.getDatabase().endTransaction();
									}			        			        		
					        	} else 
					        	if (origin == MapTile.MAP_SET_SWAP) {
							        app.getDatabase().beginTransaction();	    
									try {
										MapStateHelper mapStateHelper=new MapStateHelper(app,worldId,playerIndex);
										mapStateHelper.clearLaterRounds();
										mapStateHelper.clearLaterAssignments();
										mapStateHelper.recordSwap(currentPlayer.getId(), targetPlayer.getId(),countryRecord.getId());
										GameDbQueries.swapPlayerProvinces(app, currentPlayer.getId(), targetPlayer.getId());
										app.getDatabase().setTransactionSuccessful(); 
									}finally {
										app.getDatabase().endTransaction();
									}
					        	}
						        // The latest history item is marked outside the transaction, after
						        // either branch or none has run.
						        MapStateHelper mapStateHelper=new MapStateHelper(app,worldId,playerIndex);
						        long rcItemId=mapStateHelper.getLatestItemId();
						        mapStateHelper.markItem(rcItemId);
					       }
				        }
			    	}
			    }		
			    
		        // The province is refreshed with fresh round counters even when no assignment
		        // changed.
		        MapStateHelper mapStateHelper=new MapStateHelper(app,worldId,playerIndex);
		        RoundHolder rh1=mapStateHelper.getCurrentRounds();
		        RoundHolder rh2=mapStateHelper.getFirstRound();
		        RoundHolder rh3=mapStateHelper.getLastRound();
		        int index=mapStateHelper.getRoundIndex();
			    mapView.updateCountryData( countryCode,provinceCode,origin,rh1.items.size(),index,rh2.round,rh3.round,true,null);
			}catch(SQLiteException e1) {
				AppMethods.showMessageDialog(activity,"Error[1]",e1.getMessage());
			}catch(Exception e2) {
				AppMethods.showMessageDialog(activity,"Error[2]",e2.getMessage());
			}
		  }
        }
	}	
	
	/**
	 * SELECT and SWAP only select the province and complete the tutorial step, while ASSIGN writes
	 * to the database.
	 */
	public void assignProvince(String code) {
		if (mapView!=null) {
			if (mapView.getConfigureMapSetType()==MapTile.MAP_SET_SELECT || mapView.getConfigureMapSetType()==MapTile.MAP_SET_SWAP) {
				mapView.setSelectedCountry(code, 1,true,false,false);
				mapView.getActualTutorial().completeCurrent();
			} else if (mapView.getConfigureMapSetType()==MapTile.MAP_SET_ASSIGN) {
				app.getDatabase().beginTransaction();
				try {
					MapStateHelper mapStateHelper=new MapStateHelper(app,worldId,playerIndex);
					mapStateHelper.clearLaterRounds();
					mapStateHelper.clearLaterAssignments();
					
					List linkedItems=null;
					ProvinceRecord provinceRecord=GameDbQueries.findGameByTag(app, code);
					PlayerRecord player=GameDbQueries.findSingleStepByPair(app, worldId, provinceRecord.getId());
					
					// An owned province is released and its linked items are passed to the view.
					// An unowned one is assigned to the player.
					if (provinceRecord.getRegionId()>0) {
						    PlayerRecord regionPlayer=GameDbQueries.findSingleStepByPair(app, provinceRecord.getRegionId(),provinceRecord.getId());
						    mapStateHelper.recordRelease(player.getId(), worldId, regionPlayer.getStatus(),regionPlayer.getId());
						    GameDbQueries.moveHeldProvinces(app, player.getId(), worldId, regionPlayer.getId(), provinceRecord.getRegionId());
						    linkedItems=GameDbQueries.listByRange(app, provinceRecord.getRegionId(), provinceRecord.getId());
					} else {
						mapStateHelper.recordAssign(provinceRecord.getId(),player.getId(),worldId);
						GameDbQueries.moveCountryProvinces(app,provinceRecord.getId(), player.getId(), worldId);
					}
					
                	// The transaction is marked successful before the view updates below, so an
                	// exception in them still commits the release or assign at endTransaction.
                	app.getDatabase().setTransactionSuccessful(); 
				
					RoundHolder rh1=mapStateHelper.getCurrentRounds();
			        RoundHolder rh2=mapStateHelper.getFirstRound();
			        RoundHolder rh3=mapStateHelper.getLastRound();
			        
			        long rcItemId=mapStateHelper.getLatestItemId();
			        mapStateHelper.markItem(rcItemId);
			        int index=mapStateHelper.getRoundIndex();		
			        
			        mapView.updateCountryData("",code,mapView.getConfigureMapSetType(),rh1.items.size(),index,rh2.round,rh3.round,true,linkedItems);
					mapView.requestRedraw();				
				}finally {
				    app.getDatabase().endTransaction();
				}
				updateProvinceStates(false);
			}
		}
	}
	
	
	public class MapLoadTask extends AsyncTask<Void,String,Void>{
		private Context context;
		private GameState game;
		private ProgressCallback progressCallback;
		private Exception loadError=null;
	   
		public MapLoadTask(Context context,GameState game) {
			this.context=context;
			this.game=game;	
	        progressCallback= new ProgressCallback(this);
		}	
		
		 public class ProgressCallback {
			private MapLoadTask task;
		    public ProgressCallback(MapLoadTask task) { 
		    	this.task = task;
		    }	 
		}		
		
	    @Override  
	    protected Void doInBackground(Void... params) {
		    Void result=null;
		    try {
		    	gameState.reset();
		    	AppMethods.log("VON54","AA=");	    		    	
		    	gameState.load(1,progressCallback);
		    	AppMethods.log("VON54","AB=");
		    	gameState.sync(app);
		    	AppMethods.log("VON54","AC=");
	        } catch (Exception e) {
	        	loadError=e;
	        }					
		    return result;
	    }    
	      	 
	    @Override
	    protected void onPreExecute() {
	    	try {
	    		progressDialog=new ProgressDialog(this.context);
		    	progressDialog.setMessage("Please wait");
			    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    progressDialog.setCancelable(false);
			    progressDialog.show();
	    	}catch(Exception e){
	    		
	    	}
	    }    
	
	    @Override
	    protected void onProgressUpdate(String... s) {
	        super.onProgressUpdate(s);
	        String msg="";
		    Integer percentCompleted=0;
	        try {
	          // s[0] is the percent and s[1] the text. The percent is clamped to 0..100, e.g.
	          // "150" shows 100%.
	          percentCompleted=AppMethods.stringToInt(s[0]);
	          msg=s[1]; 	                
              if (percentCompleted<0) {
        	     percentCompleted=0;
              }
    	      if (percentCompleted>100) {
    	    	 percentCompleted=100;
    	      }
	          progressDialog.setMessage(AppMethods.intToString(percentCompleted)+"% "+msg+" ...");
        	  progressDialog.setProgress(percentCompleted);
	        }catch(Exception e) {
	        	
	        }
	    }    
	
	    private ProgressDialog progressDialog=null;
	    @Override
	    protected void onPostExecute(Void result) {
	    	try {
		    	if (progressDialog!=null) {
		    	    if (progressDialog.isShowing()) {
		    	        progressDialog.dismiss();
		    	    }
		    	}
		    	// A cancelled task leaves the provinces and the overlay unchanged, and a failed one
		    	// shows its error instead.
		    	if (isCancelled()) {
				} else if (loadError!=null) {
					AppMethods.showMessageDialog(activity,"Error",loadError.getMessage());
				} else {
					updateProvinceStates(true);
					mapView.setFlagSelectMode(MapTile.OVERLAY_LOADED,true);
				}    		
	    	} catch(Exception e) {
	    		
	    	}
	    }   
	} 
	
	private void updateProvinceStates(boolean compare) {
		if (gameState==null) {
			return;
		}
		List listItems=GameDbQueries.getProvinceStates(app, gameState.getWorldId());
		ArrayList resultItems=new ArrayList();
		// A null list from the query leaves the loop at once, so the provinces are replaced by an
		// empty list.
		for (int i=0;listItems!=null;i++) {
			if (i>=listItems.size()) {
				break;
			}
			RecordItem item=(RecordItem)listItems.get(i);
			Province prov=new Province(item.getCode(), item.getCount(), 0, 0);
			// findProvince still searches the old list, because gameState.setHighlights runs only
			// after the loop.
			Province previous=findProvince(prov.getCode());
			if (previous!=null) {
				// With compare, the score becomes the change in id since the last load and is
				// pushed to the map, e.g. 12 now and 9 before gives 3. Without compare, the old
				// score is kept and mapView is not touched.
				if (compare) {
					prov.setScore(prov.getId()-previous.getId());
					mapView.setProvinceStatus(prov.getCode(), (int) (prov.getId()-previous.getId()));
				} else {
				    prov.setScore(previous.getScore());					
				}
			}
			resultItems.add(prov);
		}
		gameState.setHighlights(resultItems);
	}


	@Override
	public void onItemChanged(Item item, int value, boolean forced,boolean rebuild,float param1,int mode,long id,int actionType,String countryCode,String provinceCode,int destinationFlag,int origin) {
		try {
			// 1000000 only saves the preferences and 1000001 only sends message 120. Other values
			// go to handleAction.
			if (value==1000000) {
				savePreferences();
				return;
		    } else
		    if (value==1000001) {
		    	sendMessage(120,null);
				return;
			}
		    
		    handleAction(value,param1,mode,id,actionType,countryCode,provinceCode,destinationFlag,origin);  
		    // Only when destinationFlag is 0 are the province states refreshed without touching
		    // the map.
		    if (destinationFlag==0) {
		      updateProvinceStates(false);
		    }
		}catch(Exception e) {
			
		}
	}

}
