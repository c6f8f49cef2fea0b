/*
 * Gives the MD5 of the string's bytes in the platform's default encoding as 32 lowercase hex
 * digits, or an empty string on any failure.
 */
package unnamed;

import java.security.MessageDigest;

public final class Md5
{
	/** The MD5 of the string's bytes, as lowercase hex. */
	public static String hash(String s)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] data = s.getBytes();
			md.update(data, 0, data.length);
			byte[] digest = new byte[16];
			md.digest(digest, 0, 16);
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < 16; i++)
			{
				// Adding 0x100 and then dropping the first digit keeps leading zeros: 0x0A gives
				// 10a, then 0a.
				hex.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1));
			}
			return hex.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
}
