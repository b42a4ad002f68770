/*
 * Adds a JSON snapshot, its timestamp and a set of ad session ids to the provider-holding task
 * base.
 */
package com.iab.omid.library.cartyio.walking.async;

import java.util.HashSet;

import org.json.JSONObject;

public abstract class a extends b
{
    protected final JSONObject d;
    protected final long e;
    protected final HashSet<String> c_2;

    public a(final b.b_2 jsonProvider, final HashSet<String> adSessionIds, final JSONObject json, final long timestamp) {
        super(jsonProvider);
        // Copied so later changes to the caller's set do not alter which sessions are targeted.
        this.c_2 = new HashSet<String>(adSessionIds);
        this.d = json;
        this.e = timestamp;
    }
}
