/*
 * Runs a subclass-supplied blocking load on a worker thread while a spinner dialog is shown, then
 * turns the integer result into a UI outcome. The constructor builds the dialog, queues LOAD_INIT
 * and starts the Loading thread. That thread calls callLoading, sleeps 200 ms and posts a runnable
 * to handler, which checks connectivity and then either calls callBack or shows an error dialog.
 * Progress reaches callStatus as LOAD_* and NETWORK_ERR codes on the thread that constructed the
 * object.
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

public abstract class LoadUrl {
	public String feedUrl;

	private boolean checkNetwork_f = true;
	private boolean isShowProgressDialog = true;
	private Loading loading;
	public Context oContext;
	public static final int LOAD_INIT = 0;
	public static final int LOAD_START = 1;
	public static final int LOAD_OK = 3;
	public static final int LOAD_ERR = 4;
	public static final int LOAD_FINISH = 5;
	public static final int NETWORK_ERR = 6;
	public static final boolean STATUS_NOTHING = false;
	public static final boolean STATUS_LOADING = true;
	/*
	 * loading_result 0:無錯誤
	 * 1-99 其他
	 * 100-505 loading有出錯 則將出錯結果以error code回報
	 * 506 以上 交給 callHanderError
	 */
	public int loading_result;

	Message msg = new Message();

	/**
	 * Created without a Looper argument, so it binds to the constructing thread's Looper; every
	 * callStatus call and the result runnable run there, so that thread must have a Looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			callStatus(msg.what);
			super.handleMessage(msg);
		}
	};

	public Handler hh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			callStatus(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * Loading starts inside the constructor, so callLoading can run before a subclass constructor
	 * body or its field initializers have run.
	 */
	public LoadUrl(Context context, String uri, int MsgID, boolean checkNetwork_f ) {
		this.oContext = context;
		this.feedUrl = uri;
		this.checkNetwork_f = checkNetwork_f;
		startLoadUrl(MsgID);
	}

	public LoadUrl(Context context, String uri, boolean checkNetwork_f ) {
		this.oContext = context;
		this.feedUrl = uri;
		this.checkNetwork_f = checkNetwork_f;
		startLoadUrl(0);
	}

	/**
	 * isShowProgressDialog is assigned before startLoadUrl so that false really skips show(); the
	 * dialog is still built, and finally dismisses it only if it is showing.
	 */
	public LoadUrl(Context context, String uri, boolean checkNetwork_f,boolean isShowProgressDialog) {
		this.oContext = context;
		this.feedUrl = uri;
		this.checkNetwork_f = checkNetwork_f;
		this.isShowProgressDialog = isShowProgressDialog;
		startLoadUrl(0);
	}

	private void startLoadUrl(int MsgID) {
		popupDialog = new ProgressDialog(oContext);
		// 設定可不可以取消
		popupDialog.setCancelable(true);
		// A MsgID of 0 or below selects the "transmitting" string, looked up by name, instead of a
		// resource id.
		if (MsgID > 0) {
			// 設定內容訊息
			popupDialog.setMessage(oContext.getResources().getString(MsgID));
		} else {
			popupDialog.setMessage(MyGetRes.GetResStringByName(oContext,"transmitting"));
		}
		// 設定風格為圓圈式
		popupDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 執行緒啟動前先執行一次Handler event
		handler.sendEmptyMessage(LOAD_INIT);
		// Show progress dialog
		if (isShowProgressDialog == true) {
			popupDialog.show();
		}
		// Start thread
		loading = new Loading();
		loading.start();
	}

	/**
	 * Called on the handler thread for loading_result 506 and above; its return value is ignored
	 * and LOAD_ERR is still sent afterwards.
	 */
	public boolean callHanderError(int errorCode) {
		// loading_result 506 以上時呼叫，子類別可覆寫
		return false;
	}

	// -----------------------
	private void ShowMsgDialog(String Msg) {
		// 發出警告訊息
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(oContext);
		// 設定自訂視窗標題
		MyAlertDialog.setTitle(oContext.getResources().getString(
				oContext.getResources().getIdentifier("warning", "string",
						oContext.getPackageName())));
		// 設定視窗訊息
		MyAlertDialog.setMessage(Msg);
		MyAlertDialog.setCancelable(true);
		// NETWORK_ERR is sent only when the shown text equals the no_network string, ignoring
		// case, so confirming any other error dialog sends nothing.
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 無法連線時按下確定之後送出 NETWORK_ERR
				if (Msg.equalsIgnoreCase(oContext.getResources().getString(oContext.getResources().getIdentifier("no_network", "string", oContext.getPackageName())))) {
					handler.sendEmptyMessage(NETWORK_ERR);
				}
			}
		};
		// 設定中間按鈕
		MyAlertDialog.setNeutralButton(oContext.getResources().getString(
				oContext.getResources().getIdentifier("confirm", "string",
						oContext.getPackageName())), OkClick);
		// 顯示訊息視窗
		MyAlertDialog.show();
	}// Void ShowMsgDialog

	/*
	 * 檢查網路狀態是否連線 return boolean ，true -> 有連線，false -> 沒連線
	 */
	public static final boolean checkNetwork(Context context) {
		ConnectivityManager mConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network yields false; only Wi-Fi or non-roaming mobile can return true, so
		// roaming mobile or any other network type counts as offline.
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}

		int netType = info.getType();
		if (netType == ConnectivityManager.TYPE_WIFI) {
			return info.isConnected();
		} else if (netType == ConnectivityManager.TYPE_MOBILE
				&& !info.isRoaming()) {
			// 注意這里，如果判斷當前開啟GPRS，並是漫游狀態的話，也是給予提示說用戶無網絡設置
			return info.isConnected();
		}
		return false;
	}// Boolean checkNetwork(Context context)

	public abstract int callLoading();

	public abstract void callBack();

	public abstract void callStatus(int loadUrlStatus);

	private class Loading extends Thread {
		@Override
		public void run() {
			try {
				handler.sendEmptyMessage(LOAD_START);

				loading_result = callLoading();

				Thread.sleep(200);
				// The runnable is queued before the LOAD_FINISH sent in finally. On the handler
				// thread, callBack or the error dialog therefore runs first, then
				// callStatus(LOAD_FINISH), then the LOAD_OK or LOAD_ERR that the runnable queued.
				handler.post(new Runnable() {
					public void run() {
						// ------------------
						// 先判斷是否連上網路 再判斷是否登入成功
						if (checkNetwork_f && !checkNetwork(oContext)) {
							ShowMsgDialog(oContext.getResources().getString(
									oContext.getResources().getIdentifier(
											"no_network", "string",
											oContext.getPackageName())));
						} else if (loading_result == 0 || loading_result == 200) {
							handler.sendEmptyMessage(LOAD_OK);
							callBack();
						} else {
							// Example: 404 shows http_not_found and 503 falls to the server_error
							// text, while 50 or a negative value shows nothing and only sends
							// LOAD_ERR.
							if (loading_result >= 100 && loading_result <= 505) {
								if (loading_result == 200) {

								} else if (loading_result == 401) {
									ShowMsgDialog(oContext.getResources().getString(
											oContext.getResources().getIdentifier(
													"no_account", "string",
													oContext.getPackageName())));
									// 帳號或密碼有誤
									handler.sendEmptyMessage(LOAD_ERR);
								} else if (loading_result == 404) {
									// The URL is not found.
									ShowMsgDialog(oContext.getResources().getString(
											oContext.getResources().getIdentifier(
													"http_not_found", "string",
													oContext.getPackageName())));
								} else if (loading_result == 400) {
									// bad request
									ShowMsgDialog(oContext.getResources().getString(
											oContext.getResources().getIdentifier(
													"http_bad_request", "string",
													oContext.getPackageName())));
								} else if (loading_result == 408) {
									// Request Timeout
									ShowMsgDialog(oContext.getResources().getString(
											oContext.getResources().getIdentifier(
													"connect_timeout", "string",
													oContext.getPackageName())));
								} else if (loading_result == 500) {
									// server error
									ShowMsgDialog(oContext.getResources().getString(
											oContext.getResources().getIdentifier(
													"server_error", "string",
													oContext.getPackageName())));
								} else {
									ShowMsgDialog(oContext.getResources().getString(
											oContext.getResources().getIdentifier(
													"server_error", "string",
													oContext.getPackageName())));
								}
							} else if (loading_result >= 506 ) {
								callHanderError(loading_result);
							}
							handler.sendEmptyMessage(LOAD_ERR);
						}
					}
				}); // Handler
			} catch (Exception e) {
				// An exception from callLoading or sleep skips the post, so neither callBack nor
				// any dialog runs; only LOAD_ERR and then LOAD_FINISH are delivered.
				e.printStackTrace();
				handler.sendEmptyMessage(LOAD_ERR);
			} finally {
				handler.sendEmptyMessage(LOAD_FINISH);
				// 將dialog中止
				if(popupDialog.isShowing()) {
					popupDialog.dismiss();
				}
			}
		}

	}

	/**
	 * Until callLoading returns, the field keeps its default of 0, which is also a success code.
	 */
	public int getLoadingResult() {
		return loading_result;
	}

	public ProgressDialog popupDialog;

}// class loadUrl
