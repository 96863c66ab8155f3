/*
 * Describes the IlvSingleBehavior class to bean tools with a single property, "name", marked
 * hidden so property sheets leave it out; the class is loaded by name once and cached in a static
 * field.
 */
package ilog.views.composer.prototypes;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class IlvSingleBehaviorBeanInfo extends SimpleBeanInfo {

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor[] properties = 
				new PropertyDescriptor[1];
			properties[0] = new PropertyDescriptor("name", 
				singleBehaviorClass == null ? 
				(singleBehaviorClass = 
	classForName("ilog.views.prototypes.IlvSingleBehavior")): 
			singleBehaviorClass);
			properties[0].setHidden(true);
			return properties;
		} catch(IntrospectionException e) {
			return null;
		}
	}
	
	static Class singleBehaviorClass;
	
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class is turned into an Error, so callers never handle a checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
