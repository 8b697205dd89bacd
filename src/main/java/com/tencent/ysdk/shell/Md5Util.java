/*
 * Computes lowercase hex MD5 digests of whole streams, whole files or byte ranges, reading in 8 KB
 * chunks. The file methods open and close the stream themselves and delegate to the stream
 * methods, which format the 16-byte digest with toHex. Read and algorithm errors are printed and
 * turned into an empty string, which is also returned when no bytes were read. A bad range passed
 * to fileMd5Range throws IllegalArgumentException instead.
 */
package com.tencent.ysdk.shell;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * Lowercase lookup table indexed by a 4-bit nibble value 0 to 15.
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4',
    '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 获取InputStream的MD5码, 必须效率较高<br>
	 * @param is 需要计算MD5的InputStream
	 * @return is的MD5码
	 */
	public static final String md5(InputStream is) {
		try {
			final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			final byte[] buffer = new byte[8192];
			int readLen = -1;
			int bytes = 0;
			// Reads until end of stream (-1); reads that return zero bytes are skipped without
			// updating the digest.
			while ((readLen = is.read(buffer, 0 , buffer.length)) != -1){
				if (readLen > 0) {
					messageDigest.update(buffer, 0, readLen);
					bytes += readLen;
				}
			}
			// Empty input yields "" rather than the digest of zero bytes, so callers cannot tell
			// empty data from a failure.
			if (bytes == 0)
				return "";
			return toHex(messageDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
    /**
     * 获取InputStream中一段的MD5码, 必须效率较高<br>
     * 
     * [startPos, startPos + byteCount)
     * 
     * @param is 需要计算MD5的InputStream
     * @param startPos 开始位置
     * @param byteCount 计算的字节数
     * @return is中一段的MD5码
     */
    public static final String md5Range(InputStream is, long startPos, long byteCount) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            final byte[] buffer = new byte[8192];
            int readLen = -1;
            int bytes = 0;
            is.skip(startPos);
            while (bytes < byteCount) {
                // Each read is capped at the bytes still needed, so no more than byteCount bytes
                // are hashed; for byteCount 10000 the reads ask for 8192, then 1808.
                readLen = is.read(buffer, 0, (int) Math.min(buffer.length, byteCount - bytes));
                // If the stream ends early, the digest covers only the bytes actually read.
                if (readLen == -1)
                    break;
                messageDigest.update(buffer, 0, readLen);
                bytes += readLen;
            }
            if (bytes == 0)
                return "";
            return toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
    
    public static final String fileMd5(String filePath) {
        String md5 = "";
        File file = new File(filePath);
        // A missing or zero-length file returns "" without opening a stream.
        if (file.exists() && file.length() > 0) {
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                md5 = md5(is);
            } catch (FileNotFoundException e) {  
                e.printStackTrace();  
            } finally {
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        } else {
            Log.d("andygzyu-MD5", "filePath not exists! " + filePath);
        }
        return md5;
    }
    
    /**
     * 获取File中一段的MD5码, 必须效率较高<br>
     * 
     * [startPos, endPos)
     * 
     * @param filePath 需要计算MD5的文件路径
     * @param startPos 开始位置
     * @param endPos 结束位置
     * @return File中一段的MD5码
     */
    public static final String fileMd5Range(String filePath, long startPos, long endPos) {
        String md5 = "";
        File file = new File(filePath);
        if (file.exists() && file.length() > 0) {
            // Runs before the file is opened and, unlike the other failures, throws out of this
            // method.
            checkRange(file, startPos, endPos);
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                // endPos is exclusive: startPos 100 and endPos 300 hash the 200 bytes at offsets
                // 100 to 299.
                md5 = md5Range(is, startPos, endPos - startPos);
            } catch (FileNotFoundException e) {  
                e.printStackTrace();  
            } finally {
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        } else {
            Log.d("andygzyu-MD5", "filePath not exists! " + filePath);
        }
        return md5;
    }

    /**
     * byte数组转十六进制字符串
     */
    public static final String toHex(byte[] data) {
        // Only 16-byte input, the length of an MD5 digest, is accepted; anything else yields "".
        if (data == null || data.length != 16) {
            return "";
        }
        char[] chars = new char[32];
        int index = 0;
        // Each byte is sign-extended to int, so the masks keep only the wanted nibble: byte 0xAB
        // becomes 0xFFFFFFAB, >>>4 then &0xF gives 0xA ('a'), and &0xF gives 0xB ('b').
        for (int bt : data) {
            chars[index++] = HEX_DIGITS[(bt >>> 4) & 0xF];
            chars[index++] = HEX_DIGITS[bt & 0xF];
        }
        return new String(chars);
    }

    private static final void checkRange(File file, long startPos, long endPos) {
        // Requires 0 <= startPos < endPos <= file length; with a 100-byte file, (0, 100) passes
        // while (50, 50) and (0, 101) throw.
        if (file.length() < endPos || endPos <= startPos || startPos < 0L) {
            throw new IllegalArgumentException("Must be (length > endPos" + " && endPos > startPos" + " && startPos >= 0)!\t" + "|length:" + file.length() + "|startPos:" + startPos + "|endPos:" + endPos + "\t|File:" + file.getPath());
        }
    }
    
}
