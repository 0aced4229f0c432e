/*
 * Produces thumbnail images for a queue of remote files and reports progress through a Handler.
 * Callers add files with addDownloadThumbFileToQueue, then start one worker thread with
 * startDownload or createDownloadThumbThread. The worker takes entries from the head of the shared
 * list under a flag-based spin lock and picks a method from the temp-file flag, the quick-file
 * flag and the name suffix. It tries each entry up to three times, 500 ms apart, and puts a failed
 * entry back at the tail once. Methods return 0 on success or an HTTP-style code, and the worker
 * sends message 2 per success and 17 when the queue drains. stopDownload clears the flags, closes
 * the connection held in the fields and interrupts the worker.
 */
package com.pelbevex.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import com.pelbevex.MyData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import velbetor.lib.MyLogger;
import velbetor.lib.Unity;

public class GetThumbFromHTTPRequest {
	private static final boolean isDebug = true;
	private static final String TAG = "GetThumbFromHTTPRequest";

	private MyData my;

	private Handler handler;
	private Context context;
	private String thumbnailPath;

	private Socket socket;
	/**
	 * Most recent connection and stream opened by a download method, kept so stopDownload can
	 * close them from another thread.
	 */
	private HttpURLConnection connection;
	private InputStream downloadInputStream;

	/**
	 * Shared between callers and the worker; every change in this class happens between
	 * downloadThumbQueueLock and downloadThumbQueueUnlock.
	 */
	public List<MyDownloadFile> downloadThumbQueue = new ArrayList<MyDownloadFile>();
	private volatile boolean downloadThumbQueue_lock = false;

	private Thread downloadThumbThread;
	/**
	 * True while the worker runs; downloadFile also reads it on every chunk, so clearing it stops
	 * a transfer in progress.
	 */
	private boolean isDownloadThumbing = false;
	private boolean isCanceled = false;
	private String recentTempPath = "";
	/**
	 * Free external-storage bytes, filled in by SDCardSize; stays 0 until storage is seen mounted.
	 */
	private long nSDFreeSize;
	private File tmpFileDir = null;

	/**
	 * The temp directory name is thumbnailPath with "tmp" appended directly, so only a trailing
	 * separator in thumbnailPath places it inside that folder.
	 */
	public GetThumbFromHTTPRequest(Context context, MyData my, Handler handler, String thumbnailPath, String recentTempPath, String sRecordDownloadUrl) {
		this.context = context;
		this.my = my;
		this.handler = handler;
		this.recentTempPath = recentTempPath;

		tmpFileDir = new File(thumbnailPath + "tmp" );
		if ( tmpFileDir != null && !tmpFileDir.exists() ) {
			tmpFileDir.mkdirs();
		}

		this.thumbnailPath = thumbnailPath;
	}

	/**
	 * Entries are deduplicated by getName, the URL or path, so adding the same file twice while it
	 * is still queued has no effect.
	 */
	public void addDownloadThumbFileToQueue(MyDownloadFile file) {
		MyLogger.log(Log.WARN, "download thumb name: " + file.getName());
		downloadThumbQueueLock();
		if(!isQueuing(file)) {
			downloadThumbQueue.add(file);
		}
		downloadThumbQueueUnlock();
	}

	/**
	 * Linear scan by name; callers hold the queue lock so the list cannot change during iteration.
	 */
	private boolean isQueuing(MyDownloadFile file) {
		boolean isFound = false;
		if (downloadThumbQueue != null && downloadThumbQueue.size() > 0) {
			for (MyDownloadFile f : downloadThumbQueue) {
				if (f.getName().equals(file.getName())) {
					isFound = true;
					break;
				}
			}
		}
		return isFound;
	}

	/**
	 * Only one worker may exist: the field is non-null while it runs, and the thread sets it back
	 * to null when the queue drains.
	 */
	public void createDownloadThumbThread() {
		if(downloadThumbThread == null) {
			downloadThumbThread = new Thread() {
				@Override
				public void run() {
					try {
						MyLogger.log("thumb queue:" + downloadThumbQueue.size());
						isCanceled = false;
						List<String> requeued = new ArrayList<String>();	// files already put back once
						/****** start: download video file thumb image ******/
						while (!isCanceled && downloadThumbQueue.size() > 0) {
							isDownloadThumbing = true;
							downloadThumbQueueLock();
							MyDownloadFile downloadFile = downloadThumbQueue.remove(0);
							downloadThumbQueueUnlock();
							// A nonzero start value, so a path that never assigns result counts as
							// a failure.
							int result = 0xff;
							MyLogger.log("download thumb name: " + downloadFile.getName() + ", downloadFile isTempFile: " + downloadFile.isTempFile());
							if (downloadFile.isTempFile()) {//temp file
								// With nRetry at 3 and the pre-decrement test, a file is tried at
								// most three times: after failures the counter becomes 2, then 1,
								// then 0 and stops.
								int nRetry = 3;
								do {
									MyLogger.log("hasQuickFile: " + downloadFile.hasQuickFile());
									if (downloadFile.hasQuickFile()) {//create image
										// Quick files whose names end in the video-thumbnail
										// extension or ".thm" are downloaded as they are; the
										// target keeps TEMP_TYPE_NAME if the name ends with it and
										// otherwise gets ".jpg".
										if (downloadFile.getName().toLowerCase(Locale.getDefault()).endsWith(MyData.VIDEO_THUMBNAIL_EXT) || downloadFile.getName().toLowerCase(Locale.getDefault()).endsWith(".thm")) {
											result = downloadFile(downloadFile, thumbnailPath + "/" + downloadFile.getId().toLowerCase(Locale.getDefault()) + (downloadFile.getName().endsWith(MyData.TEMP_TYPE_NAME) ? MyData.TEMP_TYPE_NAME : ".jpg"), 0l, 0);
										} else {
											result = retrieveThumbImageOfVideo(downloadFile, thumbnailPath + "/" + downloadFile.getId().toLowerCase() + ".jpg");
										}
									} else {//create thumb image
										// Without a quick file, image names are fetched and shrunk
										// into "<id>_small_.jpg"; any other name is treated as
										// video and a frame is extracted.
										if(downloadFile.getName().toLowerCase(Locale.getDefault()).endsWith(MyData.VIDEO_THUMBNAIL_EXT)){
											result = retrieveThumbImage(downloadFile, thumbnailPath + "/" + downloadFile.getId().toLowerCase(Locale.getDefault())+"_small_"+".jpg");
										}else{
											result = retrieveThumbImageOfVideo(downloadFile, thumbnailPath + "/" + downloadFile.getId().toLowerCase() + ".jpg");
										}
									}
									if(result == 0) {
										handler.sendEmptyMessage(2);
									}
									MyLogger.log(Log.INFO, "sleep 500 ms");
									// The pause also runs after a success, spacing requests to the
									// server.
									sleep(500);
								} while (!isCanceled && result != 0 && --nRetry > 0);
							} else {//record file
								int nRetry = 3;
								do {
									if(downloadFile.getName().toLowerCase(Locale.getDefault()).endsWith(MyData.VIDEO_THUMBNAIL_EXT)) {
										// Record files go to recentTempPath instead of
										// thumbnailPath.
										result = retrieveImage(downloadFile, recentTempPath + "/" + downloadFile.getId().toLowerCase(Locale.getDefault()) + ".jpg");
									}else {
										result = retrieveThumbImageOfVideo(downloadFile, recentTempPath + "/" + downloadFile.getId().toLowerCase() + ".jpg");
									}
									if(result == 0) {
										handler.sendEmptyMessage(2);
									}
									MyLogger.log(Log.INFO, "sleep 500 ms");
									sleep(500);
								} while (!isCanceled && result != 0 && --nRetry > 0);
							}
							//-------------------------------------------------------------------------------------------------------
							if (!isCanceled && result != 0) {// download fail, add file back to the end of queue, once
								MyLogger.log(Log.WARN, "download thumb name: " + downloadFile.getName() + " result != 0");
								downloadThumbQueueLock();
								// The requeued list limits each name to one return per worker run,
								// so a file that keeps failing gets at most six attempts.
								if(!isQueuing(downloadFile) && !requeued.contains(downloadFile.getName())) {
									requeued.add(downloadFile.getName());
									downloadThumbQueue.add(downloadFile);
								}
								downloadThumbQueueUnlock();
							}
						}

						// These lines run only when the loop ends normally; an interrupt during
						// sleep jumps to the empty catch, so message 17 is not sent.
						isDownloadThumbing = false;
						handler.sendEmptyMessage(17);
						downloadThumbThread = null;
					} catch (InterruptedException e) {
					}
				}
			};
			downloadThumbThread.start();
		} else {
			MyLogger.log(Log.ERROR, "downloadThumbThread != null");
		}
	}

	public boolean isDownloadThumbing() {
		return isDownloadThumbing;
	}

	/**
	 * Synchronized so only one caller at a time can test and set the flag; it polls every 10 ms
	 * while another holder keeps it. Unlock is a plain write to the volatile flag.
	 */
	private synchronized void downloadThumbQueueLock() {
		while (downloadThumbQueue_lock) {
			SystemClock.sleep(10);
		}
		downloadThumbQueue_lock = true;
	}

	private void downloadThumbQueueUnlock() {
		downloadThumbQueue_lock = false;
	}

	public void clearDownloadThumbQueue() {
		downloadThumbQueueLock();
		if (downloadThumbQueue != null && downloadThumbQueue.size() > 0) {
			downloadThumbQueue.clear();
		}
		downloadThumbQueueUnlock();
	}

	/**
	 * Free bytes are available blocks times block size, multiplied as long values: for example
	 * 1,000,000 blocks of 4096 bytes give 4,096,000,000.
	 */
	public void SDCardSize(){
		File pathFile;
		StatFs statfs;
		long nBlocSize;
		long nAvailaBlock;

		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			pathFile = Environment.getExternalStorageDirectory();
			statfs = new StatFs(pathFile.getPath());
			nBlocSize = statfs.getBlockSize();
			nAvailaBlock = statfs.getAvailableBlocks();
			nSDFreeSize = nAvailaBlock * nBlocSize;
		}
	}

	/**
	 * Sends a GET to the URL in getName and, on status 200, writes the body to the shared tmpFile
	 * before moving it to filename. A non-200 status keeps 408, FileNotFoundException gives 400,
	 * and 0 means the move was reached.
	 */
	public int retrieveImage(MyDownloadFile downloadFile, String filename) {
		int result = 408;
		int error_code = 0;		
		File myfile = new File(filename);
		HttpURLConnection connection = null;	// this download's own: stopDownload may clear the fields meanwhile
		InputStream downloadInputStream = null;

		try {
			URL feedUrl = new URL(downloadFile.getName());
			MyLogger.log("download thumb File url=" + downloadFile.getName());
			// Kept in a local and in the field: the field lets stopDownload close it, and the
			// local still works if the field is cleared meanwhile.
			connection = this.connection = (HttpURLConnection) feedUrl.openConnection();
			connection.setConnectTimeout(60000);//60000;  60s
			connection.setReadTimeout(30000);//30000;  30s
			connection.setRequestMethod("GET");
			connection.connect();

			if(connection != null)
				error_code = connection.getResponseCode();

			if(error_code == 200){//succesull
				downloadInputStream = this.downloadInputStream = connection.getInputStream();
				int nRead = 0;
				byte [] buffer = new byte[102400];
				File f = new File(tmpFileDir, "tmpFile");
				OutputStream out = new FileOutputStream(f);
				while (downloadInputStream != null && (nRead = downloadInputStream.read(buffer)) > 0) {			
					out.write(buffer, 0, nRead);
				}
				out.flush();
				out.close();
				f.renameTo(myfile);
				result = 0;
			}
		} catch (SocketTimeoutException e) {
			result = 408;//time out
			e.printStackTrace();
		}
		catch (FileNotFoundException e) {
			result = 400;//bad requst
			e.printStackTrace();
		}
		catch (IOException e) {
			result = 408;//time out
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {	
			if(downloadInputStream != null) {
				try {
					downloadInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(connection != null)
				connection.disconnect();
		}
		return result;
	}

		/**
		 * Streams the image through Unity.createThumbImageFromSteam into filename, then copies the
		 * result to the matching path under recentTempPath. It succeeds only if the output file
		 * exists afterwards.
		 */
		public int retrieveThumbImage(MyDownloadFile downloadFile, String filename) {
		int result = 408;
		int error_code = 0;		
		File myfile = new File(filename);
		File dfile = new File(filename);
		HttpURLConnection connection = null;	// this download's own: stopDownload may clear the fields meanwhile
		InputStream downloadInputStream = null;
		try {
			URL feedUrl = new URL(downloadFile.getName());
			connection = this.connection = (HttpURLConnection) feedUrl.openConnection();
			connection.setConnectTimeout(60000);//60000;  60s
			connection.setReadTimeout(30000);//30000;  30s
			connection.setRequestMethod("GET");
			connection.connect();

			if(connection != null)
				error_code = connection.getResponseCode();

			if(error_code == 200) {				
				downloadInputStream = this.downloadInputStream = connection.getInputStream();
				if(downloadInputStream != null){
					Unity.createThumbImageFromSteam(new BufferedInputStream(downloadInputStream), dfile.getAbsolutePath());
				}
				
				// replaceAll reads thumbnailPath as a regular expression; with "/a/thumb" and
				// "/a/recent", "/a/thumb/x_small_.jpg" becomes "/a/recent/x_small_.jpg".
				File tempFile = new File(myfile.getAbsolutePath().replaceAll(thumbnailPath, recentTempPath));
				if(dfile.exists()) {
					Unity.copyFile(dfile,tempFile);
					result = 0;
				}
			}
		} catch (SocketTimeoutException e) {
			result = 408;//time out
			e.printStackTrace();

		} catch (FileNotFoundException e) {
			result = 400;//bad requst
			e.printStackTrace();

		} catch (IOException e) {
			result = 408;//time out
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally {	
			if(downloadInputStream != null)
				try {
					downloadInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if(connection != null)
				connection.disconnect();
		}
		return result;
	}

	/**
	 * Makes no request here; success depends only on whether a file exists at out_path after the
	 * FFmpeg call.
	 */
	public int retrieveThumbImageOfVideo(MyDownloadFile downloadFile, String out_path) {
		int result;
		File myfile = new File(out_path);
		Unity.createVideoThumbByFFmpeg(downloadFile.getName(), out_path);
		if(myfile.exists()) {
			result = 0;
		} else {
			result = -1;
		}
		return result;
	}

	/**
	 * fileSize is the expected byte count; the worker passes 0 and calls this only for temp files,
	 * for which the size check at the end is skipped.
	 */
	public int downloadFile(MyDownloadFile downloadFile, String filename, long fileSize, int location) {
		int result = 408; // 408 : request timeout
		int error_code = 0;
		long size = fileSize;//video file size;
		long count_size = 0;
		File myfile = new File(filename);
		HttpURLConnection connection = null;	// this download's own: stopDownload may clear the fields meanwhile
		InputStream downloadInputStream = null;

		MyLogger.log("total_size: " + size);
		try {
			URL feedUrl = new URL(downloadFile.getName());
			MyLogger.log("download thumb File url=" + downloadFile.getName());
			connection = this.connection = (HttpURLConnection) feedUrl.openConnection();
			connection.setConnectTimeout(60000);//60000;  60s
			connection.setReadTimeout(30000);//30000;  30s
			connection.setRequestMethod("GET");
			connection.connect();

			if (connection != null) {
				error_code = connection.getResponseCode();
			}
			if (error_code == 200) {// successfully
				SDCardSize();
				// When free space is below size this returns 0, the success code, without writing
				// anything; with size 0 the branch is never taken.
				if (nSDFreeSize<size){
					return 0;
				}
				downloadInputStream = this.downloadInputStream = connection.getInputStream();
				int nRead = 0;
				byte [] buffer = new byte[102400];
				try {
					File f = new File(tmpFileDir, "tmpFile");
					OutputStream out = new FileOutputStream(f);
					MyLogger.log("try download to: " + f.getAbsolutePath());
					while (isDownloadThumbing && downloadInputStream != null && (nRead = downloadInputStream.read(buffer)) > 0) {			
						out.write(buffer, 0, nRead);
						count_size += nRead;
					}
					out.flush();
					out.close();
					MyLogger.log("fileSize: " + size + " count_size: " + count_size);
					// Example: size 0, 52,000 bytes read, temp file: the size test fails but
					// isTempFile passes, so the file is kept if no stop was requested.
					if ((size == count_size || downloadFile.isTempFile()) && isDownloadThumbing) {
						result = 0;
						f.renameTo(myfile);
					} else {// delete file, if download fail or cancel download
						if(f.exists()) {
							f.delete();
						}
						result = 408;
					}
				} catch (SocketTimeoutException e) {
					result = 408; //時間超過，伺服器無應答，REQUEST TIMEOUT
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					result = 400; //錯誤的要求，BAD REQUEST
					e.printStackTrace();
				} catch (IOException e) {
					result = 408; //時間超過，伺服器無應答，REQUEST TIMEOUT
					e.printStackTrace();
				} finally {	
					if(downloadInputStream != null) {
						// An IOException from close is caught by the outer handler, which turns
						// the result into the response code.
						downloadInputStream.close();
					}
				}
			}
		} catch (SocketTimeoutException e) {
			result = 408; //時間超過，伺服器無應答，REQUEST TIMEOUT
		} catch (IOException e) {
			// After an I/O failure the server's status, such as 404, becomes the result; if even
			// that cannot be read, 408.
			try {
				if (connection != null) {
					result = connection.getResponseCode();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
				result = 408;
			}
			e.printStackTrace();
		}
		if(connection != null) {
			connection.disconnect();
		}
		// A non-temp download whose byte count differs from the expected size is removed.
		if ((size != count_size) && !downloadFile.isTempFile() && myfile.exists() ) {
			myfile.delete();
		}

		if (result == 0 && error_code == 200 && (size == count_size || downloadFile.isTempFile())) {
			// notify the media scanner about the new file
			MyLogger.log("myfile.getAbsolutePath() = " + myfile.getAbsolutePath() );
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(myfile)));
			// A downloaded video thumbnail is turned into a thumbnail under thumbnailPath, and
			// temp files are then moved to the same name under recentTempPath.
			if(myfile.getName().toLowerCase(Locale.getDefault()).endsWith(MyData.VIDEO_THUMBNAIL_EXT)) { //create image thumb
				MyLogger.log("create image thumb file: " + myfile.getName() + ", thumbnailPath: " + thumbnailPath);
				Unity.createThumbnail(myfile.getAbsolutePath(),thumbnailPath);
				if(downloadFile.isTempFile()) {//recordfile is in daily or impulse
					File tempFile = new File(myfile.getAbsolutePath().replaceAll(thumbnailPath, recentTempPath));
					MyLogger.log("new file: " + tempFile.getAbsolutePath());
					myfile.renameTo(tempFile);
				}
			} else if (downloadFile.getName().endsWith(MyData.TEMP_TYPE_NAME)) {
				// Renamed within thumbnailPath to the name from Unity.getFileName plus the
				// video-thumbnail extension.
				File newFile = new File(thumbnailPath, Unity.getFileName(myfile.getName()) + MyData.VIDEO_THUMBNAIL_EXT);
				myfile.renameTo(newFile);
			} else {//recordfile list
				Unity.createVideoThumbnail(myfile.getAbsolutePath(),thumbnailPath);
			}
		}

		return result;
	}

	/**
	 * Runs on its own thread and does nothing while a worker already exists.
	 */
	public void startDownload() {
		new Thread() {
			@Override
			public void run() {
				if (downloadThumbThread == null) {	// stopDownload, or the end of the queue, cleared it: a new one
					isCanceled = false;
					// Set before the worker starts so downloadFile's read loop, which checks this
					// flag, does not stop at once.
					isDownloadThumbing = true;
					createDownloadThumbThread();
				}
			}
		}.start();
	}

	/**
	 * Works on a separate thread; it waits one second before closing the stream, then disconnects
	 * and clears the shared fields.
	 */
	public void stopDownload(final boolean deleteDB) {
		new Thread() {
			@Override
			public void run() {
				isCanceled = true;
				isDownloadThumbing = false;

				if(connection != null) {
					if(downloadInputStream != null) {
						try {
							MyLogger.log( Log.INFO, "sleep 1000 ms");
							sleep(1000);
							downloadInputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						downloadInputStream = null;
					}
					connection.disconnect();
					connection = null;
				}

				// The interrupt takes effect in the worker's sleep, which throws
				// InterruptedException and ends the run method.
				if (downloadThumbThread != null && !downloadThumbThread.isInterrupted()) {
					downloadThumbThread.interrupt();
					downloadThumbThread = null;
				}
			}
		}.start();
	}

	/**
	 * Drops any pending message 17 so the queue-finished notice is not delivered later.
	 */
	public void removeHandler(){
		handler.removeMessages(17);
	}
}
