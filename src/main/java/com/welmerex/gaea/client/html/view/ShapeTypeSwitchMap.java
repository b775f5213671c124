/*
 * Maps each ShapeType constant's ordinal to a case number (linev 1, lineh 2, circle 3) for
 * switches on ShapeType; any other ordinal stays 0.
 */
package com.welmerex.gaea.client.html.view;

class ShapeTypeSwitchMap {
    static final int[] $SwitchMap$com$welmerex$gaea$client$html$view$ShapeType = new int[ShapeType.values().length];

    static {
        // Each entry has its own try, so a NoSuchFieldError on one constant leaves the others set.
        try {
            $SwitchMap$com$welmerex$gaea$client$html$view$ShapeType[ShapeType.linev.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$welmerex$gaea$client$html$view$ShapeType[ShapeType.lineh.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$com$welmerex$gaea$client$html$view$ShapeType[ShapeType.circle.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
    }
}
