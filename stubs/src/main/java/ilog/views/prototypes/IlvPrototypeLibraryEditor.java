/* Stand-in for the prototype library's library editor: told when a library file was read, and asked for a
   prototype that an instance needs but that no loaded library has. */
package ilog.views.prototypes;

public interface IlvPrototypeLibraryEditor {
	void libraryLoaded(IlvPrototypeLibrary library, IlvGroupBag bag);

	/** The prototype to use for libraryName.prototypeName, or null. */
	IlvPrototype getPrototype(String libraryName, String prototypeName);
}
