package eu.valriza.game.worldprovinces;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Wraps a string into at most 256 lines within a width and height, then draws them.
 */
public class TextRenderer
{
	private Paint.FontMetricsInt metrics = null;
	private Paint paint = null;
	private static int maxLines = 256;
	private int lineStarts[] = new int[maxLines];
	private int lineEnds[] = new int[maxLines];
	private int lineCount = 0;
	private int totalHeight = 0;
	private Rect bounds = new Rect();
	private String text = null;
	private boolean truncated = false;

	public TextRenderer(Paint paint)
	{
		metrics = paint.getFontMetricsInt();
		this.paint = paint;
	}

	public void draw(Canvas canvas, int x, int y)
	{
		if (totalHeight != 0)
		{
			// Negation of ascent is the top of text to baseline, see Android documentation.
			int offset = -metrics.ascent;

			// Calculate the spacing between lines.
			int lineSpacing = metrics.descent + metrics.leading;

			String s = "";
			int lastLine = lineCount - 1;
			for (int line = 0; line <= lastLine; line += 1)
			{
				if (truncated && line == lastLine)
				{
					// The last kept line gets its final three characters replaced by "...", so
					// "abcdefg" draws as "abcd..."; three characters or fewer are drawn unchanged.
					if (lineEnds[line] - lineStarts[line] > 3)
					{
						s = text.substring(lineStarts[line], (lineEnds[line]) - 3) + "...";
					}
					else
					{
						s = text.substring(lineStarts[line], lineEnds[line]);
					}
				}
				else
				{
					s = text.substring(lineStarts[line], lineEnds[line]);
				}
				y += offset;
				canvas.drawText(s, x, y, paint);
				y += lineSpacing;
			}
		}
	}

	public int wrapText(String text, int width, int height)
	{
		lineCount = 0;
		totalHeight = 0;
		this.text = text;
		truncated = false;

		paint.getTextBounds("i", 0, 1, bounds);
		// rough number of characters on the first line, based on a narrow glyph
		int min = width / bounds.width();
		// Empty text leaves the height at 0, and draw then draws nothing.
		int len = text.length();
		if (len > 0)
		{
			int lineHeight = - metrics.ascent + metrics.descent;
			// For example, width 200 with a 4-pixel "i" gives 50, capped to the text length.
			if (min > len)
			{
				min = len;
			};

			int wordStart = 0;
			int wordEnd = min;
			while (true)
			{
				// skip whitespace at the start of the line
				while (wordStart < len)
				{
					char c = text.charAt(wordStart);
					if (c != '\n' && c != '\r' && c != '\t' && c != ' ')
					{
						break;
					}
					wordStart += 1;
				}

				// shrink the line until it fits the width and holds no newline
				int previousEnd = wordEnd + 1;
				while (wordEnd < previousEnd && wordEnd > wordStart)
				{
					int ret = text.indexOf("\n", wordStart);
					paint.getTextBounds(text, wordStart, wordEnd, bounds);
					if ((ret < wordStart || ret >= wordEnd) && bounds.width() <= width)
					{
						break;
					}
					int chars = wordEnd - 1;
					if (ret < wordStart || ret > chars)
					{
						// no newline, try to break at a space or a hyphen
						int space = text.lastIndexOf(" ", chars);
						int hyphen = text.lastIndexOf("-", chars);
						if (space > wordStart && (hyphen < wordStart || space > hyphen))
						{
							ret = space;
						}
						else if (hyphen > wordStart)
						{
							ret = hyphen;
						}
					}
					previousEnd = wordEnd;
					if (ret >= wordStart && ret <= chars)
					{
						char c = text.charAt(chars);
						if (c != '\n' && c != ' ')
						{
							// Keep the hyphen or space on this line by ending just after it.
							ret += 1;
						}
						wordEnd = ret;
					}
					else
					{
						wordEnd = chars;
					}
				}

				if (wordStart >= wordEnd)
				{
					break;
				}

				// A trailing newline or space is left out of the stored line end.
				boolean newLine = wordEnd < len && (text.charAt(wordEnd - 1) == '\n' || text.charAt(wordEnd - 1) == ' ');
				// Checked before storing, so a line that would overflow the height is dropped.
				if (totalHeight + lineHeight > height)
				{
					truncated = true;
					break;
				}

				lineStarts[lineCount] = wordStart;
				lineEnds[lineCount] = newLine ? (wordEnd - 1) : wordEnd;
				lineCount += 1;
				if (lineCount >= maxLines)
				{
					truncated = true;
					break;
				}

				// Leading goes only between lines: two 20-pixel lines with leading 4 give 44.
				if (totalHeight > 0)
				{
					totalHeight += metrics.leading;
				}
				totalHeight += lineHeight;
				if (wordEnd >= len)
				{
					break;
				}

				// the next line starts where this one ended and may take the rest of the text
				wordStart = wordEnd;
				wordEnd = len;
			}
		}
		return totalHeight;
	}
}
