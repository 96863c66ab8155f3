/*
 * Builds the wizard page that edits the "representations" parameter, a list of states where each
 * state is an array of element paths shown in that state. StatesTableModel reads that parameter
 * lazily, shows one row per state plus a trailing blank row, and writes every edit straight back
 * through setParameter. The page listens to table selection to relabel the delete button and to
 * sync the ElementChooser, and element picks in the chooser are written into the selected cell.
 * After each write the selection moves to the next cell.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.prototypes.IlvGroupElement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * A wizard page that allows the user to choose the elements shown in each
 * state of a multi-representation prototype.
 */
class MultiRepPage
  extends
  PrototypeWizardPage
  implements
  ActionListener, ListSelectionListener, ElementListener, TableColumnModelListener
{

  /**
   * Holds the parameter-backed model; enterPage invalidates it so the table reflects the
   * parameter's current value.
   */
  private StatesTableModel _model;
  JTable _table;
  private JScrollPane _scroller;
  private int _editedRow;
  private JButton _deleteStateButton;
  private ElementChooser _elementChooser;
  
  /**
   * Builds the components in display order and wires listeners. The delete button starts disabled
   * because nothing is selected until doSelect runs.
   */
  public void init() {
    _model = new StatesTableModel(this);
    _table = new JTable(_model);
    _scroller = new JScrollPane(_table);
    _table.getSelectionModel().addListSelectionListener(this);
    _table.getColumnModel().addColumnModelListener(this);
    // Any active cell editor is removed before deleting, so a half-typed value is not committed
    // into a row that is about to shift or vanish.
    _table.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent ev) {
		  if (ev.getKeyCode() == KeyEvent.VK_DELETE) {
			if (_table.isEditing())
			  _table.removeEditor();
			deleteStates();
		  }
		}
	  });

    vspace();
    add(I18N.Get("MultiRepPage_1694_Here_are_the_elements_that_will_be_shown_for_each_")); //$NON-NLS-1$
    add(I18N.Get("MultiRepPage_1695_of_the_property_"), getPropertyName(this), I18N.Get("MultiRepPage_p_666__")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    vspace(1);
    add(_scroller);

    vspace();
    Box box = BoxUtils.hbox();
    _deleteStateButton = new JButton(I18N.Get("MultiRepPage_1697_Delete_State")); //$NON-NLS-1$
    _deleteStateButton.addActionListener(this);
    _deleteStateButton.setEnabled(false);
    box.add(_deleteStateButton);
    BoxUtils.hspace(box);
    add(box);
    
    vspace();
    add(I18N.Get("MultiRepPage_1698_Select_a_cell_in_the_table_above,_and_select_an_el")); //$NON-NLS-1$
    vspace(1);
    _elementChooser = new ElementChooser(this, getGroup());
    _elementChooser.addElementListener(this);
    add(_elementChooser);
    
    setNextEnabled(false);
    
    require("representations"); //$NON-NLS-1$
  }
  
  
  public void valueChanged(ListSelectionEvent evt) {
    doSelect();
  }

  public void columnSelectionChanged(ListSelectionEvent evt) {
    doSelect();
  }
  
  public void columnAdded(TableColumnModelEvent evt) {
  }
  public void columnMarginChanged(ChangeEvent evt) {
  }
  public void columnMoved(TableColumnModelEvent evt) {
  }
  public void columnRemoved(TableColumnModelEvent evt) {
  }
  
  /**
   * Sets the delete button's label and enabled state from the selection, then shows the selected
   * cell's element in the chooser. Column 0 holds the state index, so col > 0 means an element
   * cell. One selected element cell gives "Remove Element", disabled when the cell is empty. One
   * row with column 0 gives "Delete State", and several rows give "Delete States".
   */
  private void doSelect() {
    int count = _table.getSelectedRowCount();
    int col = _table.getSelectedColumn();
    int row = _table.getSelectedRow();
    if (count > 0) {
      _deleteStateButton.setEnabled(true);
      if (count == 1) {
        if (col > 0 && row >= 0) {
          if (_table.getValueAt(row, col).equals(""))
            _deleteStateButton.setEnabled(false);
          _deleteStateButton.setText(I18N.Get("MultiRepPage_1700_Remove_Element")); //$NON-NLS-1$
        } else {
          _deleteStateButton.setText(I18N.Get("MultiRepPage_1701_Delete_State")); //$NON-NLS-1$
        }
      } else
        _deleteStateButton.setText(I18N.Get("MultiRepPage_1702_Delete_States")); //$NON-NLS-1$
    } else
      _deleteStateButton.setEnabled(false);
    // The chooser listener is detached while the chooser is updated, so that showing the cell's
    // element does not come back through elementSelected and rewrite the table.
    if (col > 0 && row >= 0) {
    	String path = (String)_table.getValueAt(
          row, col);
      IlvGroupElement elem = GroupUtils.getElement(getGroup(),
                                                   path,
                                                   false);
      	_elementChooser.removeElementListener(this);
      if (elem == null) {
        // this is to discard the previous element if it's not => null selection
        _elementChooser.setElement(getGroup());
        _elementChooser.setElement(null);
      } else {
        _elementChooser.setElement(elem);
     }
      _elementChooser.addElementListener(this);
    }
 
  }
  
  public void actionPerformed(ActionEvent ev) {
    if (ev.getSource() == _deleteStateButton)
      deleteStates();
  }

  /**
   * Either removes one element from a state or deletes whole state rows, after a yes/no
   * confirmation. The single-element path applies only when exactly one row is selected and an
   * element column is selected. Otherwise every selected row is deleted as a state.
   */
  final void deleteStates() {
    int[] rows;
    int count = _table.getSelectedRowCount();
    if (count == 0)
      return;

    String shown;
    if (count == 1
        && _table.getSelectedColumn() > 0
	      && _table.getSelectedRow() >= 0) {
      String state = (String)_table.getValueAt(
        _table.getSelectedRow(), 0);
      String path = (String)_table.getValueAt(
        _table.getSelectedRow(), _table.getSelectedColumn());
      // An empty cell has nothing to remove, so no dialog is shown.
      if (path.equals("")) return; //$NON-NLS-1$
 
      String[] sb = new String[] {
		I18N.Get("MultiRepPage_1703_Do_you_really_want_to_remove_the_element___") + path + I18N.Get("MultiRepPage_1704___"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		I18N.Get("MultiRepPage_1705_from__state___") + state + I18N.Get("MultiRepPage_1706___?") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      };
      if (JOptionPane.showConfirmDialog(getWizard(),
	sb,
		I18N.Get("MultiRepPage_1707_Remove_Element"), //$NON-NLS-1$
	    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
	return;
  
      int col = _table.getSelectedColumn();
      int row = _table.getSelectedRow();
      _model.deleteState(row, col);
      
    } else {
      // The translated suffix is appended only when more than one state is selected, which
      // pluralises the dialog text.
      shown = (count == 1) ? "" : I18N.Get("MultiRepPage_1708_s"); //$NON-NLS-1$ //$NON-NLS-2$
      if (JOptionPane.showConfirmDialog(getWizard(),
	I18N.Get("MultiRepPage_1709_Do_you_really_want_to_delete_the_selected_state") + shown + I18N.Get("MultiRepPage_1710__?"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	I18N.Get("MultiRepPage_1711_Delete_State") + shown, //$NON-NLS-1$
	JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
	return;
      // Rows are deleted from the highest index down, so earlier deletions do not shift rows still
      // to be deleted. With rows {1,3}, row 3 goes first and then row 1; deleting row 1 first
      // would make the old row 3 become row 2. The trailing blank row, if selected, is ignored by
      // deleteStates.
      rows = _table.getSelectedRows();
      Arrays.sort(rows);
      for (int i = count - 1; i >= 0; i--)
	_model.deleteStates(rows[i]);
    }
  }

  
  /**
   * Writes the chosen element's path into the selected element cell, then moves the selection
   * onward so the user can keep picking elements.
   */
  public void elementSelected(ElementEvent ev) {
	  if (ev.getNewElement() != null) {
		  String path;
		  int row = _table.getSelectedRow();
		  int col = _table.getSelectedColumn();
		  // A null element (cleared choice) is ignored. A non-null choice with no element cell
		  // selected gets an error dialog.
		  if (col <= 0 || row < 0) {
			  JOptionPane.showMessageDialog(getWizard(),
	                  I18N.Get("MultiRepPage_1712_Select_an_element_cell_in_the_table_first_"), //$NON-NLS-1$
	                  I18N.Get("MultiRepPage_1713_No_Element_Cell_Selected"), //$NON-NLS-1$
	                  JOptionPane.ERROR_MESSAGE);
		  } else {
	      path  = GroupUtils.getPath(getGroup(), ev.getNewElement(), false);
	      if (path == null) path = ""; //$NON-NLS-1$
	      
	      _table.setValueAt(path, row, col);
	      // The model can reject the write, for example a duplicate element in the same state. The
	      // cell then differs from the path and the selection stays where it is.
	      if (!_table.getValueAt(row, col).equals(path)) {
	        return; // something wrong happened!
	      }
	      // Column count is longest state + 2. At most 3 means no state has more than one element,
	      // so the next row gets the next pick. Otherwise the pick moves right within the same
	      // state.
	      if (_table.getColumnCount() <= 3)
	        row ++;
	      else
	        col ++;
	      
	      _table.setRowSelectionInterval(row, row);
	      _table.setColumnSelectionInterval(col, col);
	      	      
	      _table.editCellAt(row, col);
	      _table.scrollRectToVisible(_table.getCellRect(row, col, true));
	      
		  }
	  }}  
  
  /**
   * Re-reads the parameter and resets the model so the columns are rebuilt, then starts editing
   * the first element cell.
   */
  public void enterPage() {
    _model.invalidate();
    _table.setModel(_model);
    _table.sizeColumnsToFit(-1);
    // Cell (0,1) always exists, because the model has at least one row (the blank one) and at
    // least two columns (state index plus one empty element column).
    _table.setRowSelectionInterval(0, 0);
    _table.setColumnSelectionInterval(1, 1);
    _table.editCellAt(0, 1);
    validate();
    repaint();
  }
  
  public String getNextPageName() {
    return "ConfirmAddBehavior"; //$NON-NLS-1$
  }
  
  public boolean wantsEnter() {
    return true;
  }

  /**
   * Lazily cached String class used by getColumnClass. classForName turns a missing class into
   * NoClassDefFoundError.
   */
  static Class stringClass;

  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  /**
   * Table view over the "representations" parameter. Column 0 shows the state's index, and columns
   * 1..n show element paths. One extra blank row and one extra blank column always exist, and
   * these are where new states and new elements are typed. For example, states [[a,b],[c]] give 3
   * rows and 4 columns.
   */
  static class StatesTableModel
    extends
    AbstractTableModel
  {
    /**
     * Marks whether _states still matches the page parameter. invalidate clears it so the next
     * getStates re-reads the parameter.
     */
    boolean _valid;
    Object[] _states;
	private final MultiRepPage page;
    
    StatesTableModel(MultiRepPage page) {
		this.page = page;
	}

	public void invalidate() {
    	_valid = false;
    	fireTableDataChanged();
    }

    public int getRowCount() {
      return getStates().length + 1;
    }

    public int getColumnCount() {
      Object[] states = getStates();
      int max = 0;
      for (int i = 0; i < states.length; i++) {
	      max = Math.max(max, ((String[])states[i]).length);
      }
      return max + 2;
    }

    public Object getValueAt(int row, int col) {
      if (col == 0) {
        // The state "name" is just its row index, so it changes when earlier states are deleted.
        return String.valueOf(row); // state name
      }
      col --;
      Object[] states = getStates();
      // Rows past the end (the trailing blank row) and columns past a state's length read as "".
      if (row >= states.length) return ""; //$NON-NLS-1$

      String[] state = (String[])states[row];
      if (col < state.length)
        return state[col];
      return ""; //$NON-NLS-1$
    }
    
    /**
     * Applies a cell edit to a copy-extended states array and saves it through setStates. Typing
     * into the blank row creates a new empty state first. A value in a column at or past the
     * state's length is appended at the end of that state rather than at that index, after a
     * duplicate check against that state. A value inside the state replaces the existing path in
     * place.
     */
    public void setValueAt(Object value, int row, int col) {
      String sval = (String)value;
      
      // Null or blank input is ignored, so clearing a cell never shortens a state; removal goes
      // through deleteState instead.
      if (sval == null || sval.trim().equals("")) return; //$NON-NLS-1$
      
      Object[] states = getStates();
      
      if (row >= states.length) {
        Object[] tmp = new Object[states.length + 1];
        for (int i = 0; i < states.length; i++) {
          tmp[i] = states[i];
        }
        tmp[states.length] = new String[0];
        states = tmp;
      }
      
      if (sval != null && col > 0) {
        String[] state;
        state = (String[])(states[row]);
        if (col - 1 >= state.length) {
          for (int i = 0; i < state.length; i++)
	    if (state[i].equals(sval)) {
                JOptionPane.showMessageDialog(page.getWizard(),
					      I18N.Get("MultiRepPage_1715_This_element_is_already_contained_in_state___") + getValueAt(row, 0) + I18N.Get("MultiRepPage_1716____"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					      I18N.Get("MultiRepPage_1717_Duplicate_Element"), //$NON-NLS-1$
					      JOptionPane.ERROR_MESSAGE);
		return;
	      }
          String[] tmp = new String[state.length + 1];
          for (int i = 0; i < state.length; i++)
            tmp[i] = state[i];
          tmp[state.length] = sval;
          states[row] = tmp;
          // Appending into the last (blank) column would leave no blank column, so the structure
          // is refreshed and one more column is added.
          if (col == page._table.getColumnCount() - 1) {
            // creating a new column
            fireTableStructureChanged();
            page._table.addColumn(new TableColumn(page._table.getColumnCount()));
            page._table.sizeColumnsToFit(-1);
          }
        } else {
          ((String[])(states[row]))[col - 1] = sval;
        }
      }
      // Saving also invalidates, so the next read comes from the parameter.
      setStates(states);
    }

    public String getColumnName(int col) {
      if (col == 0)
	      return I18N.Get("MultiRepPage_1718_State"); //$NON-NLS-1$
      return I18N.Get("MultiRepPage_1719_Element"); //$NON-NLS-1$
    }
    
    /**
     * Every column, including the state index, is typed as String.
     */
    public Class getColumnClass(int col) {
      return stringClass == null ?
	      (stringClass = classForName("java.lang.String")) : // $NON-NLS-1$
	      stringClass;
    }
    
    /**
     * Only element columns can be edited; state indexes are derived.
     */
    public boolean isCellEditable(int r, int c) {
      return c > 0;
    }

    /**
     * Returns the cached states, re-reading the parameter when invalid. A missing parameter
     * becomes an empty list. The older flat String[] form is converted to one single-element state
     * per string, so ["a","b"] becomes [["a"],["b"]].
     */
    Object[] getStates() {
      if (!_valid) {
        _states = (Object[])page.getParameter("representations"); //$NON-NLS-1$
	if (_states == null) _states = new Object[0];
	else if (_states instanceof String[]) {
	  // handle old array of strings
	  Object[] tmp = new Object[_states.length];
	  for (int i = 0; i < _states.length; i ++) {
	    tmp[i] = new String[1];
	    ((String[])tmp[i])[0] = (String)_states[i];
	  }
	  _states=tmp;
	}
        _valid = true;
      }
      return _states;
    }
    
    /**
     * Writes the array back as the page parameter, then invalidates, which re-reads it and fires a
     * data-changed event to refresh the table.
     */
    void setStates(Object[] states) {
      page.setParameter("representations", states); //$NON-NLS-1$
      invalidate();
    }
    /**
     * Removes one element from one state. The table column is shifted down by one to index the
     * state's array. Out-of-range rows or columns are ignored. For state [a,b,c] and table column
     * 2, index 1 is dropped, leaving [a,c].
     */
    void deleteState(int row, int col) {
      Object[] states = getStates();
      if (row >= states.length) return;
      col--;
      String[] state = (String[])states[row];
      if (col >= state.length) return;
      String[] tmp = new String[state.length - 1];
      for (int i = 0; i < col; i++)
        tmp[i] = state[i];
      for (int i = col + 1; i < state.length; i++)
        tmp[i - 1] = state[i];
      states[row] = tmp;
      setStates(states);
    }
    /**
     * Removes one whole state by copying every other state into a shorter array. A row at or past
     * the end, such as the blank row, is ignored.
     */
    void deleteStates(int row) 
    {
      Object[] states = getStates();
      if (row >= states.length) return;
      
      Object[] tmp = new Object[states.length - 1];
      for (int i = 0 ; i < row ; i++)
        tmp[i] = states[i];
      for (int i = row + 1 ; i < states.length ; i++)
        tmp[i - 1] = states[i];
      setStates(tmp);
    }
  }
 
}
