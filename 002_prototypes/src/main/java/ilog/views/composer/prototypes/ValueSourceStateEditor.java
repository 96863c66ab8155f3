/*
 * Property editor offering the three states of a value source. The tag, string-value and integer
 * arrays are parallel, so the entries at the same index in all three describe one state, and their
 * order must match across the three methods.
 */
package ilog.views.composer.prototypes;

import ilog.views.util.beans.editor.IlvTaggedIntValueEditor;

/**
 * Property editor for the state of an <code>IlvValueSource</code>.
 * 
 */
public class ValueSourceStateEditor
    extends IlvTaggedIntValueEditor
{
    protected String[] createTags()
    {
        String[] tags = { "running", "stopped", "suspended" };
        return tags;
    }

    protected String[] createStringValues()
    {
        String[] stringValues = { "ilog.views.prototypes.IlvValueSource.RUNNING",
                                  "ilog.views.prototypes.IlvValueSource.STOPPED",
                                  "ilog.views.prototypes.IlvValueSource.SUSPENDED" };
        return stringValues;
    }

    protected int[] createIntValues()
    {
        int[] values = { 2,
                         1,
                         3 };
        return values;
    }
}
