/*
 * An ImageView that shows a picture fetched by URL through the shared ImageLoader, with an
 * optional fallback for failed loads. Each setUrl overload reapplies the scale type, optionally
 * blanks the current image, records the fallback and calls loadImage. loadImage stores the
 * requested URL and registers a listener. The built-in listener draws a bitmap only if its URL
 * still matches the latest request, so results of superseded requests are dropped. On failure it
 * shows the resource fallback if one is set, or else fetches the URL fallback on an AsyncTask.
 * onDraw restarts the load instead of drawing a recycled bitmap.
 */
package cn.alderen.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;

/**
 * LoadImage Custom Widget for loading the image from the Internet to display in the ImageView.
 *
 */
public class LoadImage extends ImageView {

    /**
     * Marks "no fallback resource"; 0 is never a valid Android resource id, so it cannot clash
     * with a real one.
     */
    public static int  NO_DEFAULT = 0;

    /**
     * Fallback drawable resource shown when a load fails.
     */
    private int iDef;
    /**
     * Fallback image URL, used only while iDef is NO_DEFAULT.
     */
    private String sDef;
    private ImageLoader mImageLoader;
    private String url;
    private ScaleType imageScaleType = ScaleType.FIT_CENTER;
    private boolean keepPrevious = false;

    public LoadImage(Context context) {
        super(context);
        init(context);
    }

    public LoadImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        iDef = NO_DEFAULT;
        sDef = "";
        setImageScaleType(imageScaleType);
        mImageLoader = ImageLoader.getInstance(context);
    }

    public void setUrl(String url) {
        setUrl(url, NO_DEFAULT, null);
    }

    public void setUrl(String url, int defImage) {
        setUrl(url, defImage, null);
    }

    public void setUrl(String url, String defImage) {
        setUrl(url, defImage, null);
    }

    public void setUrl(String url, ImageLoader.ImageLoadListener callback) {
        setUrl(url, NO_DEFAULT, callback);
    }

    public void setUrl(String url, int defImage, ImageLoader.ImageLoadListener callback) {
    	Log.d("", "load image  this.url="+this.url);
    	Log.d("", "load image  return url="+url);
    	boolean flag = false;
    	if(this.url != null && this.url.equals(url)){
    		flag = true;
    	}
    	 if(flag)
     		Log.d("", "load image ==================return flag="+flag);
    	
        // A repeated call with the current URL does nothing, so the image is neither blanked nor
        // fetched again.
        if(this.url == null || !this.url.equals(url)){
          setScaleType(imageScaleType);
          // A transparent image hides the old picture while the new one loads, unless keepPrevious
          // was set.
          if(!keepPrevious) setImageResource(android.R.color.transparent);
          iDef = defImage;
          loadImage(url, callback);
        }
    }

    /**
     * Unlike the int overload, this one reloads even when url equals the current URL. It sets sDef
     * but leaves iDef as it was, and a non-default iDef still takes precedence on failure.
     */
    public void setUrl(String url, String defImage, ImageLoader.ImageLoadListener callback) {
        setScaleType(imageScaleType);
        if(!keepPrevious) setImageResource(android.R.color.transparent);
        sDef = defImage;
        loadImage(url, callback);
    }

    /**
     * The stored type is reapplied by every later setUrl call.
     */
    public void setImageScaleType(ImageView.ScaleType type ) {
        setScaleType(type);
        imageScaleType = type;
    }

    /**
     * If set true, keep the previous bitmap until we loaded a new one.
     * @param keep
     */
    public void keepPrevious(boolean keep){
        keepPrevious = keep;
    }

    protected void loadImage(String url, ImageLoader.ImageLoadListener callback) {
    	// Recorded before the fetch so the listener can tell whether its result is still wanted;
    	// an empty URL still replaces it but starts no load.
    	this.url = url;
        if(!AppUtils.isEmpty(url)) {
            Log.d("", "load image - " + url);
            if(callback == null){
              mImageLoader.addTask(url, new ImageLoader.ImageLoadListener() {
                @Override
                public void loadSuccess(String url, Bitmap bmp) {
                	// For example, setUrl("a") then setUrl("b") before "a" arrives: the bitmap for
                	// "a" no longer matches and is dropped.
                	if(!url.equals(LoadImage.this.url)){
                		Log.d("", "load image expired");
                	}else{
                		Log.d("", "load image success in LoadImage");
                        setImageBitmap(bmp);
                	}
                    
                }

                @Override
                public void loadFailed(String url) {
                	Log.d("", "load image failed");
                    try {
                        // A resource fallback wins over a URL fallback.
                        if(iDef != NO_DEFAULT) {
                            setImageResource(iDef);
                        } else {
                            loadDefaultImage();
                        }
                    } catch(OutOfMemoryError e) {
                        // If decoding the fallback runs out of memory, the view is left
                        // transparent instead.
                        System.gc();
                        setImageResource(android.R.color.transparent);
                    }
                }
              });
            } else {
              // A caller-supplied listener replaces the built-in one, so nothing is drawn into
              // this view automatically.
              mImageLoader.addTask(url, callback);
            }
        }
    }

    private void loadDefaultImage() {
        // Skipped when sDef equals the current URL, since that is the URL whose load just failed.
        if(!AppUtils.isEmpty(sDef) && !sDef.equals(url) && iDef == NO_DEFAULT) {
            Log.d("", "load default image - " + sDef);
            // just use the default image with bitmap
            new AsyncTask<String, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(String... params) {
                    Bitmap bmp = null;
                    try {
                        // Uses the same memory, file and network lookup as addTask, but runs
                        // directly on the AsyncTask thread without joining taskMap.
                        bmp = mImageLoader.getBitmap(params[0]);
                    } catch(OutOfMemoryError e) {
                          System.gc();
                          e.printStackTrace();
                    } catch (IOException e) {
                          System.gc();
                          e.printStackTrace();
                    }
                    return bmp;
                }
                @Override
                protected void onPostExecute(Bitmap result) {
                    // onPostExecute runs on the UI thread, so the view may be updated here; a
                    // failed fallback leaves the view unchanged.
                    if(result != null) setImageBitmap(result);
                }
              }.execute(sDef);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //avoid the "recycled" bitmap exception
        Drawable drawable = getDrawable();
        // Drawing a recycled bitmap would throw, so the load is restarted and this frame draws
        // nothing.
        if(drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap bmp = bd.getBitmap();
            if(bmp != null && bmp.isRecycled()) {
                Log.d("", "bitmap recycled, need redraw");
                // Reapplies whichever fallback was set, with the URL fallback taking priority.
                if(!AppUtils.isEmpty(sDef)){
                    setUrl(url, sDef);
                } else {
                    setUrl(url, iDef);
                }
                return;
            }
        }
        super.onDraw(canvas);
    }
}
