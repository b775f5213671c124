package com.amap.api.a.b;

/**
 * Stand-in for an internal callback type of the AMap SDK, which no package registry serves: the
 * type the client's route and tile request holders implement. It declares nothing.
 */
public interface b {
}
