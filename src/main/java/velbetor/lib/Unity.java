/*
 * Static Android helpers in one class cover notifications and alarms, alert dialogs, path parsing
 * and file-type checks, recursive deletion and sizing, external-storage figures, MediaStore
 * lookups, the Wi-Fi gateway address, and JPEG thumbnails for images, videos and views. The only
 * shared state is the list of image extensions, which this class never changes; both the extension
 * check and the image-thumbnail builder read it. The thumbnail methods follow one path: get a
 * Bitmap by decoding, extracting or capturing it, compress it as JPEG at quality 50 into a file,
 * then report the path or null. Video thumbnails try the platform ThumbnailUtils first and fall
 * back to the FFmpeg retriever when that gives no frame. Most failures are caught and printed
 * rather than thrown, but copyFile passes its exceptions to the caller.
 */
package velbetor.lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.Video;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifThumbnailDirectory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.Locale;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * Has only static methods and no instance state, so calls need no order or setup.
 */
public class Unity {
	/**
	 * Plain holder filled by SDCardSize; the two size fields are in bytes and the other four count
	 * blocks.
	 */
	public static class SDCardData{
		public long nTotalBlocks;	//SD總區塊數
		public long nBlocSize; 		//每個根本單位的大小
		public long nAvailaBlock; 	//SD可用區塊數
		public long nFreeBlock; 	//SD Free 區塊數
		public long nSDTotalSize; 	//SD  Total Size
		public long nSDFreeSize; 	//SD  Free Size
	}
	
	/**
	 * Result of getFileType; NONE means the extension matched none of the checked kinds.
	 */
	public static enum fileType {
		NONE,
		IMG,
		PDF,
	}
	
	/**
	 * Matched case-insensitively, so "JPG" and "Png" count as images; "jpeg" is not in the list.
	 */
	private static String[] imageFormat = { "jpg", "png", "gif" };
	
	/**
	 * With cleanFlag true, the notification is built but never shown, and every notification this
	 * app has posted is cancelled instead.
	 */
	public static final void setNotification(		Context context,Class<?> className,
													int iconID,
													String title,String msg,
													int defaults,
													boolean cleanFlag){
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);		
     	Intent ad_notifyIntent  = new Intent(context,className);
     	ad_notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
     	// Request code 0 and flags 0 mean a later call for the same activity class reuses the
     	// existing PendingIntent.
     	PendingIntent appIntent = PendingIntent.getActivity(context,0,ad_notifyIntent,0);
     	Notification ad_notification = new Notification();
        ad_notification.icon 		= iconID;
        ad_notification.tickerText 	= msg;
        ad_notification.defaults 	= defaults;
        ad_notification.setLatestEventInfo(context, title, msg, appIntent);
        if(cleanFlag)
        	notificationManager.cancelAll();
        else
        	notificationManager.notify(0, ad_notification);
	}
	
	/**
	 * sec is used both as the first delay and as the repeat interval, e.g. sec=30 gives a first
	 * alarm 30000 ms from now and then one every 30000 ms.
	 */
	public static final void setAlarmBroadcast(Context context,Class<?> className,int sec ,boolean loopFlag,boolean cleanFlag){
		long delayTime 			= 1000L * sec ;
        long firstTime			= System.currentTimeMillis() + delayTime;
        Intent ad_Intent 		= new Intent(context,className);
        // Cancelling works because an equal Intent with the same request code 0 resolves to the
        // same PendingIntent that was used when the alarm was set.
        PendingIntent pendIntent= PendingIntent.getBroadcast(context, 0, ad_Intent, 0);
        AlarmManager am 		= (AlarmManager)context.getSystemService(context.ALARM_SERVICE);
        if(cleanFlag)
        	am.cancel(pendIntent);
        else{
        	// RTC_WAKEUP uses wall-clock time and wakes the device when it fires.
        	if(loopFlag)
        		am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, delayTime, pendIntent);  
        	else
        		am.set(AlarmManager.RTC_WAKEUP, firstTime,pendIntent);
        }
		
	}
	
	/**
	 * The OK button has priority: when OkClick is non-null, the yes and no buttons are skipped
	 * even if their listeners are given. With no listener at all, the dialog shows no buttons and
	 * can still be closed with back, because this overload does not call setCancelable.
	 */
	public static void createAlertDialog(Context context,String title,String msg,
    									 String bt_OKStr,String bt_yesStr,String bt_noStr,
    									 DialogInterface.OnClickListener OkClick,
    									 DialogInterface.OnClickListener yesClick,
    									 DialogInterface.OnClickListener noClick ){
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context);
		MyAlertDialog.setTitle(title);  
	    MyAlertDialog.setMessage(msg); 
	    
	    if(OkClick != null)
	    	MyAlertDialog.setNeutralButton(bt_OKStr, OkClick);
	    else{
	    	if(yesClick != null)
	    		MyAlertDialog.setPositiveButton(bt_yesStr, yesClick);
	    	
	    	if(noClick != null)
	    		MyAlertDialog.setNegativeButton(bt_noStr, noClick);	    	
	    }    
	    
	    MyAlertDialog.show();
	}
	
	/**
	 * Same button rules as the overload above, except that back and outside touches cannot close
	 * the dialog. fontSize 0 keeps the default message size.
	 */
	public static void createAlertDialog(Context context,String title,String msg,int fontSize,
			 String bt_OKStr,String bt_yesStr,String bt_noStr,
			 DialogInterface.OnClickListener OkClick,
			 DialogInterface.OnClickListener yesClick,
			 DialogInterface.OnClickListener noClick ){
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(context);
		MyAlertDialog.setTitle(title);  
		MyAlertDialog.setMessage(msg); 
		MyAlertDialog.setCancelable(false);
		
		if(OkClick != null)
			MyAlertDialog.setNeutralButton(bt_OKStr, OkClick);
		else{
			if(yesClick != null)
				MyAlertDialog.setPositiveButton(bt_yesStr, yesClick);
			
			if(noClick != null)
				MyAlertDialog.setNegativeButton(bt_noStr, noClick);	    	
		}    	    		
		
		// The message TextView can only be found after show() has created the dialog's views,
		// which is why the size is set at this point.
		AlertDialog g = MyAlertDialog.show();
		if(fontSize != 0){
			TextView tv = g.findViewById(android.R.id.message);
			// setTextSize(float) reads the value in scaled pixels (sp).
			tv.setTextSize(fontSize);
		}
	}		
	
	/**
	 * Adds a theme resource id. With theme 0, or on systems older than Honeycomb where the
	 * two-argument Builder constructor does not exist, the plain builder is used and the theme is
	 * ignored.
	 */
	@SuppressLint("NewApi")
	public static void createAlertDialog(Context context,String title,String msg,int fontSize,int theme,
						 String bt_OKStr,String bt_yesStr,String bt_noStr,
						 DialogInterface.OnClickListener OkClick,
						 DialogInterface.OnClickListener yesClick,
						 DialogInterface.OnClickListener noClick ){
		AlertDialog.Builder MyAlertDialog;
		if (theme==0 || android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			MyAlertDialog = new AlertDialog.Builder(context);
		else{
			MyAlertDialog = new AlertDialog.Builder(context, theme);
		}
		MyAlertDialog.setTitle(title);  
		MyAlertDialog.setMessage(msg); 
		MyAlertDialog.setCancelable(false);
		
		if(OkClick != null)
			MyAlertDialog.setNeutralButton(bt_OKStr, OkClick);
		else{
			if(yesClick != null)
				MyAlertDialog.setPositiveButton(bt_yesStr, yesClick);
			
			if(noClick != null)
				MyAlertDialog.setNegativeButton(bt_noStr, noClick);	    	
		}    	    		
		
		AlertDialog g = MyAlertDialog.show();
		if(fontSize != 0){
			TextView tv = g.findViewById(android.R.id.message);
			tv.setTextSize(fontSize);
		}
	}		
	
	/**
	 * Chooses by the locale's country, not its language, e.g. a zh_TW locale gives "ch", zh_CN
	 * gives "sch", and zh_HK or en_TW give "eng" and "ch" respectively.
	 */
	public static String getSystemLang(){
		String LanID = Locale.getDefault().getCountry();
		if (LanID.equalsIgnoreCase("TW"))
			return "ch";
		else if (LanID.equalsIgnoreCase("CN"))
			return "sch";
		else
			return "eng";
	}
	
	/**
	 * view must be a WebView: a new ZoomButtonsController with hidden controls is put into
	 * WebView's private mZoomButtonsController field through reflection. When the field does not
	 * exist, or the value cannot be set, the exception is printed and the view is left unchanged.
	 */
	public static void setZoomControlGone(View view) {
        Field field;
        try {
            field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                    field.set(view, mZoomButtonsController);
            }catch (IllegalArgumentException e) {
                    e.printStackTrace();
            }catch (IllegalAccessException e) {
                    e.printStackTrace();
            }
	    }catch (SecurityException e) {
	            e.printStackTrace();
	    }catch (NoSuchFieldException e) {
	            e.printStackTrace();
	    }
       
    }
	
    /**
     * Returns a WeakReference whose get() is null when file is null or all decode attempts failed.
     * Callers should take get() once and keep that strong reference.
     */
    public static WeakReference<Bitmap> getBitmapFromFile(File file, int SampleSize) {
        Bitmap bm	= null;
        int retry	= 3;
        if ( file != null ){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither 				= false; // Disable Dithering mode
			opts.inPurgeable 			= false; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
			opts.inInputShareable 		= true; // Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
	        opts.inSampleSize 			= SampleSize;					
			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and has no alpha channel.
			opts.inPreferredConfig 		= Bitmap.Config.RGB_565;
			try {
				// inNativeAlloc is looked up by reflection so the code still runs where that field
				// does not exist; any lookup or set failure is silently ignored.
				Class bitmapFactoryOptionsClass = BitmapFactory.Options.class;
				Field inNativeAlloc 		= bitmapFactoryOptionsClass.getField("inNativeAlloc");
				inNativeAlloc.setBoolean(opts, true);
			} catch(IllegalArgumentException e) {
			} catch(SecurityException	e) { 
			} catch(IllegalAccessException e) {
			} catch(NoSuchFieldException e) {
			}

	        // With retry starting at 3, the post-decrement test runs the decode at most three
	        // times. There is a 100 ms sleep after each null result, including the last one.
	        while(retry-- > 0){
	        	try{
	        		bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	        	}catch(OutOfMemoryError e){
	        		e.printStackTrace();
	        	}
	        	if(bm != null)
	        		break;
	        	SystemClock.sleep(100);	        		        	
			}
        }
        return new WeakReference<Bitmap>(bm);
     }
    
    public static void recycleBitmap(Bitmap bm){
		if(bm != null  && !bm.isRecycled())
			bm.recycle();       		         
    } 
    
	/**
	 * Reads outWidth and outHeight, so options must come from an earlier bounds decode; if both
	 * are 0 the result is 1. The ratio is taken on the shorter side: 4000x3000 with a 800x600
	 * request gives round(3000/600)=5. Rounding can give 0, e.g. 1000x200 against 800x600 gives
	 * round(0.33)=0, and BitmapFactory treats values below 1 as 1.
	 */
	public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height 	= options.outHeight;
	    final int width 	= options.outWidth;
	    int inSampleSize 	= 1;
	
	    if (height > reqHeight || width > reqWidth) {
	
	        // Calculate ratios of height and width to requested height and width
	        if(width>height)
	            inSampleSize = Math.round((float)height / (float)reqHeight);
	        else
	            inSampleSize = Math.round((float)width / (float)reqWidth);  
	    }
	    
	    return inSampleSize;
	}
	
	/**
	 * Tests only the kind asked for, e.g. "a/b.PNG" with IMG gives IMG but with PDF gives NONE.
	 * Any other match kind gives NONE.
	 */
	public static fileType getFileType(fileType mathcType,String filePath ){
		fileType type	= fileType.NONE;
		String extension 	= getFileExtension(filePath);
		switch(mathcType){
			case IMG:
				if(checkImageExtension(extension))
					type = fileType.IMG;
				break;
			case PDF:
				if(extension.toLowerCase().equals("pdf"))
					type = fileType.PDF;
				break;
			default:
			break;
		}
		
		return type;
	}
	
	/**
	 * Images are checked before PDF; a path with no dot has extension "" and gives NONE.
	 */
	public static fileType getFileType(String filePath ){
		fileType type	= fileType.NONE;
		String extension 	= getFileExtension(filePath);
		if(checkImageExtension(extension))
			type = fileType.IMG;
		else if(extension.toLowerCase().equals("pdf"))
			type = fileType.PDF;
		else
			type = fileType.NONE;
		
		return type;	
	}
	
	/**
	 * extension must be non-null and without its dot, e.g. "gif" matches but ".gif" does not.
	 */
	public static boolean checkImageExtension(String extension){
		boolean finded = false;
		int formatLen = imageFormat.length;
        for(int i = 0 ; i < formatLen; i++){
        	if(extension.equalsIgnoreCase(imageFormat[i])){
        		finded = true;
        		break;
        	}    	
        }    
        return finded;
	}
	
	/**
	 * Returns the part after the last '/', e.g. "a/b/c.jpg" gives "c.jpg". A trailing slash gives
	 * "" and a null or empty path gives "".
	 */
	public static String getFileNameAndExtension(String filepath) {
		String filename = "";	
		if(filepath != null && filepath.length() > 0) {				  			  
			int filenamePos = filepath.lastIndexOf('/');
			if(filenamePos >= 0)
				filename = filepath.substring(filenamePos + 1);
			else
				filename = filepath;
		}
		return filename;
	}

	/**
	 * Takes the text after the last '.' anywhere in the path, so "a/b/c.tar.gz" gives "gz", "pic."
	 * gives "", and "dir.v2/readme" gives "v2/readme".
	 */
	public static String getFileExtension(String filepath) {
		String extension = "";
		if(filepath != null && filepath.length() > 0) {				  			  
			int filenamePos = filepath.lastIndexOf('.');
			if(filenamePos >= 0)
				extension = filepath.substring(filenamePos + 1);
			else
				extension = "";
		}
		return extension;
	}

	/**
	 * Drops the directory part and then the final extension, e.g. "a/b/c.tar.gz" gives "c.tar" and
	 * ".hidden" gives "".
	 */
	public static String getFileName(String filepath) {
		String filename = "";
		if(filepath != null && filepath.length() > 0) {				  			  
			int filenamePos = filepath.lastIndexOf('/');
			if(filenamePos >= 0)
				filename = filepath.substring(filenamePos + 1);
			else
				filename = filepath;
			
			if(!filename.equalsIgnoreCase("")) {
				int dotPos = filename.lastIndexOf('.');
				if(dotPos >= 0) {
					filename = filename.substring(0, dotPos);
				}
			}
		}
			
		return filename;
	}
	
	/**
	 * For a writable directory, files are deleted, subdirectories are removed whole, and the
	 * directory itself goes only when rm_self is true. Failed child deletions are logged, and the
	 * result of each recursive call is ignored, so false means only that the top-level path was
	 * not writable.
	 */
	public static Boolean rmRecursive(File path,Boolean rm_self){
		
		if(path.isDirectory() && path.canWrite()){
			for (File currentFile : path.listFiles()){                           
                if (currentFile.isDirectory()){
                	rmRecursive(currentFile,true);
                } 
                else{
                    if(!currentFile.delete()){
                    	MyLogger.e("MyData rmRecursive", "DELETE ["+currentFile.getAbsolutePath()+"] FAIL");
                    }
                }
            }		
			
			if(rm_self)
				path.delete();
				
		}
		else if (path.canWrite())
			path.delete();
		else
			return false;
		
		return true;
		
	}
	
	/**
	 * Uses binary steps of 1024, 1024² and 1024³ with two decimals, e.g. 1536 gives "1.50KB" and
	 * 512 gives "512.00B". The "#.00" pattern prints no leading zero, so 0 gives ".00B", and the
	 * decimal separator follows the default locale.
	 */
	public static String FormetFileSize(long fileS,boolean haveGB) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024)
			fileSizeString = df.format((double) fileS) + "B";
		else if (fileS < 1048576)
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		else if (fileS < 1073741824)
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		else if(haveGB)
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		else
			fileSizeString = df.format((double) fileS /1048576) + "MB";
		return fileSizeString;
	}
	
	/**
	 * Copies in 4096-byte chunks and overwrites dest. Any I/O exception propagates to the caller.
	 */
	public static void copyFile(File orig, File dest)throws Exception{
	    byte[] buffer = new byte[4096];
	    FileInputStream fis   = new FileInputStream(orig);
	    FileOutputStream fos  = new FileOutputStream(dest);
	    int size;
	
	    // read returns the number of bytes filled, which can be fewer than 4096 on the last chunk,
	    // so only size bytes are written; -1 marks end of file.
	    while((size=fis.read(buffer,0,buffer.length))!=-1)
	        fos.write(buffer,0,size);
	
	    fis.close();
	    fos.close();		
	}
	
	/**
	 * Fills existing when it is given, otherwise a new object. When external storage is not
	 * mounted, the fields are left as they were, which is zero for a new object.
	 */
	public static SDCardData SDCardSize(SDCardData existing ){
		SDCardData data = ( existing != null) ? existing : new SDCardData();

		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File pathFile 		= Environment.getExternalStorageDirectory();
			StatFs statfs 		= new StatFs(pathFile.getPath());
			
			data.nTotalBlocks 	= statfs.getBlockCount();		//SD總區塊數
			data.nBlocSize 		= statfs.getBlockSize(); 		//每個根本單位的大小
			data.nAvailaBlock	= statfs.getAvailableBlocks(); 		//SD可用區塊數
			data.nFreeBlock 	= statfs.getFreeBlocks(); 		//SD Free 區塊數

			// Both factors are long, so the product cannot overflow int, e.g. 1,000,000 blocks of
			// 4096 bytes gives 4,096,000,000 bytes.
			data.nSDTotalSize 	= data.nTotalBlocks   * data.nBlocSize; //SD  Total Size
			// Free size counts blocks available to apps, not the raw free block count.
			data.nSDFreeSize 	= data.nAvailaBlock  * data.nBlocSize; //SD  Free Size
		}
		
		return data;
	}
	
	/* 產生小圖 */
	public static String createThumbnail(String origPath,String outDir){
		boolean image_f	= false;
		File file		= new File(origPath);
		File newFile 	= null;
		
		String 	name 				= file.getName();
		int 	index 				= name.lastIndexOf('.');
		String 	fileName 			= null; 
		String 	fileExtension 		= null;
		
		
		if (index >= 0)
			fileName = name.substring(0, index);
		else
			fileName = name;
		
		if(index >= 0)
			fileExtension	= name.substring(index + 1, name.length());
		else
			fileExtension	= "";
		
        // Repeats the checkImageExtension test on the part of the name after the last dot.
        for(int i = 0 ; i < imageFormat.length; i++){
        	if(fileExtension.equalsIgnoreCase(imageFormat[i])){
        		image_f = true;
        		break;
        	}    	
        }         	 

		if (file != null && file.exists() && file.isFile()){
			if(image_f){
				// Decodes at sample size 4, which keeps a quarter of each dimension.
				Bitmap bm = getBitmapFromFile(file,4).get();
				if(bm!= null){
			    	try{
			        	newFile 				= new File(outDir,fileName+"_small_.jpg");
			            FileOutputStream out	= new FileOutputStream(newFile);
			            // Scales to exactly 200x150 whatever the source aspect ratio, so other
			            // shapes are stretched.
			            bm						= Bitmap.createScaledBitmap(bm, 200, 150, true);
			            bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
			            out.flush();
			            out.close();
				    } catch (FileNotFoundException e) {
				        e.printStackTrace();
				    } catch (IOException e) {
				        e.printStackTrace();
				    }
			    	
					if(!bm.isRecycled())
						bm.recycle();
			    	
					// Writes "<name>_small_.jpg" under outDir, e.g. "photo.png" gives
					// "photo_small_.jpg". The path is returned only when the written file is
					// non-empty.
					return (newFile!= null  && newFile.length()!= 0)? newFile.getAbsolutePath():null;
				}else
					return null;
			}else{
				
			        return null;
			} 
		}else
	        return null;
	}
	       
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static String createVideoThumbnail(String filePath,String outDir){
		File file		= new File(filePath);
		
		String 	name 				= file.getName();
		int 	index 				= name.lastIndexOf('.');
		String 	fileName 			= null; 
		File newFile				= null;
		
		if (index >= 0)
			fileName = name.substring(0, index);
		else
			fileName = name;
		
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath,Video.Thumbnails.MINI_KIND);
		newFile = new File(outDir,fileName+".jpg");
		if( bitmap != null){
			try {		
				FileOutputStream out 	= new FileOutputStream(newFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
	            out.flush();
	            out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	
		}else{
			// A null from ThumbnailUtils means the platform could not get a frame, so the FFmpeg
			// retriever is tried next with the same output file.
			createVideoThumbByFFmpeg(filePath, newFile.getAbsolutePath());
		}

		return (newFile != null  && newFile.exists() && newFile.length() != 0)?newFile.getAbsolutePath():null;
	}    	
		
	/**
	 * Nothing is written when the drawing cache is null, as happens for a view that has not been
	 * laid out or has zero size.
	 */
	public static void convertViewToJpeg(View view, String outputPath){
    	File newFile = new File(outputPath);    	
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
    	// The cache is copied before destroyDrawingCache frees it; RGB_565 drops alpha, and JPEG
    	// cannot store alpha anyway.
    	Bitmap bitmap = view.getDrawingCache() == null ? null : view.getDrawingCache().copy(Bitmap.Config.RGB_565, false);
    	view.destroyDrawingCache();
		if( bitmap != null){
			try {		
				FileOutputStream out 	= new FileOutputStream(newFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
	            out.flush();
	            out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
	}

	/**
	 * Finds the thumbnail through a sub-select that matches the video row whose _data equals
	 * filepath. It returns column 1, the thumbnail's data path, from the first row, or null when
	 * no row matches.
	 */
	public static String getVideoThumbnailPath(ContentResolver cr, String filepath){
		String[] VIDEOTHUMBNAIL_TABLE = { BaseColumns._ID, Video.VideoColumns.DATA};		
		String VideoThumbnailPath = null;
		Uri videoUri = Video.Thumbnails.getContentUri("external");
		Cursor c = cr.query(videoUri, VIDEOTHUMBNAIL_TABLE, "video_id In ( select _id from video where _data =?)", new String[] {filepath},	null);
		if(c != null && c.moveToFirst())
        {
			VideoThumbnailPath = c.getString(1);
        }
		if(c != null)
			c.close();
		
		return VideoThumbnailPath;
	}	
	
	/**
     * 获取缩略图
     * @param context
     * @param filePath
     * @return
     */
    public static String getImageThumbnailPath(Context context,String filePath){
    	// The thumbnail is matched by the id from getImageId; when the image is not found that id
    	// is "0", so the query normally finds nothing and null is returned.
    	String[] IMAGETHUMBNAIL_TABLE = { BaseColumns._ID, Images.Thumbnails.IMAGE_ID,Images.Thumbnails.DATA};
        String thumbnailPath = null;
        Cursor thumbCursor = null;
        try{
             thumbCursor = context.getContentResolver().query(
            		Thumbnails.EXTERNAL_CONTENT_URI,
                    IMAGETHUMBNAIL_TABLE, Images.Thumbnails.IMAGE_ID + " = " + getImageId(context,filePath) + " AND "+ Images.Thumbnails.KIND + " = " + Images.Thumbnails.MINI_KIND, null,
                    null);

             if(thumbCursor.moveToFirst()){
                 int thumbColumnIndex = thumbCursor.getColumnIndexOrThrow(Images.Thumbnails.DATA);
                 thumbnailPath = thumbCursor.getString(thumbColumnIndex);
             }

       }finally{
              if(thumbCursor != null)
            	  thumbCursor.close();
       }

      return thumbnailPath;
    }
    
	/**
	 * Returns the MediaStore _ID, as a string, of the first image whose DATA equals path, or "0"
	 * when there is no cursor or no row.
	 */
	public static String getImageId(Context context,String path){ 
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, MediaStore.Images.Media.DATA+"=?", new String[] {path}, null);
	
		if (cursor != null){
			try {
				if(cursor.moveToFirst()) 
					return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
			} finally {
				cursor.close();
			}
		}
	
		return "0"; 
	}
	
	/**
	 * No FLAG_ACTIVITY_NEW_TASK is set, so context should be an Activity.
	 */
	public static void checkWifi(Context context){
		Intent it = new Intent(Settings.ACTION_WIFI_SETTINGS);
		context.startActivity(it);
	}
	
	
	/**
	 * Returns the DHCP gateway in dotted form, or null when the gateway field is 0, for example
	 * when Wi-Fi has no lease.
	 */
	public static String getGateway(Context context){
		String gw_str;
		WifiManager wifi = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		gw_str = null;
		if(dhcp.gateway != 0){
		    int gw = dhcp.gateway; 
		    // The int holds the address with its first octet in the lowest byte, e.g. 0x0101A8C0
		    // gives 192.168.1.1. The shift binds before &, and the 0xFF mask removes the sign bits
		    // that >> copies.
		    gw_str = "" +(gw & 0xFF) + "." + ((gw >> 8) & 0xFF) + "." + ((gw >> 16) & 0xFF) + "." + (gw >> 24 & 0xFF);
		}		
	
		return gw_str;
	}	
	
	/**
	 * Adds up file lengths recursively; directories add nothing themselves, and a missing path
	 * adds 0.
	 */
	public static long getDirectorySize(String path){
		File file = new File(path);
		long result = 0;
		if (file.isDirectory()) {
			for (File f : file.listFiles()){
				result += getDirectorySize(f.getAbsolutePath());
			}
		}
		else{
		   result += file.length();
		}
		
		return result;
	}
	
	/**
	 * Deletes only files and leaves every directory in place. Results from deeper levels are
	 * ignored, so false only means path itself was a non-writable file.
	 */
	public static Boolean clearDirectory(String path){
		File file = new File(path);
		if (file.isDirectory()) {
			for (File f : file.listFiles()){
				clearDirectory(f.getAbsolutePath());
			}
		}
		else
		{
			if (file.canWrite())
				file.delete();
			else
				return false;
		}		
		
		return true;
	}
		
	/**
	 * If the retriever cannot open source, it is released and nothing is written. Otherwise it is
	 * released after the frame is handled, whether or not a frame came back.
	 */
	public static void createVideoThumbByFFmpeg(String source,String output_path){
	    FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
	    try {  
	        mmr.setDataSource(source);
	    } catch (IllegalArgumentException e1) {
	        e1.printStackTrace();
	        mmr.release();
	        return;
	    }
	    
	    // OPTION_CLOSEST asks for the frame nearest time 1 rather than the nearest key frame.
	    Bitmap bitmap = mmr.getFrameAtTime(1,FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
	    if(bitmap != null){
		    File file = new File(output_path);
		    MyLogger.log("output_path: "+output_path);
		    FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
			    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);  
			    fos.flush();  
			    fos.close(); 
			    
		    } catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		      
		    if(!bitmap.isRecycled ()){
		    	bitmap.recycle();
		    	// Recycling frees the Bitmap's pixel memory at once; System.gc() only asks the VM
		    	// to collect.
		    	System.gc();
		    }
		}
	    mmr.release();
	}
	
	/**
	 * Same flow as createVideoThumbByFFmpeg, but the frame is requested at a 120x120 size and each
	 * step is logged, ending with whether the output file exists.
	 */
	public static void createVideoScaledThumbByFFmpeg(String source,String output_path){
		MyLogger.log("[java] new FFmpegMediaMetadataRetriever");
	    FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
	    MyLogger.log("[java] try setDataSource: "+source);
	    try {  
	        mmr.setDataSource(source);
	    } catch (IllegalArgumentException e1) {
	        e1.printStackTrace();
	        mmr.release();
	        return;
	    }
	    
	    Bitmap bitmap = mmr.getScaledFrameAtTime(1,FFmpegMediaMetadataRetriever.OPTION_CLOSEST, 120, 120);
	    if(bitmap != null){
		    File file = new File(output_path);
		    MyLogger.log("output_path: "+output_path);
		    FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
			    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);  
			    fos.flush();  
			    fos.close(); 
			    
		    } catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		      
		    if(!bitmap.isRecycled ()){
		    	bitmap.recycle();
		    	System.gc();
		    }	
		    
		    MyLogger.log("file("+file.getAbsolutePath()+") exist? : "+file.exists());
		}
	    mmr.release();
	}
	
	/**
	 * Reads the metadata from is, which is left open for the caller. Only the first EXIF thumbnail
	 * directory is used, and nothing is written when the image has none.
	 */
	public static void createThumbImageFromSteam(BufferedInputStream is,String output){
		try {
			Metadata metadata = ImageMetadataReader.readMetadata(is);

			ExifThumbnailDirectory thumbnailDirectory = metadata.getFirstDirectoryOfType(ExifThumbnailDirectory.class);
			if(thumbnailDirectory != null){
				try {
					// writeThumbnail writes the embedded thumbnail bytes to output; a
					// MetadataException, raised when the directory holds no thumbnail data, is
					// printed and ignored.
					thumbnailDirectory.writeThumbnail(output);
				} catch (MetadataException e) {
					e.printStackTrace();
				}
			}
		} catch (ImageProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Same as createThumbImageFromSteam, but the metadata is read from src and the output path is
	 * logged before writing.
	 */
	public static void createThumbImageFromFile(File src, String output){
		try {
			Metadata metadata = ImageMetadataReader.readMetadata(src);

			ExifThumbnailDirectory thumbnailDirectory = metadata.getFirstDirectoryOfType(ExifThumbnailDirectory.class);
			if(thumbnailDirectory != null){
				try {
					MyLogger.log("output: "+output);
					thumbnailDirectory.writeThumbnail(output);
				} catch (MetadataException e) {
					e.printStackTrace();
				}
			}
		} catch (ImageProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}			
	}

}
