/*
 * Builds a collapsible three-level list from the nested menu array and tracks which entry is open
 * at each level. setMenu rebuilds showMenu from scratch on every call. Each visible row is an
 * Integer array of m, n, o and k, where k is the row's running count over every entry, shown or
 * not. myView_SetSelectNum turns a tapped row into a new selection, rebuilds the list, scrolls the
 * AdapterView and returns the picked k.
 */
package velbetor.lib;

import android.content.Context;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseAdapter_Menu extends MyBaseAdapter
{
	// 伺服器
	private int selectNum1 = 0 ; 
	// 縣市
	private int selectNum2 = 0 ; 
	// 地區
	private int selectNum3 = 0 ; 
	/**
	 * Rows currently visible, in display order; getCount reports its size, so setMenu must run
	 * before the adapter is read.
	 */
	public List<Integer[]> showMenu = new ArrayList<Integer[]>();
	public int defaultArray = 4 ;
	/**
	 * Only the lengths of the first three levels are read here, and first-level index 0 is never
	 * visited, so real entries start at menu[1].
	 */
	public int [][][][] menu ;
	public MyBaseAdapter_Menu(Context context , int list_ID, int listItem_ID , int [][][][] newMenu )
	{
		super(context, list_ID, listItem_ID);
		this.menu = newMenu ;
		this.setMenu();
	}
	public abstract void myView_create(ViewHolder holder , int type) ;
	public abstract void myView_setting(ViewHolder holder , int position) ;

	public int setMenu()
	{
		int k = 0 ;
		// Ends as the row index to scroll to: the open top or second-level row, or -1 when the
		// last match is a leaf.
		int p = -1 ;
		showMenu.clear();
		for(int m = 1 ; m < menu.length ; m++)
		{
			for(int n = 0 ; n < menu[m].length ; n++)
			{
				for(int o = 0 ; o < menu[m][n].length ; o++)
				{
					k++ ;
					// 只顯示第一層、已展開的第二層與已展開的第三層
					if( !( (n == 0 && o == 0)
							|| (n > 0 && o == 0 && selectNum1 == m)
							|| (o > 0 && selectNum1 == m && selectNum2 == n) ) )
					{
						// 不在選單中顯示的 (仍計入 k，index 不隨展開狀態改變)
						continue;
					}
					boolean s = false ;
					// 選單
					if(m == selectNum1 && n == 0 && o == 0)
					{
						s=true;
						p = showMenu.size();
					}
					else if(m == selectNum1 && n == selectNum2 && o == 0 )
					{
						s=true;
						
						if(menu[m][n].length == 1)
							p = -1 ;
						else
							p = showMenu.size();
						
					}
					else if(m == selectNum1 && n == selectNum2 && o == selectNum3 )
					{
						s=true;
						p = -1 ;
					}
					myView_Data(defaultArray,m,n,o,k,s);
				}
			}
		}
		return p ;
	}
	public int myView_SetSelectNum(int position , AdapterView<?> parent)
	{
		// The row is taken from the list as it was before the rebuild below; its k stays valid
		// because k does not depend on what is expanded.
		Integer[] list = showMenu.get(position);
		// Example: with selection (1,0,0), tapping row [1,0,0,k] collapses everything; with
		// (0,0,0) the same tap falls to the last branch and opens entry 1.
		if(selectNum1 == list[0] && list[1] == 0 && list[2] == 0 )
		{
			// 把縣市地點設成0
			selectNum1=0 ; selectNum2=0 ; selectNum3=0 ;
		}
		else if(selectNum1 == list[0] && selectNum2 == list[1] && list[2] == 0 )
		{
			// 把地點設成0
			if(menu[selectNum1][selectNum2].length <=1)
			{}
			else
			{ selectNum1 =  list[0]; selectNum2=0 ; selectNum3=0; }
		}
		else
		{
			selectNum1 =  list[0]; selectNum2 = list[1]; selectNum3 = list[2];
		}
		// 顯示選單數量
		int pos = setMenu();
		if(pos>=0)
			parent.setSelection(pos);
		// A return of 0 means only a group was opened or closed; a leaf pick (a second-level entry
		// with no children, or any third-level entry) returns its k.
		if(selectNum2 ==0 && selectNum3 ==0 )
		{
			pos = 0 ;
		}
		else if(selectNum2 >0 && selectNum3 == 0 )
		{
			if(menu[selectNum1][selectNum2].length <=1)
				pos = list[3];
			else
			{
				pos = 0 ;
			}
		}
		else pos = list[3]; // 傳回index
		return pos;
	}
	
	public void myView_Data(int defaultArray ,int newSelect1,int newSelect2,int newSelect3,int newSelect4,boolean s)
	{
		if(defaultArray < this.defaultArray )
			defaultArray = this.defaultArray ;
		// Rows are padded to at least defaultArray slots; only the first four are filled here.
		Integer [] list = new Integer[defaultArray];
		list[0]= newSelect1;
		list[1]= newSelect2;
		list[2]= newSelect3;
		list[3]= newSelect4;
		showMenu.add(list);
	}
	@Override
	public int getCount() {
		return showMenu.size();
	}
}
