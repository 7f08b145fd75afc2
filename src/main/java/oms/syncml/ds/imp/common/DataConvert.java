/*
 * Turns item content into bytes. It Base64-decodes when the encoding is "b64", and otherwise takes
 * the default-charset bytes. Null content yields null.
 */
package oms.syncml.ds.imp.common;

import org.apache.commons.codec.binary.Base64;

/**
 * 封装对数据的解码
 */
public class DataConvert {

	public static byte[] decode(String encode, String content){
		byte[] decodeData = null;
		if("b64".equals(encode)){
			if(content != null) decodeData = Base64.decodeBase64(content.getBytes());
		}else{
			if(content != null) decodeData = content.getBytes();
		}

		return decodeData;
	}
}
