/*
 * Builds a file-browser listing of one folder as maps with "icon", "name" and "path" keys. A
 * subclass decides through hideFileType which entries to leave out. The listing starts at the
 * given path, or at external storage when the path is null or empty. Each searchFiles call
 * replaces file_info with the listing of the requested folder.
 */
package velbetor.lib;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SDcardInfo
{
    public List<Map<String, Object>> file_info;
    private File initFile; 
    private int dirIconId;
    private int fileId;

    public SDcardInfo(String path, int dir_icon_Id, int file_icon_id)
    {
        // An empty or null path falls back to the external storage root.
        if(path != null && !path.equals(""))
            initFile = new File(path);
        else
            initFile = Environment.getExternalStorageDirectory(); 
        dirIconId = dir_icon_Id;
        fileId = file_icon_id;
        searchFiles(null);
    }
    
    public void searchFiles(File file)
    {
        // Passing null re-lists the initial folder.
        file_info = search(file==null?initFile:file);
    }

    // lists the folder entries, with a "../" entry unless at the initial folder
    private List<Map<String, Object>> search(File file)
    {
        List<Map<String, Object>> file_info = null;
        if(file == null)
            return file_info;
        file_info = new ArrayList<Map<String, Object>>();
        // Absolute paths are compared, so the initial folder itself gets no "../" entry, while
        // every subfolder gets one pointing at its parent.
        if (!file.getAbsoluteFile().equals(initFile.getAbsoluteFile())) 
        {
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("icon", dirIconId);
            info.put("name", "../");
            info.put("path", file.getParentFile());
            file_info.add(info);
        }
        File[] the_Files = file.listFiles();
        // listFiles returns null for a non-directory or an I/O error, leaving just the optional
        // "../" entry.
        if(the_Files == null)
            return file_info;
        for (File tempF : the_Files) 
        {
            if(hideFileType(tempF))
                continue;
            Map<String, Object> info = new HashMap<String, Object>();
            info.put("icon", (tempF.isDirectory()) ? dirIconId : fileId);
            info.put("name", tempF.getName());
            info.put("path", tempF.getAbsoluteFile());
            file_info.add(info);
        }
        return file_info;
     }
    
    /**
     * Returning true drops that entry from the listing; it is checked for files and directories
     * alike.
     */
    abstract public boolean hideFileType(File tempF);

}
