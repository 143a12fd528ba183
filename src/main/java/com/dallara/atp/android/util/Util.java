/*
 * Static helpers for an Android app: lenient number parsing, rate-limited toasts, text files in
 * the cache directory, bitmap decoding, sampling and cropping, dp/sp/px conversion, dialog
 * building, temp image paths and resolving image URIs to paths. Image loading runs
 * getBitmapOption, which reads the image bounds and asks computeSampleSize for a sample factor,
 * then decodes with those options, then either crops with ImageCrop or scales and rotates. Two
 * static fields carry state across calls: toastTime for the toast rate limit and loopNum for the
 * loadImg retry count.
 */
package com.dallara.atp.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.view.CustomDialog;
import com.dallara.fulicenter.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
	/**
	 * Time in ms when the last toast was shown; showToast compares the current time against it.
	 */
	private static long toastTime = 0;
	/**
	 * Retry counter for both loadImg variants; it goes 0, 1, 2, 3 across failed attempts.
	 */
	private static int loopNum = 0;
	/**
	 * Returns 0 for null or malformed input, e.g. "12a" gives 0, so callers cannot tell it apart
	 * from a real "0".
	 */
	public static int parseInt(String intStr){
		int i = 0;
		try{
			i = Integer.parseInt(intStr);
		}catch(Exception e){}
		return i;
	}
	
	/**
	 * Same lenient rule as parseInt: any parse failure yields 0.0.
	 */
	public static double parseDouble(String doubleStr){
		double i = 0;
		try{
			i = Double.parseDouble(doubleStr);
		}catch(Exception e){}
		return i;
	}
	
	/**
	 * Same lenient rule: any parse failure yields 0L.
	 */
	public static long parseLong(String longStr){
		long i = 0;
		try{
			i = Long.parseLong(longStr);
		}catch(Exception e){}
		return i;
	}
	
	/** Shows a custom toast, at most once per second */
	public static void showToast(String text) {
		// Calls inside the window are dropped, not queued; e.g. toastTime 5000 and now 5800 skips
		// the toast.
		if (System.currentTimeMillis() - toastTime > 1000L) {
			LayoutInflater inflater = (LayoutInflater) MyApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.transient_notification, null);
			TextView tv = (TextView) v.findViewById(android.R.id.message);
			tv.setText(text);
			// makeText supplies the duration, and its default view is then replaced by the
			// inflated layout.
			Toast toast = Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_LONG);
			toast.setView(v);
			toast.show();
			toastTime = System.currentTimeMillis();
		}
	}

	/** bitmap to PNG byte[] */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 is ignored.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling comes after compress, so the bytes are already written; the caller must not
		// use bmp afterwards.
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * readLine strips line breaks, so lines are joined without separators; a missing file or read
	 * error returns whatever was read, possibly "".
	 */
	public static String readLocalFile(Context context,String fileName){
		StringBuffer sb =new  StringBuffer();
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			File file=new File(context.getCacheDir(), fileName);
			is=new FileInputStream(file);
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line = "";
			while((line = br.readLine()) != null){
				sb.append(line);
			}
		} catch(Exception e){
		}finally{
			IOStreamCloseUtil.bufferReaderClose(br);
			IOStreamCloseUtil.inputStreamReaderClose(isr);
			IOStreamCloseUtil.inputStreamClose(is);
		}
		return sb.toString();
	}
	
	/**
	 * FileOutputStream truncates any existing file, and every error is swallowed; a null data
	 * throws inside the try and leaves the file empty.
	 */
	public static void saveLocalFile(Context context,String fileName,String data){
		OutputStream os=null;
		OutputStreamWriter osw=null;
		BufferedWriter bw=null;
		try {
			File file=new File(context.getCacheDir(), fileName);
			os=new FileOutputStream(file);
			osw=new OutputStreamWriter(os);
			bw=new BufferedWriter(osw);
			bw.write(data);
		} 
		catch (Exception e) {
		}
		finally{
			// The buffered writer is closed first so its buffer is flushed before the underlying
			// stream closes.
			IOStreamCloseUtil.bufferWriterClose(bw);
			IOStreamCloseUtil.outputStreamWriterClose(osw);
			IOStreamCloseUtil.outputStreamClose(os);
		}
	}

	/**
	 * Two-pass setup: the bounds-only decode fills outWidth/outHeight without allocating pixels,
	 * then the options are switched to a real decode in RGB_565, at 2 bytes per pixel with no
	 * alpha.
	 */
	public static BitmapFactory.Options getBitmapOption(FileDescriptor fd,
			final int reqWidth) {
		if (fd == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, options);
		options.inSampleSize = computeSampleSize(options, reqWidth);
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return options;
	}

	/**
	 * target must be nonzero or the divisions throw. Example: w=1000, h=500, target=300 gives
	 * candidates 3 and 1, so 3; 1000/3=333 stays above 300, but 500/3=166 falls below, so the
	 * result is 2.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			final int target) {
		int w = options.outWidth;
		int h = options.outHeight;
		int candidateW = w / target;
		int candidateH = h / target;
		int candidate = Math.max(candidateW, candidateH);
		// Both sides are smaller than the target, so the image decodes at full size.
		if (candidate == 0) {
			return 1;
		}
		if (candidate > 1) {
			if ((w > target) && (w / candidate) < target) {
				candidate -= 1;
			}
		}
		if (candidate > 1) {
			if ((h > target) && (h / candidate) < target) {
				candidate -= 1;
			}
		}
		return candidate;
	}

	/**
	 * Crops from the top-left corner to the ratio over:under, with the long side following the
	 * bitmap's orientation. Example: a 1080x2400 bitmap with over=1920 and under=1080 fails 1080 >
	 * 1350, giving 1080x1920. over and under must be nonzero.
	 */
	public static Bitmap ImageCrop(Bitmap bitmap,int over,int under,boolean isRecycle) {
		if(bitmap == null){
			return null;
		}
		Bitmap result = null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int retX = 0;
		int retY = 0;
		int nw = 0;
		int nh = 0;
		if (w > h) {
			if (h > w * under / over) {
				nw = w;
				nh = w * under / over;
				retX = 0;
				retY = 0;
			} else {
				nw = h * over / under;
				nh = h;
				retX = 0;
				retY = 0;
			}
		} else {
			if (w > h * under / over) {
				nh = h;
				nw = h * under / over;
				retX = 0;
				retY = 0;
			} else {
				nh = w * over / under;
				nw = w;
				retX = 0;
				retY = 0;
			}
		}
		result = Bitmap.createBitmap(bitmap, retX, retY, nw, nh, null, false);
		// createBitmap can return the source itself when nothing changes, and recycling it then
		// would also recycle the result.
		if(isRecycle
				&& bitmap != null
				&& (!bitmap.equals(result))
				&& !bitmap.isRecycled()){
			bitmap.recycle();
		}
		return result;
	}
	public static void loadImg(Context context,ImageView flashView) 
	{
		// Defaults to the bundled welcome.png asset.
		loadImg(context,flashView,"welcome.png");
	}
	public static void loadImg(Context context,ImageView flashView,String imgUrl) 
	{
		// loopNum is shared by both loadImg variants and caps retries at three failed attempts; it
		// is reset on success and when a load gives up, so each load has its three attempts.
		if(loopNum==3){
			loopNum=0;
			return ;
		}
		try{
			// Bounds come from the asset's file descriptor while pixels come from a separate open
			// stream, so the bounds pass does not consume the decode stream. The descriptor is the
			// package's, so it is first moved to where the asset starts in it.
			AssetFileDescriptor asset=context.getAssets().openFd(imgUrl);
			new FileInputStream(asset.getFileDescriptor()).skip(asset.getStartOffset());
			// The sample factor is chosen against the screen width.
			BitmapFactory.Options options=Util.getBitmapOption(asset.getFileDescriptor(),MyApplication.screenWidth);
			Bitmap bitmap = BitmapFactory.decodeStream(context.getAssets().open(imgUrl), null, options);
			// Screen height is the long side, so the crop matches the screen's aspect ratio.
			bitmap=Util.ImageCrop(bitmap, MyApplication.screenHeight, MyApplication.screenWidth, true);
			flashView.setImageBitmap(bitmap);
			flashView.setScaleType(ImageView.ScaleType.CENTER_CROP);	
			// A success clears the counter so the next load starts with three attempts.
			loopNum=0;
		}catch(Exception e){
			e.printStackTrace();
			loopNum+=1;
			// The retry goes through the two-argument overload and so reloads welcome.png, not
			// imgUrl. After three failures the fourth call resets loopNum and returns, leaving the
			// view unchanged.
			loadImg(context,flashView);
		}
	}

	/**
	 * Unlike the view variant, this one retries with the same imgUrl and returns null after three
	 * failed attempts.
	 */
	public static Bitmap loadImg(Context context,String imgUrl)
	{
		Bitmap bitmap = null;
		if(loopNum==3){
			loopNum=0;
			return bitmap;
		}
		try{
			AssetFileDescriptor asset=context.getAssets().openFd(imgUrl);
			new FileInputStream(asset.getFileDescriptor()).skip(asset.getStartOffset());
			BitmapFactory.Options options=Util.getBitmapOption(asset.getFileDescriptor(),MyApplication.screenWidth);
			Bitmap b = BitmapFactory.decodeStream(context.getAssets().open(imgUrl), null, options);
			bitmap=Util.ImageCrop(b, MyApplication.screenHeight, MyApplication.screenWidth, true);
			loopNum=0;
		}catch(Exception e){
			e.printStackTrace();
			loopNum+=1;
			bitmap = loadImg(context,imgUrl);
		}
		return bitmap;
	}
	
	//将dp转换为pixel
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds non-negative values to nearest, e.g. 10dp at
		// density 2.625 gives 26.25, then 26.75, then 26.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dpValue*scale+0.5f);
	}

	//将sp转换为px
	public static int sp2px(Context context, float spValue) {
		// scaledDensity includes the user's font-size setting, unlike density.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int)(spValue*fontScale + 0.5f);
	}

	//将px转换为sp
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int)(pxValue/fontScale + 0.5f);
	}

	//将px转换为dp
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(pxValue/scale + 0.5f);
	}

	public static Dialog showBaseDialog(Context context,String title,String message,View customView,
			String positiveButtonText,DialogInterface.OnClickListener positiveOnclick,
			String negativeButtonText,DialogInterface.OnClickListener negativeOnclick){
		// Two-button form with no neutral button.
		return showBaseDialog(context, title, message, customView, positiveButtonText, positiveOnclick, negativeButtonText, negativeOnclick, null, null);
	}
	
	public static Dialog showBaseDialog(Context context,String title,String message,View customView,
			String positiveButtonText,DialogInterface.OnClickListener positiveOnclick){
		// Single-button form with only a positive button.
		return showBaseDialog(context, title, message, customView, positiveButtonText, positiveOnclick, null, null,null, null);
	}
	
	public static Dialog showBaseDialog(Context context,String title,String message,View customView,
			String positiveButtonText,DialogInterface.OnClickListener positiveOnclick,
			String negativeButtonText,DialogInterface.OnClickListener negativeOnclick,
			String netralButtonText,DialogInterface.OnClickListener netralOnclick){
		// The dialog is created but not shown, so the caller must call show(). A message takes
		// precedence, so customView is used only when message is null. Buttons are added only for
		// non-null text, and their listeners may be null.
		Dialog dialog = null;
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
		if(title != null){
			customBuilder.setTitle(title);
		}
		if(message != null){
			customBuilder.setMessage(message);
		}else {
			customBuilder.setContentView(customView);
		}
		
		if(positiveButtonText != null){
			customBuilder.setPositiveButton(positiveButtonText, positiveOnclick);	
		}
		
		if(negativeButtonText != null){
			customBuilder.setNegativeButton(negativeButtonText, negativeOnclick);
		}
		
		if(netralButtonText != null){
			customBuilder.setNeutralButton(netralButtonText, netralOnclick);
		}
		
		
		dialog = customBuilder.create();
		// Not cancelable, so the back key and outside touches do not dismiss it.
		dialog.setCancelable(false);

		return dialog;
	}
	
	public static String getTempDirectoryPath(Context ctx) {
	    File cache = null;

	    // SD Card Mounted
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	        cache = ctx.getExternalCacheDir();
	    } 
	    // Use internal storage
	    else {
	        // Used when external storage is not mounted; the directory is created if it is
	        // missing.
	        cache = ctx.getCacheDir();

	        // Create the cache directory if it doesn't exist
	        if (!cache.exists()) {
	            cache.mkdirs();
	        }
	    }

	    return cache.getAbsolutePath();
	}

	/**
	 * Builds a file:// URI for a new timestamped image file in the temp directory
	 * 
	 * @param ctx
	 * @return file Uri
	 */
	public static Uri getOutputImageFileUri(Context ctx) {

	    // Second resolution, so two calls in the same second produce the same path.
	    String ts = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

	    File file = new File(Util.getTempDirectoryPath(ctx), "IMG_" + ts + ".jpg");
	    return Uri.fromFile(file);
	}
	
	/**
	 * The image is sampled against w, then scaled so its width becomes w if it is landscape,
	 * otherwise its height becomes h; e.g. a 1500x1000 decode with w=600 scales by 0.4 to 600x400.
	 */
	public static Bitmap getBitmap(String filepath, int w, int h) {
		Bitmap resBmp = null;
		// Only paths containing '%' are URL-decoded; on a decoding error the raw path is kept.
		if (filepath.contains("%")) {
			try {
				filepath = URLDecoder.decode(filepath, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(new File(filepath));
			BitmapFactory.Options options = Util.getBitmapOption(fileInputStream.getFD(), w);
			resBmp = BitmapFactory.decodeFileDescriptor(fileInputStream.getFD(), null, options);
			Matrix m=new Matrix();
			// A failed decode leaves resBmp null, so this throws; the catch then returns null.
			int bitmap_width =resBmp.getWidth();
			int bitmap_height =resBmp.getHeight();
			// 计算scale
			float scale ;
			// 宽大于高 按指定宽度与图片宽度比例缩放
			if(bitmap_height < bitmap_width){
				scale = ((float)w) / bitmap_width ; 
			}else {
				// 高不小于宽 按指定高度与图片高度比例缩放
				scale = ((float)h) / bitmap_height ; 
			}
			m.postScale(scale,scale);
			//修复图片显示方向
			ExifInterface exif= new ExifInterface(filepath);
			int oriTag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			// 0 means no tag; flip and transpose values fall to default, leaving only the scale.
			if (oriTag > 0) {
				switch (oriTag) {
				case ExifInterface.ORIENTATION_NORMAL:
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					m.postRotate(90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					m.postRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					m.postRotate(270);
					break;

				default:
					break;
				}
			}
			// If EXIF reading throws first, the sampled but unscaled bitmap is returned.
			resBmp = Bitmap.createBitmap(resBmp, 0, 0, resBmp.getWidth(), resBmp.getHeight(),m, true);
		}catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			//内存溢出,回收
			System.gc();
			//按0.5缩小重试
			resBmp = getBitmap(filepath, w/2, h/2);
		}finally {
			// Closes this call's stream; the OOM retry opens and closes its own.
			IOStreamCloseUtil.inputStreamClose(fileInputStream);
		}
		return resBmp;
	}

	/**
	 * Resolves a file:// or content URI to a file path, or null if it can't be resolved
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String realPath=null;
		// A null contentUri skips this branch and fails in the query, which returns null.
		if(contentUri!=null&&contentUri.toString().startsWith("file://")){
			realPath=contentUri.toString().replace("file://", "");
		}
		else{
		     try { 
		         String[] proj = { MediaStore.Images.Media.DATA };
		         // A null cursor, missing DATA column or empty cursor throws, and the catch leaves
		         // realPath null.
		         Cursor cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
		         int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		         cursor.moveToFirst();
		         realPath=cursor.getString(column_index);
		         cursor.close();
		     } catch (Exception e) {}
		}
         return realPath;
	}
}
