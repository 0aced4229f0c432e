/*
 * Hashes strings with MD5-based functions and returns the 16-byte result as lowercase hex.
 * encryptHMAC computes an HMAC keyed by authKey; getKeyedDigest computes MD5 over the source
 * followed by the key and formats its own bytes.
 */
package velbetor.lib;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacMd5Util
{
    /**
     * ISO-8859-1 maps each char up to U+00FF to one byte.
     */
    public static final String ENCODINGCHARSET = "ISO-8859-1";
    
    public static final String HMAC_MD5 = "HmacMD5";
    
    public static final String MD5 = "MD5";
    
    public static String encryptHMAC(String source, String authKey) throws Exception
    {
        
        Mac mac;
        
        mac = Mac.getInstance(HMAC_MD5);
        
        mac.init(new SecretKeySpec(authKey.getBytes(ENCODINGCHARSET), HMAC_MD5));
        
        byte[] digest = mac.doFinal(source.getBytes(ENCODINGCHARSET));
        return getHexStr(digest);
    }
    
    /**
     * Named HMAC_MD5, but requests a Mac for the plain "MD5" algorithm name.
     */
    public static String HMAC_MD5(String source, String authKey) throws Exception
    {
        
        Mac mac;
        
        // Same steps as encryptHMAC with only the algorithm name changed; lookup and init
        // exceptions reach the caller.
        mac = Mac.getInstance(MD5);
        
        mac.init(new SecretKeySpec(authKey.getBytes(ENCODINGCHARSET), MD5));
        
        byte[] digest = mac.doFinal(source.getBytes(ENCODINGCHARSET));
        String encryptStr = getHexStr(digest);
        return encryptStr;
    }
    
    public static String getKeyedDigest(String strSrc, String key)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(strSrc.getBytes("UTF8"));
            
            String s = "";
            // digest(key) appends the key bytes after the source fed by update, so the hash covers
            // source then key.
            byte[] temp = md.digest(key.getBytes("UTF8"));
            for (int i = 0; i < temp.length; i++)
            {
                // & binds tighter than |, so each byte becomes ffffffXX and substring(6) keeps the
                // last two digits: 0x0a gives ffffff0a, then 0a.
                s = (s + Integer.toHexString(0xFFFFFF00 | temp[i] & 0xFF).substring(6));
            }
            
            return s;
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Any failure is printed and ends here with null.
        return null;
    }
    
    public static String getHexStr(byte[] bytes)
    {
        
        String str = "";
        
        for (int i = 0; i < bytes.length; i++)
        {
            String tempstr = Integer.toHexString(bytes[i] & 0xff);
            // toHexString drops the leading zero, so single digits are padded: 5 becomes 05.
            if (tempstr.length() == 1)
            {
                str = str + "0" + tempstr;
            }
            else
            {
                str = str + tempstr;
            }
        }
        
        return str;
    }
}
