/*
 * Loads a sprite's image and its keyframes from a json item, then draws the frame at a cursor,
 * interpolating linearly between keyframes. Callers place the cursor with rewind or setFrameCursor
 * and step it with advance. drawAt takes the current frame's offset, scale and alpha, applies the
 * config's alignment and mirror, and passes the result to DrawUtil.drawImageTransformed. Keyframes
 * are kept in json order, and currentFrame relies on that order rising by frame index. draw only
 * labels the sprite with its image name.
 */
package com.ralrilia.anim;

import app.ui.BitmapSource;
import app.ui.Button;
import app.ui.FrameList;

import platform.BitmapLoader;
import app.graphics.BitmapSurface;
import app.graphics.CanvasContext;
import app.graphics.DrawUtil;

import app.data.GameState;
import app.data.ResourceLoader;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A sprite animated by keyframes loaded from json;
// frames between two keyframes are interpolated.
public final class AnimatedSprite extends Button 
{
  private BitmapSurface bitmap;

  /**
   * Frame number compared against the keyframes' frameIndex values. It can sit before the first
   * keyframe or past the last, and then nothing is drawn.
   */
  private int frameCursor;

  private List<Keyframe> frames;
  private int drawX;
  private int drawY;

  public int width;
  public int height;

  private FrameList config;
  
  private String imageName;
  /**
   * For sprites with a single keyframe this is degrees per tick. When it is nonzero, load also
   * reads a pivot.
   */
  private int rotate;
  private int pivotX; 
  // rotation pivot x, relative to the image origin
  private int pivotY; 
  // rotation pivot y, relative to the image origin

  public boolean finished;

  /**
   * Reused for every interpolated frame, so a frame returned by currentFrame is valid only until
   * the next call.
   */
  private Keyframe scratchFrame;

  public AnimatedSprite(FrameList config)
  { 
    this.config = config;
    scratchFrame = new Keyframe();
  }
  
  public final void rewind(int startFrame)
  {
    frameCursor = startFrame;
  }
  
  @Override
  public final void draw(CanvasContext ctx)
  {
    DrawUtil.setColor(ctx, 0);
    DrawUtil.setTextSize(ctx, 16);
    DrawUtil.drawText(ctx, imageName, posX, posY);
  }

  @Override
  public final void load(JSONObject item) throws JSONException 
  {
    String iname = item.getString("img");

    if (iname.endsWith("c_5.png"))
      GameState.log("xsefz");

    // A name without a dot is a model made into a view. A name with a dot is an image file, and
    // its last four characters are cut for imageName, so "hero.png" becomes "hero".
    if (iname.indexOf('.') == -1)
    {
      BitmapSource s = ResourceLoader.loadModel(iname);
      s.makeView();
      bitmap = s.image;
      bitmap.setName(iname);
      imageName = iname;
    } 
    else
    {
      bitmap = BitmapLoader.load(iname);
      imageName = iname.substring(0, iname.length() - 4);
    }

    width = bitmap.getWidth();
    height = bitmap.getHeight();
    
    rotate = item.optInt("rotate", 0);
    // The pivot defaults to the image centre. With rotate 0 the pivot fields keep their previous
    // values.
    if (rotate != 0)
    {
      pivotX = item.optInt("rx", width / 2);
      pivotY = item.optInt("ry", height / 2);
    }

    frames = new LinkedList<Keyframe>();

    JSONArray fl = item.getJSONArray("list");
    // Rotation is not read per keyframe, so each loaded keyframe keeps rotation 0. Alpha, sx and
    // sy default to 100 percent.
    for (int i = 0; i < fl.length(); i++) 
    {
      JSONObject iframe = fl.getJSONObject(i);

      int index = iframe.getInt("index");
      Keyframe frame = new Keyframe(this);
      frame.frameIndex = index;
      frame.setMark(true);
      frame.x = iframe.getInt("x");
      frame.y = iframe.getInt("y");
      frame.alpha = iframe.optInt("alpha", 100);
      frame.scaleX = iframe.optInt("sx", 100);
      frame.scaleY = iframe.optInt("sy", 100);

      frames.add(frame);
    }
  }
  
  public final void setFrameCursor(int i) 
  { frameCursor = i;
  }
  
  public final void drawAt(CanvasContext ctx, int x, int y)
  {
    if (visible)
    {
      Keyframe frame = currentFrame();
      if (frame != null)
      {
        drawX = x + frame.x;
        drawY = y + frame.y;
        // Only a sprite with one keyframe spins. Rotation is rotate*tick mod 360, so rotate 3 at
        // tick 130 gives 390 % 360 = 30 degrees, and this is written into the stored keyframe
        // itself.
        if (frames.size() == 1 && rotate != 0)
          frame.rotation = (rotate * GameState.tick) % 360;
        // Alignment shifts by the scaled size. A 40 px wide image at scaleX 50 moves 20 px left
        // when right-aligned and 10 px when centred.
        if (config.alignRight)
          drawX -= width * frame.scaleX / 100;
        else if (config.alignCentered)
          drawX -= width * frame.scaleX / 200;
        if (config.alignBottom)
          drawY -= height * frame.scaleY / 100;
        else if (config.alignMiddle)
          drawY -= height * frame.scaleY / 200;
        
        DrawUtil.drawImageTransformed(ctx, bitmap, drawX, drawY, frame.scaleX, frame.scaleY, frame.alpha,
          frame.rotation, config.mirror, false, pivotX, pivotY);
      }
    }
  }

  public final void advance(boolean looping) 
  {
    if (frames.size() > 0) 
    {
      frameCursor++;
      // With keyframes at 0 and 10 the cursor runs up to 10. At 11 it either loops back to 0 or
      // stops.
      if (frameCursor > frames.get(frames.size() - 1).frameIndex) 
      {
        if (looping)
          frameCursor = frames.get(0).frameIndex;
        else 
        {
          finished = true;
          // Parking the cursor one past the last keyframe makes currentFrame return null, so
          // drawAt draws nothing after the end.
          frameCursor = frames.get(frames.size() - 1).frameIndex + 1;
        }
      }
    }
  }

  // Returns the keyframe at the cursor, or one interpolated between its neighbouring keyframes.
  public final Keyframe currentFrame() 
  {
    
    for (int i = 0; i < frames.size(); i++) 
    {
      Keyframe frame = frames.get(i);
      if (frame.frameIndex == frameCursor)
        return frame;
      // Before the first keyframe nothing is shown.
      if (frameCursor < frame.frameIndex && i == 0)
        return null;

      if (frameCursor < frame.frameIndex && i > 0) 
      {
        Keyframe start = frames.get(i - 1);

        Keyframe tween = scratchFrame;
        tween.reset();
        tween.frameIndex = frameCursor;
        int span = frame.frameIndex - start.frameIndex;
        // Integer interpolation truncates toward zero. With start x 0 at index 0, end x 10 at
        // index 4 and cursor 1, x is 10*1/4 = 2.
        int offset = tween.frameIndex - start.frameIndex;

        int delta = frame.x - start.x;
        tween.x = start.x + delta * offset / span;

        delta = frame.y - start.y;
        tween.y = start.y + delta * offset / span;

        delta = frame.scaleX - start.scaleX;
        tween.scaleX = start.scaleX + delta * offset / span;

        delta = frame.scaleY - start.scaleY;
        tween.scaleY = start.scaleY + delta * offset / span;

        delta = frame.alpha - start.alpha;
        tween.alpha = start.alpha + delta * offset / span;

        delta = frame.rotation - start.rotation;
        tween.rotation = start.rotation + delta * offset / span;

        return tween;
      }
               
    }

    // Reached when the list is empty or the cursor is past the last keyframe.
    return null;
  }

  public final int frameCount() 
  {
    // Returns the last keyframe's index, not the number of keyframes. An empty list gives 0.
    return frames.size() != 0 ? frames.get(frames.size() - 1).frameIndex : 0;
  }
  
  @Override
  public final Button copy() 
  { return snapshot();
  }

  public final AnimatedSprite snapshot() 
  {
    // The copy shares config and bitmap but gets its own keyframes through Keyframe.snapshot and a
    // new scratch frame. finished and the draw position start at their defaults.
    AnimatedSprite snapshot = new AnimatedSprite(config);
    snapshot.frames = new LinkedList<Keyframe>();
    for (int i = 0; i < frames.size(); i++)
      snapshot.frames.add(frames.get(i).snapshot());
    snapshot.frameCursor = frameCursor;
    snapshot.width = width;
    snapshot.height = height;
    snapshot.bitmap = bitmap;
    snapshot.imageName = imageName;
    snapshot.rotate = rotate;
    snapshot.pivotX = pivotX;
    snapshot.pivotY = pivotY;
    return snapshot;
  }


}
