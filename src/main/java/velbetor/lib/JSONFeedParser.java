/*
 * Fetches a JSON object over HTTP with GET or POST and replays its contents to a subclass through
 * callbacks. For each top-level key, checkTag decides whether the key is reported and with which
 * type code. parse then calls start for each field of each object inside an array value, or calls
 * it once with the plain value when the value is not an array. The status code of the latest
 * request is kept for getHttpResult, and the inner list classes hold parsed values with a default
 * returned for reads past the end.
 */
package velbetor.lib;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONFeedParser {  
    
	/**
	 * Receives one key and value as text; tagType is whatever checkTag returned for the enclosing
	 * top-level key.
	 */
	public abstract void start(int tagType, String tagName, String tagValue);  
	public abstract void end(String tagName);
	/**
	 * A negative return skips the top-level key; zero or more turns on reporting for it.
	 */
	public abstract int checkTag(String tagName);
	public void init(){
		
	}
	
    private URL feedUrl;
    /**
     * Keeps its previous value when the connection fails before a response code is read.
     */
    private int http_result;

    /**
     * Runs synchronously on the calling thread, so it can block for up to the connect and read
     * timeouts. request_type 1 sends GET and 2 sends POST; any other value fetches nothing,
     * jsonobject stays null, and the parsing step ends in the catch that logs and returns.
     */
    public void parse(String full_url, String request_string, String cookie_string, int request_type) throws JSONException {
    	BufferedReader reader;   
		StringBuilder builder = new StringBuilder(); 
		InputStream is=null;
		String string;
		JSONObject jsonobject = null;

		try{
			this.feedUrl = new URL(full_url);
		}
		catch(MalformedURLException e)
		{
			MyLogger.e("err", "URL error in JSONFeedParser.parse");
			// Network and parse errors are only logged, but a malformed URL reaches the caller as
			// an unchecked exception.
			throw new RuntimeException(e);
		}

		switch(request_type){
			case 1: // GET
				try {
				    HttpURLConnection urlCon=(HttpURLConnection)this.feedUrl.openConnection();
				    urlCon.setConnectTimeout(15000);
					urlCon.setReadTimeout(30000);
				    if(cookie_string!=null){
				    	urlCon.setRequestProperty("Cookie", cookie_string);
				    }
					// The status is read before getInputStream, which throws for 4xx and 5xx
					// responses; after the catch returns, getHttpResult still reports that code.
					http_result = urlCon.getResponseCode();
					is = urlCon.getInputStream();
					reader = new BufferedReader(new InputStreamReader(is));
					
					// readLine drops the line breaks, so lines are joined with no separator; that
					// is harmless for JSON, where newlines are only whitespace.
					string = reader.readLine();
					while(string != null)
					{
						builder.append(string);
						string = reader.readLine();
					}
					is.close();
					jsonobject = new JSONObject(builder.toString());
				}	    
				catch(Exception e)
				{
					MyLogger.e("err", "HttpURLConnection error in JSONFeedParser.parse");
					try { if (is != null) is.close(); } catch (Exception e1) {}
					return;
				};
				break;   
			case 2: // POST
				try {
					HttpURLConnection urlCon = (HttpURLConnection) this.feedUrl.openConnection();
					urlCon.setConnectTimeout(15000);
					urlCon.setReadTimeout(30000);
					urlCon.setDoInput(true);
					urlCon.setDoOutput(true);
					urlCon.setRequestMethod("POST");
					urlCon.setUseCaches(false);
					urlCon.setInstanceFollowRedirects(true);
					urlCon.setRequestProperty("Content-type", "Application/x-www-form-urlencoded");
				    if(cookie_string!=null){
				    	urlCon.setRequestProperty("Cookie", cookie_string);
				    }
					urlCon.connect();
					DataOutputStream out = new
					DataOutputStream(urlCon.getOutputStream());
					// writeBytes keeps only the low byte of each char, so request_string must
					// already be form-encoded ASCII.
					out.writeBytes(request_string.toString());
					out.flush();
					out.close();
					http_result = urlCon.getResponseCode();
					BufferedReader reader2 = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
					String s = reader2.readLine();
					while (s != null)
					{
						builder.append(s);
						s = reader2.readLine();
					}
					reader2.close();
					jsonobject = new JSONObject(builder.toString());
				} 
				catch (Exception e)
				{
					MyLogger.e("err", "HttpURLConnection error in JSONFeedParser.parse");
					return;
				}
				break;
		}
		
		try {
			// Example: for {"items":[{"a":1,"b":2}],"n":5}, with keys in that order and checkTag
			// returning 0 for both, the calls are start(0,a,1), start(0,b,2), start(0,items,1),
			// then start(0,n,5) after getJSONArray fails on the number.
			for (int i = 0; i < jsonobject.length(); i++)
			{
				String tag = jsonobject.names().opt(i).toString();
				String tag_value = jsonobject.opt(tag).toString();
				int tag_type = checkTag(tag);
				if(tag_type>=0)
				try {
					JSONArray contacts = jsonobject.getJSONArray(tag);
					for(int i1 = 0; i1 < contacts.length(); i1++)
					{
						// If an element is not an object, this throws after the earlier elements
						// were already reported, and the catch below then also reports the whole
						// array as text.
						JSONObject c = contacts.getJSONObject(i1);
						for(int j1 = 0; j1 < c.length(); j1++)
						{
							String tag_s = c.names().opt(j1).toString();
							String tag_value_s = c.opt(tag_s).toString();
							start(tag_type, tag_s, tag_value_s);
						}
						// After each element's fields, the array length is sent under the
						// top-level key, once per element, so a subclass can tell where one record
						// ends.
						start(tag_type, tag, String.valueOf(contacts.length()));
					}
				}
				catch(JSONException e2)
				{
					// not an array: report the plain value
					start(tag_type, tag, tag_value);
				}
			}
		}
		catch (Exception jsonex)
		{
			try
			{
				MyLogger.e("", "JSONArray parse failed, maybe has no element");
				return;
			}
			catch(Exception e1)
			{
				MyLogger.e("err", "HttpURLConnection error in JSONFeedParser.parse");
				return;
			}
		}
    }
    
    public int getHttpResult(){
    	return http_result;
    }

    public class dataInteger
    {
    	private List<Integer> data = new ArrayList<Integer>();
    	private Integer defaultData = 0;
    	
    	/**
    	 * This is an inner, non-static class, so it is created through a parser instance, as
    	 * parser.new dataInteger(0).
    	 */
    	public dataInteger(Integer defaultData_set)
    	{
    		defaultData = defaultData_set;
    	}
    	public int getLength()
    	{
    		return data.size();
    	}
    	public Integer getData(int index)
    	{
    		// Only the upper bound is checked: an index past the end returns the default, but a
    		// negative index reaches the list and throws.
    		if(index < getLength())
    			return data.get(index);
    		else
    			return defaultData;
    	}
    	public void setData(String dataValue)
    	{
    		// The string is parsed before it is stored, so non-numeric text throws
    		// NumberFormatException and nothing is added.
    		data.add(Integer.parseInt(dataValue));
    	}
    	public void delData(int index)
    	{
    		// Because index is an int, List.remove(int) removes by position, not by matching
    		// Integer value.
    		if(index < getLength())
    			data.remove(index);
    	}
    	public void updateData(int index, int newData)
    	{
    		if(index < getLength())
    			data.set(index, newData);
    	}
    	public void clearData()
    	{
    		data.clear();
    	}
    }
    
    public class dataDouble
    {
    	private List<Double> data = new ArrayList<Double>();
    	private Double defaultData = 0.0;
    	
    	public dataDouble(Double defaultData_set)
    	{
    		defaultData = defaultData_set;
    	}
    	public int getLength()
    	{
    		return data.size();
    	}
    	public Double getData(int index)
    	{
    		if(index < getLength())
    			return data.get(index);
    		else
    			return defaultData;
    	}
    	public void setData(String dataValue)
    	{
    		// Double.parseDouble also accepts forms such as "1e3" and "NaN"; other text throws
    		// NumberFormatException and nothing is added.
    		data.add(Double.parseDouble(dataValue));
    	}
    	public void delData(int index)
    	{
    		if(index < getLength())
    			data.remove(index);
    	}
    	public void updateData(int index, double newData)
    	{
    		if(index < getLength())
    			data.set(index, newData);
    	}
    	public void clearData()
    	{
    		data.clear();
    	}
    }

    public class dataString
    {
    	private List<String> data = new ArrayList<String>();
    	private String defaultData = "";
    	
    	public dataString(String defaultData_set)
    	{
    		defaultData = defaultData_set;
    	}
    	public int getLength()
    	{
    		return data.size();
    	}
    	public String getData(int index)
    	{
    		if(index < getLength())
    			return data.get(index);
    		else
    			return defaultData;
    	}
    	public void setData(String dataValue)
    	{
    		// The text is stored as given, with no parsing, so any string is accepted.
    		data.add(dataValue);
    	}
    	public void delData(int index)
    	{
    		if(index < getLength())
    			data.remove(index);
    	}
    	public void updateData(int index, String newData)
    	{
    		if(index < getLength())
    			data.set(index, newData);
    	}
    	public void clearData()
    	{
    		data.clear();
    	}
    }
}
