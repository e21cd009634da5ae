// Stand-in for the autoimageslider library's page transition names (the library is not served by
// the registries here). The slider keeps the chosen one; the stand-in pages without a transform.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    CUBEINROTATIONTRANSFORMATION
}
