package com.welmerex.gaea.client.view;

/**
 * The loading view of an app's page stack, one for each stack.
 */
public class LoadingView {
}
