/*
 * Fetches an XML document over HTTP, optionally with Basic authentication, and walks it with a
 * pull parser, handing each accepted element's text to subclass callbacks. parse opens the URL
 * through getInputStream, which also records the response status. It then calls init at document
 * start, checkTag and then start for each opening tag, and end for each closing tag, until the
 * root tag closes. Three inner list holders with default values give subclasses a place to keep
 * parsed values by index. getHttpResult reports the recorded status once parse returns, with 400
 * set on read or parse failures.
 */
package velbetor.lib;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class xmlFeedParser{
	/**
	 * Closing tag name that stops parsing; it is compared ignoring case and replaced by any
	 * non-empty xmlRoot passed to parse.
	 */
	private String XMLROOT = "results";
	private URL feedUrl;
	/**
	 * Last HTTP status code, or 400 after a failure; read through getHttpResult.
	 */
	private int http_result;
	
	/**
	 * Growable list of strings that answers any index at or past its size with the default given
	 * at construction; for example, getData(5) on a two-item list returns that default.
	 */
	public class dataString{
		private String defaultData = "";
		private List<String> data = new ArrayList<String>();

		public dataString(String dftData){
			defaultData = dftData;
		}
		
		public int getLength(){
			return data.size();
		}
		
		public String getData(int index){
			if(index < getLength()){
				return data.get(index);	
			}					
			return defaultData;
		}
		
		/**
		 * Appends rather than replacing; updateData replaces an entry in place.
		 */
		public void setData(String newData){
			data.add(newData);
		}
		
		/**
		 * An index at or past the size is ignored, both here and in updateData.
		 */
		public void delData(int index){
			if(index < getLength()){
				data.remove(index);
			}
		}	
		
		public void updateData(int index,String newData){
			if(index < getLength()){
				data.set(index,newData);
			}
		}
		
		public void clearData() {
			data.clear();
		}
	}
	
	/**
	 * Same pattern as dataString, but setData parses the text, so a non-numeric string throws
	 * NumberFormatException.
	 */
	public class dataInteger{
		private Integer defaultData = 0;
		private List<Integer> data = new ArrayList<Integer>();
		
		public dataInteger(Integer dftData){
			defaultData = dftData;
		}
		
		public int getLength(){
			return data.size();
		}
		
		public Integer getData(int index){
			if(index < getLength()){
				return data.get(index);	
			}
			return defaultData;
		}
		
		public void setData(String newData){
			data.add(Integer.parseInt(newData));
		}
		
		public void delData(int index){
			if(index < getLength()){
				data.remove(index);
			}
		}
		
		public void updateData(int index,int newData){
			if(index < getLength()){
				data.set(index,newData);
			}
		}
		
		public void clearData() {
			data.clear();
		}
	}
	/**
	 * Double variant; setData parses its text with Double.parseDouble.
	 */
	public class dataDouble{
		private Double defaultData = 0.0;
		private List<Double> data = new ArrayList<Double>();
		
		public dataDouble(Double dftData){
			defaultData = dftData;
		}
		
		public int getLength(){
			return data.size();
		}
		
		public Double getData(int index){
			if(index < getLength()){
				return data.get(index);	
			}
			return defaultData;
		}
		
		public void setData(String newData){
			data.add(Double.parseDouble(newData));
		}
		
		public void delData(int index){
			if(index < getLength()){
				data.remove(index);
			}
		}
		
		public void updateData(int index,double newData){
			if(index < getLength()){
				data.set(index,newData);
			}
		}
		
		public void clearData() {
			data.clear();
		}
	}
		
	/**
	 * An invalid feedUrl throws a RuntimeException wrapping MalformedURLException before any
	 * request is made.
	 */
	public void parse(String feedUrl,String username, String password,String xmlRoot){		
		try {
			this.feedUrl = new URL(feedUrl);
			if(xmlRoot != null && !xmlRoot.equals("")) 
				XMLROOT = xmlRoot;
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		
	    XmlPullParser parser = Xml.newPullParser(); //Get the pull parser instance
	    InputStream stream = null;
	    try {
	    	// Connection failures come back as RuntimeException, which the general handler below
	    	// only logs.
	    	stream = getInputStream(username, password);
	    	
			parser.setInput(stream, "UTF-8");
			int eventType = parser.getEventType();
			boolean endDocument = false;
			
			 // Stop at the end of the document or at the closing root tag
			 while(eventType != XmlPullParser.END_DOCUMENT && !endDocument)
			 {
				 switch(eventType)
				 {
				 	case XmlPullParser.START_DOCUMENT: 
				 		this.init();
				 		break;
				 	case XmlPullParser.START_TAG:  
					 		String tag = parser.getName();					 		
					 		// A negative result skips the element, but the parser still visits its
					 		// contents as events.
					 		int tag_type = this.checkTag(tag);
					 		if(tag_type >=0){
					 			// nextText reads up to the matching end tag, so accepted elements
					 			// must hold only text, and end is never called for them.
					 			this.start(tag_type,tag,parser.nextText());
					 		}
					 	break;
				 	case XmlPullParser.END_TAG: 
						tag = parser.getName();
						// The root's closing tag ends the loop without calling end for it.
						if (tag.equalsIgnoreCase(XMLROOT)) {
							endDocument = true;
						}else{
				 			this.end(tag);
						}
				 }
				 eventType = parser.next();
			 }
		} catch (XmlPullParserException e) {
			http_result = 400;	// the answer could not be read whole: a failure, whatever its HTTP status
			e.printStackTrace();
		} catch (IOException e) {
			http_result = 400;
			e.printStackTrace();
		}catch (Exception e) {
			// Only logged, so http_result keeps the value getInputStream last set.
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private InputStream getInputStream(String username,String passwd) {
		HttpURLConnection urlCon = null;
		InputStream is = null;
		try
		{
			urlCon = (HttpURLConnection) feedUrl.openConnection();
			// Allows 15 s to connect and 30 s for each read.
			urlCon.setConnectTimeout(15000);
			urlCon.setReadTimeout(30000);
			
			if (username != null && !username.equals(""))
			{
				String auth_str = username + ":" + passwd;
				// Basic credentials are the Base64 encoding of "username:password", taken as bytes
				// in the platform's default charset.
				String base64_auth_str = new String(Base64.encodeBase64(auth_str.getBytes()));
				int k = base64_auth_str.length() % 4;
				for (int i = 0; i < k; i++)
				{
					base64_auth_str = base64_auth_str + "=";
				}
				urlCon.setRequestProperty("Authorization", "Basic " + base64_auth_str);
			}
			is = urlCon.getInputStream();
			http_result = urlCon.getResponseCode();
		}
		catch (IOException e) {
			e.printStackTrace();
			http_result = 400;
			throw new RuntimeException(e);
		}
		finally
		{
			try {
				// Runs on success and failure alike, so when the server did reply, its status
				// replaces the 400 set in the catch. A null connection throws NullPointerException
				// here, which sets 400.
				http_result = urlCon.getResponseCode();
			} catch (IOException e) {
				http_result = 400;
				e.printStackTrace();
			}catch (RuntimeException e) {
				http_result = 400;
				e.printStackTrace();
			}
		}
		
		return is;
	}
	
	/**
	 * Return an index of 0 or more to have start called with the element's text, or a negative
	 * value to skip the element.
	 */
	public abstract  int checkTag(String tag);

	/**
	 * Called on START_DOCUMENT, before any start or end call; it does nothing unless overridden.
	 */
	public void init(){}

	public abstract void end(String tag);
	
	public abstract void start(int tag_index,String tag_name,String value);
	
	/**
	 * Holds 0 until parse has made a request.
	 */
	public int getHttpResult(){
		return http_result;
	}
}
