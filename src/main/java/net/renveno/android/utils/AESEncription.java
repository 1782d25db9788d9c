/*
 * Decrypts a URL-safe Base64 string in which the first cipher-block-sized bytes are the IV and the
 * rest is AES/CFB cipher text. The AES key is the SHA-256 digest of the key string.
 */
package net.renveno.android.utils;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncription {
	
	public AESEncription() {	
	}
	
	public static String Decrypt(String cipherText, String key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

		MessageDigest md = MessageDigest.getInstance("SHA-256"); 
	    // The 32-byte SHA-256 digest makes this an AES-256 key; key.getBytes() here and new
	    // String() below both use the platform default charset.
	    byte[] digestOfPassword = md.digest(key.getBytes());
	    byte[] txtData = Base64.decode(cipherText, Base64.URL_SAFE);
	    SecretKeySpec skey = new SecretKeySpec(digestOfPassword, "AES");
	      
	    Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
	    int insize = cipher.getBlockSize();
	    // AES reports a 16-byte block, so for 40 decoded bytes, bytes 0 to 15 become the IV and
	    // bytes 16 to 39 the cipher text; with fewer than 16 bytes, copyOfRange throws
	    // IllegalArgumentException.
	    IvParameterSpec iv = new IvParameterSpec(Arrays.copyOf(txtData, insize));
	    byte[] txt = Arrays.copyOfRange(txtData, insize, txtData.length);

	    cipher.init(Cipher.DECRYPT_MODE, skey, iv);
	    byte[] decrypted = cipher.doFinal(txt);
	    
	    return new String(decrypted);
	}

}
