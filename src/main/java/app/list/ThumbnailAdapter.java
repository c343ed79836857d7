/*
 * Fills a grid of ParcelableIcon cells, each showing an image decoded from a drawable resource and
 * a label from a string resource, and reports taps to a handler supplied by the caller. getView
 * reuses or inflates a cell and binds the cached icon; when none is cached and loading is enabled,
 * it queues loadThumbnail on a single-thread executor. The worker decodes through
 * decodeScaledBitmap, which retries with larger sample sizes after out-of-memory errors and relies
 * on decodeSampledBitmap and calculateSampleSize. The result is cached on the item and posted to a
 * ThumbnailHandler, which draws it only if the view still shows that position. Each image view
 * gets a ThumbnailTouchListener that plays a press animation and turns a short, still touch into a
 * message.
 */
package app.list;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.game.state.IconSlot;
import app.game.state.ParcelableIcon;

import app.util.DateFormats;

import eu.valriza.game.worldprovinces.AttrIds;
import eu.valriza.game.worldprovinces.DimenIds;
import eu.valriza.game.worldprovinces.ViewIds;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThumbnailAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * ParcelableIcon elements. Each item's width field is used as the drawable resource id to
	 * decode, y as the label's string resource id, and icon as the decoded cache.
	 */
	private ArrayList items;
	private int itemLayoutId;
	private LayoutInflater inflater;
	private Resources resources;
	private ThreadPoolExecutor executor;
	/**
	 * Receives one message from sendMessage for each recognised tap.
	 */
	private Handler handler = null;
	
	/**
	 * When true, cells without a cached icon are bound with no image and nothing is queued.
	 */
	public boolean loadingDisabled = false;
	
	/**
	 * Start of the current touch, shared by every cell's listener; ACTION_UP measures distance and
	 * duration against these values.
	 */
	PointF lastTouchPoint = new PointF();
	private long lastTouchTime;	
	/**
	 * A tap must end within this many units of DateFormats.getCurrentTimeMillis and move less than
	 * clickSlop pixels on each axis.
	 */
	private final int clickMaxDuration = 400;
	final private int clickSlop = 10;
	public ThumbnailAdapter(Context context, int itemLayoutId, ArrayList items, Handler handler) {
		this.context = context;
		this.itemLayoutId = itemLayoutId;
		this.items = items;
		resources = context.getResources();
		this.handler = handler;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
		// The worker ends after a second without work, so an adapter the screen drops leaves no
		// thread behind; the next load starts a new one.
		executor.setKeepAliveTime(1, TimeUnit.SECONDS);
		executor.allowCoreThreadTimeOut(true);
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
	 * Kept as the cell's tag so a recycled cell skips findViewById.
	 */
	public class ThumbnailHolder
	{
		public ImageView thumbnail;
		public TextView label;
		public ParcelableIcon item;
	    
	    public ThumbnailHolder(ImageView thumbnail, TextView label, Boolean shouldLoadImage, ParcelableIcon item)
	    {
	        this.thumbnail = thumbnail;
	        this.label = label;
	        this.item = item;
	    }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try
		{
			ThumbnailHolder holder = null;
			
			// A recycled view whose tag is not a ThumbnailHolder makes this cast throw, and the
			// catch below returns it unchanged.
			if (convertView != null)				
				holder = (ThumbnailHolder)convertView.getTag();			
			
			ParcelableIcon currentItem = (ParcelableIcon)items.get(position);
			if (holder == null)
	        {
	            convertView = inflater.inflate(itemLayoutId, null);
	            ImageView imageView = (ImageView)convertView.findViewById(ViewIds.thumbnailImage);	            
	            imageView.setTag(position);	
	            
	            TextView label = (TextView)convertView.findViewById(ViewIds.thumbnailLabel);
	            label.setTag(position);	        
	            
	            holder = new ThumbnailHolder(imageView, label, false, currentItem);
	            convertView.setTag(holder);   
	        }
			
			// If loading is disabled or an icon is already cached, no work is queued.
			if ((currentItem.icon == null) && (!loadingDisabled))
			{
				try
				{
					loadThumbnail(position, holder.thumbnail, currentItem); // async operation															
				}	
				catch (OutOfMemoryError err) 
            	{            	
            	}
            	catch (Exception e) 
            	{
				};	
			}						
			
			holder.thumbnail.setTag(position);	
			// Binds the cached drawable or null; null clears whatever a recycled view still showed
			// until the loader's bitmap arrives.
			holder.thumbnail.setImageDrawable(currentItem.icon);
			// A new listener is attached on each bind. It reads the view's tag when touched, so it
			// uses the position set just above.
			holder.thumbnail.setOnTouchListener(new ThumbnailTouchListener());
			
			holder.label.setTag(position);	        
			// y (the label) must be a string resource. Otherwise the lookup throws and the cell is
			// returned as it stands.
			holder.label.setText(context.getResources().getString(currentItem.y));
					
		    return convertView;
		}
		catch (OutOfMemoryError err) 
		{
			err.printStackTrace();
			return convertView;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return convertView;
		}
	}

	/**
	 * Tries up to four decodes, each dividing the requested size by the current sample size. After
	 * each out-of-memory error the sample size becomes sampleSize times 2 times the retry count,
	 * so with sampleSize 1 the tries use 1, 2, 4 and 6, and the computed 8 is never tried. Any
	 * other exception ends the loop. The slot's index is updated to the sample size only on
	 * success.
	 */
	public IconSlot decodeScaledBitmap(Resources res, int id, int sampleSize, int reqWidth, int reqHeight, String tag) 
	{	
		IconSlot output = new IconSlot(1, null);
		
		boolean result = false;
		int index = 0;
		int increment = 2;
		int currentSampleSize = sampleSize;
		
		int attempts = 4;
		while (attempts > 0)		
		{
			result = false;		
			
			try
			{	
				if (output.bitmap == null)
					output.bitmap =  decodeSampledBitmap(res, id, (reqWidth/currentSampleSize), (reqHeight/currentSampleSize), false);
				
				output.index = currentSampleSize;
				
				attempts = 0;
				result = true;	
			}
			catch (OutOfMemoryError err) 
			{
				try
				{
					attempts--;
					index++;
					// retry with a larger sample size
					currentSampleSize = sampleSize * increment * index;
				}
				catch (Exception e) 
				{
					result = false;
				};
			}		
			catch (Exception e) 
			{
				// give up without retrying
				attempts = 0;
				result = true;
			};	
						
			if (result == false)
			{
				try
				{
					if (output.bitmap != null)
					{
						output.bitmap.recycle();
						output.bitmap = null;
					}	
				}
				catch (Exception e) 
				{
				};
			}
		}
		
		return output;
	}
	
	/**
	 * Called from getView on the UI thread; the ThumbnailHandler is created here and so delivers
	 * on that thread's Looper.
	 */
	public void loadThumbnail(int position, ImageView imageView, ParcelableIcon item)
	{
	     final ParcelableIcon iconReference = item;
	     
	     final Handler thumbnailHandler = new ThumbnailHandler(position, imageView);
	     		  
	     Runnable runOnThreadPool = new Runnable() {
            @Override
            public void run() {            	            	
            	
            	Bitmap bitmap = null;
            	
            	try
            	{            	
	            	int width = resources.getDimensionPixelSize(DimenIds.gridThumbnailWidth);
		    		int height = resources.getDimensionPixelSize(DimenIds.gridThumbnailHeight);
		    		
	        		DisplayMetrics dm = resources.getDisplayMetrics();
	            	// Cell size in pixels divided by density; for example, 120 px at density 1.5
	            	// requests 80.
	            	float transformedWidth = (width / dm.density);
	        		float transformedHeight = (height / dm.density);
	        		
	        		// The item's width field is passed as the drawable resource id.
	        		bitmap = decodeScaledBitmap(resources, iconReference.width, 1, (int)transformedWidth, (int)transformedHeight, "").bitmap;
	        		
	        		BitmapDrawable drawable = (bitmap == null) ? null : new BitmapDrawable(resources, bitmap);
        			// Cached on the item, so later binds skip the decode. A failed decode caches
        			// nothing and is tried again.
        			iconReference.icon = drawable;				
            	}
            	catch (OutOfMemoryError err) 
            	{            	
            	}
            	catch (Exception e) 
            	{
				};            	
	              
                try
	            { 
		            // Only a successful decode is posted, and the handler receives the bitmap
		            // itself rather than the item.
		            if (bitmap != null)	            
		       	    {
		       	    	Message msg = new Message();
		       	    	msg.obj = bitmap;
		       	    	thumbnailHandler.sendMessage(msg);
		       	    }
	            }
                catch (Exception e)
                {               	            
                };
            }};     
	     
	     executor.execute(runOnThreadPool); 
	}
	
	/**
	 * Needs outWidth and outHeight from a bounds-only decode. For an 800x600 image with 100x100
	 * requested, the halves are 400x300, and the factor doubles while both halves divided by it
	 * exceed the request: heights give 300, 150, then 75. It returns 4, so the image decodes at
	 * 200x150.
	 */
	public int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if ((height > reqHeight) || (width > reqWidth)) {

	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while (((halfHeight/inSampleSize) > reqHeight)
	                && ((halfWidth/inSampleSize) > reqWidth)) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	
	public Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight, boolean scale) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass reads only the dimensions into options without allocating pixels; the
	    // second pass reuses the same options with the computed sample size.
	    options.inJustDecodeBounds = true;	 
	    
	    BitmapFactory.decodeResource(res, resId, options);
	   
	    // Calculate inSampleSize
	    options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
	    
	    // decodeScaledBitmap passes false, so its bitmaps keep the sampled size rather than the
	    // exact requested size.
	    if ((bitmap != null) && (scale))
	    	bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);	  
	    
	    return bitmap;
	}
	
	public static class ThumbnailHandler extends Handler
	{		
		private ImageView imageView;
		private int position;		
		
		public ThumbnailHandler(int listPosition, ImageView itemImageView)
		{
			position = listPosition;
			imageView = itemImageView;
		}
		
		@Override
    	public void handleMessage(Message message)
        {
			try
	    	{	    
	            // The tag holds the cell's current position; a mismatch means the view was
	            // recycled for another cell, so the bitmap is dropped.
	            int curPosition = (Integer)imageView.getTag();
	            if ((curPosition == position) && (message.obj != null))
	            {
	            	Bitmap bitmap = (Bitmap)message.obj;           	            
	            	imageView.setImageBitmap(bitmap);
	 	        }	            
	    	}
			catch (Exception e)
	        {               	            
	        };           
        }
	}
	
	/**
	 * arg1 carries the position, and only a message with what equal to 1 carries the item.
	 */
	private void sendMessage(int what, int arg1, int arg2, ParcelableIcon obj)
	{
		Message msg = handler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        if (what == 1)
        	msg.obj = obj;
        
        handler.sendMessage(msg);
	}
	
	public class ThumbnailTouchListener implements View.OnTouchListener
	{
	    /**
	     * Returns false for every event, so the view's own touch handling still runs. Any
	     * exception, such as a null view on ACTION_DOWN or a tag that is not an Integer, is
	     * swallowed.
	     */
	    public boolean onTouch(View v, MotionEvent event) 
	    {
	    	try
	    	{
	    		PointF touchPoint = new PointF(event.getX(), event.getY());
		        
		        int type = -1;
		        switch (event.getAction()) 
		        {
		            case MotionEvent.ACTION_DOWN:
						lastTouchTime = DateFormats.getCurrentTimeMillis();
						lastTouchPoint.set(touchPoint);
						
						Animation scaleAnimation = AnimationUtils.loadAnimation(context, AttrIds.thumbnailPress);
						if (v != null)
		        		{
		        			try
		        			{
		        				v.clearAnimation();
		        			}
		        			catch (Exception ex) {};
		        		}
						
						v.startAnimation(scaleAnimation);
		                break;
		
		             case MotionEvent.ACTION_UP: 		            	 
		            	type = 1;
		            
		            	long duration = (DateFormats.getCurrentTimeMillis() - lastTouchTime);	            	
		            	
		            	int distanceX = (int)Math.abs(touchPoint.x - lastTouchPoint.x);
						int distanceY = (int)Math.abs(touchPoint.y - lastTouchPoint.y);
						
						if (v != null)
		        		{
		        			try
		        			{
		        				v.clearAnimation();
		        			}
		        			catch (Exception ex) {};
		        		}
						
						// For example, a release after 250 with a 6 px drift on each axis counts
						// as a tap; a 12 px drift or 450 elapsed does not.
						if ((duration < clickMaxDuration) && (distanceX < clickSlop) && (distanceY < clickSlop))			            
			            {	
			            	v.performClick();
			            	
			            	int position = (Integer)v.getTag();		            	
			            	ParcelableIcon itemPressed = (ParcelableIcon)items.get(position);
			            	
			            	sendMessage(type, position, 0, itemPressed);
			            }	
		            	break;
		            
		             // A cancelled gesture only stops the press animation and sends nothing.
		             case MotionEvent.ACTION_CANCEL:		            	 
		            	 if (v != null)
			        		{
			        			v.clearAnimation();
			        		}		            	 
		            	 break;
		        }
	    	}
	    	catch (Exception e)
        	{
        		
        	};
	        
	        return false;
	    }
	}
}
