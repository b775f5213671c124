/*
 * Runnable that calls reload on its map element, so the reload can be posted.
 */
package com.welmerex.gaea.client.html.view;

class ReloadTask implements Runnable {

  ReloadTask(AmapElement mapElement) {
    owner = mapElement;
  }

  @Override
  public void run(){
	  owner.reload();
  }

  final AmapElement owner;
}
