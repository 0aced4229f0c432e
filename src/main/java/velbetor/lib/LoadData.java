/*
 * Runs a subclass's loading work on a background thread while a non-cancelable progress dialog is
 * shown, then acts on the integer result on the handler's thread. Construction starts everything:
 * it shows the dialog and starts the worker, so subclass fields assigned after super() may not be
 * set yet when callLoading runs. A result of 0 or 200 leads to callBack, and common HTTP error
 * codes lead to a warning dialog. Each stage is also reported to callStatus through the LOAD_
 * codes and NETWORK_ERR.
 */
package velbetor.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

public abstract class LoadData {
	public static final boolean STATUS_NOTHING = false;
	public static final boolean STATUS_LOADING = true;

	public Context oContext;
	public ProgressDialog popupDialog;
	/**
	 * The worker thread writes this, and the posted result check and getLoadingResult read it.
	 */
	public int loading_result;

	public String feedUrl;
	private Loading loading;

	/**
	 * textId is the string resource shown in the dialog; the other constructor looks up the string
	 * named transmitting instead.
	 */
	public LoadData(Context context, String url, int textId) {
		oContext = context;
		feedUrl = url;
		popupDialog = new ProgressDialog(oContext);
		popupDialog.setCancelable(false);
		popupDialog.setMessage(oContext.getResources().getString(textId));
		popupDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Field initializers run before this body, so handler already exists; LOAD_INIT is queued
		// ahead of the worker's LOAD_START.
		handler.sendEmptyMessage(LOAD_INIT);
		popupDialog.show();

		loading = new Loading();
		loading.start();
	}
	
	public LoadData(Context context, String url, boolean show_type) {
		oContext = context;
		feedUrl = url;
		popupDialog = new ProgressDialog(oContext);
		popupDialog.setCancelable(false);
		popupDialog.setMessage(MyGetRes.GetResStringByName(oContext, "transmitting"));
		// true selects a horizontal progress bar that callLoading can update through the dialog it
		// receives; false shows a spinner.
		popupDialog.setProgressStyle(show_type?ProgressDialog.STYLE_HORIZONTAL:ProgressDialog.STYLE_SPINNER);
		handler.sendEmptyMessage(LOAD_INIT);
		popupDialog.show();

		loading = new Loading();
		loading.start();
	}
	
	/**
	 * Hook for results of 506 or more; the caller here ignores the return value.
	 */
	public boolean callHanderError(int error_code){
		return false;
	}

	public static final int LOAD_INIT = 0;
	public static final int LOAD_START = 1;
	public static final int LOAD_OK = 3;
	public static final int LOAD_ERR = 4;
	public static final int LOAD_FINISH = 5;
	public static final int NETWORK_ERR = 6;
	Message msg = new Message();
	/**
	 * The Handler binds to the Looper of the thread that constructs this object, so every
	 * callStatus call and the posted result check run on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LoadData.this.callStatus(msg.what);
			super.handleMessage(msg);
		}
	};

	private void ShowMsgDialog(String Msg) {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(oContext);
		// Strings are looked up by name at runtime: warning, confirm, no_network and the other
		// names used here must exist as string resources in the app package, or getString throws.
		MyAlertDialog.setTitle(oContext.getResources().getString(oContext.getResources().getIdentifier("warning", "string", oContext.getPackageName())));
		MyAlertDialog.setMessage(Msg);
		MyAlertDialog.setCancelable(false);
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the no-network warning turns its OK tap into NETWORK_ERR; any other warning
				// just closes.
				if(Msg.equalsIgnoreCase(oContext.getResources().getString(oContext.getResources().getIdentifier("no_network", "string", oContext.getPackageName())))){
					LoadData.this.handler.sendEmptyMessage(NETWORK_ERR);
				}
			}
		};
		MyAlertDialog.setNeutralButton(oContext.getResources().getString(oContext.getResources().getIdentifier("confirm", "string", oContext.getPackageName())), OkClick);
		MyAlertDialog.show();
	}

	public static final boolean checkNetwork(Context con) {
		boolean mCheckNetwork = false;
		ConnectivityManager mConnectivity = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// Connected Wi-Fi counts, as does connected mobile data when not roaming; other network
		// types, roaming, no active network or background data turned off all give false.
		if (info != null && mConnectivity.getBackgroundDataSetting()) {
			int netType = info.getType();
			if (netType == ConnectivityManager.TYPE_WIFI){
				mCheckNetwork = info.isConnected();
			}  
			else if (netType == ConnectivityManager.TYPE_MOBILE && info.isRoaming()==false){
				mCheckNetwork = info.isConnected();
			}
		}
		return mCheckNetwork;
	}

	private class Loading extends Thread {
		public void run() {
			try {
				LoadData.this.handler.sendEmptyMessage(LoadData.LOAD_START);
				// callLoading runs on this worker thread, and its return value becomes
				// loading_result.
				loading_result = callLoading(popupDialog);

				Thread.sleep(200L);

				LoadData.this.handler.post(new Runnable() {
					public void run() {
						// The network check comes after loading; with no network the result code
						// is ignored and neither LOAD_OK nor LOAD_ERR is sent.
						if (LoadData.checkNetwork(LoadData.this.oContext) == STATUS_NOTHING) {
							LoadData.this.ShowMsgDialog(LoadData.this.oContext.getResources().getString(LoadData.this.oContext.getResources().getIdentifier("no_network","string",LoadData.this.oContext.getPackageName())));
						} 
						else if(loading_result == 0 || loading_result== 200){
							LoadData.this.handler.sendEmptyMessage(LoadData.LOAD_OK);
							callBack();
						}
						else{
							// Codes below 100 (other than 0) and codes from 506 up show no dialog,
							// and only the latter reach callHanderError; e.g. -1 sends only
							// LOAD_ERR, while 600 calls callHanderError(600) and then sends
							// LOAD_ERR.
							if(loading_result<100||loading_result>505){
								if(loading_result>=506) callHanderError(loading_result);
							}
							else{
								// Within 100 to 505, codes 401, 404 and 400 get their own
								// messages, and any other code, such as 500 or 302, gets
								// server_error.
								if(loading_result!= 200){
									if(loading_result== 401)
										LoadData.this.ShowMsgDialog(LoadData.this.oContext.getResources().getString(LoadData.this.oContext.getResources().getIdentifier("no_account","string",LoadData.this.oContext.getPackageName())));
									else if(loading_result== 404)
										LoadData.this.ShowMsgDialog(LoadData.this.oContext.getResources().getString(LoadData.this.oContext.getResources().getIdentifier("http_not_found","string",LoadData.this.oContext.getPackageName())));
									else if(loading_result== 400)
										LoadData.this.ShowMsgDialog(LoadData.this.oContext.getResources().getString(LoadData.this.oContext.getResources().getIdentifier("http_bad_request","string",LoadData.this.oContext.getPackageName())));
									else LoadData.this.ShowMsgDialog(LoadData.this.oContext.getResources().getString(LoadData.this.oContext.getResources().getIdentifier("server_error","string",LoadData.this.oContext.getPackageName())));
								}
							}
							LoadData.this.handler.sendEmptyMessage(LoadData.LOAD_ERR);
						} 
					}
				});
			} catch (Exception e) {
				e.printStackTrace() ;
				LoadData.this.handler.sendEmptyMessage(LoadData.LOAD_ERR);
			} finally {
				// finally runs as soon as the Runnable is posted, so LOAD_FINISH is queued behind
				// that Runnable but ahead of the LOAD_OK or LOAD_ERR it sends; callStatus sees
				// FINISH first on those paths, and the progress dialog closes right away.
				LoadData.this.handler.sendEmptyMessage(LoadData.LOAD_FINISH);
				LoadData.this.popupDialog.dismiss();
			}
		}
	}

	public int getLoadingResult() {
		return loading_result;
	}

	public abstract int callLoading(ProgressDialog paramProgressDialog);

	public abstract void callBack();

	public abstract void callStatus(int paramInt);
}
