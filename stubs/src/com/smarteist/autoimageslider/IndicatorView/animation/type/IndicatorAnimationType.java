// Stand-in for the autoimageslider library's indicator animation names (the library is not served
// by the registries here). The slider keeps the chosen one; its dots switch without animation.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    WORM
}
