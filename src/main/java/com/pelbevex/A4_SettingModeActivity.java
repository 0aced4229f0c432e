/*
 * Shows the camera's basic or advanced setting list, picking which from my.currentMode when the
 * screen is built. myCreateView builds the header and list, fills settings_list from
 * my.cameraSettings, and routes socket replies to this screen's callback. myChangeView works out
 * my.myScale and resizes the views. The inner adapter draws each row in one of four kinds: a
 * section header, a description line, an On/Off switch, or a tappable row that opens another
 * screen with a Bundle. The switch rows, setResult and resetCameraSettings share settings_list and
 * nowPosition.
 */
package com.pelbevex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevex.tool.AdvancedSettingType;
import com.pelbevex.tool.CameraSettings;
import com.pelbevex.tool.DeviceInfo;
import com.pelbevex.tool.MyClientCallback;
import com.pelbevex.tool.MyMessage;
import com.pelbevex.tool.MyUnity;
import com.pelbevex.tool.SettingType;
import com.pelbevex.tool.Switch;

import java.util.ArrayList;
import java.util.List;

import velbetor.lib.MyBaseAdapter;
import velbetor.lib.Velbetor_UI;

public class A4_SettingModeActivity extends KeyEventActivity {

    private final static String TAG = "A4";
    private final static boolean isDebug = false;

    private final static int REFRESH_ADAPTER = 0x00;
    
    public static int topLayoutHeight = 160;
    public static int middleLayoutHeight = 1760;
    /**
     * Base height of a normal row. Switch rows use ITEM_HEIGHT-20, and header and description rows
     * use ITEM_HEIGHT*1.08, which is 151 when the base is 140.
     */
    public static int ITEM_HEIGHT = 140;

    private boolean isPause;
    private long cacheSize;
    private FrameLayout mainLayout,topLayout,fl_back;
    private LinearLayout middleLayout;
    private ListView lv_settings;
    private ImageView iv_back;
    private TextView tv_title;
    private BitmapFactory.Options opts_back,opts_nocam;
    private MyClientCallback myClientCallback;
    private SettingsAdapter settingsAdapter;
    /**
     * Index of the row whose switch changed last. setResult reads it to know which parameter to
     * store, so a later toggle overwrites an earlier one that has not been answered yet.
     */
    private int nowPosition;
    /**
     * Holds one value per PARAMS entry, and the index equals the adapter position. The adapter
     * keeps this same list object, so the two fill methods clear it and refill it in place rather
     * than replacing it.
     */
    private List<String> settings_list = new ArrayList<String>();
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity.
     * REFRESH_ADAPTER therefore runs notifyDataSetChanged on that thread, whichever thread sent
     * the message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case REFRESH_ADAPTER:
                // This guards against a message that arrives before the adapter exists.
                if(settingsAdapter!=null) {
                    settingsAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    };

    @Override
    void myCreateView() {
        // With no socket there is nothing to load, so the screen goes back to login and returns
        // before any view or callback is built.
        if(my.socket==null) {
            MyUnity.changeUi(activity, context, A1_LoginActivity.class,MyUnity.EFFECTS.ACTIVITY_EFFECTS_BACK);
            my.currentMode = MyUnity.MODE_NOTHING;
            return;
        }
        
        String title;
        // The advanced screen is the same class, opened again with my.currentMode already set to
        // MODE_ADVANCE_SETTING.
        if(my.currentMode==MyUnity.MODE_ADVANCE_SETTING) title=getString(R.string.advanced_settings);
		else title=getString(R.string.camera_settings);

        mainLayout = ui.getFrameLayoutFromID(R.id.mainlayout, R.drawable.amba_fw20_bg);
        mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_color));
        
        topLayout=ui.createFrameLayout(mainLayout, 0, ui.SOURCE_IMAGE_WIDTH, topLayoutHeight, Gravity.TOP, 0, 0, 0, 0);
        ui.setViewBackground(topLayout,ui.readBitmapDrawableForWR(R.drawable.mask_top));

        middleLayout=ui.createLinearLayout(mainLayout, 0, true, -1, -1, Gravity.CENTER, 0, topLayoutHeight, 0, 0);
        middleLayout.setBackgroundColor(getResources().getColor(R.color.settings_bgcolor));
        
        tv_title=ui.createTextView(topLayout, 0, title, 36, -2, -2, -1, 0, Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 0);
        
        // The back area is a larger touch target. It forwards only ACTION_UP to iv_back's click
        // handler. It returns true for every event so that it keeps receiving the gesture until
        // the finger lifts.
        fl_back=ui.createFrameLayout(topLayout, 0, 0, 0, Gravity.LEFT|Gravity.CENTER_VERTICAL, 30, 0, 0, 0);
        fl_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP) {
                    iv_back.performClick();
                }
                return true;
            }});
        iv_back=ui.createImageView(fl_back, 1, R.drawable.back_icon_normal, R.drawable.back_icon_push, 0, 0, Gravity.CENTER_HORIZONTAL, Gravity.CENTER, 0, 0, 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the advanced list reopens this class in plain setting mode. Back from
                // the plain list asks the camera to switch from setting mode to preview mode and
                // marks the mode as MODE_REFRESH, without opening a screen here.
                if(my.currentMode==MyUnity.MODE_ADVANCE_SETTING) {//advanced
                    my.currentMode=MyUnity.MODE_SETTING;
                    Velbetor_UI.changeUi(activity, context, A4_SettingModeActivity.class, Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_BACK);
                } else {
                    myClientCallback.callback.changeMode(MyUnity.MODE_SETTING, MyUnity.MODE_PREVIEW);
                    my.currentMode=MyUnity.MODE_REFRESH;
                }
            }});

        if(my.currentMode==MyUnity.MODE_ADVANCE_SETTING) {//advanced
            // The list is filled before the adapter is created, so the first draw already has the
            // values. The advanced adapter gets null descriptions, so isDesc is false for every
            // row in that mode.
            getAdvancedSettingList();
            settingsAdapter = new SettingsAdapter(context,my,ui,getResources().getStringArray(R.array.adavnced_settings_tag),getResources().getStringArray(R.array.adavnced_settings_item), null, settings_list);
        } else {
            getSettingList();
            settingsAdapter = new SettingsAdapter(context,my,ui,getResources().getStringArray(R.array.settings_tag),getResources().getStringArray(R.array.settings_item), getResources().getStringArray(R.array.settings_desc), settings_list);
        }
        lv_settings = ui.createListView(middleLayout, null, null, ListView.CHOICE_MODE_SINGLE, settingsAdapter, -1, -2, 0, null, 2, -1, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0, null,null);
        // The divider is 4 design units scaled by ui.scaleH, so a scaleH of 0.5 gives a divider 2
        // pixels high.
        lv_settings.setDividerHeight((int)(4.0*ui.scaleH));

        // This is created after the back-button listener that uses it. That is fine because the
        // listener only reads the field once the user taps.
        myClientCallback=new MyClientCallback(this,this,my);
        myClientCallback.SetSettingsFunc(new MyClientCallback.SetSettings(){
            @Override
            public void setOptions(List<String> listValue) {
            }

            @Override
            public void setResult() {
                // The reply is for the row a switch changed. The value was already written into
                // settings_list there, so here it is copied into my.cameraSettings under the
                // PARAMS key for the same index, the progress dialog is closed and a redraw is
                // posted.
                if(my.currentMode==MyUnity.MODE_ADVANCE_SETTING) {
                    my.cameraSettings.setValue(AdvancedSettingType.PARAMS[nowPosition], settings_list.get(nowPosition));
                } else {
                    my.cameraSettings.setValue(SettingType.PARAMS[nowPosition], settings_list.get(nowPosition));
                }
                myClientCallback.callback.SendDialog(false);
                handler.sendEmptyMessage(REFRESH_ADAPTER);
            }

            @Override
            public void formatResult(int result) {
            }

            @Override
            public void setDeviceInfo(DeviceInfo deviceInfo) {
            }

            @Override
            public void setSSID(String ssid) {
            }

            @Override
            public void setFWVersion(String fwVersion) {
            }

            // After a full settings reload, the list is rebuilt and redrawn on the UI thread,
            // because both the list and the adapter belong to views there.
            @Override
            public void resetCameraSettings(CameraSettings settings) {
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if(my.currentMode==MyUnity.MODE_ADVANCE_SETTING) getAdvancedSettingList();
                        else getSettingList();
                        settingsAdapter.notifyDataSetChanged();
                        myClientCallback.callback.SendDialog(false);
                    }});
            }

            @Override
            public void resetWifi() {
            }

            @Override
            public void setCardFree(int size) {
            }});
        // This points the socket's replies at this screen's callback. Without it, setResult and
        // resetCameraSettings would go to whichever screen set the callback last.
        my.socket.setCallback(myClientCallback.callback);
    }

    @Override
    void myChangeView(boolean currentScreenIsLandscape) {
        // The background image's pixel size is the reference for scaling. In landscape the scale
        // is screenHeight divided by its width, in portrait by its height, and either result is
        // then raised by 10%.
        BitmapFactory.Options opts_bg=ui.getImageWH(R.drawable.amba_fw20_bg, false);
        opts_nocam = ui.getImageWH(R.drawable.record_nocam, false);
        opts_back = ui.getImageWH(R.drawable.back_icon_normal, false);
        
        if(currentScreenIsLandscape) {
            // For example, a screen height of 1080 and an image width of 1920 give 0.5625, which
            // becomes 0.61875 after the 1.1 factor.
            my.myScale=(float)ui.screenHeight/opts_bg.outWidth;
        } else {
            my.myScale=(float)ui.screenHeight/opts_bg.outHeight;
        }
        my.myScale*=1.1f;
        
        ui.setTextView(tv_title, null, 54, -1, 0);
        
        ui.set_object_width_height_gravity_position(topLayout, 0, -1, topLayoutHeight, Gravity.TOP, 0, 0, 0, 0, null, 0, my.myScale);
        // In landscape the list starts 10 units further below the header.
        ui.set_object_width_height_gravity_position(middleLayout, 0, -1, -1, Gravity.TOP, 0, topLayoutHeight+(currentScreenIsLandscape?10:0), 0, 0, null, 0, 0f);
        ui.set_object_width_height_gravity_position(fl_back, 1,opts_back.outWidth, -1, Gravity.LEFT|Gravity.CENTER_VERTICAL, 0, 0, 0, 0, null, 0, my.myScale);
        ui.set_object_width_height_gravity_position(iv_back, currentScreenIsLandscape?0:3, (int)(opts_back.outWidth*1f), (int)(opts_back.outHeight*1f), Gravity.LEFT|Gravity.CENTER_VERTICAL, 5, 0, 0, 0, null, 0, my.myScale);
        
        // This passes the new scale to the adapter, which redraws every row with it.
        settingsAdapter.setScale(my.myScale, currentScreenIsLandscape);
    }

    @Override
    void myStart() {
    }

    @Override
    void myRestart() {
    }

    /**
     * The loop adds an entry for every SettingType.PARAMS key, including null when cameraSettings
     * is missing or has no value, so each index keeps matching its row position.
     */
    private void getSettingList() {
        settings_list.clear();
        String value=null;
        for(int i=0;i<SettingType.PARAMS.length;i++) {
            // The value is reset on each pass so that, when cameraSettings is null, a value from
            // an earlier key is never carried over.
            value=null;
            String param=SettingType.PARAMS[i];
            if(my.cameraSettings!=null) {
                value=my.cameraSettings.getValue(param);
            }
            settings_list.add(value);
        }
    }
    
    /**
     * This does the same as getSettingList but keyed by AdvancedSettingType.PARAMS. It fills the
     * list used in advanced mode.
     */
    private void getAdvancedSettingList() {
        settings_list.clear();
        String value=null;
        for(int i=0;i<AdvancedSettingType.PARAMS.length;i++) {
            value=null;
            String param=AdvancedSettingType.PARAMS[i];
            if(my.cameraSettings!=null) {
                value=my.cameraSettings.getValue(param);
            }
            settings_list.add(value);
        }
    }    

    @Override
    void myResume() {
        // my is checked here as well as socket, because a missing socket or data object sends the
        // user back to login.
        if(my==null || my.socket==null) {
            MyUnity.changeUi(activity, context, A1_LoginActivity.class,MyUnity.EFFECTS.ACTIVITY_EFFECTS_BACK);
            if(my!=null) my.currentMode = MyUnity.MODE_NOTHING;
            return;
        }
        
        // A negative token means no session is open. The dialog is shown and the socket is
        // reopened.
        if(my.currentToken < 0) {
            myClientCallback.callback.SendDialog(true);
            my.socket.open(context);
        }
        
        // isPause is set only in myStop. The first resume therefore sends nothing, while a return
        // from the background shows the dialog and asks the camera for every setting again.
        if(isPause) {
            isPause=false;
            myClientCallback.callback.SendDialog(true);
            my.socket.sendCommand(MyMessage.GET_ALL_SETTING);
        }
    }

    @Override
    void myPause() {
    }

    @Override
    void myStop() {
        isPause=true;
    }

    @Override
    void myDestroy() {
        // The preferences are restored before the callback is released. The callback is then set
        // to null so it is not released twice.
        if(my!=null) my.restorePref(context);
        
        if(myClientCallback!=null && myClientCallback.callback!=null) {
            myClientCallback.callback.onDestroy();
            myClientCallback=null;
        }
    }
    
    /**
     * Draws rows from parallel arrays. title holds the row texts, tag and desc mark which texts
     * are headers or descriptions, and value is the shared settings_list. The row count is
     * title.length, which need not equal value.size().
     */
    private class SettingsAdapter extends MyBaseAdapter {
        
        private String[] title,tag,desc;
        private List<String> value;
        private MyData my;
        private Velbetor_UI ui;
        private int count;
        private BitmapFactory.Options opts_arrow,opts_switch;
        private boolean landscape=false;
        private float myScale=1f;
        
        public SettingsAdapter(Context context,MyData my,Velbetor_UI ui,String[] tag,String[] title,String[] desc,List<String> value) {
            super(context,R.layout.velbetor,R.id.velbetor_layout);
            this.title=title;
            this.tag=tag;
            this.desc=desc;
            this.value=value;
            this.my=my;
            this.ui=ui;
            count=title.length;
        }
        
        /**
         * Returns null for an index past the end instead of throwing.
         */
        public String getTitle(int pos) {
            return pos<count?title[pos]:null;
        }
        
        @Override
        public int getCount() {
            return count;
        }
        
        @SuppressLint("NewApi")
        @Override
        public void myView_create(ViewHolder holder, int position) {
            // Each row keeps five views in a fixed order: the row frame, the title, the value
            // text, the arrow, and the inflated switch layout. myView_setting reads them back by
            // these indices.
            holder.v=new View[5];
            
            holder.v[0]=ui.createFrameLayout(holder.main, 0, -1, ITEM_HEIGHT, Gravity.CENTER, 0, 0, 0, 0);
            holder.v[0].setBackgroundColor(Color.WHITE);
            holder.v[1]=ui.createTextView((FrameLayout)holder.v[0], 0, "", 30, -2, -2, Color.BLACK, Gravity.LEFT|Gravity.CENTER_VERTICAL, Gravity.LEFT|Gravity.CENTER_VERTICAL, 25, 0, 0, 0);
            holder.v[2]=ui.createTextView((FrameLayout)holder.v[0], 0, "", 28, -2, -2, Color.GRAY, 0, Gravity.LEFT|Gravity.CENTER_VERTICAL, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0, 0, 70, 0);
            holder.v[3]=ui.createImageView((FrameLayout)holder.v[0], 0, R.drawable.preference_icon, 0, 0, 0, 0, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0, 0, 20, 0, null);
            // The switch layout is inflated with attachToRoot false and then added by ui, so it is
            // placed with the layout values given next.
            holder.v[4]=activity.getLayoutInflater().inflate(R.layout.my_switch, (FrameLayout)holder.v[0], false);
            ui.ViewAddToFrameLayout((FrameLayout)holder.v[0], holder.v[4], 0,0, 250, ITEM_HEIGHT-20, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0, 0, 20, 0, null);
        }

        @SuppressLint("NewApi")
        @Override
        public void myView_setting(ViewHolder holder, final int position) {
            final FrameLayout
            fl_main=(FrameLayout)holder.v[0];
            TextView
            tv_title=(TextView)holder.v[1],
            tv_value=(TextView)holder.v[2];
            ImageView
            iv_arrow=(ImageView)holder.v[3];
            FrameLayout
            fl_switch=(FrameLayout)holder.v[4];
            Switch
            switcher=fl_switch.findViewById(R.id.btn_switch);

            // Rows are reused, so every bind first clears the value text, hides the arrow and
            // switch, and drops the touch and switch listeners. This keeps any state or handler
            // from an earlier row off this one.
            if(position<count) {
                tv_value.setText("");
                tv_value.setVisibility(TextView.VISIBLE);
                ui.setTextView(tv_value, null, 46, Color.GRAY, 0);
                ui.set_object_width_height_gravity_position(tv_value, 0, -2, -2, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0, 0, 70, 0, null, 0, my.myScale);
                iv_arrow.setVisibility(ImageView.GONE);
                fl_switch.setVisibility(FrameLayout.GONE);
                fl_main.setOnTouchListener(null);
                switcher.setOnCheckedChangeListener(null);

                ui.set_object_width_height_gravity_position(fl_main, Gravity.NO_GRAVITY, -1, ITEM_HEIGHT, Gravity.CENTER, 0,0,0,0, null, 0, myScale);
                ui.set_object_width_height_gravity_position(tv_title, 0, -2, -2, Gravity.LEFT|Gravity.CENTER_VERTICAL, 20,0,0,0, null, 0, myScale);
                
                // A title equal to an entry in tag becomes a grey header with its text at the
                // bottom. A title equal to an entry in desc (setting mode only) becomes a taller
                // line with its text at the top on the page colour.
                if(isTag(title[position])) {
                    ui.setTextView(tv_title, title[position], 50, Color.WHITE, 0);
                    fl_main.setBackgroundColor(Color.GRAY);
                    ui.set_object_width_height_gravity_position(fl_main, Gravity.NO_GRAVITY, -1, (int)(ITEM_HEIGHT*1.08), Gravity.CENTER, 0,0,0,0, null, 0, myScale);
                    ui.set_object_width_height_gravity_position(tv_title, 0, -2, -2, Gravity.BOTTOM|Gravity.LEFT, 20,0,0,12, null, 0, myScale);
                } else if(my.currentMode==MyUnity.MODE_SETTING && isDesc(title[position])) {
                    ui.setTextView(tv_title, title[position], 50, Color.GRAY, 0);
                    fl_main.setBackgroundColor(getResources().getColor(R.color.settings_bgcolor));
                    ui.set_object_width_height_gravity_position(fl_main, Gravity.NO_GRAVITY, -1, (int)(ITEM_HEIGHT*1.08), Gravity.CENTER, 0,0,0,0, null, 0, myScale);
                    ui.set_object_width_height_gravity_position(tv_title, 0, -2, -2, Gravity.TOP|Gravity.LEFT, 20,12,0,0, null, 0, myScale);
                } else {
                    ui.setTextView(tv_title, title[position], 50, Color.BLACK, 0);
                    fl_main.setBackgroundColor(Color.WHITE);
                    // A null value or a position past the list leaves the value text empty.
                    if(position<value.size() && value.get(position)!=null) {
                        tv_value.setText(value.get(position));
                    }
                    opts_arrow=ui.getImageWH(R.drawable.preference_icon, false);
                    ui.set_object_width_height_gravity_position(iv_arrow, landscape?0:3, opts_arrow.outWidth, opts_arrow.outHeight, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0,0,20,0, null, 0, myScale);
                    ui.set_object_width_height_gravity_position(fl_switch, Gravity.NO_GRAVITY, 450, ITEM_HEIGHT-20, Gravity.RIGHT|Gravity.CENTER_VERTICAL, 0,0,20,0, null, 0, myScale);
                    ui.set_object_width_height_gravity_position(switcher, 0, 450, ITEM_HEIGHT-20, Gravity.CENTER, 0,0,0,0, null, 0, myScale);
                    switcher.setMyScale(myScale);
                    
                    // The rows listed here are shown as switches instead of value text. Which rows
                    // qualify depends on the mode, because the same index means a different
                    // setting in each list.
                    if(((my.currentMode==MyUnity.MODE_ADVANCE_SETTING && (position==AdvancedSettingType.ONE_TOUCH_RECORDING||position==AdvancedSettingType.REPOWER_AUTO_START||position==AdvancedSettingType.FILE_TRIM||position==AdvancedSettingType.NO_SDCARD_SHOTDOWN||position==AdvancedSettingType.NO_ACTIVITY_SHUTDOWN||position==AdvancedSettingType.LIVEVIEW_AUDIO_OUTPUT))
                            || (my.currentMode==MyUnity.MODE_SETTING && (position==SettingType.SLOW_MOTION||position==SettingType.AUTO_SET_DATE)))) {
                        // the switch shows "Off" as its checked state
                        switcher.setChecked("Off".equals(value.get(position)));
                        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                                // The guard skips rows that have no entry in the value list.
                                // settings_list is updated before the command is sent, so that
                                // setResult can copy it once the camera answers.
                                if(position<settings_list.size()) {
                                    nowPosition=position;
                                    settings_list.set(position, isChecked?"Off":"On");
                                    if(my.currentMode==MyUnity.MODE_ADVANCE_SETTING) {
                                        my.socket.setSetting(true, AdvancedSettingType.PARAMS[position], isChecked?"Off":"On");
                                    } else {
                                        my.socket.setSetting(true, SettingType.PARAMS[position], isChecked?"Off":"On");
                                    }
                                }
                            }});
                        fl_switch.setVisibility(FrameLayout.VISIBLE);
                        tv_value.setVisibility(TextView.GONE);
                    } else if(!(my.currentMode==MyUnity.MODE_SETTING && (position==SettingType.SLOW_MOTION_DESC||position==SettingType.AUTO_SET_DATE_DESC))) {
                        fl_main.setOnTouchListener(new View.OnTouchListener(){
                            @Override
                            public boolean onTouch(View v,MotionEvent event) {
                                // A press tints the row, and only ACTION_UP opens a screen. Any
                                // other action, such as a move, resets the colour without opening
                                // anything.
                                if(event.getAction()==MotionEvent.ACTION_DOWN) {
                                    fl_main.setBackgroundColor(Color.argb(240, 222, 236, 255));
                                } else if(event.getAction()==MotionEvent.ACTION_UP) {
                                    fl_main.setBackgroundColor(Color.WHITE);
                                    Bundle bundle=new Bundle();
                                    // The Bundle always carries the title and position.
                                    // setting_tag and default_value are added only when they are
                                    // not null, so the next screen must handle their absence.
                                    bundle.putString("title", settingsAdapter.getTitle(position));
                                    bundle.putInt("setting_type", position);
                                    if(my.currentMode==MyUnity.MODE_ADVANCE_SETTING) {
                                        if(AdvancedSettingType.PARAMS[position]!=null) {
                                            bundle.putString("setting_tag", AdvancedSettingType.PARAMS[position]);
                                        }
                                    } else {
                                        if(SettingType.PARAMS[position]!=null) {
                                            bundle.putString("setting_tag", SettingType.PARAMS[position]);
                                        }
                                    }
                                    if(settings_list.get(position)!=null) {
                                        bundle.putString("default_value", settings_list.get(position));
                                    }
                                    // Entering the advanced list sets the mode before the new
                                    // screen starts, so that its myCreateView builds the advanced
                                    // list.
                                    if(my.currentMode==MyUnity.MODE_SETTING&&position==SettingType.VIEW_ADVANCED_SETTING) {//advanced
                                        my.currentMode=MyUnity.MODE_ADVANCE_SETTING;
                                        Velbetor_UI.changeUi(activity, context, A4_SettingModeActivity.class, Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_NEXT,bundle);
                                    } else if(my.currentMode==MyUnity.MODE_ADVANCE_SETTING&&position==AdvancedSettingType.FORMAT_SDCARD) {//advanced - format
                                        Velbetor_UI.changeUi(activity, context, A4_3_FormatActivity.class, Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_NEXT,bundle);
                                    } else if(my.currentMode==MyUnity.MODE_ADVANCE_SETTING&&isWheelMode(position)) {
                                        Velbetor_UI.changeUi(activity, context, A4_4_SettingWheelActivity.class, Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_NEXT,bundle);
                                    } else {
                                        Velbetor_UI.changeUi(activity, context, A4_1_SettingOptionsActivity.class, Velbetor_UI.EFFECTS.ACTIVITY_EFFECTS_NEXT,bundle);
                                    }
                                } else {
                                    fl_main.setBackgroundColor(Color.WHITE);
                                }
                                return true;
                            }});
                        iv_arrow.setVisibility(ImageView.VISIBLE);
                    }
                }
            }
        }
        
        /**
         * Only exposure, contrast and saturation open the wheel screen, and only in advanced mode.
         */
        private boolean isWheelMode(int modeItem) {
            if(modeItem==AdvancedSettingType.EXPOSURE || modeItem==AdvancedSettingType.CONTRAST || modeItem==AdvancedSettingType.SATURATION) {
                return true;
            }
            return false;
        }
        
        public void setScale(float scale,boolean landscape) {
            this.landscape=landscape;
            this.myScale=scale;
            notifyDataSetChanged();
        }
        
        /**
         * This is a linear scan by string equality, so any title whose text matches a tag entry is
         * drawn as a header. s must not be null, since equals is called on it.
         */
        private boolean isTag(String s) {
            boolean isTag=false;
            for(String t:tag) {
                if(s.equals(t)) {
                    isTag=true;
                    break;
                }
            }
            return isTag;
        }
        
        private boolean isDesc(String s) {
            boolean isDesc=false;
            // desc is null for the advanced list, so every row there returns false.
            if(desc!=null) {
                for(String t:desc) {
                    if(s.equals(t)) {
                        isDesc=true;
                        break;
                    }
                }
            }
            return isDesc;
        }
        
    }

}
