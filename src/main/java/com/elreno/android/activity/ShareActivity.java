/*
 * Declares an empty ShareActivity class with no members or behavior.
 */
package com.elreno.android.activity;

public class ShareActivity {

}
