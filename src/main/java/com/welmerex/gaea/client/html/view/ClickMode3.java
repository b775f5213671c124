/*
 * Defines four constants that choose how a click is handled; no behaviour is attached to them
 * here.
 */
package com.welmerex.gaea.client.html.view;

/**
 * 点击处理方式
 */
public enum ClickMode3
{
    ICONRC,
    
    RICONRC, 
    
    ITEMCLICK,
    
    NOCLICK
   
}
