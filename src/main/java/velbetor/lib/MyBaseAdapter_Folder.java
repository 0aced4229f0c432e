/*
 * Turns a flat array of dotted names such as a, a.b, a.b.c into a folder-style list whose rows are
 * kept in two parallel lists, with getCount as their size. myView_SetSelectNum maps a clicked row
 * back to a menu index and rebuilds the rows. With autoSwtich it shows only the children of
 * folders above the selection, and otherwise it lists every entry. Entry 0 of menu is never
 * listed, and the list stays empty until myView_SetSelectNum is first called.
 */
package velbetor.lib;

import android.content.Context;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public abstract class MyBaseAdapter_Folder extends MyBaseAdapter {
// 初始資料設定
    private List<String> selectFolder = new ArrayList<String>();
    private int selectFolderSize;
    private int selectNum = 0;
    private boolean autoSwtich = false;

    // 點擊之後所回傳陣列的相關位置設定
    public List<Integer[]> showMenu_int = new ArrayList<Integer[]>();
    public List<String[]> showMenu_str = new ArrayList<String[]>();
    public int defaultIntegerArray = 2; // 0 = ID , 1 = folder_cnt
    public int defaultStringArray = 1;  // 0 = Menu[int]
    
    public String[] menu;

    /**
     * 建構子初始宣告(只需要設定此參數autoSwtich即可)
     */
    public MyBaseAdapter_Folder(Context context,
            int xmlID, int framelayoutID, String[] menu, boolean is_autoSwtich) {
        super(context, xmlID, framelayoutID);
        this.menu = menu;  
        this.autoSwtich = is_autoSwtich;
    }         

    /**
     * Example: selecting a.b.c finds dots at 1 and 3, adding a and a.b, then adds a.b.c itself
     * when isSetFolder is true. The search starts at index 1, so a dot at position 0 is not
     * treated as a separator.
     */
    private void getSelectFolder(boolean isSetFolder) {
        // 依照 選到的位置 選出上層所有依賴的資料夾 可以不顯示相依夾 但搜尋更方便唷                
        // 判斷選到的位置是否為一個資料夾名稱 以".字串"為判斷 ex:a.b.c 為一個合法名稱 所以'.'後不能是空字串

        selectFolder.clear();
        int nowSearchFloLoc = 0;
        while ((nowSearchFloLoc = menu[selectNum].indexOf(".",
                nowSearchFloLoc + 1)) > 0)
            selectFolder.add(menu[selectNum].substring(0, nowSearchFloLoc));

        // 假使此位置是資料夾名稱 則把此資料夾也放進去selectFolder
        if (isSetFolder)
            selectFolder.add(menu[selectNum]);

        selectFolderSize = selectFolder.size();
    }

    private int setMenu_AutoSwitch() {    // 另開子函式去做 不再判斷autoSwitch
        // 過濾我們不想要的資料夾 再重新輸出

        int best_way = -1;
        int menu_lenght = menu.length;

        showMenu_int.clear();
        showMenu_str.clear();
        // Names without a dot are always kept, and a dotted name stays only if it is a direct
        // child of an entry in selectFolder. With selectFolder [a, a.b], a.x and a.b.c stay, but
        // a.x.y is dropped.
        for (int i = 1; i < menu_lenght; i++) {
            // 含有'.'的項目必須隸屬於某個已展開的資料夾 沒有隸屬對象就濾掉
            if (menu[i].indexOf(".") > 0) { // 表示或許是檔案層 需要再進一層判斷
                int j;
                for (j = 0; j < selectFolderSize; j++) {
                    if (menu[i].startsWith(selectFolder.get(j) + "."))    // 加上"."是為了確保是隸屬關係
                        if (menu[i].indexOf(".", selectFolder.get(j).length()
                                + 1) < 0)    // 確定他不是底下還有一堆的子資料夾
                            break;
                }

                if (j >= selectFolderSize)    // 沒有隸屬關係即濾掉
                    continue;
            }

            // 給一些他該有的值與型態做轉換
            int number = 1;
            String title = menu[i];
            boolean isOpen = false;

            if (menu[i].indexOf(".") > 0) {
                // Depth is 1 plus the dot count: a.b.c has two dots, so x goes from 2 to 3.
                int x = 2, y = menu[i].indexOf(".");
                while ((y = menu[i].indexOf(".", y + 1)) > 0)
                    x++;
                number = x;
                title = menu[i].substring(menu[i].lastIndexOf(".") + 1, // ex: =
                        // a.b.c
                        // ->
                        // "c"
                        menu[i].length());
            }
            for (int j = 0; j < selectFolderSize; j++) {
                if (menu[i].equals(selectFolder.get(j)))
                    isOpen = true;
            }

            myView_Data(
                    defaultIntegerArray,
                    defaultStringArray,
                    i, number, title, isOpen); 
        }

        // 判斷該位置是否是資料夾 若是 直接切換位置
        if (selectNum + 1 < menu_lenght) {
            // best_way is set only when the entry right after the selection is its child. It then
            // becomes the last row whose menu index equals selectNum; otherwise it stays -1.
            if (!menu[selectNum + 1].startsWith(menu[selectNum] + "."))
                ;
            else {
                menu_lenght = showMenu_int.size();
                for (int i = 0; i < menu_lenght; i++) {
                    if (showMenu_int.get(i)[0] == selectNum)
                        best_way = i;
                }
            }
        }

        return best_way;
    }

    private void setMenu() {
        int menu_lenght = menu.length;
        showMenu_int.clear();
        showMenu_str.clear();
        for (int i = 1; i < menu_lenght; i++) {
          // 給一些他該有的值與型態做轉換
           
          int number = 1;
          String title = menu[i];
          boolean isOpen = false;

          if (menu[i].indexOf(".") > 0) {
            int x = 2, y = menu[i].indexOf(".");
            while ((y = menu[i].indexOf(".", y + 1)) > 0)
                x++;
            number = x;
            title = menu[i].substring(menu[i].lastIndexOf(".") + 1, // ex: =
                    // a.b.c ->
                    // "c"
                    menu[i].length());
          }
          // Without autoSwtich every entry is listed and only the selected one is marked open.
          if(selectNum == i) isOpen = true;

          myView_Data(
                  defaultIntegerArray,
                  defaultStringArray,
                  i, number, title, isOpen);  
        }            
    }
    
    public int myView_SetSelectNum(int oFile_num, AdapterView<?> parent) {

        boolean isSetFolder = true;

        Integer[] get_list_int = null;
        // On the first call no rows exist yet, so oFile_num is taken directly as a menu index;
        // after that it is a row position translated through showMenu_int.
        if(getCount() > 0){
        	get_list_int = showMenu_int.get(oFile_num);
        }
        
        selectNum = get_list_int == null ? oFile_num : get_list_int[0];

        if (autoSwtich) {
            getSelectFolder(isSetFolder);
            int best_way = setMenu_AutoSwitch();
            // 將切換位置 若為-1 則不切換
            if (best_way >= 0 && parent!=null)
                parent.setSelection(best_way);
        } else {
        	setMenu();
        }

        // Returns the menu index, not the row position.
        return selectNum;
    } //myView_SetSelectNum

    
    public void myView_Data(int defaultInt, int defaultStr, int i,
            int Menu_len, String Menu_name, boolean canOpen) {

        // 長度不足則以我們預設的為主
        Integer[] oSList_i = new Integer[defaultInt < defaultIntegerArray ? defaultIntegerArray : defaultInt];
        String[] oSList_s = new String[defaultStr < defaultStringArray ? defaultStringArray : defaultStr];
        oSList_i[0] = i;
        oSList_i[1] = Menu_len;
        showMenu_int.add(oSList_i);
        oSList_s[0] = Menu_name;
        showMenu_str.add(oSList_s);
    } //myView_Data
    
		@Override
		public int getCount() {
			return showMenu_int.size();
		}
    
    
}
