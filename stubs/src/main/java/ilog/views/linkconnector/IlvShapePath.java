/* Stand-in for the host graphics library's interface of graphics that describe their outline as a
   path, so that link ends can be clipped on that outline. */
package ilog.views.linkconnector;

import ilog.views.IlvTransformer;

import java.awt.geom.PathIterator;

public interface IlvShapePath {
	PathIterator getShapePath(IlvTransformer t);
}
