/*
 * Base list adapter that inflates one row layout per new view and splits row work into a one-time
 * build step and a per-bind update step, keeping a ViewHolder in each row's tag.
 */
package velbetor.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

public abstract class MyBaseAdapter extends BaseAdapter {

	
	/**
	 *  初始化 構造數
	 */
	private LayoutInflater inflater;	
	private int xmlID = 0;
	private int framelayoutID = 0;	
	private ViewHolder holder;
	private Context context;
	public MyBaseAdapter(Context context,
			int xmlID, int framelayoutID) {
		this.context = context;
		this.xmlID = xmlID;
		this.framelayoutID = framelayoutID;
	}

	public class ViewHolder {		
		public FrameLayout main;
		public View[] v;
	}

	@Override
	public abstract int getCount();

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position,
			View convertView, ViewGroup parent) {
		// A new row gets myView_create once; a recycled row reuses the holder from its tag, and
		// both then get myView_setting.
		if (convertView == null) {
			if (inflater == null)
				inflater = LayoutInflater.from(context);			
			holder = new ViewHolder();
		    // Inflated with a null parent, so layout params from the root element of xmlID are not
		    // applied.
		    convertView = inflater.inflate(xmlID, null);
		    holder.main = convertView.findViewById(framelayoutID);
		    myView_create(holder,position);		    		    
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		myView_setting(holder,position);	
		return convertView;
	}
	
	public abstract void myView_create(ViewHolder holder,int position);
	public abstract void myView_setting(ViewHolder holder,int position);
	
}
