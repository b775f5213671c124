package com.amap.api.a.a;

/**
 * Stand-in for an internal callback type of the AMap SDK, which no package registry serves: the
 * type the client's geo and POI request holders implement. It declares nothing.
 */
public interface a_2 {
}
