/*
 * Runs an image-sequence-to-video conversion in the background through the native "ffmpegutils"
 * library while a progress dialog is shown. Callers construct it with the image folder and audio
 * path, call setConvertVideoParams, and then execute it. Without a destination name the native
 * call is skipped. After the work finishes, it empties the source image folder, dismisses the
 * dialog and notifies the optional CONVERT callback.
 */
package velbetor.lib;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public class MyVideoConverter extends AsyncTask<Void, Void, Void> 
{
	private final Context mContext;
	private ProgressDialog dialog;
	
	private String path;
	private String audio_path;
	private int width;
	private int height;
	private String dest_name;
	private int fps;
	private int img_count;
	private int record_time;
    
	public boolean convert_f = true;
	public boolean wFinish_f = false;
	static {
		// The native library is loaded when the class initializes, so both native methods below
		// can be called before any instance exists.
		System.loadLibrary("ffmpegutils");
	}
	
	// 0: show the progress dialog, 1: dismiss it
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:
					dialog = ProgressDialog.show(mContext, null, "Converting ...");
					break;
				case 1:
					// Relies on message 0 having created the dialog first; onPreExecute posts 0
					// before doInBackground and onPostExecute posts 1.
					dialog.dismiss();
					break;
				default:
					break;
			}
		}
	};
	
	public MyVideoConverter(Context mContext, final String path, final String audio_path, final int width, final int height) 
	{
		this.mContext = mContext;
		this.path = path;
		this.audio_path = audio_path;
		this.width = width;
		this.height = height;
	}

    @Override
	protected void onPreExecute() {
		handler.sendEmptyMessage(0);
	}

    @Override
	protected Void doInBackground(Void... params) 
    {
    	// dest_name stays null until setConvertVideoParams is called, so executing without it only
    	// runs the cleanup in onPostExecute.
    	if(dest_name != null && dest_name.length() > 0)
    		convertToVideo(path, dest_name, audio_path, width, height, fps, img_count, record_time);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) 
	{
		// clear the contents of the source image folder
		File file = new File(path);
		// Creates the folder if it is missing, so rmRecursive always gets an existing directory.
		if(file != null && !file.exists())
			file.mkdirs();
		Unity.rmRecursive(file, false);
		handler.sendEmptyMessage(1);
		// The callback fires only after the folder is cleared and dismissal is posted.
		if(this.convert != null)
			this.convert.end();
	}
	
	public void setConvertVideoParams(String dest_name, long fps, int img_count, long record_time)
	{
		this.dest_name = dest_name;
		// Narrowing casts: fps and record_time above Integer.MAX_VALUE wrap to other values.
		this.fps = (int) fps;
		this.img_count = img_count;
		this.record_time = (int) record_time;
	}
	

	public native static int convertToVideo(String imagePath, String destPath, String audio_path, int dest_width, int dest_height, int fps, int img_cnt, int record_time);
	public native static int decodeVideoToJPG(String video_path, String destPath, int framePicNum);
	
	public interface CONVERT
	{
		void end();
	};
	
	public CONVERT convert = null;
	public void setConvert(CONVERT convert)
	{
		this.convert = convert;
	}
}
