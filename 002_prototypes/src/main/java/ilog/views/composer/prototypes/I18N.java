/*
 * Resolves localized strings from the composer context and reports any failed lookup to the user
 * and to standard output.
 */
package ilog.views.composer.prototypes;

import ilog.views.composer.Composer;

public class I18N {

    public static String Get(String key) {
	String ret = Composer.CONTEXT.getString(key);
	// A result equal to the key counts as missing, just like null.
	if (ret == null || ret.equals(key)) {
	    String error = new StringBuffer()
		    .append("Error: I18N returns: '")
		    .append(ret)
		    .append("' for key: '")
		    .append(key)
		    .append("'.")
		    .toString();
	    PrototypesExtension.Get().message(error, true);
	    System.out.println(error);
	}
	return ret;
    }

}
