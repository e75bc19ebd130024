/*
 * Wraps an Android Bitmap with an optional name, so it can be drawn into through CanvasContext and
 * asked for its size. drawElements paints a list of Button elements onto it and skips hidden ones.
 * recycle drops the bitmap reference, and after that the size getters can no longer answer.
 */
package app.graphics;

import app.ui.Button;

import android.graphics.Bitmap;

import java.util.List;

// A bitmap that can serve as a drawing surface.
public final class BitmapSurface 
{
  private Bitmap bitmap;
  private String name;
  
  /**
   * With alpha false the RGB_565 format is used, which has no transparency channel.
   */
  public BitmapSurface(int w, int h, boolean alpha)
  { bitmap = Bitmap.createBitmap(w, h, alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
  }
  
  public BitmapSurface(Bitmap surface, String name)
  { 
    bitmap = surface;
    this.name = name;
  }
  
  public final String getName()      { return name; }
  public final void setName(String name) { this.name = name; }
  
  /**
   * Every element must be a Button. One context is shared by all of them and they are drawn in
   * list order, so later elements paint over earlier ones.
   */
  public final void drawElements(List elements)
  {
    CanvasContext context = CanvasContext.create(this);
    for (int i = 0; i < elements.size(); i++)
    {
      Button element = (Button)elements.get(i);
      if (element.isVisible())
        element.draw(context);
    }
  }
  
  public final Bitmap getBitmap()    { return bitmap; }
  public final int getHeight()       { return bitmap.getHeight(); }
  public final int getWidth()        { return bitmap.getWidth(); }
  
  public final void recycle()        { bitmap = null; }
}
