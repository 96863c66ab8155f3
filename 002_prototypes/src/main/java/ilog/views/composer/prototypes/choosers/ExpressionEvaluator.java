/*
 * Parses and evaluates a small Java-like expression language in one pass, with no syntax tree,
 * over constants, event variables and the values of a group. eval creates a Parser. The Parser's
 * tokenizer keeps one token of lookahead, and its recursive methods compute each value as soon as
 * both operands are read. The static helpers give the operators loose typing between numbers,
 * strings and booleans, and convert shapes the final result to the caller's type. Names go through
 * resolve, which looks first in the shared event-variable table and then in the group. Unused
 * branches of ||, && and ?: are still parsed, but under a skip flag, so their operators compute
 * nothing.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.I18N;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvValueConverter;
import ilog.views.prototypes.IlvValueException;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

/**
 * Evaluates the expressions that the choosers and the wizard pages let the
 * user enter, against the current values of a group.
 * <p>
 * An expression is made of constants (integer and decimal numbers, strings
 * in double quotes, <code>true</code>, <code>false</code>), property names
 * of the group (<code>value</code>, or <code>element.value</code> for a value
 * of an element of the group, <code>this.value</code> for the group itself),
 * the names of the event variables of interactions (<code>eventX</code>,
 * <code>controlDown</code>, <code>MOUSE_PRESSED</code>...), parentheses and the
 * operators <code>+ - * / % &lt; &lt;= == != &gt;= &gt; &amp;&amp; || ! &amp; | ^ ? :</code>
 * with the precedence of Java. <code>+</code> joins strings when one operand
 * is a string. The empty expression evaluates to the empty string.
 */
public class ExpressionEvaluator {

	/**
	 * Null when the evaluator knows no group; resolve then rejects every name that is not an event
	 * variable.
	 */
	private final IlvGroup _group;

	// The event variables that interaction filters and actions may use; while
	// an expression is only checked, they hold the value of "no event".
	private static final Map EVENT_VARIABLES = new HashMap();
	static {
		// The table is shared by all evaluators and only read after this block. Flags map to
		// false, counters to 0, and event-type names to their AWT event ids. So a filter such as
		// eventID == MOUSE_PRESSED parses, and it is false while eventID holds 0, because the AWT
		// ids are not 0.
		String[] flags = {"button1Down", "button2Down", "button3Down", "altDown",
			"altGraphDown", "controlDown", "metaDown", "shiftDown"};
		for (int i = 0; i < flags.length; i++)
			EVENT_VARIABLES.put(flags[i], Boolean.FALSE);
		String[] numbers = {"eventX", "eventY", "clickCount", "eventKey",
			"eventModifiers", "eventID"};
		for (int i = 0; i < numbers.length; i++)
			EVENT_VARIABLES.put(numbers[i], Integer.valueOf(0));
		EVENT_VARIABLES.put("KEY_PRESSED", Integer.valueOf(KeyEvent.KEY_PRESSED));
		EVENT_VARIABLES.put("KEY_RELEASED", Integer.valueOf(KeyEvent.KEY_RELEASED));
		EVENT_VARIABLES.put("KEY_TYPED", Integer.valueOf(KeyEvent.KEY_TYPED));
		EVENT_VARIABLES.put("MOUSE_CLICKED", Integer.valueOf(MouseEvent.MOUSE_CLICKED));
		EVENT_VARIABLES.put("MOUSE_DRAGGED", Integer.valueOf(MouseEvent.MOUSE_DRAGGED));
		EVENT_VARIABLES.put("MOUSE_MOVED", Integer.valueOf(MouseEvent.MOUSE_MOVED));
		EVENT_VARIABLES.put("MOUSE_PRESSED", Integer.valueOf(MouseEvent.MOUSE_PRESSED));
		EVENT_VARIABLES.put("MOUSE_RELEASED", Integer.valueOf(MouseEvent.MOUSE_RELEASED));
	}

	/**
	 * Creates an evaluator whose property names are those of group (which may
	 * be null: then only constants and event variables are known).
	 */
	public ExpressionEvaluator(IlvGroup group) {
		_group = group;
	}

	/**
	 * Evaluates expression in group, without conversion.
	 */
	public static Object eval(String expression, IlvGroup group) throws IlvValueException {
		// The cast picks the instance eval(String, Class). With a bare null, the call would match
		// both eval methods.
		return new ExpressionEvaluator(group).eval(expression, (Class) null);
	}

	/**
	 * Evaluates expression and converts the result to type (no conversion when
	 * type is null or Object).
	 */
	public Object eval(String expression, Class type) throws IlvValueException {
		// Empty or blank text returns the empty string before any parsing, so it never reaches
		// parsePrimary's end-of-expression error.
		if (expression == null || expression.trim().length() == 0)
			return "";
		Parser parser = new Parser(expression);
		Object result = parser.parseExpression();
		// A token left after a complete expression is reported rather than ignored; for "1 2",
		// parsing stops after 1 and 2 is unexpected.
		if (parser.peek() != null)
			throw error("ExpressionEvaluator_2101_Unexpected_", parser.peek());
		return convert(result, type);
	}

	private static IlvValueException error(String key, String detail) {
		return new IlvValueException(I18N.Get(key) + detail);
	}

	/**
	 * The order of checks matters. A null value, or one already of the type, is returned unchanged
	 * before any coercion, so Object accepts everything. For convert("12", int.class), int maps to
	 * Integer and the String gives toNumber("12").intValue(), which is Integer 12. For
	 * convert(3.7, Integer.class) the result is 3, because intValue truncates. Types not handled
	 * here, such as Color, go to IlvValueConverter.
	 */
	private Object convert(Object value, Class type) throws IlvValueException {
		if (type == null || value == null || type.isInstance(value))
			return value;
		// A primitive class has no instances, so it is replaced by its wrapper before the second
		// isInstance test.
		if (type.isPrimitive())
			type = wrapper(type);
		if (type.isInstance(value))
			return value;
		if (type == Number.class)
			return toNumber(value);
		if (type == String.class)
			return value.toString();
		if (type == Boolean.class)
			return Boolean.valueOf(toBoolean(value));
		if (Number.class.isAssignableFrom(type) && (value instanceof Number || value instanceof String)) {
			Number n = toNumber(value);
			if (type == Integer.class)
				return Integer.valueOf(n.intValue());
			if (type == Long.class)
				return Long.valueOf(n.longValue());
			if (type == Short.class)
				return Short.valueOf(n.shortValue());
			if (type == Byte.class)
				return Byte.valueOf(n.byteValue());
			if (type == Float.class)
				return Float.valueOf(n.floatValue());
			if (type == Double.class)
				return Double.valueOf(n.doubleValue());
		}
		return IlvValueConverter.convert(value, type);
	}

	private static Class wrapper(Class type) {
		if (type == Integer.TYPE) return Integer.class;
		if (type == Long.TYPE) return Long.class;
		if (type == Short.TYPE) return Short.class;
		if (type == Byte.TYPE) return Byte.class;
		if (type == Float.TYPE) return Float.class;
		if (type == Double.TYPE) return Double.class;
		if (type == Boolean.TYPE) return Boolean.class;
		if (type == Character.TYPE) return Character.class;
		return type;
	}

	/**
	 * Strings are tried as Integer before Double. So "42" gives Integer 42, while "3000000000",
	 * too large for an int, gives Double 3.0E9 rather than a Long. Booleans count as 1 and 0.
	 */
	private static Number toNumber(Object value) throws IlvValueException {
		if (value instanceof Number)
			return (Number) value;
		if (value instanceof Boolean)
			return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
		if (value instanceof String) {
			String s = ((String) value).trim();
			try {
				return Integer.valueOf(s);
			} catch (NumberFormatException e) {
				try {
					return Double.valueOf(s);
				} catch (NumberFormatException e2) {
					// falls through
				}
			}
		}
		throw error("ExpressionEvaluator_2102_Not_a_number__", String.valueOf(value));
	}

	/**
	 * Accepts true and false in any letter case, and any number, where nonzero means true; other
	 * strings such as "yes" fail.
	 */
	private static boolean toBoolean(Object value) throws IlvValueException {
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		if (value instanceof String) {
			String s = ((String) value).trim();
			if (s.equalsIgnoreCase("true"))
				return true;
			if (s.equalsIgnoreCase("false"))
				return false;
		}
		throw error("ExpressionEvaluator_2103_Not_a_boolean__", String.valueOf(value));
	}

	private static boolean isIntegral(Object value) {
		return value instanceof Integer || value instanceof Long
			|| value instanceof Short || value instanceof Byte;
	}

	/**
	 * Keeps a result in the smaller of Integer and Long that holds it. 2147483647 + 1, computed in
	 * long, is 2147483648 and comes back as a Long; 2 + 3 comes back as Integer 5.
	 */
	private static Number integral(long value) {
		if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE)
			return Integer.valueOf((int) value);
		return Long.valueOf(value);
	}

	/**
	 * Value of a name: an event variable, a value of the group, or a value of
	 * one of its elements when the name is a path ending with the value name.
	 */
	private Object resolve(String name) throws IlvValueException {
		if (EVENT_VARIABLES.containsKey(name))
			return EVENT_VARIABLES.get(name);
		if (_group == null)
			throw error("ExpressionEvaluator_2104_Unknown_property__", name);
		// The last dot splits the name. "a.b.value" reads "value" from element "a.b", "this.value"
		// reads the group itself, and a name with no dot is read from the group.
		int dot = name.lastIndexOf('.');
		IlvGroupElement element = _group;
		String value = name;
		if (dot >= 0) {
			String path = name.substring(0, dot);
			value = name.substring(dot + 1);
			if (!path.equals("this")) {
				// A findElement failure is treated like an element that does not exist, so both
				// give the unknown-element error.
				try {
					element = _group.findElement(path);
				} catch (Exception e) {
					element = null;
				}
				if (element == null)
					throw error("ExpressionEvaluator_2105_Unknown_element__", path);
			}
		}
		return element.get(value);
	}

	private Object arithmetic(String op, Object a, Object b) throws IlvValueException {
		// String joining takes precedence over arithmetic only for +. "n=" + 3 gives "n=3", but
		// "6" - 1 converts the string and gives Integer 5.
		if (op.equals("+") && (a instanceof String || b instanceof String))
			return String.valueOf(a) + String.valueOf(b);
		Number x = toNumber(a);
		Number y = toNumber(b);
		// When both operands are Integer, Long, Short or Byte, long arithmetic is used: 7 / 2
		// gives 3 and 7 % 3 gives 1. Otherwise the double branch below applies, so 7 / 2.0 gives
		// 3.5. Division by zero is an error only here; in double arithmetic 1 / 0.0 follows Java
		// and yields Infinity.
		if (isIntegral(x) && isIntegral(y)) {
			long l = x.longValue();
			long r = y.longValue();
			if ((op.equals("/") || op.equals("%")) && r == 0)
				throw error("ExpressionEvaluator_2106_Division_by_zero", "");
			switch (op.charAt(0)) {
			case '+': return integral(l + r);
			case '-': return integral(l - r);
			case '*': return integral(l * r);
			case '/': return integral(l / r);
			default: return integral(l % r);
			}
		}
		double l = x.doubleValue();
		double r = y.doubleValue();
		switch (op.charAt(0)) {
		case '+': return Double.valueOf(l + r);
		case '-': return Double.valueOf(l - r);
		case '*': return Double.valueOf(l * r);
		case '/': return Double.valueOf(l / r);
		default: return Double.valueOf(l % r);
		}
	}

	/**
	 * Numbers compare by double value, so 1 == 1.0 holds. When either side is a Boolean, both
	 * sides go through toBoolean, so 2 == true holds and "abc" == true fails with a not-a-boolean
	 * error. Null equals only null.
	 */
	private static boolean equal(Object a, Object b) throws IlvValueException {
		if (a == null || b == null)
			return a == b;
		if (a instanceof Number && b instanceof Number)
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		if (a instanceof Boolean || b instanceof Boolean)
			return toBoolean(a) == toBoolean(b);
		return a.equals(b);
	}

	/**
	 * Two strings compare by their characters; any other pair compares as numbers, so "10" < 9 is
	 * false once "10" becomes 10.
	 */
	private static int compare(Object a, Object b) throws IlvValueException {
		if (a instanceof String && b instanceof String)
			return ((String) a).compareTo((String) b);
		return Double.compare(toNumber(a).doubleValue(), toNumber(b).doubleValue());
	}

	/**
	 * With a Boolean on either side the operators are logical and evaluate both sides, so true | 0
	 * gives true. Otherwise both sides become longs, so 6 & 3 gives Integer 2.
	 */
	private static Object bitwise(String op, Object a, Object b) throws IlvValueException {
		if (a instanceof Boolean || b instanceof Boolean) {
			boolean l = toBoolean(a);
			boolean r = toBoolean(b);
			return Boolean.valueOf(op.equals("&") ? l & r : op.equals("|") ? l | r : l ^ r);
		}
		long l = toNumber(a).longValue();
		long r = toNumber(b).longValue();
		return integral(op.equals("&") ? l & r : op.equals("|") ? l | r : l ^ r);
	}

	/**
	 * Recursive descent over the tokens of one expression; each level of
	 * precedence has its method, from the conditional operator down to the
	 * primary terms.
	 */
	private class Parser {
		private final String _text;
		/**
		 * Index of the first character not yet tokenized.
		 */
		private int _pos;
		/**
		 * The current token, not yet consumed, or null at the end of the text. Every method that
		 * consumes a token calls next.
		 */
		private String _token;
		private int _kind; // kind of _token
		private boolean _skip; // true while parsing an operand whose value is not used
		private static final int OPERATOR = 0, NUMBER = 1, STRING = 2, NAME = 3;

		/**
		 * Reading the first token here sets up the lookahead that parseExpression and eval's
		 * leftover check depend on.
		 */
		Parser(String text) throws IlvValueException {
			_text = text;
			next();
		}

		String peek() {
			return _token;
		}

		private void next() throws IlvValueException {
			int n = _text.length();
			while (_pos < n && Character.isWhitespace(_text.charAt(_pos)))
				_pos++;
			if (_pos >= n) {
				_token = null;
				return;
			}
			char c = _text.charAt(_pos);
			int start = _pos;
			// A number starts with a digit, or with a dot followed by a digit, so ".5" is a number
			// and a lone "." is rejected below. Digits and dots are gathered together, so "1.2.3"
			// becomes one token that parsePrimary then rejects. An optional exponent with a sign
			// may follow, as in "2e-3".
			if (Character.isDigit(c) || (c == '.' && _pos + 1 < n && Character.isDigit(_text.charAt(_pos + 1)))) {
				while (_pos < n && (Character.isDigit(_text.charAt(_pos)) || _text.charAt(_pos) == '.'))
					_pos++;
				if (_pos < n && (_text.charAt(_pos) == 'e' || _text.charAt(_pos) == 'E')) {
					_pos++;
					if (_pos < n && (_text.charAt(_pos) == '+' || _text.charAt(_pos) == '-'))
						_pos++;
					while (_pos < n && Character.isDigit(_text.charAt(_pos)))
						_pos++;
				}
				_kind = NUMBER;
				_token = _text.substring(start, _pos);
			} else if (c == '"') {
				// Inside quotes, \n and \t become newline and tab, and any other escaped character
				// is kept as itself, so \" gives a quote and \\ a backslash. Text that ends before
				// the closing quote is an error.
				StringBuffer b = new StringBuffer();
				_pos++;
				while (true) {
					if (_pos >= n)
						throw error("ExpressionEvaluator_2107_Unterminated_string__", _text.substring(start));
					char d = _text.charAt(_pos++);
					if (d == '"')
						break;
					if (d == '\\' && _pos < n) {
						d = _text.charAt(_pos++);
						if (d == 'n')
							d = '\n';
						else if (d == 't')
							d = '\t';
					}
					b.append(d);
				}
				_kind = STRING;
				_token = b.toString();
			} else if (Character.isJavaIdentifierStart(c)) {
				// Dots belong to the name, so "shape.value" reaches resolve as one token and is
				// split there.
				while (_pos < n && (Character.isJavaIdentifierPart(_text.charAt(_pos)) || _text.charAt(_pos) == '.'))
					_pos++;
				_kind = NAME;
				_token = _text.substring(start, _pos);
			} else {
				// Two-character operators are matched first, so "<=" is not read as "<" followed
				// by "=". A single "=" is in neither set and is reported as unexpected.
				String two = _pos + 1 < n ? _text.substring(_pos, _pos + 2) : "";
				if (two.equals("&&") || two.equals("||") || two.equals("==") || two.equals("!=")
					|| two.equals("<=") || two.equals(">=")) {
					_pos += 2;
					_token = two;
				} else if ("()+-*/%<>!&|^?:".indexOf(c) >= 0) {
					_pos++;
					_token = String.valueOf(c);
				} else
					throw error("ExpressionEvaluator_2101_Unexpected_", String.valueOf(c));
				_kind = OPERATOR;
			}
		}

		private boolean at(String op) {
			// Only operator tokens match, so the string literal "(" is never taken for a
			// parenthesis.
			return _token != null && _kind == OPERATOR && _token.equals(op);
		}

		private void expect(String op) throws IlvValueException {
			if (!at(op))
				throw error("ExpressionEvaluator_2108_Missing_", op);
			next();
		}

		/**
		 * Lowest precedence level: a condition, optionally followed by ? yes : no. The no branch
		 * calls parseExpression again, so "a ? 1 : b ? 2 : 3" groups to the right. Both branches
		 * are always parsed. _skip is set for the branch not chosen and then restored from outer,
		 * so an inner branch never clears an enclosing skip.
		 */
		Object parseExpression() throws IlvValueException {
			Object condition = parseOr();
			if (at("?")) {
				next();
				boolean outer = _skip;
				boolean chosen = outer || toBoolean(condition);
				_skip = outer || !chosen;
				Object yes = parseExpression();
				expect(":");
				_skip = outer || chosen;
				Object no = parseExpression();
				_skip = outer;
				return chosen ? yes : no;
			}
			return condition;
		}

		private Object parseOr() throws IlvValueException {
			Object left = parseAnd();
			while (at("||")) {
				next();
				boolean outer = _skip;
				// A true left side makes the right side skipped. The result is then a Boolean, so
				// 0 || 2 gives true. Under an outer skip, the left value passes through
				// unconverted.
				boolean l = !outer && toBoolean(left);
				_skip = outer || l;
				Object right = parseAnd();
				_skip = outer;
				left = outer ? left : Boolean.valueOf(l || toBoolean(right));
			}
			return left;
		}

		private Object parseAnd() throws IlvValueException {
			Object left = parseBitOr();
			while (at("&&")) {
				next();
				boolean outer = _skip;
				// Mirror of parseOr: a false left side skips the right side, so false && x is
				// false and x's operators are not computed.
				boolean l = outer || toBoolean(left);
				_skip = outer || !l;
				Object right = parseBitOr();
				_skip = outer;
				left = outer ? left : Boolean.valueOf(l && toBoolean(right));
			}
			return left;
		}

		private Object parseBitOr() throws IlvValueException {
			Object left = parseBitXor();
			while (at("|")) {
				next();
				Object right = parseBitXor();
				left = _skip ? left : bitwise("|", left, right);
			}
			return left;
		}

		private Object parseBitXor() throws IlvValueException {
			Object left = parseBitAnd();
			while (at("^")) {
				next();
				Object right = parseBitAnd();
				left = _skip ? left : bitwise("^", left, right);
			}
			return left;
		}

		private Object parseBitAnd() throws IlvValueException {
			Object left = parseEquality();
			while (at("&")) {
				next();
				Object right = parseEquality();
				left = _skip ? left : bitwise("&", left, right);
			}
			return left;
		}

		private Object parseEquality() throws IlvValueException {
			Object left = parseRelation();
			while (at("==") || at("!=")) {
				boolean eq = at("==");
				next();
				Object right = parseRelation();
				// While skipping, equality is not computed; the Boolean produced is a placeholder
				// that the skipped enclosing operator discards.
				boolean same = !_skip && equal(left, right);
				left = Boolean.valueOf(eq ? same : !same);
			}
			return left;
		}

		private Object parseRelation() throws IlvValueException {
			Object left = parseSum();
			while (at("<") || at("<=") || at(">") || at(">=")) {
				String op = _token;
				next();
				Object right = parseSum();
				// c = 0 while skipping avoids conversion errors in an unused branch. Otherwise the
				// operator picks the sign test: for 3 <= 3, compare gives 0 and <= yields true.
				int c = _skip ? 0 : compare(left, right);
				boolean r = op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
				left = Boolean.valueOf(r);
			}
			return left;
		}

		private Object parseSum() throws IlvValueException {
			Object left = parseProduct();
			while (at("+") || at("-")) {
				String op = _token;
				next();
				Object right = parseProduct();
				// Operators of one level are applied left to right, so 7 - 2 - 1 gives 4.
				left = _skip ? left : arithmetic(op, left, right);
			}
			return left;
		}

		private Object parseProduct() throws IlvValueException {
			Object left = parseUnary();
			while (at("*") || at("/") || at("%")) {
				String op = _token;
				next();
				Object right = parseUnary();
				left = _skip ? left : arithmetic(op, left, right);
			}
			return left;
		}

		private Object parseUnary() throws IlvValueException {
			// Unary operators recurse, so !!x nests and "--3" is read as two minus signs. Minus is
			// computed as 0 - operand, so -2.5 gives Double -2.5 and -"a" fails as not a number.
			// Unary plus only converts, turning "12" into 12.
			if (at("!")) {
				next();
				Object operand = parseUnary();
				return _skip ? operand : Boolean.valueOf(!toBoolean(operand));
			}
			if (at("-")) {
				next();
				Object operand = parseUnary();
				return _skip ? operand : arithmetic("-", Integer.valueOf(0), operand);
			}
			if (at("+")) {
				next();
				Object operand = parseUnary();
				return _skip ? operand : toNumber(operand);
			}
			return parsePrimary();
		}

		private Object parsePrimary() throws IlvValueException {
			// Running out of tokens where a term is required, as in "1 +", reports the end of the
			// expression.
			if (_token == null)
				throw error("ExpressionEvaluator_2109_Unexpected_end_of_expression", "");
			String token = _token;
			int kind = _kind;
			if (kind == OPERATOR) {
				if (!token.equals("("))
					throw error("ExpressionEvaluator_2101_Unexpected_", token);
				next();
				Object value = parseExpression();
				expect(")");
				return value;
			}
			// Names are resolved even while _skip is set, so an unknown property fails even in a
			// branch that is not used.
			next();
			if (kind == STRING)
				return token;
			if (kind == NUMBER) {
				try {
					// Text without a dot or exponent is parsed as a long and narrowed by integral,
					// so 5 is an Integer while 5.0 and 5e0 are Doubles. An integer beyond the long
					// range fails as not a number.
					if (token.indexOf('.') < 0 && token.indexOf('e') < 0 && token.indexOf('E') < 0)
						return integral(Long.parseLong(token));
					return Double.valueOf(token);
				} catch (NumberFormatException e) {
					throw error("ExpressionEvaluator_2102_Not_a_number__", token);
				}
			}
			// true and false are tested before resolve, so a group property with either name
			// cannot be read by name.
			if (token.equals("true"))
				return Boolean.TRUE;
			if (token.equals("false"))
				return Boolean.FALSE;
			return resolve(token);
		}
	}
}
