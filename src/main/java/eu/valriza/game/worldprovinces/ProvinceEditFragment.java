/*
 * A form for creating or editing one province record: its name, a two- or three-letter code, a
 * preview color, a parent province and an image described by the imagePath string. Edit values
 * live in plain fields, which text watchers, dialogs and listeners update. They are written to
 * preferences on pause and after a save, and read back by loadState when restoreState is false.
 * onCreateView runs bindViews and then loadState, which calls loadSaveGame and then bindFields.
 * BitmapDecoder reads and rewrites imagePath, and updatePreview redraws from it. Dialog replies
 * arrive on dialogHandler, and outgoing notices go through sendMessage to the host's
 * messageHandler.
 */
package eu.valriza.game.worldprovinces;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import eu.valriza.game.worldprovinces.dialogs.ColorPickerDialog;
import eu.valriza.game.worldprovinces.dialogs.ColorPickerListener;
import eu.valriza.game.worldprovinces.dialogs.EntryPickerDialog;
import eu.valriza.game.worldprovinces.dialogs.ListEntry;
import eu.valriza.game.worldprovinces.dialogs.ProvinceItem;
import eu.valriza.game.worldprovinces.dialogs.ProvinceSearchDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import database.Assignment;
import database.BaseRecord;
import database.CountryRecord;
import database.Province;
import database.ProvinceRecord;
import database.RecordItem;

import app.game.state.BitmapDecoder;
import app.game.state.CodeGenerator;
import app.settings.PrefsStore;
import app.util.AppMethods;
import app.util.DateFormats;
import app.util.GameDbQueries;
import app.util.ResourceUtils;
import app.util.SpinnerHelper;

/**
 * Both activity and app must be set before any database or resource call. onAttach sets activity
 * and onCreateView sets app, so methods here work only once the view has been created.
 */
public class ProvinceEditFragment extends Fragment
{
	public  TextView							titleText;

	private Activity 							activity;
	private TMApplication						app;
	private EditText							nameEdit;
	private EditText							codeEdit;
	private Button								randomCodeButton;
	private Button								saveButton;
	private Button								resetButton;
	private Button								applyButton;
	private ImageView							colorPreview;
	private ImageView							mapPreview;
	private LinearLayout						colorLayout;
	private LinearLayout						parentLayout;
	private ImageView							colorSwatch1;
	private TextView							colorLabel1;
	private ImageView							colorSwatch2;
	private TextView							colorLabel2;
	private ImageView							colorSwatch3;
	private TextView							colorLabel3;
	private ImageView							colorSwatch4;
	private TextView							colorLabel4;
	private Spinner								typeSpinner;
	private TextView							techLevelLabel;
	private TextView							techLevelText;
	private SpinnerHelper 						typeAdapter;
    private TextView							parentLabel;
    private TextView							parentNameText;

    /**
     * Id of the record being edited; 0 means a new province. loadPreferences and saveProvince can
     * both replace it.
     */
    public long									provinceId=0;
    private int									bitmapWidth;
	private int									bitmapHeight;
	/**
	 * Optional image source that importImage, buildImageBytes and updatePreview use together with
	 * imagePath.
	 */
	public Uri									imageUri=null;
	/**
	 * Pending edit values. They are mirrored from the views by text watchers and dialogs and saved
	 * under preference keys, so on reopening they can differ from the stored record.
	 */
	private String 								provinceName="";
	private String 								countryCode="";
	private String 								imagePath="";
	private String 								colorHex="";
	private long								worldId=0;
	public boolean								restoreState;
	/**
	 * Thumbnail loaded in bindFields and handed to the decoder in updatePreview, so the stored
	 * image need not be decoded again.
	 */
	private Bitmap								cachedBitmap=null;
	private long								parentId=0;
	/**
	 * Set by bindFields: true for new records and records whose status is not 0. validateInput
	 * applies its parent and count checks only when this is true.
	 */
	private boolean								parentRequired=false;
	/**
	 * Entry id chosen in the entry picker (message 30), passed to the search dialog and stored in
	 * preferences.
	 */
	private long								selectedId=0;
	/**
	 * Record for provinceId as loaded by loadSaveGame; null for a new province or when the lookup
	 * fails.
	 */
	private ProvinceRecord 							saveGame=null;
	/**
	 * Search dialog rows, rebuilt on each showPicker call.
	 */
	private ArrayList 							provinceItems= new ArrayList();
	/**
	 * Entry picker rows, built once in bindViews from every stored game state.
	 */
	private ArrayList 							pictureItems= new ArrayList();
	public Handler								messageHandler;
	/**
	 * Receives replies from the dialogs this fragment opens; MessageCallback handles them.
	 */
	Handler 									dialogHandler = new Handler(new MessageCallback());
	
	/**
	 * Reacts to type spinner changes by rebuilding imagePath for the new type, then redraws the
	 * preview.
	 */
	public class TypeSelectedListener implements AdapterView.OnItemSelectedListener
	{
		/**
		 * The same array the adapter was filled with, so a spinner position maps to the key stored
		 * at that index.
		 */
		SpinnerHelper.SpinnerItem[] items;
		
		public TypeSelectedListener(SpinnerHelper.SpinnerItem[] items)
		{
			this.items=items;
		}
		
		@Override
	    public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
		{
			if (parent==typeSpinner)
			{
				// Key "0", the first entry for a new province, gives typeNumber 0. That sets no
				// placeholder colors, so imagePath stays as it is and only the preview redraws.
				int typeNumber=AppMethods.stringToInt(items[position].getKey());
		    	BitmapDecoder bitmapDecoder=new BitmapDecoder(activity);
		    	bitmapDecoder.load(imagePath);
		    	
		    	// Reselecting the type imagePath already has keeps its current colors instead of
		    	// resetting them to white.
		    	if (bitmapDecoder.getTypeCode()!=typeNumber)
		    	{
					String[] dummyColors=null;
					
				    // Each type gets one opaque white placeholder per swatch. Types 1 get one; 2,
				    // 5, 10, 11 and 12 get two; 3, 6, 9, 13 and 14 get three; 4 and 7 get four.
				    // Type 8 gets none.
				    if (typeNumber==1) dummyColors=new String[]{"#ffffffff"};
				    if (typeNumber==2 || typeNumber==5) dummyColors=new String[]{"#ffffffff","#ffffffff"};
				    if (typeNumber==3 || typeNumber==6) dummyColors=new String[]{"#ffffffff","#ffffffff","#ffffffff"};
				    if (typeNumber==4 || typeNumber==7) dummyColors=new String[]{"#ffffffff","#ffffffff","#ffffffff","#ffffffff"};
				    
				    // type 8 is built as an image path, all others from colors
				    int colorCount=(typeNumber==8) ? 2 : 1;
				    
				    if (typeNumber==9) dummyColors=new String[]{"#ffffffff","#ffffffff","#ffffffff"};
				    if (typeNumber==10) dummyColors=new String[]{"#ffffffff","#ffffffff"};
				    if (typeNumber==11) dummyColors=new String[]{"#ffffffff","#ffffffff"};
				    if (typeNumber==12) dummyColors=new String[]{"#ffffffff","#ffffffff"};
				    if (typeNumber==13) dummyColors=new String[]{"#ffffffff","#ffffffff","#ffffffff"};
				    if (typeNumber==14) dummyColors=new String[]{"#ffffffff","#ffffffff","#ffffffff"};
				    // Example: choosing type 6 gives three whites and buildColors(1, 6, whites). A
				    // type with no placeholders and a colorCount of 1 leaves imagePath unchanged.
				    if (colorCount==1 && dummyColors!=null) imagePath=bitmapDecoder.buildColors(colorCount,typeNumber,dummyColors);
				    if (colorCount==2) imagePath=bitmapDecoder.buildPath(colorCount,typeNumber,"");
						
					updatePreview();
		    	}
			}
	    }

        @Override
       public void onNothingSelected(AdapterView<?> parent) {}
	}
	
    /**
     * Loads the provinces for the search dialog and converts them into dialog items.
     *
     * If a worldId is available, the provinces assigned to that world are loaded,
     * otherwise the list of type 1 is loaded.
     */
    private void loadProvinceItems()
    {
        // Cleared first so repeated picker openings do not pile up duplicate rows.
        provinceItems.clear();
        
		List<Province> items=new ArrayList<>();
        
        if (worldId>0)
		{
			// Needs saveGame to be loaded whenever worldId is positive, because its id is part of
			// the query.
			List<Assignment> pairs = GameDbQueries.listByRange(app,worldId,saveGame.getId());
        
			for (int i=0;i<pairs.size();i++)
			{
				Assignment pair=pairs.get(i);
				Province found=GameDbQueries.findSingleById(app,pair.getProvinceId());
                
                found.setLocalName(
            		ResourceUtils.pickValue(activity,found.getStatus(),found.getResId(),found.getName(),found.getCode()));
				items.add(found);
			}
		}
		else
		{
			items=GameDbQueries.listAllTypes(app,1);
		}
                
		// Sets local names on every item, which also covers the rows from listAllTypes that the
		// world branch did not touch.
		for (int i=0;i<items.size();i++)
		{
			Province found=items.get(i);
			found.setLocalName(
				ResourceUtils.pickValue(activity,found.getStatus(),found.getResId(),found.getName(),found.getCode()));
		}
             
        for (int i=0;i<items.size();i++)
		{
        	Province found=items.get(i);
            // The row's flag comes from the record of the province's country, resolved to a
            // drawable id.
            ProvinceRecord record=GameDbQueries.findGameById(app,found.getCountryId());
            int resourceId=AppMethods.getDrawableId(activity.getApplicationContext(),record.getFlag());
            // The shown name is the local name, or the alternate name when the local one is empty.
            ProvinceItem provinceItem=new ProvinceItem(
            	found.getId(),found.getCode(),
                ResourceUtils.firstNonEmpty(found.getLocalName(),found.getAlternateName()),
                found.getDescription(),found.getCountryId(),found.getStatus(),resourceId,
                found.getImagePath(),found.getLevel());
            provinceItems.add(provinceItem);
        }
   }

    /**
     * Builds an image byte array for saving the decoded province image.
     */
    private byte[] buildImageBytes()
    {
        // Stays null when there is no imageUri or decoding fails. updateSaveGame then keeps the
        // stored bytes, and createSaveGame receives null.
        byte[] imageData=null;
        
        if (imageUri!=null)
		{
        	BitmapDecoder bitmapDecoder=new BitmapDecoder(activity);
        	Bitmap bitmap=bitmapDecoder.decode(imagePath,null,imageUri,bitmapWidth,bitmapHeight);
        
        	if (bitmap!=null)
        	{
                imageData=bitmapDecoder.encodeBitmap(bitmap);
        	}
		}
        
        return imageData;
    }

    /**
     * Returns the code of the province (findByName looks provinces up by code) with the given id, or an empty string.
     */
    private String lookupProvinceName(long provinceId)
    {
        String name = "";

        // Ids of 0 or below skip the query and give "". An id with no record also gives "".
        if (provinceId > 0)
        {
            Province record = GameDbQueries.findSingleById(app, provinceId);

            name = (record != null) ? record.getCode() : "";
        }

        return name;
    }

    /**
     * Opens the province search dialog.
     */
    private void showPicker()
    {
        // Rebuilt on every opening so the rows match the current world and record. dialogHandler
        // is passed on, and its MessageCallback reads ProvinceItem replies under what 26.
        loadProvinceItems();
		ProvinceSearchDialog.showSearchDialog(activity,provinceItems,dialogHandler,parentId,selectedId,worldId);
    }

    /**
     * Returns the id of the record with the given name, or 0 if there is none.
     */
    private long findIdByCode(String code)
    {
        long result=0;

        // An empty code gives 0 without a query, and so does a code with no match.
        if (code.equals("")==false)
        {
        	BaseRecord old=GameDbQueries.findByName(app,code);

            if (old!=null) result=old.getId();
        }

        return result;
    }

    /**
     * Creates a new ProvinceRecord from the edit values
     */
    private ProvinceRecord createSaveGame(byte[] imageData)
    {
        // The new code is "L_" plus longToString of the flagged game's id plus one. An id of 41
        // gives longToString(42); with no flagged game it is longToString(1).
        BaseRecord country=GameDbQueries.findSingleFlaggedGame(app);
		String code="L_"+AppMethods.longToString((country!=null) ? (country.getId()+1) : 1);
			        
        // The parent goes through its code: the id becomes a code, and the code gives the Province
        // whose level is copied. With no parent the level is 0.
        String parentName=lookupProvinceName(this.parentId);
		Province province=GameDbQueries.findByName(app,parentName);
		int level=(province!=null) ? province.getLevel() : 0;
		
        // Id 0 marks the record as new; worldId is stored as its region.
        return new ProvinceRecord(
        	0,code,3,"",1,0,
        	this.provinceName,this.imagePath,this.colorHex,this.countryCode,"",parentName,level,imageData,"",
			"","",null,null,"","",
            this.worldId,0);
    }
    
    protected void loadSaveGame()
    {
    	try
    	{
    		// Set to null first so a skipped or failed lookup leaves null rather than the previous
    		// record. Exceptions are swallowed with the same result.
    		saveGame=null;
			if (provinceId>0) saveGame=GameDbQueries.findGameById(app,provinceId);
    	}
    	catch (Exception e) {}
    }
    
    /**
     * Fills the type spinner with the image types.
     *
     * A new province gets an additional first entry with the key "0".
     */
    private void setupTypeSpinner()
    {
    	// Reloads saveGame, so each spinner setup works from the current database state.
    	loadSaveGame();
    	    	
    	int offset=0;
		int presetSize=0;
		int gameSize=0;
		
        // Each pair holds an integer key and a string resource id for its label.
        int[][] typeItems=ResourceUtils.loadTypedArrayPairs(activity,ArrayIds.imageTypes);
        
        presetSize=typeItems.length;
        // A new province gets one extra slot at index 0 for the "0" key. For example, 14 pairs
        // give 15 slots, with pair i at index i+1.
        gameSize=(provinceId==0) ? presetSize + 1 : presetSize;
    	offset=(provinceId==0) ? 1 : 0;
    	
    	typeAdapter=new SpinnerHelper(activity,typeSpinner,gameSize);
    	
    	BitmapDecoder bitmapDecoder=new BitmapDecoder(activity);
    	bitmapDecoder.load(imagePath);
    	int decoderType=bitmapDecoder.getTypeCode();
    	
    	if (provinceId==0)
		{
    		typeAdapter.setItem(0,"0",activity.getResources().getString(ResourceIds3.noTypeLabel));
		}
    	
    	for (int i=0;i<typeItems.length;i++)
    	{
    		String typeText=activity.getResources().getString(typeItems[i][1]);
    		typeAdapter.setItem(i+offset,AppMethods.intToString(typeItems[i][0]),typeText);
    	}	
    		
    	if (provinceId==0)
		{
    		typeAdapter.selectByKey(decoderType);
		}
    	else
    	{
    		// An existing province with no decodable type (0 or less) selects key 0.
    		if (decoderType>0)
    		 	typeAdapter.selectByKey(decoderType);
    		else
    			typeAdapter.selectByKey(0L);
    	}
    	
    	// The listener is attached after the selection is made.
    	typeSpinner.setOnItemSelectedListener(new ProvinceEditFragment.TypeSelectedListener(typeAdapter.getItems()));
    }
    
    private void bindColorSwatch(ImageView colorSwatch,final int field)
    {
    	// field runs from 11 to 14, and field-11 gives the color index 0 to 3. For example, swatch
    	// 3 uses field 13 and opens the picker on getColor(2).
    	colorSwatch.setOnClickListener(new View.OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			BitmapDecoder bitmapDecoder=new BitmapDecoder(activity);
				bitmapDecoder.load(imagePath);
				
    			if (bitmapDecoder.getColorCount()==1)
    			{
    				androidx.fragment.app.FragmentTransaction fragManager = getParentFragmentManager().beginTransaction();
    				ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance(bitmapDecoder.getColor(field-11));
    				// The field comes back in onColorSelected, which is how the chosen color finds
    				// its slot.
    				colorPickerDialog.setListener(colorPickerListener,field);
    				colorPickerDialog.show(fragManager,"color_picker_dialog");
    			}
				
		    	// For a colorCount of 2 no picker opens; message 25 goes to the host instead.
		    	if (bitmapDecoder.getColorCount()==2) sendMessage(25,null);
    		}
    	});    	
    }
    
    /**
     * Updates the preview of the flag in the edit dialog
     */
    private void updatePreview()
    {	    	
    	try
    	{
    		Bitmap bitmap=null;
    		
    		// Records with status 0 show their built-in flag drawable, and the color controls are
    		// hidden and disabled.
    		if (saveGame!=null && saveGame.getStatus()==0)
    		{
    			// hide color fields
    			colorLayout.setVisibility(View.GONE);
    			disableColorFields();
    			
	    		int imageResource=AppMethods.getDrawableId(this.activity.getApplicationContext(),this.saveGame.getFlag());
	    		
	    		bitmap=AppMethods.loadScaledBitmapSafely(this.activity.getResources(),imageResource,1,this.bitmapWidth,this.bitmapHeight,"",false).bitmap;
    		}
    		else
    		{
	    		BitmapDecoder bitmapDecoder=new BitmapDecoder(this.activity);
	    		
				// An empty imagePath produces no bitmap, so mapPreview keeps whatever image it
				// last showed.
				if (this.imagePath.equals(""))
				{
					disableColorFields();
				}
				else
				{
					bitmap=bitmapDecoder.decode(imagePath,cachedBitmap,imageUri,this.bitmapWidth,this.bitmapHeight);
					
			    	// A colorCount of 1 shows as many swatches as the decoder reports. A
			    	// colorCount of 2 enables one field, and its swatch keeps its current
			    	// background.
			    	if (bitmapDecoder.getColorCount()==1) updateColorFields(bitmapDecoder.getSwatchCount(),bitmapDecoder);
			    	
			    	if (bitmapDecoder.getColorCount()==2) updateColorFields(1,bitmapDecoder);
				}
    		}
			    	
    		if (bitmap!=null)
    		{
	    		BitmapDrawable bitmapDrawable=new BitmapDrawable(this.activity.getResources(),bitmap);
				mapPreview.setImageDrawable(bitmapDrawable);
    		}
    	}
    	catch (OutOfMemoryError e) {}
    	catch (Exception e) {}
    }
    
    /**
     * Clears and disables all color fields
     */
    private void disableColorFields()
    {
    	// Only labels are cleared; the swatch backgrounds keep their last colors.
    	colorLabel1.setText("");
    	colorSwatch1.setEnabled(false);
    	colorLabel1.setEnabled(false);
    	
    	colorLabel2.setText("");
    	colorSwatch2.setEnabled(false);
    	colorLabel2.setEnabled(false);
    	
    	colorLabel3.setText("");
    	colorSwatch3.setEnabled(false);
    	colorLabel3.setEnabled(false);
    	
    	colorLabel4.setText("");
    	colorSwatch4.setEnabled(false);
    	colorLabel4.setEnabled(false);
    }
    
    /**
     * Enables the first count color fields and shows their colors, the others are cleared
     */
    private void updateColorFields(int count,BitmapDecoder bitmapDecoder)
    {
    	// Example: a count of 2 enables fields 1 and 2 with colors 0 and 1, and resets fields 3
    	// and 4 to opaque white and disabled.
    	int white=Color.parseColor("#ffffffff");
    	
    	if (count>0)
    	{
    		colorSwatch1.setEnabled(true);
    		colorLabel1.setEnabled(true);
    		colorLabel1.setText(ResourceIds3.firstColorLabel);
    		
    		// The first swatch is painted only for a colorCount of 1. Otherwise it keeps its
    		// previous background.
    		if (bitmapDecoder.getColorCount()==1)
    		{
    			int color=bitmapDecoder.getColor(0);
    			colorSwatch1.setBackgroundColor(color);
    		}
    	}
    	else
    	{
    		colorSwatch1.setEnabled(false);
    		colorLabel1.setEnabled(false);
    		colorLabel1.setText("");
    		colorLabel1.setVisibility(View.GONE);
    		colorSwatch1.setBackgroundColor(white);
    	}
    	
    	if (count>1)
    	{
    		colorSwatch2.setEnabled(true);
    		colorLabel2.setEnabled(true);
    		colorLabel2.setText(ResourceIds3.secondColorLabel);
    		int color=bitmapDecoder.getColor(1);
    		colorSwatch2.setBackgroundColor(color);
    	}
    	else
    	{
    		colorSwatch2.setEnabled(false);
    		colorLabel2.setEnabled(false);
    		colorLabel2.setText("");
    		colorSwatch2.setBackgroundColor(white);
    	}
    	
    	if (count>2)
    	{
    		colorSwatch3.setEnabled(true);
    		colorLabel3.setEnabled(true);
    		colorLabel3.setText(ResourceIds3.thirdColorLabel);
    		int color=bitmapDecoder.getColor(2);
    		colorSwatch3.setBackgroundColor(color);
    	}
    	else
    	{
    		colorSwatch3.setEnabled(false);
    		colorLabel3.setEnabled(false);
    		colorLabel3.setText("");
    		colorSwatch3.setBackgroundColor(white);
    	}
    	
    	if (count>3)
    	{
    		colorSwatch4.setEnabled(true);
    		colorLabel4.setEnabled(true);
    		colorLabel4.setText(ResourceIds3.fourthColorLabel);
    		int color=bitmapDecoder.getColor(3);
    		colorSwatch4.setBackgroundColor(color);
    		// Returns early so the reset below applies only when fewer than four fields are in
    		// use.
    		return;
    	}
    	
    	colorSwatch4.setEnabled(false);
    	colorLabel4.setEnabled(false);
    	colorLabel4.setText("");
    	colorSwatch4.setBackgroundColor(white);
    }
    
    private void importImage()
    {
    	if (imageUri!=null)
    	{
	    	BitmapDecoder bitmapDecoder=new BitmapDecoder(activity);
	    	
	    	// The image is checked against the preview size before imagePath changes, so a
	    	// rejected image leaves the path as it was.
	    	int resultCode=bitmapDecoder.probeImage(this.imageUri,bitmapWidth,bitmapHeight).code;
	    	
	    	if (resultCode==0)
	    	{
	    		bitmapDecoder.load(this.imagePath);
	        			
	    		// Keeps the color count and type of the current imagePath and swaps in the image's
	    		// URI string.
	    		imagePath=bitmapDecoder.buildPath(bitmapDecoder.getColorCount(),bitmapDecoder.getTypeCode(),this.imageUri.toString());
	    		return;
	    	}
	    	
	    	// -3 shows the ratio message and -1 the size message; any other nonzero code shows the
	    	// general image error. Reason 4 adds the ratio examples.
	    	if (resultCode==-3)
	    		showError(4,activity.getResources().getString(ResourceIds3.imageLabel),activity.getResources().getString(ResourceIds3.imageRatioError));
	    	else
	    		if (resultCode==-1)
	    			showError(4,activity.getResources().getString(ResourceIds3.imageLabel),activity.getResources().getString(ResourceIds3.imageSizeError));
	    		else
	    			showError(4,activity.getResources().getString(ResourceIds3.imageLabel),activity.getResources().getString(ResourceIds3.imageError));
    	}
    }
    
	
	ColorPickerListener colorPickerListener=new ColorPickerListener()
	{
		public void onDialogDismissed(ColorPickerDialog dialog) {}
    	
		// Field 1 comes from colorPreview; fields 11 to 14 come from the four swatches.
		public void onColorSelected(ColorPickerDialog dialog,int field,int newColor)
    	{
			// click on rectangle
	    	if (field==1)
			{
				// Keeps only the low 24 bits, so alpha is dropped. For example, 0xFF336699 becomes
				// "#336699", which parseColor reads back as opaque.
				colorHex=String.format("#%06X",(0xFFFFFF & newColor));
	        	int previewColor=(colorHex.equals("")) ? 0 : Color.parseColor(colorHex);
		        colorPreview.setBackgroundColor(previewColor);
	      	}
			
			// click on color swatches
	    	if (field>=11 && field<=14)
			{
	    		// Maps 11..14 to the color slots 0..3 of imagePath.
	    		int index=(field>=0) ? field-11 : 0;
	    		BitmapDecoder bitmapDecoder=new BitmapDecoder(activity);
	    		// The decoder writes the new color into the path, and getPath returns the
	    		// rewritten string that replaces imagePath.
	    		bitmapDecoder.updateColor(imagePath,index,newColor);
	    		imagePath=bitmapDecoder.getPath();
	    		updatePreview();
			}
    	}
	};
    
    /**
     * Copies the edit values into the loaded record and returns whether anything changed.
     */
    private boolean updateSaveGame()
    {
        boolean dirty=false;
		// Built before the comparisons; it is used only when the image path changed.
		byte[] imageData=buildImageBytes();
		
		if (saveGame!=null)
		{	        
	        // The form shows the localized title, which is no change of the stored name.
	        if (provinceName.equals(saveGame.getName())==false && provinceName.equals(formatProvinceTitle())==false)
			{
	        	saveGame.setName(provinceName);        			
				dirty=true;        			
			}
	        
			if (countryCode.equals(saveGame.getTag())==false)
			{
				// The tag is stored uppercase but compared as typed. Typing "ab" against a stored
				// "AB" counts as a change and stores "AB" again.
				saveGame.setTag(countryCode.toUpperCase());	        			
				dirty=true;
			}
			
			// The preview color is stored in the record's type field.
			if (colorHex.equals(saveGame.getType())==false)
			{
				saveGame.setType(colorHex);
				dirty=true;
			}
			        		
			// The parent is stored on the record by its code, so the current parent id is recovered by
			// looking that code up. An empty code gives 0, and any difference from parentId
			// rewrites the code, to an empty string when parentId is 0.
			long currentId=findIdByCode(saveGame.getCenter());
	        	        
			if (parentId!=currentId)
			{
				String parentName=lookupProvinceName(parentId);
	            saveGame.setCenter(parentName);
	            dirty=true;
			}
			
			if (imagePath.equals(saveGame.getImagePath())==false)
			{
				saveGame.setImagePath(imagePath);
				
				// Without new bytes, only the path changes and the stored image bytes stay.
				if (imageData!=null) saveGame.setImage(imageData);				
				dirty=true;
			}
			
			// The world id is written on every call but does not set dirty, so on its own it
			// reaches the database only when some other field changed.
			saveGame.setRegionId(worldId);
		}
		
		return dirty;
	}

    /**
     * Returns the localized display title of the saveGame record.
     */
    private String formatProvinceTitle()
    {
        // Needs saveGame to be non-null; the record name is both the fallback value and the last
        // argument.
        return ResourceUtils.pickValue(this.activity,
            this.saveGame.getStatus(),
            this.saveGame.getResourceName(),
            this.saveGame.getName(),
            this.saveGame.getName());
    }

    /**
     * Returns the count of the last entry linked to the current world that is not L_LX.
     */
    private int countBuildings()
    {
        int buildings=0;
		// The count that wins is the last one in list order. For example, [A:3, L_LX:5, B:2] gives
		// 2. A null or empty list gives 0.
		List buildingRecords=GameDbQueries.listGameLinked(app,worldId);
		
		if (buildingRecords!=null)
		{
			for (int i=0;i<buildingRecords.size();i++)
			{
				RecordItem record=(RecordItem)buildingRecords.get(i);
				
				if (record.getName().equals("L_LX")==false) buildings=record.getCount();
			}
		}

        return buildings;
    }

    /**
     * Displays the parent information and the count of linked entries.
     */
    private void showParentInfo(Province found)
    {
    	try
    	{
			// The count refers to the current worldId, not to the parent being shown.
			int buildings=countBuildings();
			        		
			if (buildings>0)
			{
				String parentCountText=String.format("%s = %d",activity.getResources().getString(ResourceIds3.countLabel),Integer.valueOf(buildings));
				techLevelText.setText(parentCountText);
			}
			else
			{
				techLevelText.setText("");
			}
	    	        		
			// The chosen parent's id becomes parentId here, and a null Province clears it to 0.
			if (found!=null)
			{
				parentId=found.getId();
				parentNameText.setText(ResourceUtils.firstNonEmpty(found.getLocalName(),found.getAlternateName()));
			}
			else
			{
				parentId=0;
				parentNameText.setText("");
			}
    	}
    	catch (Exception e) {}
    }

	public ProvinceEditFragment() {}
	
	/**
	 * These values are kept only in fields, not in the fragment's arguments Bundle.
	 */
	public ProvinceEditFragment(Handler messageHandler,boolean restoreState,long provinceId,Uri imageUri)
	{
		this.restoreState=restoreState;
		this.provinceId=provinceId;
		this.messageHandler=messageHandler;
		this.imageUri=imageUri;
	}

	public class MessageCallback implements Handler.Callback
	{
		public boolean handleMessage(Message message)
		{
			// Replies that arrive after the view is gone are dropped, so no view is touched
			// without a layout.
			if (ProvinceEditFragment.this.isAdded()==true && ProvinceEditFragment.this.getView()!=null)
			{
				if (message.what==26) 
				{
					ProvinceItem item=null;
					Object data=message.obj;
      			
					// A reply with no ProvinceItem clears the parent through showParentInfo(null).
					if (data!=null && data instanceof ProvinceItem) item=(ProvinceItem)data;
					
					Province found=null;
					
					// The row is matched back to a Province through its code, not its id.
					if (item!=null) found=GameDbQueries.findByName(app,item.getCode());
       			
					showParentInfo(found);
				}
				
				if (message.what==27) 
				{
					long previousId=0;
					Object data=message.obj;
      			
					// Without a Long payload the entry picker opens with previous id 0.
					if (data!=null && data instanceof Long) previousId=((Long)data).longValue();
					
					EntryPickerDialog.showEntryPicker(activity,pictureItems,dialogHandler,previousId);
				}
    	
    			if (message.what==30)
    			{
    				ListEntry selectedEntry=null;
    				Object data=message.obj;
    				
    				if (data!=null && data instanceof ListEntry) selectedEntry=(ListEntry)data;
    				
    				if (selectedEntry!=null)
    				{
    					// The chosen entry is stored before the search dialog reopens, so the
    					// dialog receives it as selectedId.
    					selectedId=(selectedEntry!=null) ? selectedEntry.getId() : 0;
    					showPicker();
    				}
    			}
			}
        	
            // Returning false lets the Handler go on to its own handleMessage.
            return false;
        }
	}
	
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Resources and dialogs are reached through this Activity, so any other context type is
        // refused at once.
        if (context instanceof Activity) activity = (Activity)context;
        else throw new IllegalStateException("Fragment must be attached to an Activity");
    }

	/**
	 * Checks run in a fixed order, and the first failure shows a dialog and returns false. warning
	 * requires a positive linked count and parentWarning requires a parent, both only when
	 * parentRequired is set. saveProvince passes (true, true), the reset button (true, false) and
	 * the apply button (false, false).
	 */
	public boolean validateInput(boolean warning,boolean parentWarning)
	{
		String name=nameEdit.getText().toString();
	      	
		if (name.equals(""))
		{				
			showError(1,activity.getString(ResourceIds3.nameLabel),nameEdit.getText().toString());
			return false;
		}
	      	
		String code=codeEdit.getText().toString();
	      		
		if (code.equals(""))
		{				
			showError(1,activity.getResources().getString(ResourceIds3.codeLabel),codeEdit.getText().toString());
			return false;
		}
	    		    		
		int codeLength=codeEdit.getText().toString().length();
	    		    		
		// The length filter caps codes at 3, so in practice only a one-letter code fails here.
		if (codeLength!=2 && codeLength!=3)
		{				
			showError(3,activity.getResources().getString(ResourceIds3.codeLabel),codeEdit.getText().toString());
			return false;
		}
	    		
		if (imagePath.equals(""))
		{				
			showError(1,activity.getResources().getString(ResourceIds3.imageLabel),"");
			return false;
		}
		
		int buildings=countBuildings();
										        	      			
		if (warning && parentRequired && buildings==0)
		{				
			showError(1,activity.getResources().getString(ResourceIds3.parentRequired),"");
			return false;
		}
	    		
		if (parentWarning && parentRequired && parentId==0)
		{				
			showError(1,activity.getResources().getString(ResourceIds3.parentRequired),"");
			return false;
		}

		// Runs last because it queries the database for duplicates.
		if (validateNames()==false) return false;
		   		    		
		return true;
	}
    
	@Override
	 public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	 {
		super.onCreateView(inflater,container,savedInstanceState);

		// bindViews must run before loadState: it sets the preview size and the view fields that
		// bindFields writes to.
		View rootView=inflater.inflate(ResourceIds.provinceEditLayout,container,false);		        
			
		app=(TMApplication)activity.getApplication();
		bindViews(rootView);
    
    	// load state
    	loadState(provinceId,restoreState);
		
		return rootView;
	 }
	
	public boolean validateNames()
	{	    	        
		Locale locale=Locale.getDefault();
		// The name is looked up as typed, while the code is tried uppercase and then as typed.
		ProvinceRecord nameMatch=GameDbQueries.findSingleGameByKey(app,nameEdit.getText().toString());
		ProvinceRecord codeMatch=GameDbQueries.findSingleGameByCode(app,codeEdit.getText().toString().toUpperCase());
		if (codeMatch==null) codeMatch=GameDbQueries.findSingleGameByCode(app,codeEdit.getText().toString());
		
		// A match counts as a clash unless it equals the loaded record's own value, ignoring case
		// in the default locale. For example, editing "Arda" to "ARDA" passes.
		if ((nameMatch!=null && saveGame==null) || (nameMatch!=null && saveGame!=null && nameEdit.getText().toString().toUpperCase(locale).equals(saveGame.getName().toUpperCase(locale))==false))
		{				
			showError(2,activity.getResources().getString(ResourceIds3.uniqueNameLabel),nameEdit.getText().toString());
			return false;
		}
        
		if ((codeMatch!=null && saveGame==null) || (codeMatch!=null && saveGame!=null && codeEdit.getText().toString().toUpperCase(locale).equals(saveGame.getTag().toUpperCase(locale))==false))
		{				
			showError(2,activity.getResources().getString(ResourceIds3.uniqueCodeLabel),codeEdit.getText().toString());
			return false;
		}
		
		return true;
	}
    
    /**
     * Load preferences
     */
    protected void loadPreferences()
    {
        PrefsStore prefs=new PrefsStore(activity.getApplicationContext());
    		
        // This also replaces provinceId, so the id given to loadState is overwritten by the stored
        // one.
        provinceId=prefs.getLongPref(PrefsStore.mapDetailId);
    		provinceName=prefs.getStringPref(PrefsStore.countryDetailCustomName,"");
    		countryCode=prefs.getStringPref(PrefsStore.countryDetailCustomCode,"");
    		colorHex=prefs.getStringPref(PrefsStore.countryDetailCustomColor,"");
    		parentId=prefs.getLongPref(PrefsStore.countryDetailProvinceCentral);
    		selectedId=prefs.getLongPref(PrefsStore.countryDetailCountryCentral);
    		imagePath=prefs.getStringPref(PrefsStore.countryDetailCustomFlag,"");
    		worldId=prefs.getLongPref(PrefsStore.countryDetailMapId);
    }
 
    /**
     * Fills the UI from the loaded record or from the stored edit values.
     *
     * This method fills the text fields, color preview, parent labels, type spinner
     * and map preview.
     */
    protected void bindFields()
    {
    	// All failures are swallowed, so a fault partway leaves the remaining controls as they
    	// were.
    	try
    	{
	    	if (saveGame!=null)
	    	{
	    		// A pending value that is non-empty and differs from the record wins. Otherwise
	    		// the record value is shown and copied into the edit field.
	    		if (provinceName.equals("")==false && provinceName.equals(saveGame.getName().toString())==false)
	    			nameEdit.setText(provinceName);
	    		else
	    		{
	    			provinceName=formatProvinceTitle();
	    			nameEdit.setText(provinceName);
	    		}

				if (countryCode.equals("")==false && countryCode.equals(saveGame.getTag().toString())==false)
	    			codeEdit.setText(countryCode);
	    		else
	    		{
	    			countryCode=saveGame.getTag();
	    			codeEdit.setText(countryCode);
	    		}
				
				// Records with status 0 are read-only: name and code are disabled, and reset,
				// apply and the parent section are hidden.
				if (saveGame.getStatus()==0)
				{
					nameEdit.setEnabled(false);
					codeEdit.setEnabled(false);
					
					resetButton.setEnabled(false);
					resetButton.setVisibility(View.GONE);
					
					applyButton.setEnabled(false);
					applyButton.setVisibility(View.GONE);
					
	    			techLevelLabel.setVisibility(View.GONE);				
					techLevelText.setVisibility(View.GONE);
					
					parentLabel.setVisibility(View.GONE);
					parentNameText.setVisibility(View.GONE);
					parentLayout.setVisibility(View.GONE);
				}
				else
				{
					nameEdit.setEnabled(true);
					codeEdit.setEnabled(true);
					
					resetButton.setEnabled(true);
					resetButton.setVisibility(View.VISIBLE);
					
					applyButton.setEnabled(true);
					applyButton.setVisibility(View.VISIBLE);
					
	    			techLevelLabel.setVisibility(View.VISIBLE);				
					techLevelText.setVisibility(View.VISIBLE);
					
					parentLabel.setVisibility(View.VISIBLE);
					parentNameText.setVisibility(View.VISIBLE);
					parentLayout.setVisibility(View.VISIBLE);
				}
	    		
	    		if (colorHex.equals("")==false && colorHex.equals(saveGame.getType().toString())==false)
	    		{
	    			int previewColor=(colorHex.equals("")) ? 0 : Color.parseColor(colorHex);
	    			colorPreview.setBackgroundColor(previewColor);
	    		}
	    		else
	    		{
						// An empty stored color paints 0, which is fully transparent.
						int previewColor=(saveGame.getType().equals("")) ? 0 : Color.parseColor(saveGame.getType());
	    			colorPreview.setBackgroundColor(previewColor);
	    			
	    			colorHex=saveGame.getType();
	    		}
	    		
	    		// parentId always comes from the record's parent code here, never from stored
	    		// preferences.
	    		parentId=findIdByCode(saveGame.getCenter());
	    		
	    		// Only editable records require a parent.
	    		if (saveGame.getStatus()==0)
	    		{
	    			parentRequired=false;
	    		}
	    		else
	    		{
	    			parentRequired=true;
	    		}

				// The record's image is used only when there is no pending path or the pending
				// path equals the stored one. A record with no image path gets a single white
				// type-1 color path.
				if (imagePath.equals("") || imagePath.equals(saveGame.getImagePath().toString()))
	    		{
			    	BitmapDecoder bitmapDecoder=new BitmapDecoder(activity);
			    	
			    	if (saveGame.getImagePath().equals("")==true)
			    	{
			    		imagePath=bitmapDecoder.buildColors(1,1,new String[]{"#ffffffff"});
			    	}
			    	else
			    	{
			    		imagePath=saveGame.getImagePath();
			    		
			    		// load image
			    		cachedBitmap=GameDbQueries.loadThumbnail(app,saveGame.getId(),bitmapWidth,bitmapHeight,true);
				
						// The stored thumbnail is tried first; the full path is decoded only if
						// none exists.
						if (cachedBitmap==null) cachedBitmap=bitmapDecoder.decode(saveGame.getImagePath(),null,null,bitmapWidth,bitmapHeight);
						        			
						// import image
						importImage();
			    	}
	    		}

		    	worldId=saveGame.getRegionId();
	    	}
	    	else
	    	{
				nameEdit.setText(provinceName);
				codeEdit.setText(countryCode);
				 
				// A new province with no pending color starts as opaque black.
				if (colorHex.equals("")) colorHex="#ff000000";
					
				parentRequired=true;
	    		int previewColor=Color.parseColor(colorHex);
	    		colorPreview.setBackgroundColor(previewColor);
	   			
	    		importImage();
	    	}
	    	
	    	// show parent info by Id
	    	Province found=(parentId>0) ? GameDbQueries.findSingleById(app,parentId) : null;
	    	showParentInfo(found);
	    	
		    // setup spinner			
			setupTypeSpinner();
	    	
	    	updatePreview();
    	}
    	catch (Exception e)
    	{
    		e.getMessage();
    	}
    }
    
    /**
     * Resets the edit values to those of the loaded record
     */
    protected void resetFields()
    {
    	// Unlike loadPreferences, this leaves provinceId and selectedId unchanged.
    	if (saveGame!=null)
    	{
			provinceName=formatProvinceTitle();
			countryCode=saveGame.getTag();
			colorHex=saveGame.getType();
    		
			// Recovers the parent id from the record's stored parent code; an empty code gives 0.
			parentId=findIdByCode(saveGame.getCenter());
			
			imagePath=saveGame.getImagePath();
    		worldId=saveGame.getRegionId();
    	}
    	else
    	{
    		provinceName="";
    		countryCode="";
    		colorHex="";
            parentId=0;
    		imagePath="";
    		worldId=0;
    	}
    }
    
    /**
     * Validates the input and saves the edited province.
     *
     * Returns the saved id, 0 if nothing was saved, or -1 if the input is invalid.
     */
    public long saveProvince(long id)
	{
		// Starts true so that a new record, which skips updateSaveGame, is always written.
		boolean dirty=true;
		long saveId=-1;
		
		try
		{
			// Invalid input returns -1 before any database change.
			if (validateInput(true,true)==false) return -1;
			
			// reload the record of provinceId
			loadSaveGame();
			
			// From here on a failure returns 0, or the new id if the insert already happened.
			saveId=0;
			
			// update saveGame data with dialog values
			if (saveGame!=null)
			{
				dirty=updateSaveGame();
			}
			else
			{
				// create new saveGame data
				saveGame=createSaveGame(buildImageBytes());
			}
			
			// save saveGame
			if (dirty==true)
			{
				// take the level of the parent province
				if (saveGame.getCategory()==0)
				{
					String parent=lookupProvinceName(this.parentId);
					Province found=GameDbQueries.findByName(app,parent);
					int level=(found!=null) ? found.getLevel() : 0;
					
					saveGame.setCategory(level);
				}
				
				// Save or insert new entry
				saveId=app.getDataManager().insertGame(saveGame);
				
				if (saveId>0) provinceId=saveId;
				
				// After a save, the edit values are reloaded from the record and saved, so the
				// preferences mirror the stored data.
				resetFields();
				savePreferences();
			}
			
			// Posted even when nothing changed, but not when validation fails.
			sendMessage(24,null);
		}
    	catch (Exception e) {}
		
		return saveId;
	}
    
    protected void savePreferences()
    {
    	// Uses the same keys as loadPreferences, so each value written here is what the next
    	// non-restoring load reads.
    	PrefsStore prefs=new PrefsStore(activity.getApplicationContext());
    		
    	prefs.setLongPref(PrefsStore.mapDetailId,provinceId);
    	prefs.setStringPref(PrefsStore.countryDetailCustomName,provinceName);
    	prefs.setStringPref(PrefsStore.countryDetailCustomCode,countryCode);
    	prefs.setStringPref(PrefsStore.countryDetailCustomColor,colorHex);
    	prefs.setLongPref(PrefsStore.countryDetailProvinceCentral,parentId);
    	prefs.setLongPref(PrefsStore.countryDetailCountryCentral,selectedId);
    	prefs.setStringPref(PrefsStore.countryDetailCustomFlag,imagePath);
		prefs.setLongPref(PrefsStore.countryDetailMapId,worldId);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
            
        // Pending edits outlive the fragment through preferences, not through the saved Bundle.
        savePreferences();
    }
    
    public void showError(int reason,String messageText,String errorText)
    {
    	String errorMessage="";
    	
    	// Reasons 1 and 2 use messageText as the subject. Reason 3 puts errorText before
    	// messageText, and reason 4 puts messageText first and adds ratio examples. Any other
    	// reason shows an empty body.
    	if (reason==1)
    	{
    		errorMessage=(activity.getResources().getString(ResourceIds3.emptyError) + ". ");
    		errorMessage=errorMessage+messageText;
    	}
    	
    	if (reason==2)
    	{
    		errorMessage=(activity.getResources().getString(ResourceIds3.uniqueError) + ". ");
    		errorMessage=errorMessage+messageText;
    	}
    	
    	if (reason==3)
    	{
    		errorMessage=(activity.getResources().getString(ResourceIds3.invalidError)+" ");
    		errorMessage=errorMessage+errorText+". ";
    		errorMessage=errorMessage+messageText;
    	}
    	
    	if (reason==4)
    	{
    		errorMessage=(activity.getResources().getString(ResourceIds3.invalidError)+" ");
    		errorMessage=errorMessage+messageText+". ";
    		errorMessage=errorMessage+errorText+" 800/500, 400/250,...";
    	}
    	
    	AppMethods.showMessageDialog(activity,activity.getResources().getString(ResourceIds3.errorTitle),errorMessage);
    }

    
    protected void loadState(long provinceId,boolean restoreState)
    {
      	try
      	{	
      		this.provinceId=provinceId;
      		this.restoreState=restoreState;
      		
      		// On the first call saveGame is still null, so resetFields clears every edit value and
      		// stores the cleared values. bindFields then fills them from the record.
      		if (restoreState==true)
      		{
      			resetFields();
      			savePreferences();
	      	}
	      	else
	      	{
	      		// load preferences
	      		loadPreferences();
	      	}
      		
		    // load province data
      		loadSaveGame();
      		
      		// update display
      		bindFields();
      	}
      	catch (Exception e) {}
    }
 
    @Override
    public void onResume()
    {
        super.onResume();
    }
 
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Nothing is put in the Bundle; state is carried by preferences instead.
        super.onSaveInstanceState(savedInstanceState);
    }
	
	protected void bindViews(View rootView)
	{
		try
		{
			int dimensionRawWidth=activity.getResources().getDimensionPixelSize(DimenIds.previewWidth);
    		int dimensionRawHeight=activity.getResources().getDimensionPixelSize(DimenIds.previewHeight);
    		float density=activity.getResources().getDisplayMetrics().density;
    		// The preview size is in density-independent units. For example, 300 px at density 2.0
    		// gives 150.
    		this.bitmapWidth=(int)(dimensionRawWidth/density);
    		this.bitmapHeight=(int)(dimensionRawHeight/density);
        		
			titleText=(TextView)rootView.findViewById(ViewIds.titleText);
	    	String title=activity.getResources().getString(ResourceIds3.editTitle) + "(" + activity.getResources().getString(ResourceIds3.editSubtitle) + ")";
        	titleText.setText(title);   
        	
        	nameEdit=(EditText)rootView.findViewById(ViewIds.nameEdit);   
	    	// Names are capped at 50 characters and codes, below, at 3.
	    	InputFilter.LengthFilter filter=new InputFilter.LengthFilter(50);
	       	nameEdit.setFilters(new InputFilter[] {filter});
	       	nameEdit.addTextChangedListener(new TextWatcher()
	       	{
	       		public void afterTextChanged(Editable s)
	       		{
	       			// Keeps provinceName in step with the view, since saving and preferences read
	       			// the field, not the EditText.
	       			provinceName=nameEdit.getText().toString();
	       		}
	       			
	       		public void beforeTextChanged(CharSequence s,int start,int count,int after) {}
	       		public void onTextChanged(CharSequence s,int start,int before,int count) {}
	       	});
        	 
			codeEdit=(EditText)rootView.findViewById(ViewIds.codeEdit);
	    	filter=new InputFilter.LengthFilter(3);
	       	codeEdit.setFilters(new InputFilter[] {filter});
        	codeEdit.addTextChangedListener(new TextWatcher()
	       	{
	       		 public void afterTextChanged(Editable s)
	       		 {
	       			 countryCode=codeEdit.getText().toString();
	       		 }
	       			
	       		 public void beforeTextChanged(CharSequence s,int start,int count,int after) {}
	       		 public void onTextChanged(CharSequence s,int start,int before,int count) {}
	       	});   
	       	
			randomCodeButton=(Button)rootView.findViewById(ViewIds.randomCodeButton);
		 	randomCodeButton.setOnClickListener(new View.OnClickListener() 
		 	{
		 		public void onClick(View v)
		 		{
					CodeGenerator codeGenerator=new CodeGenerator();
			    	// Setting the text fires the watcher above, so countryCode picks up the
			    	// generated code.
			    	String code=codeGenerator.generateCode(app,codeEdit.getText().toString().toUpperCase());
			    	
			    	codeEdit.setText(code);
		 		}
		 	});
			
			colorPreview=(ImageView)rootView.findViewById(ViewIds.colorPreview);	
			colorPreview.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					androidx.fragment.app.FragmentTransaction fragManager = getParentFragmentManager().beginTransaction();
					// An empty colorHex opens the picker at 0.
					ColorPickerDialog colorPickerDialog = ColorPickerDialog.newInstance((colorHex.equals("")==true) ? 0 : Color.parseColor(colorHex));
					colorPickerDialog.setListener(colorPickerListener,1);
					colorPickerDialog.show(fragManager,"color_picker_dialog");
				}
			});
			
			mapPreview=(ImageView)rootView.findViewById(ViewIds.mapPreview);	
			mapPreview.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					BitmapDecoder bitmapDecoder=new BitmapDecoder(activity);
					bitmapDecoder.load(imagePath);
			    	
			    	// Only images with a colorCount of 2 react to a tap, by posting message 25.
			    	if (bitmapDecoder.getColorCount()==2) sendMessage(25,null);
				}
			});
			
			colorLayout=(LinearLayout)rootView.findViewById(ViewIds.colorLayout);
			
			colorSwatch1=(ImageView)rootView.findViewById(ViewIds.colorSwatch1);	
			colorLabel1=(TextView)rootView.findViewById(ViewIds.colorLabel1);
			// Swatches 1 to 4 get fields 11 to 14, which onColorSelected maps to color slots 0 to
			// 3.
			bindColorSwatch(colorSwatch1,11);
		    
			colorSwatch2=(ImageView)rootView.findViewById(ViewIds.colorSwatch2);	
			colorLabel2=(TextView)rootView.findViewById(ViewIds.colorLabel2);
			bindColorSwatch(colorSwatch2,12);
			
			colorSwatch3=(ImageView)rootView.findViewById(ViewIds.colorSwatch3);	
			colorLabel3=(TextView)rootView.findViewById(ViewIds.colorLabel3);
			bindColorSwatch(colorSwatch3,13);
			
			colorSwatch4=(ImageView)rootView.findViewById(ViewIds.colorSwatch4);	
			colorLabel4=(TextView)rootView.findViewById(ViewIds.colorLabel4);
			bindColorSwatch(colorSwatch4,14);

			typeSpinner=rootView.findViewById(ViewIds.typeSpinner);
			techLevelLabel=(TextView)rootView.findViewById(ViewIds.techLevelLabel);
			techLevelText=(TextView)rootView.findViewById(ViewIds.techLevelText);
			
			parentLabel=(TextView)rootView.findViewById(ViewIds.parentLabel);
			parentNameText=(TextView)rootView.findViewById(ViewIds.parentNameText);
			parentLayout=(LinearLayout)rootView.findViewById(ViewIds.parentLayout);
			
			saveButton=(Button)rootView.findViewById(ViewIds.saveButton);
			saveButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{	
					AppMethods.hideKeyboard(activity);
					saveProvince(provinceId);					
				}
			});
		
			pictureItems.clear();
			// Built once per view, so records saved later do not appear in the entry picker until
			// the view is rebuilt.
			List records=GameDbQueries.listAllGameStates(app);
			
			for (int i=0;i<records.size();i++)
			{
				ProvinceRecord record=(ProvinceRecord)records.get(i);		
				String displayName=ResourceUtils.pickValue(activity,record.getStatus(),record.getResourceName(),record.getName(),record.getName());	
				int resourceId=AppMethods.getDrawableId(activity.getApplicationContext(),record.getFlag());		
				ListEntry entry=new ListEntry(record.getId(),record.getName(),displayName,record.getStatus(),resourceId,record.getImagePath(),record.getCategory());
				pictureItems.add(entry);
			}
    
			applyButton=(Button)rootView.findViewById(ViewIds.applyButton);
			applyButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Skips both parent checks, so a record can be applied before a parent is
					// chosen.
					if (validateInput(false,false))
					{
						// The image bytes are built before the reload, while imageUri still
						// describes the pending image.
						byte[] imageData=buildImageBytes();
        		
						// reload the record of provinceId
						loadSaveGame();
        				
						// no game data -> create new saveGame data
						if (saveGame==null)
						{
							saveGame=createSaveGame(imageData);
							// A record first created here is marked with status 1, and the id
							// returned by the insert becomes provinceId for the reload below.
							saveGame.setStatus(1);
							provinceId=app.getDataManager().insertGame(saveGame);
						}
        	
        				// update saveGame data with dialog values and save
						loadSaveGame();
						// The reload picks up the just-inserted record, so the edit values are
						// compared with what was actually stored.
						if (saveGame!=null && updateSaveGame()==true) app.getDataManager().insertGame(saveGame);
						
						// When worldId has no page, a new one is created after the first page's
						// position, or at position 1 if there is none. Its name is "map_tech" plus
						// the current time.
						if ((GameDbQueries.findPageById(app,worldId)==null) && (saveGame!=null))
						{
        						CountryRecord firstPage=GameDbQueries.findFirstPage(app);
        		    	        	long pageNumber=(firstPage!=null) ? firstPage.getPosition()+1 : 1;
        	    		
        					// setup world data
	        			  	worldId=app.getDataManager().insertMatch(new CountryRecord(
	        					0,
	        						"map_tech"+DateFormats.formatFullNow(),
	        						1,
	        						DateFormats.getCurrentTimeMillis(),
	        						pageNumber,
	        						0,
	        						0,
	        						1,
	        						0));
	        			     	
		        			saveGame.setRegionId(worldId);
			        		provinceId=app.getDataManager().insertGame(saveGame);
				        		
							// Each later setup step runs only while the previous one returned an
							// empty result.
							String result=GameDbQueries.addMissingPlayers(app,worldId);
							if (result.equals("")==true) result=GameDbQueries.fillMissingAssignments(app,worldId);
							if (result.equals("")==true)
							{
								BaseRecord lobbyRecord=GameDbQueries.findGameByTag(app,"L_LX");
								
								if (lobbyRecord!=null)
								{
									BaseRecord lobbyLink=GameDbQueries.findSingleStepByPair(app,worldId,lobbyRecord.getId());
									if (lobbyLink!=null) GameDbQueries.giveAllProvinces(app,worldId,lobbyLink.getId());
								}
							}
						}
	    		    
	    			  	// Save preferences
	    				if (GameDbQueries.findPageById(app,worldId)!=null)
	    				{
	    					savePreferences();
	    					sendMessage(19,saveGame);
	    				}      				
					}
				}
			});
	    	 
			resetButton=(Button)rootView.findViewById(ViewIds.resetButton);
		 	resetButton.setOnClickListener(new View.OnClickListener() 
		 	{
		 		public void onClick(View v)
		 		{
		 			// Opens the search dialog only when the input is valid, with the count check
		 			// but not the parent check, and the world page exists. selectedId is cleared
		 			// first.
		 			if (validateInput(true,false)==true)
		 			{
		 				if (GameDbQueries.findPageById(app,worldId)!=null)
		 				{
			 				AppMethods.hideKeyboard(activity);
							selectedId=0;
							showPicker();
		 				}
		 			}
		 		}
		 	});  	
		}
		catch (Exception e) {}
	}
	
	/**
	 * Hides the keyboard and posts what=messageId with obj. Any failure is swallowed, including
	 * the null messageHandler left by the no-argument constructor.
	 */
	public void sendMessage(int messageId,Object object)
	{
		try
		{
			AppMethods.hideKeyboard(activity);
			
			Message message=messageHandler.obtainMessage();
			message.what=messageId;
			// arg1 and arg2 are always 0; only what and obj vary.
			message.arg1=0;
			message.arg2=0;
			message.obj=object;
			messageHandler.sendMessage(message);
		}
    	catch (Exception e) {}
	}
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
		// Adds nothing beyond the default behavior.
		super.onActivityCreated(savedInstanceState);
    }
}
