/*
 * Encrypts and decrypts strings with DES and carries the ciphertext as Base64 text, so encrypt's
 * output can be stored as a string and handed back to decrypt. The constructor builds the cipher
 * and key once. Each call re-initializes the shared Cipher in its own mode before using it, so one
 * instance must not be used by two threads at once.
 */
package oms.syncml.ds.imp.common;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import oms.ods.protocol.TextUtils;

import org.apache.commons.codec.binary.Base64;

/**
 * DES加密算法
 */
public class CryptUtil {
	private Cipher cipher;
	private DESKeySpec desKeySpec;
	private SecretKeyFactory keyFactory;
	private SecretKey secretKey;

	public CryptUtil(){
		try {
			cipher = Cipher.getInstance("DES");
			byte[] key = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
			desKeySpec = new DESKeySpec(key);
			keyFactory = SecretKeyFactory.getInstance("DES");
			secretKey = keyFactory.generateSecret(desKeySpec);
		} catch (Exception e) {
			// If setup fails, the fields stay null. Later calls then throw a NullPointerException
			// inside their own try and return null.
			e.printStackTrace();
		}
	}

	/**
	 * 加密算法
	 */
	public String encrypt(String src){
		// Input that TextUtils.isEmpty reports as empty is returned as is, without encryption.
		if(TextUtils.isEmpty(src)){
			return src;
		}
		
		try {
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			// getBytes here and new String in decrypt both use the platform default charset, so
			// text only round-trips when both run under the same default.
			byte[] srcBytes = src.getBytes();
			byte[] encryptBytes = cipher.doFinal(srcBytes);
			return new String(Base64.encodeBase64(encryptBytes));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after a failure, which is printed and turned into a null result.
		return null;
	}
	
	/**
	 * 解密算法
	 */
	public String decrypt(String secret) {
		if(TextUtils.isEmpty(secret)){
			return secret;
		}
		
		try {
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] encryptBytes = Base64.decodeBase64(secret.getBytes());
			byte[] originBytes = cipher.doFinal(encryptBytes);
			return new String(originBytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
