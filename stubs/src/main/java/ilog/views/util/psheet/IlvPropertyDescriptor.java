/* Stand-in for the host library's property descriptor: one row of a property sheet. */
package ilog.views.util.psheet;

public interface IlvPropertyDescriptor {
	/** False for a property that the sheet does not show. */
	boolean isPublic();

	String getName();

	String getDisplayName();

	Class getPropertyType();

	Class getPropertyEditorClass();

	void setPropertyEditorClass(Class editorClass);

	Object get(Object target) throws Exception;

	void set(Object target, Object value) throws Exception;

	String getShortDescription();

	String getSetDocumentation();

	String getGetDocumentation();
}
