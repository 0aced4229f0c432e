/*
 * Shows a details screen for one photo or video, named by the "path" intent extra. myCreateView
 * reads that file's metadata into fields: MediaMetadataRetriever for videos, metadata-extractor
 * EXIF tags for photos. It then builds a title bar with a back button and a list whose inner
 * adapter maps each row position to one of those fields. myChangeView works out a scale from the
 * screen height and a background image and passes it to the adapter, which redraws the rows. The
 * video retriever stays open after creation because the adapter reads the duration from it while
 * binding, and myDestroy releases it.
 */
package com.pelbevex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import velbetor.lib.MyBaseAdapter;
import velbetor.lib.Velbetor_UI;

@SuppressLint("NewApi")
public class A3_2_FileInfoActivity extends KeyEventActivity {

    private static final boolean isDebug = false;
    private static final String TAG = "A3_2";

    /**
     * Chosen once in myCreateView, these pick both the title array and which extra rows from
     * position 4 onward the adapter fills.
     */
    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_VIDEO = 1;


    private String filePath;
    private String[] titleArray;


    private FrameLayout mainLayout, topLayout;
    private LinearLayout middleLayout;


    private int nowPosition = 0;
    private ImageView iv_back;
    private FrameLayout fl_back;
    private BitmapFactory.Options opts_nocam, opts_back;
    private TextView tv_title;
    private ListView lv_settings;
    private FileInfoAdapter fileInfoAdapter;

    /**
     * Unscaled height of the title bar, also used as the top offset of the list area below it so
     * the two do not overlap.
     */
    public static int topLayoutHeight = 160;
    /**
     * Unscaled row height, used when each row is created and again when it is bound with the
     * current scale.
     */
    public static int ITEM_HEIGHT = 140;

    private File file;

    /**
     * Only set for videos; for photos it stays null, and the adapter's video branch is the only
     * reader.
     */
    private MediaMetadataRetriever metaRetriever;


    /**
     * Shown as "width x height", for example 1920 and 1080 give "1920x1080".
     */
    private String resolution;
    private String take_time;
    /**
     * Each stays null when its EXIF tag is absent, and the adapter then leaves that row's value
     * hidden.
     */
    private String aperture, shutter, iso, focal_length;
    private int infoType = TYPE_PHOTO;

    @Override
    void myCreateView() {
        if (my == null) finish();
        filePath = getIntent().getStringExtra("path");
        nowPosition = getIntent().getIntExtra("currentPosition", 0);

        // Anything that MyData.isImageFile does not report as an image is handled as a video.
        infoType = MyData.isImageFile(filePath) ? TYPE_PHOTO : TYPE_VIDEO;

        file = new File(filePath);

        if (infoType == TYPE_VIDEO) {
            titleArray = getResources().getStringArray(R.array.video_info_tag);

            metaRetriever = new MediaMetadataRetriever();
            // The retriever is kept in a field rather than released here because row 4's duration
            // is read from it later, during list binding.
            metaRetriever.setDataSource(filePath);

            String ww, hh;

            ww = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            hh = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            resolution = String.format("%sx%s", ww, hh);
            // The raw date string from the video container is handed to MyData.getFileDateFormat
            // for display.
            take_time = MyData.getFileDateFormat(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));

        } else {
            titleArray = getResources().getStringArray(R.array.photo_info_tag);

            BitmapFactory.Options opts = ui.getImageWH(file, false);
            // Only the outWidth and outHeight of the returned options are used to build the
            // resolution string.
            resolution = String.format("%sx%s", opts.outWidth, opts.outHeight);

            try {
                Metadata metadata = ImageMetadataReader.readMetadata(file);
                // iterate through metadata directories
                for (Directory dir : metadata.getDirectories()) {
                    // Only the "Exif SubIFD" directory is scanned; tags with the same names in
                    // other directories are ignored.
                    if (dir.getName().equals("Exif SubIFD")) {
                        for (Tag tag : dir.getTags()) {
                            if (tag.getTagName().equals("Focal Length")) {
                                focal_length = tag.getDescription();
                            } else if (tag.getTagName().equals("Aperture Value")) {
                                aperture = tag.getDescription();
                            } else if (tag.getTagName().equals("ISO Speed Ratings")) {
                                iso = tag.getDescription();
                            } else if (tag.getTagName().equals("Shutter Speed Value")) {
                                shutter = tag.getDescription();
                                // Shortens the unit, so a description such as "1/60 sec" becomes
                                // "1/60 s".
                                shutter = shutter.replaceAll("sec", "s");
                            } else if (tag.getTagName().equals("Date/Time Original")) {
                                // EXIF stores the original time as "yyyy:MM:dd HH:mm:ss", with
                                // colons in the date part, so it is parsed with that pattern and
                                // then re-formatted in the device's default date-time style.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss",Locale.getDefault());
                                Date date = sdf.parse(tag.getDescription());
                                take_time = DateFormat.getDateTimeInstance().format(date);
                            }

                        }
                    }
                }
            } catch (ImageProcessingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        mainLayout = ui.getFrameLayoutFromID(R.id.mainlayout, R.drawable.amba_fw20_bg);
        mainLayout.setBackgroundColor(getResources().getColor(R.color.bg_color));

        topLayout = ui.createFrameLayout(mainLayout, 0,
                ui.SOURCE_IMAGE_WIDTH, topLayoutHeight, Gravity.TOP, 0, 0, 0, 0);
        ui.setViewBackground(topLayout, ui.readBitmapDrawableForWR(R.drawable.mask_top));

        // The top margin of topLayoutHeight places the list directly under the title bar.
        middleLayout = ui.createLinearLayout(mainLayout, 0, true,
                -1, -1, Gravity.CENTER, 0, topLayoutHeight, 0, 0);
        middleLayout.setBackgroundColor(getResources().getColor(R.color.settings_bgcolor));

        tv_title = ui.createTextView(topLayout, 0, getString(R.string.file_info), 36, -2, -2, Color.WHITE, 0,
                Gravity.CENTER, Gravity.CENTER, 0, 0, 0, 0);

        fl_back = ui.createFrameLayout(topLayout, 0, 0, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL, 30, 0, 0, 0);
        // The listener refers to iv_back, which is only assigned below; this works because touches
        // arrive after myCreateView has finished. Returning true consumes every event in the area.
        fl_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release inside the larger back area is passed on to the back icon's click
                    // handler, so both areas close the screen the same way.
                    iv_back.performClick();
                }
                return true;
            }
        });

        iv_back = ui.createImageView(fl_back, 1, R.drawable.back_icon_normal, R.drawable.back_icon_push, 0, 0, 1,
                Gravity.CENTER, 0, 0, 0, 0, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                        // After finish(), the exit uses a slide animation: the new screen slides
                        // in from the left while this one slides out to the right.
                        activity.overridePendingTransition(R.anim.slide_left_in,
                                R.anim.slide_right_out);
                    }
                });

        fileInfoAdapter = new FileInfoAdapter(context, my, ui, titleArray);

        // Four separate drawables of the same near-opaque light blue (alpha 240 of 255) are handed
        // to the list builder.
        Drawable[] drawable = new Drawable[4];
        for (int i = 0; i < drawable.length; ++i)
            drawable[i] = new ColorDrawable(Color.argb(240, 222, 236, 255));

        lv_settings = ui.createListView(middleLayout, null, null, ListView.CHOICE_MODE_SINGLE, fileInfoAdapter,
                -1, -1, 0, null, drawable, 0, -1, Gravity.TOP | Gravity.CENTER,
                0, 50, 0, 50, new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                    }
                }, null);
        // The product is cut to an int, so a factor of 0.5 gives 5 × 0.5 = 2.5, which becomes a 2
        // pixel divider.
        lv_settings.setDividerHeight((int) (5.0 * ui.scaleH));
    }

    @Override
    void myChangeView(boolean isLandscape) {

        BitmapFactory.Options opts_bg = ui.getImageWH(R.drawable.amba_fw20_bg, false);
        opts_nocam = ui.getImageWH(R.drawable.record_nocam, false);
        opts_back = ui.getImageWH(R.drawable.back_icon_normal, false);

        if (isLandscape) {
            // The scale fits the background's matching side to the screen height. For example, a
            // screen height of 1080 over a width of 1920 gives 0.5625, and the next step raises
            // that to 0.61875.
            my.myScale = (float) ui.screenHeight / opts_bg.outWidth;
        } else {
            my.myScale = (float) ui.screenHeight / opts_bg.outHeight;
        }

        my.myScale *= 1.1f;

        ui.setTextView(tv_title, null, 54, -1, 0);

        ui.set_object_width_height_gravity_position(topLayout, 0, -1, topLayoutHeight, Gravity.TOP, 0, 0, 0, 0, null, 0, my.myScale);
        // In landscape the list is pushed 10 more down below the title bar.
        ui.set_object_width_height_gravity_position(middleLayout, 0, -1, -1, Gravity.TOP, 0, topLayoutHeight + (isLandscape ? 10 : 0), 0, 0, null, 0, 0);

        ui.set_object_width_height_gravity_position(fl_back, 1, opts_back.outWidth, -1, Gravity.LEFT | Gravity.CENTER_VERTICAL, 0, 0, 0, 0, null, 0, my.myScale);
        ui.set_object_width_height_gravity_position(iv_back, isLandscape ? 0 : 3, (int) (opts_back.outWidth * 1.0f), (int) (opts_back.outHeight * 1.0f), Gravity.LEFT | Gravity.CENTER_VERTICAL, 5, 0, 0, 0, null, 0, my.myScale);

        // Must follow myCreateView, which creates the adapter; the adapter redraws its rows with
        // this scale.
        fileInfoAdapter.setScale(my.myScale, isLandscape);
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
    protected void myDestroy() {
        // Only video screens create a retriever, so photo screens skip this.
        if (metaRetriever != null) {
            try {
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Inner class, so it reads the outer activity's file, infoType, metaRetriever and metadata
     * fields directly. The title array only decides how many rows there are and their labels.
     */
    private class FileInfoAdapter extends MyBaseAdapter {
        private String[] title;
        private MyData my;
        private Velbetor_UI ui;
        private boolean landscape = false;
        private float myScale = 1.0f;

        public FileInfoAdapter(Context context, MyData my, Velbetor_UI ui, String[] title) {
            super(context, R.layout.velbetor, R.id.velbetor_layout);
            this.title = title;
            this.my = my;
            this.ui = ui;
        }

        @Override
        public int getCount() {
            // With no title array the list is empty.
            return title != null ? title.length : 0;
        }

        @Override
        public void myView_create(ViewHolder holder, int position) {
            // Slot 0 is the row's white frame, slot 1 the left-aligned title, and slot 2 the
            // right-aligned value; myView_setting casts them back in that order.
            holder.v = new View[3];
            holder.v[0] = ui.createFrameLayout(holder.main, 0, -1, ITEM_HEIGHT,
                    Gravity.CENTER, 0, 0, 0, 0);
            holder.v[0].setBackgroundColor(Color.WHITE);

            holder.v[1] = ui.createTextView((FrameLayout) holder.v[0], 0, "", 30, -2, -2, Color.BLACK, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                    Gravity.LEFT | Gravity.CENTER_VERTICAL, 25, 0, 0, 0);

            holder.v[2] = ui.createTextView((FrameLayout) holder.v[0], 0, "", 28, -2, -2, Color.GRAY, 0, Gravity.LEFT | Gravity.CENTER_VERTICAL,
                    Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 25, 0);


        }

        @SuppressLint("NewApi")
        @Override
        public void myView_setting(ViewHolder holder, int position) {
            FrameLayout fl_main = (FrameLayout) holder.v[0];
            TextView tv_title = (TextView) holder.v[1];
            TextView tv_value = (TextView) holder.v[2];

            if (position < getCount()) {
                // The value is hidden first, so a row whose value is missing shows only its title
                // rather than any text it held before.
                tv_value.setVisibility(View.GONE);

                ui.set_object_width_height_gravity_position(fl_main, 0, -1, ITEM_HEIGHT,
                        Gravity.CENTER, 0, 0, 0, 0, null, 0, myScale);

                ui.set_object_width_height_gravity_position(tv_title, 0, -2, -2,
                        Gravity.LEFT | Gravity.CENTER_VERTICAL, 20, 0, 0, 0, null, 0, myScale);

                // Text sizes scale with myScale; at 0.61875, the value's 46 becomes 28 and the
                // title's 50 becomes 30, after truncation.
                ui.setTextView(tv_value, null, (int) (46 * myScale), Color.GRAY, 0);

                if (title[position] != null)
                    ui.setTextView(tv_title, title[position], (int) (50 * myScale), Color.BLACK, 0);


                // Rows 0 to 3 (name, capture time, resolution, size in bytes made readable) are
                // the same for both file types.
                switch (position) {
                    case 0: {

                        tv_value.setText(file.getName());
                        tv_value.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 1: {

                        // take_time may be null when no date was found; in that case setText shows
                        // an empty value.
                        tv_value.setText(take_time);
                        tv_value.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 2: {
                        tv_value.setText(resolution);
                        tv_value.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 3:
                        if (file != null) {
                            tv_value.setText(MyData.humanReadableByteCount(file.length(), true));
                            tv_value.setVisibility(View.VISIBLE);
                        }
                        break;
                }

                // From row 4 on, the meaning depends on the file type: a video has only the
                // duration, while a photo has focal length, aperture, ISO and shutter in rows 4 to
                // 7. Positions past the cases handled show just their title.
                if (infoType == TYPE_VIDEO) {
                    switch (position) {
                        case 4:
                            String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            if (duration != null) {	// a video without one: the row stays blank
                                // The retriever reports the duration in milliseconds; for example
                                // "65432" divided by 1000 is 65 whole seconds, which is then
                                // passed to MyData.getDuration.
                                tv_value.setText(MyData.getDuration(Long.parseLong(duration) / 1000));
                                tv_value.setVisibility(View.VISIBLE);
                            }
                            break;
                    }

                } else {
                    switch (position) {
                        case 4: {
                            if (focal_length != null) {
                                tv_value.setText(focal_length);
                                tv_value.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        case 5: {
                            if (aperture != null) {
                                tv_value.setText(aperture);
                                tv_value.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        case 6: {
                            if (iso != null) {
                                tv_value.setText(iso);
                                tv_value.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        case 7: {
                            if (shutter != null) {
                                tv_value.setText(shutter);
                                tv_value.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }
                }


            }

        }

        public void setScale(float myScale, boolean landscape) {
            this.landscape = landscape;
            this.myScale = myScale;
            // Asks the list to rebind every visible row, so the new scale takes effect at once.
            notifyDataSetChanged();
        }
    }
}
