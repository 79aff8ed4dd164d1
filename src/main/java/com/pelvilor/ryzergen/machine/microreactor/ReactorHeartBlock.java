/*
 * Inherits all behaviour from MicroreactorPartBlock; only its Java type sets it apart from the
 * other parts.
 */
package com.pelvilor.ryzergen.machine.microreactor;

/** The microreactor's heart, its lower front block, which the other three form around. */
public class ReactorHeartBlock extends MicroreactorPartBlock {
    public ReactorHeartBlock(Properties properties) {
        super(properties);
    }
}
