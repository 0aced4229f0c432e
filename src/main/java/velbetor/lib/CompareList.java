/*
 * Builds a table with frozen headers inside a given FrameLayout: a fixed title cell at top left, a
 * column of row headers on the left, a row of column headers on top, and a content grid in the
 * rest. Each region is a GridView fed by a MyCustomAdapter and placed in scroll views. The content
 * grid sits in a HorizontalScrollView holding a ScrollView, so it moves both ways. Touch listeners
 * pass every event to createThread, which copies the horizontal offset between the top headers and
 * the content and the vertical offset between the left headers and the content, then copies again
 * once a fling settles.
 */
package velbetor.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelbevex.R;

/******************************************************************************
 * 需要引用nusoft.xml
 *****************************************************************************/
public class CompareList
{
    /**
     * One adapter per region; each keeps its own colours and font size, so the cells a GridView
     * recycles stay styled for that region.
     */
    private MyCustomAdapter data_vertical = null;
    
    private MyCustomAdapter data_horizontal = null;
    
    private MyCustomAdapter data_content = null;
    
    /**
     * The constructor overwrites these defaults before any adapter is set, and the adapters read
     * them as the cell size.
     */
    private int unitWidth = 160;
    
    private int unitHeight = 100;
    
    private Context context;
    
    private Velbetor_UI ui;
    
    /**
     * Cell size after multiplying by ui.scaleW and ui.scaleH; used for every container and grid
     * dimension.
     */
    private int columnWidth;
    
    private int columnHeight;
    
    private int contentVerticalNum;
    
    /**
     * Shared fill-parent, top-left params, reused for the outer layout and for the child of each
     * scroll view.
     */
    private FrameLayout.LayoutParams params_fill;
    
    private FrameLayout main_layout;
    
    private TextView tv;
    
    private ScrollView leftScrollView;
    
    /**
     * params and frame_layout are reassigned as each region is built, so after the constructor
     * they refer to the central grid's objects.
     */
    private FrameLayout.LayoutParams params;
    
    private FrameLayout frame_layout;
    
    private GridView gv_vertical;
    
    private HorizontalScrollView topScrollView;
    
    private GridView gv_horizontal;
    
    private HorizontalScrollView hScrollView;
    
    private ScrollView vScrollView;
    
    private GridView gv_content;
    
    private class MyCustomAdapter extends BaseAdapter
    {
        private String data[];
        
        private LayoutInflater inflater;
        
        /**
         * Holds the holder of the last cell built or rebound; getView uses it instead of a local
         * variable.
         */
        private ViewHolder holder;
        
        private int bgColor = 0;
        
        private int textColor = 0;
        
        private int fontSize = 0;
        
        MyCustomAdapter(String[] data, int bgColor, int textColor, int fontSize)
        {
            this.data = data;
            this.bgColor = bgColor;
            this.textColor = textColor;
            this.fontSize = fontSize;
        }
        
        @Override
        public int getCount()
        {
            return data.length;
        }
        
        @Override
        public Object getItem(int position)
        {
            return null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new cell inflates R.layout.velbetor with a null parent, adds a text view sized by
            // unitWidth and unitHeight into its velbetor_layout, applies this adapter's colours
            // and stores the holder as the tag. A recycled cell takes its holder from the tag and
            // only has its text replaced.
            if (convertView == null)
            {
                if (inflater == null)
                {
                    inflater = LayoutInflater.from(context);
                }
                convertView = inflater.inflate(R.layout.velbetor, null);
                
                holder = new ViewHolder();
                holder.main = convertView.findViewById(R.id.velbetor_layout);
                holder.tv = ui.createTextView(holder.main, 0, "", fontSize, unitWidth, unitHeight, 0xFF000000, 0, Gravity.CENTER,
                        Gravity.CENTER, 0, 0, 0, 0);
                holder.tv.setBackgroundColor(bgColor);
                holder.tv.setTextColor(textColor);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            
            holder.tv.setText(data[position]);
            return convertView;
        }
        
        class ViewHolder
        {
            TextView tv;
            
            FrameLayout main;
        }
    }
    
    /**
     * Sizes arrive unscaled and are multiplied by ui.scaleW and ui.scaleH here. The regions are
     * built in turn (title, left, top, content) into a new outer layout, which is attached to main
     * last.
     */
    public CompareList(Context context, Velbetor_UI ui, FrameLayout main, final String titleStr, int titleBgColor,
            int titleTextColor, final String[] vertical, final int verticalBgColor, final int verticalTextColor, 
            final String[] horizontal, final int horizontalBgColor, final int horizontalTextColor, final String[] content, 
            final int contentHorizontalNum, final int contentBgColor, final int contentTextColor, final int titleFontSize, 
            final int contentFontSize, int width, int height, int unitWidth, int unitHeight)
    {
        this.context = context;
        this.ui = ui;
        
        this.unitWidth = unitWidth;
        this.unitHeight = unitHeight;
        columnWidth = unitWidth;
        columnHeight = unitHeight;
        
        /********************************************************************************************************
         * 计算一些信息
         ********************************************************************************************************/
        width = (int)(width * ui.scaleW);// 总列表宽度
        // Example: with scaleW 1.5, a unitWidth of 160 gives a column width of 240.
        height = (int)(height * ui.scaleH);// 总列表高度
        columnWidth = (int)(unitWidth * ui.scaleW);// 列宽
        columnHeight = (int)(unitHeight * ui.scaleH);// 列高
        // Ceiling of content.length over contentHorizontalNum: 10 cells in 4 columns give 2 full
        // rows plus 1 partial row, so 3. contentHorizontalNum must be non-zero or the division
        // throws ArithmeticException.
        contentVerticalNum = (content.length / contentHorizontalNum) + (content.length % contentHorizontalNum > 0 ? 1 : 0);// 表格内容竖向数量
        
        /********************************************************************************************************
         * 一些常用的缓存对象
         ********************************************************************************************************/
        params_fill = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        params_fill.gravity = (Gravity.LEFT | Gravity.TOP);
        params_fill.setMargins(0, 0, 0, 0);
        
        /********************************************************************************************************
         * 最外层的布局
         ********************************************************************************************************/
        main_layout = ui.createFrameLayout(0);
        
        /********************************************************************************************************
         * 左上角
         ********************************************************************************************************/
        tv = ui.createTextView(main_layout, 0, titleStr, titleFontSize, unitWidth, unitHeight, 0xFF000000, 0, Gravity.CENTER,
                Gravity.LEFT | Gravity.TOP, 0, 0, 0, 0);
        // The title cell sits at the top left of main_layout, outside every scroll view, so it
        // never scrolls.
        tv.setBackgroundColor(titleBgColor);
        tv.setTextColor(titleTextColor);
        
        /********************************************************************************************************
         * 左侧区域
         ********************************************************************************************************/
        // 左侧的滚动容器
        params = new FrameLayout.LayoutParams(columnWidth, (height - columnHeight - 1));
        // The left scroller is one column wide and anchored bottom-left. Its height leaves
        // columnHeight plus a one-pixel gap for the title above it: a scaled height of 600 with
        // columnHeight 100 gives 499.
        params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        params.setMargins(0, 0, 0, 0);
        
        leftScrollView = new ScrollView(context);
        leftScrollView.setLayoutParams(params);
        leftScrollView.setVerticalScrollBarEnabled(false);
        main_layout.addView(leftScrollView);
        
        frame_layout = new FrameLayout(context);
        frame_layout.setLayoutParams(params_fill);
        leftScrollView.addView(frame_layout);
        
        // 左侧数据
        params = new FrameLayout.LayoutParams(columnWidth, (columnHeight + 1) * (vertical.length));
        // The grid's height covers every row header plus the one-pixel vertical spacing, so the
        // ScrollView reaches them all: 5 rows of 100 give 505.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.setMargins(0, 0, 0, 0);
        
        data_vertical = new MyCustomAdapter(vertical, verticalBgColor, verticalTextColor, titleFontSize);
        gv_vertical = new GridView(context);
        gv_vertical.setLayoutParams(params);
        gv_vertical.setAdapter(data_vertical);
        gv_vertical.setNumColumns(1);
        gv_vertical.setVerticalSpacing(1);
        frame_layout.addView(gv_vertical);
        
        /********************************************************************************************************
         * 顶部区域
         ********************************************************************************************************/
        // 顶部的滚动容器
        params = new FrameLayout.LayoutParams(width - columnWidth - 1, columnHeight);
        // The top scroller is anchored top-right and spans the width left after the title column
        // and a one-pixel gap.
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        params.setMargins(0, 0, 0, 0);
        
        topScrollView = new HorizontalScrollView(context);
        topScrollView.setLayoutParams(params);
        topScrollView.setHorizontalScrollBarEnabled(false);
        main_layout.addView(topScrollView);
        
        frame_layout = new FrameLayout(context);
        frame_layout.setLayoutParams(params_fill);
        topScrollView.addView(frame_layout);
        
        // 顶部数据
        params = new FrameLayout.LayoutParams((columnWidth + 1) * (horizontal.length), columnHeight);
        // The width is every column header plus one pixel of spacing, and setNumColumns below
        // equals horizontal.length, so the headers form a single row.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.setMargins(0, 0, 0, 0);
        
        data_horizontal = new MyCustomAdapter(horizontal, horizontalBgColor, horizontalTextColor, titleFontSize);
        gv_horizontal = new GridView(context);
        gv_horizontal.setLayoutParams(params);
        gv_horizontal.setAdapter(data_horizontal);
        gv_horizontal.setNumColumns(horizontal.length);
        gv_horizontal.setHorizontalSpacing(1);
        frame_layout.addView(gv_horizontal);
        
        /********************************************************************************************************
         * 中央主内容区域
         ********************************************************************************************************/
        // 中央主内容横向滚动容器
        params = new FrameLayout.LayoutParams(width - columnWidth - 1, (height - columnHeight - 1));
        // The content scroller takes the bottom-right area left by the title column and the header
        // row, with the same one-pixel gaps as the two header scrollers.
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        params.setMargins(0, 0, 0, 0);
        
        hScrollView = new HorizontalScrollView(context);
        hScrollView.setLayoutParams(params);
        hScrollView.setHorizontalScrollBarEnabled(false);
        main_layout.addView(hScrollView);
        
        // 中央主内容纵向滚动容器
        vScrollView = new ScrollView(context);
        // A vertical ScrollView inside the horizontal one gives the content two-way scrolling;
        // each of the two gets its own listener.
        vScrollView.setLayoutParams(params_fill);
        vScrollView.setVerticalScrollBarEnabled(false);
        hScrollView.addView(vScrollView);
        
        frame_layout = new FrameLayout(context);
        frame_layout.setLayoutParams(params_fill);
        vScrollView.addView(frame_layout);
        
        // 中央主内容
        params = new FrameLayout.LayoutParams((columnWidth + 1) * (contentHorizontalNum), (columnHeight + 1) * (contentVerticalNum));
        // contentHorizontalNum columns by contentVerticalNum rows, each cell plus one pixel of
        // spacing, using the same cell pitch as the header grids.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.setMargins(0, 0, 0, 0);
        
        data_content = new MyCustomAdapter(content, contentBgColor, contentTextColor, contentFontSize);
        gv_content = new GridView(context);
        gv_content.setLayoutParams(params);
        gv_content.setAdapter(data_content);
        gv_content.setNumColumns(contentHorizontalNum);
        gv_content.setVerticalSpacing(1);
        gv_content.setHorizontalSpacing(1);
        frame_layout.addView(gv_content);
        
        /********************************************************************************************************
         * 最外层的布局
         ********************************************************************************************************/
        // 顶部滚动监听
        topScrollView.setOnTouchListener(new android.view.View.OnTouchListener()
        {
            
            // Every listener returns false, so the scroll view still handles the event itself; the
            // listener only mirrors the offset. Top header drags move the content horizontally,
            // and left header drags move it vertically.
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                createThread(true, event, topScrollView, hScrollView);
                return false;
            }
        });
        
        // 左侧滚动监听
        leftScrollView.setOnTouchListener(new android.view.View.OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                createThread(false, event, leftScrollView, vScrollView);
                return false;
            }
        });
        
        // 中间纵向滚动监听
        vScrollView.setOnTouchListener(new android.view.View.OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Content drags are mirrored back: vertically to the left headers here,
                // horizontally to the top headers below.
                createThread(false, event, vScrollView, leftScrollView);
                return false;
            }
        });
        
        // 中间横向滚动监听
        hScrollView.setOnTouchListener(new android.view.View.OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                createThread(true, event, hScrollView, topScrollView);
                return false;
            }
        });
        
        // The whole table is attached to main only after every region and listener has been set
        // up.
        main.addView(main_layout, params_fill);
    }
    
    /**
     * Copies master's scroll offset on one axis to slave and sets the other axis to 0; xFlag true
     * means horizontal. It runs on every touch event, so the slave follows during a drag.
     */
    private void createThread(final boolean xFlag, MotionEvent event, final View convertView_master,
            final View convertView_slave)
    {
        int x = (xFlag
                ? convertView_master.getScrollX()
                : 0);
        int y = (xFlag
                ? 0
                : convertView_master.getScrollY());
        convertView_slave.scrollTo(x, y);
        
        // After the finger lifts, the master can keep flinging without sending touch events, so a
        // background thread waits for it to stop and then copies the final offset.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Wait until the master view's scroll position stops changing
                        int x = 0;
                        // Starting x and y unequal forces at least one sampling pass.
                        int y = 1;
                        // Each pass samples the offset twice, 100 ms apart, then sleeps another
                        // 100 ms; the loop repeats until the two samples match.
                        while (x != y)
                        {
                            x = (xFlag
                                    ? convertView_master.getScrollX()
                                    : convertView_master.getScrollY());
                            sleep(100);
                            y = (xFlag
                                    ? convertView_master.getScrollX()
                                    : convertView_master.getScrollY());
                            sleep(100);
                        }
                        // Only the synced axis carries the settled offset; the other is 0, as in
                        // the immediate copy above.
                        final int finalX = (xFlag
                                ? x
                                : 0);
                        final int finalY = (xFlag
                                ? 0
                                : y);
                        // The scrollTo is posted to the slave's UI thread, since Android views
                        // must not be changed from a background thread.
                        convertView_slave.post(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                convertView_slave.scrollTo(finalX, finalY);
                            }
                        });
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }.start();
        }
    }
}
