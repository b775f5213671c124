package com.amap.api.a.b;

/**
 * Stand-in for an internal callback type of the AMap SDK, which no package registry serves: the
 * callback the client's route and tile request holders keep. It declares nothing.
 */
public interface c {
}
