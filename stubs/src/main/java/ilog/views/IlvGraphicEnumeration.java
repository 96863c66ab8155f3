/* Stand-in for the host graphics library's enumeration of graphic objects. */
package ilog.views;

public interface IlvGraphicEnumeration {
	boolean hasMoreElements();

	IlvGraphic nextElement();
}
