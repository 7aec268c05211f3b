/*
 * An abstract alias of the support library PagerAdapter that adds no members.
 */
package com.elreno.android.adapter;

public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {}
