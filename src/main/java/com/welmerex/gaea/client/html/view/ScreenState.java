/*
 * Holds two flags for a screen view, both false at construction.
 */
package com.welmerex.gaea.client.html.view;

class ScreenState {
  ScreenState(ScreenView screenView) {
    this.screenView = screenView;
    this.active = false;
    this.pending = false;
  }

  boolean pending;
  boolean active;

  final ScreenView screenView;
}
