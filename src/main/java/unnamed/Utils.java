/*
 * Looks up numbered texts in a bundled resource read once on first use, takes a two-letter
 * language code from the device locale, and wraps text to the screen width for the canvas.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;

public final class Utils
{
	public static String language = language();
	private static Hashtable texts;

	private static String language()
	{
		String locale = System.getProperty("microedition.locale");
		// A missing or shorter locale gives "en"; otherwise its first two characters, so "de-DE"
		// gives "de".
		return (locale == null || locale.length() < 2) ? "en" : locale.substring(0, 2);
	}

	/** Text id of /texts.txt, a UTF-8 file of id=text lines. */
	public static String getText(int id)
	{
		// The table is built once; an unknown id gives null, and entries read before a read error
		// stay.
		if (texts == null)
		{
			texts = new Hashtable();
			try
			{
				InputStream in = Utils.class.getResourceAsStream("/texts.txt");
				InputStreamReader reader = new InputStreamReader(in, "UTF-8");
				StringBuffer line = new StringBuffer();
				int read;
				do
				{
					read = reader.read();
					// End of stream closes the last line too, so a file without a final newline
					// still counts; trim drops a trailing carriage return.
					if (read == -1 || read == '\n')
					{
						String entry = line.toString().trim();
						int equals = entry.indexOf('=');
						// Lines without '=' or starting with it are skipped; a repeated id keeps
						// its last text.
						if (equals > 0) texts.put(entry.substring(0, equals), entry.substring(equals + 1));
						line.setLength(0);
					}
					else
					{
						line.append((char) read);
					}
				}
				while (read != -1);
				reader.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return (String) texts.get(String.valueOf(id));
	}

	/** Breaks the text into lines that fit the screen's width. */
	public static String formatText(String s)
	{
		Font font = Font.getDefaultFont();
		int width = GameCanvas.screenWidth - 8;
		StringBuffer out = new StringBuffer();
		StringBuffer line = new StringBuffer();
		int start = 0;
		// The <= makes an empty string or one ending in a newline still end with a flushed line.
		while (start <= s.length())
		{
			int end = start;
			while (end < s.length() && s.charAt(end) != ' ' && s.charAt(end) != '\n') end++;
			String word = s.substring(start, end);
			// A word that does not fit starts a new line; a word wider than the screen stays whole
			// on its own line.
			if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width)
			{
				out.append(line).append('\n');
				line.setLength(0);
			}
			if (line.length() > 0) line.append(' ');
			line.append(word);
			// A newline in the text ends the line there and is kept in the output.
			if (end >= s.length() || s.charAt(end) == '\n')
			{
				out.append(line);
				if (end < s.length()) out.append('\n');
				line.setLength(0);
			}
			start = end + 1;
		}
		return out.toString();
	}
}
