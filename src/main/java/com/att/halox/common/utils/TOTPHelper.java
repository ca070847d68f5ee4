/*
 * Computes a time-based one-time password. The current time is divided into steps, and the step
 * count is signed with HMAC-SHA1 under a Base32-decoded key. The digest is then cut down to a
 * zero-padded decimal code of the requested length. When the bean has no key, a fresh random
 * Base32 secret is used for that call.
 */
package com.att.halox.common.utils;

import com.att.halox.common.beans.TotpBean;
import com.att.halox.common.rsa.Base32;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TOTPHelper {

	private static final long T0 = 0;
	/**
	 * Indexed by digit count, so codeDigits must be between 0 and 8 or the modulo lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] DIGITS_POWER
	// 0 1 2 3 4 5 6 7 8
	= {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000 };

	private static final int[] doubleDigits = {0, 2, 4, 6, 8, 1, 3, 5, 7, 9};

	/**
	 * @param totpbean
	 *            the Base32 key, time step and number of digits
	 * @return A numeric OTP
	 */
	public static String generateOTP(TotpBean totpbean) throws Base32.DecodingException, InvalidKeyException, NoSuchAlgorithmException {
		String sharedSecret = totpbean.getKey();
		// The counter is the number of whole steps since the epoch: 95 seconds with a 30-second
		// step gives 3, and a step of 0 throws ArithmeticException.
		long movingFactor = ((System.currentTimeMillis() / 1000L - T0))
				/ totpbean.getMovingFactor();
		int codeDigits = totpbean.getDigits();

		byte[] secret = null;
		if(sharedSecret ==null || sharedSecret.equals("")){
			sharedSecret = generateSecret();
			System.out.println("here");
		}

		byte[] bytes = new byte[8];
		// Writes the counter big-endian into eight bytes, so counter 3 becomes 00 00 00 00 00 00
		// 00 03.
		for (int i = 7; i >= 0; i--) {
			bytes[i] = (byte) (movingFactor & 0xff);
			movingFactor = movingFactor >> 8;
		}

		secret = decodeKey(sharedSecret);
		// HMAC-SHA1 over the counter bytes
		byte[] hash = hmac_sha1(secret, bytes);

		// The low four bits of the last digest byte pick an offset from 0 to 15; SHA-1's 20-byte
		// digest always leaves at least four bytes to read from there.
		int code = hashToInt(hash, hash[hash.length - 1] & 0xF);

		// Clearing the sign bit keeps the value non-negative before the modulo. For example, with
		// 6 digits the code is reduced modulo 1000000, and a result of 42 is padded to 000042.
		code &= 0x7FFFFFFF;
		code %= DIGITS_POWER[codeDigits];
		String result = Integer.toString(code);

		while (result.length() < codeDigits) {
			result = "0" + result;
		}

		return result;
	}

	private static int calcChecksum(long num, int digits) {
		boolean doubleDigit = true;
		int total = 0;
		while (0 < digits--) {
			int digit = (int) (num % 10);
			num /= 10;
			if (doubleDigit) {
				digit = doubleDigits[digit];
			}
			total += digit;
			doubleDigit = !doubleDigit;
		}
		int result = total % 10;
		if (result > 0) {
			result = 10 - result;
		}
		return result;
	}

	private static byte[] decodeKey(String incode) throws Base32.DecodingException {
		return Base32.decode(incode);
	}

	private static String generateSecret() {

		// Allocating the buffer
		byte[] buffer = new byte[15];

		// Filling the buffer with random numbers.
		new SecureRandom().nextBytes(buffer);

		// Getting the key and converting it to Base32
		byte[] secretKey = Arrays.copyOf(buffer, 15);
		return Base32.encode(secretKey);
	}

	/**
	 * Reads four bytes from start as a big-endian int; if fewer than four bytes remain, readInt
	 * raises EOFException, which is rethrown as IllegalStateException.
	 */
	private static int hashToInt(byte[] bytes, int start) {
		DataInputStream input = new DataInputStream(
				new ByteArrayInputStream(bytes, start, bytes.length - start));
		int val;
		try {
			val = input.readInt();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return val;
	}

	private static byte[] hmac_sha1(byte[] keyBytes, byte[] text)throws InvalidKeyException, NoSuchAlgorithmException {
		Mac hmacSha1;
		try {
			// If the provider lacks HmacSHA1, an alternative algorithm name is tried; if neither
			// exists, NoSuchAlgorithmException reaches the caller.
			hmacSha1 = Mac.getInstance("HmacSHA1");
		} catch (NoSuchAlgorithmException nsae) {
			hmacSha1 = Mac.getInstance("HMAC-SHA-1");
		}
		SecretKeySpec macKey = new SecretKeySpec(keyBytes,"RAW");
		hmacSha1.init(macKey);
		return hmacSha1.doFinal(text);

	}

	private static byte[] mergeByteArray(byte[] a, byte[] b) {

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			if(a!= null){
				bytes.write(a);
			}
			if(b != null){
				bytes.write(b);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes.toByteArray();
	}

}
