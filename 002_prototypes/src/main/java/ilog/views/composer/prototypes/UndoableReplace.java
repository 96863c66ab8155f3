/*
 * Undo record for replacing one string inside a bean property: undo writes the old string back and
 * redo writes the new one. The property's current value is read through the descriptor's read
 * method to decide how to write.
 */
package ilog.views.composer.prototypes;

import java.beans.PropertyDescriptor;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

class UndoableReplace
    extends AbstractUndoableEdit
{
    Object _obj;
    PropertyDescriptor _desc;
    String _oldvalue;
    String _newvalue;
    int _j;
    int _k;

    UndoableReplace(Object obj,
                    PropertyDescriptor desc,
                    String oldvalue,
                    String newvalue,
                    int index,
                    int subIndex)
    {
        _obj = obj;
        _desc = desc;
        _oldvalue = oldvalue;
        _newvalue = newvalue;
        _j = index;
        _k = subIndex;
    }

    public void undo()
        throws CannotUndoException
    {
        super.undo();
        replace(_oldvalue);
    }

    public void redo()
        throws CannotRedoException
    {
        super.redo();
        replace(_newvalue);
    }
    
    private void replace(String newvalue)
    {
        // The current value decides how the string is stored. A plain String goes through the
        // write method, and a String[] has slot _j overwritten in place. For an Object[], element
        // _k is taken as a String[] and its slot _j is overwritten. If reading fails, the value is
        // null and nothing changes.
        Object val;
        try {
            val = _desc.getReadMethod().invoke(_obj,null);
        } catch (Exception ex) {
            val = null;
        }
        if (val instanceof String) {
            try {
                Object[] args = { newvalue };
                _desc.getWriteMethod().invoke(_obj,args);
            } catch (Exception ex) {}
        } else if (val instanceof String[]) {
            ((String[])val)[_j] = newvalue;
        } else if (val instanceof Object[]) {
            ((String[])((Object[])val)[_k])[_j] = newvalue;
        }
    }
}
