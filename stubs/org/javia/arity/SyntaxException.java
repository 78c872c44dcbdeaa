/*
 * Stand-in for org.javia.arity.SyntaxException (the arity library is not served): the error that
 * Symbols.eval throws for any text it cannot evaluate.
 */
package org.javia.arity;

public class SyntaxException extends Exception {
    public SyntaxException(String message) {
        super(message);
    }
}
