package au.dorderix.mobile.util;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of a stream (CBC mode, PKCS5 padding). The output starts with the random 16-byte
 * IV, which the reader needs to decrypt the cipher text after it.
 */
public class AESCryptor {
	private static final String TAG = "dorderix.AESCryptor";
	
	private static final int IV_LENGTH = 16;
	
	/**
	 * Encrypts everything in the input to the output, which is flushed but left open.
	 * 
	 * @param in Plain data.
	 * @param out Receives the IV, then the cipher text.
	 * @param key Raw AES key (16, 24 or 32 bytes).
	 * @return false on any error, in which case the output may hold part of the data.
	 */
	public static boolean encrypt(InputStream in, OutputStream out, byte[] key) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random IV on every call makes equal plaintexts encrypt differently. The IV
			// is stored in the clear ahead of the data.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			// The IV comes first so that a reader can set up the cipher before it reads the cipher
			// text.
			out.write(iv);
			
			byte[] buffer = new byte[8 * 1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				// update() keeps back an incomplete block and returns null when nothing is ready.
				byte[] block = cipher.update(buffer, 0, read);
				if (block != null) {
					out.write(block);
				}
			}
			// doFinal pads and writes the last block, so an empty input still gives one 16-byte
			// block: 32 bytes in all with the IV.
			out.write(cipher.doFinal());
			out.flush();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Encryption failed: " + e.getMessage());
		}
		return false;
	}
}
