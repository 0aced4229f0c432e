/*
 * Startup screen that wakes the display, fills the shared state object my with the camera address,
 * its stream and file URLs and a socket client, then opens the preview-and-record screen one
 * second later. All of this runs from myCreateView. myDestroy passes teardown to the callback
 * object that was wired into the socket there.
 */
package com.pelbevex;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pelbevex.tool.MyClient;
import com.pelbevex.tool.MyClientCallback;
import com.pelbevex.tool.MyUnity;

import velbetor.lib.MyLogger;

public class A1_LoginActivity extends KeyEventActivity {
	private FrameLayout main;
	private MyClientCallback myClientCallback;

	@Override
	void mySetOrientationBeforeCreateView() {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	void myCreateView() {

		light_up_monitor();
		MyLogger.log("A1 oncreate");
		main = ui.getFrameLayoutFromID(R.id.mainlayout,
				R.drawable.index_bg);

		// my.ip is replaced by the gateway address only when checkWifi returns false; otherwise
		// the URLs below are built from whatever my.ip already holds.
		my.noNetwork = MyUnity.checkWifi(context);
		if (!my.noNetwork) {
			my.ip = MyUnity.getGateway(context);
		}

		my.rtspUrl = "rtsp://" + my.ip + "/live";
		my.sRecordFileList = "/tmp/fuse_d/DCIM/";
		my.sRecordDownloadUrl = "http://" + my.ip + "/DCIM/";

		// The socket gets the callback object's inner callback, so the same object that shows the
		// cannot-connect text handles socket events, and myDestroy later calls onDestroy on it.
		myClientCallback = new MyClientCallback(this, this, my);
		myClientCallback.setTimeoutString(context.getString(R.string.can_not_connect));
		my.socket = new MyClient(my);
		my.socket.setCallback(myClientCallback.callback);
		my.socket.setTimeout(3000);
		{
			ui.getImageWH(R.drawable.amba_fw20_bg, false);
			if (ui.screenWidth > ui.screenHeight) {
			}
		}
		// Move on to the preview screen after a short delay
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// connectStatus is set to 1 just before switching screens.
				my.connectStatus = 1;
				MyUnity.changeUi(activity, context,
						A2_PreviewAndRecordModeActivity.class,
						MyUnity.EFFECTS.ACTIVITY_EFFECTS_NEXT);
			}
		}, 1000);
	}

	@Override
	void myChangeView(boolean isLandscape) {

	}

	@Override
	void myStart() {

	}

	@Override
	void myRestart() {

	}

	@Override
	void myResume() {

	}

	@Override
	void myPause() {

	}

	@Override
	void myStop() {

	}

	@Override
	void myDestroy() {
		myClientCallback.callback.onDestroy();
	}

	/**
	 * Acquires a wake lock that causes wakeup, then disables and at once re-enables the keyguard
	 * and releases the lock, so nothing is still held when the method returns.
	 */
	public void light_up_monitor() {
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(
        		PowerManager.SCREEN_DIM_WAKE_LOCK |
        		PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        
        wl.acquire();

        /* Unlock the lock screen */
        KeyguardManager km = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
        kl.disableKeyguard();
        kl.reenableKeyguard();
        wl.release();
	}
}
