package velbetor.lib;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * AutoCompleteTextView 的提示清單 (給 Velbetor_UI.createAutoCompleteTextView)
 * 列出整串或其中一個字的開頭符合輸入文字的字串 (不分大小寫), 每項一行
 */
public class MyAutoCompleteAdapter extends ArrayAdapter<String> {

	/**
	 * @param context
	 * @param items 提示字串
	 */
	public MyAutoCompleteAdapter(Context context, String[] items) {
		// Uses the platform one-line dropdown row; matching comes from ArrayAdapter's own filter.
		super(context, android.R.layout.simple_dropdown_item_1line, items);
	}
}
