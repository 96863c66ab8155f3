/*
 * Draws a polyline link whose line is framed by a border, by stroking the path twice: once at full
 * width in the border colour, then narrower in the foreground colour. draw works out the zoomed
 * line width. For an oriented link it also pulls the last point back so the line stops short of
 * the arrow, then hands the points to drawPolyline, which picks one or two strokes. The border
 * width and colour are copied by the copy constructor and written after the superclass data by
 * write. The stream constructor reads them back in that same order.
 */
package ilog.views.composer.graphlayout.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicUtil;
import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvPolylineLinkImage;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Color;
import java.awt.Graphics;
import java.io.IOException;

/**
 * <P>
 * An IlvPolylineLinkImage extended with a border stroke.
 */
public class BorderPolylineLinkImage extends IlvPolylineLinkImage
{
  /**
   * Colour of the outer stroke, red by default; the first constructor sets the inner (foreground)
   * colour to black.
   */
  private Color _borderColor = Color.red;
  private float _borderWidth = 1.0f;
  
  public BorderPolylineLinkImage(IlvGraphic from,
	                         IlvGraphic to,
	                         boolean oriented,
	                         IlvPoint[] points)
  {
    super(from, to, oriented, points);
    setForeground(Color.black);
  }


  public BorderPolylineLinkImage(BorderPolylineLinkImage link)
  {
    super(link);
    _borderWidth = link.getBorderWidth();
    _borderColor = link.getBorderColor();
  }

  public BorderPolylineLinkImage(IlvInputStream stream)
    throws IlvReadFileException
  {
    super(stream);
    // Must read the fields in the same order as write stores them, after the superclass has
    // consumed its own data.
    _borderWidth = stream.readFloat("borderWidth");
    _borderColor = stream.readColor("borderColor");
  }

  public void draw(Graphics g, IlvTransformer t) {
      IlvPoint[] linkPoints = getLinkPoints(t);
      int nnodes = linkPoints.length;
      if (nnodes > 1) {
	  final float lineWidth = getLineWidth();
	  final float[] lineStyle = getLineStyle();
	  g.setColor(getForeground());
	  // A zero width with no dash style is drawn as the thinnest line, with no width, join or cap
	  // passed on.
	  if (lineWidth == 0 && lineStyle == null)
	      IlvGraphicUtil.DrawPolyline(g,
					  linkPoints,
					  nnodes,
					  0,
					  0,
					  0,
					    null,
					    null);
	  else {
	      final float maxWidth = getMaximumLineWidth();
	      float arrowSize = arrowSize(lineWidth, maxWidth, t, false);
	      // Capped so that, once multiplied by the zoom factor below, the drawn width does not
	      // exceed the maximum line width.
	      final float w = getZoomedLineWidth(lineWidth, t, false);
	      final int endCap = getEndCap();
	      final double factor = t != null ? t.zoomFactor() : 1.0;
	      // The line is shortened only for oriented links whose arrow is larger than 4 pixels.
	      if (isOriented() && arrowSize > 4) {
		  final float lastX = linkPoints[nnodes-1].x;
		  final float lastY = linkPoints[nnodes-1].y;
		  final double dx = lastX - linkPoints[nnodes-2].x;
		  final double dy = lastY - linkPoints[nnodes-2].y;
		  final double length = Math.sqrt(dx * dx + dy * dy);	
		  // The arrow is limited to half of the last segment; for example, a segment of length 10
		  // with arrow size 6 gives arrow size 5.
		  if (2 * arrowSize > length)
		      arrowSize = (float)length / 2;
		  final double delta = endCap != 0 ? 2 * arrowSize : 
		      1.5 * arrowSize;
		  double sx = 0, sy = 0;
		  if (length != 0) {
		      sx = - delta * dy / length;
		      sy =   delta * dx / length;
		  }
		  // The offset (-sy, sx) equals -delta times the unit direction of the last segment, so
		  // the end point moves back towards the previous point. With dx 10, dy 0, arrow size 5
		  // and end cap 0, delta is 7.5 and the end x drops by 7.5. A zero-length segment gets no
		  // offset.
		  linkPoints[nnodes-1].x += (float) -sy;
		  linkPoints[nnodes-1].y += (float) sx;
		  drawPolyline(g, linkPoints, nnodes,
			       (float)(w * factor), endCap, lineStyle, t);
		  // Puts back the true end point, so that drawArrow below places its tip at the real link
		  // end.
		  linkPoints[nnodes-1].x = lastX;
		  linkPoints[nnodes-1].y = lastY;
	      } else
		  drawPolyline(g, linkPoints, nnodes,
			       (float)(w * factor), endCap, lineStyle, t);
	  }
	  if (isOriented())
	      drawArrow(g, linkPoints[nnodes-2], linkPoints[nnodes-1], t);
      }
  }

  private void drawPolyline(Graphics g, IlvPoint lp[], int nbPoints,
			    float lineWidth, 
			    int endCap, float[] lineStyle, 
			    IlvTransformer t)
  {
    // The two-pass border is used only if at least 1 pixel of fill remains. For example, width 5
    // with border 1 draws 5 in the border colour, then 3 in the foreground colour, leaving 1 on
    // each side; width 2 falls through to a single stroke.
    if (lineWidth >= 1.0f + 2 * _borderWidth) {
      // Draw the border
      g.setColor(getBorderColor());
      IlvGraphicUtil.DrawPolyline(g,lp,nbPoints,lineWidth, getLineJoin(), 
				  endCap, lineStyle, null);
      // Draw the fill
      g.setColor(getForeground());
      IlvGraphicUtil.DrawPolyline(g,lp,nbPoints,lineWidth - 2 * _borderWidth, 
				  getLineJoin(), endCap, lineStyle, null);
    } else {
      // Drawn in the current colour, which draw has already set to the foreground.
      IlvGraphicUtil.DrawPolyline(g, lp, nbPoints, lineWidth, 
				  getLineJoin(), endCap, lineStyle, null);
    }
  }

  public void setBorderColor(Color bColor)
  {
    _borderColor = bColor;
  }

  public Color getBorderColor()
  {
    return _borderColor;
  }


  /**
   * Set the border width.
   * @param width Border width, in pixels.
   * By default, the border width is 1.
   */
  public void setBorderWidth(float width)
  {
    _borderWidth = width;
  }

  /**
   * Returns the border width.
   */
  public float getBorderWidth()
  {
    return _borderWidth;
  }

  /**
   * Return the pixel size of the arrow of a link for the given line width
   * and transformer. If a maximum line width is set and the zoomed line
   * width reaches it, the line width is capped to that maximum first.
   */
  private static float arrowSize(float lineWidth,
                                 float maxWidth,
                                 final IlvTransformer t,
				 boolean fixed) {
    // A zero line width gives a fixed 4-pixel arrow, or 4 times the zoom factor when zoomed out.
    final double factor = t == null ? 1.0 : t.zoomFactor();
    if (lineWidth == 0) {
        if (factor >= 1)
            return 4;
        else
            return (float)(4 * factor);
    }
    // Example: width 2, zoom 2 and maximum 3 give 4 >= 3, so the width becomes 1.5 and the else
    // branch returns 3.25 + 0.75 × 1.5 × 2 = 5.5.
    if (maxWidth != 0 && !fixed && factor * lineWidth >= maxWidth) {
        lineWidth = (float)(maxWidth / factor);
    }
    if (lineWidth <= 1) {
        if (lineWidth * factor >= 1)
            return (float)(3.25 + 0.75f * lineWidth * factor);
        else
            return (float)(4 * lineWidth * factor);
    } else {
        if (factor <= 1)
            return (float)((3.25f + 0.75f * lineWidth) * factor);
        else
            return (float)(3.25 + 0.75f * lineWidth * factor);
    }
  }

  private float getZoomedLineWidth(float lineWidth, IlvTransformer t, boolean ntt) {
    float maxWidth = getMaximumLineWidth();
    if (maxWidth == 0) return lineWidth;
    final double factor = t == null ? 1.0 : t.zoomFactor();
    // With ntt set, the cap applies only while the maximum exceeds the unzoomed width. Example:
    // maximum 3, zoom 2, width 2 returns 1.5, which draw multiplies back to 3.
    if ((!ntt || maxWidth > lineWidth) && maxWidth < factor * lineWidth) {
      return (float)(maxWidth / factor);
    }
    return lineWidth;
  } 

  public void write(IlvOutputStream stream) throws IOException
  {
    // The order of the two fields here must match the reads in the stream constructor.
    super.write(stream);
    stream.write("borderWidth",_borderWidth);
    stream.write("borderColor",_borderColor);
  }
}
