/*
 * Dagger scope: bindings marked with it keep one instance per component that carries this scope.
 */
package com.cynevia.darioandroid.dagger2.scope;

import javax.inject.Scope;

@Scope
public @interface UserScope {
}
