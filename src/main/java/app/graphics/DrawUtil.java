/*
 * Static helpers that draw onto a CanvasContext through its shared Paint, and several of them put
 * back the style, alpha or anti-aliasing they change. Scales and alphas are percentages, turned
 * into matrix factors and 0–255 paint alpha. drawImageScaled and renderScaled both end in
 * drawImageTransformed, which rebuilds one static Matrix on each call. fillRoundRect leaves its
 * rectangle in a static RectF that strokeRoundRect then outlines, so the two must be called in
 * that order. The text helpers measure and place text from the paint's font metrics.
 */
package app.graphics;

import app.ui.CountLabel;

import app.data.GameState;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;

public final class DrawUtil 
{
  /**
   * Holds the last rectangle set by fillRoundRect. strokeRoundRect reuses it and has no bounds of
   * its own.
   */
  private static RectF tmpRect = new RectF();
  
  public static int defaultTextSize = 25;
  public static int defaultColor = 0x440000;

  /**
   * Shared by every drawImageTransformed call and reset at the start of each one, so one call must
   * finish before the next begins.
   */
  private static Matrix matrix = new Matrix();

  /**
   * A null string gives 0. The float width, at the context's current text size, is truncated
   * toward zero.
   */
  public static int textWidth(CanvasContext context, String s) 
  { return s == null ? 0 : (int)context.getPaint().measureText(s);
  }

  // Scales are percentages; the resulting size is rounded up.
  public static BitmapSurface renderScaled(BitmapSurface src, int scaleX, int scaleY, int alpha, int rotate, boolean mirror, boolean flip) {
    
    int width0 = src.getWidth();
    int width = width0 * scaleX;
    // This is the ceiling of width*scaleX/100. A 33 px image at 50% gives 1650 with remainder 50,
    // so the surface is 17 px wide, not 16.
    int wt = width % 100 == 0 ? width / 100 : (width / 100 + 1);

    int height0 = src.getHeight();
    int height = height0 * scaleY;
    int ht = height % 100 == 0 ? height / 100 : (height / 100 + 1);

    BitmapSurface dest = new BitmapSurface(wt, ht, true);
    CanvasContext context = CanvasContext.create(dest);
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    context.setPaint(paint);
    // Drawn at the origin with the pivot at the source centre, so any rotation turns about the
    // middle of the image.
    DrawUtil.drawImageTransformed(context, src, 0, 0, scaleX, scaleY, alpha, rotate, mirror, flip,
        src.getWidth() / 2, src.getHeight() / 2);
    return dest;
  }

  public static void layoutText(CountLabel button) {
    if (button == null || button.getText() == null)
      GameState.log("err");

    // The throwaway 1x1 surface only supplies a Paint to measure with; nothing is drawn on it.
    Paint paint = CanvasContext.create(new BitmapSurface(1, 1, false)).getPaint();
    paint.setTextSize(button.getTextSize());
    paint.setFakeBoldText(button.bold);
    int tx = (int)(Math.ceil(paint.measureText(button.getText())));
    button.setTextWidth(tx);
    // Ascent is negative above the baseline, so the height is ceil(-ascent) + ceil(descent). For
    // example, ascent -18.2 and descent 4.1 give 19 + 5 = 24.
    int ty = (int)Math.ceil(-paint.ascent());
    ty += (int)Math.ceil(paint.descent());
    button.setTextHeight(ty);
  }

  public static void clearScreen(CanvasContext context) 
  {
    // Replaces the clip with a rectangle at the origin that takes, on each axis, the larger of the
    // screen and canvas sizes. It only sets the clip and paints nothing.
    clipRect(context, 0, 0, GameState.screenWidth > GameState.canvasWidth ? GameState.screenWidth : GameState.canvasWidth,
        GameState.screenHeight > GameState.canvasHeight ? GameState.screenHeight : GameState.canvasHeight);
  }

  public static void setColor(CanvasContext context, int c) 
  { context.getPaint().setColor(0xff000000 | c);
  }
  
  public static void clipRect(CanvasContext context, int x, int y, int w, int h) 
  { context.getCanvas().clipRect(x, y, x + w, y + h, Region.Op.REPLACE);
  }

  /**
   * Takes two corners, (x0, y0) and (x1, y1), not a size. An alpha of 100 keeps the paint's own
   * alpha rather than forcing 255; other values map as 50 to 127.
   */
  public static void fillRect(
    CanvasContext context, 
    int x0, 
    int y0, 
    int x1, 
    int y1,
    int alpha)
  {
    Paint paint = context.getPaint();
    int savedAlpha = paint.getAlpha();
    Paint.Style style = paint.getStyle();
    paint.setStyle(Paint.Style.FILL);
    Canvas canvas = context.getCanvas();
    if (alpha != 100)
      paint.setAlpha(alpha * 255 / 100);
    canvas.drawRect(x0, y0, x1, y1, paint);
    // Style and alpha are restored so later drawing with the shared paint is unaffected.
    paint.setAlpha(savedAlpha);
    paint.setStyle(style);
  }

  public static void fillRoundRect(
    CanvasContext context, 
    int x, 
    int y, 
    int width, 
    int height, 
    int radius,  
    int alpha) 
  {
    // The given radius is halved, so radius 20 draws corners of radius 10.
    int r = radius / 2;
    Paint paint = context.getPaint();
    int savedAlpha = paint.getAlpha();
    Paint.Style style = paint.getStyle();
    boolean antialias = paint.isAntiAlias();
    paint.setStyle(Paint.Style.FILL);
    Canvas canvas = context.getCanvas();
    if (alpha != 100)
      paint.setAlpha(alpha * 255 / 100);
    paint.setAntiAlias(true);
    // The rectangle is kept in tmpRect for a later strokeRoundRect.
    tmpRect.set(x, y, x + width, y + height);
    canvas.drawRoundRect(tmpRect, r, r, paint);
    paint.setAlpha(savedAlpha);
    paint.setStyle(style);
    paint.setAntiAlias(antialias);
  }

  // Draws the image centred on (x, y).
  public static void drawImage(CanvasContext context, BitmapSurface img,  int x, int y) {
    if (img == null)
      GameState.log("null img");
    else {
      Paint paint = context.getPaint();
      Canvas canvas = context.getCanvas();
      int w = img.getWidth(), h = img.getHeight();
      x -= w / 2;
      y -= h / 2;
      canvas.drawBitmap(img.getBitmap(), x, y, paint);
    }
  }

  public static void drawImageScaled(
    CanvasContext context, 
    BitmapSurface img, 
    int x0, 
    int y0, 
    int scaleX, 
    int scaleY, 
    int alpha, 
    int rotate,
    boolean mirror, 
    boolean flip)
  {
    if (img == null )
      GameState.log("img null");
    else
    {
      int xp = img.getWidth(), yp = img.getHeight();
      // Subtracting half the scaled size centres the image on (x0, y0). A 40 px wide image at 150%
      // gives 40*150/200 = 30, so drawing starts 30 px left of x0.
      int x = x0 - xp * scaleX / 200;
      int y = y0 - yp * scaleY / 200;
      drawImageTransformed(context, img, x, y, scaleX, scaleY, alpha, rotate, mirror, flip, xp / 2, yp / 2);
    }
  }

  // Scales and alpha are percentages; the rotation pivot is in image coordinates.
  public static void drawImageTransformed(
    CanvasContext context, 
    BitmapSurface img,
    int x, 
    int y, 
    int scaleX, 
    int scaleY, 
    int alpha, 
    int rotate, 
    boolean mirror, 
    boolean flip,
    int pivotX, 
    int pivotY)
  {
    Paint paint = context.getPaint();
    Canvas canvas = context.getCanvas();

    int savedAlpha = paint.getAlpha();
    // Always set, unlike in fillRect: 100 becomes 255 and 50 becomes 127.
    paint.setAlpha(alpha * 255 / 100);

    matrix.reset();
    
    float fsx = scaleX / 100f;
    float fsy = scaleY / 100f;
    
    if (mirror) 
    {
      // A negative scale mirrors about the image's left edge, so x moves right by the scaled width
      // to keep the image in the same box. flip does the same vertically.
      x += img.getWidth() * scaleX / 100;
      fsx = -fsx;
    }
    if (flip) 
    {
      y += img.getHeight() * scaleY / 100;
      fsy = -fsy;
    }
    matrix.setScale(fsx, fsy);
    // With preRotate the rotation acts first, in unscaled image coordinates about the pivot. The
    // scale follows, and then the translation to (x, y).
    if (rotate != 0)
      matrix.preRotate(rotate, pivotX, pivotY);
    
    matrix.postTranslate(x, y);
    canvas.drawBitmap(img.getBitmap(), matrix, paint);
    paint.setAlpha(savedAlpha);
  }

  // A coordinate of 999 centres the text on that axis.
  public static void drawText(CanvasContext context, String text, int x, int y) 
  {
    // Centring uses the full screen size and the text's measured size, not the canvas size.
    if (x == 999)
      x = (GameState.screenWidth - DrawUtil.textWidth(context, text)) / 2;
    if (y == 999)
      y = (GameState.screenHeight - DrawUtil.textHeight(context)) / 2;
    
    Canvas canvas = context.getCanvas();
    context.getPaint().setAntiAlias(true);
    // Ascent is negative, so subtracting it makes y the top of the text instead of its baseline,
    // with 3 extra pixels of drop.
    float adj = context.getPaint().getFontMetrics().ascent;
    canvas.drawText(text, x, y - adj + 3, context.getPaint());
    // Anti-aliasing is left off afterwards, whatever it was before.
    context.getPaint().setAntiAlias(false);
  }

  public static void setBold(CanvasContext context, boolean fake) 
  { context.getPaint().setFakeBoldText(fake);
  }

  public static void setTextSize(CanvasContext context, int size) 
  { context.getPaint().setTextSize(size);
  }

  public static int textHeight(CanvasContext context) 
  { 
    Paint paint = context.getPaint();
    Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
    // Android's getFontMetricsInt(fmi) returns the font's recommended line spacing and fills
    // metrics as a side effect.
    return paint.getFontMetricsInt(metrics);
  }

  public static void strokeRoundRect(CanvasContext context, int radius) 
  {
    Canvas canvas = context.getCanvas();
    Paint paint = context.getPaint();
    Paint.Style style = paint.getStyle();
    paint.setStyle(Paint.Style.STROKE);

    // Outlines tmpRect, the rectangle from the most recent fillRoundRect. Here the radius is used
    // without halving.
    canvas.drawRoundRect(tmpRect, radius, radius, paint);
    paint.setStyle(style);
  }

  public static void strokeRect(CanvasContext context, int x, int y, int w, int h) {
    Canvas canvas = context.getCanvas();
    Paint paint = context.getPaint();
    Paint.Style style = paint.getStyle();
    paint.setStyle(Paint.Style.STROKE);
    // Takes a corner plus a size, unlike fillRect's two corners.
    canvas.drawRect(x, y, x + w, y + h, paint);
    paint.setStyle(style);
  }

}
