/*
 * Runs a subclass-supplied blocking load on a worker thread behind an always-shown spinner dialog
 * and routes the result to one of three abstract hooks. The Loading thread calls callLoading,
 * sleeps 200 ms and posts a runnable to handler. That runnable checks connectivity, then shows an
 * alert for five HTTP codes, calls callBack for 0 or 200, or passes anything else to otherErrors.
 * An alert hands its code to httpErrors when the user confirms.
 */
package velbetor.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

public abstract class LoadUrl2 {
  public String feedUrl;

  private boolean checkNetwork_f = true;
  private Loading loading;
  public Context oContext;

  public int loading_result;
  
  /**
   * Bound to the constructing thread's Looper, so callBack, otherErrors, alert and httpErrors all
   * run on that thread.
   */
  Handler handler = new Handler();
  
  /**
   * Loading starts inside the constructor, so callLoading may run before subclass field
   * initializers have run.
   */
  public LoadUrl2(Context context, String uri, int MsgID, boolean checkNetwork_f ) {
      this.oContext = context;
      this.feedUrl = uri;
      this.checkNetwork_f = checkNetwork_f;
      startLoadUrl(MsgID);
  }

  public LoadUrl2(Context context, String uri, boolean checkNetwork_f ) { 
      this.oContext = context;
      this.feedUrl = uri;
      this.checkNetwork_f = checkNetwork_f;
      startLoadUrl(0);
  }
  
  private void startLoadUrl(int MsgID) {
      popupDialog = new ProgressDialog(oContext);
      // 設定可不可以取消
      popupDialog.setCancelable(true);
      // A MsgID of 0 or below uses the "transmitting" string looked up by name.
      if (MsgID > 0) {
          // 設定內容訊息
          popupDialog.setMessage(oContext.getResources().getString(MsgID));
      } else {
          popupDialog.setMessage(MyGetRes.GetResStringByName(oContext,"transmitting"));
      }
      // 設定風格為圓圈式
      popupDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      
      // Show progress dialog
      popupDialog.show();
      // Start thread
      loading = new Loading();
      loading.start();
  }

	/**
	 * The message string is chosen by code; 1001 is the value the Loading runnable assigns when
	 * the device is offline.
	 */
	private void alert(final int errorCode) {
	// 發出警告訊息
	AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(oContext);
	// 設定自訂視窗標題
		MyAlertDialog.setTitle(oContext.getResources().getString(
               oContext.getResources().getIdentifier("warning", "string",oContext.getPackageName())));

	switch(errorCode){
		case 400:   //bad request
			MyAlertDialog.setMessage(oContext.getResources().getString(
					oContext.getResources().getIdentifier("http_bad_request", "string", oContext.getPackageName())));
	        break;
		case 401: 	//帳號密碼錯誤
			MyAlertDialog.setMessage(oContext.getResources().getString(
					oContext.getResources().getIdentifier("no_account", "string", oContext.getPackageName())));
			break;
		case 404: 	//網頁無法顯示
			MyAlertDialog.setMessage(oContext.getResources().getString(
					oContext.getResources().getIdentifier("http_not_found", "string",oContext.getPackageName())));
			break;
        case 408: 	//Request Timeout
       		MyAlertDialog.setMessage(oContext.getResources().getString(
       				oContext.getResources().getIdentifier("connect_timeout", "string",oContext.getPackageName())));
       		break;
		case 500: 	//server error
			MyAlertDialog.setMessage(oContext.getResources().getString(
					oContext.getResources().getIdentifier("server_error", "string",oContext.getPackageName())));
			break;		
		case 1001:  //NO NETWORK
			MyAlertDialog.setMessage(oContext.getResources().getString(
				oContext.getResources().getIdentifier("no_network", "string",oContext.getPackageName())));
		    break;
		default:
			break;
	 }

    MyAlertDialog.setCancelable(true);
    // Confirming passes the same code, 1001 included, to httpErrors; cancelling the dialog, which
    // setCancelable allows, calls no hook.
    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	//在LoadUrl2 alert裡執行httpErrors(errorCode)
        	httpErrors(errorCode);
        }
    };
    // 設定中間按鈕
    MyAlertDialog.setNeutralButton(oContext.getResources().getString(
            oContext.getResources().getIdentifier("confirm", "string",oContext.getPackageName())), OkClick);
    // 顯示訊息視窗
    MyAlertDialog.show();
	}//alert(int errorCode)
	
	/*
	 * 檢查網路狀態是否連線
	 * return boolean ，true -> 有連線，false -> 沒連線
	 */
    public static final boolean checkNetwork(Context context) {
        // Same rule as LoadUrl.checkNetwork: false with no active network, and true only for a
        // connected Wi-Fi or non-roaming mobile link.
        ConnectivityManager mConnectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }

        int netType = info.getType();
        if (netType == ConnectivityManager.TYPE_WIFI) {
            return info.isConnected();
        } else if (netType == ConnectivityManager.TYPE_MOBILE
                && !info.isRoaming()) {
            //注意這里，如果判斷當前開啟GPRS，並是漫游狀態的話，也是給予提示說用戶無網絡設置
            return info.isConnected();
        }
        return false;
    }// Boolean checkNetwork(Context context) 

	public abstract int callLoading();

	public abstract void otherErrors(int errorCode);

	public abstract void httpErrors(int errorCode);
	
	public abstract void callBack();

	private class Loading extends Thread {

		public void run() {
			try {

				loading_result = callLoading();

				Thread.sleep(200);
				handler.post(new Runnable(){
					public void run(){
                        // The offline check runs first and overwrites loading_result with 1001, so
                        // getLoadingResult reports 1001 even if callLoading succeeded. Example:
                        // 403 is not one of the five alert codes, so it goes to otherErrors, as do
                        // negative values and 1 to 99.
                        if (checkNetwork_f && !checkNetwork(oContext)) {
                            loading_result=1001;
                            alert(loading_result); 
                        }else if(loading_result == 401 || loading_result == 404 || loading_result == 400 || loading_result == 408 || loading_result == 500) {
                            alert(loading_result);
                        }else if(loading_result == 0 || loading_result == 200) {
                            callBack();
                        }else {
                            //其他錯誤交給 otherErrors 處理
                            otherErrors(loading_result);
                        }
					}//run
				});//Handler
			} catch (Exception e) {
				// If callLoading or sleep throws, nothing is posted, so callBack, httpErrors and
				// otherErrors are all skipped; only the spinner is dismissed.
				e.printStackTrace();
			} finally  {
                // 將dialog中止
                popupDialog.dismiss();
            }
		}
		
	}  //Loading
    
    /**
     * Reads 0, the field default, until callLoading has returned.
     */
    public int getLoadingResult() {
        return loading_result;
    }
    
    public ProgressDialog popupDialog;
    

}// class LoadUrl2
