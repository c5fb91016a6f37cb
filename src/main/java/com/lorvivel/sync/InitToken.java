/*
 * Empty final class with no members; instances carry no state.
 */
package com.lorvivel.sync;

public final class InitToken {
}
