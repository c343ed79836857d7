/*
 * Binds province records to list rows and decodes each row's images on a background thread.
 * getView either takes a recycled row's views from its ItemViewHolder tag or inflates a new row,
 * then fills in the title, subtitle, category label and badge colour. For rows whose icon and
 * thumbnail are not both cached, it shows a placeholder and calls loadImage. loadImage queues a
 * decode on a single-thread executor, stores the drawables on the record and posts the record to
 * an ItemImageHandler, which draws it only if the image view's tag still equals the requested
 * position. The records themselves act as the shared image cache.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;

import app.game.state.BitmapDecoder;
import app.game.state.IconSlot;
import app.util.AppMethods;
import app.util.GameDbQueries;
import app.util.ResourceUtils;

import database.ProvinceRecord;

import eu.valriza.game.worldprovinces.DimenIds;
import eu.valriza.game.worldprovinces.DrawableIds;
import eu.valriza.game.worldprovinces.TMApplication;
import eu.valriza.game.worldprovinces.ViewIds;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ItemListAdapter extends BaseAdapter {
	
	/**
	 * When true, rows whose images are not both cached keep the placeholder and no decode is
	 * queued.
	 */
	public boolean skipImageLoad = false;

	private Context context;
	private int layoutId;
	private TMApplication app;
	
	private LayoutInflater inflater;
	/**
	 * Holds ProvinceRecord elements; getView and the loader cast to that type, and the loader
	 * clears other elements' icons when memory is low.
	 */
	private ArrayList items;
	/**
	 * One worker, so decodes run one at a time in the order getView queued them.
	 */
	private ThreadPoolExecutor executor;
	/**
	 * Shared by all rows; null if createPlaceholder failed, in which case a row shows no image
	 * until its decode arrives.
	 */
	private Drawable placeholder = null;
	
	/**
	 * Pixel sizes from dimension resources; loadImage and createPlaceholder divide them by screen
	 * density before decoding.
	 */
	private int thumbWidth = 0;
	private int thumbHeight = 0;
	private int iconWidth = 0;
	private int iconHeight = 0;
	
	/**
	 * The dimension sizes are read before createPlaceholder runs, because the placeholder is
	 * scaled from the icon size. The items list is kept by reference, so getCount follows later
	 * changes to it.
	 */
	public ItemListAdapter(Context context, Activity activity, int layoutId, ArrayList items) 
	{
		this.context = context;		
		this.items = items;
		this.layoutId = layoutId;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		thumbWidth = context.getResources().getDimensionPixelSize(DimenIds.listThumbWidth);
		thumbHeight = context.getResources().getDimensionPixelSize(DimenIds.listThumbHeight);
		
		iconWidth = context.getResources().getDimensionPixelSize(DimenIds.listIconWidth);
		iconHeight = context.getResources().getDimensionPixelSize(DimenIds.listIconHeight);	
		
		app = (TMApplication)activity.getApplication();
        executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
        // The worker ends after a second without work, so an adapter the screen drops leaves no
        // thread behind; the next load starts a new one.
        executor.setKeepAliveTime(1, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
        
        placeholder = createPlaceholder();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Stored as the row view's tag so a recycled row can hand back its views without findViewById.
	 * Its item is set only when the row is inflated, so it names the record the row was first
	 * built for, which getView compares against.
	 */
	public class ItemViewHolder
	{
		public LinearLayout container;
		public ImageView thumbnail;
		public TextView titleView;
		public TextView subtitleView;
		public TextView detailView;		    	
		public ProvinceRecord item;
		public ImageView badgeView;
	    
	    private ItemViewHolder(LinearLayout container, ImageView thumbnail, TextView titleView, TextView subtitleView, TextView detailView, ImageView badgeView, ProvinceRecord item)
	    {
	        this.container = container;
	        this.thumbnail = thumbnail;
	        this.titleView = titleView;
	        this.subtitleView = subtitleView;
	        this.detailView = detailView;
	        this.badgeView = badgeView;
	        this.item = item;
	    }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		
		// Any exception, such as a failed cast or a colour string Color.parseColor rejects, is
		// printed and the row is returned in whatever state it reached.
		try
		{
			ItemViewHolder holder = null;
			LinearLayout container = null;
			ImageView thumbnail = null;
			TextView titleView = null;
			TextView subtitleView = null;
			TextView detailView = null;
			ProvinceRecord item = null;
			ImageView badgeView = null;
			
			// A recycled view carrying any other tag is treated as absent, and a new row is
			// inflated.
			if ((convertView != null) && (convertView.getTag() instanceof ItemViewHolder))
				holder = (ItemViewHolder)convertView.getTag();
			
			item = (ProvinceRecord)items.get(position);
			
			// a recycled row is reused only when it showed another item
			if ((holder != null) && (!item.getName().equals(holder.item.getName())))
			{
				container = holder.container;
				thumbnail = holder.thumbnail;				
				titleView = holder.titleView;	
				subtitleView = holder.subtitleView;				
				detailView = holder.detailView;	
				badgeView = holder.badgeView;
			}
			else
			{
				// With a null root the inflater does not apply the layout parameters declared on
				// the XML root.
				rowView = inflater.inflate(layoutId, null);
				container = (LinearLayout)rowView.findViewById(ViewIds.itemContainer);
				thumbnail = (ImageView)rowView.findViewById(ViewIds.itemThumbnail);
				titleView = (TextView)rowView.findViewById(ViewIds.itemTitle);
				subtitleView = (TextView)rowView.findViewById(ViewIds.itemSubtitle);
				detailView = (TextView)rowView.findViewById(ViewIds.itemDetail);
				badgeView = (ImageView)rowView.findViewById(ViewIds.itemBadge);
				
				rowView.setTag(new ItemViewHolder(container, thumbnail, titleView, subtitleView, detailView, badgeView, item));
			};
			
			if (item != null)
			{
				// A row of type 1 at position 5 gets a banner ad loaded into its container. A type
				// 1 row at any other position, and any type other than 0 or 1, falls to the last
				// branch and its container is hidden.
				if ((position == 5) && (item.getRowType() == 1))
				{
					app.getConsentHelper().loadListViewBannerAd(container, 3);
				}
				else if (item.getRowType() == 0)
				{				
					// A type 0 row may reuse a container that held an ad. The ad took the place
					// of the row's own views, so the leftover child tagged "ads_item" is removed
					// and a fresh row is built. A container hidden for another type is shown again.
					View childView = container.findViewWithTag("ads_item");
					if (childView != null)
					{
						container.removeView(childView);
						((AdView) childView).destroy();
						// With convertView null the holder lookup finds nothing, so the recursive
						// call inflates a row whose container has no ad child, and the recursion
						// stops after one level.
						return getView(position, null, parent);
					}
					container.setVisibility(View.VISIBLE);
					
					titleView.setText(item.getName());						
					
					if (item.getName().equals(""))
						titleView.setText(item.getName());
					titleView.setTag(position);
					
					
					// Source type 0 shows the subtitle and source type 1 shows the custom
					// subtitle, both the type text that the list works out by source type. Any
					// other source type, or an empty value, leaves the line blank.
					String subtitle = "";
					if (item.getStatus() == 0)
					{					
						if (!item.getTypeText().equals(""))
							subtitle = item.getTypeText();
					}					
					else
					{
						if ((item.getStatus() == 1) && (!item.getTypeText().equals("")))		
							subtitle = item.getTypeText();
					}					
					
					subtitleView.setText(subtitle);
					subtitleView.setTag(position);						
					
					// A category of 0 or below clears the detail line; a positive value is turned
					// into a label by ResourceUtils.
					if (item.getCategory() > 0)
						detailView.setText(ResourceUtils.getLabelForFlag(context, item.getCategory()));
					else
						detailView.setText("");
					subtitleView.setTag(position);
					
					// Both cached drawables must be present to bind directly. With only one, for
					// example a cached thumbnail whose icon was cleared by the low-memory pass in
					// loadImage, the row shows the placeholder and both are decoded again. The
					// icon wins over the thumbnail.
					if ((item.getThumbnail() != null) && (item.getIcon() != null))
					{					
						if (item.getIcon() != null)
							thumbnail.setImageDrawable(item.getIcon());
						else if (item.getThumbnail() != null)
							thumbnail.setImageDrawable(item.getThumbnail());
						else
							thumbnail.setImageDrawable(placeholder);
					}
					else
					{
						// The placeholder stands until the decoded image arrives, also when
						// queuing the load fails.
						try
						{
							thumbnail.setImageDrawable(placeholder);
							if (!skipImageLoad)
								loadImage(position, thumbnail, item);						
							else
								thumbnail.setImageDrawable(placeholder);
						}
						catch (Exception e) 
						{
						};
					}
			  	
					// Tagged after loadImage is queued; ItemImageHandler compares this tag with
					// its own position, so a row that has since been rebound to another position
					// ignores the late image.
					thumbnail.setTag(position);	
					
					// An empty type leaves colour 0, which is fully transparent; otherwise the
					// type is parsed as a colour string such as #FF0000.
					int badgeBgColor = 0;
	                
					if (!item.getType().equals(""))
			        	badgeBgColor = Color.parseColor(item.getType());
                
					badgeView.setBackgroundColor(badgeBgColor);  
				}	
				else
				{
					container.setVisibility(View.GONE);
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		};
		
	    return rowView;		
	}

	/**
	 * The handler is built here with the default constructor, so it binds to the calling thread's
	 * Looper and delivers its message there; getView calls this on the UI thread.
	 */
	public void loadImage(int position, ImageView imageView, ProvinceRecord item)
	{
	     final ProvinceRecord itemReference = item;
	     
	     final Handler handler = new ItemImageHandler(position, imageView);
	     
	     Runnable runOnThreadPool = new Runnable() {
            @Override
            public void run() {            	            	
            	
            	Bitmap bitmap = null;
            	Bitmap iconBitmap = null;
            	
            	try
            	{
            		DisplayMetrics dm = context.getResources().getDisplayMetrics();
	            	// Pixel sizes are turned back into density-independent units; for example, a
	            	// 96 px thumbnail at density 2.0 is requested as 48.
	            	int thumbWidthScaled = (int)(thumbWidth / dm.density);
		    		int thumbHeightScaled = (int)(thumbHeight / dm.density);
		    		
		    		int iconWidthScaled = (int)(iconWidth / dm.density);
		    		int iconHeightScaled = (int)(iconHeight / dm.density);
            		
	            	// Memory is sampled before decoding, and the release pass below runs only if
	            	// it was already low at that point.
	            	boolean lowMemory = AppMethods.isMemoryLow();
            		
            		// Status 0 decodes a packaged drawable chosen by the record's flag at both
            		// sizes. Any other status first asks the game database for a stored thumbnail
            		// and falls back to decoding the record's image path.
            		if (itemReference.getStatus() == 0)
                	{
                		int resourceId = AppMethods.getDrawableId(context, itemReference.getFlag());            		
	                	IconSlot slot = AppMethods.loadScaledBitmapSafely(context.getResources(), resourceId, 1, thumbWidthScaled, thumbHeightScaled, "", true);
	                	if (slot != null)
	                		bitmap = slot.bitmap;
	                	
	                	slot = AppMethods.loadScaledBitmapSafely(context.getResources(), resourceId, 1, iconWidthScaled, iconHeightScaled, "", true);
	                	if (slot != null)
	                		iconBitmap = slot.bitmap;
                	}
                	else
                	{
                		BitmapDecoder bitmapDecoder = new BitmapDecoder(context);
                		
                		bitmap = GameDbQueries.loadThumbnail(app, itemReference.getId(), thumbWidthScaled, thumbHeightScaled, true);
                		if (bitmap == null)
                			bitmap = bitmapDecoder.decode(itemReference.getImagePath(), null, null, thumbWidthScaled, thumbHeightScaled);
		            	
		            	iconBitmap = GameDbQueries.loadThumbnail(app, itemReference.getId(), iconWidthScaled, iconHeightScaled, true);
		            	if (iconBitmap == null)
		            		iconBitmap = bitmapDecoder.decode(itemReference.getImagePath(), null, null, iconWidthScaled, iconHeightScaled);
                	}
            		            
            		if (lowMemory)
            		{            			
            			// Drops the cached icons of other records one at a time and stops as soon
            			// as the memory check no longer reports low; the record being loaded keeps
            			// its own.
            			for (int i = 0; i < items.size(); i++)
            			{
            				if (!AppMethods.isMemoryLow())
            					break;
            				
            				ProvinceRecord other = (ProvinceRecord)items.get(i);
            				if (other != itemReference)
            				{
            					if (other.getIcon() != null)
            						other.setIcon(null);
            				}            					
            			}
            		}
            		
            		// Results are cached on the record, so later getView calls bind them directly
            		// without decoding again. A failed decode caches nothing and is tried again.
            		BitmapDrawable drawableThumb = (bitmap == null) ? null : new BitmapDrawable(context.getResources(), bitmap);
        			itemReference.setThumbnail(drawableThumb);
        			
        			BitmapDrawable drawableIcon = (iconBitmap == null) ? null : new BitmapDrawable(context.getResources(), iconBitmap);
        			itemReference.setIcon(drawableIcon);
            	}
            	catch (OutOfMemoryError err) 
            	{            	
            	}
            	catch (Exception e) 
            	{
				};            
       
                try
	            { 
		            // A message is sent when either size decoded, even if a later step failed
		            // before caching. The handler reads the drawables from the record, not these
		            // bitmaps.
		            if (((bitmap != null) || (iconBitmap != null)) && (itemReference != null))	            
		       	    {
		       	    	Message msg = new Message();
		       	    	msg.obj = itemReference;
		       	    	handler.sendMessage(msg);
		       	    }
	            }
	            catch (Exception e)
                {               	            
                };             
             }             
            };   	         
	     
	     executor.execute(runOnThreadPool); 
	}
	
	/**
	 * Static, so it keeps only the image view and the requested position, with no reference to the
	 * adapter.
	 */
	public static class ItemImageHandler extends Handler
	{		
		private ImageView imageView;
		private int position;		
		
		public ItemImageHandler(int listPosition, ImageView itemImageView)
		{
			position = listPosition;
			imageView = itemImageView;
		}
		
		@Override
    	public void handleMessage(Message message)
        {
			try
	    	{	    
	            // The tag holds the row's current position; a mismatch means the view now shows
	            // another row, so the stale image is dropped. A missing or non-Integer tag throws
	            // and the message is ignored.
	            int curPosition = (Integer)imageView.getTag();
	            if ((curPosition == position) && (message.obj != null))
	            {
	            	ProvinceRecord itemReference = (ProvinceRecord)message.obj;            	
	            	if (itemReference.getIcon() != null)           		
	            		imageView.setImageDrawable(itemReference.getIcon());
	            	else if (itemReference.getThumbnail() != null)
	            		imageView.setImageDrawable(itemReference.getThumbnail());
	 	        }	            
	    	}
			catch (Exception e)
	        {               	            
	        };           
        }
	}
	
	/**
	 * Decodes the default thumbnail at the icon size. Any failure, including a null slot from the
	 * loader, yields null, so iconWidth and iconHeight must be set before this is called.
	 */
	private Drawable createPlaceholder() {
	    try {
	        DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        
	        int widthScaled = (int) (iconWidth / dm.density);
	        int heightScaled = (int) (iconHeight / dm.density);

	        IconSlot slot = AppMethods.loadScaledBitmapSafely(context.getResources(), DrawableIds.defaultThumbnail, 1, widthScaled, heightScaled, "", true);
	        Bitmap bmp = slot.bitmap;
	        return new android.graphics.drawable.BitmapDrawable(context.getResources(), bmp);
	    } 
	    catch (OutOfMemoryError e) 
	    {
	        // Fail silently, don’t create a placeholder
	        return null;
	    } 
	    catch (Exception e) 
	    {
	        return null;
	    }
	}
}
