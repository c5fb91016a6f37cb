/*
 * Empty class with no fields or methods, usable only as a type.
 */
package com.cynevia.darioandroid.fragments.membership;

public class MembershipUpdateClickEvent {
}
