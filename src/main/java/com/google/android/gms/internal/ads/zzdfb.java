/*
 * Empty abstract class; zzdfc's constructor accepts one and never uses it.
 */
package com.google.android.gms.internal.ads;

public abstract class zzdfb {}
