/* Stand-in for the host framework's view container: the window part that holds a document view. */
package ilog.views.appframe.docview;

public interface IlvViewContainer {
	IlvDocumentView getDocumentView();
}
