/*
 * Holds one keyframe's offset, scale and alpha percentages, rotation and frame number for
 * AnimatedSprite. As a Button it draws itself as a 20 by 50 box labelled with its own index and
 * its neighbours' indices. snapshot and copy make a field-by-field copy.
 */
package com.ralrilia.anim;

import app.ui.Button;

import app.graphics.CanvasContext;
import app.graphics.DrawUtil;

public final class Keyframe extends Button 
{
  private boolean hasMark;

  private Keyframe prev;
  private Keyframe next;

  public int alpha = 100;
  public int x, y;
  public int scaleX = 100;
  public int scaleY = 100;
  public int rotation;

  public int frameIndex;

  private static int defaultKeyframeHeight = 50;
  private static int defaultKeyframeWidth = 20;

  public Keyframe() 
  { 
    boxWidth = defaultKeyframeWidth; 
    boxHeight = defaultKeyframeHeight;
    rotation = 0;
  }

  public Keyframe(AnimatedSprite owner) 
  { this();
  }

  @Override
  public final void draw(CanvasContext context) 
  {
    DrawUtil.setColor(context, 0);
    DrawUtil.setTextSize(context, 14);
    DrawUtil.setBold(context, false);
    DrawUtil.drawText(context, "" + frameIndex, posX + 1, posY);

    DrawUtil.strokeRect(context, posX, posY, defaultKeyframeWidth, defaultKeyframeHeight);

    if (hasMark)
      DrawUtil.drawImage(context, null, posX + 2, posY + 20);
    if (prev != null)
      DrawUtil.drawText(context, "" + prev.frameIndex, posX + 3, posY + 34);
    if (next != null)
      DrawUtil.drawText(context, "" + next.frameIndex, posX + 3, posY + 55);
  }

  public final void setMark(boolean b) 
  { hasMark = b; 
  }

  /**
   * Restores identity values so a reused interpolation frame starts clean. frameIndex and the
   * neighbour links are kept.
   */
  public final void reset() 
  { alpha = 100;
    scaleY = scaleX = 100;
    rotation = 0;
    x = y = 0;
  }

  public final Keyframe snapshot()
  {
    Keyframe other = new Keyframe();
    other.hasMark = hasMark;
    // Neighbour links are copied as references, so the copy points at the same neighbouring
    // keyframes.
    other.prev = prev;
    other.next = next;
    other.x = x;
    other.y = y;
    other.alpha = alpha;
    other.rotation = rotation;
    other.scaleX = scaleX;
    other.scaleY = scaleY;
    other.frameIndex = frameIndex;
    return other;
  }

  @Override
  public final Button copy()
  { return snapshot();
  }
}
