/*
 * Truncates and measures strings by sending them through a named charset and back. Both public
 * methods fall back to UTF-8 when the charset is null, and both rely on the private round-trip
 * helper encode.
 */
package oms.ods.pub;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class WordsUtil {


	 
	    private final static String ENCODE_UTF_8="UTF-8";
	 
	 
	    /**
	     * 截取前maxSize个字符中可按指定编码编码的字符
	     * @param str 原始字符串
	     * @param coding 指定编码
	     * @param maxSize 最大字符个数
	     * @return 截取完成的字符串
	     */
	    public static String subByChar(final String str,String coding,final int maxSize){
	    	// Characters are kept one at a time, in order, when their round trip succeeds. A
	    	// maxSize of zero or less returns "", and str must not be null.
	    	String chars="";
	        if(coding==null)
	            coding=ENCODE_UTF_8;
	        char[] orignalChars=str.toCharArray();
	        for( int i=0;i<maxSize && i<orignalChars.length;i++){
	        char one=orignalChars[i];
	        String slen=String.valueOf(one);
	        String temlen=encode(slen,coding);
	        	// encode returns null only when the String constructor rejects the encoding name.
	        	if(temlen!=null){
	        		chars=chars+one;
	        	}
	        }
	        return chars;
	    }
	     
		/**
		 * 计算字符串按指定编码编码再解码后的长度
		 * @param str 字符串
		 * @param coding 指定字符串编码
		 */
	    public static int getEncodingLength(String str,String coding){
	        if(str==null)
	            return 0;
	        if(coding==null)
	        	coding=ENCODE_UTF_8;
	        // Counts the UTF-16 characters of the round-tripped text, not bytes. For example,
	        // "abc" in UTF-8 gives 3.
	        return encode(str, coding).length();
	    }
	     
	 
	    /**
	     * 按指定编码编码后再解码为字符串
	     * @param content
	     * @param encoding
	     * @return
	     */
	    private static String encode(String content,String encoding){
	        // forName throws for an unknown charset name. Charset.encode substitutes replacement
	        // bytes for unmappable characters instead of failing.
	        Charset cs = Charset.forName(encoding);
	        ByteBuffer bb = cs.encode(content);
	        byte[]bytes=new byte[bb.remaining()];
	        bb.get(bytes);
	        try {
				return new String(bytes,encoding);
			} catch (UnsupportedEncodingException e) {
				return null;
			}
	    }
	 
}
