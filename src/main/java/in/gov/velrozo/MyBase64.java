/*
 * Converts between bytes and Base64 text with the standard alphabet and '=' padding. encode packs
 * each three bytes into four symbols and inserts a newline after every 76 symbols. decode skips
 * whitespace and rebuilds three bytes from each four symbols. Both are static and stateless.
 */
package in.gov.velrozo;

public class MyBase64 {

	/**
	 * Index is the 6-bit value: 0–25 uppercase, 26–51 lowercase, 52–61 digits, 62 '+', 63 '/'.
	 */
	private static final byte[] map = new byte[] { 'A', 'B', 'C', 'D', 'E',
			'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
			'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e',
			'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r',
			's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', '+', '/' };

	/**
	 * decode(byte[])
	 * 
	 * @param in
	 *            byte[]
	 * @return byte[]
	 */
	public static byte[] decode(byte[] in) {
		return decode(in, in.length);
	}

	/**
	 * decode(byte[], int)
	 * 
	 * @param in
	 *            byte[]
	 * @param iLen
	 *            number of bytes of in to decode
	 * @return byte[]
	 */
	public static byte[] decode(byte[] in, int iLen) {
		// Sized from the raw length, so it is an upper bound trimmed at the end; inputs under four
		// bytes give an empty array.
		int oLen = (iLen / 4) * 3;
		if (oLen == 0)
			return new byte[0];
		byte[] out = new byte[oLen];
		int iEnd = iLen;
		int op = 0;

		// strip trailing whitespace and count the '=' padding
		int padding = 0;
		// Walks back from the end, dropping whitespace and counting '=' until a data symbol
		// appears.
		while (true) {
			byte b = in[iEnd - 1];
			if (b == '\n' || b == '\r' || b == ' ' || b == '\t')
				iEnd--;
			else if (b == '=') {
				padding++;
				iEnd--;
			} else
				break;
		}

		int quantum = 0;
		int count = 0;

		for (int ip = 0; ip < iEnd; ip++) {
			byte i = in[ip];

			if (i == '\n' || i == '\r' || i == ' ' || i == '\t') {
				continue;
			}

			int bits;
			// Any byte outside the alphabet makes the whole call return null, not a partial
			// result.
			if (i >= 'A' && i <= 'Z')
				bits = i - 'A';
			else if (i >= 'a' && i <= 'z')
				bits = i - 'a' + 26;
			else if (i >= '0' && i <= '9')
				bits = i - '0' + 52;
			else if (i == '+')
				bits = 62;
			else if (i == '/')
				bits = 63;
			else
				return null;

			quantum = (quantum << 6) | bits;

			// every four input characters yield three output bytes
			if (count % 4 == 3) {
				out[op++] = (byte) ((quantum & 0xff0000) >> 16);
				out[op++] = (byte) ((quantum & 0x00ff00) >> 8);
				out[op++] = (byte) ((quantum & 0x0000ff));
			}
			count++;
		}

		// Leftover bits are left-aligned to 24: one '=' means three symbols (18 bits) and gives
		// two bytes, two '=' give one byte.
		if (padding > 0) {
			quantum = (quantum << (6 * padding));
			out[op++] = (byte) ((quantum & 0xff0000) >> 16);

			if (padding == 1) {
				out[op++] = (byte) ((quantum & 0x00ff00) >> 8);
			}
		}

		byte[] tmp = new byte[op];
		System.arraycopy(out, 0, tmp, 0, op);
		return tmp;
	}

	// encodes to Base64, wrapping lines at 76 characters
	public static String encode(byte[] in) {
		int iLen = in.length;
		int oDataLen = (iLen * 4) / 3;

		byte[] out = new byte[oDataLen + (oDataLen / 76 + 3)];
		int ip = 0;
		int op = 0;
		int crlr = 0;
		int ip_crlf = 0;

		// Full groups end here; the 0–2 remaining bytes are padded below, so 5 bytes give one
		// group plus a two-byte tail, 8 characters.
		ip_crlf = iLen - iLen % 3;

		while (ip < ip_crlf) {
			int i0 = in[ip++] & 0xff;
			int i1 = in[ip++] & 0xff;
			int i2 = in[ip++] & 0xff;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3F;

			out[op++] = map[o0];
			out[op++] = map[o1];
			out[op++] = map[o2];
			out[op++] = map[o3];

			// Subtracting crlr, the newlines written so far, counts only symbol characters toward
			// the 76-column boundary.
			if (((op - crlr) % 76 == 0) && (op != 0)) {
				out[op++] = '\n';
				crlr++;
			}
		}

		switch (iLen % 3) {
		case 0:
			break;
		case 1: {
			int i0 = in[ip++] & 0xff;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4);
			out[op++] = map[o0];
			out[op++] = map[o1];
			out[op++] = '=';
			out[op++] = '=';
		}
			break;
		case 2: {
			int i0 = in[ip++] & 0xff;
			int i1 = in[ip++] & 0xff;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2);
			out[op++] = map[o0];
			out[op++] = map[o1];
			out[op++] = map[o2];
			out[op++] = '=';
		}
			break;
		}

		return new String(out, 0, op);
	}

}
