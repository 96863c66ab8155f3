/*
 * Offers inline completion in a Swing text field while the user types at the end of the text. Each
 * single character typed at the end looks up the last word against the group's value names, then
 * its element names, then the supplied choices, then "true"/"false". The guessed remainder is
 * inserted and left selected, so the next keystroke replaces it. remove() records when exactly
 * that selected remainder is deleted, so a separator typed right afterwards can put it back, which
 * lets the user accept a completion by typing a separator.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvValueException;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

class AutoCompleteDocument extends PlainDocument {
    private IlvGroup      _group;
    private JTextComponent _text;
    private String[]      _choices;

    /**
     * Document offsets of the last inserted completion remainder. Both are set to -1 after a
     * failed lookup, so remove() cannot match them.
     */
    private int           _completionStart;
    private int           _completionEnd;
    /**
     * Text of the completion remainder deleted by the last remove() call, or null. Any other
     * removal clears it, and so does the next autoComplete.
     */
    private String        _removedCompletion;

    private static final String[] _builtinChoices = {
            "true",
            "false"
    };

    AutoCompleteDocument(IlvGroup group,
                         JTextComponent text,
                         String[] choices) {
        super();
        _group   = group;
        _text    = text;
        _choices = choices;
    }

    public void insertString(int offset, String string, AttributeSet attrSet)
        throws BadLocationException {
        // Only a single character appended at the very end is completed. getEndPosition() sits one
        // past the content length, so subtracting one gives the current length. Pastes and edits
        // in the middle go straight to the document.
        if (string.length() != 1 ||
            offset != getEndPosition().getOffset()-1 ||
            !autoComplete(offset, string, attrSet)) {
            super.insertString(offset, string, attrSet);
        }
    }

    private boolean autoComplete(int offset,
                                 String string,
                                 AttributeSet attrSet)
        throws BadLocationException {
        // Compute set of possible separators
        String separators = GroupUtils.expressionChars +
            I18N.Get("AutoCompleteDocument_p_254___t_n");
        // If string is a single char separator typed right after
        // an autocompletion was removed, then restore the
        // autocompletion and return.
        if (_removedCompletion != null &&
            string.length() == 1) {
            char c = string.charAt(0);
            // Typing over a selection removes it and then inserts, so this branch sees the
            // remainder just stored by remove(). Example: with "tr" typed and "ue" selected,
            // typing a space reinserts "ue" at 2 and drops the space itself, which accepts the
            // completion. A '+' would instead be inserted after "ue".
            if (separators.indexOf(c) >= 0) {
                super.insertString(_completionStart,
                                   _removedCompletion,
                                   attrSet);
                if (c != ' ' && c != '\t') {
                    super.insertString(offset+_removedCompletion.length(),
                                       string,
                                       attrSet);
                }
                _removedCompletion = null;
                return true;
            }
        }
        _removedCompletion = null;
        // Compute the current text entered for the document
        // so far.
        String text = new StringBuffer()
            .append(getText(0, offset))
            .append(string)
            .toString();
        // Search for the start of the last word.
        int i = text.length()-1;
        // Scans back from the end for the last separator. i ends one past it, or at 0 when there
        // is none, so word is the run of non-separator characters that ends with the typed one.
        while (i >= 0) {
            if (separators.indexOf(text.charAt(i)) >= 0) {
                break;
            }
            i--;
        }
        i++;
        // Extract the last word entered so far
        String word = text.substring(i);
        if (word.equals("")) {
            return false;
        }
        // Check if word is a path to an element
        IlvGroupElement element = GroupUtils.getElement(_group,
                                                        word,
                                                        false);
        // A word that already names an element or a property is complete, so nothing is added.
        if (element != null) {
            return false;
        }
        // Check if word is a valid property name
        String property = GroupUtils.getProperty(_group,
                                                 word);
        if (property != null) {
            return false;
        }
        // Extract an IlvGroupElement and a partially entered name
        // inside this element
        String name = "";
        String partial = word;
        element = _group;
        // For a dotted word such as "panel.wi", name becomes "panel." and partial becomes "wi".
        // The lookup then runs inside the element that "panel" resolves to, and it gives up when
        // that element does not resolve.
        int dot = word.lastIndexOf('.');
        if (dot >= 0) {
            name = word.substring(0, dot);
            element = GroupUtils.getElement(_group,
                                            name,
                                            false);
            if (element == null) {
                return false;
            }
            name = name + ".";
            partial = word.substring(dot+1);
        }
        // Now try to complete the partially entered name from property names,
        // parameter names, element names
        String completion = null;
        try {
            completion = complete(partial, element.getValueNames(false));
            if (completion != null) {
                completion = name + completion;
            }
        }
        catch (IlvValueException e) {}
        // Element names are tried only when no value name matched and the element is a group. A
        // completion that resolves as an element from the top group gets a trailing dot.
        if (completion == null && (element instanceof IlvGroup)) {
            // complete with element names
            Vector names = new Vector();
            Enumeration e = ((IlvGroup)element).getElements();
            while (e.hasMoreElements()){
                names.addElement(((IlvGroupElement)e.nextElement()).getName());
            }
            String[] completions = new String[names.size()];
            names.copyInto(completions);
            completion = complete(partial, completions);
            if (completion != null) {
                completion = name + completion;
            }
            if (completion != null && GroupUtils.getElement(_group, completion, false) != null) {
                // Add '.' so that next autocompletion
                // will operate on Element/Path
                completion += ".";
            }
        }
        // Try to complete with choices
        if (completion == null && _choices != null) {
            // Choices and builtin values are matched against the whole word, dots included, and no
            // prefix is added to them.
            completion = complete(word, _choices);
        }
        // Try to complete using builtin values
        if (completion == null) {
            completion = complete(word, _builtinChoices);
        }
        // Replace current word with completion (if any)
        if (completion != null) {
            int l1 = word.length();
            int l2 = string.length();
            // startsWith is case-sensitive. When the typed text already matches exactly, only the
            // missing tail is added after the typed character; otherwise the typed part is
            // replaced by the completion's own spelling.
            if (completion.startsWith(word)) {
                // Keep the text as entered and append the rest
                super.insertString(offset,
                                   string+completion.substring(l1),
                                   attrSet);
            }
            else {
                // The typed character is not in the document yet, so only l1-l2 characters of the
                // word are removed. Example: with "t" present and 'r' typed at offset 1,
                // completion "True" removes "t" at 0 and inserts "True", and the selection becomes
                // 2 to 4.
                remove(i, l1-l2);
                super.insertString(i, completion, attrSet);
                if (completion.charAt(0) == '\"') {
                    offset++; // adjust offset for quotes
                }
            }
            // Remember what part of the above insertion was
            // the auto-completion
            _completionStart = offset + l2;
            // The remainder always runs to the end of the document, because completion only
            // happens on text typed at the end.
            _completionEnd = getEndPosition().getOffset()-1;
            _text.select(_completionStart, _completionEnd);
            return true;
        }
        _completionStart = -1;
        _completionEnd = -1;
        return false;
    }

    public void remove(int offset, int len)
        throws BadLocationException {
        // Only a removal that covers exactly the selected remainder is remembered. The remove(i,
        // l1-l2) call in autoComplete also passes through here.
        if (offset == _completionStart &&
            offset + len == _completionEnd) {
            _removedCompletion = getText(offset, len);
        }
        else {
            _removedCompletion = null;
        }
        super.remove(offset, len);
    }

    /**
     * Returns the first non-empty name, in array order, that matches word by matches(), or null
     * when none does. Earlier entries therefore win.
     */
    private String complete(String word, String[] names) {
        String completion = null;
        for (int i=0;i<names.length;i++) {
            String name = names[i];
            if (name.length() == 0) {
                continue;
            }
            boolean quote = (name.charAt(0) == '\"');
            if (matches(name, word, quote)) {
                if (completion == null) {
                    return name;
                }
                else {
                    while (!matches(name, completion, quote)) {
                        if (completion.equalsIgnoreCase(word)) {
                            break;
                        }
                        completion = completion.substring(
                                         0,
                                         completion.length()-1);
                    }
                }
            }
        }
        return completion;
    }

    private boolean matches(String name, String str, boolean quote) {
        // A case-insensitive prefix test. For names that start with a quote, the prefix may also
        // begin after the quote, so "ab" matches a quoted "abc". regionMatches returns false when
        // str is longer than the remaining part of name.
        return name.regionMatches(true, 0, str, 0, str.length()) ||
            (quote && name.regionMatches(true, 1, str, 0, str.length()));
    }
}
