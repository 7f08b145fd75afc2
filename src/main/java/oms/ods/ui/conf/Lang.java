/*
 * Holds one lazily created ResourceBundle of UI strings and converts strings between the
 * platform's file.encoding and UTF-8. getInstance creates the single instance under the class lock
 * on first use, and getString then reads from that bundle.
 */
package oms.ods.ui.conf;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.ResourceBundle;

public class Lang {
	
	private static Lang m_instance = null;
	
	/**
	 * 属性 resource bundle
	 */
	private ResourceBundle m_bundle = null;
	
	private static final String UTF8 = "UTF-8";
	
	private static final String FULLY_QUALIFIED_CLASS = "oms.ods.ui.lang.";
	
    public static final String LANG_CH = "ch";
	
    public static final String LANG_EN = "en";
    
	/**
	 * @return the instance
	 */
	public static synchronized Lang getInstance() {
		if(null == m_instance){
			 m_instance = new Lang();
		}
		return m_instance;
	}
	
	private Lang(){
		Locale locale = Locale.getDefault();
		String lang = null;

                lang = LANG_EN;
		
		// The base name is the prefix plus "en", that is oms.ods.ui.lang.en, looked up for the
		// default locale; a missing bundle makes getBundle throw MissingResourceException.
		m_bundle = ResourceBundle.getBundle( FULLY_QUALIFIED_CLASS + lang, locale );
	}
	
	public String getString(String key){
		// Throws MissingResourceException when the key is absent.
		return m_bundle.getString(key);
	}
    public String native2utf8( String str )
    {
        String utf8 = "";
        
        if( null == str || str.isEmpty() )
            return utf8;
        
        String nativeEncoding = System.getProperty("file.encoding");
        
		try {
			// The string is encoded with the file.encoding charset and those bytes are decoded as
			// UTF-8. On UnsupportedEncodingException the trace is printed and an empty string is
			// returned.
			utf8 = new String( str.getBytes(nativeEncoding), UTF8 );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        return utf8;
    }
    
    public String utf82native( String str )
    {
        String nativeStr = "";
        
        if( null == str || str.isEmpty() )
            return nativeStr;
        
        String nativeEncoding = System.getProperty("file.encoding");
        
		try {
			// The reverse of native2utf8: UTF-8 bytes are decoded with the file.encoding charset.
			nativeStr = new String( str.getBytes(UTF8), nativeEncoding );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        return nativeStr;
    }
    
}
