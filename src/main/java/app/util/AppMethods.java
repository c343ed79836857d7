package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.List;

import app.settings.PrefsStore;
import app.game.state.IconSlot;
import eu.valriza.game.worldprovinces.DrawableIds;
import eu.valriza.game.worldprovinces.ResourceIds3;

// static methods

public abstract class AppMethods
{

// formatting methods

  // get individual values

  public static int getDefaultResId() {
    return DrawableIds.defaultDrawable;
  }

  public static String getAppName(Context ctx) {
    return ctx.getResources().getString(ResourceIds3.appName);
  }

  /**
   * Two passes: the first reads only the dimensions, so the sample size is chosen before pixel
   * memory is spent. With createBitmap the result is stretched to exactly reqWidth by reqHeight,
   * ignoring aspect ratio. Without it, the size is only a power-of-two reduction.
   */
  public static Bitmap decodeScaledBitmap(Resources res,int resId,int reqWidth,int reqHeight,boolean createBitmap) {
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // Decode the bounds only, to get the original size
    BitmapFactory.decodeResource(res,resId,options);
    options.inSampleSize = calculateInSampleSize(options,reqWidth,reqHeight);
    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    Bitmap Bmp = BitmapFactory.decodeResource(res,resId,options);
    if ((Bmp != null) && (createBitmap)) {
      Bmp = Bitmap.createScaledBitmap(Bmp,reqWidth,reqHeight,false);
    }
    return Bmp;
  } // create the decoded and scaled Bitmap

  /**
   * Returns a power of two for inSampleSize, or 1 when the image already fits. It keeps doubling
   * while both halved dimensions stay above the request, so the decoded image is never smaller
   * than requested. Example: a 2000x1000 image with a 200x100 request has halves 1000x500, which
   * allow 2, 4 and 8. The result 8 decodes to 250x125.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth,int reqHeight) {
    final int H = options.outHeight;
    final int W = options.outWidth;
    int inSampleSize = 1;
    if ((H > reqHeight) || (W > reqWidth)) {
      final int halfHeight = H / 2;
      final int halfWidth = W / 2;
      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // Height and Width larger than the requested Height and Width.
      while (((halfHeight / inSampleSize) > reqHeight)
           && ((halfWidth / inSampleSize) > reqWidth)
      ) {
        inSampleSize *= 2;
      }
    }
    return inSampleSize;
  } // calculate the size for decoding a bitmap

  /**
   * Makes up to four attempts, catching OutOfMemoryError and decoding smaller each time. The
   * target size is divX/Div by divY/Div. Div starts at iconSize and then becomes iconSize*2, *4,
   * *6, so iconSize 2 gives 2, 4, 8, 12. On success, index holds the divisor used. Any other
   * exception stops the loop at once, including division by zero when iconSize is 0. If every
   * attempt fails, the initially built slot is returned unchanged.
   */
  public static IconSlot loadScaledBitmapSafely(Resources res,int resId,int iconSize,int divX,int divY,String methodName,boolean createBitmap) {

    IconSlot Result = new IconSlot(1,null);
    boolean failed = false;
    int  count = 4;
    int x = 0;
    int Div = iconSize;
    int loadWidth = 0;
    int loadHeight = 0;
    
    while ((count > 0)) {
      try {
        if (Result.bitmap == null) {
          loadWidth = divX / Div;
          loadHeight = divY / Div;
          Result.bitmap = decodeScaledBitmap(res,resId,loadWidth,loadHeight,createBitmap); // create the decoded and scaled Bitmap
        }
        Result.index = Div;
        count = 0;
      } catch (OutOfMemoryError e) {
        // retry with a larger divisor
        count -= 1;
        x += 1;
        Div = iconSize * 2 * x;
        failed = true;
      } catch (Exception e) {
        count = 0;
      }
      // Releases any bitmap left from a failed attempt, so the next smaller attempt starts from a
      // null bitmap.
      try {
        if (failed) {
          if (Result.bitmap != null) {
            Result.bitmap.recycle();
            Result.bitmap = null;
          }
        }
      } catch (Exception e) {
      }
      failed = false;
    } // while count

    return Result;
  } // repeat on OutOfMemoryError

  private static void showToast(Context ctx,String message) {
    Toast toast = Toast.makeText(ctx,message,Toast.LENGTH_LONG);
    toast.show();
  } // internal method

  /**
   * Only index 0 shows messageSuffix; any other index shows an empty toast.
   */
  public static void showToastMessage(Context ctx,int messageIndex,String messageSuffix) {
    String message = "";
    if (messageIndex == 0) {message = messageSuffix;}
    showToast(ctx,message);
  } // show a toast message


  // test internet

  public static boolean isNetworkAvailable(Context ctx) {
    // True when the active network is connected or merely available. False when there is no active
    // network, no connectivity service, or the check throws.
    boolean Available = false;
    try {
      ConnectivityManager connMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connMgr != null) {
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        Available = (networkInfo != null) && (networkInfo.isConnected() ||
                   (networkInfo.isAvailable()));
      }
    } catch (Exception e) {
    }
    return Available;
  } // check network availability (connected, available)

  public static void showMessageDialog(Context ctx,String title,String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    builder.setTitle(title);
    builder.setMessage(message)
           .setCancelable(false)
           .setPositiveButton(ctx.getResources().getString(ResourceIds3.ok),new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
              }
            });
    final AlertDialog Alert = builder.create();
    Alert.show();
  } // show the dialog message

  /**
   * OK and No both store the current time under rateAnsweredTime, so maybeShowRatePrompt sees a
   * nonzero value and stops prompting. Later stores nothing. The dialog is not cancelable, so one
   * of the three buttons must be chosen.
   */
  public static void showRateDialogInternal(final Context ctx,String title,String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    builder.setTitle(title);
    builder.setMessage(message)
           .setCancelable(false)
           .setPositiveButton(ctx.getResources().getString(ResourceIds3.ok),new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int id) {
            	String p = getPackageNameFor(ctx,false);
                openDeveloperPage(ctx,p); // open the store page of this package for rating the program
                PrefsStore prefs = new PrefsStore(ctx);
                long Time = 0;
                Time = DateFormats.getCurrentTimeMillis();
                prefs.setLongPref(PrefsStore.rateAnsweredTime,Time);
                dialog.cancel();
              }
            })
           .setNeutralButton(ctx.getResources().getString(ResourceIds3.later),new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
              }
            })
           .setNegativeButton(ctx.getResources().getString(ResourceIds3.no),new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int id) {
                PrefsStore prefs = new PrefsStore(ctx);
                // set the time to the current time to prevent
                // displaying the dialog message thereafter
                long Time = 0;
                Time = DateFormats.getCurrentTimeMillis();
                prefs.setLongPref(PrefsStore.rateAnsweredTime,Time);
                dialog.cancel();
              }
            });
    final AlertDialog Alert = builder.create();
    Alert.show();
  } // show the rating dialog

  // show a feedback alert message
  public static void showFeedbackDialog(final Context ctx,final String title,final String message) {
    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    builder.setTitle(title);
    builder.setMessage(message)
           .setCancelable(false)
           .setPositiveButton(ctx.getResources().getString(ResourceIds3.ok),new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
              }
            })
           .setNeutralButton(ctx.getResources().getString(ResourceIds3.send),new DialogInterface.OnClickListener() {
              // Any failure while building or starting the e-mail is ignored, and the dialog
              // closes either way.
              public void onClick(DialogInterface dialog,int id) {
                try {
                  Intent emailIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                  final String packageName = AppMethods.getAppInfo(ctx,1); // get the package name
                  final String versionName = AppMethods.getAppInfo(ctx,2); // get the application version name
                  final String versionCode = AppMethods.getAppInfo(ctx,3); // get the application version code
                  final String apiVersion = AppMethods.intToString(android.os.Build.VERSION.SDK_INT); // get the Android API-version of the current device
                  final String androidVersion = android.os.Build.VERSION.RELEASE; // get the Android version of the current device
                  emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[]{ctx.getResources().getString(ResourceIds3.feedbackEmail)});
                  emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"[" + title + "] " + packageName);
                  long Now = DateFormats.getCurrentTimeMillis();
                  String DateTimeStr = DateFormats.formatTimestamp(Now,"yyyy-MM-dd HH:mm:ss");
                  String VersionStr = "VN=" + versionName + " VC=" + versionCode + " AVC=" + apiVersion
                            + " AAL=" + androidVersion;
                  // S= records the class of the context that opened the dialog.
                  emailIntent.putExtra( android.content.Intent.EXTRA_TEXT,DateTimeStr + ":"
                                      + " " + message + " S=" + ctx.getClass().toString() + " " + VersionStr);
                  emailIntent.setType("message/rfc822");
                  ctx.startActivity(Intent.createChooser(emailIntent,"Choose an Email client :"));
                } catch (Exception e) {
                }
                dialog.cancel();
              }
            });
    final AlertDialog Alert = builder.create();
    Alert.show();
  } // e-mail the message

// format String values

  public static String floatToString(float Value) {
    String Result = Float.toString(Value);
    return Result;
  } // get string

  /**
   * An empty pattern falls back to "%.0f". A null or invalid pattern yields "" instead of
   * throwing.
   */
  public static String formatFloat(float Value,String formatPattern) {
    String Result = "";
    try {
      String Pattern = formatPattern;
      if (Pattern.equals("")) {
        Pattern = "%.0f";
      }
      Result = String.format(Pattern,Value);
    } catch (Exception e) {
      Result = "";
    }
    return Result;
  } // convert float to string

  /**
   * Values of magnitude 1000 or more are shown in thousands with one decimal, so 1234 gives "1.2 k
   * km2" and -1500 gives "-1.5 k km2". Smaller values are whole numbers, so 999 gives "999". The
   * decimal separator follows the default locale.
   */
  public static String formatAreaKm(long areaKm) {
    String result = "";
    long a = Math.abs(areaKm);
    if ((a >= 1000)) {
      result = AppMethods.formatFloat((float)areaKm / 1000,"%.1f")
             + " k km2";
    } else {
      result = AppMethods.formatFloat(areaKm,"%.0f");
    }
    return result;
  } // format area value  

// get system specific values

  public static boolean isMemoryLow() {
    // Memory counts as low when under 20% of the maximum heap is unused. With a 256 MB max and 210
    // MB used, 0.18 is left, so the result is true. Any failure also reports low memory.
    boolean result = true;
    try {
      Runtime runtime = Runtime.getRuntime();
      double maxMem = runtime.maxMemory(); // amount of maximum virtual memory available (in bytes)
      double totalMem = runtime.totalMemory(); // amount of total virtual memory available (in bytes)
      double freeMem = runtime.freeMemory(); // amount of free virtual memory (in bytes)
      double usedMem = totalMem - freeMem;
      double freeMem1 = 1.0D - (usedMem / maxMem); // amount of free virtual memory referred to max-memory
      if ((freeMem1 < 0.2D)) {
        result = true;
      } else {
        result = false;
      }
    } catch (Exception e) {
    }
    return result;
  } // check low memory

  // get an individual String value
  public static String getAndroidId(Context ctx) {
    String Result = "";
    try {
      Result = Settings.Secure.getString(ctx.getContentResolver(),Settings.Secure.ANDROID_ID);
    } catch (Exception e) {
    }
    return Result;
  } // get the Android ID

  /**
   * Index 1, 2 and 3 return the package name, version name and version code. Any other index, or a
   * failed package lookup, returns "". A failure reading the field gives "?", and a null
   * versionName is returned as null.
   */
  public static String getAppInfo(Context ctx,int Index) {
	// Index: 1=package name, 2=version name, 3=version code (string)
    String Result = "";
    PackageInfo pInfo = null;
    try {
      pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0);
    } catch (Exception e) {
    }
    if ((pInfo != null)) {
        if ((Index == 1)) {
            Result = "?";
            try {
            	Result = pInfo.applicationInfo.packageName.toString();
            } catch (Exception e) {
            }
        }
        if ((Index == 2)) {
            Result = "?";
            try {
            	Result = pInfo.versionName;
            } catch (Exception e) {
            }
        }
        if ((Index == 3)) {
            Result = "?";
            try {
            	Result = AppMethods.intToString(pInfo.versionCode);
            } catch (Exception e) {
            }
        }
    }
    return Result;
  }

  /**
   * "pro" is appended with no separator, so "a.b" becomes "a.bpro". Returns "" if the package name
   * cannot be read.
   */
  public static String getPackageNameFor(Context ctx,boolean pro) {
	String r = "";
	try {
	  if ((pro == false)) {
        r = ctx.getPackageName(); // general package name
	  } else {
	    r = ctx.getPackageName() + "pro";
	  }
	} catch (Exception e) {
	  r = "";
	}
    return r;
  }

  public static void log(String tag,String message) {
    boolean showTime = true;
    logTimestamped(tag,message,showTime);
  } // write log message

  public static void logTimestamped(String tag,String message,boolean showTime) {
      String t = "";
      if ((showTime == true)) {
          t = DateFormats.formatNow("hh:mm:ss.SSS");
      }
      return;
  } // write log message

  /**
   * A null or empty name returns 0, not the default drawable. An unresolved name or a lookup error
   * returns DrawableIds.defaultDrawable.
   */
  public static int getDrawableId(Context context,String drawableName) {
      if (drawableName == null) return 0;
      if (drawableName.equals("")) return 0;
      try {
          int resId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
          if (resId == 0) {
              Log.e("AppMethods","Drawable resource not found: "+drawableName);
              return DrawableIds.defaultDrawable;
          }
          return resId; // drawable resource found
      } catch (Resources.NotFoundException e) {
          Log.e("AppMethods","Drawable resource not found: "+drawableName,e);
          return DrawableIds.defaultDrawable;
      } catch (Exception e) {
          Log.e("AppMethods","An unexpected error occurred while retrieving the drawable resource: "+drawableName,e);
          return DrawableIds.defaultDrawable;
      }
  }

  /**
   * A null or empty name returns "". An unresolved name or a lookup error returns the defaultText
   * string.
   */
  public static String getStringByName(Context context,String stringName) {
      if (stringName == null || stringName.isEmpty()) {
          Log.e("AppMethods","String name is null or empty.");
          return "";
      }
      try {
          Resources res = context.getResources();
          int resId = res.getIdentifier(stringName,"string",context.getPackageName());
          if (resId == 0) {
              Log.e("AppMethods","Resource not found: "+stringName);
              return context.getString(ResourceIds3.defaultText);
          }
          return res.getString(resId);
      } catch (Resources.NotFoundException e) {
          Log.e("AppMethods","Resource not found: "+stringName,e);
          return context.getString(ResourceIds3.defaultText);
      } catch (Exception e) {
          Log.e("AppMethods","An unexpected error occurred while retrieving the string resource: "+stringName,e);
          return context.getString(ResourceIds3.defaultText);
      }
  }

  public static final int getColorCompat(Context context,int colorResId) {
      return context.getColor(colorResId);
  }

  /**
   * The stringTo methods throw NumberFormatException on unparsable input and do not fall back to
   * 0.
   */
  public static float stringToFloat(String floatString) {
    float r = 0.0f;
    r = Float.parseFloat(floatString);
    return r;
  }

  public static int stringToInt(String numberString) {
    int r = 0;
    r = Integer.parseInt(numberString);
    return r;
  }

  public static long stringToLong(String numberString) {
    long r = 0;
    r = Long.parseLong(numberString);
    return r;
  }

  public static String intToString(int Value) {
    String Result = Integer.toString(Value);
    return Result;
  } // get string

  public static String longToString(long Value) {
    String Result = Long.toString(Value);
    return Result;
  } // get string

  public static void checkFlags(int flagBits,String message) {
    int f = flagBits;
    f = f & 3;
    if ((f == flagBits)) {
      String flagStr = "Unknown";
      if ((flagBits == 1)) {
        flagStr = "main";
      }
      if ((flagBits == 2)) {
        flagStr = "inherited";
      }
      if ((flagBits == 8)) {
        flagStr = "service";
      }
      if ((flagBits == 16)) {
        flagStr = "preferences";
      }
      if ((flagStr.equals("") == false)) {
      }
    }
  } // check the data flags

  /**
   * Returns null when the URL cannot be parsed or no activity can handle it, so callers must check
   * before starting it. FLAG_ACTIVITY_NEW_TASK allows starting it from a non-Activity context.
   */
  public static Intent buildViewIntent(Context ctx,String url) {
    // this method does not invoke an Intent! It only creates the Intent
    // Use: Intent.createChooser(intent,"chooser_dialog_title");
    Intent r = null;
    try {
        r = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        r.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> activities = ctx.getPackageManager().queryIntentActivities(r,PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.isEmpty() == false;
        if ((isIntentSafe == false)) {
            r = null;
        }
  	} catch (Exception e) {
    }
    return r;
  } // create the Intent (without chooser dialog)

  public static Intent buildEmailIntent(Context ctx,String email,String subject,String text) {
    Intent r = null;
    try {
        r = new Intent(Intent.ACTION_SENDTO);
        r.setType("text/plain");
        r.putExtra(Intent.EXTRA_SUBJECT,subject);
        r.putExtra(Intent.EXTRA_TEXT,text);
        r.setData(Uri.parse("mailto:" + email));
        r.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> activities = ctx.getPackageManager().queryIntentActivities(r,PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.isEmpty() == false;
        if ((isIntentSafe == false)) {
            r = null;
        }
  	} catch (Exception e) {
    }
    return r;
  } // create the Intent (without chooser dialog)

  public static void openStorePage(Context ctx) {
	try {
	  String url = ctx.getResources().getString(ResourceIds3.storeUrl);
      Intent i = buildViewIntent(ctx,url);
      if ((i != null)) {
          ctx.startActivity(i);
      }
    } catch (Exception e) {
    }
  } // open the Store page for the current package

  /**
   * If nothing handles the appPageUrl address, the appPageFallbackUrl address is tried with the
   * same package name appended. Nothing opens if neither resolves.
   */
  public static void openDeveloperPage(Context ctx,String appPackageName) { 
	try {
	  String url = ctx.getResources().getString(ResourceIds3.appPageUrl) + appPackageName;
      Intent i = buildViewIntent(ctx,url);
      if ((i == null)) {
    	url = ctx.getResources().getString(ResourceIds3.appPageFallbackUrl) + appPackageName;
        i = buildViewIntent(ctx,url);
      }
      if ((i != null)) {
          ctx.startActivity(i);
      }
    } catch (Exception e) {
    }
  } // open the Store page for the given package

  public static void openUrl(Context ctx,String uriStr) {
	try {
      Intent i = buildViewIntent(ctx,uriStr);
      if ((i != null)) {
          ctx.startActivity(i);
      }
    } catch (Exception e) {
    }
    return;
  } // open the web page specified by the URL
  
  public static void sendEmail(Context ctx,String email,String subject,String text) {
	try {
      Intent intent = buildEmailIntent(ctx,email,subject,text);
      if ((intent != null)) {
          ctx.startActivity(intent);
      }
	} catch (Exception e) {
    }
	return;
  }

  /**
   * Shows the rating dialog only when all three hold: a network is available, rateAnsweredTime is
   * still 0, and more than 24 hours have passed. The 24 hours count from the last showing, or from
   * the rateFirstRunTime value if it was never shown. Any exception yields false.
   */
  public static boolean maybeShowRatePrompt(Context ctx) {
    try {
      PrefsStore prefs = new PrefsStore(ctx);
      if ((isNetworkAvailable(ctx) == false)) {
        return false;
      }
      long firstRunDate = prefs.getLongPref(PrefsStore.rateFirstRunTime);
      long lastDate = prefs.getLongPref(PrefsStore.rateLastShownTime);
      long answeredDate = prefs.getLongPref(PrefsStore.rateAnsweredTime);
      long currentDate = DateFormats.getCurrentTimeMillis();
      // 86400000 = 24*3600*1000 = milliseconds per day
      if ((answeredDate == 0) && (currentDate - (lastDate > 0 ? lastDate : firstRunDate) > 86400000L)) {
        // The showing time is stored before the dialog opens, so choosing Later delays the next
        // prompt by a day. Shown at 12:00 on day 0, it is next eligible after 12:00 on day 1.
        prefs.setLongPref(PrefsStore.rateLastShownTime,currentDate);
        String AppName = AppMethods.getAppName(ctx);
        String reviewMsg = String.format(ctx.getResources().getString(ResourceIds3.rateMessage),AppName);
        showRateDialogInternal(ctx,ctx.getResources().getString(ResourceIds3.rateTitle),reviewMsg); // show a dialog message
        return true;
      }
    } catch(Exception e) {
    }
    return false;
  } // show the rating dialog at most once a day until rated or declined

  public static void hideKeyboard(Activity activity) {
      // Check if no view has focus:
	try {
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
      //Find the currently focused view, so we can grab the correct window token from it.
      View view = activity.getCurrentFocus();
      //If no view currently has focus, create a new one, just so we can grab a window token from it
      if (view == null) {
          // A throwaway View stands in when nothing has focus, so the token lookup never hits a
          // null view.
          view = new View(activity);
      }
      imm.hideSoftInputFromWindow(view.getWindowToken(),0);
	} catch (Exception e) {
    }
  }

  /**
   * Each RGB channel grows by channel*factor and is capped at 255, while alpha is kept. With
   * factor 0.2, 200 becomes 240 and 230 becomes 255 instead of 276.
   */
  public static int brightenColor(int color,double factor) {
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    
    red = brightenChannel(red, factor);
    green = brightenChannel(green, factor);
    blue = brightenChannel(blue, factor);
    
    return Color.argb(Color.alpha(color), red, green, blue);
  }

  private static int brightenChannel(int channel,double factor) {
    return (int) Math.min(channel + (channel * factor), 255);
  }

} // end class
