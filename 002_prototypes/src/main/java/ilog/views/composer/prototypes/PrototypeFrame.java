/*
 * Decoration drawn around a prototype: a white rounded rectangle sized to a given prototype area
 * plus a margin, with a shadow label of the prototype name centred on its bottom edge. Text
 * metrics come from the palette pane's graphics when one is available, and otherwise from a
 * default font render context. Drawing and transforms are passed on to the rectangle and the
 * label, and the bounding box joins both of them with the group's own box.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvRoundRectangle;
import ilog.views.graphic.IlvShadowLabel;
import ilog.views.prototypes.IlvGroupFrame;
import ilog.views.prototypes.IlvPrototype;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

class PrototypeFrame extends IlvGroupFrame {

    IlvShadowLabel _label;
    IlvRoundRectangle _rectangle;

    final int _frameMargin = 5;
    final int _labelMargin = 2;
    /**
     * Because this is false, the label always sits on the bottom edge rather than the top.
     */
    final boolean _labelsAbove = false;


    PrototypeFrame(IlvPrototype proto, float protoWidth, float protoHeight) {
	super(proto);

	String name = proto.getName();
	Component pane =
	    (Component)PrototypesExtension.Get().getPrototypePalette().getCurrentPane();
	Graphics2D g2d = null;
	if (pane != null) {
	    g2d = (Graphics2D)pane.getGraphics();
	}
	FontRenderContext frc = null;
	if (g2d != null) {
	    frc = g2d.getFontRenderContext();
	    g2d.dispose();
	} else {
	    frc = new FontRenderContext(null, false, false);
	}
	int fontSize = 12;
	Font labelFont = new Font("Dialog", Font.PLAIN, fontSize);
	LineMetrics lineMetrics = labelFont.getLineMetrics(name, frc);
	// For example, a line height of 14 gives labelHeight 18, and a string 60 wide gives labelWidth
	// 68.
	int labelHeight = (int)lineMetrics.getHeight() + _labelMargin * 2;
	Rectangle2D bbox = labelFont.getStringBounds(name, frc);
	int labelWidth = (int)bbox.getWidth() + 4 * _labelMargin;

	IlvRect bounds = proto.boundingBox(null, false);
	// For example, a bounds width of 40 in a protoWidth of 60 shifts left by 5 + 10 = 15, which
	// centres the prototype with a 5-unit margin; the new width is 70. The height adds half the
	// label height so the label can overlap the bottom edge.
	bounds.translate(-(_frameMargin + (protoWidth - bounds.width) / 2),
			 -(_frameMargin + (protoHeight - bounds.height) / 2));
	bounds.resize(protoWidth + 2 * _frameMargin,
		      protoHeight + 2 * _frameMargin + labelHeight / 2);

	_rectangle = new IlvRoundRectangle(bounds, 5);
	_rectangle.setForeground(Color.white);

	_label = new IlvShadowLabel(
	    new IlvRect(bounds.x + bounds.width / 2 - labelWidth / 2,
			_labelsAbove ?
			bounds.y - labelHeight / 2 : bounds.y + bounds.height - labelHeight / 2,
			labelWidth,
			labelHeight),
	    name,
	    2,
	    10);
	_label.setForeground(Color.black);
	_label.setBackground(Color.white);
    }

    public void draw(Graphics g, IlvTransformer t) {
	_rectangle.draw(g, t);
	_label.draw(g, t);
    }

    public IlvRect boundingBox(IlvTransformer t) {
	IlvRect bbox = getGroup().boundingBox(t, false);
	bbox.add(_rectangle.boundingBox(t));
	bbox.add(_label.boundingBox(t));
	return bbox;
    }

    public void applyTransform(IlvTransformer t) {
	super.applyTransform(t);
	_rectangle.applyTransform(t);
	_label.applyTransform(t);
    }
}
