/* Part of the prototype library stand-in: evaluates the expressions kept in behaviour parameters against the
   values of a group. Constants (numbers, "strings", true, false), value names ("value", "element.value",
   "this.value", or extra variables such as event fields), parentheses, unary - and !, and the binary operators
   * / % + - < <= > >= == != && || with the precedence of Java, and c ? a : b. */
package ilog.views.prototypes;

import java.util.Map;

final class Expression {
	private final String text;
	private final IlvGroup group;
	private final Map<String, Object> variables;
	private int pos;

	private Expression(String text, IlvGroup group, Map<String, Object> variables) {
		this.text = text;
		this.group = group;
		this.variables = variables;
	}

	/** True if s holds an expression to evaluate (not null, empty, "uninitialized" or "none"). */
	static boolean isSet(String s) {
		return s != null && s.trim().length() > 0 && !s.equals("uninitialized") && !s.equals("none");
	}

	static Object eval(String text, IlvGroup group) throws IlvValueException {
		return eval(text, group, null);
	}

	static Object eval(String text, IlvGroup group, Map<String, Object> variables) throws IlvValueException {
		if (!isSet(text))
			return null;
		Expression e = new Expression(text, group, variables);
		Object v = e.ternary();
		e.skip();
		if (e.pos < text.length())
			throw new IlvValueException("Unexpected \"" + text.substring(e.pos) + "\" in expression " + text);
		return v;
	}

	static double number(String text, IlvGroup group, double def) throws IlvValueException {
		Object v = eval(text, group);
		return v == null ? def : IlvValueConverter.convertToDouble(v);
	}

	private void skip() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	private boolean eat(String op) {
		skip();
		if (text.startsWith(op, pos)) {
			// do not take "<" out of "<=", "=" out of "==", "&" out of "&&"
			if (op.length() == 1 && pos + 1 < text.length()) {
				char n = text.charAt(pos + 1);
				if ((op.equals("<") || op.equals(">") || op.equals("!")) && n == '=')
					return false;
				if ((op.equals("&") && n == '&') || (op.equals("|") && n == '|'))
					return false;
			}
			pos += op.length();
			return true;
		}
		return false;
	}

	private Object ternary() throws IlvValueException {
		Object c = or();
		if (eat("?")) {
			Object a = ternary();
			if (!eat(":"))
				throw new IlvValueException("Missing : in expression " + text);
			Object b = ternary();
			return IlvValueConverter.convertToBoolean(c) ? a : b;
		}
		return c;
	}

	private Object or() throws IlvValueException {
		Object a = and();
		while (eat("||")) {
			Object b = and();
			a = Boolean.valueOf(IlvValueConverter.convertToBoolean(a) || IlvValueConverter.convertToBoolean(b));
		}
		return a;
	}

	private Object and() throws IlvValueException {
		Object a = equality();
		while (eat("&&")) {
			Object b = equality();
			a = Boolean.valueOf(IlvValueConverter.convertToBoolean(a) && IlvValueConverter.convertToBoolean(b));
		}
		return a;
	}

	private Object equality() throws IlvValueException {
		Object a = relation();
		while (true) {
			if (eat("=="))
				a = Boolean.valueOf(same(a, relation()));
			else if (eat("!="))
				a = Boolean.valueOf(!same(a, relation()));
			else
				return a;
		}
	}

	private static boolean same(Object a, Object b) throws IlvValueException {
		if (a instanceof Number && b instanceof Number)
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		return a == null ? b == null : a.equals(b);
	}

	private Object relation() throws IlvValueException {
		Object a = sum();
		while (true) {
			String op = eat("<=") ? "<=" : eat(">=") ? ">=" : eat("<") ? "<" : eat(">") ? ">" : null;
			if (op == null)
				return a;
			double x = IlvValueConverter.convertToDouble(a), y = IlvValueConverter.convertToDouble(sum());
			boolean r = op.equals("<=") ? x <= y : op.equals(">=") ? x >= y : op.equals("<") ? x < y : x > y;
			a = Boolean.valueOf(r);
		}
	}

	private Object sum() throws IlvValueException {
		Object a = product();
		while (true) {
			if (eat("+")) {
				Object b = product();
				if (a instanceof String || b instanceof String)
					a = String.valueOf(a) + b;
				else
					a = arith(a, b, '+');
			} else if (eat("-"))
				a = arith(a, product(), '-');
			else
				return a;
		}
	}

	private Object product() throws IlvValueException {
		Object a = unary();
		while (true) {
			if (eat("*"))
				a = arith(a, unary(), '*');
			else if (eat("/"))
				a = arith(a, unary(), '/');
			else if (eat("%"))
				a = arith(a, unary(), '%');
			else
				return a;
		}
	}

	private static boolean integral(Object o) {
		return o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte;
	}

	private static Object arith(Object a, Object b, char op) throws IlvValueException {
		if (integral(a) && integral(b) && op != '/') {
			long x = ((Number) a).longValue(), y = ((Number) b).longValue();
			long r = op == '+' ? x + y : op == '-' ? x - y : op == '*' ? x * y : (y == 0 ? 0 : x % y);
			return (r == (int) r) ? (Object) Integer.valueOf((int) r) : (Object) Long.valueOf(r);
		}
		double x = IlvValueConverter.convertToDouble(a), y = IlvValueConverter.convertToDouble(b);
		return Double.valueOf(op == '+' ? x + y : op == '-' ? x - y : op == '*' ? x * y : op == '/' ? x / y : x % y);
	}

	private Object unary() throws IlvValueException {
		if (eat("-"))
			return arith(Integer.valueOf(0), unary(), '-');
		if (eat("!"))
			return Boolean.valueOf(!IlvValueConverter.convertToBoolean(unary()));
		if (eat("+"))
			return unary();
		return primary();
	}

	private Object primary() throws IlvValueException {
		skip();
		if (pos >= text.length())
			throw new IlvValueException("Unexpected end of expression " + text);
		char c = text.charAt(pos);
		if (c == '(') {
			pos++;
			Object v = ternary();
			if (!eat(")"))
				throw new IlvValueException("Missing ) in expression " + text);
			return v;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			pos++;
			while (pos < text.length() && text.charAt(pos) != '"') {
				char d = text.charAt(pos++);
				if (d == '\\' && pos < text.length())
					d = text.charAt(pos++);
				b.append(d);
			}
			pos++;
			return b.toString();
		}
		int start = pos;
		if (Character.isDigit(c) || c == '.') {
			while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
				pos++;
			String n = text.substring(start, pos);
			return n.indexOf('.') >= 0 ? (Object) Double.valueOf(n) : (Object) Integer.valueOf(n);
		}
		if (Character.isJavaIdentifierStart(c)) {
			while (pos < text.length()
					&& (Character.isJavaIdentifierPart(text.charAt(pos)) || text.charAt(pos) == '.'))
				pos++;
			String name = text.substring(start, pos);
			if (name.equals("true"))
				return Boolean.TRUE;
			if (name.equals("false"))
				return Boolean.FALSE;
			if (name.equals("null"))
				return null;
			if (variables != null && variables.containsKey(name))
				return variables.get(name);
			if (group == null)
				throw new IlvValueException("Unknown name " + name);
			if (name.startsWith("this."))
				name = name.substring(5);
			return group.get(name);
		}
		throw new IlvValueException("Unexpected \"" + c + "\" in expression " + text);
	}
}
