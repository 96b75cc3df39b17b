/*
 * Declares one callback that receives a permission, a module and any number of actions.
 */
package com.melvarex.permission2;

public interface Dispatcher {
    void dispatch(String permission, String module, String... actions);
}
