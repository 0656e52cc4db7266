/*
 * Each call reads the key and expands it afresh, then runs every 8-byte block through crypt in
 * place. Encryption and decryption share crypt and differ only in the subkey array, which
 * invertKey builds for decryption from the encryption subkeys. Decryption then checks and strips
 * the padding before turning the bytes back into text.
 */
package com.solvovex.framework.security;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.SecUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * IDEA加解密(加密卡的模拟实现，见CipherCard)。
 * 算法：IDEA分组密码(64位分组，128位密钥，8轮加输出变换)，ECB方式，PKCS#5填充；
 * 明文按GBK编码(与XML串的编码一致)，密文以Base64串表示。
 * 密钥不写在程序里，由部署方通过系统属性solvovex.idea.key(或环境变量SOLVOVEX_IDEA_KEY)提供，
 * 取其UTF-8字节的前16个字节。
 */
public class IDEAEncrypt
{
	public static final String IDEA_KEY_PROPERTY = "solvovex.idea.key";

	private static final String IDEA_KEY_ENV = "SOLVOVEX_IDEA_KEY";

	private static final String TEXT_CHARSET = "GBK";

	private static final int BLOCK_SIZE = 8;

	private static final int ROUNDS = 8;

	/**
	 * There are 6 subkeys per round plus 4 for the output transform: 6 * 8 + 4 = 52.
	 */
	private static final int KEY_LEN = 6 * ROUNDS + 4;

	/**
	 * 加密
	 * @param source 明文
	 * @return 密文(Base64)
	 * @throws AppException 未配置密钥
	 * @throws UnsupportedEncodingException
	 */
	public static String EncryptData(String source) throws AppException, UnsupportedEncodingException
	{
		byte[] plain = (source == null ? "" : source).getBytes(TEXT_CHARSET);
		// The pad is always 1 to 8 bytes, never 0. 5 plain bytes get 3 bytes of value 3, and 16
		// plain bytes get a whole extra block of eight 8s.
		int pad = BLOCK_SIZE - plain.length % BLOCK_SIZE;
		byte[] data = new byte[plain.length + pad];
		System.arraycopy(plain, 0, data, 0, plain.length);
		for (int i = plain.length; i < data.length; i++)
		{
			data[i] = (byte) pad;
		}
		int[] key = expandKey(getKey());
		for (int off = 0; off < data.length; off += BLOCK_SIZE)
		{
			crypt(data, off, key);
		}
		return SecUtil.base64Encode(data);
	}

	/**
	 * 解密
	 * @param encrypted 密文(Base64)
	 * @return 明文
	 * @throws AppException 未配置密钥、密文不完整或填充不对(多半是密钥不对)
	 * @throws IOException
	 */
	public static String DecryptData(String encrypted) throws AppException, IOException
	{
		byte[] data = SecUtil.base64Decode(encrypted);
		if (data.length == 0 || data.length % BLOCK_SIZE != 0)
		{
			throw new AppException("IDEA密文长度不正确!");
		}
		int[] key = invertKey(expandKey(getKey()));
		for (int off = 0; off < data.length; off += BLOCK_SIZE)
		{
			crypt(data, off, key);
		}
		// The last byte gives the pad length, and each of the last pad bytes must equal it, or
		// decryption fails.
		int pad = data[data.length - 1] & 0xFF;
		if (pad < 1 || pad > BLOCK_SIZE)
		{
			throw new AppException("IDEA解密失败，请检查密钥!");
		}
		for (int i = data.length - pad; i < data.length; i++)
		{
			if ((data[i] & 0xFF) != pad)
			{
				throw new AppException("IDEA解密失败，请检查密钥!");
			}
		}
		return new String(data, 0, data.length - pad, TEXT_CHARSET);
	}

	private static byte[] getKey() throws AppException
	{
		// The system property wins. An empty value counts as unset and falls through to the
		// environment variable.
		String key = System.getProperty(IDEA_KEY_PROPERTY);
		if (key == null || key.length() == 0)
		{
			key = System.getenv(IDEA_KEY_ENV);
		}
		if (key == null || key.length() == 0)
		{
			throw new AppException("未配置IDEA密钥，请设置系统属性" + IDEA_KEY_PROPERTY + "或环境变量" + IDEA_KEY_ENV);
		}
		byte[] bytes;
		try
		{
			bytes = key.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new AppException(e);
		}
		// Only the first 16 UTF-8 bytes are used; a longer key is cut, not hashed.
		if (bytes.length < 16)
		{
			throw new AppException("IDEA密钥长度不足16字节");
		}
		byte[] k = new byte[16];
		System.arraycopy(bytes, 0, k, 0, 16);
		return k;
	}

	/**
	 * 128位密钥展开为52个16位加密子密钥：先取8个，之后每次把128位密钥循环左移25位再取8个
	 */
	static int[] expandKey(byte[] userKey)
	{
		int[] key = new int[KEY_LEN];
		for (int i = 0; i < 8; i++)
		{
			// Big-endian: bytes 2i and 2i+1 form subkey i.
			key[i] = ((userKey[2 * i] & 0xFF) << 8) | (userKey[2 * i + 1] & 0xFF);
		}
		for (int i = 8; i < KEY_LEN; i++)
		{
			// 第i个子密钥 = 左移25位后的块中对应位置；按相邻两个子密钥拼出
			int base = (i & ~7) - 8;
			// base points at the previous group of 8. For i = 8, base is 0, and subkey 8 takes the
			// low 7 bits of subkey 1 and the high 9 bits of subkey 2. Indices wrap within the
			// group, so subkey 15 uses subkeys 0 and 1.
			int a = key[base + ((i + 1) & 7)];
			int b = key[base + ((i + 2) & 7)];
			key[i] = ((a << 9) | (b >>> 7)) & 0xFFFF;
		}
		return key;
	}

	/**
	 * 由加密子密钥求解密子密钥
	 */
	static int[] invertKey(int[] in)
	{
		int[] out = new int[KEY_LEN];
		int p = 0;
		int q = KEY_LEN;
		int t1 = mulInv(in[p++]);
		int t2 = addInv(in[p++]);
		int t3 = addInv(in[p++]);
		int t4 = mulInv(in[p++]);
		out[--q] = t4;
		out[--q] = t3;
		out[--q] = t2;
		out[--q] = t1;
		// The two multiply-add keys of each round are copied unchanged. In the middle rounds the
		// two additive keys trade places because crypt swaps x2 and x3 between rounds; the first
		// and last groups keep their order.
		for (int r = 1; r < ROUNDS; r++)
		{
			t1 = in[p++];
			t2 = in[p++];
			out[--q] = t2;
			out[--q] = t1;
			t1 = mulInv(in[p++]);
			t2 = addInv(in[p++]);
			t3 = addInv(in[p++]);
			t4 = mulInv(in[p++]);
			out[--q] = t4;
			out[--q] = t2;
			out[--q] = t3;
			out[--q] = t1;
		}
		t1 = in[p++];
		t2 = in[p++];
		out[--q] = t2;
		out[--q] = t1;
		t1 = mulInv(in[p++]);
		t2 = addInv(in[p++]);
		t3 = addInv(in[p++]);
		t4 = mulInv(in[p++]);
		out[--q] = t4;
		out[--q] = t3;
		out[--q] = t2;
		out[--q] = t1;
		return out;
	}

	/**
	 * 对data[off..off+8)这一组做IDEA变换(加密或解密取决于子密钥)，结果写回原处
	 */
	static void crypt(byte[] data, int off, int[] key)
	{
		int x1 = ((data[off] & 0xFF) << 8) | (data[off + 1] & 0xFF);
		int x2 = ((data[off + 2] & 0xFF) << 8) | (data[off + 3] & 0xFF);
		int x3 = ((data[off + 4] & 0xFF) << 8) | (data[off + 5] & 0xFF);
		int x4 = ((data[off + 6] & 0xFF) << 8) | (data[off + 7] & 0xFF);
		int k = 0;
		for (int r = 0; r < ROUNDS; r++)
		{
			int a = mul(x1, key[k++]);
			int b = (x2 + key[k++]) & 0xFFFF;
			int c = (x3 + key[k++]) & 0xFFFF;
			int d = mul(x4, key[k++]);
			int e = mul(a ^ c, key[k++]);
			int f = mul(((b ^ d) + e) & 0xFFFF, key[k++]);
			e = (e + f) & 0xFFFF;
			x1 = a ^ f;
			x4 = d ^ e;
			x2 = c ^ f;
			x3 = b ^ e;
		}
		// x2 and x3 leave each round swapped, so the output transform reads x3 before x2 to undo
		// the last swap.
		int y1 = mul(x1, key[k++]);
		int y2 = (x3 + key[k++]) & 0xFFFF;
		int y3 = (x2 + key[k++]) & 0xFFFF;
		int y4 = mul(x4, key[k]);
		data[off] = (byte) (y1 >>> 8);
		data[off + 1] = (byte) y1;
		data[off + 2] = (byte) (y2 >>> 8);
		data[off + 3] = (byte) y2;
		data[off + 4] = (byte) (y3 >>> 8);
		data[off + 5] = (byte) y3;
		data[off + 6] = (byte) (y4 >>> 8);
		data[off + 7] = (byte) y4;
	}

	/**
	 * 模2^16+1乘法，0代表2^16
	 */
	private static int mul(int a, int b)
	{
		// For example, mul(0, 2) is 65536 * 2 mod 65537 = 65535. A result of 65536 is masked back
		// to 0.
		long x = (a == 0) ? 0x10000L : a;
		long y = (b == 0) ? 0x10000L : b;
		long r = (x * y) % 0x10001L;
		return (int) (r & 0xFFFF);
	}

	/**
	 * 模2^16+1乘法逆元(2^16+1是素数，用费马小定理x^(p-2))，0(即2^16)的逆元是它自己
	 */
	private static int mulInv(int x)
	{
		long base = (x == 0) ? 0x10000L : x;
		long result = 1;
		// Raises to the power 65535 by square-and-multiply. mulInv(0) works out to 65536, which is
		// returned as 0.
		long e = 0x10001L - 2;
		while (e > 0)
		{
			if ((e & 1) != 0)
			{
				result = (result * base) % 0x10001L;
			}
			base = (base * base) % 0x10001L;
			e >>= 1;
		}
		return (int) (result & 0xFFFF);
	}

	/**
	 * 模2^16加法逆元
	 */
	private static int addInv(int x)
	{
		return (0x10000 - x) & 0xFFFF;
	}
}
