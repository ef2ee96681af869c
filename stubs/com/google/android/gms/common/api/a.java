// Stand-in for the Play services Api type (obfuscated a), the type of LocationServices.API.
package com.google.android.gms.common.api;

public final class a {
}
