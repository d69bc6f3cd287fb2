/*
 * Encrypts strings with password-based encryption (PBEWithMD5AndDES) and returns the result as
 * Base64 text without line breaks. One lazily created instance holds a single encryption cipher,
 * which is initialized once from a fixed password, salt and iteration count. The static
 * encryptPassword method goes through getInstance and then the synchronized instance method, so
 * all callers share that cipher one at a time. Null or empty input is returned unchanged.
 */
package abs.pa.util;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Classe que permite criptografar uma string usando o algoritmo PBE
 */
public class ABSCripto {
	private static ABSCripto absCripto = null;
	private Cipher pwdEncoderCipher = null;

	/**
	 * The first call builds the instance and initializes its cipher; later calls return the same
	 * object, and synchronized keeps two threads from building it at once.
	 */
	public static synchronized ABSCripto getInstance() throws Exception {
		if (absCripto == null) {
			absCripto = new ABSCripto();
			absCripto.initCipherForPWDInternal();
		}
		return absCripto;
	}

	private void initCipherForPWDInternal() throws Exception {
		final String encryptionAlgorithm = "PBEWithMD5AndDES";
		// Salt
		final byte[] salt = { (byte) 0x01, (byte) 0x02, (byte) 0x03, (byte) 0x04, (byte) 0x05, (byte) 0x06, (byte) 0x07, (byte) 0x08 };
		// Iteration count
		final int count = 542;
		initCipherForPWDInternal(encryptionAlgorithm, salt, count);
	}

	private void initCipherForPWDInternal(final String encryptionAlgorithm, final byte[] salt, final int count) throws Exception {
		// Create PBE parameter set
		final char[] password = "PASSWORD".toCharArray();
		final PBEKeySpec keySpec = new PBEKeySpec(password);
		final SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
		final Key secretKey = secretKeyFactory.generateSecret(keySpec);
		final PBEParameterSpec params = new PBEParameterSpec(salt, count);
		// Create encryption cipher
		final Cipher encryptCipher = Cipher.getInstance(encryptionAlgorithm);
		pwdEncoderCipher = encryptCipher;

		// The same salt and count are used on every call, so a given input always encrypts to the
		// same output.
		pwdEncoderCipher.init(Cipher.ENCRYPT_MODE, secretKey, params);
		final Cipher decryptCipher = Cipher.getInstance(encryptionAlgorithm);
		decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, params);
	}

	/**
	 * Synchronized because the one shared Cipher keeps state while doFinal runs, and doFinal
	 * resets it for the next call; for example, "abc" gives 3 UTF-8 bytes, which are padded to one
	 * 8-byte block and become 12 Base64 characters.
	 */
	private synchronized String encryptPasswordInternal(String strToEncrypt) throws Exception {
		if (strToEncrypt != null && !strToEncrypt.equals("")) {
			// Encode the string into bytes using utf-8
			final byte[] utf8 = strToEncrypt.getBytes("UTF8");
			// Encrypt
			final byte[] enc = pwdEncoderCipher.doFinal(utf8);

			strToEncrypt = Base64.encodeToString(enc, Base64.NO_WRAP);
		}
		return strToEncrypt;

	}

	public static String encryptPassword(String strToEncrypt) throws Exception {
		return ABSCripto.getInstance().encryptPasswordInternal(strToEncrypt);
	}
}
