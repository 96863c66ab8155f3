/* Stand-in for the host graphics library's icon: an image read from a location (a URL, a class
   path resource or a file) and drawn in a rectangle; an outline is drawn while there is no image. */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

public class IlvIcon extends IlvGraphic {
	private final IlvRect drawrect = new IlvRect();
	private String imageLocation;
	private Image image;

	public IlvIcon(String imageLocation, IlvRect rect) {
		drawrect.reshape(rect);
		setImageLocation(imageLocation);
	}

	public IlvIcon(IlvIcon source) {
		super(source);
		drawrect.reshape(source.drawrect);
		imageLocation = source.imageLocation;
		image = source.image;
	}

	public IlvIcon(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		drawrect.reshape(stream.readRect("rect"));
		setImageLocation(stream.readString("imageLocation"));
	}

	public IlvGraphic copy() {
		return new IlvIcon(this);
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("rect", drawrect);
		stream.write("imageLocation", imageLocation);
	}

	public Image getImage() {
		return image;
	}

	public String getImageLocation() {
		return imageLocation;
	}

	/** Sets the location and reads the image from it (null when it cannot be read). */
	public void setImageLocation(String location) {
		imageLocation = location;
		image = null;
		if (location == null)
			return;
		try {
			URL url;
			try {
				url = new URL(location);
			} catch (MalformedURLException e) {
				url = IlvIcon.class.getResource(location.startsWith("/") ? location : "/" + location);
				if (url == null && new File(location).exists())
					url = new File(location).toURI().toURL();
			}
			if (url != null)
				image = ImageIO.read(url);
		} catch (IOException e) {
			image = null;
		}
	}

	public void draw(Graphics g, IlvTransformer t) {
		IlvRect r = boundingBox(t);
		Graphics2D g2 = GraphicSupport.g2(g);
		if (image != null)
			g2.drawImage(image, Math.round(r.x), Math.round(r.y), Math.round(r.width), Math.round(r.height), null);
		else {
			g2.setColor(getForeground());
			g2.draw(r);
		}
	}

	public IlvRect boundingBox(IlvTransformer t) {
		return GraphicSupport.transformed(drawrect, t);
	}

	public void applyTransform(IlvTransformer t) {
		if (t != null)
			t.apply(drawrect);
	}
}
