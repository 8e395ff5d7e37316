/*
 * Rasterizes lists of text spans into a transparent PNG file, using typefaces from its
 * SVGFontRegistry. render makes two passes. The first measures each span in its own font and size,
 * places it, and grows a bounding box. The second draws every span, shifted into a bitmap padded
 * by the largest ascent, then writes the PNG and reports the box through outFrame. renderText
 * either keeps the text as one span or word-wraps it with generateTSpans to fit a requested size,
 * then calls render. dispose unregisters the registry's fonts.
 */
package au.dorderix.mobile.ane.svg.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import au.dorderix.mobile.ane.svg.SVGFrame;
import au.dorderix.mobile.ane.svg.SVGSize;
import au.dorderix.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SVGTextRenderer
{
    public static final int SVGTextAlignLeft = 0;
    public static final int SVGTextAlignRight = 1;
    public static final int SVGTextAlignCenter = 2;

    public SVGFontRegistry getFontRegistry()
    {
        return _fontRegistry;
    }

    private SVGFontRegistry _fontRegistry = new SVGFontRegistry();

    public void dispose()
    {
        _fontRegistry.unregisterFonts();
    }

    public boolean render(List<SVGTSpan> spans, String imagePath, SVGStyle defaultStyle, SVGFrame outFrame)
    {
        // A null or empty path fails before any measuring.
        if (imagePath == null || imagePath.length() == 0)
        {
            return false;
        }

        // The bounds start at +NOTSET and -NOTSET so that the first frame sets all four of them.
        final float NOTSET = 50000;
        float minX = NOTSET;
        float minY = NOTSET;
        float maxX = -NOTSET;
        float maxY = -NOTSET;

        // lastX and lastY mark where the previous span ended, starting at the origin; they are
        // used by spans that give only dx or dy.
        float lastX = 0;
        float lastY = 0;
        float paddingY = 0;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        boolean success = true;

        SVGStyle currentStyle = null;

        ArrayList<SVGFrame> svgFrames = new ArrayList<SVGFrame>();

        Paint.FontMetrics fontMetrics;

        for(SVGTSpan tp : spans)
        {
            SVGStyle aStyle = (tp.style != null ? tp.style : defaultStyle);

            // The typeface is looked up only when the font changes. An unregistered font aborts
            // the whole render with false, and no file is written.
            if ((currentStyle == null || !aStyle.font.equals(currentStyle.font)))
            {
                Typeface typeFace = _fontRegistry.getTypeface(aStyle.font);
                if (typeFace == null)
                {
                    success = false;
                    break;
                }
                paint.setTypeface(typeFace);
                currentStyle = aStyle;
            }
            // The size is set for every span, because it can change while the font stays the same.
            paint.setTextSize(aStyle.fontSize);
            fontMetrics = paint.getFontMetrics();

            // h is the full line height (bottom minus top plus leading), and w is the measured
            // advance width of the text.
            float h = (fontMetrics.bottom - fontMetrics.top + fontMetrics.leading);
            float w = paint.measureText(tp.text);
            float x = 0;
            float y = 0;

            if (tp.hasValidX)
            {
                x = tp.x;
            }
            else
            {
                // For example, a previous span at x=10 measuring 40 wide leaves lastX=50, so a
                // following span with dx=5 starts at 55.
                x = lastX + tp.dx;
            }


            if (tp.hasValidY)
            {
                y = tp.y;
            }
            else
            {
                y = lastY + tp.dy;
            }

            // Ascent is negative, so y - ascent moves down by the ascent: y is treated as the top
            // of the text and origin.y as its baseline. For example, y=0 with ascent -12 gives
            // origin.y=12. Width and height are rounded up.
            SVGFrame svgFrame = SVGFrame.make(x, y - paint.ascent(), (float)Math.ceil(w),(float)Math.ceil(h));
            svgFrames.add(svgFrame);

            lastX = x + w;
            lastY = y;

            if (svgFrame.origin.x < minX)
            {
                minX = svgFrame.origin.x;
            }

            if (svgFrame.origin.y < minY)
            {
                minY = svgFrame.origin.y;
            }

            float x2 = svgFrame.origin.x + svgFrame.size.width;
            // Adding ascent back makes y2 equal y plus the rounded line height, that is, the
            // bottom of the span measured from its top.
            float y2 = (svgFrame.origin.y + svgFrame.size.height) + paint.ascent();

            if (x2 > maxX)
            {
                maxX = x2;
            }

            if (y2 > maxY)
            {
                maxY = y2;
            }

            // paddingY ends as the largest ascent of any span and is used as the margin on every
            // side.
            float ascentHeight = -paint.ascent();
            if (paddingY < ascentHeight)
            {
                paddingY = ascentHeight;
            }
        }

        if (!success)
        {
            return false;
        }

        float width = maxX - minX;

        // The height runs from y=0 to maxY plus padding, not from minY. For example, one span at
        // 0,0 with ascent -12, h=15 and w=40.2 gives a width of 41 and maxY=15, so the bitmap is
        // 65x39.
        Bitmap bitmap = Bitmap.createBitmap((int)Math.ceil(width + (2 * paddingY)), (int)Math.ceil(maxY + (2 * paddingY)), Bitmap.Config.ARGB_8888);

        if (bitmap == null)
        {
            return false;
        }

        // Clearing to 0 leaves a fully transparent background.
        bitmap.eraseColor(0);

        Canvas canvas = new Canvas(bitmap);

        // The paint still holds the last font from the first pass, so the tracker is reset to
        // force the first span to set its typeface again.
        currentStyle = null;

        for (int i = 0; i < svgFrames.size(); i++)
        {
            SVGFrame svgFrame = svgFrames.get(i);
            // Frames and spans share indexes because the first pass adds exactly one frame per
            // span, in order, and a failed pass has already returned.
            SVGTSpan tp = spans.get(i);
            SVGStyle aStyle = (tp.style != null ? tp.style : defaultStyle);

            if (currentStyle == null || !aStyle.font.equals(currentStyle.font))
            {
                Typeface typeFace = _fontRegistry.getTypeface(aStyle.font);
                paint.setTypeface(typeFace);

                currentStyle = aStyle;
            }
            paint.setTextSize(aStyle.fontSize);
            paint.setColor(aStyle.fill);

            // x is shifted so the leftmost span starts at paddingY; y is only padded and stays the
            // baseline that drawText expects.
            svgFrame.origin.x -= minX;
            svgFrame.origin.x += paddingY;
            svgFrame.origin.y += paddingY;
            canvas.drawText(tp.text, svgFrame.origin.x, svgFrame.origin.y, paint);
        }

        try
        {
            File imageFile = new File(imagePath);
            FileUtil.createFile(imageFile, true);

            FileOutputStream os = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.close();

            if (outFrame != null)
            {
                // outFrame receives the unpadded width and maxY, with an origin offset by the
                // padding. Any exception while writing makes the result false.
                outFrame.origin.x = minX - paddingY;
                outFrame.origin.y = -minY - paddingY;
                outFrame.size.width = width;
                outFrame.size.height = maxY;
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        finally
        {
            // Recycling frees the pixel memory whether the write succeeded or not, so the bitmap
            // must not be used after this.
            bitmap.recycle();
        }

        return success;
    }

    public List<SVGTSpan> renderText(String text, boolean allowMultiple, int alignment, String imagePath, SVGStyle style, SVGSize size, SVGFrame outFrame)
    {
        // The style's font must be registered; otherwise null is returned before any wrapping.
        Typeface typeface = _fontRegistry.getTypeface(style.font);

        if (typeface == null)
        {
            return null;
        }

        ArrayList<SVGTSpan> tspans;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(style.fontSize);

        if (allowMultiple)
        {
            tspans = generateTSpans(text, alignment, paint, size);
        }
        else
        {
            // The single span leaves hasValidX and hasValidY false with dx and dy at 0, so render
            // places it at the origin.
            SVGTSpan tspan = new SVGTSpan();
            tspan.text = text;
            tspans = new ArrayList<SVGTSpan>();
            tspans.add(tspan);
        }

        // The drawn spans are returned so the caller gets the line positions; null means the
        // render failed.
        return (render(tspans, imagePath, style, outFrame) ? tspans : null);
    }

    ArrayList<SVGTSpan> generateTSpans(String text, int alignment, Paint paint, SVGSize maxSize)
    {
        String[] paragraphs;
        ArrayList<String> lines;
        String[] words;
        String line;
        String phrase;

        float maxLineWidth = 0;
        float lineHeight;
        float textHeight;
        float heightOfContent;

        float correctionFactor;
        float proposedCorrection;

        Paint.FontMetrics fontMetrics;
        Rect rect;
        int lineLen;
        int wordsIndexForLine;
        boolean lineFinished;
        boolean complete;

        // Each newline-separated paragraph is wrapped on its own and always starts a new line.
        paragraphs = text.split("\n");
        lines = new ArrayList<String>();
        fontMetrics = paint.getFontMetrics();

        // lineHeight is the full font line height, used both as the spacing between lines and in
        // the fit test.
        lineHeight = (fontMetrics.bottom - fontMetrics.top + fontMetrics.leading);
        // The allowed box is maxSize scaled by correctionFactor. It starts at 1 and rises on each
        // retry until the wrapped text fits.
        correctionFactor = 1;

        complete = false;
        rect = new Rect();

        // Wrap the words into lines, raising the correction factor until the
        // text fits into maxSize scaled by that factor.
        while (!complete)
        {

            maxLineWidth = 0;
            textHeight = 0;
            // -1 means no proposal has been made yet in this pass. Otherwise it holds the smallest
            // factor that would let an overflowing line fit.
            proposedCorrection = -1;

            for (int i = 0; i < paragraphs.length; i++)
            {
                words = paragraphs[i].split(" ");
                line = null;
                lineLen = -1;

                int j = 0;
                wordsIndexForLine = 0;
                lineFinished = false;
                // textHeight is reset for each paragraph, so only the last measured line counts in
                // heightOfContent.
                textHeight = 0;

                while (j < words.length)
                {
                    phrase = words[j];

                    if (line == null)
                    {
                        line = phrase;
                        lineLen = -1;
                    }
                    else
                    {
                        line += " " + phrase;
                    }

                    // An empty word, as produced by two spaces in a row, is measured with zero
                    // width.
                    if ( line.length() == 0 )
                    {
                        paint.getTextBounds(" ", 0, 1, rect);

                        rect.left = 0;
                        rect.right = 0;
                    }
                    else
                    {
                        paint.getTextBounds(line, 0, line.length(), rect);
                    }

                    float lineW = rect.right - rect.left;

                    if (lineW > maxSize.width * correctionFactor)
                    {
                        float calculatedCorrection = (float)Math.ceil(lineW) / maxSize.width;

                        if (calculatedCorrection < proposedCorrection || proposedCorrection < 0)
                        {
                            proposedCorrection = calculatedCorrection;
                        }

                        lineFinished = true;
                    }

                    // A word joins the line if the line still fits, or if it is the line's first
                    // word (wordsIndexForLine == j), so an over-wide word gets a line of its own
                    // instead of being retried forever. Otherwise j stays put and the word starts
                    // the next line.
                    if (lineFinished == false || (lineFinished == true && wordsIndexForLine == j))
                    {
                        j++;

                        // lineLen starts at -1, so after the first word it equals that word's
                        // length, and each later word adds its length plus one for the space. For
                        // example, "ab" followed by a rejected "cde" leaves "ab cde" with lineLen
                        // 2, and substring keeps "ab".
                        lineLen += phrase.length() + 1;

                        textHeight = rect.bottom - rect.top;
                        if (lineW > maxLineWidth)
                        {
                            maxLineWidth = lineW;
                        }

                        if (j == words.length)
                        {
                            lineFinished = true;
                        }
                    }

                    if (lineFinished)
                    {
                        lines.add(line.substring(0, lineLen));
                        wordsIndexForLine = j;
                        line = null;
                        lineFinished = false;
                    }
                }
            }

            // The content height is (lines - 1) line heights plus the glyph height of the last
            // measured line.
            heightOfContent = (lines.size() - 1) * lineHeight + textHeight;

            if (maxLineWidth <= maxSize.width * correctionFactor && heightOfContent <= maxSize.height * correctionFactor)
            {
                complete = true;
            }
            else
            {
                // For example, heightOfContent 130 against maxSize.height 100 with lineHeight 20
                // gives 1.3 and an alternative of 1.1. Because 1.1 is below 1.3 but above the
                // current factor 1, the factor 1.1 is used unless a width proposal is smaller.
                float maxAllowedHeight = (float)Math.ceil(heightOfContent);
                float heightCorrection = maxAllowedHeight / maxSize.height;

                float maybeHeightNeeded = maxAllowedHeight - lineHeight;
                float proposedCorrection2 = maybeHeightNeeded / maxSize.height;


                if (proposedCorrection2 < heightCorrection && proposedCorrection2 > correctionFactor)
                {
                    heightCorrection = proposedCorrection2;
                }

                if (heightCorrection > correctionFactor && (heightCorrection < proposedCorrection || proposedCorrection < 0))
                {
                    proposedCorrection = heightCorrection;
                }

                // Lines are cleared so the next pass rewraps everything under the new factor.
                lines.clear();
                correctionFactor = proposedCorrection;
            }
        }

        ArrayList<SVGTSpan> tspans = new ArrayList<SVGTSpan>();
        float y = 0;

        for (String span : lines)
        {
            SVGTSpan tspan = new SVGTSpan();
            tspan.text = span;

            // Alignment is relative to the widest measured line: right alignment uses maxLineWidth
            // - width, and center alignment uses half of that.
            if (alignment != SVGTextAlignLeft)
            {
                float width = paint.measureText(span);

                if (alignment == SVGTextAlignRight)
                {
                    tspan.x = maxLineWidth - width;
                }
                else
                {
                    tspan.x = (maxLineWidth - width) / 2;
                }
            }
            else
            {
                tspan.x = 0;
            }
            tspan.hasValidX = true;
            // y grows by lineHeight from 0 and marks each line's top, since render converts it to
            // a baseline by subtracting the ascent.
            tspan.y = y;
            tspan.hasValidY = true;

            y += lineHeight;
            tspans.add(tspan);
        }

        return tspans;
    }
}
