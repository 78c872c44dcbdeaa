/*
 * Stand-in for org.javia.arity.Symbols (the arity library is not served). It evaluates the
 * calculator's text with the served exp4j: "ln(" is the natural logarithm, "log(" base 10, "!" the
 * factorial, "√" the square root of what follows, "e" Euler's number (never a power of ten), and a
 * product may be written without a sign.
 */
package org.javia.arity;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.operator.Operator;

public class Symbols {
    private static final Operator FACTORIAL = new Operator("!", 1, true, Operator.PRECEDENCE_POWER + 1) {
        @Override
        public double apply(double... values) {
            if (values[0] < 0 || values[0] != Math.rint(values[0])) {
                throw new IllegalArgumentException("factorial of " + values[0]);
            }
            double result = 1;
            for (int i = 2; i <= values[0]; i++) {
                result *= i;
            }
            return result;
        }
    };

    // exp4j takes no "√" as an operator sign, so the text's "√" is handed on as "~".
    private static final Operator ROOT = new Operator("~", 1, false, Operator.PRECEDENCE_POWER + 1) {
        @Override
        public double apply(double... values) {
            return Math.sqrt(values[0]);
        }
    };

    public double eval(String expression) throws SyntaxException {
        String text = expression.replace("ln(", "LN(").replace("log(", "log10(").replace("LN(", "log(")
                .replace("\u221A", "~").replaceAll("(?<=[0-9.)\u03C0e!])~", "*~")
                .replaceAll("(?<=[0-9.])e", "*e");
        try {
            return new ExpressionBuilder(text).operator(FACTORIAL, ROOT).build().evaluate();
        } catch (RuntimeException e) {
            throw new SyntaxException(e.getMessage());
        }
    }
}
