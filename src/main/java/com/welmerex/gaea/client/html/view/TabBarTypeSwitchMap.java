/*
 * Maps each TabBarType ordinal to a switch case number: 1 for trapezia, 2 for rect and 3 for
 * slide. Entries for other ordinals stay 0, and a constant that is absent at run time is skipped
 * by catching NoSuchFieldError.
 */
package com.welmerex.gaea.client.html.view;

class TabBarTypeSwitchMap {
    static final int[] $SwitchMap$com$welmerex$gaea$client$html$view$TabBarType = new int[TabBarType.values().length];

    static {
        try {
            $SwitchMap$com$welmerex$gaea$client$html$view$TabBarType[TabBarType.TABBARTYPE_TRAPEZIA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$welmerex$gaea$client$html$view$TabBarType[TabBarType.TABBARTYPE_RECT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$welmerex$gaea$client$html$view$TabBarType[TabBarType.TABBARTYPE_SLIDE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
