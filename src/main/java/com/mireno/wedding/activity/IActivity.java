/*
 * Declares an interface with no members, so implementing it adds no required methods.
 */
package com.mireno.wedding.activity;

public interface IActivity {
}
