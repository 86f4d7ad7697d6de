/*
 * Turns marked-up text into styled segments, wraps them into numbered line pieces that fit a pixel
 * box, and draws the visible rows with a scroll offset and an optional scrollbar. parseText
 * appends to the segment list and layout rebuilds the piece list from it, so the call order is
 * reset, then parseText, then layout, then paint. Character widths and fonts come from UiHelper,
 * and layout sets the scroll and line counts that scrollBy and paint clamp against.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout {
	/**
	 * Segments from parseText; a "\n" label marks a forced break, and style bit 4096 marks a
	 * segment that continues the previous one on the same line.
	 */
	private Vector segments = new Vector(5, 3);
	/**
	 * Pieces built by layout in text order, each with its pixel width and line number, so all
	 * pieces of one line are adjacent.
	 */
	private Vector lines = new Vector(5, 3);
	private int alignX;
	private int alignY;
	public int lineHeight;
	public int scrollTop;
	public int lineCount;
	public int visibleLines;
	private int boundLeft;
	private int boundTop;
	private int boundRight;
	private int boundBottom;
	/**
	 * Set by layout flag 1; while set, %b does not toggle bit 1 in parseText, and paint always ORs
	 * bit 1 into the style.
	 */
	private boolean bold;
	/**
	 * Added to every drawn string position; reset sets both to zero.
	 */
	public int offsetX;
	public int offsetY;

	private void addSegment(String text, int style) {
		if (text == null) {
			return;
		}
		TextEntry entry = new TextEntry();
		entry.label = text;
		// 4103 keeps the three style bits plus the continuation flag 4096.
		entry.style = style & 4103;
		entry.width = 0;
		entry.line = 0;
		this.segments.addElement(entry);
	}

	// Splits text into styled segments; %b, %i and %u toggle bold, italic and underline, %% is a literal percent sign.
	public final void parseText(String text) {
		// style is changed by the markup codes as they are read, while currentStyle is the style
		// of the text held in buffer.
		int style = 0;
		int currentStyle = 0;
		boolean newLine = false;
		StringBuffer buffer = new StringBuffer();
		if (text == null) {
			return;
		}
		for (int pos = 0; pos < text.length(); ++pos) {
			char ch;
			if ((ch = text.charAt(pos)) == '\n') {
				newLine = true;
			} else if (ch == '%') {
				// a percent sign at the end of the text stands for itself
				ch = ++pos < text.length() ? text.charAt(pos) : '%';
				// An unknown code such as "%q" is kept literally as both characters.
				switch (ch) {
					case '%' :
						buffer.append('%');
						break;
					case 'b' :
						if (!this.bold) {
							style ^= 1;
						}
						break;
					case 'i' :
						style ^= 2;
						break;
					case 'u' :
						style ^= 4;
						break;
					default :
						buffer.append('%');
						buffer.append(ch);
				}
			} else {
				buffer.append(ch);
			}

			// Example "a%bb": at %b the style becomes 1, so "a" is flushed with style 0, style
			// becomes 4097, and the final "b" is added as a bold continuation segment.
			if (style != currentStyle || newLine == true) {
				if (buffer.length() > 0) {
					this.addSegment(buffer.toString(), currentStyle);
					buffer.setLength(0);
					// 4096 marks a segment that continues the current line
					style |= 4096;
				}

				currentStyle = style;
			}

			if (newLine == true) {
				this.addSegment("\n", 0);
				newLine = false;
			}
		}

		// Whatever is still buffered is flushed with the latest style.
		if (buffer.length() > 0) {
			this.addSegment(buffer.toString(), style);
		}
	}

	/**
	 * parseText only appends, so this must run before parsing new text.
	 */
	public final void reset() {
		this.bold = false;
		this.offsetX = 0;
		this.offsetY = 0;
		this.segments.removeAllElements();
		this.lines.removeAllElements();
	}

	/**
	 * Flag 8192 turns off word wrap, flag 1 sets bold, and the bits under masks 96 and 24 select
	 * vertical and horizontal alignment, with any other value falling back to 0.
	 */
	public final void layout(int left, int top, int right, int bottom, int flags) {
		int currentStyle = 0;
		int maxWidth = right - left;
		int height = bottom - top;
		Font font = null;
		int wordWrap = 1;
		if ((flags & 8192) != 0) {
			wordWrap = 0;
		}

		int style;
		this.boundLeft = left;
		this.boundTop = top;
		this.boundRight = right;
		this.boundBottom = bottom;
		this.scrollTop = 0;
		// When UiHelper.isNoShadow() is true, the alignment and bold fields keep their previous
		// values and font stays null.
		if (!UiHelper.isNoShadow()) {
			this.alignY = flags & 96;
			if (this.alignY != 0 && this.alignY != 32 && this.alignY != 64) {
				this.alignY = 0;
			}

			this.alignX = flags & 24;
			if (this.alignX != 8 && this.alignX != 0 && this.alignX != 16) {
				this.alignX = 0;
			}

			if ((flags & 1) == 1) {
				this.bold = true;
				font = UiHelper.defaultFont();
			} else {
				this.bold = false;
				font = UiHelper.defaultFont();
			}
		}

		this.lineHeight = UiHelper.getFontHeight(font);
		// Integer division: a height of 100 with a line height of 16 gives 6 visible lines.
		this.visibleLines = height / this.lineHeight;
		this.lines.removeAllElements();
		// The first segment lacks the continuation flag, and a "\n" also advances the line, so
		// numbering starts at 0.
		int line = -1;
		int lineX = 0;

		int index;
		for (int segment = 0; segment < this.segments.size(); ++segment) {
			String text = ((TextEntry) this.segments.elementAt(segment)).label;
			style = ((TextEntry) this.segments.elementAt(segment)).style;
			// A forced break only advances the line and adds no piece.
			if (text.compareTo("\n") == 0) {
				lineX = 0;
				++line;
			} else {
				// The continuation flag is stripped so that pieces carry only the style bits.
				if ((style & 4096) == 0) {
					lineX = 0;
					++line;
				} else {
					style &= -4097;
				}

				if (currentStyle != style && !UiHelper.isNoShadow()) {
					font = UiHelper.defaultFont();
					currentStyle = style;
				}

				int pieceWidth = 0;
				int widthAtSpace = 0;
				int lastSpace = 0;
				int start = 0;

				for (index = 0; index < text.length(); ++index) {
					if (wordWrap == 1 && text.charAt(index) == ' ') {
						lastSpace = index;
						widthAtSpace = pieceWidth;
					}

					int charWidth;
					if (text.charAt(index) != '\n') {
						charWidth = UiHelper.charWidth(font, text.charAt(index));
					} else {
						charWidth = 0;
					}

					// Example with a width of 50 and 10-pixel characters for "ab cdef": at 'e' the
					// line would reach 60, so the piece "ab" (width 20) is cut at the space. The
					// space is skipped, and "cdef" becomes the rest piece on the next line.
					if (lineX + charWidth > maxWidth) {
						// wrap at the last space when word wrapping is enabled
						if (wordWrap == 1 && lastSpace > start) {
							index = lastSpace;
							pieceWidth = widthAtSpace;
						}

						TextEntry piece = new TextEntry();
						piece.label = text.substring(start, index);
						piece.style = style;
						piece.width = pieceWidth;
						// Post-increment: this piece keeps the current line and the remaining text
						// moves to the next.
						piece.line = line++;
						this.lines.addElement(piece);
						pieceWidth = 0;
						start = index;

						lineX = 0;
						if (text.charAt(index) == ' ') {
							++start;
							continue;
						}
					}

					lineX += charWidth;
					pieceWidth += charWidth;
				}

				// The last piece stays on the current line, so a following continuation segment
				// joins it.
				if (start < index) {
					TextEntry rest;
					(rest = new TextEntry()).label = text.substring(start, index);
					rest.style = style;
					rest.width = pieceWidth;
					rest.line = line;
					this.lines.addElement(rest);
				}
			}
		}

		// lineCount is 0 when there are no segments.
		this.lineCount = line + 1;
		line = 0;

		// trim a trailing space at the end of a line and a leading space at the start of the next one
		for (index = 0; index < this.lines.size(); ++index) {
			// Only the boundary between two lines is touched, and single-character labels are left
			// unchanged.
			if (((TextEntry) this.lines.elementAt(index)).line != line) {
				TextEntry previous;
				if (index > 0 && (previous = (TextEntry) this.lines.elementAt(index - 1)).label.length() > 1
						&& previous.label.charAt(previous.label.length() - 1) == ' ') {
					previous.label = previous.label.substring(0, previous.label.length() - 1);
					this.lines.setElementAt(previous, index - 1);
				}

				TextEntry current;
				line = (current = (TextEntry) this.lines.elementAt(index)).line;
				if (current.label.length() > 1 && current.label.charAt(0) == ' ') {
					current.label = current.label.substring(1, current.label.length());
					this.lines.setElementAt(current, index);
				}
			}
		}

	}

	/**
	 * A zero amount jumps to the top. The result is clamped to 0..lineCount-visibleLines, so 10
	 * lines with 4 visible stop at 6, and fewer lines than visible rows gives 0.
	 */
	public final void scrollBy(int amount) {
		if (amount == 0) {
			this.scrollTop = 0;
		} else {
			this.scrollTop += amount;
		}

		if (this.scrollTop > this.lineCount - this.visibleLines) {
			this.scrollTop = this.lineCount - this.visibleLines;
		}

		if (this.scrollTop < 0) {
			this.scrollTop = 0;
		}

	}

	public final void pageDown() {
		this.scrollBy(this.visibleLines);
	}

	public final void pageUp() {
		this.scrollBy(-this.visibleLines);
	}

	public final void paint(Graphics target, boolean active, boolean drawScrollbar) {
		int xOffset = 0;
		TextLayout self = this;
		int currentStyle = -1;
		int lineHeight = self.lineHeight;
		int barHeight = 0;
		Font savedFont = UiHelper.getFont(target);

		int index;
		// Skips pieces on lines above scrollTop.
		for (index = 0; index < self.lines.size() && ((TextEntry) self.lines.elementAt(index)).line < self.scrollTop; ++index) {
			;
		}

		if (index != self.lines.size()) {
			int clipX = target.getClipX();
			int clipY = target.getClipY();
			int clipWidth = target.getClipWidth();
			int clipHeight = target.getClipHeight();
			// Only the vertical clip is narrowed to the box; the caller's clip is restored at the
			// end.
			target.clipRect(clipX, self.boundTop, clipWidth, self.boundBottom - self.boundTop);
			int spacing;
			int firstLineY;
			// spread the free vertical space evenly between the lines
			if (self.lineCount < self.visibleLines) {
				int freeSpace = self.boundBottom - self.boundTop - self.lineCount * lineHeight;
				spacing = freeSpace / (self.lineCount + 1);
				firstLineY = spacing + (freeSpace - spacing * (self.lineCount + 1)) / 2;
			} else {
				int freeSpace = self.boundBottom - self.boundTop - self.visibleLines * lineHeight;
				spacing = freeSpace / (self.visibleLines + 1);
				firstLineY = spacing + (freeSpace - spacing * (self.visibleLines + 1)) / 2;
			}

			int currentLine = -1;

			while (index < self.lines.size()) {
				TextEntry entry;
				if ((entry = (TextEntry) self.lines.elementAt(index)).line != currentLine) {
					// Rows up to scrollTop+visibleLines are still drawn, and any overflow is
					// clipped.
					if (entry.line - self.scrollTop > self.visibleLines) {
						break;
					}

					currentLine = entry.line;
					int rowWidth = entry.width;

					// Adds the widths of the remaining pieces on this line so that the whole row
					// is centred.
					for (int next = index + 1; next < self.lines.size(); ++next) {
						if (((TextEntry) self.lines.elementAt(next)).line == currentLine) {
							rowWidth += ((TextEntry) self.lines.elementAt(next)).width;
						}
					}

					xOffset = (self.boundRight - self.boundLeft - rowWidth) / 2;
				}

				// currentStyle starts at -1, so the font is set before the first piece.
				if (entry.style != currentStyle && !UiHelper.isNoShadow()) {
					currentStyle = entry.style;
					if (self.bold) {
						currentStyle |= 1;
					}

					UiHelper.setFont(target, UiHelper.defaultFont());
				}

				if (entry.label.length() != 1 || entry.label.charAt(0) != '\n') {
					UiHelper.drawString(target, entry.label, self.offsetX + self.boundLeft + xOffset,
							self.offsetY + firstLineY + self.boundTop
									+ (entry.line - self.scrollTop) * (lineHeight + spacing),
							0);
				}
				// Continuation pieces start where the previous piece ended.
				xOffset += entry.width;

				++index;
			}

			UiHelper.setFont(target, savedFont);
			if (drawScrollbar && self.visibleLines < self.lineCount) {
				UiHelper.drawRect(target, self.boundRight + 1, self.boundTop, 6,
						self.boundBottom - self.boundTop);
				// The thumb height rounds up: a 100-pixel box with 6 of 10 lines visible gives
				// (96*6+9)/10 = 58 pixels.
				barHeight = ((self.boundBottom - self.boundTop - 4) * self.visibleLines
						+ self.lineCount - 1) / self.lineCount;
				int barTop = (self.boundBottom - self.boundTop - 4) * self.scrollTop
						/ self.lineCount;
				UiHelper.fillRect(target, self.boundRight + 3, self.boundTop + 2 + barTop, 2, barHeight);
			}

			target.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}
}
